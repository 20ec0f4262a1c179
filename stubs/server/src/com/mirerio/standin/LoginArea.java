// Stand-in for the e-learning platform's web service: log-in, account, WeChat link, main screen and "my" calls.
package com.mirerio.standin;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static com.mirerio.standin.Store.s;

class LoginArea {

	static final String[] USER = { "MemberID", "CustomerID", "UserAccount", "NickName", "Email", "HeaderUrl", "RealName", "DepartmentName",
			"CellPhone", "WXOpenID", "WXNickName", "PeriodDate", "CustomerCode", "Password", "Unionid" };

	static void register(StandinServer server) {
		Store store = server.store;
		server.register("Login", c -> {
			if (c.p("CustomerCode").trim().isEmpty() || c.p("UserAccount").trim().isEmpty() || c.p("Password").isEmpty()) {
				throw new StandinServer.Failure("Enterprise code, account and password are required.");
			}
			JsonObject ent = enterprise(store, c.p("CustomerCode"));
			if (ent == null) {
				throw new StandinServer.Failure("Unknown enterprise code.");
			}
			JsonObject m = account(store, s(ent, "CustomerID"), c.p("UserAccount"));
			if (m == null || !s(m, "Password").equals(c.p("Password"))) {
				throw new StandinServer.Failure("Wrong account or password.");
			}
			return user(c, m);
		});
		server.register("MemberScore", c -> Store.pick(c.member(), "YearScore", "TotalScore", "TotalCredit"));
		server.register("FindPassword", c -> {
			JsonObject ent = enterprise(store, c.p("CustomerCode"));
			JsonObject m = ent == null ? null : account(store, s(ent, "CustomerID"), c.p("UserAccount"));
			JsonObject o = new JsonObject();
			o.addProperty("Result", m == null ? 2 : s(m, "Email").isEmpty() ? 3 : 1);
			o.addProperty("Email", m == null ? "" : s(m, "Email"));
			return o;
		});
		server.register("VersionInfo", c -> {
			JsonObject v = store.root.getAsJsonObject("version").deepCopy();
			v.addProperty("IsLatest", c.i("VersionCode", -1) >= Store.n(v, "LatestVersionCode"));
			return v;
		});
		server.register("RegisterPush", c -> {
			JsonObject m = c.member();
			m.addProperty("PushUserID", c.p("UserID"));
			m.addProperty("PushChannelID", c.p("ChannelID"));
			return Call.success(true);
		});
		server.register("OnlineCount", c -> {
			JsonObject ent = store.find("enterprises", "CustomerID", s(c.member(), "CustomerID"));
			int online = 0;
			for (String id : new java.util.HashSet<>(store.sessions.values())) {
				if (s(store.find("members", "MemberID", id), "CustomerID").equals(s(ent, "CustomerID"))) {
					online++;
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("IsReached", online > Store.n(ent, "OnlineLimit"));
			o.addProperty("CurrentOnline", online);
			return o;
		});
		server.register("ThirdLogin", c -> {
			wechatOnly(c);
			JsonObject m = c.p("OpenID").isEmpty() ? null : store.find("members", "WXOpenID", c.p("OpenID"));
			if (m == null) {
				JsonObject none = new JsonObject();
				for (String k : USER) {
					none.addProperty(k, "");
				}
				none.addProperty("MemberID", Store.UUID_EMPTY);
				return none;
			}
			return user(c, m);
		});
		server.register("BindThirdPartyAccount", c -> {
			wechatOnly(c);
			JsonObject m = c.member();
			JsonObject wx = store.find("wechatUsers", "openid", c.p("OpenID"));
			JsonObject other = store.find("members", "WXOpenID", c.p("OpenID"));
			if (wx == null || other != null && other != m) {
				return new JsonPrimitive(false);
			}
			m.addProperty("WXOpenID", c.p("OpenID"));
			m.addProperty("WXNickName", s(wx, "nickname"));
			m.addProperty("Unionid", s(wx, "unionid"));
			return new JsonPrimitive(true);
		});
		server.register("RemoveThirdPartyAccount", c -> {
			wechatOnly(c);
			JsonObject m = c.member();
			if (s(m, "WXOpenID").isEmpty() || !s(m, "WXOpenID").equals(c.p("OpenID"))) {
				return new JsonPrimitive(false);
			}
			m.addProperty("WXOpenID", "");
			m.addProperty("WXNickName", "");
			m.addProperty("Unionid", "");
			return new JsonPrimitive(true);
		});
		server.register("CreateVerificationCode", c -> {
			String mobile = c.p("Mobile").trim();
			if (!mobile.matches("\\d{11}")) {
				throw new StandinServer.Failure("Please enter an 11-digit mobile number.");
			}
			if (store.find("members", "CellPhone", mobile) != null || store.find("members", "UserAccount", mobile) != null) {
				throw new StandinServer.Failure("This mobile number is already registered.");
			}
			store.codes.put(mobile, mobile.substring(5));
			return new JsonPrimitive(true);
		});
		server.register("RegisterUser", c -> {
			wechatOnly(c);
			String mobile = c.p("Mobile").trim();
			if (c.p("UserName").trim().isEmpty() || c.p("Company").trim().isEmpty() || mobile.isEmpty() || c.p("VCode").trim().isEmpty()) {
				throw new StandinServer.Failure("Name, company, mobile and verification code are required.");
			}
			if (!c.p("VCode").trim().equals(store.codes.get(mobile))) {
				throw new StandinServer.Failure("Wrong verification code.");
			}
			JsonObject ent = enterprise(store, c.p("Company"));
			for (JsonObject e : store.objects("enterprises")) {
				if (s(e, "Name").equalsIgnoreCase(c.p("Company").trim())) {
					ent = e;
				}
			}
			if (ent == null) {
				throw new StandinServer.Failure("Unknown company.");
			}
			JsonObject wx = store.find("wechatUsers", "openid", c.p("OpenID"));
			if (wx == null || store.find("members", "WXOpenID", c.p("OpenID")) != null) {
				throw new StandinServer.Failure("This WeChat account can't be registered.");
			}
			JsonObject m = new JsonObject();
			for (String k : USER) {
				m.addProperty(k, "");
			}
			m.addProperty("MemberID", Store.newID());
			m.addProperty("CustomerID", s(ent, "CustomerID"));
			m.addProperty("CustomerCode", s(ent, "CustomerCode"));
			m.addProperty("UserAccount", mobile);
			m.addProperty("Password", store.codes.remove(mobile));
			m.addProperty("RealName", c.p("UserName").trim());
			m.addProperty("NickName", c.p("UserName").trim());
			m.addProperty("CellPhone", mobile);
			m.addProperty("PeriodDate", "2030-12-31");
			m.addProperty("WXOpenID", c.p("OpenID"));
			m.addProperty("WXNickName", s(wx, "nickname"));
			m.addProperty("Unionid", s(wx, "unionid"));
			m.addProperty("HeaderUrl", s(wx, "headimgurl"));
			for (String k : new String[] { "YearScore", "TotalScore", "TotalCredit", "Integral" }) {
				m.addProperty(k, "0");
			}
			store.list("members").add(m);
			return user(c, m);
		});
		server.register("AddFeedback", c -> {
			JsonObject m = c.member();
			if (c.p("Content").trim().isEmpty()) {
				throw new StandinServer.Failure("Please enter your feedback.");
			}
			JsonObject f = new JsonObject();
			f.addProperty("MemberID", s(m, "MemberID"));
			f.addProperty("Content", c.p("Content"));
			f.addProperty("AddTime", Store.now());
			store.list("feedback").add(f);
			return Call.success(true);
		});
		server.register("SetMessageAllRead", c -> {
			for (JsonObject msg : store.where("messages", "MemberID", s(c.member(), "MemberID"))) {
				msg.addProperty("IsRead", 1);
			}
			return Call.success(true);
		});
		server.register("MessageCount", c -> {
			JsonObject o = new JsonObject();
			o.addProperty("MessageCount", messages(store, c).size());
			return o;
		});
		server.register("MessageList", c -> {
			List<JsonObject> list = messages(store, c);
			list.sort(Store.byText("CreateDate").reversed());
			return c.page(list);
		});
		server.register("QrInfo", c -> {
			JsonObject m = c.member();
			for (JsonObject g : store.where("qrGrants", "RID", c.p("RID"))) {
				if (s(g, "RType").equals(c.p("RType")) && s(g, "CustomerID").equals(s(m, "CustomerID"))) {
					JsonObject o = new JsonObject();
					switch (c.p("RType")) {
					case "1":
						o.add("CourseInfo", CourseArea.view(store, store.find("courses", "CourseID", c.p("RID")), m));
						break;
					case "2":
						o.add("ExamInfo", ExamArea.view(store, store.find("exams", "TestingID", c.p("RID")), m));
						break;
					case "3":
						o.add("DocInfo", DocumentArea.view(store.find("documents", "FileID", c.p("RID"))));
						break;
					default:
						o.add("VCInfo", store.find("lives", "VCID", c.p("RID")).deepCopy());
					}
					return o;
				}
			}
			return JsonNull.INSTANCE;
		});
		server.register("AdList", c -> {
			List<JsonObject> ads = store.where("ads", "CustomerID", s(c.member(), "CustomerID"));
			ads.sort(Store.byNumber("OrderNum"));
			int count = c.i("Count", 0);
			return Store.array(count > 0 && ads.size() > count ? ads.subList(0, count) : ads);
		});
		server.register("WelcomeAd", c -> store.find("enterprises", "CustomerID", s(c.member(), "CustomerID")).get("WelcomeAd"));
		server.register("Bubble", c -> {
			JsonObject m = c.member();
			for (JsonObject b : store.where("bubbles", "CustomerID", s(m, "CustomerID"))) {
				if (!answered(store, m, s(b, "BubbleID"))) {
					return Store.pick(b, "BubbleID", "Title", "Content", "Type", "ButtonText", "Icon", "BatchID", "Creator", "Summary", "BulletinTitle", "Source", "AddTime");
				}
			}
			return JsonNull.INSTANCE;
		});
		server.register("AuthorizationTask", c -> {
			JsonObject m = c.member();
			if (store.find("bubbles", "BubbleID", c.p("BubbleID")) == null) {
				throw new StandinServer.Failure("Unknown notice.");
			}
			if (!answered(store, m, c.p("BubbleID"))) {
				JsonObject a = new JsonObject();
				a.addProperty("MemberID", s(m, "MemberID"));
				a.addProperty("BubbleID", c.p("BubbleID"));
				a.addProperty("Type", c.p("Type"));
				a.addProperty("BatchID", c.p("BatchID"));
				store.list("authorizations").add(a);
			}
			return Call.success(true);
		});
	}

	/** The enterprise of a customer code (any case). */
	static JsonObject enterprise(Store store, String code) {
		for (JsonObject e : store.objects("enterprises")) {
			if (s(e, "CustomerCode").equalsIgnoreCase(code.trim())) {
				return e;
			}
		}
		return null;
	}

	static JsonObject account(Store store, String customerID, String account) {
		for (JsonObject m : store.where("members", "CustomerID", customerID)) {
			if (s(m, "UserAccount").equalsIgnoreCase(account.trim())) {
				return m;
			}
		}
		return null;
	}

	/** The log-in reply's data: the member as EntityUser, with a new session. */
	static JsonObject user(Call c, JsonObject m) {
		c.login(m);
		return Store.pick(m, USER);
	}

	static void wechatOnly(Call c) throws StandinServer.Failure {
		if (!c.p("SnsCode").equals("weixin")) {
			throw new StandinServer.Failure("Unknown sign-in service: " + c.p("SnsCode"));
		}
	}

	static List<JsonObject> messages(Store store, Call c) throws StandinServer.Failure {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject msg : store.where("messages", "MemberID", s(c.member(), "MemberID"))) {
			if (Store.n(msg, "IsRead") == c.i("IsRead", 0)) {
				out.add(Store.pick(msg, "MessageID", "Title", "Content", "CreateDate", "Creator", "IsRead"));
			}
		}
		return out;
	}

	static boolean answered(Store store, JsonObject m, String bubbleID) {
		for (JsonObject a : store.where("authorizations", "BubbleID", bubbleID)) {
			if (s(a, "MemberID").equals(s(m, "MemberID"))) {
				return true;
			}
		}
		return false;
	}
}
