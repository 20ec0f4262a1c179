/*
 * Two paths to the server: static methods hand a ready URL to HttpUtil for the JSON interface, and
 * instance methods wrap a method name and pre-built XML parameters in a SOAP envelope, POST it,
 * and return the reply text unparsed.
 */
package com.mirerio.mix.webservice;

import android.content.Context;

import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.HttpUtil;
import com.mirerio.mix.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 调用服务：JSON接口（GET/POST，经HttpUtil，返回其结果："network_error"、"control_error"或服务器的回复）
 * 与旧的SOAP接口（ConfigUtil.WebServiceURL，失败时返回"CallWebservice"）。从不返回null。
 */
public class WebServiceCaller {

	/** SOAP调用失败时的返回值 */
	private static final String SOAP_FAILED = "CallWebservice";

	public WebServiceCaller() {
	}

	public static String CallWebservice(Context context, String url, boolean flag) {
		return CallWebservice(url, flag);
	}

	public static String CallWebservice(String url, boolean flag) {
		return HttpUtil.getURLContent(url, null, null);
	}

	public static String CallWebservicePost(Context context, String url, HashMap<String, String> params) {
		return HttpUtil.getURLContentPost(url, params, null);
	}

	/**
	 * 调用SOAP方法methodName，参数为props中的各项，返回SOAP回复原文
	 */
	public String CallWebserviceOld(String methodName, CPropertys props) {
		// sBuilder's text goes into the method element as is, so it must already be the parameter
		// elements in XML form.
		return callSoap(methodName, props.sBuilder.toString());
	}

	/**
	 * 调用无参数的SOAP方法
	 */
	public String CallWebservice(String methodName) {
		return callSoap(methodName, "");
	}

	private String callSoap(String methodName, String params) {
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + methodName + " xmlns=\"" + ConfigUtil.SERVER_URL_NAMESPACE + "\">" + params + "</"
				+ methodName + "></soap:Body></soap:Envelope>";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(ConfigUtil.WebServiceURL).openConnection();
			conn.setConnectTimeout(HttpUtil.CONNECT_TIME_OUT);
			conn.setReadTimeout(HttpUtil.READ_TIME_OUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The SOAPAction header is the namespace joined directly to the method name, with
			// nothing in between.
			conn.setRequestProperty("SOAPAction", ConfigUtil.SERVER_URL_NAMESPACE + methodName);
			OutputStream os = conn.getOutputStream();
			os.write(envelope.getBytes("utf-8"));
			// The body must be written and closed before getInputStream, which sends the request
			// and waits for the reply.
			os.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line breaks, so a multi-line reply comes back joined as one line.
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			Util.LogE(methodName + ": " + e.getMessage());
			// Any failure, including an error status for which getInputStream throws, is logged
			// and turned into the fixed marker rather than thrown.
			return SOAP_FAILED;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
