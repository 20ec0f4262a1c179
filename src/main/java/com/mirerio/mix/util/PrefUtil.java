/*
 * Wraps one private SharedPreferences file, named by STUDY_FILE, with static int and String
 * getters and setters. Each call opens the preferences again through getPreferences. Writes go
 * through getEditor and are committed synchronously, so a read straight after setPref sees the new
 * value. InitPreferences copies the session id, the message-remind flag and the stored user JSON
 * from that file into GlobalData. It reads through Constant.mContext, so that context must be set
 * before it runs. isFirstUseSystem keeps a one-time flag under PRE_ISFIRST_LOGIN.
 */
package com.mirerio.mix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mirerio.mix.entity.EntityUser;

/**
 * SharedPreferences工具类 功能：1、读取和写入数据、、设置和读取是否是第一次使用此系统...
 */
public class PrefUtil {

	/**
	 * Every getter and setter in this class reads and writes only the file with this name.
	 */
	public static final String STUDY_FILE = "com.mirerio.mix.info";
	public static final String TEST_FILE = "test";
	public static final String SYSTEM_CONFIG = "system_config";
	public static final String CHANGE_SERVICE = "changeMsgService";
	public static final String PRE_USER = "istudy_user";
	public static final String PRE_USERNAME = "username";
	public static final String PRE_ASHX_URL = "ashx_url";
	public static final String PRE_WEBSERVICE_URL = "webservice_url";
	public static final String PRE_WEBSERVICE_NAMESPACE = "webservice_namespace";
	public static final String PRE_SESSION_ID = "sessionid";
	public static final String PRE_CUSTOMERCODE = "customercode";
	// 是否是第一次使用此系统
	public static final String PRE_ISFIRST_LOGIN = "isfirstlogin";
	public static final String PRE_BIND_EMAIL = "bind_email";
	public static final String PRE_BIND_WECHAT = "bind_wechat";
	public static final String PRE_BIND_MOBILE = "bind_mobile";
	public static final String PRE_PRIVATE_POLICY = "private_policy";
	public static final String PRE_MSG_REMIND = "msg_remind";

	/**
	 * SharedPreferences
	 */
	public static SharedPreferences getPreferences(Context mContext) {
		return mContext.getSharedPreferences(STUDY_FILE, Context.MODE_PRIVATE);

	}

	/**
	 * SharedPreferences编辑器
	 */
	public static SharedPreferences.Editor getEditor(Context mContext) {
		return getPreferences(mContext).edit();
	}

	public static void setPref(Context mContext, String key, int value) {
		SharedPreferences.Editor sEditor = getEditor(mContext);
		sEditor.putInt(key, value);
		// commit writes on the calling thread before returning; its boolean result is ignored.
		sEditor.commit();
	}

	public static void setPref(Context mContext, String key, String value) {
		SharedPreferences.Editor sEditor = getEditor(mContext);
		sEditor.putString(key, value);
		sEditor.commit();
	}


	public static int getPref(Context mContext, String key, int defValue) {
		return getPreferences(mContext).getInt(key, defValue);
	}

	public static String getPref(Context mContext, String key, String defValue) {
		return getPreferences(mContext).getString(key, defValue);
	}

	/**
	 * Returns true only while the stored flag is still at its default 0, and sets it to 1 on that
	 * same call, so the first call returns true and later calls return false. A stored value of 2
	 * is rewritten to 1 and reports false; if the read throws, li_Return stays 0 and the result is
	 * true.
	 */
	public static boolean isFirstUseSystem(Context mContext) {
		int li_Return = 0;
		try {
			li_Return = PrefUtil.getPref(mContext,
					PrefUtil.PRE_ISFIRST_LOGIN, 0);
			if (li_Return != 1) {
				PrefUtil.setPref(mContext, PrefUtil.PRE_ISFIRST_LOGIN, 1);
			}
		} catch (Exception ex) {
		}
		return (li_Return == 0 ? true : false);
	}

	public static void InitPreferences() {
		GlobalData.SessionID = PrefUtil.getPref(Constant.mContext, PrefUtil.PRE_SESSION_ID, "");

		// Stored as text: a missing key defaults to "true" (reminders on), and any stored value
		// other than exactly "true" turns reminders off.
		GlobalData.Msg_Remind = PrefUtil.getPref(Constant.mContext, PrefUtil.PRE_MSG_REMIND, "true").equals("true")?true:false;

		// The user is kept as JSON under PRE_USER; an empty string makes Gson return null, so the
		// check below supplies a blank EntityUser and curUser is never null after this method.
		GlobalData.curUser = (new Gson()).fromJson(PrefUtil.getPref(Constant.mContext, PrefUtil.PRE_USER, ""), EntityUser.class);
		if(GlobalData.curUser==null){
			GlobalData.curUser = new EntityUser();
		}
	}
}
