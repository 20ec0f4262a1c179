/*
 * Plays an offline course page from local storage inside a WebView and answers that page's
 * JavaScript calls from a local database. onCreate picks the orientation from the intent and
 * inflates the layout. init then builds a file: URL from the global current course and user plus
 * the intent's section id, after initWebview has configured the WebView and registered
 * WebAppInterface under the name "Android". The page reads XML from the "course" and
 * "course_chapter_new" tables through getcourse and getcoursesection, writes playback back through
 * updatecoursesection, and asks to close through exit. A "finish" broadcast or the back key also
 * ends the screen.
 */
package com.mirerio.mix.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanraTro.R;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.ConvertUtil;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class WebviewOfflineActivity extends Activity implements View.OnClickListener {


	private WebView wv;
	private LinearLayout layout_loading;
	private RelativeLayout layout_webview;

	/**
	 * Stays "landscape" unless the intent supplies an orientation; any other supplied value
	 * selects portrait.
	 */
	private String ORIENTATION = "landscape";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this runs first, ahead of
		// super.onCreate too.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The launching intent must carry extras, because bundle is used without a null check here
		// and again in init.
		Bundle bundle = getIntent().getExtras();
		ORIENTATION = bundle.getString("orientation",
				"landscape");
		if (bundle.getString("orientation") != null) {
			if (ORIENTATION.equals("landscape"))
				this.setRequestedOrientation(0);// 0横屏1竖屏显示
			else
				this.setRequestedOrientation(1);
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);
		this.init();

		IntentFilter myIntentFilter = new IntentFilter();  
		myIntentFilter.addAction("finish");  
		// Registering here pairs with unregisterReceiver in onDestroy; any "finish" broadcast sent
		// while this screen exists closes it.
		registerReceiver(mFinishReceiver, myIntentFilter);  
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mFinishReceiver);
	}

	private void init() {

		// Publishes this activity through a static field so other code can reach the current
		// context.
		Constant.mContext = this;

		layout_webview = (RelativeLayout) findViewById(R.id.layout_webview);
		layout_loading = (LinearLayout) findViewById(R.id.loading);

		this.wv = (WebView) findViewById(R.id.wv_common);

		initWebview();

		// Example: with courseid 12, memberid 5, customerid 3 and name Ann, the string ends
		// "...courseOfflineV2.htm?courseid=12&memberid=5&customerid=3&name=Ann&client=android&sectionid=",
		// and the section id is appended below. GlobalData.curUser must be set before this screen
		// opens.
		String url = "file:" + ConfigUtil.GetVideoNamePrefix() + "mixplayer/Course/MobilePlay/courseOfflineV2.htm?courseid=" + GlobalData.curCourseID + "&memberid=" + GlobalData.curUser.MemberID + "&customerid=" + GlobalData.curUser.CustomerID + "&name=" + GlobalData.curUser.RealName + "&client=android&sectionid=";
		
		Bundle bundle = this.getIntent().getExtras();
		String urltemp = bundle.getString("url");
		Util.LogE("url:" + urltemp);
		// Defaults to "", so without the extra the URL ends in an empty "sectionid=".
		String sectionid = bundle.getString("sectionID", "");

		wv.loadUrl(url + sectionid);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Forwarding pause and resume lets the page's timers and media stop and restart with the
		// activity.
		wv.onPause();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		wv.onResume();
	}
	
	private void initWebview(){
		WebSettings mWebSettings = wv.getSettings();
		// Required, since the page reaches WebAppInterface only through script.
		mWebSettings.setJavaScriptEnabled(true);

		mWebSettings.setLightTouchEnabled(true);
		// Used only for pages that declare no encoding of their own.
		mWebSettings.setDefaultTextEncodingName("gbk");


		mWebSettings.setSaveFormData(true);
		mWebSettings.setPluginState(WebSettings.PluginState.ON);// 可以使用插件
		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Set cache size to 8 mb
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8);

		// Enable HTML5 support
		String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		mWebSettings.setAppCachePath(appCachePath);
		// Needed because the page is loaded from a file: URL.
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setAppCacheEnabled(true);
		// Pages are always loaded fresh from their source rather than from the cache configured
		// above.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);


		wv.setHapticFeedbackEnabled(false);
		wv.setDrawingCacheEnabled(true);

		wv.getSettings().setAppCacheEnabled(true);

		// Exposes the bridge to the page as window.Android. Only methods marked
		// @JavascriptInterface are callable, and they run on the WebView's background bridge
		// thread rather than the UI thread.
		wv.addJavascriptInterface(new WebAppInterface(), "Android");

		wv.setWebChromeClient(new WebChromeClient() {
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
			}
		});
		
		// Shows the loading overlay whenever a page starts and hides it when the page finishes.
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view,
					String url) {
				// 加载完毕后隐藏等待提示
				super.onPageFinished(view, url);
				layout_loading.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view,
					String url, Bitmap favicon) {
				// 开始加载网页时显示等待提示
				super.onPageStarted(view, url, favicon);
				layout_loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view,
					int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
	}

	@Override
	public void onClick(View view) {

	}


	/**
	 * Each data method builds its XML by string concatenation and closes the shared CommonDAO
	 * before returning.
	 */
	class WebAppInterface {
		Context mContext;

		@Override
		@JavascriptInterface
		public String toString() {
			// Marked callable so script that converts the bridge object to a string gets
			// "injectedObject".
			return "injectedObject";
		}

		@JavascriptInterface
		public String getcourse(String id) {
			Util.LogE("调用了getcourse:" + id);
			String result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			result += "<Course>";

			CommonDAO dao = CommonDAO.getInstance(WebviewOfflineActivity.this);
			dao.openRead();
			
			Cursor cs = null;
			
			try{
				
				cs = dao.get("course", null, " CourseID=? ", new String[]{id}, null, null, null);
				
				//并没有循环，因为知道这里只会返回一个记录
				if (cs.moveToNext()) {
					
					result += "<CourseID>" + id + "</CourseID>";
					result += "<CourseName>" + escapeXml(cs.getString(cs.getColumnIndex("CourseName"))) + "</CourseName>";
					
					result += "<SerialNumber>" + cs.getString(cs.getColumnIndex("SerialNumber")) + "</SerialNumber>";
					result += "<CourseType>" + cs.getString(cs.getColumnIndex("CourseType")) + "</CourseType>";
					
					String LastStudySectionID = cs.getString(cs.getColumnIndex("LastStudySectionID"));
					
					// The href depends on the global offline course type. Type 1 gives an MD5
					// folder name followed by "/", type 4 gives an empty element, and any other
					// type leaves the element out.
					if (GlobalData.curCourseInfoOffline.getCourseType() == 1) {
						result += "<CourseHref>" + Util.MD5(FileUtil.getFileNameFromUrl(FileUtil.getFileNameFromUrl(cs.getString(cs.getColumnIndex("ZipFile"))))) + "/" + "</CourseHref>";

					}else if(GlobalData.curCourseInfoOffline.getCourseType() == 4){
						result += "<CourseHref></CourseHref>";
					}
				}
				result += "</Course>";
				Util.LogD("课程信息:" + result);
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				// The cursor is closed only if it was opened and is still open, but the DAO is
				// closed on every path.
				if(cs != null && !cs.isClosed())
					cs.close();
				dao.close();
			}
			
			Util.LogE("调用了getcourse:" + result);
			return result;
		}



		@JavascriptInterface
		public String getcoursesection(String courseid, String memberid) {
			Util.LogE("调用了getcoursesection:" + courseid);
			String result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			result += "<CourseSection>";

			CommonDAO dao = CommonDAO.getInstance(WebviewOfflineActivity.this);
			dao.openRead();
			
			try{
				
				Cursor cs = dao.get("course", null, " CourseID=? ", new String[]{courseid}, null, null, null);
				String LastStudySectionID = "";
				//并没有循环，因为知道这里只会返回一个记录
				if (cs.moveToNext()) {
					
					LastStudySectionID = cs.getString(cs.getColumnIndex("LastStudySectionID"));
					
				}
				// The cursor variable is reused for the chapter query, so the first cursor is
				// closed before it is reassigned.
				cs.close();
				
				cs = dao.get("course_chapter_new", null, " CourseID=? ", new String[]{courseid}, null, null, null);
				List<String> expanded = new ArrayList<String>();
				while (cs.moveToNext()) {
					
					result += "<Section>";
					result += "<SectionID>" + cs.getString(cs.getColumnIndex("SectionID")) + "</SectionID>";
					result += "<ScoTitle>" + escapeXml(cs.getString(cs.getColumnIndex("ScoTitle"))) + "</ScoTitle>";
					
					if (GlobalData.curCourseInfoOffline.getCourseType() == 1) {
						result += "<ScoHref>" + cs.getString(cs.getColumnIndex("ScoHref"))+"</ScoHref>";
						
					}else if(GlobalData.curCourseInfoOffline.getCourseType() == 4){
						// For type 4 the href is prefixed with the MD5 of the file name taken from
						// Zipfile. A ScoHref of index.html becomes "<hash>/index.html".
						String scohref = cs.getString(cs.getColumnIndex("ScoHref"));
						String zipfile = cs.getString(cs.getColumnIndex("Zipfile"));
						zipfile = Util.MD5(FileUtil.getFileNameFromUrl(zipfile));
						scohref = zipfile + "/" + scohref;
						result += "<ScoHref>" + scohref + "</ScoHref>";
					}
					result += "<ScoNumber>" + cs.getString(cs.getColumnIndex("ScoNumber")) + "</ScoNumber>";
					result += "<RunStatus>" + cs.getString(cs.getColumnIndex("RunStatus")) + "</RunStatus>";
					result += "<Score>0</Score>";
					result += "<TotalRunTime>" + cs.getString(cs.getColumnIndex("RunTime")) + "</TotalRunTime>";
					result += "<SecLength>" + cs.getString(cs.getColumnIndex("SecLength")) + "</SecLength>";
					result += "<Location>" + cs.getString(cs.getColumnIndex("Location")) + "</Location>";
					result += "<SuspendData></SuspendData>";
					result += "<Progress>0</Progress>";
					
					// The null check covers a missing course row or a null column, in which case
					// every section is marked false.
					if(LastStudySectionID != null && LastStudySectionID.equals(cs.getString(cs.getColumnIndex("SectionID")))){
						result += "<IsStartSection>true</IsStartSection>";
					}else{
						result += "<IsStartSection>false</IsStartSection>";
					}
					result += "</Section>";
				}
				cs.close();

			// Appended inside the try, so an exception leaves the document without its closing
			// tag.
			result += "</CourseSection>";
			Util.LogE("返回了章节信息:" + result);
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				dao.close();
			}

			return result;

		}

		/**
		 * 更新播放的结果
		 */
		@JavascriptInterface
		public String updatecoursesection(String SectionID, String memberID, int runtime, int totalruntime, int progress, String runStatus, int score,
				String location, String SuspendData, String UpdateTime) {
			// Writes one chapter row selected by SectionID. Location goes through
			// ConvertUtil.GetInt32 with 0 as its default argument. RunTime is accumulated, so a
			// stored 120 plus a runtime of 30 becomes 150. RunStatus is escaped and placed in
			// quotes, and Updatedate is set to the local time.
			Util.LogE("SectionID:" + SectionID);
			Util.LogE("memberID:" + memberID);
			Util.LogE("runtime:" + runtime);
			Util.LogE("totalruntime:" + totalruntime);
			Util.LogE("progress:" + progress);
			Util.LogE("runStatus:" + runStatus);
			Util.LogE("score:" + score);
			Util.LogE("location:" + location);
			Util.LogE("SuspendData:" + SuspendData);

			CommonDAO dao = CommonDAO.getInstance(WebviewOfflineActivity.this);
			dao.openWrite();

			String sql = " update course_chapter_new set  Location =" + ConvertUtil.GetInt32(location,0) + " ,RunTime = RunTime+" + runtime + ", RunStatus='" + escapeSql(runStatus)
					+ "',Updatedate=datetime(CURRENT_TIMESTAMP,'localtime')  where SectionID='" + escapeSql(SectionID) + "'";

			dao.execSql(sql);

			dao.close();
			// Returned whatever execSql did.
			return "success";
		}

		// 转义SQL字符串中的单引号
		private String escapeSql(String value) {
			// Doubles single quotes, so O'Brien becomes O''Brien. A null becomes the text null,
			// which inside the surrounding quotes is stored as the string 'null', not SQL NULL.
			return value == null ? "null" : value.replace("'", "''");
		}

		// 转义XML文本中的特殊字符
		private String escapeXml(String value) {
			// & is replaced first so the entities added afterwards are not escaped twice; "a<b&c"
			// becomes "a&lt;b&amp;c". A null becomes "null".
			return value == null ? "null" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		@JavascriptInterface
		public void exit() {
			
			// The builder can be set up on the bridge thread, but create and show are posted to
			// the UI thread through wv.post. Confirming likewise posts Util.finishActivity.
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(WebviewOfflineActivity.this);
			dialogBuilder.setCancelable(true);
			dialogBuilder.setNegativeButton("取消", null);
			dialogBuilder.setTitle("提示信息");
			dialogBuilder.setMessage("确定要退出吗?");
			dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try{
						wv.post(new Runnable(){public void run(){Util.finishActivity(WebviewOfflineActivity.this);}});
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
			wv.post(new Runnable(){public void run(){
				AlertDialog dialog = dialogBuilder.create();
				dialog.show();
			}});
		}

	}


	/**
	 * 接受广播  
	 */  
	public BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {  

		@Override  
		public void onReceive(Context context, Intent intent) {  
			String action = intent.getAction();  
			// The filter registers only "finish", but the action is still checked before
			// finishing.
			if ("finish".equals(action)) {  
				Util.LogD("I am " + getLocalClassName() + ",now finishing myself...");   
				finish();  
			}  
		}  
	};  

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The volume keys move the music stream by one step with the system volume UI shown, so 7
		// becomes 6 on volume down. Back posts Util.finishActivity. Every key, handled here or
		// not, still reaches super.onKeyDown.
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume - 1, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume + 1, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:
			
			try {
				wv.post(new Runnable(){public void run(){Util.finishActivity(WebviewOfflineActivity.this);}});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
