/*
 * Handles sign-in and account-related requests, keeping the results in GlobalData and in
 * preferences. Normal login, third-party login and third-party registration all pass a successful
 * reply through BindUserInfo. BindUserInfo sets the session id and current user, and persists them
 * only for a real member id. The WeChat steps must run in order: getWechatAccesstoken needs
 * GlobalData.WECHAT_CODE and fills wechatToken, and getWechatUserinfo uses that token to fill
 * wechatUserinfo. memberThirdLogin, BindThirdPartyAccount and RegistThirdPartyAccount then read
 * openid and unionid from wechatUserinfo. Score, password-recovery, version, push and online-count
 * calls are independent and only update GlobalData fields.
 */
package com.mirerio.mix.webservice;

import android.content.Context;

import com.google.gson.Gson;
import com.mirerio.mix.entity.EntityOnlineCount;
import com.mirerio.mix.entity.EntityUser;
import com.mirerio.mix.entity.EntityVersionInfo;
import com.mirerio.mix.entity.EntityWechatToken;
import com.mirerio.mix.entity.EntityWechatUserinfo;
import com.mirerio.mix.util.AppUtil;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.PrefUtil;
import com.mirerio.mix.util.PushUtils;
import com.mirerio.mix.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerLogin
{
	/**
	 * 绑定用户信息
	 * @param context
	 * @param result
	 */
	private static void BindUserInfo(Context context,String result) {
		// The raw data text is kept so the exact user JSON from the server can be stored in
		// preferences below.
		String dataUser = "";
		try {
			JSONObject userObj = new JSONObject(result);
			// A reply without a top-level sessionid throws here, which clears curUser and makes
			// every caller report failure.
			GlobalData.SessionID =userObj.getString("sessionid");
			dataUser = userObj.optString("data");
			GlobalData.curUser = new Gson().fromJson(userObj.optString("data"), EntityUser.class);
		} catch (JSONException e) {
			e.printStackTrace();
			GlobalData.curUser = null;
		}
		if (GlobalData.curUser == null) {
			return;
		}
		// curUser stays set even when MemberID equals UUID_EMPTY; only the saving of session, user
		// and directories is skipped, so callers still see a non-null user.
		if (!GlobalData.curUser.MemberID.equals(WebserviceMethodFactory.UUID_EMPTY)) {
			
			//记录sessionid
			PrefUtil.setPref(Constant.mContext, "sessionid", GlobalData.SessionID);
			// The bind_wechat flag is "true" only when the user already has a non-empty WXOpenID.
			PrefUtil.setPref(Constant.mContext, "bind_wechat", GlobalData.curUser.WXOpenID.isEmpty()?"false":"true");
			
			//绑定用户，并记录用户信息
			PrefUtil.setPref(context, "istudy_user", dataUser);
			FileUtil.InitDefaultDirs();

		}
	}
	
	/**
	 * 通用登陆方法
	 * @param context
	 * @return 
	 */
	public static String login(Context context)
	{
		// This overload takes no Context, unlike most calls in this class.
		String result = WebServiceCaller.CallWebservice(WebserviceMethodFactory.GetLoginMethod(), true);
		String error = "";
		Util.LogD(result);
		// Only the exact string "network_error" counts as a network failure; anything else is
		// checked for a server error.
		if (result.equals("network_error"))
		{
			error = "网络错误";
		}
		else
		{
			if (result.contains("error_msg"))
			{
				try
				{
					JSONObject obj = new JSONObject(result);

					// The server's own error text is returned to the caller; if the reply cannot
					// be parsed, error stays empty.
					error = obj.optString("error_msg","");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				error = "success";
			}
			

			if (error.equals("success"))
			{
				// A reply without an error still becomes "fail" if BindUserInfo could not build a
				// user from it.
				BindUserInfo(context, result);
				if (GlobalData.curUser == null)
				{
					error = "fail";
				}
				
			}
		}
		
		// The result is the network message, the server's error text, "fail" or "success".
		return error;
	}
	
	
	/**
	 * 获取用户年度，总积分
	 * @param context
	 * @return
	 */
	public static String GetMemberScoreMethod(Context context)
	{
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetMemberScoreMethod(), true);

		if (result.contains("error_msg"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Util.LogD("用户积分:" + result);
				JSONObject obj = new JSONObject(result);
				JSONObject dataObj = obj.getJSONObject("data");
				
				// YearScore and TotalScore are required, and a missing one throws into "fail". If
				// only TotalScore is missing, YearScore has already been overwritten. TotalCredit
				// defaults to "0".
				GlobalData.YearScore = dataObj.getString("YearScore");
				GlobalData.TotalScore = dataObj.getString("TotalScore");
				GlobalData.TotalCredit = dataObj.optString("TotalCredit","0");
				
				
				return "success";
			}
			catch (Exception e)
			{
				return "fail";
			}
		}
	}
	
	
	/**
	 * 找回密码
	 * @param context
	 * @param account
	 * @param customerCode
	 * @return
	 */
	public static String FindPassword(Context context,String account,String customerCode)
	{
		// Both outputs are reset before the request, so after any failure the caller reads the
		// defaults rather than a previous lookup's values.
		GlobalData.findPwdResult = 4;
		GlobalData.findPwdEmail = "";
		
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetFindPassword(account, customerCode), true);
		if (result.contains("error_msg"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Util.LogD("FindPassword:" + result);
				JSONObject obj = new JSONObject(result);
				JSONObject objData = obj.getJSONObject("data");
				
				// A missing Result gives the same 4 set as the reset above, and a missing Email
				// leaves it empty.
				GlobalData.findPwdResult  = objData.optInt("Result",4);
				GlobalData.findPwdEmail = objData.optString("Email","");
			
				return "success";
			}
			catch (Exception e)
			{
				return "fail";
			}
		}
	}
	
	
	/**
	 * 获取最新版本信息
	 * @param context
	 * @return
	 */
	public static String GetNewVersionInfo(Context context)
	{
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetVersionInfo(), true);
		if (result.contains("error_msg"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Util.LogD("版本信息:" + result);
				JSONObject obj = new JSONObject(result);
				String data = obj.optString("data","");
				
				Gson gson=new Gson();

				// If data is absent, optString gives an empty string and Gson maps that to null,
				// so the stored version info can be null even though "success" is returned.
				GlobalData.objLatestVersionInfo = gson.fromJson(data, EntityVersionInfo.class);
				
				return "success";
			}
			catch (Exception e)
			{
				return "fail";
			}
		}
	}
	
	/**
	 * 更新用户绑定的推送信息
	 * @param context
	 * @param userID
	 * @param channelID
	 * @param isLogin
	 * @return
	 */
	public static String RegistPushInfo(Context context,String userID,String channelID,String isLogin)
	{
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetRegisterPush(userID, channelID, isLogin), true);
		if (result.contains("error_msg"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Util.LogD("更新推送的个人信息:" + result);
				JSONObject obj = new JSONObject(result);
				JSONObject data = obj.getJSONObject("data");
				
				// The reply counts as successful only when data carries Success set to true.
				boolean success = data.optBoolean("Success",false);
				
				return success?"success":"fail";
			}
			catch (Exception e)
			{
				return "fail";
			}
		}
	}
	
	
	/**
	 * 获取在线人数
	 * @param context
	 * @return
	 */
	public static String GetOnlineCount(Context context)
	{
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetOnlineCount(), true);
		if (result.contains("error_msg"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Util.LogD("在线人:" + result);
				JSONObject obj = new JSONObject(result);
				String data = obj.optString("data","");
				
				Gson gson=new Gson();
				
				// As with the version info, an absent data member leaves curOnlineCount null with
				// a "success" result.
				GlobalData.curOnlineCount = gson.fromJson(data, EntityOnlineCount.class);
				
				return "success";
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return "fail";
			}
		}
	}


	/**
	 * 获取微信TOKEN
	 * @param context
	 * @return
	 */
	public static String getWechatAccesstoken(Context context)
	{
		// The request is built from the configured base address, the app id and key read from
		// manifest metadata, and GlobalData.WECHAT_CODE, which must already hold the authorization
		// code.
		String result = WebServiceCaller.CallWebservice(ConfigUtil.SERVER_IP_WECHAT+"sns/oauth2/access_token?appid="+ PushUtils.getMetaValue(context,"wechat_app_id") + "&secret="+PushUtils.getMetaValue(context,"wechat_secret_key")+"&code="+GlobalData.WECHAT_CODE+"&grant_type=authorization_code", true);
		
		// WeChat replies signal errors with "errcode" rather than "error_msg", so only that marker
		// is checked here.
		if (result.contains("errcode"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Gson gson=new Gson();
				GlobalData.wechatToken = gson.fromJson(result, EntityWechatToken.class);
				return "success";
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return "fail";
			}
		}
		
	}

	/**
	 * 获取微信用户信息
	 * @param context
	 * @return
	 */
	public static String getWechatUserinfo(Context context)
	{
		// This reads GlobalData.wechatToken, so getWechatAccesstoken must have succeeded first or
		// this line throws before any request is sent.
		String result = WebServiceCaller.CallWebservice(ConfigUtil.SERVER_IP_WECHAT+"sns/userinfo?access_token="+GlobalData.wechatToken.access_token+"&openid="+GlobalData.wechatToken.openid, true);
		Util.LogD(result);
		
		if (result.contains("errcode"))
		{
			return "fail";
		}
		else
		{
			try
			{
				Gson gson=new Gson();
				GlobalData.wechatUserinfo = gson.fromJson(result, EntityWechatUserinfo.class);
				return "success";
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return "fail";
			}
		}
		
	}
	
	/**
	 * 第三方登录
	 * @param context
	 * @return
	 */
	public static String memberThirdLogin(Context context)
	{
		// The provider name "weixin" and the openid and unionid from the earlier user-info step
		// identify the account on the server.
		String result = WebServiceCaller.CallWebservice(WebserviceMethodFactory.GetUrlMemgerThirdLogin("weixin", GlobalData.wechatUserinfo.openid,GlobalData.wechatUserinfo.unionid), true);
		String error = "fail";
		Util.LogD(result);
		if (result.equals("network_error"))
		{
			error = "fail";
		}
		else
		{
			// Any reply containing "error_msg" leaves error at "fail"; the server's message is not
			// passed back.
			if (!result.contains("error_msg"))
			{
				BindUserInfo(context, result);
				if (GlobalData.curUser == null)
				{
					return "fail";
				}
				
				error = "success";
			}

		}

		return error;
	}

	/**
	 * 绑定微信帐号
	 * @param context
	 * @return
	 */
	public static String BindThirdPartyAccount(final Context context)
	{
		String result = WebServiceCaller.CallWebservice(context,WebserviceMethodFactory.GetUrlBindThirdPartyAccount("weixin", GlobalData.wechatUserinfo.openid, GlobalData.wechatUserinfo.unionid), true);
		Util.LogD("绑定第三方帐号:"+result);
		if (result.contains("error_msg"))
		{
			String error = "fail";
			
			try
			{
				JSONObject obj = new JSONObject(result);
				// On error, the server's own message is returned when it can be read; otherwise
				// the caller gets "fail".
				error = obj.getString("error_msg");
			}
			catch (Exception e)
			{
				
			}
			
			return error;
		} 
		else
		{
			try
			{
				JSONObject obj = new JSONObject(result);
				// Here data is a bare boolean instead of an object.
				boolean success = obj.optBoolean("data",false);
				
				if (success)
				{
					// The in-memory user is updated first, then written back through
					// AppUtil.updateCurUserPref and the bind_wechat flag, so the stored copy
					// matches.
					GlobalData.curUser.WXOpenID = GlobalData.wechatUserinfo.openid;
					GlobalData.curUser.WXNickName = GlobalData.wechatUserinfo.nickname;
					
					AppUtil.updateCurUserPref(context);
					
					PrefUtil.setPref(Constant.mContext, "bind_wechat", "true");
					
					return "success";
				}
				else 
				{
					return "fail";
				}
			}
			catch (Exception e)
			{
				return "fail";
			}
			
		}
	}

	/**
	 * 注册第三方帐号
	 * @param context
	 * @param username
	 * @param company
	 * @param mobile
	 * @param vcode
	 * @return
	 */
	public static String RegistThirdPartyAccount(Context context,String username,String company,String mobile,String vcode)
	{
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.GetUrlRegisterUser("weixin", GlobalData.wechatUserinfo.openid, username, company, mobile, vcode, GlobalData.wechatUserinfo.unionid), true);
		String error = "fail";
		Util.LogD("注册第三方帐户" + result);
		if (result.equals("network_error"))
		{
			error = "fail";
		}
		else
		{
			if (result.contains("error_msg"))
			{
				try {
					JSONObject obj = new JSONObject(result);
					error = obj.optString("error_msg","");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else
			{
				BindUserInfo(context, result);
				// As in login, a reply without an error still fails if no user could be built from
				// it.
				error = GlobalData.curUser == null ? "fail" : "success";
			}

		}

		return error;
	}
	
	
	/**
	 * 生成验证码
	 * @param context
	 * @return
	 */
	public static String CreateVerificationCode(Context context,String tel)
	{
		String result = WebServiceCaller.CallWebservice(context, WebserviceMethodFactory.CreateVerificationCode(tel), true);
		try
		{
			// The reply is parsed before it is checked, so a non-JSON result such as a network
			// error throws and returns the exception message rather than "fail".
			JSONObject obj = new JSONObject(result);
			if (result.contains("error_msg"))
			{
				return obj.optString("error_msg");
			}
			else
			{
				Util.LogD("发送验证码:"+result);
				boolean success = obj.optBoolean("data",false);
				// A reply whose data is false or missing does not yield "success"; the caller gets
				// the optString result instead.
				return success?"success":obj.optString("error_msg");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return e.getMessage();
		}
	}
	
}
