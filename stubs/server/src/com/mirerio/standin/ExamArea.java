// Stand-in for the e-learning platform's web service: exam lists, exam detail with papers, sign-up.
package com.mirerio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.mirerio.standin.Store.n;
import static com.mirerio.standin.Store.s;

/**
 * Registers the exam list, detail and sign-up handlers, each resolving the caller first. view
 * derives the member's status: a stored result gives 2 (negative ExamScore) or 3; a signed-up
 * member of an exam in status -1 gets 1 once BeginDate is reached, else 0. Attempts left are 1
 * plus AllowReExamTimes with no result, AllowReExamTimes after a fail, else 0 (2 allowed gives 3
 * before any try). A repeated sign-up succeeds at once; a first one is recorded only while the
 * status is -1.
 */
class ExamArea {

	static final String[] EXAM = { "TestingID", "TestingName", "IsFixed", "BeginDate", "EndDate", "BeginTime", "EndTime", "Week", "Description",
			"PassScore", "TimeLimit", "MinScore", "MaxScore", "ScoreFrom", "CanMobile", "Password", "AllowReExamTimes", "CanViewPaper" };

	static void register(StandinServer server) {
		Store store = server.store;
		server.register("ExamList", c -> {
			JsonObject m = c.member();
			int type = c.i("Type", 0);
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject e : store.objects("exams")) {
				JsonObject v = view(store, e, m);
				int status = n(v, "ExamStatus");
				if ((type == 1 ? status <= 1 : type != 2 || status >= 2) && Store.contains(e, c.p("Keyword"), "TestingName", "Description")) {
					list.add(v);
				}
			}
			list.sort(Store.byText("BeginDate").reversed());
			return c.page(list);
		});
		server.register("ExamInfo", c -> {
			JsonObject m = c.member();
			JsonObject e = exam(store, c);
			JsonObject v = view(store, e, m);
			JsonObject result = result(e, s(m, "MemberID"));
			JsonArray papers = new JsonArray();
			for (JsonElement p : e.getAsJsonArray("Papers")) {
				JsonObject paper = Store.pick(p.getAsJsonObject(), "OrderNum", "PaperID", "PaperName", "PaperScore", "TimeLimit");
				paper.addProperty("PaperStatus", result == null ? 0 : 2);
				paper.addProperty("Score", result == null ? 0 : Math.max(0, n(result, "ExamScore")));
				paper.addProperty("SubmitDate", s(result, "SubmitDate"));
				paper.addProperty("TestingTimes", result == null ? 0 : 1);
				papers.add(paper);
			}
			v.add("Paper_InfoList", papers);
			return v;
		});
		server.register("ExamSignUp", c -> {
			JsonObject m = c.member();
			JsonObject e = exam(store, c);
			if (e.has("SignUps") && e.getAsJsonArray("SignUps").toString().contains("\"" + s(m, "MemberID") + "\"")) {
				return Call.success(true);
			}
			if (n(view(store, e, m), "ExamStatus") != -1) {
				throw new StandinServer.Failure("Sign-up is not open for this exam.");
			}
			if (!e.has("SignUps")) {
				e.add("SignUps", new JsonArray());
			}
			e.getAsJsonArray("SignUps").add(s(m, "MemberID"));
			return Call.success(true);
		});
	}

	static JsonObject exam(Store store, Call c) throws StandinServer.Failure {
		JsonObject e = store.find("exams", "TestingID", c.p("TestingID"));
		if (e == null) {
			throw new StandinServer.Failure("Exam not found.");
		}
		return e;
	}

	static JsonObject result(JsonObject exam, String memberID) {
		JsonObject results = exam == null ? null : exam.getAsJsonObject("Results");
		return results == null ? null : results.getAsJsonObject(memberID);
	}

	/**
	 * The exam as EntityExam for the member: the exam's status, or the member's result (2 waiting for marking, 3 marked);
	 * after sign-up (status -1) it is 0 before the exam begins and 1 while it runs. CanReExam: the exam runs today, the
	 * member has signed up where sign-up is asked for, and has attempts left.
	 */
	static JsonObject view(Store store, JsonObject e, JsonObject m) {
		if (e == null) {
			return null;
		}
		JsonObject v = Store.pick(e, EXAM);
		String member = s(m, "MemberID");
		JsonObject result = result(e, member);
		int status = n(e, "Status");
		if (result != null) {
			status = n(result, "ExamScore") < 0 ? 2 : 3;
		} else if (status == -1 && e.has("SignUps") && e.getAsJsonArray("SignUps").toString().contains("\"" + member + "\"")) {
			status = s(e, "BeginDate").compareTo(Store.now()) <= 0 ? 1 : 0;
		}
		boolean failed = result != null && status == 3 && n(result, "PassStatus") != 1;
		v.addProperty("ExamStatus", status);
		v.addProperty("PassStatus", result == null ? 0 : n(result, "PassStatus"));
		v.addProperty("ExamScore", result == null ? -1 : n(result, "ExamScore"));
		v.addProperty("Score", result == null ? 0 : Math.max(0, n(result, "ExamScore")));
		v.addProperty("SubmitDate", s(result, "SubmitDate"));
		v.addProperty("ReExamineTimes", failed ? Math.max(0, n(e, "AllowReExamTimes") - 1) : n(e, "AllowReExamTimes"));
		int available = result == null ? 1 + n(e, "AllowReExamTimes") : failed ? n(e, "AllowReExamTimes") : 0;
		String today = Store.now().substring(0, 10);
		v.addProperty("AvailableTimes", available);
		v.addProperty("CanReExam", status != -1 && available > 0 && s(e, "BeginDate").compareTo(today) <= 0 && s(e, "EndDate").compareTo(today) >= 0);
		v.addProperty("PaperCount", e.getAsJsonArray("Papers").size());
		v.addProperty("ExamUrl", store.base + "study/exam/ExamMobile.aspx");
		return v;
	}

	static boolean passed(Store store, String examID, String memberID) {
		return n(result(store.find("exams", "TestingID", examID), memberID), "PassStatus") == 1;
	}
}
