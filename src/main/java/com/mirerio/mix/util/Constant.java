/*
 * Shared values for the app: storage paths under external storage, the preference name, status and
 * result strings, WeChat binding action names, analytics event ids with display labels, and
 * registration page addresses. Most members are constants. CONNECT_INTERNET, mContext,
 * listDownloadUrl, ENTERPRISE_ID and CUR_COURSE_SerialNumber are mutable static state shared
 * through this class. The path fields are computed once from ROOT_SRC and TAG_APP_FILE when the
 * class initializes, so later changes to TAG_APP_FILE do not reach them.
 */
package com.mirerio.mix.util;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.HashMap;

public class Constant {
		
	/** 根目录 */
	public final static String ROOT_SRC = Environment.getExternalStorageDirectory().getAbsolutePath();
	/** 程序中用到的tag */
	public static String TAG_APP_FILE = "iStudy";
	/** 保存图片文件夹的绝对路径 */
	public static String ROOT_IMG_SRC = ROOT_SRC + "/" + TAG_APP_FILE + "/cache/img/";
	/** 保存缓存文件夹的绝对路径 */
	public static String ROOT_CACHE_SRC = ROOT_SRC + "/" + TAG_APP_FILE + "/cache/data/";
	/** 保存首选项的键值 */
	public final static String PREFERENCE_NAME = "com.mirerio." + TAG_APP_FILE;
	/** 程序中用到的TAG */
	public final static String LOGTAG = "Mirerio";
		
	/** 程序是否连接网络 */
	public static boolean CONNECT_INTERNET = true;
	/** 当前上下文 */
	public static Context mContext = null;
	/** 下载的库 */
	public static ArrayList<HashMap<String, Object>> listDownloadUrl = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Empty until assigned; this field and CUR_COURSE_SerialNumber have the same names as the
	 * #ENTERPRISE_ID# and #CUR_COURSE_SerialNumber# tokens in ConfigUtil.CHAPTER_VIDEO_PREFIX.
	 */
	public static String ENTERPRISE_ID ="";		//当前登录学员所在企业ID
	
	public static String CUR_COURSE_SerialNumber="";//课程SN
	
	/**
	 * This and the status and result values below are distinct plain strings, so a status can
	 * travel as a String and be checked with equals.
	 */
	public static final String INSUFFICIENT = "insufficient";//存储容量不足
	
	/** 选择课程目录按钮 */
	public static final String ACTION_SELECT_COURSE_CATALOG_BUTTON = "ACTION_SELECT_COURSE_CATALOG_BUTTON";
	
	/** 网络错误 */
	public static final String NETWORK_ERROR = "network_error";
	/** 获取数据为空 */
	public static final String NO_DATA = "no_data";
	/** sdcard操作错误 */
	public static final String SDCARD_ERROR ="sdcard_error";
	/** 调用成功 */
	public static final String CONTROL_SUCCESS = "control_success";
	/** 调用失败 */
	public static final String CONTROL_ERROR = "control_error";
	
	
	/** 结果 成功 */
	public static final String RESULT_SUCCESS = "success";
	/** 结果 失败 */
	public static final String RESULT_FAILED = "fail";
	
	/** 屏幕方向 */
	public static final String ACTIVITY_ORIENTATION = "orientation";
	/** 横屏 */
	public static final String ACTIVITY_ORIENTATION_LANDSCAPE = "landscape";
	/** 竖屏 */
	public static final String ACTIVITY_ORIENTATION_PORTRAIT = "portrait";
	
	/**
	 * Marks WeChat as the social account type; the ACTION_WECHAT_ strings below name the bind,
	 * unbind and code events.
	 */
	public static final String PARAMS_SNSCODE_WECHAT = "weixin";

	/**
	 * 绑定微信账号成功事件
	 */
	public static final String ACTION_WECHAT_BIND_SUCCESS = "action_weixin_bind_success";
	
	/**
	 * 绑定微信账号失败事件
	 */
	public static final String ACTION_WECHAT_BIND_FAILED = "action_weixin_bind_failed";
	/**
	 * 解除微信账号绑定成功事件
	 */
	public static final String ACTION_WECHAT_REMOVE_BIND_SUCCESS = "action_weixin_remove_bind_success";
	/**
	 * 解除微信账号绑定失败事件
	 */
	public static final String ACTION_WECHAT_REMOVE_BIND_FAILED = "action_weixin_remove_bind_failed";
	/**
	 * 获取微信code事件
	 */
	public static final String ACTION_WECHAT_CODE = "action_weixin_code";
	
	/**
	 * Fixed download target for the update package, built from ROOT_SRC during class
	 * initialization.
	 */
	public static final String UPDATE_APKNAME = Constant.ROOT_SRC+"/download/studyV2.apk";
	
	
	/*****百度事件追踪***/
	public static final String BAIDU_EVENT_tap_course = "tap_course";
	/**
	 * Each BAIDU_EVENT id pairs with the LABEL_ constant of the same suffix, and the labels are
	 * written as Unicode escapes.
	 */
	public static final String LABEL_BAIDU_EVENT_tap_course = "\u7487\u5267\u25bc\u6d93\u5b2d\u6d47";

	public static final String BAIDU_EVENT_tap_doc = "tap_doc";
	public static final String LABEL_BAIDU_EVENT_tap_doc = "\u93c2\u56e8\u3002\u6d93\u5b2d\u6d47";
	
	public static final String BAIDU_EVENT_tap_offline = "tap_offline";
	public static final String LABEL_BAIDU_EVENT_tap_offline = "\u7ec2\u8364\u568e\u59af\u2033\u7d21";
	
	public static final String BAIDU_EVENT_tap_search = "tap_search";
	public static final String LABEL_BAIDU_EVENT_tap_search = "\u934f\u3125\u772c\u93bc\u6ec5\u50a8";
	
	public static final String BAIDU_EVENT_stay_study = "stay_study";
	public static final String LABEL_BAIDU_EVENT_stay_study = "\u701b\ufe3f\u7bc4\u6924\u7538\u6f70\u934b\u6ec5\u6680\u93c3\u5815\u66b1";
	
	public static final String BAIDU_EVENT_stay_today = "stay_today";
	public static final String LABEL_BAIDU_EVENT_stay_today = "\u6d60\u5a42\u3049\u6924\u975b\u4ee0\u9423\u6b10\u6902\u95c0\ufffd";
	
	public static final String BAIDU_EVENT_stay_my = "stay_my";
	public static final String LABEL_BAIDU_EVENT_stay_my = "\u93b4\u6226\u3009\u95c8\u3220\u4ee0\u9423\u6b10\u6902\u95c0\ufffd";
	
	public static final String BAIDU_EVENT_tap_qr = "tap_qr";
	public static final String LABEL_BAIDU_EVENT_tap_qr = "\u93b5\ue0a1\u7af4\u93b5\ufffd";
	
	
	
	
	
	
	
	//for register
	public final static String URL_REGIST_ONLINE = "https://www.learnhub.example/Portal/XB/Plan/MSign.aspx";
	/**
	 * These registration pages use https, like the server URLs in ConfigUtil.
	 */
	public final static String URL_REGIST_QUERY = "https://www.learnhub.example/Portal/XB/Plan/MLocal.aspx";
	
	
	
}
