/*
 * Holds the app's shared mutable state as public static fields that any screen or service reads
 * and writes directly, with no locking. This covers the server session, the current user, WeChat
 * login objects, many cached lists (courses, documents, exams, study maps, live sessions, offline
 * copies), web URL stacks and download bookkeeping. HttpUtil.getURLContent writes SessionID after
 * each successful call to the configured server. clearData resets a chosen subset of these fields
 * and leaves the others as they are. getPi lazily builds one PendingIntent for ChangeService and
 * reuses it on later calls.
 */
package com.mirerio.mix.util;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mirerio.mix.activity.course.CourseCatalogAdapter;
import com.mirerio.mix.activity.document.DocumentCatalogAdapter;
import com.mirerio.mix.entity.EntityAD;
import com.mirerio.mix.entity.EntityCourseCatalog;
import com.mirerio.mix.entity.EntityCourseComment;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.entity.EntityCourseResource;
import com.mirerio.mix.entity.EntityCourseSection;
import com.mirerio.mix.entity.EntityDocument;
import com.mirerio.mix.entity.EntityDocumentCatalog;
import com.mirerio.mix.entity.EntityDocumentTypeUnlockCode;
import com.mirerio.mix.entity.EntityExam;
import com.mirerio.mix.entity.EntityFavouriteObj;
import com.mirerio.mix.entity.EntityLive;
import com.mirerio.mix.entity.EntityMapInfo;
import com.mirerio.mix.entity.EntityMapStepInfo;
import com.mirerio.mix.entity.EntityMapTrainInfo;
import com.mirerio.mix.entity.EntityOnlineCount;
import com.mirerio.mix.entity.EntityPlan;
import com.mirerio.mix.entity.EntityPopo;
import com.mirerio.mix.entity.EntityResource;
import com.mirerio.mix.entity.EntityShowButton;
import com.mirerio.mix.entity.EntityStudyMap;
import com.mirerio.mix.entity.EntityStudyMapGrant;
import com.mirerio.mix.entity.EntitySubscribe;
import com.mirerio.mix.entity.EntitySystemMessage;
import com.mirerio.mix.entity.EntityUser;
import com.mirerio.mix.entity.EntityVersionInfo;
import com.mirerio.mix.entity.EntityWechatToken;
import com.mirerio.mix.entity.EntityWechatUserinfo;
import com.mirerio.mix.entity.EntityWelcomeAd;
import com.mirerio.mix.entity.EntityZxts;
import com.mirerio.mix.service.ChangeService;

import java.util.ArrayList;
import java.util.Stack;

public class GlobalData extends Application {
	/**
	 * 服务操作的返回
	 */
	public static final String TAG_ERROR_CODE = "error_code";
	/**
	 * These are the JSON keys a server reply uses to report a failure. HttpUtil.getURLContent
	 * checks for the literal "error_msg", which equals this value, before it reads a session id.
	 */
	public static final String TAG_ERROR_MSG = "error_msg";

	public static String VERSION_NAME = "";
	/**
	 * Stays at -1, and VERSION_NAME stays empty, until something assigns them, so -1 means no
	 * version has been recorded yet.
	 */
	public static int VERSION_CODE = -1;

	// 推送参数
	public static String PUSH_USERID = "";
	public static String PUSH_CHANNELID = "";

	public static String YearScore = "";
	public static String TotalScore = "";
	public static String TotalCredit = "";

	/**
	 * Overwritten by HttpUtil.getURLContent with the "sessionid" field of each reply from
	 * ConfigUtil.SERVER_IP that has no "error_msg". clearData resets it to "".
	 */
	public static String SessionID = "";// 服务器Session

	public static EntityUser curUser = new EntityUser();// 当前用户对象
	public static EntityWelcomeAd welcomeAd = null;// 启动服务========广告内容显示

	// 微信参数
	public static String WECHAT_CODE = "";
	public static EntityWechatToken wechatToken = null;
	public static EntityWechatUserinfo wechatUserinfo = null;

	// web界面栈
	public static Stack<String> stackUrl = new Stack<String>();
	/**
	 * Each URL stack has a backup twin. clearData empties stackUrl and stackUrlQz but leaves both
	 * backup stacks untouched.
	 */
	public static Stack<String> stackUrlBack = new Stack<String>();// 备份要回退的所有URL
	public static Stack<String> stackUrlQz = new Stack<String>();
	public static Stack<String> stackUrlQzBack = new Stack<String>();// 备份要回退的所有URL

	/**
	 * Starts non-null, but clearData sets this and curPopo to null rather than to fresh objects,
	 * so code that runs after a clear must check for null.
	 */
	public static EntityShowButton entShowButton = new EntityShowButton();
	public static EntityPopo curPopo = new EntityPopo();
	public static EntityOnlineCount curOnlineCount = new EntityOnlineCount();
	public static boolean Msg_Remind = true;// 是否开启新消息提醒
	public static boolean BIND_MOBILE = true;// 用户是否绑定手机
	public static boolean BIND_EMAIL = true;// 用户是否绑定邮箱
	public static boolean BIND_WECHAT = false;// 用户是否绑定微信号

	public static String CHECK_MOBILE_COUNT = "";// 测评次数

	public static ArrayList<EntityCourseCatalog> listTjzt = new ArrayList<EntityCourseCatalog>();
	public static ArrayList<EntityZxts> listZxtsIndex = new ArrayList<EntityZxts>();// 专项提升首页
	public static ArrayList<EntityZxts> listZxts = new ArrayList<EntityZxts>();// 专项提升
	public static EntityZxts curZxts = new EntityZxts();
	public static ArrayList<EntityCourseNew> listZxtsCourse = new ArrayList<EntityCourseNew>();// 专项提升课程列表

	public static ArrayList<EntityAD> listAd = new ArrayList<EntityAD>();
	public static ArrayList<EntityPlan> listPlan = new ArrayList<EntityPlan>();
	public static ArrayList<EntityCourseCatalog> listCourseCatalog = new ArrayList<EntityCourseCatalog>();
	public static ArrayList<EntityCourseCatalog> listResourceCatalog = new ArrayList<EntityCourseCatalog>();
	public static ArrayList<EntityResource> listResource = new ArrayList<EntityResource>();
	public static ArrayList<EntityCourseNew> listTJCourse = new ArrayList<EntityCourseNew>();
	public static ArrayList<EntityCourseNew> listSubscribeCourse = new ArrayList<EntityCourseNew>();
	public static ArrayList<EntityCourseNew> listJPCourse = new ArrayList<EntityCourseNew>();
	public static ArrayList<EntityCourseNew> listZXCourse = new ArrayList<EntityCourseNew>();
	public static ArrayList<EntityCourseNew> listMyCourse = new ArrayList<EntityCourseNew>();
	public static ArrayList<EntityCourseNew> listCourse = new ArrayList<EntityCourseNew>();
	public static ArrayList<EntitySubscribe> listMySubscribe = new ArrayList<EntitySubscribe>();
	public static ArrayList<EntityCourseSection> listSection = new ArrayList<EntityCourseSection>();
	public static String curCourseID = "";
	public static EntityCourseComment curCourseInfoComment;
	public static EntityCourseNew curCourseInfo = new EntityCourseNew();

	public static ArrayList<EntityDocumentCatalog> listDocumentCatalog = new ArrayList<EntityDocumentCatalog>();
	public static ArrayList<EntityDocumentTypeUnlockCode> listDocumentTypeUnlock = new ArrayList<EntityDocumentTypeUnlockCode>();
	public static ArrayList<EntityDocument> listDocument = new ArrayList<EntityDocument>();
	public static ArrayList<EntityFavouriteObj> listFavouriteObj = new ArrayList<EntityFavouriteObj>();// 收藏夹
	public static ArrayList<EntitySystemMessage> listSysMessage = new ArrayList<EntitySystemMessage>();// 系统通知
	public static String curLiveID = "";
	public static ArrayList<EntityLive> listLive = new ArrayList<EntityLive>();
	public static EntityLive curEntityLive = null;// 当前选中直播
	/**
	 * Starts false. Code that joins a live session is expected to check this flag to avoid joining
	 * twice.
	 */
	public static boolean isLiveCanJoin = false;// 直播是否可加入，防止重复加入

	public static String curStudyMapID = "";
	public static ArrayList<EntityStudyMap> listStudyMap = new ArrayList<EntityStudyMap>();// 学习地图List
	public static ArrayList<EntityStudyMapGrant> listStudyMapAuthSelf = new ArrayList<EntityStudyMapGrant>();// 学习地图=====授权自己===
	public static EntityMapInfo curMapInfo = new EntityMapInfo();// 当前查看学习地图
	public static ArrayList<EntityMapStepInfo> listStudyMapStepInfo = new ArrayList<EntityMapStepInfo>();// 学习地图阶段List
	public static EntityMapTrainInfo curTrainInfo = new EntityMapTrainInfo();// 当前课程详情
	public static EntityVersionInfo objLatestVersionInfo = new EntityVersionInfo();// 当前服务器的版本信息
	public static EntityCourseNew curCourseInfoOffline = new EntityCourseNew();// 当前课程Info对象

	public static ArrayList<EntityCourseNew> listCourseOffline = new ArrayList<EntityCourseNew>();// 课程List
	public static ArrayList<EntityCourseSection> listCourseSectionNewOffline = new ArrayList<EntityCourseSection>();
	public static ArrayList<EntityCourseResource> listCourseResourceOffline = new ArrayList<EntityCourseResource>();
	public static ArrayList<EntityDocument> listDocumentOffline = new ArrayList<EntityDocument>();// 文档List

	public static ArrayList<EntityExam> listExamDoing = new ArrayList<EntityExam>();// 未完成考试
	public static ArrayList<EntityExam> listExamComplete = new ArrayList<EntityExam>();// 已完成考试
	public static EntityExam curExam = new EntityExam();
	public static String curExamID = "";
	public static String curPaperID = "";

	/**
	 * These static references hold adapter objects across screens. clearData nulls both, so any
	 * holder must rebuild them afterwards.
	 */
	public static CourseCatalogAdapter treeAdapter;
	public static DocumentCatalogAdapter treeAdapterDocument;

	public static ArrayList<String> downList = new ArrayList<String>();
	public static ArrayList<String> down_waitThread_list = new ArrayList<String>();
	public static ArrayList<String> down_distroyThread_list = new ArrayList<String>();
	/**
	 * Declared as Object, so each reader must cast an element to the type it expects.
	 */
	public static ArrayList<Object> myThreadList = new ArrayList<Object>();

	public static String lastPlaySectionID = "";// 最后一次观看视频的编号
	public static String lastResourceID = "";// 最后一次阅读文档的ID

	/**
	 * Starts at 1. Together with findPwdEmail it carries state for recovering a password by email,
	 * and clearData resets neither field.
	 */
	public static int findPwdResult = 1;// 邮箱找回密码，是否是一次性的
	public static String findPwdEmail = "";// 邮箱找回密码，记录邮箱信息

	/**
	 * Resets login-bound state: it makes a new empty user, nulls the WeChat objects, blanks the
	 * session and score strings, and empties most cached lists. It does not touch listTJCourse,
	 * listSubscribeCourse, listMyCourse, listMySubscribe, listTjzt, the backup URL stacks, the
	 * current-ID strings, the exam and course "cur" objects or the download lists. Any exception
	 * is printed and swallowed, so a failure partway through leaves the later fields as they were.
	 */
	public static void clearData() {
		try {
			curUser = new EntityUser();
			wechatToken = null;
			wechatUserinfo = null;
			SessionID = "";
			YearScore = "";
			TotalScore = "";
			TotalCredit = "";
			listAd.clear();
			listJPCourse.clear();
			listZXCourse.clear();
			listCourse.clear();
			listCourseCatalog.clear();
			listCourseOffline.clear();
			listCourseResourceOffline.clear();
			listCourseSectionNewOffline.clear();
			listDocument.clear();
			listDocumentCatalog.clear();
			listDocumentOffline.clear();
			listDocumentTypeUnlock.clear();
			listExamComplete.clear();
			listExamDoing.clear();
			listFavouriteObj.clear();
			listLive.clear();
			listPlan.clear();
			listSection.clear();
			listStudyMap.clear();
			listStudyMapAuthSelf.clear();
			listStudyMapStepInfo.clear();
			listSysMessage.clear();
			curOnlineCount = new EntityOnlineCount();
			// From here on these fields are null, not empty, until some other code assigns them
			// again.
			entShowButton = null;
			curPopo = null;
			treeAdapter = null;
			treeAdapterDocument = null;
			stackUrl.clear();
			stackUrlQz.clear();
			listResourceCatalog.clear();
			listResource.clear();
			listZxtsIndex.clear();
			listZxts.clear();
			listZxtsCourse.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when the reset threw, and only asks the VM to collect garbage once references
		// are dropped.
		System.gc();
	}

	/**
	 * Cached across calls so that every caller gets the same PendingIntent instance.
	 */
	private static PendingIntent pi;

	/**
	 * The first call builds the intent with the given context. Later calls ignore their context
	 * and return the cached object. Request code 0 and flags 0 identify the PendingIntent to the
	 * system.
	 */
	public static PendingIntent getPi(Context context) {
		if (pi == null) {
			Intent innerintent = new Intent(context, ChangeService.class);
			pi = PendingIntent.getService(context, 0, innerintent, 0);
		}
		return pi;
	}
}
