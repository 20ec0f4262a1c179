// Stand-in for the e-learning platform's web service: course catalog, lists, detail, sections, resources, comments and study records.
package com.mirerio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import static com.mirerio.standin.Store.n;
import static com.mirerio.standin.Store.s;

/**
 * Registers the course handlers on the server. Most handlers first resolve the caller with
 * c.member(), which fails when no member is known; they then read or change the store's lists
 * (courses, sections, studyRecords, comments, courseCatalogs) and answer with JSON. view builds a
 * course for one member: the average Progress of its type-1 sections, the comment average to one
 * decimal, whether it is a favourite, and IsPass (progress 100, and no Testing or a passed exam).
 * It also gives the section with the latest UpdateDate and StudyTime, the summed RunTime over 60
 * rounded to one decimal (90 gives 1.5). AddStudyRecord adds each upload's runtime to the stored
 * RunTime. Progress is 100 for "completed"; otherwise it is the larger of the old value and
 * RunTime*100/PlayLength, capped at 100 (300 of 600 gives 50), and a completed status stays
 * completed. CourseList filters, sorts and then pages.
 */
class CourseArea {

	static final String[] COURSE = { "CourseID", "CourseName", "AddTime", "CoursePicture", "SupportMobile", "StudyCount", "IsLastest", "IsRecommend",
			"TotalPlayLength", "Description", "CanDownload", "ZipFile", "CanPlay", "CourseSize", "Score", "SerialNumber", "CourseType", "ExamPremise",
			"IsTop", "Testing" };

	static void register(StandinServer server) {
		Store store = server.store;
		server.register("CourseCatalog", c -> catalog(store, "courseCatalogs"));
		server.register("CourseList", c -> {
			JsonObject m = c.member();
			Set<String> catalogs = store.below("courseCatalogs", "CatalogID", "ParentID", c.p("CatalogID"));
			List<String> only = c.p("RelationCourseList").trim().isEmpty() ? null : Arrays.asList(c.p("RelationCourseList").split("\\s*,\\s*"));
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject course : store.objects("courses")) {
				JsonObject v = view(store, course, m);
				if ((catalogs == null || catalogs.contains(s(course, "CatalogID"))) && Store.contains(course, c.p("Keyword"), "CourseName", "Description")
						&& filter(v, c.i("Filter", 0)) && (c.p("Tag").trim().isEmpty() || tagged(course, c.p("Tag")))
						&& (c.p("IsPass").isEmpty() || Store.b(v, "IsPass") == c.p("IsPass").equals("1"))
						&& (only == null || only.contains(s(course, "CourseID")))) {
					list.add(v);
				}
			}
			list.sort(sort(c.i("Sort", 5)));
			return c.page(list);
		});
		server.register("MyCourseList", c -> {
			JsonObject m = c.member();
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject course : store.objects("courses")) {
				if (!lastRecord(store, s(course, "CourseID"), s(m, "MemberID")).isEmpty()) {
					list.add(view(store, course, m));
				}
			}
			list.sort(Comparator.comparing((JsonObject v) -> lastRecord(store, s(v, "CourseID"), s(m, "MemberID"))).reversed());
			return c.page(list);
		});
		server.register("CourseInfo", c -> view(store, course(store, c), c.member()));
		server.register("AddCourseStudyCount", c -> {
			JsonObject course = course(store, c);
			course.addProperty("StudyCount", n(course, "StudyCount") + 1);
			return Call.success(true);
		});
		server.register("CourseSection", c -> {
			JsonObject m = c.member();
			JsonArray out = new JsonArray();
			for (JsonObject sec : sections(store, s(course(store, c), "CourseID"))) {
				JsonObject v = Store.pick(sec, "SectionID", "ScoTitle", "ScoHref", "ScoNumber", "SectionType", "PlayLength", "Zipfile", "CanTest");
				JsonObject r = record(store, s(sec, "SectionID"), s(m, "MemberID"));
				v.addProperty("Progress", n(r, "Progress"));
				v.addProperty("Score", n(r, "Score"));
				v.addProperty("Location", n(r, "Location"));
				v.addProperty("RunStatus", r == null ? "not attempted" : s(r, "RunStatus"));
				v.addProperty("IsPass", n(sec, "SectionType") == 1 ? n(r, "Progress") >= 100 : ExamArea.passed(store, s(sec, "SectionID"), s(m, "MemberID")));
				out.add(v);
			}
			return out;
		});
		server.register("CourseResource", c -> {
			JsonObject m = c.member();
			JsonArray out = new JsonArray();
			for (JsonObject r : store.where("courseResources", "CourseID", s(course(store, c), "CourseID"))) {
				JsonObject v = Store.pick(r, "ResourceID", "ResourceName", "ResourceSize", "Extension", "FileUrl", "CanDownload", "CanBrowse", "BrowseCount");
				v.addProperty("Progress", ResourceArea.progress(store, s(r, "ResourceID"), s(m, "MemberID")));
				out.add(v);
			}
			return out;
		});
		server.register("CourseComment", c -> {
			JsonObject m = c.member();
			JsonObject course = course(store, c);
			JsonObject o = new JsonObject();
			o.addProperty("CourseID", s(course, "CourseID"));
			o.addProperty("CustomerID", s(m, "CustomerID"));
			o.addProperty("CommentAvgScore", average(store, s(course, "CourseID")));
			o.addProperty("HasComment", comment(store, s(course, "CourseID"), s(m, "MemberID")) != null);
			o.addProperty("UserName", s(m, "RealName"));
			List<JsonObject> list = store.where("comments", "CourseID", s(course, "CourseID"));
			list.sort(Store.byText("AddTime").reversed());
			JsonArray info = new JsonArray();
			for (JsonObject cm : list) {
				JsonObject v = Store.pick(cm, "CommentID", "MemberID", "Score", "Comment", "AddTime");
				JsonObject author = store.find("members", "MemberID", s(cm, "MemberID"));
				v.addProperty("HeaderUrl", s(author, "HeaderUrl"));
				v.addProperty("RealName", s(author, "RealName"));
				info.add(v);
			}
			o.add("Comment_Info", info);
			return o;
		});
		server.register("AddCourseComment", c -> {
			JsonObject m = c.member();
			JsonObject course = course(store, c);
			int score = c.i("Score", 0);
			if (c.p("Comment").trim().isEmpty()) {
				throw new StandinServer.Failure("Please write a comment.");
			}
			if (score < 1 || score > 10) {
				throw new StandinServer.Failure("The score must be 1 to 10.");
			}
			JsonObject cm = new JsonObject();
			cm.addProperty("CommentID", Store.newID());
			cm.addProperty("CourseID", s(course, "CourseID"));
			cm.addProperty("MemberID", s(m, "MemberID"));
			cm.addProperty("Score", score);
			cm.addProperty("Comment", c.p("Comment").trim());
			cm.addProperty("AddTime", Store.now());
			store.list("comments").add(cm);
			return Call.success(true);
		});
		server.register("AddStudyRecord", c -> {
			JsonObject m = c.member();
			JsonObject course = course(store, c);
			JsonArray records;
			try {
				records = JsonParser.parseString(c.p("SectionStudyRecord")).getAsJsonArray();
			} catch (RuntimeException e) {
				throw new StandinServer.Failure("SectionStudyRecord must be a JSON array.");
			}
			for (JsonElement e : records) {
				JsonObject in = e.getAsJsonObject();
				String sectionID = s(in, "sectionid");
				JsonObject sec = store.find("sections", "SectionID", sectionID);
				if (!s(sec, "CourseID").equals(s(course, "CourseID"))) {
					throw new StandinServer.Failure("Unknown section: " + sectionID);
				}
				JsonObject r = record(store, sectionID, s(m, "MemberID"));
				if (r == null) {
					r = new JsonObject();
					r.addProperty("MemberID", s(m, "MemberID"));
					r.addProperty("CourseID", s(course, "CourseID"));
					r.addProperty("SectionID", sectionID);
					store.list("studyRecords").add(r);
				}
				// runtime is the time played since the app's last upload (it clears it after one); progress is what
				// the app last read from here: the server computes it from the status and the time played
				r.addProperty("RunTime", n(r, "RunTime") + n(in, "runtime"));
				int played = n(sec, "PlayLength") > 0 ? n(r, "RunTime") * 100 / n(sec, "PlayLength") : 0;
				r.addProperty("Progress", s(in, "runstatus").equals("completed") ? 100 : Math.min(100, Math.max(n(r, "Progress"), played)));
				r.addProperty("Score", Math.max(n(r, "Score"), n(in, "score")));
				r.addProperty("Location", n(in, "Location"));
				r.addProperty("RunStatus", s(r, "RunStatus").equals("completed") ? "completed" : s(in, "runstatus"));
				r.addProperty("UpdateDate", s(in, "updatedate").isEmpty() ? Store.now() : s(in, "updatedate"));
			}
			return Call.success(true);
		});
	}

	static JsonObject course(Store store, Call c) throws StandinServer.Failure {
		JsonObject course = store.find("courses", "CourseID", c.p("CourseID"));
		if (course == null) {
			throw new StandinServer.Failure("Course not found.");
		}
		return course;
	}

	/** The course as EntityCourseNew for the member: progress, pass, favourite, rating, last section, study time. */
	static JsonObject view(Store store, JsonObject course, JsonObject m) {
		if (course == null) {
			return null;
		}
		JsonObject v = Store.pick(course, COURSE);
		String id = s(course, "CourseID");
		String member = s(m, "MemberID");
		int progress = progress(store, id, member);
		v.addProperty("Progress", progress);
		v.addProperty("CommentAvgScore", average(store, id));
		v.addProperty("HasFavorite", FavouriteArea.has(store, member, id));
		v.addProperty("IsPass", progress >= 100 && (s(course, "Testing").isEmpty() || s(course, "Testing").equals(Store.UUID_EMPTY)
				|| ExamArea.passed(store, s(course, "Testing"), member)));
		String last = Store.UUID_EMPTY;
		String lastDate = "";
		double seconds = 0;
		for (JsonObject r : store.where("studyRecords", "CourseID", id)) {
			if (s(r, "MemberID").equals(member)) {
				seconds += n(r, "RunTime");
				if (s(r, "UpdateDate").compareTo(lastDate) >= 0) {
					lastDate = s(r, "UpdateDate");
					last = s(r, "SectionID");
				}
			}
		}
		v.addProperty("LastStudySectionID", last);
		v.addProperty("StudyTime", Math.round(seconds / 6.0) / 10.0);
		return v;
	}

	/** Average progress of the course's sections to study (type 1). */
	static int progress(Store store, String courseID, String memberID) {
		int total = 0;
		int count = 0;
		for (JsonObject sec : sections(store, courseID)) {
			if (n(sec, "SectionType") == 1) {
				total += n(record(store, s(sec, "SectionID"), memberID), "Progress");
				count++;
			}
		}
		return count == 0 ? 0 : total / count;
	}

	static List<JsonObject> sections(Store store, String courseID) {
		List<JsonObject> list = store.where("sections", "CourseID", courseID);
		list.sort(Store.byNumber("ScoNumber"));
		return list;
	}

	static JsonObject record(Store store, String sectionID, String memberID) {
		for (JsonObject r : store.where("studyRecords", "SectionID", sectionID)) {
			if (s(r, "MemberID").equals(memberID)) {
				return r;
			}
		}
		return null;
	}

	static String lastRecord(Store store, String courseID, String memberID) {
		String last = "";
		for (JsonObject r : store.where("studyRecords", "CourseID", courseID)) {
			if (s(r, "MemberID").equals(memberID) && s(r, "UpdateDate").compareTo(last) > 0) {
				last = s(r, "UpdateDate");
			}
		}
		return last;
	}

	static double average(Store store, String courseID) {
		List<JsonObject> list = store.where("comments", "CourseID", courseID);
		double sum = 0;
		for (JsonObject cm : list) {
			sum += n(cm, "Score");
		}
		return list.isEmpty() ? 0 : Math.round(sum * 10 / list.size()) / 10.0;
	}

	static JsonObject comment(Store store, String courseID, String memberID) {
		for (JsonObject cm : store.where("comments", "CourseID", courseID)) {
			if (s(cm, "MemberID").equals(memberID)) {
				return cm;
			}
		}
		return null;
	}

	/** Filter: 0 all, 1 recommended, 2 latest, 3 for mobile, 4 not completed, 8 featured. */
	static boolean filter(JsonObject v, int filter) {
		switch (filter) {
		case 1:
			return n(v, "IsRecommend") == 1;
		case 2:
			return n(v, "IsLastest") == 1;
		case 3:
			return Store.b(v, "SupportMobile");
		case 4:
			return n(v, "Progress") < 100;
		case 8:
			return n(v, "IsTop") == 1;
		default:
			return true;
		}
	}

	static boolean tagged(JsonObject course, String tag) {
		for (JsonElement t : course.getAsJsonArray("Tags")) {
			if (t.getAsString().equalsIgnoreCase(tag.trim())) {
				return true;
			}
		}
		return false;
	}

	/** Sort: 0 rating high first, 1 rating low first, 2 fewest learners, 3 most learners, 4 oldest, 5 (and others) newest. */
	static Comparator<JsonObject> sort(int sort) {
		switch (sort) {
		case 0:
			return Store.byNumber("CommentAvgScore").reversed();
		case 1:
			return Store.byNumber("CommentAvgScore");
		case 2:
			return Store.byNumber("StudyCount");
		case 3:
			return Store.byNumber("StudyCount").reversed();
		case 4:
			return Store.byText("AddTime");
		default:
			return Store.byText("AddTime").reversed();
		}
	}

	/** A catalog list (course or resource), by level then order. */
	static JsonArray catalog(Store store, String list) {
		List<JsonObject> all = store.objects(list);
		all.sort(Store.byNumber("LevelID").thenComparing(Store.byNumber("OrderNum")));
		JsonArray out = new JsonArray();
		for (JsonObject cat : all) {
			out.add(Store.pick(cat, "CatalogID", "CatalogName", "ParentID", "LevelID", "OrderNum", "ImgSrc"));
		}
		return out;
	}
}
