// Stand-in for the e-learning platform's legacy SOAP service (Service1.asmx), its score host, and the WeChat sign-in service (sns/oauth2/access_token, sns/userinfo).
package com.mirerio.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.mirerio.standin.Store.n;
import static com.mirerio.standin.Store.s;

class LegacyArea {

	/**
	 * The SOAP call in the body: GetVersionCode, or GetString with key1 "customer@@@@account@@@@password" (customer ID or code),
	 * key2 GetCourseList (key3 "pageIndex@@@@pageSize"), GetCourseSearchData ("condition@@@@pageIndex"), GetTopCourseList
	 * ("start@@@@count") or Add_DocDownTime (key3 the FileID). Rows come as the escaped XML of Table1 elements.
	 */
	static String soap(StandinServer server, String body) {
		Store store = server.store;
		synchronized (store) {
			if (Pattern.compile("<(\\w+:)?GetVersionCode[\\s/>]").matcher(body).find()) {
				return envelope("GetVersionCode", String.valueOf(n(store.root.getAsJsonObject("version"), "LatestVersionCode")));
			}
			String[] who = key(body, "key1").split("@@@@", -1);
			String[] arg = key(body, "key3").split("@@@@", -1);
			JsonObject m = null;
			if (who.length == 3) {
				JsonObject ent = store.find("enterprises", "CustomerID", who[0]);
				ent = ent != null ? ent : LoginArea.enterprise(store, who[0]);
				m = ent == null ? null : LoginArea.account(store, s(ent, "CustomerID"), who[1]);
				m = m != null && s(m, "Password").equals(who[2]) ? m : null;
			}
			if (m == null) {
				return envelope("GetString", "false");
			}
			switch (key(body, "key2")) {
			case "Add_DocDownTime": {
				JsonObject doc = store.find("documents", "FileID", arg[0]);
				if (doc != null) {
					doc.addProperty("DownloadTimes", n(doc, "DownloadTimes") + 1);
				}
				return envelope("GetString", String.valueOf(doc != null));
			}
			case "GetCourseList":
				return envelope("GetString", rows(store, store.objects("courses"), number(arg, 0, 1), number(arg, 1, 10)));
			case "GetCourseSearchData": {
				List<JsonObject> found = new ArrayList<>();
				for (JsonObject c : store.objects("courses")) {
					if (Store.contains(c, arg[0], "CourseName", "Description")) {
						found.add(c);
					}
				}
				return envelope("GetString", rows(store, found, number(arg, 1, 1), 10));
			}
			case "GetTopCourseList": {
				List<JsonObject> top = store.objects("courses");
				top.sort(Store.byNumber("StudyCount").reversed());
				int start = number(arg, 0, 0);
				int count = number(arg, 1, 10);
				return envelope("GetString", rows(store, top.subList(Math.min(start, top.size()), Math.min(top.size(), start + count)), 1, 0));
			}
			default:
				return envelope("GetString", "false");
			}
		}
	}

	static String key(String body, String name) {
		Matcher m = Pattern.compile("<(\\w+:)?" + name + ">(.*?)</(\\w+:)?" + name + ">", Pattern.DOTALL).matcher(body);
		return m.find() ? m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&") : "";
	}

	static int number(String[] args, int i, int fallback) {
		try {
			return Integer.parseInt(args[i].trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** Page index (from 1; 0 is the first page too) of size courses (0: all) as Table1 rows. */
	static String rows(Store store, List<JsonObject> courses, int index, int size) {
		StringBuilder sb = new StringBuilder("<NewDataSet>");
		int from = size <= 0 ? 0 : (Math.max(1, index) - 1) * size;
		int to = size <= 0 ? courses.size() : Math.min(courses.size(), from + size);
		for (int k = from; k < to; k++) {
			JsonObject c = courses.get(k);
			String video = "";
			for (JsonObject sec : CourseArea.sections(store, s(c, "CourseID"))) {
				if (video.isEmpty() && s(sec, "ScoHref").startsWith("http")) {
					video = s(sec, "ScoHref");
				}
			}
			sb.append("<Table1><MobileCourseID>").append(s(c, "CourseID")).append("</MobileCourseID><CourseID>").append(s(c, "CourseID"))
					.append("</CourseID><CourseName>").append(xml(s(c, "CourseName"))).append("</CourseName><MobileCourseName>")
					.append(xml(s(c, "CourseName"))).append("</MobileCourseName><CourseLength>").append(n(c, "TotalPlayLength"))
					.append("</CourseLength><SerialNumber>").append(s(c, "SerialNumber")).append("</SerialNumber><TxtContent>")
					.append(xml(s(c, "Description"))).append("</TxtContent><GP3Url>").append(xml(video)).append("</GP3Url><MP4Url>")
					.append(xml(video)).append("</MP4Url><SWFUrl></SWFUrl><AddTime>").append(s(c, "AddTime")).append("</AddTime></Table1>");
		}
		return sb.append("</NewDataSet>").toString();
	}

	static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String envelope(String method, String result) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><" + method
				+ "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + xml(result) + "</" + method + "Result></" + method
				+ "Response></soap:Body></soap:Envelope>";
	}

	/** The score host: getUser_integral_by_memberId (points) and getUser_score_by_memberId (credits), as {"result","obj"}. */
	static String score(StandinServer server, String path, Map<String, String> params) {
		Store store = server.store;
		synchronized (store) {
			JsonObject m = store.find("members", "MemberID", params.getOrDefault("memberId", ""));
			JsonObject o = new JsonObject();
			o.addProperty("sessionid", store.sessionOf(params.getOrDefault("memberId", "")));
			if (m == null || !path.matches("getUser_(integral|score)_by_memberId")) {
				o.addProperty("result", "1");
				o.addProperty("obj", m == null ? "member not found" : "unknown service");
			} else {
				o.addProperty("result", "0");
				o.addProperty("obj", s(m, path.contains("integral") ? "Integral" : "TotalCredit"));
			}
			return server.gson.toJson(o);
		}
	}

	/**
	 * The WeChat sign-in pair. oauth2/access_token takes the code that the WeChat SDK stand-in hands out, "wxcode_" + the
	 * openid of a WeChat user of the data; userinfo takes the token that access_token gave for that openid.
	 */
	static String wechat(StandinServer server, String path, Map<String, String> params) {
		Store store = server.store;
		synchronized (store) {
			JsonObject o = new JsonObject();
			String code = params.getOrDefault("code", "");
			if (path.equals("oauth2/access_token")) {
				// Any code of the form "wxcode_" plus a known openid is accepted, and accepted
				// again on every call. Real WeChat codes are random, work only once and expire
				// within minutes.
				JsonObject wx = code.startsWith("wxcode_") ? store.find("wechatUsers", "openid", code.substring(7)) : null;
				if (wx == null) {
					o.addProperty("errcode", 40029);
					o.addProperty("errmsg", "invalid code");
				} else {
					// The token here is always "wxtoken_" plus the openid, not a random string as
					// WeChat issues, so the same value comes back every time.
					o.addProperty("access_token", "wxtoken_" + s(wx, "openid"));
					o.addProperty("expires_in", 7200);
					o.addProperty("refresh_token", "wxrefresh_" + s(wx, "openid"));
					o.addProperty("openid", s(wx, "openid"));
					o.addProperty("scope", "snsapi_userinfo");
					o.addProperty("unionid", s(wx, "unionid"));
				}
			} else if (path.equals("userinfo")) {
				String openid = params.getOrDefault("openid", "");
				JsonObject wx = store.find("wechatUsers", "openid", openid);
				// The token is checked only against that fixed form, so it never lapses here even
				// though expires_in says 7200 seconds. WeChat rejects a token once it has expired.
				if (wx == null || !params.getOrDefault("access_token", "").equals("wxtoken_" + openid)) {
					o.addProperty("errcode", 40014);
					o.addProperty("errmsg", "invalid access_token");
				} else {
					o = wx.deepCopy();
					o.add("privilege", new com.google.gson.JsonArray());
				}
			} else {
				o.addProperty("errcode", 40001);
				o.addProperty("errmsg", "unknown api");
			}
			// The app reaches this through mix.server, where its HttpUtil reads a sessionid from every reply.
			JsonObject linked = store.find("members", "WXOpenID", s(o, "openid"));
			o.addProperty("sessionid", store.sessionOf(s(linked, "MemberID")));
			return server.gson.toJson(o);
		}
	}
}
