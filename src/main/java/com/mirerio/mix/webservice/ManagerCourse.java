/*
 * Fetches course data from the web service and turns each JSON reply into entity objects, static
 * lists in GlobalData and rows in the local database. Each web call follows one path: build the
 * request through WebserviceMethodFactory, send it with WebServiceCaller, treat any reply
 * containing "error_msg" as a failure, parse the "data" field, then fill a list and, for several
 * calls, upsert each item through CommonDAO. Results come back as the strings "success" or "fail"
 * rather than as exceptions. Callers read the loaded data from GlobalData or from the list they
 * passed in once the call returns "success". GetCourseCatlog also resets and raises the shared
 * WebserviceMethodFactory.CourseCatalogLevel.
 */
package com.mirerio.mix.webservice;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityCourseCatalog;
import com.mirerio.mix.entity.EntityCourseComment;
import com.mirerio.mix.entity.EntityCourseCommentInfo;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.entity.EntityCourseResource;
import com.mirerio.mix.entity.EntityCourseSection;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 课程管理类
 */
public class ManagerCourse {

	/**
	 * 提交一条课程学习记录
	 */
	public static String SectionCommit(Context context, String courseID, HashMap<String, String> params) {
		// Starts as "fail" so that only a parsed reply whose data.Success is true turns it into
		// "success".
		String result = "fail";
		String retStr = "";
 
		// Sends params as a POST body, and reads the SectionStudyRecord entry of the same map to
		// pass to the URL builder.
		retStr = WebServiceCaller.CallWebservicePost(context, WebserviceMethodFactory.GetUrlAddStudyRecord(courseID, params.get("SectionStudyRecord")), params);
 
		// This is a plain substring test: any reply text holding "error_msg" anywhere, even inside
		// a value, counts as a failure without being parsed.
		if (retStr.contains("error_msg")) {
			result = "fail";

		} else {
 
			try {
				Util.LogD("提交学习记录:" + retStr);
				JSONObject objJson = new JSONObject(retStr);
				JSONObject objData = objJson.getJSONObject("data");
				// A missing or non-object data field throws and lands in the catch below; a
				// missing Success flag counts as false.
				if(objData.optBoolean("Success", false)){
					result = "success";
				}else{
					result= "fail";
				}
			} catch (Exception exception) {
				result = "fail";

			}
		}

		return result;
	}
	
	/**
	 * 获取课程资料列表
	 */
	public static String GetCourseResource(Context context, String courseID, ArrayList<EntityCourseResource> listCourse) {
		// Fills the caller's listCourse with this course's resources and upserts each one into
		// table course_resource, keyed by ResourceID. It returns "fail" only for an error reply or
		// a malformed top-level reply; a failed row write is only logged.
		String result = "fail";
		String retStr = "";

		retStr = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetCourseResourceMethod(courseID), true);

		if (retStr.contains("error_msg")) {
			result = "fail";

		} else {

			CommonDAO dao = CommonDAO.getInstance(context);
			// The DAO is opened once for the whole loop and closed in the finally below, whatever
			// the outcome.
			dao.openWrite();

			try {
				Util.LogD("课程资料:" + retStr);
				JSONObject objJson = new JSONObject(retStr);
				JSONArray arrData = objJson.getJSONArray("data");

				// The list is cleared only after data has parsed as an array, so a malformed reply
				// leaves the caller's list as it was. A failure part way through the loop leaves
				// it partly filled.
				listCourse.clear();

				for (int i = 0; i < arrData.length(); i++) {
					JSONObject objData = arrData.getJSONObject(i);

					EntityCourseResource courseResource = new EntityCourseResource();
					// Missing fields fall back to false, an empty string or 0 instead of throwing.
					courseResource.setCanDownload(objData.optBoolean("CanDownload", false));
					courseResource.setExtension(objData.optString("Extension", ""));
					courseResource.setFileUrl(objData.optString("FileUrl", ""));
					courseResource.setResourceID(objData.optString("ResourceID", ""));
					courseResource.setResourceName(objData.optString("ResourceName", ""));
					courseResource.setResourceSize(objData.optInt("ResourceSize", 0));

					// 添加资料
					listCourse.add(courseResource);
 
					// 持久化
					try {
						// If ResourceID were null, the toString calls below would throw, and the
						// inner catch would skip only this row while the entity stays in the list.
						HashMap<String, Object> mapCourseResourceItem = new HashMap<String, Object>();

						mapCourseResourceItem.put("CourseID", courseID);
						// Booleans are stored as the text "0" or "1" because every column value
						// travels in a String array.
						mapCourseResourceItem.put("CanDownload", (courseResource.isCanDownload() == false ? "0" : "1"));
						mapCourseResourceItem.put("Extension", courseResource.getExtension());
						mapCourseResourceItem.put("FileUrl", courseResource.getFileUrl());
						mapCourseResourceItem.put("ResourceID", courseResource.getResourceID());
						mapCourseResourceItem.put("ResourceName", courseResource.getResourceName());
						mapCourseResourceItem.put("ResourceSize", courseResource.getResourceSize() + "");
 
						// 判断数据是否存在
						Cursor cs = dao.get("course_resource", new String[] { "ResourceID" }, " ResourceID=? ", new String[] { mapCourseResourceItem.get("ResourceID").toString() }, "", "", "");
						// A count of zero means no row has this ResourceID yet, so the row is
						// inserted; otherwise the matching rows are updated with these values.
						int iCount = cs.getCount();
						cs.close();

						// keySet and values of one unchanged HashMap iterate in the same order, so
						// arrKeys[i] names the column for arrValues[i], although the column order
						// itself is arbitrary. Each value must be a String or null, or toArray
						// into String[] throws ArrayStoreException.
						String[] arrKeys = mapCourseResourceItem.keySet().toArray(new String[mapCourseResourceItem.keySet().size()]);
						String[] arrValues = mapCourseResourceItem.values().toArray(new String[mapCourseResourceItem.keySet().size()]);
 
						if (iCount == 0) {
							// 插入
							dao.insert("course_resource", arrKeys, arrValues);
						} else {
							// 更新
							dao.update("course_resource", arrKeys, arrValues, " ResourceID=? ", new String[] { mapCourseResourceItem.get("ResourceID").toString() });
						}
					} catch (Exception exception) {
						// Per-item persistence errors are logged and the loop goes on, so the
						// method can report success with some rows unsaved.
						Util.LogD(exception.getMessage());
					}
				}
				result = "success";
			} catch (Exception exception) {
				result = "fail";

			} finally {
				dao.close();
			}
		}

		return result;
	}

	/**
	 * 获取章节列表
	 */
	public static String GetCourseSection(Context context, String courseID, ArrayList<EntityCourseSection> listCourse) {
		// Uses the same flow as GetCourseResource, applied to sections: it fills listCourse and
		// upserts each section into course_chapter_new, keyed by SectionID.
		String result = "fail";
		String retStr = "";

		retStr = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetCourseSectionMethod(courseID), true);

		if (retStr.contains("error_msg")) {
			result = "fail";

		} else {

			CommonDAO dao = CommonDAO.getInstance(context);
			dao.openWrite();

			try {

				Util.LogD("章节:" + retStr);
				JSONObject objJson = new JSONObject(retStr);
				JSONArray arrData = objJson.getJSONArray("data");

				listCourse.clear();

				for (int i = 0; i < arrData.length(); i++) {
					JSONObject objData = arrData.getJSONObject(i);

					EntityCourseSection sec = new EntityCourseSection();
					
					sec.setCanTest(objData.optBoolean("CanTest", false));
					sec.setProgress(objData.optInt("Progress", 0));
					sec.setScoHref(objData.optString("ScoHref", ""));
 
					// 以链接中的文件名的MD5作为本地文件名
					if(!sec.getScoHref().equals("")){
						// The local file name is the MD5 of the file-name part of ScoHref. With an
						// empty ScoHref it is not set, and the entity keeps whatever md5FileName
						// it starts with, which is still written below.
						sec.setMd5FileName(Util.MD5(FileUtil.getFileNameFromUrl(sec.getScoHref())));
					}

					sec.setScoNumber(objData.optInt("ScoNumber", 0));
					sec.setScore(objData.optInt("Score", 0));
					sec.setScoTitle(objData.optString("ScoTitle", ""));
					sec.setSecLength(objData.optInt("PlayLength", 0));	//播放长度
					sec.setSectionID(objData.optString("SectionID", ""));
					// SectionType defaults to 1, whereas the other integer fields default to 0.
					sec.setSectionType(objData.optInt("SectionType", 1));		//节类型
					sec.setLocation(objData.optInt("Location", 0));
					
					//sco压缩包的文件名
					sec.setZipfile(objData.optString("Zipfile", ""));
					
					//运行状态
					sec.setRunStatus(objData.optString("RunStatus", ""));
					
					//是否通过
					sec.setIsPass(objData.optBoolean("IsPass", false));
					
					listCourse.add(sec);

					// 持久化
					try {
						HashMap<String, Object> mapCourseItem = new HashMap<String, Object>();

						mapCourseItem.put("CourseID", courseID);
						mapCourseItem.put("SectionID", sec.getSectionID());
						mapCourseItem.put("ScoTitle", sec.getScoTitle());
						mapCourseItem.put("ScoHref", sec.getScoHref());
						mapCourseItem.put("Zipfile", sec.getZipfile());
						mapCourseItem.put("ScoNumber", sec.getScoNumber() + "");
						mapCourseItem.put("Progress", sec.getProgress() + "");
						mapCourseItem.put("Score", sec.getScore() + "");
						mapCourseItem.put("CanTest", (sec.isCanTest() == false ? "0" : "1"));
						mapCourseItem.put("SectionType", sec.getSectionType() + "");
						mapCourseItem.put("SecLength", sec.getSecLength() + "");
						mapCourseItem.put("Location", sec.getLocation() + "");
						mapCourseItem.put("md5FileName", sec.getMd5FileName());
						mapCourseItem.put("RunStatus", sec.getRunStatus());
						mapCourseItem.put("IsPass", (sec.isIsPass() == false ? "0" : "1"));
 
						// 判断数据是否存在
						Cursor cs = dao.get("course_chapter_new", new String[] { "SectionID" }, " SectionID=? ", new String[] { mapCourseItem.get("SectionID").toString() }, "", "", "");
						// Existence is checked by SectionID alone, not together with CourseID. A
						// SectionID already stored under another course is therefore updated in
						// place and takes this CourseID.
						int iCount = cs.getCount();
						cs.close();

						String[] arrKeys = mapCourseItem.keySet().toArray(new String[mapCourseItem.keySet().size()]);
						String[] arrValues = mapCourseItem.values().toArray(new String[mapCourseItem.keySet().size()]);
 
						if (iCount == 0) {
							// 插入
							dao.insert("course_chapter_new", arrKeys, arrValues);
						} else {
							// 更新
							dao.update("course_chapter_new", arrKeys, arrValues, " SectionID=? ", new String[] { mapCourseItem.get("SectionID").toString() });
						}

					} catch (Exception exception) {
						// A failed write affects only this section; it stays in listCourse and the
						// loop continues.
						Util.LogD(exception.getMessage());
					}
				}
				result = "success";
			} catch (Exception exception) {
				result = "fail";

			} finally {
				dao.close();
			}
		}

		return result;
	}

	public static String GetChildNodeValue(Element element, String name) {
		// Returns the text of the first child of the first element named name anywhere below
		// element, or "" when there is no such element or it has no children. getElementsByTagName
		// searches all descendants, not only direct children. For example, <a><b>x</b></a> with
		// name "b" gives "x". If that first child is itself an element, getNodeValue returns null.
		String re = "";
		if (element.hasChildNodes()
				&& element.getElementsByTagName(name).getLength() > 0
				&& element.getElementsByTagName(name).item(0).hasChildNodes()) {
			re = element.getElementsByTagName(name).item(0).getFirstChild()
					.getNodeValue();
		}
		return re;
	}

	/**
	 * 获取课程详情
	 */
	public static String GetCourseInfo(Context context, String courseID) {
		// Loads one course's detail into GlobalData.curCourseInfo and writes a set of detail
		// columns onto that course's row in table course.
		String result = "fail";
		String retStr = "";
 
		retStr = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetCourseInfoMethod(courseID), true);

		if (retStr.contains("error_msg")) {
			result = "fail";

		} else {

			CommonDAO dao = CommonDAO.getInstance(context);
			dao.openWrite();

			try {
				Util.LogD("课程详情:" + retStr);
				JSONObject objJson = new JSONObject(retStr);
				// data 必须是一个对象，否则抛出异常
				objJson.getJSONObject("data");
				
				Gson objGson = new Gson();
				// optString re-serialises the data object into JSON text for Gson; the
				// getJSONObject call above has already made sure it is an object.
				String objJsonString = objJson.optString("data", "");
				
				EntityCourseNew cou = objGson.fromJson(objJsonString, EntityCourseNew.class);
				
				// This is set before the database step, so the in-memory detail is replaced even
				// if the write below fails.
				GlobalData.curCourseInfo = cou;

				// 持久化
				try {
					HashMap<String, Object> mapCourseItem = new HashMap<String, Object>();

					mapCourseItem.put("CourseID", cou.getCourseID());
					mapCourseItem.put("TotalPlayLength", cou.getTotalPlayLength() + "");
					mapCourseItem.put("Description", cou.getDescription());
					mapCourseItem.put("CanDownload", cou.isCanDownload() == false ? "0" : "1");
					mapCourseItem.put("ZipFile", cou.getZipFile());
					mapCourseItem.put("HasFavourite", cou.isHasFavorite() == false ? "0" : "1");
					mapCourseItem.put("CanPlay", cou.isCanPlay() == false ? "0" : "1");
					mapCourseItem.put("CourseSize", cou.getCourseSize() + "");
					mapCourseItem.put("Score", cou.getScore() + "");
					mapCourseItem.put("SerialNumber", cou.getSerialNumber());
					mapCourseItem.put("LastStudySectionID", cou.getLastStudySectionID());
					mapCourseItem.put("CourseType", cou.getCourseType() + "");

					// Only an update is issued, never an insert. If no course row with this
					// CourseID exists, nothing is stored; in this class, rows in course are
					// created only by the list-loading methods.
					String[] arrKeys = mapCourseItem.keySet().toArray(new String[mapCourseItem.keySet().size()]);
					String[] arrValues = mapCourseItem.values().toArray(new String[mapCourseItem.keySet().size()]);

					// 更新
					dao.update("course", arrKeys, arrValues, " CourseID=? ", new String[] { mapCourseItem.get("CourseID").toString() });

				} catch (Exception exception) {
					Util.LogD(exception.getMessage());
				} finally {
					dao.close();
				}
				// Reached even when the database write failed, because that error is only logged.
				result = "success";
			} catch (Exception exception) {
				result = "fail";

			}
		}

		return result;
	}

	/**
	 * 获取课程列表
	 */
	public static String GetCourseList(Context context, Integer filter, Integer sort, String catalogID, boolean isRefresh, String keyword) {
		// Loads the course list for the given filter, sort, catalog and keyword into
		// GlobalData.listCourse and upserts each course into table course, keyed by CourseID.
		String result = "fail";
		String retStr = "";

		retStr = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetCourseListMethod(filter, sort, catalogID, keyword), true);

		if (retStr.contains("error_msg")) {
			result = "fail";

		} else {
			Util.LogE("课程列表:"+retStr);
			
			CommonDAO dao = CommonDAO.getInstance(context);
			dao.openWrite();
			try {

				JSONObject objJson = new JSONObject(retStr);
				JSONArray arrData = objJson.getJSONArray("data");

				// With isRefresh false, the new courses are appended to what the list already
				// holds. No duplicate check is made, so the same course can appear twice.
				if (isRefresh) {
					GlobalData.listCourse.clear();
				}

				Util.LogE("1"+new Date().toString());
				Gson objGson = new Gson();
				for (int i = 0; i < arrData.length(); i++) {
					// arrData.getString(i) yields each element as JSON text for Gson to map onto
					// EntityCourseNew. A malformed element ends the whole loop with "fail" and
					// leaves the list partly filled.
					EntityCourseNew course = objGson.fromJson(arrData.getString(i), EntityCourseNew.class);
					
					// 添加课程
					GlobalData.listCourse.add(course);

					// 持久化
					try {
						HashMap<String, Object> mapCourseItem = new HashMap<String, Object>();

						// These ten list-level columns are what the list methods write.
						// GetCourseInfo writes a different set of columns to the same table.
						mapCourseItem.put("AddTime", course.getAddTime());
						mapCourseItem.put("CommentAvgScore", course.getCommentAvgScore() + "");
						mapCourseItem.put("CourseID", course.getCourseID());
						mapCourseItem.put("CourseName", course.getCourseName());
						mapCourseItem.put("CoursePicture", course.getCoursePicture());
						mapCourseItem.put("IsLastest", course.getIsLastest() + "");
						mapCourseItem.put("IsRecommend", course.getIsRecommend() + "");
						mapCourseItem.put("Progress", course.getProgress() + "");
						mapCourseItem.put("StudyCount", course.getStudyCount() + "");
						mapCourseItem.put("SupportMobile", (course.isSupportMobile()==false?"0":"1"));

						// 判断数据是否存在
						Cursor cs = dao.get("course", new String[] { "CourseID" }, " CourseID=? ", new String[] { mapCourseItem.get("CourseID").toString() }, "", "", "");
						int iCount = cs.getCount();
						cs.close();

						String[] arrKeys = mapCourseItem.keySet().toArray(new String[mapCourseItem.keySet().size()]);
						String[] arrValues = mapCourseItem.values().toArray(new String[mapCourseItem.keySet().size()]);

						if (iCount == 0) {
							// 插入
							dao.insert("course", arrKeys, arrValues);
						} else {
							// 更新
							boolean updated = dao.update("course", arrKeys, arrValues, " CourseID=? ", new String[] { mapCourseItem.get("CourseID").toString() });
							// The boolean from update is only logged; a false result does not
							// change the method's result.
							Util.LogD("更新:"+updated);
						}

					} catch (Exception exception) {
						exception.printStackTrace();
						Util.LogD(exception.getMessage());
					}
				}
				Util.LogE("4"+new Date().toString());
				result = "success";
				// Requests a garbage collection after many objects have been built; the VM may
				// ignore it.
				System.gc();
				
			} catch (Exception exception) {
				result = "fail";

			} finally {
				dao.close();
			}
		}

		return result;
	}

	/**
	 * 添加课程学习次数
	 */
	public static String AddCourseStudyCount(Context context, String courseID) {
		// Handles the reply the same way as SectionCommit: the result is "success" only when
		// data.Success is true.
		String result = "fail";
		String retStr = "";

		retStr = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetCourseAddStudyCountMethod(courseID), true);

		if (retStr.contains("error_msg")) {
			result = "fail";

		} else {

			try {
				Util.LogD("更新在线课程学习人数:" + retStr);
				JSONObject objJson = new JSONObject(retStr);
				JSONObject objData = objJson.getJSONObject("data");
				if(objData.optBoolean("Success", false)){
					result = "success";
				}else{
					result= "fail";
				}
			} catch (Exception exception) {
				result = "fail";

			}
		}

		return result;
	}

	/**
	 * 获取课程评论
	 */
	public static String GetCourseComment(Context context, String courseID) {
		// Stores the comment summary in GlobalData.curCourseInfoComment, then parses the
		// Comment_Info array separately so its elements become EntityCourseCommentInfo objects.
		String result = "fail";
		String retStr = "";

		retStr = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetCourseCommentMethod(courseID), true);

		if (retStr.contains("error_msg")) {
			result = "fail";

		} else {
 
			try {
				Util.LogE("课程评论:" + retStr);
				
				JSONObject objJson = new JSONObject(retStr);
				
				Gson objGson = new Gson();
				// With no data field this is "", for which Gson returns null. The field access
				// below then throws, and the method ends in "fail".
				String objJsonString = objJson.optString("data", "");
				
				GlobalData.curCourseInfoComment = objGson.fromJson(objJsonString, EntityCourseComment.class);
				
				// The anonymous TypeToken subclass keeps the generic element type that a plain
				// ArrayList.class would lose.
				Type listType = new TypeToken<ArrayList<EntityCourseCommentInfo>>(){}.getType();
				try {
					// The list is reassigned from the raw Comment_Info text. A missing
					// Comment_Info gives "", hence a null list, whose size() call throws an
					// exception outside this JsonSyntaxException catch and ends in "fail".
					GlobalData.curCourseInfoComment.listCommentInfo = objGson.fromJson(objJson.getJSONObject("data").optString("Comment_Info", ""), listType);
					for (int i = 0; i < GlobalData.curCourseInfoComment.listCommentInfo.size(); i++) {
						Util.LogE(GlobalData.curCourseInfoComment.listCommentInfo.get(i).Comment);
					}
				} catch (JsonSyntaxException e) {
					// A syntax error in the comment array is only logged. The method still returns
					// "success", with listCommentInfo left as the first Gson parse set it.
					e.printStackTrace();
					Util.LogE("异常:"+e.getMessage());
				}
				
				result = "success";
			} catch (Exception exception) {
				result = "fail";

			}
		}

		return result;
	}

	/**
	 * 评论一门课程
	 */
	public static String AddCourseComment(Context context, String courseID, String comment, int score) {
		// Sends courseID, comment and score through the factory-built request for CallWebservice,
		// not as a POST body as SectionCommit does. Success again depends on data.Success.
		String result = "fail";
		String retStr = "";

		retStr = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetAddCourseCommentMethod(courseID, comment, score), true);

		if (retStr.contains("error_msg")) {
			result = "fail";

		} else {
 
			try {
				Util.LogD("添加课程评论:" + retStr);
				JSONObject objJson = new JSONObject(retStr);
				JSONObject objData = objJson.getJSONObject("data");
				if(objData.optBoolean("Success", false)){
					result = "success";
				}else{
					result= "fail";
				}
			} catch (Exception exception) {
				result = "fail";

			}
		}

		return result;
	}
	
	/**
	 * 获取课程列表，结果存入 GlobalData.listJPCourse
	 */
	public static String GetJPCourseList(Context context, Integer filter, Integer sort, String catalogID, String keyword) {
		// Uses the same factory request as GetTJCourseList, but always clears
		// GlobalData.listJPCourse first and also upserts each course into table course, as
		// GetCourseList does.
		String result = "fail";
		String retStr = "";

		retStr = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetTJCourseListMethodFor99XB(filter, sort, catalogID, keyword), true);

		if (retStr.contains("error_msg")) {
			result = "fail";

		} else {
			Util.LogD("推荐课程列表:"+retStr);
			
			CommonDAO dao = CommonDAO.getInstance(context);
			dao.openWrite();
			try {

				JSONObject objJson = new JSONObject(retStr);
				JSONArray arrData = objJson.getJSONArray("data");

				// The list is cleared unconditionally, after data has parsed, so each successful
				// call replaces the previous contents.
				GlobalData.listJPCourse.clear();

				Util.LogE("1"+new Date().toString());
				Gson objGson = new Gson();
				for (int i = 0; i < arrData.length(); i++) {
					EntityCourseNew course = objGson.fromJson(arrData.getString(i),EntityCourseNew.class);
					
					// 添加课程
					GlobalData.listJPCourse.add(course);

					// 持久化
					try {
						HashMap<String, Object> mapCourseItem = new HashMap<String, Object>();

						mapCourseItem.put("AddTime", course.getAddTime());
						mapCourseItem.put("CommentAvgScore", course.getCommentAvgScore() + "");
						mapCourseItem.put("CourseID", course.getCourseID());
						mapCourseItem.put("CourseName", course.getCourseName());
						mapCourseItem.put("CoursePicture", course.getCoursePicture());
						mapCourseItem.put("IsLastest", course.getIsLastest() + "");
						mapCourseItem.put("IsRecommend", course.getIsRecommend() + "");
						mapCourseItem.put("Progress", course.getProgress() + "");
						mapCourseItem.put("StudyCount", course.getStudyCount() + "");
						mapCourseItem.put("SupportMobile", (course.isSupportMobile()==false?"0":"1"));

						// 判断数据是否存在
						Cursor cs = dao.get("course", new String[] { "CourseID" }, " CourseID=? ", new String[] { mapCourseItem.get("CourseID").toString() }, "", "", "");
						int iCount = cs.getCount();
						cs.close();

						String[] arrKeys = mapCourseItem.keySet().toArray(new String[mapCourseItem.keySet().size()]);
						String[] arrValues = mapCourseItem.values().toArray(new String[mapCourseItem.keySet().size()]);

						if (iCount == 0) {
							// 插入
							dao.insert("course", arrKeys, arrValues);
						} else {
							// 更新
							boolean updated = dao.update("course", arrKeys, arrValues, " CourseID=? ", new String[] { mapCourseItem.get("CourseID").toString() });
							Util.LogD("更新:"+updated);
						}

					} catch (Exception exception) {
						exception.printStackTrace();
						Util.LogD(exception.getMessage());
					}
				}
				Util.LogE("4"+new Date().toString());
				result = "success";
				System.gc();
				
			} catch (Exception exception) {
				result = "fail";

			}
		}

		return result;
	}

	/**
	 * 获取推荐课程列表，结果存入 GlobalData.listTJCourse
	 */
	public static String GetTJCourseList(Context context, Integer filter, Integer sort, String catalogID, String keyword) {
		// A memory-only variant: it fills GlobalData.listTJCourse with no database write, and
		// prints the stack trace on failure.
		String result = "fail";
		String retStr = "";

		retStr = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetTJCourseListMethodFor99XB(filter, sort, catalogID, keyword), true);

		if (retStr.contains("error_msg")) {
			result = "fail";

		} else {
			Util.LogD("推荐课程列表:"+retStr);
			
			try {

				JSONObject objJson = new JSONObject(retStr);
				JSONArray arrData = objJson.getJSONArray("data");

				// The list is replaced on every successful parse; a malformed reply leaves the
				// previous contents untouched.
				GlobalData.listTJCourse.clear();

				Gson objGson = new Gson();
				for (int i = 0; i < arrData.length(); i++) {
					EntityCourseNew course = objGson.fromJson(arrData.getString(i),EntityCourseNew.class);
					
					// 添加课程
					GlobalData.listTJCourse.add(course);

				}
				System.gc();
				result = "success";
			} catch (Exception exception) {
				exception.printStackTrace();
				result = "fail";

			}
		}

		return result;
	}

	/**
	 * 获取课程列表，结果存入 GlobalData.listZXCourse
	 */
	public static String GetZXCourseList(Context context, Integer filter, Integer sort, String catalogID, String keyword) {
		// Same as GetJPCourseList, but uses the ZX request and fills GlobalData.listZXCourse.
		String result = "fail";
		String retStr = "";

		retStr = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetZXCourseListMethodFor99XB(filter, sort, catalogID, keyword), true);

		if (retStr.contains("error_msg")) {
			result = "fail";

		} else {
			Util.LogD("精品课程列表:"+retStr);
			
			CommonDAO dao = CommonDAO.getInstance(context);
			dao.openWrite();
			try {

				JSONObject objJson = new JSONObject(retStr);
				JSONArray arrData = objJson.getJSONArray("data");

				GlobalData.listZXCourse.clear();

				Util.LogE("1"+new Date().toString());
				Gson objGson = new Gson();
				for (int i = 0; i < arrData.length(); i++) {
					EntityCourseNew course = objGson.fromJson(arrData.getString(i),EntityCourseNew.class);
					
					// 添加课程
					GlobalData.listZXCourse.add(course);

					// 持久化
					try {
						HashMap<String, Object> mapCourseItem = new HashMap<String, Object>();

						mapCourseItem.put("AddTime", course.getAddTime());
						mapCourseItem.put("CommentAvgScore", course.getCommentAvgScore() + "");
						mapCourseItem.put("CourseID", course.getCourseID());
						mapCourseItem.put("CourseName", course.getCourseName());
						mapCourseItem.put("CoursePicture", course.getCoursePicture());
						mapCourseItem.put("IsLastest", course.getIsLastest() + "");
						mapCourseItem.put("IsRecommend", course.getIsRecommend() + "");
						mapCourseItem.put("Progress", course.getProgress() + "");
						mapCourseItem.put("StudyCount", course.getStudyCount() + "");
						mapCourseItem.put("SupportMobile", (course.isSupportMobile()==false?"0":"1"));

						// 判断数据是否存在
						Cursor cs = dao.get("course", new String[] { "CourseID" }, " CourseID=? ", new String[] { mapCourseItem.get("CourseID").toString() }, "", "", "");
						int iCount = cs.getCount();
						cs.close();

						String[] arrKeys = mapCourseItem.keySet().toArray(new String[mapCourseItem.keySet().size()]);
						String[] arrValues = mapCourseItem.values().toArray(new String[mapCourseItem.keySet().size()]);

						if (iCount == 0) {
							// 插入
							dao.insert("course", arrKeys, arrValues);
						} else {
							// 更新
							boolean updated = dao.update("course", arrKeys, arrValues, " CourseID=? ", new String[] { mapCourseItem.get("CourseID").toString() });
							Util.LogD("更新:"+updated);
						}

					} catch (Exception exception) {
						exception.printStackTrace();
						Util.LogD(exception.getMessage());
					}
				}
				Util.LogE("4"+new Date().toString());
				result = "success";
				System.gc();
				
			} catch (Exception exception) {
				result = "fail";

			}
		}

		return result;
	}

	/**
	 * 获取课程列表
	 */
	public static String GetCourseList(Context context, Integer filter, Integer sort, String catalogID, boolean isRefresh, String keyword, String tag, String isPass, String relationCourseList) {
		// This overload also passes tag, isPass and relationCourseList to the request. Its list
		// handling, isRefresh rule and upsert into table course match the shorter GetCourseList.
		String result = "fail";
		String retStr = "";

		retStr = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetCourseListMethod(filter, sort, catalogID, keyword, tag, isPass, relationCourseList), true);

		if (retStr.contains("error_msg")) {
			result = "fail";

		} else {
			Util.LogD("课程列表:"+retStr);
			
			CommonDAO dao = CommonDAO.getInstance(context);
			dao.openWrite();
			try {

				JSONObject objJson = new JSONObject(retStr);
				JSONArray arrData = objJson.getJSONArray("data");

				// As in the other overload, clearing happens only after data has parsed; with
				// isRefresh false the results are appended.
				if (isRefresh) {
					GlobalData.listCourse.clear();
				}

				Gson objGson = new Gson();
				for (int i = 0; i < arrData.length(); i++) {
					EntityCourseNew course = objGson.fromJson(arrData.getString(i),EntityCourseNew.class);
					
					// 添加课程
					GlobalData.listCourse.add(course);

					// 持久化
					try {
						HashMap<String, Object> mapCourseItem = new HashMap<String, Object>();

						mapCourseItem.put("AddTime", course.getAddTime());
						mapCourseItem.put("CommentAvgScore", course.getCommentAvgScore() + "");
						mapCourseItem.put("CourseID", course.getCourseID());
						mapCourseItem.put("CourseName", course.getCourseName());
						mapCourseItem.put("CoursePicture", course.getCoursePicture());
						mapCourseItem.put("IsLastest", course.getIsLastest() + "");
						mapCourseItem.put("IsRecommend", course.getIsRecommend() + "");
						mapCourseItem.put("Progress", course.getProgress() + "");
						mapCourseItem.put("StudyCount", course.getStudyCount() + "");
						mapCourseItem.put("SupportMobile", (course.isSupportMobile()==false?"0":"1"));

						// 判断数据是否存在
						Cursor cs = dao.get("course", new String[] { "CourseID" }, " CourseID=? ", new String[] { mapCourseItem.get("CourseID").toString() }, "", "", "");
						int iCount = cs.getCount();
						cs.close();

						String[] arrKeys = mapCourseItem.keySet().toArray(new String[mapCourseItem.keySet().size()]);
						String[] arrValues = mapCourseItem.values().toArray(new String[mapCourseItem.keySet().size()]);

						if (iCount == 0) {
							// 插入
							dao.insert("course", arrKeys, arrValues);
						} else {
							// 更新
							boolean updated = dao.update("course", arrKeys, arrValues, " CourseID=? ", new String[] { mapCourseItem.get("CourseID").toString() });
							Util.LogD("更新:"+updated);
						}

					} catch (Exception exception) {
						exception.printStackTrace();
						Util.LogD(exception.getMessage());
					}
				}
				result = "success";
				System.gc();
				
			} catch (Exception exception) {
				result = "fail";

			} finally {
				dao.close();
			}
		}

		return result;
	}

	/**
	 * 获取我的课程列表
	 */
	public static String GetMyCourseList(Context context, boolean isRefresh) {
		// Fills GlobalData.listMyCourse from a request that takes no arguments. Nothing is
		// persisted, and isRefresh false appends to the existing entries.
		String result = "fail";
		String retStr = "";

		retStr = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetCourseListMyMethod(), true);

		if (retStr.contains("error_msg")) {
			result = "fail";

		} else {
			Util.LogD("我的课程列表:"+retStr);
			try {

				JSONObject objJson = new JSONObject(retStr);
				JSONArray arrData = objJson.getJSONArray("data");

				if (isRefresh) {
					GlobalData.listMyCourse.clear();
				}

				Gson objGson = new Gson();
				for (int i = 0; i < arrData.length(); i++) {
					EntityCourseNew course = objGson.fromJson(arrData.getString(i),EntityCourseNew.class);
					
					// 添加课程
					GlobalData.listMyCourse.add(course);
				}
				System.gc();
				result = "success";
			} catch (Exception exception) {
				result = "fail";

			}
		}

		return result;
	}

	/**
	 * 获取课程分类列表
	 */
	public static String GetCourseCatlog(Context context) {
		// Rebuilds GlobalData.listCourseCatalog and records the deepest LevelID among the returned
		// catalogs in WebserviceMethodFactory.CourseCatalogLevel.
		String result = "fail";
		String retStr = "";
 
		retStr = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetCourseCatalogMethod(), true);
 
		if (retStr.contains("error_msg")) {
			result = "fail";

		} 
		else {
  
			// The list is cleared before parsing, so an error reply keeps the old list, but an
			// unparsable one leaves it empty or partly filled.
			GlobalData.listCourseCatalog.clear();
			
			// 重置分类最大层级
			WebserviceMethodFactory.CourseCatalogLevel = 1;
			
			CommonDAO dao = CommonDAO.getInstance(context);
			dao.openWrite();
			try {
 
				
		 		Gson gson = new Gson();
		 		
		        JSONObject objJson = new JSONObject(retStr);
	        	JSONArray arrData = objJson.getJSONArray("data");
	 
				for (int i = 0; i < arrData.length(); i++) {
					EntityCourseCatalog catalog = gson.fromJson(arrData.getString(i), EntityCourseCatalog.class);
					
					// 添加分类
					GlobalData.listCourseCatalog.add(catalog);
				 
					// Keeps a running maximum that starts at 1. For example, levels 1, 3, 2 leave
					// it at 3; with no entries, or none above 1, it stays 1.
					if(catalog.getLevelID()>WebserviceMethodFactory.CourseCatalogLevel){
						WebserviceMethodFactory.CourseCatalogLevel = catalog.getLevelID();
					}
				}
 
				result = "success";
				
				System.gc();
			} catch (Exception exception) {
				result = "fail";

			} finally {
				dao.close();
			}
		}

		return result;
	}

}
