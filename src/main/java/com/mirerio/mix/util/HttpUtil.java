/*
 * Performs blocking HTTP requests and returns each response body as one String. The GET and POST
 * helpers use HttpURLConnection with 30-second timeouts. On failure they return the sentinels
 * "network_error" (timeout, bad URL, I/O or HTTP error) or "control_error" (any other exception),
 * so callers must compare against these before parsing. The GET helper also copies "sessionid"
 * from the configured server's JSON replies into GlobalData.SessionID. getWebContent and
 * getRespStatus use Apache HttpClient instead. The remaining helpers split a lowercased URL at "?"
 * into its page and a parameter map.
 */
package com.mirerio.mix.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {

	/**
	 * Both are in milliseconds, which is 30 seconds. getWebContent repeats the same 30000 as
	 * literals.
	 */
	public final static int CONNECT_TIME_OUT = 30000, READ_TIME_OUT = 30000;

	/**
	 * 将url路径代表的资源的内容作为String对象返回（GET方式）
	 * 
	 * @param url
	 * @return String
	 **/
	public static String getURLContent(String url, HashMap<String, String> args, HashMap<String, String> requestProperty) {
		HttpURLConnection l_connection = null;
		// Lines are appended without separators, so a body of "a\nb" comes back as "ab".
		StringBuffer sTotalString = new StringBuffer();
		try {
			// 构建请求参数
			String l_urlRequestParams = "";
			if (args != null) {
				// With args {a:1, b:2} this builds "?&a=1&b=2". The replaceFirst below removes the
				// first "&" to give "?a=1&b=2". Values are trimmed and URL-encoded in UTF-8, and a
				// null value throws, which surfaces as "control_error".
				l_urlRequestParams = "?";
				for (Iterator<String> it = args.keySet().iterator(); it.hasNext();) {
					String key = it.next();
					l_urlRequestParams += "&" + key + "=" + URLEncoder.encode(args.get(key).trim(), "utf-8");
				}
			}
			// If args is null the string is "" and this does nothing. If args is empty it stays
			// "?", and the next step then uses the bare url.
			l_urlRequestParams = l_urlRequestParams.replaceFirst("&", "");

			Util.LogD(url + l_urlRequestParams);
			URL l_url = new URL(l_urlRequestParams.equals("?") ? url : url + l_urlRequestParams);
			l_connection = (HttpURLConnection) l_url.openConnection();
			l_connection.setConnectTimeout(CONNECT_TIME_OUT);
			l_connection.setReadTimeout(READ_TIME_OUT);
			l_connection.setDoOutput(true);
			l_connection.setDoInput(true);
			l_connection.setUseCaches(false);
			// 设置请求头
			if (requestProperty != null) {
				for (Iterator<String> it = requestProperty.keySet().iterator(); it.hasNext();) {
					String key = it.next();
					// Header values are trimmed, and a null value throws here, which turns into
					// "control_error".
					l_connection.setRequestProperty(key, requestProperty.get(key).trim());
				}
			}
			l_connection.connect();
			// HttpURLConnection throws IOException here for error statuses such as 404 or 500, so
			// those come back as "network_error" rather than as a body.
			InputStream l_urlStream = l_connection.getInputStream();
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(l_urlStream, "utf-8"));
			String sCurrentLine = "";
			while ((sCurrentLine = l_reader.readLine()) != null) {
				sTotalString.append(sCurrentLine);
			}
			l_reader.close();
			// The session id is read only when the url targets ConfigUtil.SERVER_IP, is not a
			// WeChat API url, and the body lacks "error_msg". If that body is not JSON or has no
			// "sessionid", the parse throws and the caller gets "control_error" even though the
			// request itself succeeded.
			if (url.contains(ConfigUtil.SERVER_IP) && !sTotalString.toString().contains("error_msg")) {
				if (!url.contains("api.weixin.qq.com")) {
					JSONObject jsonReturn = new JSONObject(sTotalString.toString());
					GlobalData.SessionID = jsonReturn.getString("sessionid");
				}
			}
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException and MalformedURLException are subclasses of IOException, so
			// they must be caught first. All three map to "network_error", so callers cannot tell
			// them apart.
			e.printStackTrace();
			return "network_error";
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "network_error";
		} catch (IOException e) {
			e.printStackTrace();
			return "network_error";
		} catch (Exception e) {
			e.printStackTrace();
			return "control_error";
		} finally {
			if (l_connection != null)
				l_connection.disconnect();
			// This also runs when a catch block returns, so the connection is released on every
			// path.
			System.gc();
		}
		return sTotalString.toString();
	}

	/**
	 * 将url路径代表的资源的内容作为String对象返回（POST方式）
	 * 
	 * @param url
	 * @return String
	 **/
	public static String getURLContentPost(String url, HashMap<String, String> args, HashMap<String, String> requestProperty) {
		HttpURLConnection l_connection = null;
		StringBuffer sTotalString = new StringBuffer();
		try {
			// 构建请求参数
			String l_urlRequestParams = "";
			if (args != null) {
				for (Iterator<String> it = args.keySet().iterator(); it.hasNext();) {
					String key = it.next();
					// As in the GET variant, values are URL-encoded in UTF-8 here. Keys are not
					// encoded. The leading "&" is removed below, giving "a=1&b=2".
					l_urlRequestParams += "&" + key + "=" + URLEncoder.encode(args.get(key).trim(), "utf-8");
				}
			}
			// Example: args {a:" 1 ", b:"x y"} gives "&a=1&b=x+y", and removing the first "&"
			// leaves "a=1&b=x+y" as the form body.
			l_urlRequestParams = l_urlRequestParams.replaceFirst("&", "");

			Util.LogE(url);
			Util.LogE(l_urlRequestParams);
			URL l_url = new URL(url);
			l_connection = (HttpURLConnection) l_url.openConnection();
			l_connection.setConnectTimeout(CONNECT_TIME_OUT);
			l_connection.setReadTimeout(READ_TIME_OUT);
			l_connection.setDoOutput(true);
			l_connection.setDoInput(true);
			l_connection.setUseCaches(false);
			l_connection.setRequestMethod("POST");
			// The content type matches the url-encoded body built above. Headers set from
			// requestProperty come after these and can override them.
			l_connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			l_connection.setRequestProperty("Connection", "Keep-Alive");
			l_connection.setRequestProperty("Charset", "UTF-8");
			// 设置请求头
			if (requestProperty != null) {
				for (Iterator<String> it = requestProperty.keySet().iterator(); it.hasNext();) {
					String key = it.next();
					l_connection.setRequestProperty(key, requestProperty.get(key).trim());
				}
			}
			l_connection.connect();
			DataOutputStream dos = new DataOutputStream(l_connection.getOutputStream());
			// writeBytes keeps only the low byte of each char. Encoded values are ASCII, but keys
			// are written raw, so they must be ASCII to arrive intact.
			dos.writeBytes(l_urlRequestParams);
			dos.flush();
			dos.close();
			InputStream l_urlStream = l_connection.getInputStream();
			BufferedReader l_reader = new BufferedReader(new InputStreamReader(l_urlStream, "utf-8"));
			String sCurrentLine = "";
			while ((sCurrentLine = l_reader.readLine()) != null) {
				sTotalString.append(sCurrentLine);
			}
			// Unlike the GET helper, this one never reads a session id from the reply.
			l_reader.close();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return "network_error";
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "network_error";
		} catch (IOException e) {
			e.printStackTrace();
			return "network_error";
		} catch (Exception e) {
			e.printStackTrace();
			return "control_error";
		} finally {
			if (l_connection != null)
				l_connection.disconnect();
			System.gc();
		}
		return sTotalString.toString();
	}

	/**
	 * 获取指定url路径上的文本内容
	 * 
	 * @param url
	 *            :页面url
	 * @return 当获取成功时，返回文本内容，否则返回null
	 */
	@SuppressWarnings("deprecation")
	public static String getWebContent(String url) {
		// Each call creates its own client and shuts down its connection manager in finally. It
		// returns the body only for status 200, and returns null for any other status or
		// exception.
		Util.LogE(url);
		HttpGet request = new HttpGet(url);

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpResponse res = httpClient.execute(request);
			int status = res.getStatusLine().getStatusCode();
			if (status == 200)
				return EntityUtils.toString(res.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	public static String UrlPage(String strURL) {
		String strPage = null;
		String[] arrSplit = null;
		strURL = strURL.trim().toLowerCase();
		arrSplit = strURL.split("[?]");
		if (strURL.length() > 0) {
			if (arrSplit.length > 1) {
				if (arrSplit[0] != null) {
					strPage = arrSplit[0];
				}
			}
		}
		return strPage;
	}

	/**
	 * Returns the lowercased text between the first and second "?", or null under the same
	 * conditions as UrlPage. For example "p?A=1" gives "a=1".
	 */
	private static String TruncateUrlPage(String strURL) {
		String strAllParam = null;
		String[] arrSplit = null;
		strURL = strURL.trim().toLowerCase();
		arrSplit = strURL.split("[?]");
		if (strURL.length() > 1) {
			if (arrSplit.length > 1) {
				if (arrSplit[1] != null) {
					strAllParam = arrSplit[1];
				}
			}
		}
		return strAllParam;
	}

	/**
	 * Builds a map from the query string without url-decoding it, and lowercases keys and values
	 * alike. For example "p?A=1&b&c=&=5" gives {a:"1", b:"", c:"", "":"5"}, and "x=1=2" keeps only
	 * "1". It returns an empty map when there is no query.
	 */
	public static Map<String, String> URLRequest(String URL) {
		Map<String, String> mapRequest = new HashMap<String, String>();
		String[] arrSplit = null;
		String strUrlParam = TruncateUrlPage(URL);
		if (strUrlParam == null) {
			return mapRequest;
		}
		arrSplit = strUrlParam.split("[&]");
		for (String strSplit : arrSplit) {
			String[] arrSplitEqual = null;
			arrSplitEqual = strSplit.split("[=]");
			if (arrSplitEqual.length > 1) {
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
			} else {
				if (!"".equals(arrSplitEqual[0])) {
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}
		return mapRequest;
	}

	/**
	 * Sends a HEAD request with a default client that has no timeouts set, and returns the status
	 * code. It returns -1 only on IOException; other exceptions, such as those from a malformed
	 * url, propagate to the caller.
	 */
	public static int getRespStatus(String url) {
		int status = -1;
		try {
			HttpHead head = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			/* Sending the HEAD request */
			HttpResponse resp = client.execute(head);
			status = resp.getStatusLine().getStatusCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}

}
