/*
 * Hosts a web-based circle site inside a WebView and bridges it to native screens. init reads the
 * launch extras, builds a login URL from the current user and a redirect parameter, configures the
 * WebView through initWebview and loads it. As each page reports its title, MyWebChromeClient
 * records the URL in the shared GlobalData.stackUrlQz history, and dispatchKeyEvent walks that
 * history when the back key is pressed. Page file uploads are routed through openFileChooser,
 * selectImage, then chosePic or openCamera, and back through onActivityResult to the stored
 * mUploadMessage callback, while WebAppInterface lets page scripts share, open native screens,
 * report picture state and close the activity.
 */
package com.mirerio.mix.activity.main;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.qr.CaptureActivity;
import com.mirerio.mix.activity.study.StudyMapActivity;
import com.mirerio.mix.activity.study.TrainPlanActivity;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Stack;

import org.json.JSONObject;

/**
 * The activity is its own click listener; init registers it on the refresh button.
 */
public class QuanziActivity_V2 extends BaseActivity implements View.OnClickListener
{
	private WebView wv;
	private ProgressBar pb_loading;
	/**
	 * Records which openFileChooser overload last fired (1, 2 or 3); the shown code only writes
	 * it.
	 */
	public int ANDROID;
	public final static int FILECHOOSER_RESULTCODE = 0;
	private RelativeLayout layout_webview;
	private RelativeLayout layout_widget;
	private LinearLayout layout_widget_back;
	private TextView txt_widget_btn_back;
	private ImageView img_back;
	private ImageView btn_widget_search;
	private ImageView btn_widget_refresh;
	private ImageView img_widget_btn_review;
	/**
	 * Pending upload callback handed over by the WebView; it is answered once in onActivityResult
	 * or by the dialog's cancel button and then set back to null, and onActivityResult does
	 * nothing while it is null.
	 */
	private ValueCallback<Uri> mUploadMessage;
	public final static int REQUEST_CODE_PICK_IMAGE = 1;
	AlertDialog dialog;
	Uri cameraUri;
	int showPicStatus = 0;// 0没有显示大图 1显示了大图 
	private String refresh = "";
	private String redirectParam = "";
	/**
	 * "1" shows the header bar and hands every key event to the default handling; it is read from
	 * the "title" extra and defaults to "0".
	 */
	private String title="0";
	/**
	 * "1" makes the back key at the bottom of the history fall through to the default handling
	 * instead of the double-press exit; it is read from the "qr" extra.
	 */
	private String qr="0";
	/**
	 * Stops goqr from starting the scanner twice before this activity resumes again; onResume
	 * resets it.
	 */
	boolean isUsingCamear = false;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The title feature has to be requested before setContentView, so it comes first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_webview);
		init();
		// Runs after init because txt_widget_btn_back is only looked up there.
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
	}

	private void init()
	{
		Constant.mContext = QuanziActivity_V2.this;
		Bundle b = this.getIntent().getExtras();
		// With extras this is a fresh entry: the current history is backed up into stackUrlQzBack
		// and emptied, so this instance starts its own trail.
		if(b!=null){
			redirectParam = b.getString("redirectParam", "");
			title = b.getString("title", "0");
			qr = b.getString("qr","0");
			GlobalData.stackUrlQzBack =(Stack<String>) GlobalData.stackUrlQz.clone() ;
			GlobalData.stackUrlQz.clear();
		}else{
			// Without extras the redirect becomes {"type":"","data":""}, and any backed-up history
			// is restored so the earlier trail continues.
			JSONObject jsonRedirect = new JSONObject();
			try
			{
				jsonRedirect.put("type", "");
				jsonRedirect.put("data", "");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			redirectParam = jsonRedirect.toString();
			if(GlobalData.stackUrlQzBack.size()>0){
				GlobalData.stackUrlQz = (Stack<String>) GlobalData.stackUrlQzBack.clone() ;
				GlobalData.stackUrlQzBack.clear();
			}
		}
		layout_webview = (RelativeLayout) findViewById(R.id.layout_webview);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		layout_widget = (RelativeLayout) findViewById(R.id.layout_widget);
		if(title.equals("1"))
		{
			layout_widget.setVisibility(View.VISIBLE);
		}
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("圈子");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.GONE);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);
		btn_widget_refresh = (ImageView) findViewById(R.id.btn_widget_refresh);
		btn_widget_refresh.setVisibility(View.VISIBLE);
		btn_widget_refresh.setOnClickListener(this);
		layout_widget_back.setBackgroundResource(R.drawable.transparent);
	
		wv = (WebView) findViewById(R.id.wv_common);
		// The WebView must be configured before the first loadUrl so the clients and the "Android"
		// bridge are in place when the login page runs.
		initWebview();
		String url = "";
		// Path segments are customer code, account, password and "android", followed by the
		// redirect JSON, URL-encoded with the platform default charset.
		url = ConfigUtil.URL_PREFIX_QUANZI_CMMON + "Pages/cycle/Index.html#/Login/" + GlobalData.curUser.CustomerCode + "/" + GlobalData.curUser.UserAccount + "/" + GlobalData.curUser.Password + "/android/" + URLEncoder.encode(redirectParam);
		wv.requestFocus();
		wv.loadUrl(url);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Pauses the WebView along with the activity; onResume resumes it.
		wv.onPause();
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			wv.onResume();
			isUsingCamear = false;
			if(wv!=null)
			{
				wv.requestFocus();
				// Runs on every resume, including the first one straight after onCreate, so the
				// page needs a global Refresh function.
				wv.loadUrl("javascript:Refresh();");// 从其他页面返回时刷新当前页面
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Re-reads the extras like init, but in the extras branch it neither backs up nor clears
		// the history; only the no-extras branch restores a saved backup.
		Bundle b = this.getIntent().getExtras();
		if(b!=null){
			redirectParam = b.getString("redirectParam", "");
			title = b.getString("title", "0");
			qr = b.getString("qr","0");
		}else{
			JSONObject jsonRedirect = new JSONObject();
			try
			{
				jsonRedirect.put("type", "");
				jsonRedirect.put("data", "");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			redirectParam = jsonRedirect.toString();
			if(GlobalData.stackUrlQzBack.size()>0){
				GlobalData.stackUrlQz = (Stack<String>) GlobalData.stackUrlQzBack.clone() ;
				GlobalData.stackUrlQzBack.clear();
			}
		}
	}
	/**
	 * A picker is offered only when external storage is mounted, because the camera path writes
	 * under Constant.ROOT_IMG_SRC.
	 */
	protected final void selectImage() {
		boolean flag = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!flag) {
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// The dialog cannot be dismissed by back or outside touch, so it closes only through the
		// cancel button, which answers the callback with null, or through an item, which ends in
		// onActivityResult.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alertDialog.setTitle("选择图片");
		alertDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mUploadMessage != null) {
							mUploadMessage.onReceiveValue(null);
							mUploadMessage = null;
						}
						dialog.cancel();
					}
				});
		alertDialog.setItems(R.array.options,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 of R.array.options opens the gallery; any other index opens the
						// camera.
						if (which == 0) {
							chosePic();
						} else {
							openCamera();
						}
						dialog.cancel();
					}
				});
		dialog = alertDialog.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	protected void chosePic() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		// The gallery result comes back under FILECHOOSER_RESULTCODE (0).
		startActivityForResult(i, FILECHOOSER_RESULTCODE);
	}

	private void openCamera() {
		// 拍照先写入固定的临时文件，返回后再重命名为带时间戳的文件
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// imagePaths is kept in a field because onActivityResult renames this same file after the
		// camera returns.
		imagePaths = Constant.ROOT_IMG_SRC + "/temp/tmp.jpg";
		File vFile = new File(imagePaths);
		// Parent folders are created first, then an empty file, so the camera has an existing
		// target to write to.
		if (!vFile.exists()){
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		}
		if (!vFile.exists()) {
			try {
				vFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		cameraUri = Uri.fromFile(vFile);
		System.err.println("111"+cameraUri);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		// The camera result comes back under REQUEST_CODE_PICK_IMAGE (1).
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	String imagePaths;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (mUploadMessage == null){
			return;
		}
		Uri result = null;
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			// Each capture gets a unique name, "tmp_" plus a yyyyMMddHHmmssSSS stamp, so the fixed
			// tmp.jpg is free for the next shot.
			String targetFileName = Constant.ROOT_IMG_SRC+"/temp/tmp_"+DateUtil.TimeParseNowToFormatString("yyyyMMddHHmmssSSS")+".jpg";
			File origin = new File(imagePaths);
			origin.renameTo(new File(targetFileName));
			// The resultCode is not checked here: a cancelled capture leaves the pre-created file
			// empty, and a failed rename leaves nothing at the target, so both read as length 0
			// and give null.
			if (new File(targetFileName).length() == 0){
				result = null;
			}else{
				result = Uri.parse("file://" + targetFileName);
				System.err.println("requestCode:"+result.toString());
			}
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			// A cancelled pick or a missing Intent yields null, which the page takes as no file.
			if (intent == null || resultCode != RESULT_OK){
				result = null;
			}else{
				result = intent.getData();
				if(result!=null && result.toString().contains("content://")){
					String path = getFilePathFromContentUri(result, getContentResolver());
					if (path != null) {
						result = Uri.parse("file://" + path);
					}
					System.err.println("requestCode:"+result.toString());
				}
			}
		}
		// The callback is always answered, with null on failure, and then cleared so a later
		// chooser can store a new one.
		mUploadMessage.onReceiveValue(result);
		mUploadMessage = null;
		
	}

	/**
	 * Reads the DATA column of the first row; it returns null when the query gives no cursor, the
	 * cursor is empty or the column is absent, and the cursor is always closed.
	 */
	public static String getFilePathFromContentUri(Uri selectedVideoUri,
			ContentResolver contentResolver) {
		String filePath;
		String[] filePathColumn = { MediaStore.MediaColumns.DATA };

		Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn,
				null, null, null);
		if (cursor == null) {
			return null;
		}
		filePath = null;
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if (columnIndex >= 0) {
				filePath = cursor.getString(columnIndex);
			}
		}
		cursor.close();
		return filePath;
	}

	class MyWebChromeClient extends WebChromeClient {

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;

			System.err.println("chooser111:");
			ANDROID = 1;
			selectImage();
		}

		// Android > 4.1.1
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			System.err.println("chooser222:");
			ANDROID = 2;
			selectImage();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			System.err.println("chooser333:");
			mUploadMessage = uploadMsg;
			ANDROID = 3;
			selectImage();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Location is granted only when the requesting origin has the same host as
			// URL_PREFIX_QUANZI_CMMON, compared without case; any other host, or a null origin, is
			// refused.
			String ownHost = Uri.parse(ConfigUtil.URL_PREFIX_QUANZI_CMMON).getHost();
			boolean allow = origin != null && ownHost != null
					&& ownHost.equalsIgnoreCase(Uri.parse(origin).getHost());
			callback.invoke(origin, allow, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			String url = view.getUrl();
			// The password path segment is masked before logging.
			Util.LogD("receivedtitleurl:" + url.replace("/"+GlobalData.curUser.Password+"/android/", "/***/android/"));
			// History rules: a new URL containing "/HomePage/" replaces the bottom entry and
			// everything above it is dropped, so [H, A, B] becomes [H2]; any other new URL is
			// pushed on top; a URL already present cuts off everything above it, so revisiting A
			// in [H, A, B] leaves [H, A].
			if(!GlobalData.stackUrlQz.contains(url)){
				if(!url.contains("/Login/////")){
					if(url.contains("/HomePage/")){
						if(GlobalData.stackUrlQz.size()>0){
							GlobalData.stackUrlQz.remove(0);
						}
						GlobalData.stackUrlQz.insertElementAt(url, 0);
						int index = GlobalData.stackUrlQz.indexOf(url);
						for(int i =GlobalData.stackUrlQz.size()-1;i>=0;i--){
							if(i>index){
								GlobalData.stackUrlQz.removeElementAt(i);
							}
						}
					}else{
						GlobalData.stackUrlQz.add(url);
					}
				} 
				
			}else{
				int index = GlobalData.stackUrlQz.indexOf(url);
				for(int i =GlobalData.stackUrlQz.size()-1;i>=0;i--){
					if(i>index){
						GlobalData.stackUrlQz.removeElementAt(i);
					}
				}
			}
			
			// Titles that look like URLs (containing "http" or ":") fall back to the default
			// label.
			if(title.contains("http")||title.contains(":")){
				txt_widget_btn_back.setText("圈子");
			}else{
				txt_widget_btn_back.setText(title);
			}
	}
		
	}

	private void initWebview()
	{

		WebSettings mWebSettings = wv.getSettings();
		MyWebChromeClient client = new MyWebChromeClient();
		wv.setWebChromeClient(client);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLightTouchEnabled(true);
		// Pages that declare no charset are decoded as GBK.
		mWebSettings.setDefaultTextEncodingName("gbk");
		mWebSettings.setSaveFormData(true);
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setDomStorageEnabled(true);// 设置是否开启本地DOM存储
		mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小，我设的是8M
		String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		mWebSettings.setAppCachePath(appCacheDir);
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setAppCacheEnabled(true);
		// Even with the app cache enabled, LOAD_NO_CACHE makes every page come from the network.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// GEO
		mWebSettings.setDatabaseEnabled(true);
		final String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		mWebSettings.setGeolocationDatabasePath(dir);
		mWebSettings.setGeolocationEnabled(true);
		wv.setHapticFeedbackEnabled(false);
		wv.setDrawingCacheEnabled(true);
		// Page scripts reach WebAppInterface as window.Android; only methods marked
		// @JavascriptInterface are visible, and they run on a WebView background thread, not the
		// UI thread.
		wv.addJavascriptInterface(new WebAppInterface(this), "Android");
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Util.LogD("跳转url:" + url);
				boolean consumed = false;
				// tel: links go to the dialer through ACTION_VIEW and return true so the WebView
				// does not try to load them; all other URLs use the default decision and load in
				// place.
				if (url.startsWith("tel:"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					QuanziActivity_V2.this.startActivity(intent);
					consumed = true;
				}
				else
				{
					consumed = super.shouldOverrideUrlLoading(view, url);
				}
				return consumed;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// The progress bar is shown in onPageStarted and hidden here.
				pb_loading.setVisibility(View.GONE);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.getCookie(url);
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				pb_loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean ret = true;
		// While a large picture is shown, any key event, up events included, only closes it
		// through the page's hidediv and is consumed.
		if(showPicStatus==1)
		{
			showPicStatus = 0;
			wv.loadUrl("javascript:hidediv()");
		}else{
			if(title.equals("1"))
			{
				ret = super.dispatchKeyEvent(event);
			}
			else
			{
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				{
					if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
					{
						// Two pops are needed: the first drops the current page and the second
						// takes the previous one, which onReceivedTitle pushes back after it
						// loads; [H, A, B] becomes [H] and then, once A's title arrives, [H, A].
						if(GlobalData.stackUrlQz.size()>1){
							Util.LogD("urlsize:"+GlobalData.stackUrlQz.size());
							 GlobalData.stackUrlQz.pop();
								String url = GlobalData.stackUrlQz.pop();
								Util.LogD("url:"+url);
							wv.loadUrl(url);
						}else if(qr.equals("1")){
							ret = super.dispatchKeyEvent(event);
						}else{// 回到首页时再按返回键则走退出流程
							exit();
						}
					} else
					{
						// Key-up events and auto-repeats of back reach the default handling, so
						// only the first down press moves through the history.
						ret = super.dispatchKeyEvent(event);
					}
				} else
				{
					ret = super.dispatchKeyEvent(event);
				}
			}
		}
		
		return ret;
	}
	private boolean isExit = false;
	/**
	 * @desc 退出
	*/
	public void exit()
	{
		Util.LogD("exitexit");
		// The first press arms isExit and schedules a reset after 2000 ms; a second press inside
		// that window broadcasts "finish", clears GlobalData and closes this activity.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),R.string.common_exit_repeat_press, Toast.LENGTH_SHORT) .show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			getApplicationContext().sendBroadcast(new Intent("finish"));
			GlobalData.clearData();
			Util.finishActivity(this);
		}
	}
	/**
	 * 延时复位退出标记
	*/
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.layout_widget_back:
				Util.finishActivity(this);
				break;
			case R.id.btn_widget_refresh:
				// Reloads whatever URL the WebView shows now.
				wv.loadUrl(wv.getUrl());
				break;
			default:
				break;
		}
	}
	

	/**
	 * 弹出分享页面
	 */
	private void showShare(String url,String title,String content) {
		// Title and content are stored in fields because ShareContentCustomizeDemo reads them
		// later, when the user picks a platform.
		ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize(); 

		 // title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
		 String url_share = url;
		 shareTitle = title;
		 shareContent = content;
		 oks.setTitle(title);
		 
		 // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		 oks.setTitleUrl(url_share);
		 oks.setImageUrl("http://m.study.example/study/m/icon.png");
		oks.setUrl(url_share);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 启动分享GUI
		oks.show(this);
	}
	String shareTitle = "";
	String shareContent = "";
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// An empty content string falls back to R.string.share_default_title as the share
			// text.
			paramsToShare.setText(shareContent.isEmpty()?getResources().getString(R.string.share_default_title):shareContent);
			
		}

	}
	
	/**
	 * 供js调用java的方法
	 *
	 */
	class WebAppInterface {
	    Context mContext;

	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    /**
	     * 分享本文章
	     * @param url
	     * @param title
	     * @param content
	     */
	    @JavascriptInterface
	    public void showshare(String url,String title,String content) {
	    	// Page scripts call this as Android.showshare(url, title, content).
	    	showShare(url,title,content);
	    }
	    /**
	     * 调用二维码
	     */
	    @JavascriptInterface
	    public void goqr() {
	    	System.err.println("goqr");
	    	// The flag stays set until onResume, so repeated calls from the page while the scanner
	    	// opens start it only once.
	    	if(!isUsingCamear)
	    	{
	    		isUsingCamear = true;
	    		Util.startActivity(QuanziActivity_V2.this, CaptureActivity.class,false);
	    	}
	    	
	    }
	    /**
	     * 获得公告
	     * @param id
	     * @return 公告详情
	     */
	    @JavascriptInterface
	    public String getbulletin(String id){
	    	// Placeholders are filled from the first GlobalData.listAd entry whose ADID matches
	    	// the trimmed id; with no match the page gets an empty string rather than XML.
	    	String template = 	"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
	    			"<Bulletin>" +
	    				"<ID>#id#</ID>" +
	    				"<Title>#title#</Title>" +
	    				"<Content>#content#</Content>" +
	    				"<Source>#source#</Source>" +
	    				"<AddTime>#addtime#</AddTime>" +
	    			"</Bulletin>";
	    	String result = "";
	    	for(int i =0;i<GlobalData.listAd.size();i++){
	    		if(GlobalData.listAd.get(i).ADID.equals(id.trim())){
	    			result = template.replace("#id#", GlobalData.listAd.get(i).ADID)
	    				.replace("#title#", GlobalData.listAd.get(i).Title)
	    				.replace("#content#", GlobalData.listAd.get(i).Content)
	    				.replace("#source#", GlobalData.listAd.get(i).Source)
	    				.replace("#addtime#", GlobalData.listAd.get(i).AddTime);
	    			break;
	    			
	    		}
	    	}
	    	return result;
	    }
	    /**
	     * 调用学习计划
	     * @param planID
	     * @param batchID
	     */
	    @JavascriptInterface
	    public void gostudy(String planID,String batchID){
	        	// Both ids travel to StudyMapActivity in the launch bundle under the keys "planID"
	        	// and "batchID".
	        	Bundle b = new Bundle();
	        	b.putString("planID", planID);
	        	b.putString("batchID", batchID);
	        	Util.startActivity(QuanziActivity_V2.this, StudyMapActivity.class, b,false);
	    }
	    /**
	     * 调用实训计划
	     * @param planID
	     * @param batchID
	     */
	    @JavascriptInterface
	    public void gotrain(String planID,String batchID){
	        	Bundle b = new Bundle();
	        	b.putString("planID", planID);
	        	b.putString("batchID", batchID);
	        	Util.startActivity(QuanziActivity_V2.this, TrainPlanActivity.class, b,false);
	    }
	    /**
	     * 打开课程
	     * @param id
	     */
	    @JavascriptInterface
	    public void gocourse(String id){
	    	// The course id is handed over through a GlobalData field rather than the Intent, so
	    	// it must be set before the screen starts.
	    	GlobalData.curCourseID = id;
	    	Util.startActivity(QuanziActivity_V2.this,CourseInfoActivity_2016_V1.class,false);
	    }
	    /**
	     * 打开考试
	     * @param id
	     */
	    @JavascriptInterface
	    public void goexam(String id){
	    	// The exam id goes the same way, through GlobalData.curExamID.
	    	GlobalData.curExamID = id;
	    	Util.startActivity(QuanziActivity_V2.this,ExamDetailActivity.class,false);
	    }
	    /**
	     * 关闭窗口
	     */
	    @JavascriptInterface
	    public void exit(){
	    	try
			{
	    		// The WebView is taken out of its layout before destroy; any failure is caught so
	    		// the activity still finishes and the "refresh" broadcast is still sent.
	    		QuanziActivity_V2.this.layout_webview.removeView(wv);
				wv.removeAllViews();
				wv.destroy();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	    	Util.finishActivity(QuanziActivity_V2.this);
	    	QuanziActivity_V2.this.getApplicationContext().sendBroadcast(new Intent("refresh"));
	    }
	    /**
	     * 记录大图
	     * @param status
	     */
	    @JavascriptInterface
	    public void showpicstatus(int status){
	    	Util.LogD("showpicstatus:"+status);
	    	// The page sends 1 when it opens a large picture; dispatchKeyEvent then uses the next
	    	// key to close it and sets the value back to 0.
	    	showPicStatus = status;
	    }
	}
	
}
