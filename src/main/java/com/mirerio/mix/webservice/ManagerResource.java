/*
 * Calls the server through WebServiceCaller with request strings built by WebserviceMethodFactory,
 * parses the JSON reply and stores the results in GlobalData lists or in a list supplied by the
 * caller. Every method treats a reply containing the text error_msg as a failure before parsing,
 * otherwise reads the payload under a data key, and returns "success" or "fail". GetCourseList and
 * GetCourseResource also copy each item into the local course and course_resource tables, looking
 * up its key and then inserting or updating; ManagerOffline later reads these tables.
 * GetResourceCatlog also records the deepest catalog level in a static field of
 * WebserviceMethodFactory.
 */
package com.mirerio.mix.webservice;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityCourseCatalog;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.entity.EntityCourseResource;
import com.mirerio.mix.entity.EntityResource;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerResource
{
	/**
	 * 上传资料的学习时间
	 * @param context
	 * @param resourceID
	 * @param studyTimeLength
	 * @return
	 * "success" 或 "fail"
	 */
	public static String UploadResourceInfo(Context context, String resourceID, int studyTimeLength)
	{
		// Starts as fail, so only an explicit Success value of true turns it into success.
		String resultString = "fail";
		String methodName = WebserviceMethodFactory.AddResourceStudyRecordFor99XB(resourceID, studyTimeLength);
		String resultWeb = WebServiceCaller.CallWebservice(context, methodName, true);
		// This is a plain substring test: any reply containing error_msg anywhere counts as a
		// failure and is never parsed.
		if (resultWeb.contains("error_msg"))
		{
			resultString = "fail";
		} else
		{
			try
			{
				Util.LogD("上传资料的学习时间:" + resultWeb);
				JSONObject jsLogin = new JSONObject(resultWeb);
				JSONObject jsData = jsLogin.getJSONObject("data");
				// optBoolean returns false when Success is absent, so a reply like {"data":{}} is
				// a failure while {"data":{"Success":true}} succeeds; a missing data object throws
				// and also ends in fail.
				boolean isSuccess = jsData.optBoolean("Success", false);
				if (isSuccess)
				{
					resultString = "success";
				}
			} catch (Exception e)
			{
				resultString = "fail";
			}
		}

		return resultString;
	}

	/**
	 * 获取资料目录
	 * @param context
	 * @return
	 * "success" 或 "fail"
	 */
	public static String GetResourceCatlog(Context context)
	{
		String resultString = "fail";
		String methodName = WebserviceMethodFactory.GetResourceCatalogListFor99XB();
		String resultWeb = WebServiceCaller.CallWebservice(context, methodName, true);
		if (resultWeb.contains("error_msg"))
		{
			resultString = "fail";
		} else
		{
			// The catalog list and the static level are reset only after the reply passes the
			// error check, so a failed call keeps the previous catalog.
			GlobalData.listResourceCatalog.clear();
			WebserviceMethodFactory.ResourceCatalogLevel = 1;
			CommonDAO commonDAO = CommonDAO.getInstance(context);
			commonDAO.openWrite();
			try
			{
				JSONObject json = new JSONObject(resultWeb);
				JSONArray listObject = json.getJSONArray("data");
				Gson gson = new Gson();
				for (int i = 0; i < listObject.length(); i++)
				{
					EntityCourseCatalog updateModel = gson.fromJson(listObject.getString(i), EntityCourseCatalog.class);
					GlobalData.listResourceCatalog.add(updateModel);
					// Tracks the largest LevelID seen, starting from 1. For example, entries with
					// levels 1, 3 and 2 leave ResourceCatalogLevel at 3, and levels below 1 never
					// lower it.
					if (updateModel.getLevelID() > WebserviceMethodFactory.ResourceCatalogLevel)
					{
						WebserviceMethodFactory.ResourceCatalogLevel = updateModel.getLevelID();
					}
				}
				System.gc();
				resultString = "success";
			} catch (Exception e)
			{
				resultString = "fail";
			} finally
			{
				commonDAO.close();
			}
		}
		return resultString;

	}

	/**
	 * 获取资料列表
	 * @param context
	 * @param resourceFilter
	 * @param resourceSort
	 * @param catalogID
	 * @param isRefeash
	 * @param condition
	 * @param PublishUserID
	 * @return
	 * "success" 或 "fail"
	 */
	public static String GetResourceList(Context context, Integer resourceFilter, Integer resourceSort, String catalogID, boolean isRefeash, String condition, int PublishUserID)
	{
		String resultString = "fail";
		String methodName = WebserviceMethodFactory.GetResourceListByFilterFor99XB(resourceFilter, resourceSort, catalogID, condition, PublishUserID);
		String resultWeb = WebServiceCaller.CallWebservice(context, methodName, true);
		if (resultWeb.contains("error_msg"))
		{
			resultString = "fail";
		} else
		{
			try
			{
				Util.LogD("资源列表:" + resultWeb);
				JSONObject jsLogin = new JSONObject(resultWeb);
				// Reading data as a JSONArray first makes the method fail, with the list
				// untouched, when data is missing or is not an array.
				JSONArray jsCourseList = jsLogin.getJSONArray("data");
				Gson gson = new Gson();
				if (isRefeash)
				{
					// On refresh the old list object is emptied and then replaced by a new one
					// from Gson, so code still holding the old reference sees it empty rather than
					// refilled.
					GlobalData.listResource.clear();
					GlobalData.listResource = gson.fromJson(jsLogin.getString("data"), new TypeToken<ArrayList<EntityResource>>()
					{
					}.getType());
				} else
				{
					// Without refresh, the parsed items are appended to the existing list, so
					// successive calls accumulate results.
					GlobalData.listResource.addAll((ArrayList<EntityResource>) gson.fromJson(jsLogin.getString("data"), new TypeToken<ArrayList<EntityResource>>()
					{
					}.getType()));
				}
				System.gc();
				resultString = "success";
			} catch (Exception e)
			{
				resultString = "fail";
			}
		}
		return resultString;
	}

	/**
	 * 课程列表
	 * @param context
	 * @param courseFilter
	 * @param courseSort
	 * @param catalogID
	 * @param isRefeash
	 * @param condition
	 * @param tag
	 * @param isPass
	 * @param relationCourseList
	 * @return
	 * "success" 或 "fail"
	 */
	public static String GetCourseList(Context context, Integer courseFilter, Integer courseSort, String catalogID, boolean isRefeash, String condition, String tag, String isPass, String relationCourseList)
	{
		String resultString = "fail";
		String methodName = WebserviceMethodFactory.GetCourseListMethodFor99XB(courseFilter, courseSort, catalogID, condition, tag, isPass, relationCourseList);
		String resultWeb = WebServiceCaller.CallWebservice(context, methodName, true);
		if (resultWeb.contains("error_msg"))
		{
			resultString = "fail";
		} else
		{
			Util.LogD("课程列表:" + resultWeb);
			CommonDAO commonDAO = CommonDAO.getInstance(context);
			commonDAO.openWrite();
			try
			{
				JSONObject jsLogin = new JSONObject(resultWeb);
				JSONArray jsCourseList = jsLogin.getJSONArray("data");
				// Refresh empties the course list before adding; otherwise new courses are
				// appended after the ones already held.
				if (isRefeash)
				{
					GlobalData.listCourse.clear();
				}
				Gson gson = new Gson();
				for (int i = 0; i < jsCourseList.length(); i++)
				{
					EntityCourseNew updateModel = gson.fromJson(jsCourseList.getString(i), EntityCourseNew.class);
					GlobalData.listCourse.add(updateModel);

					// Each course's database write has its own try, so a failing row is logged and
					// skipped while the course stays in listCourse and the loop continues.
					try
					{
						// 离线本地化
						HashMap<String, Object> cv = new HashMap<String, Object>();
						cv.put("AddTime", updateModel.getAddTime());
						// Numbers are turned into strings so that every map value is a String,
						// which the String[] toArray calls below require; SupportMobile is stored
						// as 1 or 0, the form ManagerOffline reads back.
						cv.put("CommentAvgScore", new StringBuilder(String.valueOf(updateModel.getCommentAvgScore())).toString());
						cv.put("CourseID", updateModel.getCourseID());
						cv.put("CourseName", updateModel.getCourseName());
						cv.put("CoursePicture", updateModel.getCoursePicture());
						cv.put("IsLastest", new StringBuilder(String.valueOf(updateModel.getIsLastest())).toString());
						cv.put("IsRecommend", new StringBuilder(String.valueOf(updateModel.getIsRecommend())).toString());
						cv.put("Progress", new StringBuilder(String.valueOf(updateModel.getProgress())).toString());
						cv.put("StudyCount", new StringBuilder(String.valueOf(updateModel.getStudyCount())).toString());
						cv.put("SupportMobile", (updateModel.isSupportMobile() ? "1" : "0"));
						// Looks the course up by CourseID to choose between insert and update; a
						// null CourseID throws at toString and falls into the inner catch.
						Cursor c1 = commonDAO.get("course", new String[] { "CourseID" }, " CourseID=? ", new String[] { (cv.get("CourseID").toString()) }, "", "", "");
						int count = c1.getCount();
						c1.close();

						// keySet and values of the same unmodified HashMap iterate in matching
						// order, so cols[i] pairs with values[i].
						String[] cols = (String[]) cv.keySet().toArray(new String[cv.keySet().size()]);
						String[] values = (String[]) cv.values().toArray(new String[cv.keySet().size()]);

						// Only the ten columns in the map are written; CourseType and ZipFile,
						// which GetOfflineCourseList reads, are not set here.
						if (count == 0)
						{
							commonDAO.insert("course", cols, values);
						} else
						{
							boolean isUpdateSuccess = commonDAO.update("course", cols, values, " CourseID=? ", new String[] { (cv.get("CourseID")
									.toString()) });
							Util.LogD("更新:" + isUpdateSuccess);
						}

					} catch (Exception ee)
					{
						ee.printStackTrace();
						Util.LogD(ee.getMessage());
					}
				}
				System.gc();
				resultString = "success";
			} catch (Exception e)
			{
				resultString = "fail";
			} finally
			{
				commonDAO.close();
			}
		}
		return resultString;

	}

	/**
	 * 获取课程资源列表
	 * @param context
	 * @param courseID
	 * @param listCourseResource
	 * @return
	 * "success" 或 "fail"
	 */
	public static String GetCourseResource(Context context, String courseID, ArrayList<EntityCourseResource> listCourseResource)
	{
		String resultString = "fail";
		String resultWeb = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GeCourseResourceListFor99XB(courseID), true);
		if (resultWeb.contains("error_msg"))
		{
			resultString = "fail";
		} else
		{
			CommonDAO commonDAO = CommonDAO.getInstance(context);
			commonDAO.openWrite();
			try
			{
				Util.LogD("课程资料:" + resultWeb);
				JSONObject json = new JSONObject(resultWeb);
				JSONArray jsData = json.getJSONArray("data");
				// The caller's list is cleared only after the reply parses as JSON with a data
				// array, so an earlier failure leaves it as it was.
				listCourseResource.clear();
				Gson gson = new Gson();
				for (int i = 0; i < jsData.length(); i++)
				{
					EntityCourseResource tempModel = gson.fromJson(jsData.getString(i), EntityCourseResource.class);
					listCourseResource.add(tempModel);
					try
					{
						HashMap<String, Object> cv = new HashMap<String, Object>();
						// CourseID comes from the argument, not from the server item, which ties
						// every stored resource to the requested course.
						cv.put("CourseID", courseID);
						cv.put("CanDownload", (tempModel.isCanDownload() ? "1" : "0"));
						cv.put("Extension", tempModel.getExtension());
						cv.put("FileUrl", tempModel.getFileUrl());
						cv.put("ResourceID", tempModel.getResourceID());
						cv.put("ResourceName", tempModel.getResourceName());
						cv.put("ResourceSize", new StringBuilder(String.valueOf(tempModel.getResourceSize())).toString());
						cv.put("CanBrowse", (tempModel.isCanBrowse() ? "1" : "0"));
						cv.put("BrowseCount", new StringBuilder(String.valueOf(tempModel.getBrowseCount())).toString());
						// The existence check and the update both match on ResourceID alone, so a
						// resource already stored under another course is updated to carry this
						// courseID.
						Cursor c1 = commonDAO.get("course_resource", new String[] { "ResourceID" }, " ResourceID=? ", new String[] { (cv.get("ResourceID")
								.toString()) }, "", "", "");
						int count = c1.getCount();
						c1.close();
						String[] cols = (String[]) cv.keySet().toArray(new String[cv.keySet().size()]);
						String[] values = (String[]) cv.values().toArray(new String[cv.keySet().size()]);
						if (count == 0)
						{
							commonDAO.insert("course_resource", cols, values);
						} else
						{
							commonDAO.update("course_resource", cols, values, " ResourceID=? ", new String[] { (cv.get("ResourceID").toString()) });
						}
					} catch (Exception e)
					{
						// A failed row is printed and skipped, but the resource stays in the
						// caller's list.
						e.printStackTrace();
					}
				}
				resultString = "success";
			} catch (Exception e)
			{
				e.printStackTrace();
				resultString = "fail";
			} finally
			{
				commonDAO.close();
			}
		}
		return resultString;
	}

	/**
	 * Loads the reply of the GetMyCourseListMethodFor99XB request into GlobalData.listMyCourse,
	 * clearing the list first when isRefeash is true and appending otherwise. Unlike
	 * GetCourseList, it writes nothing to the local database, and a parse failure returns fail
	 * while keeping the items added so far.
	 */
	public static String GetMyCourseListFor99XB(Context context, boolean isRefeash)
	{
		String resultString = "fail";
		String methodName = WebserviceMethodFactory.GetMyCourseListMethodFor99XB();
		String resultWeb = WebServiceCaller.CallWebservice(context, methodName, true);
		if (resultWeb.contains("error_msg"))
		{
			resultString = "fail";
		} else
		{
			Util.LogD("我的课程列表:" + resultWeb);
			try
			{
				JSONObject jsLogin = new JSONObject(resultWeb);
				JSONArray jsCourseList = jsLogin.getJSONArray("data");
				if (isRefeash)
				{
					GlobalData.listMyCourse.clear();
				}
				Gson gson = new Gson();
				for (int i = 0; i < jsCourseList.length(); i++)
				{
					EntityCourseNew updateModel = gson.fromJson(jsCourseList.getString(i), EntityCourseNew.class);
					GlobalData.listMyCourse.add(updateModel);
				}
				System.gc();
				resultString = "success";
			} catch (Exception e)
			{
				resultString = "fail";
			}
		}
		return resultString;

	}
}
