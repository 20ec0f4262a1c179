// Stand-in for the e-learning platform's web service: favourites and their tags.
package com.mirerio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.mirerio.standin.Store.n;
import static com.mirerio.standin.Store.s;

/**
 * Registers the favourite tag, list, add and delete handlers for the calling member. AddFavourite
 * finds or creates the named tag, using the empty UUID when no name is given, and adds nothing
 * when that key already has that tag. Delete and list treat an empty or empty-UUID TagID as every
 * tag. view fills Course_Info from CourseArea.view only for FavoriteType 1; otherwise it uses the
 * favourite's own date and title.
 */
class FavouriteArea {

	static void register(StandinServer server) {
		Store store = server.store;
		server.register("FavouriteTagList", c -> {
			JsonArray out = new JsonArray();
			for (JsonObject t : store.where("favouriteTags", "MemberID", s(c.member(), "MemberID"))) {
				out.add(Store.pick(t, "TagID", "TagName"));
			}
			return out;
		});
		server.register("FavouriteList", c -> {
			JsonObject m = c.member();
			String tag = c.p("TagID");
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject f : store.where("favourites", "MemberID", s(m, "MemberID"))) {
				if (tag.isEmpty() || tag.equals(Store.UUID_EMPTY) || s(f, "TagID").equals(tag)) {
					list.add(f);
				}
			}
			list.sort(Store.byText("CreateDate").reversed());
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject f : list) {
				out.add(view(store, f, m));
			}
			return c.page(out);
		});
		server.register("AddFavourite", c -> {
			JsonObject m = c.member();
			if (c.p("KeyID").trim().isEmpty()) {
				throw new StandinServer.Failure("Nothing to add to favourites.");
			}
			String tagID = Store.UUID_EMPTY;
			String name = c.p("TagName").trim();
			if (!name.isEmpty()) {
				JsonObject tag = null;
				for (JsonObject t : store.where("favouriteTags", "MemberID", s(m, "MemberID"))) {
					if (s(t, "TagName").equals(name)) {
						tag = t;
					}
				}
				if (tag == null) {
					tag = new JsonObject();
					tag.addProperty("TagID", Store.newID());
					tag.addProperty("MemberID", s(m, "MemberID"));
					tag.addProperty("TagName", name);
					store.list("favouriteTags").add(tag);
				}
				tagID = s(tag, "TagID");
			}
			for (JsonObject f : store.where("favourites", "MemberID", s(m, "MemberID"))) {
				if (s(f, "KeyID").equals(c.p("KeyID")) && s(f, "TagID").equals(tagID)) {
					return Call.success(true);
				}
			}
			JsonObject f = new JsonObject();
			f.addProperty("FavoriteID", Store.newID());
			f.addProperty("MemberID", s(m, "MemberID"));
			f.addProperty("KeyID", c.p("KeyID"));
			f.addProperty("FavoriteType", c.i("FavoriteType", 1));
			f.addProperty("Title", c.p("Title"));
			f.addProperty("TagID", tagID);
			f.addProperty("CreateDate", Store.now());
			store.list("favourites").add(f);
			return Call.success(true);
		});
		server.register("DeleteFavourite", c -> {
			JsonObject m = c.member();
			String tag = c.p("TagID");
			boolean removed = false;
			for (JsonObject f : store.where("favourites", "MemberID", s(m, "MemberID"))) {
				if (s(f, "KeyID").equals(c.p("KeyID")) && (tag.isEmpty() || tag.equals(Store.UUID_EMPTY) || s(f, "TagID").equals(tag))) {
					store.list("favourites").remove(f);
					removed = true;
				}
			}
			return Call.success(removed);
		});
	}

	static boolean has(Store store, String memberID, String keyID) {
		for (JsonObject f : store.where("favourites", "MemberID", memberID)) {
			if (s(f, "KeyID").equals(keyID)) {
				return true;
			}
		}
		return false;
	}

	/** A favourite as the list shows it, with the course's figures in Course_Info. */
	static JsonObject view(Store store, JsonObject f, JsonObject m) {
		JsonObject v = Store.pick(f, "CreateDate", "FavoriteID", "FavoriteType", "KeyID");
		JsonObject course = n(f, "FavoriteType") == 1 ? CourseArea.view(store, store.find("courses", "CourseID", s(f, "KeyID")), m) : null;
		JsonObject info = new JsonObject();
		info.addProperty("AddTime", course == null ? s(f, "CreateDate") : s(course, "AddTime"));
		info.addProperty("CommentAvgScore", course == null ? 0 : course.get("CommentAvgScore").getAsDouble());
		info.addProperty("IsLastest", n(course, "IsLastest"));
		info.addProperty("IsRecommend", n(course, "IsRecommend"));
		info.addProperty("Progress", n(course, "Progress"));
		info.addProperty("StudyCount", n(course, "StudyCount"));
		info.addProperty("SupportMobile", Store.b(course, "SupportMobile"));
		v.add("Course_Info", info);
		v.addProperty("Picture", course == null ? "" : s(course, "CoursePicture"));
		v.addProperty("Title", course == null || !s(f, "Title").isEmpty() ? s(f, "Title") : s(course, "CourseName"));
		return v;
	}
}
