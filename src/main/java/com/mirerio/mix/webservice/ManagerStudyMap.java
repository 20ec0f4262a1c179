/*
 * Fetches study-map data from the web service and parses the JSON replies with Gson into static
 * fields of GlobalData, which callers read after a call returns. Each method builds its URL
 * through WebserviceMethodFactory, calls WebServiceCaller.CallWebservice, and returns only the
 * string "success" or "fail". A reply containing error_msg makes a method return "fail" before any
 * global is touched, and any parse or lookup exception is swallowed and also gives "fail". In
 * every method the payload sits under the reply's "data" member.
 */
package com.mirerio.mix.webservice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.mix.entity.EntityMapInfo;
import com.mirerio.mix.entity.EntityMapStepDeatilInfo;
import com.mirerio.mix.entity.EntityMapStepInfo;
import com.mirerio.mix.entity.EntityMapStepInfoCondition;
import com.mirerio.mix.entity.EntityMapTrainInfo;
import com.mirerio.mix.entity.EntityStudyMap;
import com.mirerio.mix.entity.EntityStudyMapGrant;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerStudyMap {
	/**
	 * 学习地图列表
	 * 
	 * @param context
	 * @return
	 */
	public static String GetStudyMapList(Context context) {
		String result = "fail";
		String httpUrl = WebserviceMethodFactory.GetStudyMapList();
		String data = WebServiceCaller.CallWebservice(context, httpUrl, true);
		// This is a plain substring test on the whole reply, so error_msg anywhere in the text,
		// even inside a field value, counts as failure.
		if (data.contains("error_msg")) {
			return result;
		}
		try {
			Util.LogD("学习地图列表:" + data);
			JSONObject json = new JSONObject(data);

			Gson gson = new Gson();
			// The old list object is cleared before the field is pointed at the newly parsed list,
			// so any code still holding the previous object sees it empty.
			GlobalData.listStudyMap.clear();
			Type listType = new TypeToken<ArrayList<EntityStudyMap>>() {
			}.getType();
			// The TypeToken carries the element type EntityStudyMap to Gson, which a raw ArrayList
			// class could not.
			GlobalData.listStudyMap = gson.fromJson(json.getString("data"),
					listType);
			System.gc();
			result = "success";
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 授权及自定义列表
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public static String GetStudyMapAuthSelfList(Context context, String type) {
		String result = "fail";
		// type only shapes the request URL; the parsing below is the same for every value.
		String httpUrl = WebserviceMethodFactory.GetStudyMapAuthSelfList(type);
		String data = WebServiceCaller.CallWebservice(context, httpUrl, true);
		if (data.contains("error_msg")) {
			return result;
		}
		try {
			Util.LogD("授权及自定义列表:" + data);
			JSONObject json = new JSONObject(data);

			Gson gson = new Gson();
			GlobalData.listStudyMapAuthSelf.clear();
			Type listType = new TypeToken<ArrayList<EntityStudyMapGrant>>() {
			}.getType();
			GlobalData.listStudyMapAuthSelf = gson.fromJson(
					json.getString("data"), listType);
			System.gc();
			result = "success";
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 查询学习地图详情
	 * 
	 * @param context
	 * @param PlanID
	 * @param apply_id
	 * @return
	 */
	public static String GetStudyMapInfo(Context context, String PlanID,
			String apply_id) {
		String result = "fail";
		String httpUrl = WebserviceMethodFactory.GetStudyMapInfo(PlanID,
				apply_id);
		String data = WebServiceCaller.CallWebservice(context, httpUrl, true);
		if (data.contains("error_msg")) {
			return result;
		}
		try {
			Util.LogD("学习地图详情:" + data);
			JSONObject json = new JSONObject(data);

			Gson gson = new Gson();
			// Unlike the list methods, this replaces the single object curMapInfo; PlanID and
			// apply_id only shape the request.
			GlobalData.curMapInfo = gson.fromJson(json.getString("data"),
					EntityMapInfo.class);
			System.gc();
			result = "success";
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 查询学习地图阶段详情
	 * 
	 * @param context
	 * @param MID
	 * @param PlanID
	 * @return
	 */
	public static String GetStudyMapStepInfo(Context context, String MID,
			String PlanID) {
		String result = "fail";
		String httpUrl = WebserviceMethodFactory.GetStudyMapStepInfo(MID,
				PlanID);
		String data = WebServiceCaller.CallWebservice(context, httpUrl, true);
		if (data.contains("error_msg")) {
			return result;
		}
		try {
			Util.LogD("学习地图阶段详情:" + data);
			JSONObject json = new JSONObject(data);
			// If data is missing or not an array, getJSONArray throws here, so the method returns
			// fail with the list left untouched.
			JSONArray ja = json.getJSONArray("data");

			Gson gson = new Gson();
			// Cleared before the loop, so if a later element fails, the steps already added stay
			// in the list and the method still returns fail.
			GlobalData.listStudyMapStepInfo.clear();
			for (int i = 0; i < ja.length(); i++) {
				// Each element is parsed twice: first as a whole into EntityMapStepInfo, then its
				// three nested arrays are read again from the raw JSON into list fields.
				EntityMapStepInfo emsi = gson.fromJson(ja.optString(i),
						EntityMapStepInfo.class);

				// The "[]" default gives a step with no Member_StepDetail key an empty list rather
				// than null; a value of [{...}] gives a one-element listDetail.
				emsi.listDetail = gson.fromJson(ja.getJSONObject(i).optString(
						"Member_StepDetail", "[]"),
						new TypeToken<ArrayList<EntityMapStepDeatilInfo>>() {
						}.getType());
				emsi.listOpenCondition = gson.fromJson(ja.getJSONObject(i)
						.optString("OpenCondition", "[]"),
						new TypeToken<ArrayList<EntityMapStepInfoCondition>>() {
						}.getType());
				// Open and completed conditions share the EntityMapStepInfoCondition type and the
				// same empty-list default.
				emsi.listCompletedCondition = gson
						.fromJson(
								ja.getJSONObject(i).optString(
										"CompletedCondition", "[]"),
								new TypeToken<ArrayList<EntityMapStepInfoCondition>>() {
								}.getType());

				GlobalData.listStudyMapStepInfo.add(emsi);
			}

			System.gc();
			result = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取学习地图对应培训计划详情
	 * 
	 * @param context
	 * @param MID
	 * @return
	 */
	public static String GetStudyMapTrainInfo(Context context, String MID) {
		String result = "fail";
		String httpUrl = WebserviceMethodFactory.GetStudyMapTrainInfo(MID);
		String data = WebServiceCaller.CallWebservice(context, httpUrl, true);
		if (data.contains("error_msg")) {
			return result;
		}
		try {
			Util.LogD("学习地图培训计划详情:" + data);
			JSONObject json = new JSONObject(data);

			Gson gson = new Gson();
			// If data is absent, getJSONObject on the next statement throws and the method returns
			// fail.
			GlobalData.curTrainInfo = gson.fromJson(json.optString("data"),
					EntityMapTrainInfo.class);

			// Plan details are filled in as a second step; a missing Member_PlanDetail key leaves
			// an empty list.
			GlobalData.curTrainInfo.listDetail = gson.fromJson(json
					.getJSONObject("data").optString("Member_PlanDetail",
							"[]"), new TypeToken<ArrayList<EntityMapStepDeatilInfo>>() {
			}.getType());
			
			System.gc();
			result = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
