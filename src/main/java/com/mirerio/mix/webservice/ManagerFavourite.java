/*
 * Wraps the favourites web-service calls and turns each raw response into a "success" or "fail"
 * string for the caller. Every method sends its request, treats any response text containing
 * "error_msg" as failure, and then parses the JSON "data" member. Deleting and adding only check a
 * Success flag. The list call fills the shared GlobalData.listFavouriteObj, appending page by page
 * unless a refresh clears it first. The tag call fills a list that the caller passes in.
 */
package com.mirerio.mix.webservice;

import android.content.Context;

import com.mirerio.mix.entity.EntityFavouriteObj;
import com.mirerio.mix.entity.EntityFavouriteTag;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerFavourite
{
	/**
	 * 删除收藏
	 * @param context
	 * @return
	 */
	public static String DeleteFavourite(Context context,String keyID,String tagID)
	{
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetDeleteFavourite(keyID,tagID), true);

		// The whole raw text is searched for the substring, so an error reply is never parsed and
		// the server's message is dropped.
		if (result.contains("error_msg"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Util.LogD("取消收藏:" + result);
				JSONObject obj = new JSONObject(result);
				JSONObject objData = obj.getJSONObject("data");
				// Success must be present and true; if it is missing, optBoolean gives false and
				// the call reports "fail". A missing data object throws and also ends in "fail".
				boolean success  =objData.optBoolean("Success",false);
				return success?"success":"fail";
			}
			catch (Exception e)
			{
				return "fail";
			}
		}
	}
	
	/**
	 * 获取收藏列表
	 * @param context
	 * @param tagid 标签ID
	 * @return
	 */
	public static String GetFavouriteList(Context context,String tagid,boolean isRefresh)
	{
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetFavouriteListMethod(tagid), true);

		if (result.contains("error_msg"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Util.LogD("收藏:" + result);
				if (isRefresh)
				{
					// The clear runs before any parsing, so a refresh whose response fails to
					// parse leaves the shared list empty or only partly refilled.
					GlobalData.listFavouriteObj.clear();
				}
				JSONObject obj = new JSONObject(result);
				JSONArray arrData = obj.getJSONArray("data");
				// Each array element becomes one entity appended in server order, so calling twice
				// without isRefresh adds the same entries again.
				for (int i = 0; i < arrData.length(); i++)
				{
					JSONObject objData = arrData.getJSONObject(i);
					
					
					EntityFavouriteObj entity = new EntityFavouriteObj();
					//解析课程信息
					{
						// Course_Info is optional; when it is absent or not an object, the entity
						// gets no course info from this block and parsing goes on.
						JSONObject objCourseInfo = objData.optJSONObject("Course_Info");
						if (objCourseInfo != null)
						{
							EntityFavouriteObj.CourseInfo obj_CourseInfo = entity.getCourseInfoInstance();
							
							obj_CourseInfo.setAddTime(objCourseInfo.optString("AddTime", ""));
							obj_CourseInfo.setCommentAvgScore(objCourseInfo.optDouble("CommentAvgScore", 0));
							obj_CourseInfo.setIsLastest(objCourseInfo.optInt("IsLastest", 0));
							obj_CourseInfo.setIsRecommend(objCourseInfo.optInt("IsRecommend", 0));
							obj_CourseInfo.setProgress(objCourseInfo.optInt("Progress", 0));
							obj_CourseInfo.setStudyCount(objCourseInfo.optInt("StudyCount", 0));
							obj_CourseInfo.setSupportMobile(objCourseInfo.optBoolean("SupportMobile",false));
							
							entity.setCourseInfo(obj_CourseInfo);
						}
					}
					
					
					
					// Missing top-level fields fall back to "" or 0 instead of failing the whole
					// page.
					entity.setCreateDate(objData.optString("CreateDate", ""));
					entity.setFavoriteID(objData.optString("FavoriteID", ""));
					entity.setFavoriteType(objData.optInt("FavoriteType",0));
					entity.setKeyID(objData.optString("KeyID",""));
					entity.setPicture(objData.optString("Picture",""));
					entity.setTitle(objData.optString("Title",""));
					
					
					GlobalData.listFavouriteObj.add(entity);
					
				}
				
		
				return "success";
			}
			catch (Exception e)
			{
				return "fail";
			}
		}
	}
	
	
	/**
	 * 添加收藏标签
	 * @param context
	 * @return
	 */
	public static String AddFavouriteTag(Context context,String keyID,String title,String tagName,int favType)
	{
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetAddFavouriteTagMethod(keyID, title, tagName, favType), true);

		if (result.contains("error_msg"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Util.LogD("添加标签列表:" + result);
				JSONObject obj = new JSONObject(result);
				JSONObject objData = obj.getJSONObject("data");
				boolean success  =objData.optBoolean("Success",false);
				return success?"success":"fail";
			}
			catch (Exception e)
			{
				return "fail";
			}
		}
	}


	/**
	 * 获取收藏标签
	 * @param context
	 * @param list
	 * @return
	 */
	public static String GetFavouriteTagList(Context context,ArrayList<EntityFavouriteTag> list)
	{
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetFavouriteTagListMethod(), true);

		if (result.contains("error_msg"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Util.LogD("标签列表:" + result);
				JSONObject obj = new JSONObject(result);
				JSONArray arr = obj.getJSONArray("data");
				// The caller's list is cleared only after the data array has been found, so a
				// reply without it leaves the list untouched. An exception part-way through the
				// loop leaves it partly filled.
				list.clear();
				for (int i = 0; i < arr.length(); i++)
				{
					JSONObject objData = arr.getJSONObject(i);
					
					EntityFavouriteTag tag = new EntityFavouriteTag();
					tag.setTagID(objData.optString("TagID", ""));
					tag.setTagName(objData.optString("TagName",""));
					
					list.add(tag);
				}
				return "success";
			}
			catch (Exception e)
			{
				return "fail";
			}
		}
	}
}
