/*
 * Static helpers built around the logged-in user in GlobalData. They save that user as JSON in
 * preferences, reload the user's unlocked document types from the local database into a shared
 * list, turn comma-separated weekday codes into a localized sentence, and launch the document or
 * video viewer with extras built from the current user or course. Every method except GetWeek
 * reads GlobalData, so that state must be set before they are called.
 */
package com.mirerio.mix.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.Gson;
import com.lanraTro.R;
import com.mirerio.mix.activity.course.VideoView2017_For99XB;
import com.mirerio.mix.activity.main.WebviewActivity;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityDocumentTypeUnlockCode;
import com.mirerio.mix.entity.EntityUser;

public class AppUtil {
	//课程类型图标资源
	public static int[] arrTypeIcon = new int[] {
		R.drawable.icon_compulsory,
		R.drawable.icon_elective,
		R.drawable.icon_optional
	};
	
	//功能入口图标资源
	public static int[] arrImg = new int[] {
		R.drawable.img_course,
		R.drawable.img_offline,
		R.drawable.img_exam,
		R.drawable.img_lessons
	};
	//功能入口图标资源(灰色）
	public static int[] arrImgDisabled = new int[] {
		R.drawable.img_course_disabled,
		R.drawable.img_offline_disabled,
		R.drawable.img_exam_disabled,
		R.drawable.img_lessons_disabled
	};
	
	/**
	 * Stores the whole current user as one JSON string under the preference key istudy_user.
	 */
	public static  void updateCurUserPref(Context context)
	{
		Gson gson = new Gson();
		String s = gson.toJson(GlobalData.curUser,EntityUser.class);
		PrefUtil.setPref(context, "istudy_user", s);
	}
	
	/**
	 * 初始化文件类型权限列表
	 */
	public static void initDocumentTypesUnlockList(Context context)
	{
		// Once openRead returns, the finally block closes the DAO even if the query or a row read
		// throws.
		CommonDAO dao =  CommonDAO.getInstance(context);
		dao.openRead();
		try
		{
			//1、读取数据库信息
			Cursor cs =  dao.getAll("document_unlockcode_record", null," MemberID=? ", new String[]{ GlobalData.curUser.MemberID }, null,null,null);

			// The list is cleared only after the query returns, so a failing query leaves the old
			// entries in place; a member with no rows ends with an empty list.
			GlobalData.listDocumentTypeUnlock.clear();
			//2、放到集合中
			while(cs.moveToNext())
			{
				// Each row becomes one entry holding only MemberID and TypeID, so duplicate rows
				// give duplicate entries.
				EntityDocumentTypeUnlockCode uc = new EntityDocumentTypeUnlockCode();
				uc.setMemberID( cs.getString(cs.getColumnIndex("MemberID")) );
				uc.setTypeID( cs.getString(cs.getColumnIndex("TypeID")) );
				GlobalData.listDocumentTypeUnlock.add(uc);
			}

			cs.close();
		}
		finally
		{
			dao.close();
		}
	}
	
	
	/**
     * 星期索引字符数组
     * 该数组在初始化后不变
     */
    public static String[] arrWeek;
	
	//星期格式化
	public static String GetWeek(String weekValue,Context context)
	{
		// Blank input returns an empty string before any resource is read; weekValue must be
		// non-null because trim is called on it.
		if(weekValue.trim().equals("")) return "";
		//星期数字转译
		if(arrWeek == null){
	    	// Loaded once from the first caller's context and reused afterwards; each entry is
	    	// read as "key,label", where the key is matched and the label is shown.
	    	arrWeek = context.getResources().getStringArray(R.array.arr_week);
	    }
		
		String str_week = "";
		// Seven format arguments indexed by arrWeek position; days that are not matched stay empty
		// and add nothing to the output.
		String[] arrTemp = new String[]{"","","","","","","",};
		String[] arr = weekValue.split(",", -1);
        
        if(arr.length >=0){
            str_week = context.getString(R.string.item_exam_doing_week);
            for(int k = 0; k < arrWeek.length; k ++){
            	String tmp = arrWeek[k];
                for(int i = 0; i < arr.length; i ++)
                    if(tmp.split(",")[0].equals(arr[i].toLowerCase().trim())){
                        // Example: input "2, 5" matching keys at positions 1 and 4 fills slots 1
                        // and 4 with label1 + "、" and label4 + "、"; each token is lowercased and
                        // trimmed before comparing.
                        arrTemp[k] = tmp.split(",")[1] + ("、");
                        break;
                    }
            }
            //去掉最后一项的分隔符
            for(int i = arrTemp.length - 1; i >= 0 ; -- i){
                // Scanning from the end, the last filled slot loses its separator, so the example
                // shows label1、label4.
                if(!arrTemp[i].equals("")){
                    arrTemp[i] = arrTemp[i].replace("、" ,"");
                    break;
                }    
            }
        }
       // The slots fill the item_exam_doing_week pattern, and the Object[] cast passes them as
       // seven separate arguments rather than one array.
       if (str_week.equals("")) return "";
       else return String.format(str_week, (Object[])arrTemp);
	}
	
	/**
	 * 启动WebView Activity，查看文档资源
	 */
	public static void StartWebviewFor99XBResource(String resourceID,String title, Context context)
	{
		// The arguments fill the five positional placeholders of URL_RESOURCE_VIEW_DOC in order,
		// with the course id left empty.
		Bundle b = new Bundle();
		//1.resourceid 2.courseid 3.memberid 4.customerid 5.client
		String url = String.format(
			ConfigUtil.URL_RESOURCE_VIEW_DOC,
			resourceID,
			"",
			GlobalData.curUser.MemberID,
			GlobalData.curUser.CustomerID,
			"android"
		);
		
		b.putString("url",url);
		// The viewer receives url, fullscreen set to "1", and title as string extras.
		b.putString("fullscreen", "1");
		
		Util.LogE(url);
		
		b.putString("title",title);
		
		Util.startActivity(context, WebviewActivity.class, b, false);
	}
	
	/**
	 * 启动视频播放Activity
	 */
	public static void StartVideoActivityFor99XB(String resourceID,String url,String resourceName,Context context)
	{
		Bundle data = new Bundle();
		data.putString("resourceID", resourceID);
		data.putString("resourceName", resourceName);
		
		// The course comes from GlobalData.curCourseID rather than a parameter, so it must be set
		// before this call.
		data.putString("courseID", GlobalData.curCourseID);
		data.putString("url", url);
		Util.startActivity(context,	VideoView2017_For99XB.class, data,false);
	}
}
