// Stand-in for the e-learning platform's web service: live classes (list, detail, whether one can join, joining).
package com.mirerio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.mirerio.standin.Store.n;
import static com.mirerio.standin.Store.s;

class LiveArea {

	static void register(StandinServer server) {
		Store store = server.store;
		server.register("LiveList", c -> {
			c.member();
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject l : store.objects("lives")) {
				if (Store.contains(l, c.p("Keyword"), "VCName", "Teacher", "Descrpition")) {
					list.add(view(l));
				}
			}
			list.sort(Store.byText("StartDate").reversed());
			return c.page(list);
		});
		server.register("LiveInfo", c -> {
			c.member();
			return view(live(store, c));
		});
		server.register("LiveCanJoin", c -> canJoin(live(store, c), s(c.member(), "MemberID")));
		server.register("LiveMemberJoin", c -> {
			String member = s(c.member(), "MemberID");
			JsonObject l = live(store, c);
			JsonObject can = canJoin(l, member);
			if (can.get("CanJoin").getAsBoolean() && !joined(l, member)) {
				if (!l.has("Joined")) {
					l.add("Joined", new JsonArray());
				}
				l.getAsJsonArray("Joined").add(member);
				l.addProperty("JoinCount", n(l, "JoinCount") + 1);
			}
			return can;
		});
	}

	static JsonObject live(Store store, Call c) throws StandinServer.Failure {
		JsonObject l = store.find("lives", "VCID", c.p("VCID"));
		if (l == null) {
			throw new StandinServer.Failure("Live class not found.");
		}
		return l;
	}

	/** The live class as EntityLive. */
	static JsonObject view(JsonObject l) {
		return Store.pick(l, "VCID", "VCName", "Teacher", "Descrpition", "StartDate", "EndDate", "Continues", "PopulationLimit", "JoinCount", "VCStatus");
	}

	static boolean joined(JsonObject l, String member) {
		return l.has("Joined") && l.getAsJsonArray("Joined").toString().contains("\"" + member + "\"");
	}

	/** {"CanJoin": ..}: running (VCStatus 1) and not full, or joined already. */
	static JsonObject canJoin(JsonObject l, String member) {
		JsonObject o = new JsonObject();
		o.addProperty("CanJoin", n(l, "VCStatus") == 1 && (joined(l, member) || n(l, "JoinCount") < n(l, "PopulationLimit")));
		return o;
	}
}
