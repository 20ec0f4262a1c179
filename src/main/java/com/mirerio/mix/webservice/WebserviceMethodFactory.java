/*
 * Builds the GET request URLs for the app's server actions. Each METHOD_ constant is a format
 * template: the server address and action name, then the MemberID and CustomerID slots, then the
 * action's own parameters. Each getter passes its arguments, encoded where they are text, to
 * url(). url() puts the current user's two IDs in front of those arguments, formats the template
 * and appends the session ID. The public static page-index fields and FAVOURITE_TAGID are shared
 * mutable state that some getters read when called, so callers set them before asking for a URL.
 */
package com.mirerio.mix.webservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.GlobalData;

public class WebserviceMethodFactory {
	// 服务器的空GUID
	public static final String UUID_EMPTY = "00000000-0000-0000-0000-000000000000";

	// 分页
	public static int PAGEINDEX_COURSE = 1;
	/**
	 * Page indexes start at 1 and are read at call time by the list getters; the sizes are fixed
	 * at 10 and fill the PageSize slot of PAGE.
	 */
	public static final int PAGESIZE_COURSE = 10;
	public static int PAGEINDEX_COURSE_MY = 1;
	public static final int PAGESIZE_COURSE_MY = 10;
	public static int PAGEINDEX_DOCUMENT = 1;
	public static final int PAGESIZE_DOCUMENT = 10;
	public static int PAGEINDEX_EXAM_DOING = 1;
	public static final int PAGESIZE_EXAM_DOING = 10;
	public static int PAGEINDEX_EXAM_COMPLETE = 1;
	public static final int PAGESIZE_EXAM_COMPLETE = 10;
	/**
	 * No live page size is declared; GetLiveListMethod pairs this index with PAGESIZE_COURSE.
	 */
	public static int PAGEINDEX_LIVE = 1;
	public static int PAGEINDEX_RESOURCE_99XB = 1;
	public static final int PAGESIZE_RESOURCE_99XB = 10;
	public static int PAGEINDEX_FAVOURITE = 1;
	public static final int PAGESIZE_FAVOURITE = 10;
	/**
	 * GetSysMessageListMethod pairs this index with PAGESIZE_FAVOURITE.
	 */
	public static int PAGEINDEX_SYSMESSAGE = 1;

	// 筛选、排序、目录
	public static int FILTER_COURSE = 0;
	public static int SORT_COURSE = 0;
	public static int FILTER_DOCUMENT = 0;
	public static int SORT_DOCUMENT = 0;
	public static int FILTER_RESOURCE = 0;
	public static int SORT_RESOURCE = 0;
	public static String COURSE_MENU_CUR_TYPE_ID = UUID_EMPTY;
	public static String DOCUMENT_MENU_CUR_TYPE_ID = UUID_EMPTY;
	public static String RESOURCE_MENU_CUR_TYPE_ID = UUID_EMPTY;
	public static String PASS_COURSE = "";
	public static String TAGNAME_COURSE = "";
	/**
	 * GetFavouriteListMethod encodes this value into the final %s of METHOD_FAVOURITE_LIST.
	 */
	public static String FAVOURITE_TAGID = UUID_EMPTY;
	/**
	 * Values for the IsRead %d slot of METHOD_MESSAGE_COUNT and METHOD_MESSAGE_LIST.
	 */
	public static final int PARAMVALUE_SYSMESSAGE_ISREAD_UNREAD = 0;
	public static final int PARAMVALUE_SYSMESSAGE_ISREAD_READ = 1;
	public static int CourseCatalogLevel = 1;
	public static int DocumentCatalogLevel = 1;
	public static int ResourceCatalogLevel = 1;

	/**
	 * The server address becomes part of every format string, because each template starts with A.
	 */
	private static final String A = ConfigUtil.SERVER_IP_ASHX + "Action=";
	/**
	 * Every template puts USER directly after its action name, so its two %s slots are the first
	 * two format arguments; url() fills them as all[0] and all[1].
	 */
	private static final String USER = "&MemberID=%s&CustomerID=%s";
	/**
	 * These are %d slots, so the arguments must be integers; a String here makes String.format
	 * throw IllegalFormatConversionException.
	 */
	private static final String PAGE = "&PageIndex=%d&PageSize=%d";
	/**
	 * All four slots are %s; filter and sort are Integers passed through number(), so a null
	 * filter becomes "&Filter=" with an empty value.
	 */
	private static final String LIST = "&Filter=%s&Sort=%s&CatalogID=%s&Keyword=%s";

	// 登录
	public static final String METHOD_LOGIN = A + "Login" + USER + "&CustomerCode=%s&UserAccount=%s&Password=%s";
	/**
	 * Actions that take nothing but the user need no arguments from the caller; url() supplies
	 * both slots.
	 */
	public static final String METHOD_MEMBER_SCORE = A + "MemberScore" + USER;
	public static final String METHOD_FIND_PASSWORD = A + "FindPassword" + USER + "&UserAccount=%s&CustomerCode=%s";
	public static final String METHOD_VERSION_INFO = A + "VersionInfo" + USER + "&VersionCode=%s&VersionName=%s";
	public static final String METHOD_REGISTER_PUSH = A + "RegisterPush" + USER + "&UserID=%s&ChannelID=%s&IsLogin=%s";
	public static final String METHOD_ONLINE_COUNT = A + "OnlineCount" + USER;
	/**
	 * The three third-party account templates share one parameter tail, so their getters pass
	 * snsCode, openid and unionid in the same order.
	 */
	public static final String METHOD_THIRD_LOGIN = A + "ThirdLogin" + USER + "&SnsCode=%s&OpenID=%s&Unionid=%s";
	public static final String METHOD_BIND_THIRD = A + "BindThirdPartyAccount" + USER + "&SnsCode=%s&OpenID=%s&Unionid=%s";
	public static final String METHOD_REMOVE_THIRD = A + "RemoveThirdPartyAccount" + USER + "&SnsCode=%s&OpenID=%s&Unionid=%s";
	public static final String METHOD_REGISTER_USER = A + "RegisterUser" + USER + "&SnsCode=%s&OpenID=%s&UserName=%s&Company=%s&Mobile=%s&VCode=%s&Unionid=%s";
	public static final String METHOD_VERIFICATION_CODE = A + "CreateVerificationCode" + USER + "&Mobile=%s";
	// 首页
	public static final String METHOD_ADD_FEEDBACK = A + "AddFeedback" + USER + "&Content=%s";
	public static final String METHOD_MESSAGE_SET_ALL_READ = A + "SetMessageAllRead" + USER;
	public static final String METHOD_MESSAGE_COUNT = A + "MessageCount" + USER + "&IsRead=%d";
	public static final String METHOD_MESSAGE_LIST = A + "MessageList" + USER + "&IsRead=%d" + PAGE;
	public static final String METHOD_PLAN_LIST = A + "PlanList" + USER;
	public static final String METHOD_QR = A + "QrInfo" + USER + "&RID=%s&RType=%s";
	public static final String METHOD_AD_LIST = A + "AdList" + USER + "&Count=%d";
	public static final String METHOD_WELCOME_AD = A + "WelcomeAd" + USER;
	public static final String METHOD_BUBBLE = A + "Bubble" + USER;
	public static final String METHOD_AUTHORIZATION_TASK = A + "AuthorizationTask" + USER + "&BubbleID=%s&Type=%s&Content=%s&BatchID=%s&Creator=%s";
	// 课程
	public static final String METHOD_ADD_STUDY_RECORD = A + "AddStudyRecord" + USER + "&CourseID=%s";
	public static final String METHOD_COURSE_RESOURCE = A + "CourseResource" + USER + "&CourseID=%s";
	public static final String METHOD_COURSE_SECTION = A + "CourseSection" + USER + "&CourseID=%s";
	public static final String METHOD_COURSE_INFO = A + "CourseInfo" + USER + "&CourseID=%s";
	/**
	 * Eleven slots in all: two from USER, four from LIST, three course ones and two from PAGE.
	 * url() adds two, so callers pass nine, the last two integers.
	 */
	public static final String METHOD_COURSE_LIST = A + "CourseList" + USER + LIST + "&Tag=%s&IsPass=%s&RelationCourseList=%s" + PAGE;
	public static final String METHOD_COURSE_LIST_MY = A + "MyCourseList" + USER + PAGE;
	public static final String METHOD_COURSE_ADD_STUDY_COUNT = A + "AddCourseStudyCount" + USER + "&CourseID=%s";
	public static final String METHOD_COURSE_COMMENT = A + "CourseComment" + USER + "&CourseID=%s";
	public static final String METHOD_ADD_COURSE_COMMENT = A + "AddCourseComment" + USER + "&CourseID=%s&Comment=%s&Score=%d";
	public static final String METHOD_COURSE_CATALOG = A + "CourseCatalog" + USER;
	// 文档
	public static final String METHOD_DOCUMENT_LIST = A + "DocumentList" + USER + LIST + PAGE;
	public static final String METHOD_DOCUMENT_CATALOG = A + "DocumentCatalog" + USER;
	// 考试
	public static final String METHOD_EXAM_SIGN_UP = A + "ExamSignUp" + USER + "&TestingID=%s";
	public static final String METHOD_EXAM_INFO = A + "ExamInfo" + USER + "&TestingID=%s";
	public static final String METHOD_EXAM_LIST = A + "ExamList" + USER + "&Type=%d&Keyword=%s" + PAGE;
	// 收藏
	public static final String METHOD_DELETE_FAVOURITE = A + "DeleteFavourite" + USER + "&KeyID=%s&TagID=%s";
	/**
	 * The trailing "%s%s" takes a parameter fragment and its value, both supplied by
	 * GetFavouriteListMethod.
	 */
	public static final String METHOD_FAVOURITE_LIST = A + "FavouriteList" + USER + PAGE + "%s%s";
	public static final String METHOD_ADD_FAVOURITE_TAG = A + "AddFavourite" + USER + "&KeyID=%s&Title=%s&TagName=%s&FavoriteType=%d";
	public static final String METHOD_FAVOURITE_TAG_LIST = A + "FavouriteTagList" + USER;
	// 直播
	public static final String METHOD_LIVE_LIST = A + "LiveList" + USER + "&Keyword=%s" + PAGE;
	public static final String METHOD_LIVE_INFO = A + "LiveInfo" + USER + "&VCID=%s";
	public static final String METHOD_LIVE_CAN_JOIN = A + "LiveCanJoin" + USER + "&VCID=%s";
	public static final String METHOD_LIVE_MEMBER_JOIN = A + "LiveMemberJoin" + USER + "&VCID=%s";
	// 资源
	public static final String METHOD_ADD_RESOURCE_STUDY_RECORD = A + "AddResourceStudyRecord" + USER + "&ResourceID=%s&StudyTimeLength=%d";
	public static final String METHOD_RESOURCE_CATALOG = A + "ResourceCatalog" + USER;
	/**
	 * PublishUserID is a %d slot, so GetResourceListByFilterFor99XB passes an int rather than an
	 * encoded string.
	 */
	public static final String METHOD_RESOURCE_LIST = A + "ResourceList" + USER + LIST + "&PublishUserID=%d" + PAGE;
	// 学习地图
	public static final String METHOD_STUDY_MAP_LIST = A + "StudyMapList" + USER;
	public static final String METHOD_STUDY_MAP_AUTH_SELF = A + "StudyMapAuthSelfList" + USER + "&PlanType=%s";
	public static final String METHOD_STUDY_MAP_INFO = A + "StudyMapInfo" + USER + "&PlanID=%s&BatchID=%s";
	public static final String METHOD_STUDY_MAP_STEP = A + "StudyMapStepInfo" + USER + "&PlanID=%s&BatchID=%s";
	public static final String METHOD_STUDY_MAP_TRAIN = A + "StudyMapTrainInfo" + USER + "&PlanID=%s";
	// 专项提升
	public static final String METHOD_ZXTS_LIST = A + "ZxtsList" + USER + "&Index=%d";
	public static final String METHOD_TJZT_LIST = A + "TjztList" + USER;
	public static final String METHOD_ZXTS_INFO = A + "ZxtsInfo" + USER + "&SpecialID=%s";

	/**
	 * 填入当前用户与参数，并附上SessionID
	 */
	private static String url(String method, Object... args) {
		// Argument order must match the template: the user's two IDs first, then the caller's
		// arguments. Extra arguments are ignored by String.format; too few throw
		// MissingFormatArgumentException.
		Object[] all = new Object[args.length + 2];
		// A null GlobalData.curUser throws NullPointerException here, so a current user must be
		// set before any getter runs, login included.
		all[0] = encode(GlobalData.curUser.MemberID);
		all[1] = encode(GlobalData.curUser.CustomerID);
		System.arraycopy(args, 0, all, 2, args.length);
		// Only the template is a format string. Encoded values such as "%E4" are arguments and are
		// not read as format codes. Example: url(METHOD_COURSE_INFO, "abc") gives SERVER_IP_ASHX +
		// "Action=CourseInfo&MemberID=m&CustomerID=c&CourseID=abc&SessionID=s". A null session ID
		// leaves "&SessionID=" empty.
		return String.format(method, all) + "&SessionID=" + encode(GlobalData.SessionID);
	}

	/**
	 * 用户输入的文字需编码（参数直接拼入URL）；null为空
	 */
	private static String encode(String text) {
		try {
			// Null becomes "" so no "null" text reaches the URL; a space becomes "+" and non-ASCII
			// characters become %XX escapes of their UTF-8 bytes, e.g. "a b" becomes "a+b".
			return text == null ? "" : URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run; if it
			// did, the text would go into the URL unencoded.
			return text;
		}
	}

	/**
	 * Used for the Integer filter and sort values, which go into %s slots; null gives an empty
	 * parameter instead of a NullPointerException.
	 */
	private static String number(Integer value) {
		return value == null ? "" : value.toString();
	}

	public static String GetLoginMethod() {
		// The credentials come from curUser as well as the two IDs, so they must be stored on
		// curUser before this URL is built.
		return url(METHOD_LOGIN, encode(GlobalData.curUser.CustomerCode), encode(GlobalData.curUser.UserAccount), encode(GlobalData.curUser.Password));
	}

	public static String GetMemberScoreMethod() {
		return url(METHOD_MEMBER_SCORE);
	}

	public static String GetFindPassword(String account, String customerCode) {
		return url(METHOD_FIND_PASSWORD, encode(account), encode(customerCode));
	}

	public static String GetVersionInfo() {
		// VERSION_CODE goes into its %s slot as it stands, without encode().
		return url(METHOD_VERSION_INFO, GlobalData.VERSION_CODE, encode(GlobalData.VERSION_NAME));
	}

	public static String GetRegisterPush(String userID, String channelID, String isLogin) {
		return url(METHOD_REGISTER_PUSH, encode(userID), encode(channelID), encode(isLogin));
	}

	public static String GetOnlineCount() {
		return url(METHOD_ONLINE_COUNT);
	}

	public static String GetUrlMemgerThirdLogin(String snsCode, String openid, String unionid) {
		return url(METHOD_THIRD_LOGIN, encode(snsCode), encode(openid), encode(unionid));
	}

	public static String GetUrlBindThirdPartyAccount(String snsCode, String openid, String unionid) {
		return url(METHOD_BIND_THIRD, encode(snsCode), encode(openid), encode(unionid));
	}

	public static String GetUrlRemoveThirdPartyAccount(String snsCode, String openid, String unionid) {
		return url(METHOD_REMOVE_THIRD, encode(snsCode), encode(openid), encode(unionid));
	}

	public static String GetUrlRegisterUser(String snsCode, String openid, String username, String company, String mobile, String vcode, String unionid) {
		return url(METHOD_REGISTER_USER, encode(snsCode), encode(openid), encode(username), encode(company), encode(mobile), encode(vcode), encode(unionid));
	}

	public static String CreateVerificationCode(String tel) {
		return url(METHOD_VERIFICATION_CODE, encode(tel));
	}

	public static String GetAddFeedBack(String content) {
		return url(METHOD_ADD_FEEDBACK, encode(content));
	}

	public static String GetSysMessageSetAllRead() {
		return url(METHOD_MESSAGE_SET_ALL_READ);
	}

	public static String GetMessageMethod(int readtype) {
		// readtype fills a %d slot; PARAMVALUE_SYSMESSAGE_ISREAD_UNREAD and _READ are its two
		// declared values.
		return url(METHOD_MESSAGE_COUNT, readtype);
	}

	public static String GetSysMessageListMethod(int isRead) {
		// The page comes from PAGEINDEX_SYSMESSAGE, so a caller moves to the next page by raising
		// that field first.
		return url(METHOD_MESSAGE_LIST, isRead, PAGEINDEX_SYSMESSAGE, PAGESIZE_FAVOURITE);
	}

	public static String GetPlanListMethod() {
		return url(METHOD_PLAN_LIST);
	}

	public static String GetQrList(String rid, String rtype) {
		return url(METHOD_QR, encode(rid), encode(rtype));
	}

	public static String GetAdList(int adCount) {
		return url(METHOD_AD_LIST, adCount);
	}

	public static String GetWelcomeAd() {
		return url(METHOD_WELCOME_AD);
	}

	public static String GetBubble() {
		return url(METHOD_BUBBLE);
	}

	public static String GetAuthorizationTask(String bubbleID, String type, String content, String batchID, String creator) {
		return url(METHOD_AUTHORIZATION_TASK, encode(bubbleID), encode(type), encode(content), encode(batchID), encode(creator));
	}

	/**
	 * 学习记录随POST的SectionStudyRecord提交
	 */
	public static String GetUrlAddStudyRecord(String courseID, String sectionStudyRecord) {
		return url(METHOD_ADD_STUDY_RECORD, encode(courseID));
	}

	public static String GetCourseResourceMethod(String courseID) {
		return url(METHOD_COURSE_RESOURCE, encode(courseID));
	}

	public static String GeCourseResourceListFor99XB(String courseID) {
		// Returns exactly the URL of GetCourseResourceMethod.
		return GetCourseResourceMethod(courseID);
	}

	public static String GetCourseSectionMethod(String courseID) {
		return url(METHOD_COURSE_SECTION, encode(courseID));
	}

	public static String GetCourseInfoMethod(String courseID) {
		return url(METHOD_COURSE_INFO, encode(courseID));
	}

	public static String GetCourseListMethod(Integer filter, Integer sort, String catalogID, String keyword) {
		// The three course-specific parameters default to "", which encode() leaves empty, so the
		// URL carries "&Tag=&IsPass=&RelationCourseList=".
		return GetCourseListMethod(filter, sort, catalogID, keyword, "", "", "");
	}

	public static String GetCourseListMethod(Integer filter, Integer sort, String catalogID, String keyword, String tag, String isPass, String relationCourseList) {
		// PAGEINDEX_COURSE is read now, so the page requested is whatever the field holds at this
		// call.
		return url(METHOD_COURSE_LIST, number(filter), number(sort), encode(catalogID), encode(keyword), encode(tag), encode(isPass), encode(relationCourseList),
				PAGEINDEX_COURSE, PAGESIZE_COURSE);
	}

	public static String GetCourseListMethodFor99XB(Integer filter, Integer sort, String catalogID, String condition, String tag, String isPass, String relationCourseList) {
		// Passes condition into the Keyword slot; the URL is the same as GetCourseListMethod with
		// those arguments.
		return GetCourseListMethod(filter, sort, catalogID, condition, tag, isPass, relationCourseList);
	}

	/**
	 * 精品/推荐课程，取第一页
	 */
	public static String GetTJCourseListMethodFor99XB(Integer filter, Integer sort, String catalogID, String keyword) {
		// The page is fixed at 1, whatever PAGEINDEX_COURSE holds. The empty strings need no
		// encoding, so they are passed raw.
		return url(METHOD_COURSE_LIST, number(filter), number(sort), encode(catalogID), encode(keyword), "", "", "", 1, PAGESIZE_COURSE);
	}

	/**
	 * 最新课程，取第一页
	 */
	public static String GetZXCourseListMethodFor99XB(Integer filter, Integer sort, String catalogID, String keyword) {
		// Produces the same URL as GetTJCourseListMethodFor99XB for the same arguments.
		return GetTJCourseListMethodFor99XB(filter, sort, catalogID, keyword);
	}

	public static String GetCourseListMyMethod() {
		// Reads PAGEINDEX_COURSE_MY at call time; GetMyCourseListMethodFor99XB returns this same
		// URL.
		return url(METHOD_COURSE_LIST_MY, PAGEINDEX_COURSE_MY, PAGESIZE_COURSE_MY);
	}

	public static String GetMyCourseListMethodFor99XB() {
		return GetCourseListMyMethod();
	}

	public static String GetCourseAddStudyCountMethod(String courseID) {
		return url(METHOD_COURSE_ADD_STUDY_COUNT, encode(courseID));
	}

	public static String GetCourseCommentMethod(String courseID) {
		return url(METHOD_COURSE_COMMENT, encode(courseID));
	}

	public static String GetAddCourseCommentMethod(String courseID, String comment, int score) {
		// score fills a %d slot, while the comment text is encoded because it goes straight into
		// the query.
		return url(METHOD_ADD_COURSE_COMMENT, encode(courseID), encode(comment), score);
	}

	public static String GetCourseCatalogMethod() {
		return url(METHOD_COURSE_CATALOG);
	}

	public static String GetDocumentListMethod(Integer filter, Integer sort, String catalogID, String keyword) {
		// Same LIST layout as the course list, without the course-specific slots; the page comes
		// from PAGEINDEX_DOCUMENT.
		return url(METHOD_DOCUMENT_LIST, number(filter), number(sort), encode(catalogID), encode(keyword), PAGEINDEX_DOCUMENT, PAGESIZE_DOCUMENT);
	}

	public static String GetDocumentCatalogMethod() {
		return url(METHOD_DOCUMENT_CATALOG);
	}

	public static String GetExamSignUpMethod(String examID) {
		return url(METHOD_EXAM_SIGN_UP, encode(examID));
	}

	public static String GetExamInfoMethod(String examID) {
		return url(METHOD_EXAM_INFO, encode(examID));
	}

	/**
	 * 1 进行中的考试
	 */
	public static String GetExamListDoingMethod(int type) {
		// The keyword is fixed empty, and the page comes from the doing-exam index and size.
		return url(METHOD_EXAM_LIST, type, "", PAGEINDEX_EXAM_DOING, PAGESIZE_EXAM_DOING);
	}

	/**
	 * 2 已完成的考试
	 */
	public static String GetExamListCompleteMethod(int type) {
		// The keyword is fixed empty; the completed list keeps its own page index, separate from
		// the doing list.
		return url(METHOD_EXAM_LIST, type, "", PAGEINDEX_EXAM_COMPLETE, PAGESIZE_EXAM_COMPLETE);
	}

	/**
	 * 0 全部考试（搜索）
	 */
	public static String GetExamListMethod(int type, String keyword) {
		// The search shares PAGEINDEX_EXAM_DOING and PAGESIZE_EXAM_DOING with
		// GetExamListDoingMethod.
		return url(METHOD_EXAM_LIST, type, encode(keyword), PAGEINDEX_EXAM_DOING, PAGESIZE_EXAM_DOING);
	}

	public static String GetDeleteFavourite(String keyID, String tagID) {
		return url(METHOD_DELETE_FAVOURITE, encode(keyID), encode(tagID));
	}

	/**
	 * tagid为参数片段"&TagID="，其值取自FAVOURITE_TAGID
	 */
	public static String GetFavouriteListMethod(String tagid) {
		// tagid is put into the URL unencoded as the fragment, and FAVOURITE_TAGID is encoded as
		// its value. Example: tagid "&TagID=" with tag "x" ends the URL with
		// "&PageSize=10&TagID=x&SessionID=...".
		return url(METHOD_FAVOURITE_LIST, PAGEINDEX_FAVOURITE, PAGESIZE_FAVOURITE, tagid, encode(FAVOURITE_TAGID));
	}

	public static String GetAddFavouriteTagMethod(String keyID, String title, String tagName, int favType) {
		return url(METHOD_ADD_FAVOURITE_TAG, encode(keyID), encode(title), encode(tagName), favType);
	}

	public static String GetFavouriteTagListMethod() {
		return url(METHOD_FAVOURITE_TAG_LIST);
	}

	public static String GetLiveListMethod(String keyword) {
		// The page size is PAGESIZE_COURSE, that is 10.
		return url(METHOD_LIVE_LIST, encode(keyword), PAGEINDEX_LIVE, PAGESIZE_COURSE);
	}

	public static String GetLiveInfo(String liveID) {
		return url(METHOD_LIVE_INFO, encode(liveID));
	}

	public static String GetLiveCanJoin(String liveID) {
		return url(METHOD_LIVE_CAN_JOIN, encode(liveID));
	}

	public static String GetLiveMemberJoin(String liveID) {
		return url(METHOD_LIVE_MEMBER_JOIN, encode(liveID));
	}

	public static String AddResourceStudyRecordFor99XB(String resourceID, int studyTimeLength) {
		// studyTimeLength fills a %d slot and is passed as a number.
		return url(METHOD_ADD_RESOURCE_STUDY_RECORD, encode(resourceID), studyTimeLength);
	}

	public static String GetResourceCatalogListFor99XB() {
		return url(METHOD_RESOURCE_CATALOG);
	}

	public static String GetResourceListByFilterFor99XB(Integer filter, Integer sort, String catalogID, String condition, int publishUserID) {
		// filter and sort go through number() into %s slots; publishUserID goes into the %d slot
		// ahead of the page pair.
		return url(METHOD_RESOURCE_LIST, number(filter), number(sort), encode(catalogID), encode(condition), publishUserID,
				PAGEINDEX_RESOURCE_99XB, PAGESIZE_RESOURCE_99XB);
	}

	public static String GetStudyMapList() {
		return url(METHOD_STUDY_MAP_LIST);
	}

	public static String GetStudyMapAuthSelfList(String type) {
		return url(METHOD_STUDY_MAP_AUTH_SELF, encode(type));
	}

	public static String GetStudyMapInfo(String planID, String batchID) {
		return url(METHOD_STUDY_MAP_INFO, encode(planID), encode(batchID));
	}

	public static String GetStudyMapStepInfo(String planID, String batchID) {
		return url(METHOD_STUDY_MAP_STEP, encode(planID), encode(batchID));
	}

	public static String GetStudyMapTrainInfo(String planID) {
		return url(METHOD_STUDY_MAP_TRAIN, encode(planID));
	}

	public static String GetZxtsListUrl() {
		// Index 0 here; GetZxtsListUrlForIndex passes 1 to the same template.
		return url(METHOD_ZXTS_LIST, 0);
	}

	/**
	 * 首页的专项提升
	 */
	public static String GetZxtsListUrlForIndex() {
		return url(METHOD_ZXTS_LIST, 1);
	}

	public static String GetTjztListUrl() {
		return url(METHOD_TJZT_LIST);
	}

	public static String GetZxtsInfo(String id) {
		return url(METHOD_ZXTS_INFO, encode(id));
	}
}
