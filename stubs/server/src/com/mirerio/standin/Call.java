// Stand-in for the e-learning platform's web service: one JSON API call (its parameters, caller and session).
package com.mirerio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Call {

	final StandinServer server;
	final Store store;
	final Map<String, String> params;
	private String session;

	Call(StandinServer server, Map<String, String> params) {
		this.server = server;
		this.store = server.store;
		this.params = params;
	}

	/** The parameter as sent, "" when absent. */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public int i(String name, int fallback) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The caller: the member named by MemberID, else the member of the session. */
	public JsonObject member() throws StandinServer.Failure {
		JsonObject m = store.find("members", "MemberID", p("MemberID"));
		if (m == null) {
			m = store.find("members", "MemberID", store.sessions.getOrDefault(p("SessionID"), ""));
		}
		if (m == null) {
			throw new StandinServer.Failure("Please log in first.");
		}
		return m;
	}

	/** Opens a new session for the member (log-in). */
	public void login(JsonObject member) {
		session = UUID.randomUUID().toString();
		store.sessions.put(session, Store.s(member, "MemberID"));
		store.lastSession.put(Store.s(member, "MemberID"), session);
	}

	/** The session the reply carries: the one opened by this call, else the caller's. */
	String session() {
		if (session == null) {
			session = p("SessionID");
		}
		if (session.isEmpty()) {
			session = store.sessionOf(p("MemberID"));
		}
		return session;
	}

	/** Page PageIndex (from 1) of PageSize items; all of them when no size is given. */
	public JsonArray page(List<JsonObject> items) {
		int size = i("PageSize", 0);
		int index = Math.max(1, i("PageIndex", 1));
		JsonArray out = new JsonArray();
		int from = size <= 0 ? 0 : (index - 1) * size;
		int to = size <= 0 ? items.size() : Math.min(items.size(), from + size);
		for (int k = from; k < to; k++) {
			out.add(items.get(k));
		}
		return out;
	}

	/** {"Success": flag} */
	public static JsonObject success(boolean flag) {
		JsonObject o = new JsonObject();
		o.addProperty("Success", flag);
		return o;
	}
}
