/*
 * Wraps the app's web-service calls. Most methods build a request string with
 * WebserviceMethodFactory, send it through WebServiceCaller.CallWebservice, and treat any response
 * containing "error_msg" as a failure. Otherwise they parse the JSON and take the payload under
 * "data". Results come back as "success" or "fail" strings, or as a count string. Fetched data
 * goes into shared static fields: GlobalData lists and objects, QRListActivity.datatContent, or
 * the local mix_ad table, which callers read after a "success". AuthorizationTask reads
 * GlobalData.curPopo, so GetBubble has to fill it first.
 */
package com.mirerio.mix.webservice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.mix.activity.main.QRListActivity;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityAD;
import com.mirerio.mix.entity.EntityPlan;
import com.mirerio.mix.entity.EntityPopo;
import com.mirerio.mix.entity.EntitySystemMessage;
import com.mirerio.mix.entity.EntityWelcomeAd;
import com.mirerio.mix.util.AppUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.PrefUtil;
import com.mirerio.mix.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerMain {

	/**
	 * Returns "success" only when data.Success is true. A missing data object or an unparseable
	 * body is caught and gives "fail".
	 */
	public static String SendSuggest(Context context, String content) {
		String resultWebServiceValue = "";
		String RetValue="fail";
		String resultParam = "";
		resultParam = WebserviceMethodFactory.GetAddFeedBack(content);
		resultWebServiceValue = WebServiceCaller.CallWebservice(context,
				resultParam, true);
		// Error detection is a plain substring check on the raw body, so "error_msg" appearing
		// anywhere in the response counts as failure.
		if(resultWebServiceValue.contains("error_msg"))
		{
			RetValue="fail";
		}
		else
		{
			try {
				  Util.LogE("意见反馈:" + resultWebServiceValue);
				  JSONObject result=new JSONObject(resultWebServiceValue);
				  JSONObject result_data=result.getJSONObject("data");
				  Boolean RetResult=result_data.optBoolean("Success",false);
				  if(RetResult)
				  {
					  RetValue="success";
				  }
				  else
				  {
					  RetValue="fail";
				  }
				} catch (Exception e) {
					e.printStackTrace();
					RetValue = "fail";
				}
		  }
		return RetValue;
	}
	/**
	 * Delegates to GetMessageCount with readtype 0; what 0 selects is decided by GetMessageMethod.
	 */
	public static String GetMessageCountUnRead(Context context) {

		return GetMessageCount(context,0);
		
	}
	/**
	 * Uses the same data.Success check as SendSuggest. Exceptions here are swallowed without a
	 * stack trace.
	 */
	public static String SetMsgAllRead(Context context) {

		String resultWebServiceValue = "";
		String RetValue="fail";
		String resultParam = "";
		resultParam = WebserviceMethodFactory.GetSysMessageSetAllRead();
		resultWebServiceValue = WebServiceCaller.CallWebservice(context,
				resultParam, true);
		if(resultWebServiceValue.contains("error_msg"))
		{
			RetValue="fail";
		}
		else
		{
			try {
				  Util.LogD("系统消息设为已读:" + resultWebServiceValue);
				  JSONObject result=new JSONObject(resultWebServiceValue);
				  JSONObject result_data=result.getJSONObject("data");
				  Boolean RetResult=result_data.optBoolean("Success",false);
				  if(RetResult)
				  {
					  RetValue="success";
				  }
				  else
				  {
					  RetValue="fail";
				  }
				} catch (Exception e) {
					RetValue = "fail";
				}
		  }
		return RetValue;
	}
	/**
	 * Returns data.MessageCount as a string. An error response and a JSON failure both give "0",
	 * so a failed call looks the same as having no messages.
	 */
	public static String GetMessageCount(Context context,int readtype) {

		String resultWebServiceValue = "";
		String RetValue="0";
		String resultParam = "";
		resultParam = WebserviceMethodFactory.GetMessageMethod(readtype);
		resultWebServiceValue = WebServiceCaller.CallWebservice(context,
				resultParam, true);
		boolean RetFlag=true;
		if(resultWebServiceValue.contains("error_msg"))
		{
			RetFlag=false;
		}
		if(RetFlag)
		{
			try {
				  JSONObject result=new JSONObject(resultWebServiceValue);
				  JSONObject result_data=result.getJSONObject("data");
				  RetValue=result_data.getString("MessageCount");				 
				} catch (JSONException e) {
					e.printStackTrace();
					RetValue = "0";
				}
		  }
		return RetValue;
		
	}
	public static String GetPlanList(Context context) {

		 String RetValue="fail";
		 String resultWebServiceValue = "";
		  String resultParam = "";
		  resultParam = WebserviceMethodFactory.GetPlanListMethod();
		  resultWebServiceValue = WebServiceCaller.CallWebservice(context,
		      resultParam, true);
		  Util.LogE(resultWebServiceValue);
		  if (!resultWebServiceValue.contains("error_msg")) {
				try {
				  JSONObject result=new JSONObject(resultWebServiceValue);
				  Util.LogE("学习任务:" + resultWebServiceValue);
				  // The old list is cleared before parsing. If Gson then throws, listPlan is left
				  // empty instead of keeping the previous plans.
				  if (GlobalData.listPlan != null) GlobalData.listPlan.clear();
				
					Gson gson=new Gson();
					GlobalData.listPlan = gson.fromJson(result.getString("data"),new TypeToken<ArrayList<EntityPlan>>(){}.getType());
				
				  
				  RetValue="success";
				  System.gc();				 
				} catch (Exception e) {
					e.printStackTrace();
					RetValue = "fail";
				}
			}
		
		
		return RetValue;
	}
	
	/**
	 * When isRefresh is false, parsed messages are appended to the existing
	 * GlobalData.listSysMessage. When it is true, the list is replaced. "data" must be a JSON
	 * array; otherwise getJSONArray throws and the method returns "fail".
	 */
	public static String GetSysMessageList(Context context,int isRead,boolean isRefresh) {

		 String RetValue="fail";
	  String resultWebServiceValue = "";
	    String resultParam = "";   
	    resultParam = WebserviceMethodFactory.GetSysMessageListMethod(isRead);
	    resultWebServiceValue = WebServiceCaller.CallWebservice(context,
	        resultParam, true);
		  Util.LogE(resultWebServiceValue);
	    if (!resultWebServiceValue.contains("error_msg")) {
			try {
			  JSONObject result=new JSONObject(resultWebServiceValue);
			  JSONArray result_data=result.getJSONArray("data");
			  Util.LogE("系统消息:" + resultWebServiceValue);
			  Gson gson=new Gson();
			  
			  if(!isRefresh)
			  {
				  for(int i=0;i<result_data.length();i++)
				  {
					 // Each element is turned back into a string and parsed on its own. If one
					 // element fails, the messages added before it stay in the list.
					 EntitySystemMessage curEntity = gson.fromJson(result_data.getString(i),EntitySystemMessage.class);
					 GlobalData.listSysMessage.add(curEntity);
				  }
			  }
			else
			{
				// Clearing empties the old list object before Gson supplies a new one, so a parse
				// failure leaves the list empty.
				GlobalData.listSysMessage.clear();
				GlobalData.listSysMessage = gson.fromJson(result.getString("data"),new TypeToken<ArrayList<EntitySystemMessage>>(){}.getType());
			}
			  
			  RetValue="success";
			  System.gc();				 
			} catch (Exception e) {
				e.printStackTrace();
				RetValue = "fail";
			}
		}
	    
		return RetValue;
	}
	public static String GetQrListInfo(Context context,String rid,String rtype) {

		String RetValue="fail";
		String resultWebServiceValue = "";
		String resultParam = "";
		resultParam = WebserviceMethodFactory.GetQrList(rid,rtype);
		resultWebServiceValue = WebServiceCaller.CallWebservice(context,
				resultParam, true);
		  Util.LogE(resultWebServiceValue);
		if (!resultWebServiceValue.contains("error_msg")) {
			try {
			  JSONObject result=new JSONObject(resultWebServiceValue);
			  Util.LogE("二维码列表:" + resultWebServiceValue);	
			  // Stores the raw "data" text unparsed for the activity to decode. A missing "data"
			  // key throws JSONException, leaves datatContent unchanged and gives "fail".
			  QRListActivity.datatContent=result.getString("data");
			  RetValue="success";
			  System.gc();				 
			} catch (JSONException e) {
				e.printStackTrace();
				RetValue = "fail";
			}
		}
		return RetValue;
	}
	
	public static String GetAdList(Context context,int adCount) {

		  String RetValue="fail";
		  String resultWebServiceValue = "";
		    String resultParam = "";
		    resultParam = WebserviceMethodFactory.GetAdList(adCount);
		    resultWebServiceValue = WebServiceCaller.CallWebservice(context,
		        resultParam, true);
		    if(resultWebServiceValue.contains("error_msg"))
			{
				RetValue="fail";
			}
			else
			{
				// listAd is cleared before parsing, so a malformed response leaves it empty while
				// the method returns "fail". The DAO is opened for writing here and closed in the
				// finally block on every path after this point.
				GlobalData.listAd.clear();
				CommonDAO dao = CommonDAO.getInstance(context);
				dao.openWrite();
				try {
					Util.LogD("ad:" + resultWebServiceValue);
					JSONObject result = new JSONObject(resultWebServiceValue);
					JSONArray array = result.getJSONArray("data");
					 // Cached rows are deleted only when at least one ad arrives. For example, an
					 // empty array keeps the old mix_ad rows while listAd ends up empty.
					 if(array.length()>0)
					  {
						  //clear local table
						  dao.delete("mix_ad", null, null);
					  }
					for (int i = 0; i < array.length(); i++) {
						JSONObject objData = array.getJSONObject(i);
						EntityAD ad = new EntityAD();
						ad.setADID(objData.optString("ADID", ""));
						ad.setAddTime(objData.optString("AddTime", ""));
						ad.setContent(objData.optString("Content", ""));
						// Missing numeric fields default to -1 and missing string fields default
						// to "".
						ad.setOrderNum(objData.optInt("OrderNum", -1));
						ad.setPicture(objData.optString("Picture", ""));
						ad.setSource(objData.optString("Source", ""));
						ad.setTitle(objData.optString("Title", ""));
						ad.setType(objData.optInt("Type", -1));
						// BatchID is kept on the in-memory entity but is not put into the map
						// written to mix_ad.
						ad.setBatchID(objData.optString("BatchID", ""));
						GlobalData.listAd.add(ad);
						// insert into db
						try {
							 HashMap<String, Object>  mapItem = new HashMap<String, Object> ();
							 mapItem.put("ADID",ad.getADID());
							 mapItem.put("AddTime",ad.getAddTime());
							 mapItem.put("Content",ad.getContent());
							 // Numbers are concatenated with "" so the map values fit the String[]
							 // used below. Keys and values come from the same unmodified HashMap,
							 // so key[i] pairs with keyvalues[i].
							 mapItem.put("OrderNum",ad.getOrderNum()+"");
							 mapItem.put("Picture",ad.getPicture());
							 mapItem.put("Source",ad.getSource());
							 mapItem.put("Title",ad.getTitle());
							 mapItem.put("Type",ad.getType()+"");
							 String[] key = mapItem.keySet().toArray(
										new String[mapItem.keySet().size()]);
								String[] keyvalues = mapItem.values().toArray(
										new String[mapItem.keySet().size()]);
								 dao.insert("mix_ad", key, keyvalues);
						} catch (Exception e) {
							// A failed insert is only logged. The ad stays in listAd and the loop
							// moves on.
							Util.LogD(e.getMessage());
						}
					}

					RetValue = "success";
				} catch (Exception e) {
					RetValue = "fail";
				} finally {
					dao.close();
				}
			}
	    
		return RetValue;
	}
	
	public static String GetBubble(Context context) {

		String RetValue="fail";
		String resultWebServiceValue = "";
		String resultParam = "";
		resultParam = WebserviceMethodFactory.GetBubble();
		resultWebServiceValue = WebServiceCaller.CallWebservice(context,
				resultParam, true);
		if(resultWebServiceValue.contains("error_msg"))
		{
		  RetValue="fail";
		}
		else
		{
			try {
				// curPopo is reset only in this branch. An "error_msg" response leaves the
				// previous bubble in place.
				GlobalData.curPopo=null;
			    Util.LogD("泡泡:" + resultWebServiceValue);	
			    JSONObject result=new JSONObject(resultWebServiceValue);
				Gson gson=new Gson();
				// optString yields "" when "data" is absent, and Gson returns null for empty
				// input. In that case curPopo is null while the method still returns "success".
				GlobalData.curPopo=gson.fromJson(result.optString("data", ""),EntityPopo.class);
				RetValue="success";
			} catch (Exception e) {
				  e.printStackTrace();
				  RetValue = "fail";
				}
	      }
		return RetValue;
	}

	/** Fetches the enterprise's welcome ad into GlobalData.welcomeAd: null when there is none or the call fails. */
	public static String GetWelcomeAd(Context context) {
		// Cleared before the call, so every failure path leaves welcomeAd null.
		GlobalData.welcomeAd = null;
		String resultWebServiceValue = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetWelcomeAd(), true);
		if (resultWebServiceValue.contains("error_msg"))
			return "fail";
		try {
			GlobalData.welcomeAd = new Gson().fromJson(new JSONObject(resultWebServiceValue).optString("data", ""), EntityWelcomeAd.class);
			return "success";
		} catch (Exception e) {
			return "fail";
		}
	}
	public static String AuthorizationTask(Context context) {

		String RetValue="fail";
		String resultWebServiceValue = "";
		String resultParam = "";
		// This runs outside the try, so a null curPopo or a null Type throws NullPointerException
		// instead of returning "fail". Type "2" is sent as "3"; every other type is passed through
		// unchanged.
		resultParam = WebserviceMethodFactory.GetAuthorizationTask(
				GlobalData.curPopo.BubbleID,
				GlobalData.curPopo.Type.equals("2")?"3":GlobalData.curPopo.Type,
				GlobalData.curPopo.Content,
				GlobalData.curPopo.BatchID,
				GlobalData.curPopo.Creator);
		resultWebServiceValue = WebServiceCaller.CallWebservice(context,
				resultParam, true);
		if(resultWebServiceValue.contains("error_msg"))
		{
		RetValue="fail";
		}
		else
		{
		  try {
			  Util.LogD("授权:" + resultWebServiceValue);	
			  JSONObject result=new JSONObject(resultWebServiceValue);
			  JSONObject result_data=result.getJSONObject("data");
			  Boolean RetResult=result_data.optBoolean("Success",false);
			  if(RetResult)
			  {
				  RetValue="success";
			  }
			  else
			  {
				  RetValue="fail";
			  }
			} catch (Exception e) {
				e.printStackTrace();
				RetValue = "fail";
			}
		  }
		return RetValue;
	}
	
	
	  public static  String RemoveThirdPartyAccount(Context context){
		   String RetValue="fail";
		   String resultWebServiceValue = "";
		     String resultParam = "";
		    // Reads WXOpenID and Unionid from GlobalData.curUser, so a null curUser throws before
		    // the call.
		    resultParam = WebserviceMethodFactory.GetUrlRemoveThirdPartyAccount("weixin", GlobalData.curUser.WXOpenID, GlobalData.curUser.Unionid);
		     resultWebServiceValue = WebServiceCaller.CallWebservice(context,
		         resultParam, true);
			    if(resultWebServiceValue.contains("error_msg"))
				{
					RetValue="fail";
				}
				else
				{
					try {
							Util.LogE("解除第三方帐号绑定:" + resultWebServiceValue);
							JSONObject result = new JSONObject(resultWebServiceValue);
							
							// Here "data" is itself the boolean, not an object holding Success. If
							// it is false or missing, the result stays "fail".
							if(result.optBoolean("data", false)==true)
							{
								// The binding flag is written through Constant.mContext rather
								// than the passed context. The WeChat fields are then blanked and
								// curUser is persisted; Unionid is not cleared.
								PrefUtil.setPref(Constant.mContext, "bind_wechat", "false");
								GlobalData.curUser.WXNickName = "";
								GlobalData.curUser.WXOpenID = "";
								AppUtil.updateCurUserPref(context);
								RetValue="success";
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							RetValue = "fail";
						}
			    }
		    
			return RetValue;
		  }
}
