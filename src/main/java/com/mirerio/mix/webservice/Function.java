/*
 * Sends course and version queries for the current user in GlobalData through WebServiceCaller.
 * The course methods all use CallWebserviceOld with the operation "GetString" and three elements.
 * key1 joins the customer id, account and password with "@@@@"; key2 names the server action; key3
 * carries that action's arguments, joined the same way. The reply text goes to
 * DOMDemo.GetCourseListValue, and its list is returned directly. GlobalData.curUser must be set
 * before any of these methods run.
 */
package com.mirerio.mix.webservice;

import android.util.Log;

import com.mirerio.mix.dom.DOMDemo;
import com.mirerio.mix.entity.MobileCourse_Info;
import com.mirerio.mix.util.GlobalData;

import java.util.ArrayList;

public class Function {
	public static ArrayList<MobileCourse_Info> GetResultData(int pageIndex, int pageSize) {

		String ls_Key1 = GlobalData.curUser.CustomerID + "@@@@" + GlobalData.curUser.UserAccount + "@@@@"
				+ GlobalData.curUser.Password;
		ArrayList<MobileCourse_Info> arr_results = new ArrayList<MobileCourse_Info>();

		WebServiceCaller	WebSCaller = new WebServiceCaller();
		// The paging arguments travel as one string; for example, page 2 with size 20 gives
		// "2@@@@20".
		String lc_Value = String.valueOf(pageIndex) + "@@@@" + String.valueOf(pageSize);
		CPropertys cpUnit = new CPropertys();
		cpUnit.addProperty("key1", ls_Key1);
		cpUnit.addProperty("key2", "GetCourseList");
		cpUnit.addProperty("key3", lc_Value);

		String ls_Result = WebSCaller.CallWebserviceOld("GetString", cpUnit);
		arr_results = DOMDemo.GetCourseListValue(ls_Result);

		return arr_results;
	}

	public static ArrayList<MobileCourse_Info> GetSearchData(String pvc_SearchCondition, int pageIndex) {

		String ls_Key1 = GlobalData.curUser.CustomerID + "@@@@" + GlobalData.curUser.UserAccount + "@@@@"
				+ GlobalData.curUser.Password;
		ArrayList<MobileCourse_Info> arr_results = new ArrayList<MobileCourse_Info>();

		WebServiceCaller	WebSCaller = new WebServiceCaller();
		// String.valueOf turns a null condition into the text "null", so key3 then becomes
		// "null@@@@" followed by the page index.
		String lc_Value = String.valueOf(pvc_SearchCondition) + "@@@@" + String.valueOf(pageIndex);
		CPropertys cpUnit = new CPropertys();
		cpUnit.addProperty("key1", ls_Key1);
		cpUnit.addProperty("key2", "GetCourseSearchData");
		cpUnit.addProperty("key3", lc_Value);

		String ls_Result = WebSCaller.CallWebserviceOld("GetString", cpUnit);
		arr_results = DOMDemo.GetCourseListValue(ls_Result);

		return arr_results;
	}

	/** 显示十个立即培训 */
	public static ArrayList<MobileCourse_Info> GetTopMobileCourseData() {

		String ls_Key1 = GlobalData.curUser.CustomerID + "@@@@" + GlobalData.curUser.UserAccount + "@@@@"
				+ GlobalData.curUser.Password;
		ArrayList<MobileCourse_Info> arr_results = new ArrayList<MobileCourse_Info>();

		WebServiceCaller	WebSCaller = new WebServiceCaller();
		// Fixed arguments: index 0 and size 10 give "0@@@@10".
		String lc_Value = String.valueOf(0) + "@@@@" + String.valueOf(10);
		CPropertys cpUnit = new CPropertys();
		cpUnit.addProperty("key1", ls_Key1);
		cpUnit.addProperty("key2", "GetTopCourseList");
		cpUnit.addProperty("key3", lc_Value);

		String ls_Result = WebSCaller.CallWebserviceOld("GetString", cpUnit);
		arr_results = DOMDemo.GetCourseListValue(ls_Result);

		return arr_results;
	}

	/**
	 * Returns "0" if the call or parsing throws. Returns "-1" if the caller replies with the text
	 * CallWebservice in any letter case. Otherwise it returns the version that DOMDemo extracts
	 * from the reply.
	 */
	public static String GetVersion() {
		String ls_Return = "0";
		try {
			String ls_Result = "";
			WebServiceCaller	WebSCaller = new WebServiceCaller();
			ls_Result = WebSCaller.CallWebservice("GetVersionCode");
			if (!ls_Result.equalsIgnoreCase("CallWebservice")) {
				ls_Return = DOMDemo.GetVersion(ls_Result);
			} else
				ls_Return = "-1";
			Log.i("Function GetVersion", ls_Return);
		} catch (Exception e) {
		}
		return ls_Return;
	}

}
