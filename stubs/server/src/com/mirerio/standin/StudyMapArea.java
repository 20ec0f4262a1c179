// Stand-in for the e-learning platform's web service: study maps, their steps and tasks, grants, training plans and the plan list.
package com.mirerio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.mirerio.standin.Store.n;
import static com.mirerio.standin.Store.s;

class StudyMapArea {

	static final String[] TASK = { "DetailType", "StudyType", "TaskID", "TaskName", "OrderNum", "BeginDate", "EndDate" };

	static void register(StandinServer server) {
		Store store = server.store;
		server.register("StudyMapList", c -> {
			JsonObject m = c.member();
			JsonArray out = new JsonArray();
			for (JsonObject plan : plans(store, m)) {
				JsonObject v = Store.pick(plan, "PlanID", "PlanType", "BatchID", "PlanName", "BeginDate", "EndDate");
				int total = 0;
				int done = 0;
				String current = "";
				for (JsonObject step : objects(plan, "Steps")) {
					for (JsonObject task : objects(step, "Tasks")) {
						total++;
						done += status(store, task, m) == 2 ? 1 : 0;
					}
					if (current.isEmpty() && !complete(store, step, m)) {
						current = s(step, "StepName");
					}
				}
				v.addProperty("CurrentStep", current);
				v.addProperty("Progress", total == 0 ? 0 : done * 100 / total);
				v.addProperty("InCompletedCount", total - done);
				v.addProperty("Total", total);
				out.add(v);
			}
			// the member's grants as one row per kind: PlanType 3 authorised (grant PlanType 1), 4 self-study (2)
			for (String type : new String[] { "1", "2" }) {
				JsonObject v = new JsonObject();
				int total = 0;
				int done = 0;
				String end = "";
				for (JsonObject g : store.objects("grants")) {
					if (member(g, m) && s(g, "PlanType").equals(type)) {
						total++;
						done += status(store, g, m) == 2 ? 1 : 0;
						end = s(g, "EndDate").compareTo(end) > 0 ? s(g, "EndDate") : end;
					}
				}
				if (total > 0) {
					v.addProperty("PlanType", type.equals("1") ? 3 : 4);
					v.addProperty("PlanName", type.equals("1") ? "Authorised study" : "Self study");
					v.addProperty("EndDate", end);
					v.addProperty("Progress", done * 100 / total);
					v.addProperty("InCompletedCount", total - done);
					v.addProperty("Total", total);
					out.add(v);
				}
			}
			return out;
		});
		server.register("StudyMapAuthSelfList", c -> {
			JsonObject m = c.member();
			JsonArray out = new JsonArray();
			for (JsonObject g : store.objects("grants")) {
				if (member(g, m) && (c.p("PlanType").isEmpty() || s(g, "PlanType").equals(c.p("PlanType")))) {
					JsonObject v = Store.pick(g, "DetailType", "StudyType", "Creator", "TaskID", "TaskName", "BeginDate", "EndDate");
					v.addProperty("Status", status(store, g, m));
					out.add(v);
				}
			}
			return out;
		});
		server.register("StudyMapInfo", c -> {
			JsonObject m = c.member();
			JsonObject plan = plan(store, c, m);
			JsonObject v = Store.pick(plan, "Creator", "PlanID", "BatchID", "PlanName", "Description", "TargetGroup", "Target", "BeginDate", "EndDate");
			v.addProperty("Progress", progress(store, plan, m));
			return v;
		});
		server.register("StudyMapStepInfo", c -> {
			JsonObject m = c.member();
			JsonObject plan = plan(store, c, m);
			JsonArray out = new JsonArray();
			boolean previousDone = true;
			boolean currentFound = false;
			for (JsonObject step : objects(plan, "Steps")) {
				JsonObject v = Store.pick(step, "StepID", "StepName", "BeginDate", "EndDate", "OrderNum");
				v.addProperty("PlanID", s(plan, "PlanID"));
				v.addProperty("BatchID", s(plan, "BatchID"));
				boolean done = complete(store, step, m);
				v.addProperty("IsCurrentStep", !done && !currentFound);
				currentFound |= !done;
				v.addProperty("IsOpen", n(step, "IsOpen") == 1 || previousDone ? 1 : 0);
				JsonArray tasks = new JsonArray();
				for (JsonObject task : objects(step, "Tasks")) {
					tasks.add(task(store, task, m));
				}
				v.add("Member_StepDetail", tasks);
				JsonArray open = new JsonArray();
				for (JsonObject cond : objects(step, "OpenCondition")) {
					JsonObject o = Store.pick(cond, "Name");
					o.addProperty("IsCompleted", previousDone ? 1 : 0);
					open.add(o);
				}
				v.add("OpenCondition", open);
				JsonObject finish = new JsonObject();
				finish.addProperty("Name", "Complete every task of " + s(step, "StepName"));
				finish.addProperty("IsCompleted", done ? 1 : 0);
				JsonArray completed = new JsonArray();
				completed.add(finish);
				v.add("CompletedCondition", completed);
				out.add(v);
				previousDone = done;
			}
			return out;
		});
		server.register("StudyMapTrainInfo", c -> {
			JsonObject m = c.member();
			JsonObject plan = plan(store, c, m);
			JsonObject v = Store.pick(plan, "PlanID", "PlanName", "Description", "BeginDate", "EndDate");
			v.addProperty("Progress", progress(store, plan, m));
			JsonArray tasks = new JsonArray();
			for (JsonObject step : objects(plan, "Steps")) {
				for (JsonObject task : objects(step, "Tasks")) {
					tasks.add(task(store, task, m));
				}
			}
			v.add("Member_PlanDetail", tasks);
			return v;
		});
		server.register("PlanList", c -> {
			JsonObject m = c.member();
			JsonArray out = new JsonArray();
			for (JsonObject plan : plans(store, m)) {
				for (JsonObject step : objects(plan, "Steps")) {
					for (JsonObject task : objects(step, "Tasks")) {
						JsonObject course = store.find("courses", "CourseID", s(task, "TaskID"));
						JsonObject v = Store.pick(task, "DetailType", "StudyType", "BeginDate", "EndDate");
						v.addProperty("DetailID", s(task, "TaskID"));
						v.addProperty("PlanID", s(plan, "PlanID"));
						v.addProperty("DetailName", s(task, "TaskName"));
						v.addProperty("Progress", course == null ? (status(store, task, m) == 2 ? 100 : 0) : CourseArea.progress(store, s(course, "CourseID"), s(m, "MemberID")));
						v.addProperty("Completed", status(store, task, m) == 2 ? 1 : 0);
						v.addProperty("Picture", course == null ? "" : s(course, "CoursePicture"));
						v.addProperty("SupportMobile", course == null || Store.b(course, "SupportMobile") ? 1 : 0);
						v.addProperty("TimeLength", course == null ? 0 : n(course, "TotalPlayLength"));
						v.addProperty("IsStart", s(task, "BeginDate").compareTo(Store.now()) <= 0);
						v.addProperty("Address", "");
						out.add(v);
					}
				}
			}
			return out;
		});
	}

	static List<JsonObject> objects(JsonObject o, String key) {
		List<JsonObject> out = new ArrayList<>();
		if (o.has(key)) {
			for (JsonElement e : o.getAsJsonArray(key)) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	static boolean member(JsonObject planOrGrant, JsonObject m) {
		return planOrGrant.getAsJsonArray("Members").toString().contains("\"" + s(m, "MemberID") + "\"");
	}

	static List<JsonObject> plans(Store store, JsonObject m) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject plan : store.objects("studyMaps")) {
			if (member(plan, m)) {
				out.add(plan);
			}
		}
		return out;
	}

	/** The plan of PlanID (and BatchID when given) that the member takes part in. */
	static JsonObject plan(Store store, Call c, JsonObject m) throws StandinServer.Failure {
		for (JsonObject plan : plans(store, m)) {
			if (s(plan, "PlanID").equals(c.p("PlanID")) && (c.p("BatchID").isEmpty() || s(plan, "BatchID").equals(c.p("BatchID")))) {
				return plan;
			}
		}
		throw new StandinServer.Failure("Study plan not found.");
	}

	/** A task's status for the member: 0 not started, 1 under way, 2 completed (course studied through, exam passed, live joined). */
	static int status(Store store, JsonObject task, JsonObject m) {
		String id = s(task, "TaskID");
		String member = s(m, "MemberID");
		switch (n(task, "DetailType")) {
		case 1:
			int progress = CourseArea.progress(store, id, member);
			return progress >= 100 ? 2 : progress > 0 ? 1 : 0;
		case 3:
			JsonObject exam = ExamArea.view(store, store.find("exams", "TestingID", id), m);
			return ExamArea.passed(store, id, member) ? 2 : exam != null && n(exam, "ExamStatus") >= 0 ? 1 : 0;
		case 4:
			JsonObject live = store.find("lives", "VCID", id);
			return live != null && LiveArea.joined(live, member) ? 2 : 0;
		default:
			return 0;
		}
	}

	static JsonObject task(Store store, JsonObject task, JsonObject m) {
		JsonObject v = Store.pick(task, TASK);
		v.addProperty("Status", status(store, task, m));
		return v;
	}

	static boolean complete(Store store, JsonObject step, JsonObject m) {
		for (JsonObject task : objects(step, "Tasks")) {
			if (status(store, task, m) != 2) {
				return false;
			}
		}
		return true;
	}

	static int progress(Store store, JsonObject plan, JsonObject m) {
		int total = 0;
		int done = 0;
		for (JsonObject step : objects(plan, "Steps")) {
			for (JsonObject task : objects(step, "Tasks")) {
				total++;
				done += status(store, task, m) == 2 ? 1 : 0;
			}
		}
		return total == 0 ? 0 : done * 100 / total;
	}
}
