// Stand-in for the e-learning platform's web service: the resource catalog, resource lists and resource study time.
package com.mirerio.standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static com.mirerio.standin.Store.n;
import static com.mirerio.standin.Store.s;

class ResourceArea {

	/** Seconds of study that count as a resource studied through (100). */
	static final int STUDY_LENGTH = 300;
	static final List<String> VIDEO = Arrays.asList(".mp4", ".flv", ".avi", ".mov", ".3gp", ".wmv");
	static final List<String> PICTURE = Arrays.asList(".png", ".jpg", ".jpeg", ".gif", ".bmp");

	static void register(StandinServer server) {
		Store store = server.store;
		server.register("ResourceCatalog", c -> CourseArea.catalog(store, "resourceCatalogs"));
		server.register("ResourceList", c -> {
			JsonObject m = c.member();
			Set<String> catalogs = store.below("resourceCatalogs", "CatalogID", "ParentID", c.p("CatalogID"));
			int filter = c.i("Filter", 0);
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject r : store.objects("resources")) {
				String ext = s(r, "Extension").toLowerCase();
				if ((catalogs == null || catalogs.contains(s(r, "CatalogID"))) && Store.contains(r, c.p("Keyword"), "ResourceName")
						&& (filter != 1 || VIDEO.contains(ext)) && (filter != 2 || PICTURE.contains(ext))
						&& (c.i("PublishUserID", 0) != 1 || s(r, "PublishUserID").equals(s(m, "MemberID")))) {
					list.add(r);
				}
			}
			list.sort(sort(c.i("Sort", 5)));
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject r : list) {
				out.add(Store.pick(r, "ResourceID", "ResourceName", "ResourceSize", "Extension", "FileUrl", "CanDownload", "CanBrowse", "BrowseCount"));
			}
			return c.page(out);
		});
		server.register("AddResourceStudyRecord", c -> {
			JsonObject m = c.member();
			JsonObject r = store.find("resources", "ResourceID", c.p("ResourceID"));
			if (r == null) {
				r = store.find("courseResources", "ResourceID", c.p("ResourceID"));
			}
			if (r == null) {
				throw new StandinServer.Failure("Resource not found.");
			}
			if (c.i("StudyTimeLength", -1) < 0) {
				throw new StandinServer.Failure("StudyTimeLength must be a number of seconds.");
			}
			JsonObject rec = new JsonObject();
			rec.addProperty("MemberID", s(m, "MemberID"));
			rec.addProperty("ResourceID", s(r, "ResourceID"));
			rec.addProperty("StudyTimeLength", c.i("StudyTimeLength", 0));
			rec.addProperty("AddTime", Store.now());
			store.list("resourceRecords").add(rec);
			r.addProperty("BrowseCount", n(r, "BrowseCount") + 1);
			return Call.success(true);
		});
	}

	/** The member's study time of the resource as progress (STUDY_LENGTH seconds = 100). */
	static int progress(Store store, String resourceID, String memberID) {
		int seconds = 0;
		for (JsonObject rec : store.where("resourceRecords", "ResourceID", resourceID)) {
			if (s(rec, "MemberID").equals(memberID)) {
				seconds += n(rec, "StudyTimeLength");
			}
		}
		return Math.min(100, seconds * 100 / STUDY_LENGTH);
	}

	/** Sort: 3 most viewed, 4 oldest, 5 (and others) newest. */
	static Comparator<JsonObject> sort(int sort) {
		switch (sort) {
		case 3:
			return Store.byNumber("BrowseCount").reversed();
		case 4:
			return Store.byText("AddTime");
		default:
			return Store.byText("AddTime").reversed();
		}
	}
}
