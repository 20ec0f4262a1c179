/*
 * Fetches document data from the web service and moves it into GlobalData and the local database.
 * AddDocDownloadCount sends an Add_DocDownTime request with the file id through CallWebserviceOld
 * and returns the raw reply. GetDocumentList and GetDocumentCatlog call CallWebservice with a
 * request built by WebserviceMethodFactory and treat any reply containing error_msg as failure.
 * They parse the JSON "data" array and return "success" or "fail" as text. GetDocumentList also
 * mirrors each document into the course_document table, and GetDocumentCatlog records the deepest
 * catalog level in WebserviceMethodFactory.DocumentCatalogLevel.
 */
package com.mirerio.mix.webservice;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityDocument;
import com.mirerio.mix.entity.EntityDocumentCatalog;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerDocument {
	/**
	 * 增加文档下载次数
	 */
	public static String AddDocDownloadCount(Context context, String FileID) {
		// Unlike the key1 built in Function, this one starts with CustomerCode rather than
		// CustomerID.
		String ls_Key1 = GlobalData.curUser.CustomerCode + "@@@@"
				+ GlobalData.curUser.UserAccount + "@@@@"
				+ GlobalData.curUser.Password;
		String lc_Value = "";
		WebServiceCaller WebSCaller = new WebServiceCaller();
		lc_Value = FileID;
		CPropertys cpUnit = new CPropertys();
		cpUnit.addProperty("key1", ls_Key1);
		cpUnit.addProperty("key2", "Add_DocDownTime");
		cpUnit.addProperty("key3", lc_Value);
		String ls_Result = WebSCaller.CallWebserviceOld("GetString", cpUnit);
		Util.LogE("增加下载次数:" + ls_Result);
		return ls_Result;

	}

	/**
	 * 获取文档列表的JSON数据并解析；
	 * 
	 * @param flag
	 *            :标记按下刷新按钮还是直接加载;true刷新，false加载更多
	 */
	public static String GetDocumentList(Context context, Integer desc,
			Integer sort, String catalogID, boolean flag,String feildCondition) {
		String reString = "fail";
		String msg = WebServiceCaller.CallWebservice(context,
				WebserviceMethodFactory.GetDocumentListMethod(desc, sort,
						catalogID,feildCondition), true);

		// A reply holding the text error_msg skips parsing entirely; the list and the table stay
		// untouched and the method returns "fail".
		if (!msg.contains("error_msg")) {
			// 解析数据
			CommonDAO dao = CommonDAO.getInstance(context);
			// The database is opened for writing once for the whole batch and is closed in
			// finally, even when JSON parsing throws.
			dao.openWrite();
			try {
				JSONObject jsonObject = new JSONObject(msg);
				JSONArray list_items = jsonObject.getJSONArray("data");
				Gson gson = new Gson();

				// The list is cleared only after the reply has parsed and a data array was found,
				// so a malformed reply keeps the old list.
				if (flag) {
					GlobalData.listDocument.clear();
				}
				for (int i = 0; i < list_items.length(); i++) {
					// 得到文档EntityDocument的实例
					EntityDocument document = gson.fromJson(
							list_items.getString(i), EntityDocument.class);
					GlobalData.listDocument.add(document);
					HashMap<String, Object> mapData = new HashMap<String, Object>();
					mapData.put("AddTime", document.getAddTime());
					mapData.put("DownloadTimes",
							document.getDownloadTimes() + "");
					mapData.put("FileID", document.getFileID());
					mapData.put("FileSize", document.getFileSize() + "");
					mapData.put("FileType", document.getFileType());
					mapData.put("FileUrl", document.getFileUrl());
					mapData.put("PreviewImage", document.getPreviewImage());
					mapData.put("Subject", document.getSubject());
					mapData.put("Description", document.getDescription());
					// 保存至本地数据表中
					try {
						// A row that already has this FileID is updated rather than inserted
						// again, so repeated loads keep one row per file.
						Cursor cs = dao.get("course_document", new String[] { "FileID" },
								" FileID=? ", new String[] { mapData.get("FileID").toString() },
								"", "", "");
						int PaperCount = cs.getCount();
						cs.close();
						// Keys and values come from the same unchanged HashMap, so the two arrays
						// line up index by index as column names and their values.
						String[] key = mapData.keySet().toArray(
								new String[mapData.keySet().size()]);
						String[] value = mapData.values().toArray(
								new String[mapData.keySet().size()]);
						if (PaperCount == 0) {
							dao.insert("course_document",key,value);
						} else {
							dao.update("course_document", key,value," FileID=? ", new String[] { mapData.get("FileID").toString()});
						}
					} catch (Exception ex) {
						Util.LogD(ex.getMessage());
					}
				}
				System.gc();
				reString = "success";
			} catch (Exception e) {
			} finally {
				dao.close();
			}
		}
		return reString;
	}

	/**
	 * 获取所有文档的目录信息
	 */
	public static String GetDocumentCatlog(Context context) {
		String reString = "fail";
		String msg = WebServiceCaller.CallWebservice(context,
				WebserviceMethodFactory.GetDocumentCatalogMethod(), true);
		if (!msg.contains("error_msg")) {
			// The list is emptied and the level reset to 1 before parsing, so a reply that then
			// fails to parse leaves an empty list and returns "fail".
			GlobalData.listDocumentCatalog.clear();
			//文档分类最高层级初始化值
			WebserviceMethodFactory.DocumentCatalogLevel = 1;
			// 开始解析
			try {
				JSONObject object = new JSONObject(msg);
				JSONArray arrayData = object.getJSONArray("data");
				Util.LogE("文档分类:"+msg);
				for (int i = 0; i < arrayData.length(); i++) {
					EntityDocumentCatalog docCatalog = new EntityDocumentCatalog();
					JSONObject jStr = arrayData.getJSONObject(i);
					docCatalog.setAccessCode(jStr.optString("AccessCode", ""));
					docCatalog.setDocumentID(jStr.optString("DocumentID", ""));
					docCatalog.setLevelID(jStr.optInt("LevelID", 0));
					docCatalog.setParentDocumentID(jStr.optString(
							"ParentDocumentID", ""));
					docCatalog.setSubject(jStr.optString("Subject", ""));
					GlobalData.listDocumentCatalog.add(docCatalog);
					// Keeps the highest LevelID seen; for example, levels 1, 3, 2 leave 3. Levels
					// of 0 or below keep the starting value 1.
					if(docCatalog.getLevelID()>WebserviceMethodFactory.DocumentCatalogLevel)
					{
					    WebserviceMethodFactory.DocumentCatalogLevel = docCatalog.getLevelID();
					}
				}
				System.gc();
				reString = "success";
			} catch (Exception e) {
			}
		}
		return reString;
	}

}
