/*
 * Holds server URLs and local storage paths. Base addresses pass through at(), which can replace
 * their scheme and host with the mix.server system property. Derived URLs are concatenated once
 * during class initialization. The path getters append the current user's MemberID to fixed
 * directory names under external storage.
 */
package com.mirerio.mix.util;

import android.os.Environment;

public class ConfigUtil 
{	
	public final static String USE_SYSTEM = "hasUseSystem";
	private static final String SDCARD_DOCUMENT_DIR_NAME = "/iStudy/doc/"; //文档自定义文件夹
	/**
	 * SDCARD_VIDEO_ABS_PATH repeats this same literal, so the two must be changed together.
	 */
	private static final String SDCARD_VIDEO_DIR_NAME = "/56C661D4F72D0B9200B6BE95D9539D84/tmp/"; //视频自定义文件夹
	
	
	
	
	
	public static String  SN_CIXI="YOUR_SN"; //需要根据公司对应配置的SN值
	public static String  SERVER_IP_CIXI_SCORE=at("https://bank.learnhub.example:9115/");
	public static String SERVER_IP_REGIST=at("https://www.learnhub.example/study/api/service.ashx?");
	public static String SERVER_IP_COMMON=at("https://api.learnhub.example/");
	public static String URL_FIND_PASSWORD=at("https://www.learnhub.example/portal/xb/backpwd.aspx");
	public static String SERVER_IP_WECHAT=at("https://api.weixin.qq.com/");
	
	
	public static String URL_PREFIX_PXB_CMMON =at("https://203.0.113.10:85/");
	public static String URL_PREFIX_QUANZI_CMMON =at("https://203.0.113.10:85/");

	/**
	 * 系统属性mix.server设置时, 地址保留路径, 换用该服务器
	 */
	private static String at(String given){
		// With no property set, every address is returned unchanged.
		String server = System.getProperty("mix.server");
		if (server == null) {
			return given;
		}
		// The regex removes scheme, host, optional port and the first slash, puts the property
		// value S in their place and keeps the path. Example: the find-password URL becomes S +
		// "portal/xb/backpwd.aspx", so S should end with "/". S is a regex replacement string, so
		// "$" and "\" in it are interpreted by replaceFirst.
		return given.replaceFirst("^https?://[^/]+/", server);
	}
	
	public static String URL_PREFIX_PXB =URL_PREFIX_PXB_CMMON;
	
	
	/**
	 * The URLs below concatenate SERVER_IP during class initialization, so assigning SERVER_IP or
	 * SERVER_URL_NAMESPACE later does not change values already built from them.
	 */
	public static String  SERVER_IP =SERVER_IP_COMMON;
	
	public static  String SERVER_URL_NAMESPACE=SERVER_IP+"android_ws_formal/"; 
	public static  String WebServiceURL =SERVER_IP+"android_ws_formal/Service1.asmx"; //webservice

	public static  String SERVER_IP_ASHX=SERVER_IP+"study/api/service.ashx?";
	
	/*
	 * 更新URL
	 */
	public static String UPDATE_SERVER_URL = SERVER_URL_NAMESPACE;  
	
	/*
	 * 更新URL
	 */
	public static String UPDATE2_SERVER_URL =SERVER_IP+ "Wap/File/public/document/";
	/*
	 * 知识管理
	 */
	public static String ZHISHIZHONGXIN_SERVER_URL =SERVER_IP+ "Wap/File/public/document/";
	
	
	//更新APKURL
	public static String APK_SERVER_URL = SERVER_URL_NAMESPACE + "APK/";
	
	
	

	public static String URL_VIDEO_EXAM =SERVER_IP+"study/lmsv2/mobilecourseredirect.aspx";
	
	//文档资源查看地址
	public static String URL_RESOURCE_VIEW_DOC =SERVER_IP+ "study/ResourceCenter/MobilePlay/CourseV2.htm?resourceid=%1$s&courseid=%2$s&memberid=%3$s&customerid=%4$s&client=%5$s";
	
	
	public static String URL_REGIST = SERVER_IP+"portal/xb/RegisterForApp.aspx";
	
	/**
	 * The #…# tokens are plain text, not format specifiers, and stay in the string as written.
	 */
	public static String CHAPTER_VIDEO_PREFIX =SERVER_IP+ "Content/Data/Course/private/#ENTERPRISE_ID#/#CUR_COURSE_SerialNumber#/";
	
	public static String APP_VERSIONCODE="";
	
	/**
	 * SAVE_PATH and SAVE_PATH2 read this value during class initialization, so reassigning it
	 * afterwards leaves them unchanged.
	 */
	public static String APP_DIR_NAME="CIXI"; 
	
	/** 根目录 */
	public final static String ROOT_SRC = Environment.getExternalStorageDirectory().getAbsolutePath();
	/** 文件存储路径 */
	public final static String SAVE_PATH =ROOT_SRC+"/iStudy/"+APP_DIR_NAME+"/";
	/** 文件存储路径 */
	public final static String SAVE_PATH2 =ROOT_SRC+"/iStudyzs/"+APP_DIR_NAME+"/";
	
	
	/** 课程图片下载链接*/
	public static String COURSE_IMAGE_DIR = SERVER_URL_NAMESPACE + "data/CoursePicture/";
	/** 图片保存路径 */
	public final static String SDCARD_IMAGE_DIR = SAVE_PATH + "image/";
	/** 公告页面保存路径 */
	public final static String SDCARD_GONGGAO_PAGE_DIR = SAVE_PATH + "gonggao/";
	// 文件保存路径
	private final static String SDCARD_DOCUMENT_ABS_PATH = ROOT_SRC + SDCARD_DOCUMENT_DIR_NAME;
	// 视频文件保存路径
	private final static String SDCARD_VIDEO_ABS_PATH =ROOT_SRC + "/56C661D4F72D0B9200B6BE95D9539D84/tmp/";
	/** 头像图片下载链接 */
	public final static String HEADER_IMAGE_DIR = SERVER_URL_NAMESPACE + "data/Header/";
	
	
	/**
	 * 获得视频目录绝对路径
	 */
	public static String GetVideoAbsPath(){
		// Requires GlobalData.curUser and gives one folder per member: ROOT_SRC + the video
		// directory + MemberID + "/".
		return SDCARD_VIDEO_ABS_PATH + GlobalData.curUser.MemberID +"/";
	}
	
	/**
	 * 生成视频文件名
	 * @return
	 */
	public static String GetVideoNamePrefix(){
		
		// Returns exactly the video directory path; no file-name part is appended.
		return ConfigUtil.GetVideoAbsPath();
	}
	
	/**
	 * 获得文档目录路径
	 */
	public static String GetDocumentAbsPath(){
		// Uses the same per-member layout as the video path, under /iStudy/doc/.
		return SDCARD_DOCUMENT_ABS_PATH + GlobalData.curUser.MemberID +"/";
	}
	
	/**
	 * 获得相对路径
	 * @return
	 */
	public static String GetVideoDirName(){
		// Relative form without ROOT_SRC; it starts with "/" and ends with the member's folder.
		return SDCARD_VIDEO_DIR_NAME + GlobalData.curUser.MemberID +"/";
	}
	
	/**
	 * 获得相对路径
	 * @return
	 */
	public static String GetDocumentDirName(){
		return SDCARD_DOCUMENT_DIR_NAME + GlobalData.curUser.MemberID +"/";
	}
}
