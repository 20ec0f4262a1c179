/*
 * Calls the exam-related web service methods and stores the parsed results in GlobalData. Each
 * method sends a request built by WebserviceMethodFactory through WebServiceCaller.CallWebservice
 * and treats any reply containing error_msg as failure. It then reads the JSON object's "data"
 * member and returns "success" or "fail" as text. Parsing exceptions are caught, so a bad reply
 * also gives "fail", even if a global list was already changed. The list methods either replace
 * their GlobalData list or add to it, depending on their boolean argument.
 */
package com.mirerio.mix.webservice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.mix.entity.EntityExam;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerExam {

	/**
	 * 考试报名
	 */
	public static String ExamSignUp(Context context, String examID) {
		// "fail" remains the result unless the reply parses and data.Success is true; a missing
		// Success key counts as false.
		String reString = "fail";
		String msg = WebServiceCaller.CallWebservice(context,
				WebserviceMethodFactory.GetExamSignUpMethod(examID), true);
		if (!msg.contains("error_msg")) {
			// 开始解析
			try {
				Util.LogD("考试报名:" + msg);
				JSONObject jobj = (new JSONObject(msg)).getJSONObject("data");
				reString = jobj.optBoolean("Success", false) ? "success" : "fail";
			} catch (Exception e) {
			}
		}
		return reString;
	}

	/**
	 * 获取考试的详情信息
	 */
	public static String GetExamInfo(Context context, String exam_id) {
		String reString = "fail";
		String msg = WebServiceCaller.CallWebservice(context,
				WebserviceMethodFactory.GetExamInfoMethod(exam_id), true);
		if (!msg.contains("error_msg")) {
			// 开始解析
			try {
				Util.LogD("考试详情:" + msg);
				// Fields are read with opt* defaults, so missing keys become empty strings, 0 or
				// false instead of throwing. Only data and Paper_InfoList are required; without
				// either, the method returns "fail".
				JSONObject jobj = (new JSONObject(msg)).getJSONObject("data");
				EntityExam exam = new EntityExam();
				exam.setTestingID(jobj.optString("TestingID", ""));
				exam.setTestingName(jobj.optString("TestingName", ""));
				exam.setIsFixed(jobj.optBoolean("IsFixed", false));
				exam.setBeginDate(jobj.optString("BeginDate", ""));
				exam.setEndDate(jobj.optString("EndDate", ""));
				exam.setBeginTime(jobj.optString("BeginTime", ""));
				exam.setEndTime(jobj.optString("EndTime", ""));
				exam.setWeek(jobj.optString("Week", ""));
				exam.setSubmitDate(jobj.optString("SubmitDate", ""));
				exam.setReExamineTimes(jobj.optInt("ReExamineTimes", 0));
				exam.setExamScore(jobj.optInt("ExamScore", 0));
				exam.setPassStatus(jobj.optInt("PassStatus", 0));
				exam.setExamStatus(jobj.optInt("ExamStatus", 0));

				exam.setDescription(jobj.optString("Description", ""));
				exam.setScore(jobj.optInt("Score", 0));
				exam.setPassScore(jobj.optInt("PassScore", 0));
				exam.setTimeLimit(jobj.optInt("TimeLimit", 0));
				exam.setMinScore(jobj.optInt("MinScore", 0));
				exam.setMaxScore(jobj.optInt("MaxScore", 0));
				exam.setScoreFrom(jobj.optInt("ScoreFrom", 0));
				exam.setPaperCount(jobj.optInt("PaperCount", 0));
				exam.setExamScore(jobj.optInt("ExamScore", 0));
				exam.setAvailableTimes(jobj.optInt("AvailableTimes", 0));
				exam.setCanReExam(jobj.optBoolean("CanReExam", false));
				exam.setCanMobile(jobj.optBoolean("CanMobile", false));
				exam.setPassword(jobj.optString("Password", ""));
				exam.setExamUrl(jobj.optString("ExamUrl", ""));
				exam.setAllowReExamTimes(jobj.optInt("AllowReExamTimes", 0));
				exam.setCanViewPaper(jobj.optBoolean("CanViewPaper", false));
				// 解析试卷数据 Paper_InfoList
				JSONArray list_items = jobj.getJSONArray("Paper_InfoList");
				// Clearing first means the exam holds exactly the papers listed in this reply, in
				// reply order.
				exam.getListPaper().clear();
				for (int i = 0; i < list_items.length(); i++) {
					// 得到试卷PaperInfo的实例
					EntityExam.PaperInfo paper = exam.getPaperInfoInstance();
					JSONObject jObjData = list_items.getJSONObject(i);
					paper.setOrderNum(jObjData.optInt("OrderNum", 0));
					paper.setPaperID(jObjData.optString("PaperID", ""));
					paper.setPaperName(jObjData.optString("PaperName", ""));
					paper.setPaperScore(jObjData.optInt("PaperScore", 0));
					paper.setPaperStatus(jObjData.optInt("PaperStatus", 0));
					paper.setScore(jObjData.optInt("Score", 0));
					paper.setSubmitDate(jObjData.optString("SubmitDate", ""));
					paper.setTestingTimes(jObjData.optInt("TestingTimes", 0));
					paper.setTimeLimit(jObjData.optInt("TimeLimit", 0));
					exam.getListPaper().add(paper);
				}
				// curExam is replaced only after every paper has parsed; any exception before this
				// point leaves the previous exam in place.
				GlobalData.curExam = exam;
				reString = "success";
			} catch (Exception e) {
			}
		}
		return reString;
	}

	/**
	 * 获取可参加考试的JSON数据并解析；
	 * 
	 * @param flag
	 *            :标记按下刷新按钮还是直接加载;true刷新，false加载更多
	 */

	public static String GetExamListDoing(Context context, boolean flag) {
		String reString = "fail";
		String msg = WebServiceCaller.CallWebservice(context,
				WebserviceMethodFactory.GetExamListDoingMethod(1), true);

		if (!msg.contains("error_msg")) {
			// 开始解析
			try {
				Util.LogD(msg);
				JSONObject jsonObject = new JSONObject(msg);
				Gson gson = new Gson();
				// On refresh the whole data array is deserialized into a new ArrayList that
				// replaces the global reference. The clear above also empties the old list object
				// for any code still holding it.
				if (flag) {
					GlobalData.listExamDoing.clear();
					/**
					 * gson完美解析的一行代码
					 */
					GlobalData.listExamDoing = gson.fromJson(jsonObject.getString("data"),
							new TypeToken<ArrayList<EntityExam>>() {
							}.getType());
				} else {
					// Load more parses each element separately with Gson and appends it after the
					// existing entries.
					JSONArray list_items = jsonObject.getJSONArray("data");
					for (int i = 0; i < list_items.length(); i++) {
						// 得到考试EntityExam的实例
						EntityExam exam = gson.fromJson(
								list_items.getString(i), EntityExam.class);
						GlobalData.listExamDoing.add(exam);
					}
				}
				System.gc();
				reString = "success";
			} catch (Exception e) {
			}
		}
		return reString;
	}

	/**
	 * 获取已参加考试的JSON数据并解析；
	 * 
	 * @param flag
	 *            :标记按下刷新按钮还是直接加载;true刷新，false加载更多
	 */
	public static String GetExamListComplete(Context context, boolean flag) {
		String reString = "fail";
		String msg = WebServiceCaller.CallWebservice(context,
				WebserviceMethodFactory.GetExamListCompleteMethod(2), true);
		if (!msg.contains("error_msg")) {
			// 解析数据
			try {
				Util.LogD(msg);
				JSONObject jsonObject = new JSONObject(msg);
				JSONArray list_items = jsonObject.getJSONArray("data");
				// On refresh the old entries are dropped before any new one is parsed. Entries
				// here are filled field by field with opt* defaults rather than through Gson.
				if (flag) {
					GlobalData.listExamComplete.clear();
				}
				// Only summary fields are copied for completed exams; details such as scores
				// limits or Paper_InfoList are not read here.
				for (int i = 0; i < list_items.length(); i++) {
					EntityExam exam = new EntityExam();
					JSONObject jobj = list_items.getJSONObject(i);
					exam.setTestingID(jobj.optString("TestingID", ""));
					exam.setTestingName(jobj.optString("TestingName", ""));
					exam.setIsFixed(jobj.optBoolean("IsFixed", false));
					exam.setBeginDate(jobj.optString("BeginDate", ""));
					exam.setEndDate(jobj.optString("EndDate", ""));
					exam.setBeginTime(jobj.optString("BeginTime", ""));
					exam.setEndTime(jobj.optString("EndTime", ""));
					exam.setWeek(jobj.optString("Week", ""));
					exam.setSubmitDate(jobj.optString("SubmitDate", ""));
					exam.setReExamineTimes(jobj.optInt("ReExamineTimes", 0));
					exam.setExamScore(jobj.optInt("ExamScore", 0));
					exam.setPassStatus(jobj.optInt("PassStatus", 0));
					exam.setExamStatus(jobj.optInt("ExamStatus", 0));
					GlobalData.listExamComplete.add(exam);
				}
				System.gc();
				reString = "success";
			} catch (Exception e) {
			}
		}
		return reString;
	}

	/**
	 * 获取考试列表的JSON数据并解析；
	 * 
	 * @param isRefresh
	 *            :标记按下刷新按钮还是直接加载;true刷新，false加载更多
	 */
	public static String GetExamList(Context context, boolean isRefresh,
			String feildCondition) {
		String reString = "fail";
		String msg = WebServiceCaller.CallWebservice(context,
				WebserviceMethodFactory.GetExamListMethod(0, feildCondition), true);
		if (!msg.contains("error_msg")) {
			// 解析数据
			try {
				Util.LogD(msg);
				JSONObject jsonObject = new JSONObject(msg);
				Gson gson = new Gson();
				// This fills the same GlobalData.listExamDoing as GetExamListDoing, so the two
				// methods replace or extend each other's results.
				if (isRefresh) {
					GlobalData.listExamDoing.clear();
					/**
					 * gson完美解析的一行代码
					 */
					GlobalData.listExamDoing = gson.fromJson(jsonObject.getString("data"),
							new TypeToken<ArrayList<EntityExam>>() {
							}.getType());
				} else {
					JSONArray list_items = jsonObject.getJSONArray("data");
					for (int i = 0; i < list_items.length(); i++) {
						// 得到考试EntityExam的实例
						EntityExam exam = gson.fromJson(
								list_items.getString(i), EntityExam.class);
						GlobalData.listExamDoing.add(exam);
					}
				}
				System.gc();
				reString = "success";
			} catch (Exception e) {
				// Unlike the other methods, this one prints the stack trace of a parse failure
				// before returning "fail".
				e.printStackTrace();
			}
		}
		return reString;
	}
}
