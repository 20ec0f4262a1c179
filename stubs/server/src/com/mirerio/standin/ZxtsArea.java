// Stand-in for the e-learning platform's web service: special-improvement items and recommended topics.
package com.mirerio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.mirerio.standin.Store.n;
import static com.mirerio.standin.Store.s;

class ZxtsArea {

	static final String[] ZXTS = { "SpecialID", "SpecialTitle", "SpecialContent", "ImageUrl", "HomePageImageUrl", "IsTop", "AddTime" };

	static void register(StandinServer server) {
		Store store = server.store;
		server.register("ZxtsList", c -> {
			c.member();
			boolean index = c.i("Index", 0) == 1;
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject z : store.objects("zxts")) {
				if (!index || n(z, "IsTop") == 1) {
					list.add(Store.pick(z, ZXTS));
				}
			}
			list.sort(Store.byNumber("IsTop").reversed().thenComparing(Store.byText("AddTime").reversed()));
			return Store.array(list);
		});
		server.register("TjztList", c -> {
			c.member();
			JsonArray out = new JsonArray();
			for (JsonElement id : store.list("topics")) {
				JsonObject cat = store.find("courseCatalogs", "CatalogID", id.getAsString());
				if (cat != null) {
					out.add(Store.pick(cat, "CatalogID", "CatalogName", "ParentID", "LevelID", "OrderNum", "ImgSrc"));
				}
			}
			return out;
		});
		server.register("ZxtsInfo", c -> {
			JsonObject m = c.member();
			JsonObject z = store.find("zxts", "SpecialID", c.p("SpecialID"));
			if (z == null) {
				throw new StandinServer.Failure("Item not found.");
			}
			JsonObject v = Store.pick(z, ZXTS);
			JsonArray courses = new JsonArray();
			for (JsonElement id : z.getAsJsonArray("CourseIDs")) {
				JsonObject course = store.find("courses", "CourseID", id.getAsString());
				if (course != null) {
					courses.add(CourseArea.view(store, course, m));
				}
			}
			v.add("CourseInfo", courses);
			return v;
		});
	}
}
