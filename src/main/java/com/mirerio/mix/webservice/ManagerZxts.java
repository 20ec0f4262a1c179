/*
 * Loads the Zxts lists and detail and the Tjzt list from the web service and stores the
 * Gson-parsed results in GlobalData fields. Each method calls WebServiceCaller.CallWebservice with
 * a URL from WebserviceMethodFactory. It returns "fail" when the reply contains error_msg or
 * parsing throws, and "success" otherwise. Results are read from GlobalData afterwards, since only
 * the status string is returned.
 */
package com.mirerio.mix.webservice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.mix.entity.EntityCourseCatalog;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.entity.EntityZxts;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerZxts {

	/**
	 * 获取专项推送列表
	 * 
	 * @param context
	 * @param isRefresh
	 * @return
	 */
	public static String GetZxtsList(Context context, boolean isRefresh) {
		String result = "fail";
		String data = WebServiceCaller.CallWebservice(context,
				WebserviceMethodFactory.GetZxtsListUrl(), true);
		if (data.contains("error_msg")) {
			return result;
		}
		try {
			Util.LogD("专项推送列表:" + data);
			JSONObject json = new JSONObject(data);
			JSONArray ja = json.getJSONArray("data");

			Gson gson = new Gson();
			// With isRefresh false, parsed items are appended to the existing listZxts, so calls
			// accumulate: 10 items held plus a reply of 10 leaves 20. With true, the list is
			// cleared and replaced by the reply.
			if (!isRefresh) {
				// If one element fails to parse, items before it stay appended and the method
				// returns fail.
				for (int i = 0; i < ja.length(); i++) {
					EntityZxts temp = gson.fromJson(ja.getString(i),
							EntityZxts.class);
					GlobalData.listZxts.add(temp);
				}

			} else {
				GlobalData.listZxts.clear();
				Type listType = new TypeToken<ArrayList<EntityZxts>>() {
				}.getType();
				GlobalData.listZxts = gson.fromJson(json.getString("data"),
						listType);
			}
			System.gc();

			result = "success";
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 首页专项推送列表
	 * 
	 * @param context
	 * @return
	 */
	public static String GetIndexZxtsList(Context context) {
		String result = "fail";
		String data = WebServiceCaller.CallWebservice(context,
				WebserviceMethodFactory.GetZxtsListUrlForIndex(), true);
		if (data.contains("error_msg")) {
			return result;
		}
		try {
			Util.LogD("首页专项推送列表:" + data);
			JSONObject json = new JSONObject(data);

			Gson gson = new Gson();
			// Filled independently of listZxts; the old list is cleared and then replaced as a
			// whole.
			GlobalData.listZxtsIndex.clear();
			Type listType = new TypeToken<ArrayList<EntityZxts>>() {
			}.getType();
			GlobalData.listZxtsIndex = gson.fromJson(json.getString("data"),
					listType);
			System.gc();

			result = "success";
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 首页推荐专题列表
	 * 
	 * @param context
	 * @return
	 */
	public static String GetIndexTjztList(Context context) {
		String result = "fail";
		String data = WebServiceCaller.CallWebservice(context,
				WebserviceMethodFactory.GetTjztListUrl(), true);
		if (data.contains("error_msg")) {
			return result;
		}
		try {
			Util.LogD("首页推荐专题列表:" + data);
			JSONObject json = new JSONObject(data);

			Gson gson = new Gson();
			GlobalData.listTjzt.clear();
			Type listType = new TypeToken<ArrayList<EntityCourseCatalog>>() {
			}.getType();
			GlobalData.listTjzt = gson.fromJson(json.getString("data"),
					listType);
			
			// keep only the first six entries
			for (int i = GlobalData.listTjzt.size() - 1; i >= 0; i--) {
				// Walking backwards keeps lower indexes stable during removal; with 9 entries,
				// indexes 8, 7 and 6 are removed, leaving 0 to 5.
				if (i > 5) {
					GlobalData.listTjzt.remove(i);
				}
			}
			
			System.gc();

			result = "success";
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 专项推送详情
	 * 
	 * @param context
	 * @param ID
	 * @return
	 */
	public static String GetIndexZxtsInfo(Context context, String ID) {
		String result = "fail";
		String data = WebServiceCaller.CallWebservice(context,
				WebserviceMethodFactory.GetZxtsInfo(ID), true);
		if (data.contains("error_msg")) {
			return result;
		}
		try {
			Util.LogD("专项推送详情:" + data);
			JSONObject json = new JSONObject(data);

			Gson gson = new Gson();
			// curZxts is set before CourseInfo is read, so a missing CourseInfo makes getString
			// throw and returns fail with curZxts already replaced but listZxtsCourse unchanged.
			GlobalData.curZxts = gson.fromJson(json.getString("data"),
					EntityZxts.class);
			// CourseInfo is a nested array inside data, parsed on its own into a list of
			// EntityCourseNew.
			GlobalData.listZxtsCourse = gson.fromJson(json.getJSONObject("data")
					.getString("CourseInfo"),
					new TypeToken<ArrayList<EntityCourseNew>>() {
					}.getType());
			System.gc();

			result = "success";
		} catch (Exception e) {
		}
		return result;
	}
}
