/*
 * Loads the member's yearly points and total credit by making two service calls one after the
 * other. For each response, GlobalData receives "obj" when "result" is "0", and "0" otherwise.
 */
package com.mirerio.mix.webservice;

import android.content.Context;

import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

import org.json.JSONObject;

public class ManagerMy {
	
	public static String GetMemberScoreMethod(Context context) {

	    String RetValue="fail";
	  String resultWebServiceValue = "";
	  String resultWebServiceValue1 = "";
	    String resultParam = "";
	   resultParam = WebserviceMethodFactory_CiXi.GET_USER_INTEGRAL_BY_MEMBERID();
	    resultWebServiceValue = WebServiceCaller.CallWebservice(context,
	        resultParam, true);
	    
	    String resultParam1 = "";
	    resultParam1 = WebserviceMethodFactory_CiXi.GET_USER_SCORE_BY_MEMBERID();
	    resultWebServiceValue1 = WebServiceCaller.CallWebservice(context,
	        resultParam1, true);
	    
	    // Only the first response is checked for "error_msg". If the second one is not valid JSON,
	    // the catch returns "fail" even though YearScore has already been set.
	    if(resultWebServiceValue.contains("error_msg"))
		{
			RetValue="fail";
		}
		else
		{
			try {
				  Util.LogD("用户积分:" + resultWebServiceValue);
				  JSONObject result=new JSONObject(resultWebServiceValue);			  
				  if(result.getString("result").equals("0")){
					  GlobalData.YearScore=result.getString("obj");
				  }else{
					  GlobalData.YearScore="0";
				  }
				  
				//学分信息
		        JSONObject result1=new JSONObject(resultWebServiceValue1);			  
				   if(result1.getString("result").equals("0")){
					  GlobalData.TotalCredit=result1.getString("obj");
				  }else{
					  GlobalData.TotalCredit="0";
				  }
				 RetValue="success";
				} catch (Exception e) {
					
					RetValue = "fail";
				}
		  }
	    
		return RetValue;
	  }
}
