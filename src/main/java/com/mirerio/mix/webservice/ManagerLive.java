/*
 * Fetches live-session data from the web service and stores it in GlobalData, returning "success"
 * or "fail" to the caller. Any response containing "error_msg" fails at once; otherwise the JSON
 * "data" member is mapped with Gson or read directly. The list call either replaces or extends
 * GlobalData.listLive. The detail call sets GlobalData.curEntityLive, and both the can-join and
 * member-join calls write the same GlobalData.isLiveCanJoin flag.
 */
package com.mirerio.mix.webservice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.mix.entity.EntityLive;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerLive
{
	/**
	 * 获取直播列表
	 * @param context
	 * @return
	 */
	public static String GetLiveList(Context context,boolean isRefresh,String keyword)
	{
		// The keyword is passed on to the request builder; the response handling is the same for
		// every keyword.
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetLiveListMethod(keyword), true);

		if (result.contains("error_msg"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Util.LogD("直播列表:" + result);
				JSONObject obj = new JSONObject(result);
				JSONArray arrLive = obj.getJSONArray("data");

				Gson gson = new Gson();
				if (isRefresh)
				{
					// The old list object is emptied before the field is pointed at a new
					// Gson-built list, so any code still holding the old reference sees an empty
					// list.
					GlobalData.listLive.clear();
					
					GlobalData.listLive = gson.fromJson(obj.getString("data"),
									new TypeToken<ArrayList<EntityLive>>()
									{
									}.getType());
				}
				else
				{
					// When appending, each element is taken back out as a string and decoded on
					// its own, adding to whatever pages are already held.
					for (int i = 0; i < arrLive.length(); i++)
					{
						String oj = arrLive.getString(i);

						EntityLive live = gson.fromJson(oj, EntityLive.class);
						GlobalData.listLive.add(live);
					}
				}
				System.gc();

				return "success";
			}
			catch (Exception e)
			{
				return "fail";
			}
		}
	}
	
	
	/**
	 * 获取直播详情
	 * @param context
	 * @return
	 */
	
	public static String GetLiveInfo(Context context,String liveID)
	{
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetLiveInfo(liveID), true);
		
		if (result.contains("error_msg"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Util.LogD("直播详情:" + result);
				JSONObject obj = new JSONObject(result);
				JSONObject objLiveInfo = obj.getJSONObject("data");
				
				Gson gson = new Gson();
				// The whole data object is mapped onto EntityLive, so the reply's field names must
				// match the entity's fields for them to be filled.
				EntityLive liveInfo =gson.fromJson(objLiveInfo.toString(), EntityLive.class);
				
				GlobalData.curEntityLive = liveInfo;
				
			
				return "success";
			}
			catch (Exception e)
			{
				return "fail";
			}
		}
	}
	
	
	/**
	 * 查看直播是否允许加入
	 * @param context
	 * @return
	 */
	
	public static String GetLiveCanJoin(Context context,String liveID)
	{
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetLiveCanJoin(liveID), true);
		
		if (result.contains("error_msg"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Util.LogD("直播canjoin:" + result);
				JSONObject obj = new JSONObject(result);
				JSONObject objCanjoin = obj.getJSONObject("data");
				
				// optBoolean without a default yields false when CanJoin is missing, so an
				// incomplete reply still reports "success" but forbids joining.
				GlobalData.isLiveCanJoin  =objCanjoin.optBoolean("CanJoin");
				
			
				return "success";
			}
			catch (Exception e)
			{
				return "fail";
			}
		}
	}
	
	
	/**
	 * 记录成员加入直播
	 * @param context
	 * @return
	 */
	
	public static String GetLiveMemberJoin(Context context,String liveID)
	{
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetLiveMemberJoin(liveID), true);
		
		if (result.contains("error_msg"))
		{
			return "fail";
		}
		else
		{
			
			try
			{
				Util.LogD("直播memberjoin:" + result);
				
				JSONObject obj = new JSONObject(result);
				JSONObject objCanjoin = obj.getJSONObject("data");
				
				// This writes the same flag as GetLiveCanJoin, so whichever of the two calls
				// finishes last decides the value.
				GlobalData.isLiveCanJoin  =objCanjoin.optBoolean("CanJoin");
				
				
				return "success";
			}
			catch (Exception e)
			{
				return "fail";
			}
		}
	}
}
