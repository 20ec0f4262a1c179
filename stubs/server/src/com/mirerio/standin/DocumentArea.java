// Stand-in for the e-learning platform's web service: the document catalog and document lists.
package com.mirerio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static com.mirerio.standin.Store.s;

/**
 * Registers the document catalog, ordered by LevelID, and the document list, which needs a member
 * and keeps documents matching catalog, keyword and the extensions of Filter 1 to 6 (other values
 * keep all), then sorts and pages.
 */
class DocumentArea {

	/** Filter 1..6: Word, Excel, PowerPoint, PDF, pictures, archives (0: all). */
	static final List<List<String>> TYPES = Arrays.asList(Arrays.asList(), Arrays.asList(".doc", ".docx"), Arrays.asList(".xls", ".xlsx"),
			Arrays.asList(".ppt", ".pptx"), Arrays.asList(".pdf"), Arrays.asList(".jpg", ".jpeg", ".png", ".gif"), Arrays.asList(".zip", ".rar"));

	static void register(StandinServer server) {
		Store store = server.store;
		server.register("DocumentCatalog", c -> {
			JsonArray out = new JsonArray();
			List<JsonObject> all = store.objects("documentCatalogs");
			all.sort(Store.byNumber("LevelID"));
			for (JsonObject cat : all) {
				out.add(Store.pick(cat, "AccessCode", "DocumentID", "LevelID", "ParentDocumentID", "Subject"));
			}
			return out;
		});
		server.register("DocumentList", c -> {
			c.member();
			Set<String> catalogs = store.below("documentCatalogs", "DocumentID", "ParentDocumentID", c.p("CatalogID"));
			int filter = c.i("Filter", 0);
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject d : store.objects("documents")) {
				if ((catalogs == null || catalogs.contains(s(d, "CatalogID"))) && Store.contains(d, c.p("Keyword"), "Subject", "Description")
						&& (filter <= 0 || filter >= TYPES.size() || TYPES.get(filter).contains(s(d, "FileType").toLowerCase()))) {
					list.add(view(d));
				}
			}
			list.sort(sort(c.i("Sort", 3)));
			return c.page(list);
		});
	}

	/** The document as EntityDocument. */
	static JsonObject view(JsonObject d) {
		return d == null ? null
				: Store.pick(d, "MemberID", "FileID", "Subject", "AddTime", "PreviewImage", "FileType", "DownloadTimes", "FileSize", "FileUrl", "Description");
	}

	/** Sort: 0 most downloaded, 1 least downloaded, 2 oldest, 3 (and others) newest. */
	static Comparator<JsonObject> sort(int sort) {
		switch (sort) {
		case 0:
			return Store.byNumber("DownloadTimes").reversed();
		case 1:
			return Store.byNumber("DownloadTimes");
		case 2:
			return Store.byText("AddTime");
		default:
			return Store.byText("AddTime").reversed();
		}
	}
}
