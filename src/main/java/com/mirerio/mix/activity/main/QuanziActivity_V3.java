/*
 * Hosts one WebView that logs into the circle web app by loading a login URL built from the
 * current user's customer code, account, password and an encoded redirect JSON. That redirect
 * comes from the launching intent or from a later "select_circle" broadcast. Page titles feed the
 * shared URL stack GlobalData.stackUrlQz. The back key walks that stack backwards, and when it
 * runs out a press-twice-to-exit prompt takes over. File inputs in the page open a
 * gallery-or-camera dialog, and onActivityResult passes the chosen file URI back through the
 * pending ValueCallback. A JavaScript bridge named "Android" lets the page open native screens,
 * start sharing, read bulletins, report its enlarged-picture state and close the view.
 */
package com.mirerio.mix.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import org.json.JSONObject;

//此为圈子版本，圈子跳转
public class QuanziActivity_V3 extends BaseActivity implements View.OnClickListener {

	private WebView wv; //webview

	private ImageView img_back;
	private ProgressBar pb_loading; //进度条
	private ImageView btn_widget_refresh; //最右侧刷新按钮
	private RelativeLayout layout_widget; // 标题所在布局
	private LinearLayout layout_widget_back; //点击左侧后退按钮外侧
	private TextView txt_widget_btn_back; //标题文字
	/**
	 * Set by the page through showpicstatus. While it is 1, the next key event of any kind is
	 * consumed to hide the picture instead of navigating.
	 */
	int showPicStatus = 0; //是否显示了放大的图片，是的话，返回时先隐藏图片
	/**
	 * Request code for the camera. The gallery uses the literal 0, so onActivityResult tells the
	 * two sources apart by this value.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE = 1; 

	private String refresh = "";
	private String redirectParam = ""; //重定向执行了什么操作
	/**
	 * When "1", the header bar is shown and dispatchKeyEvent hands every key to default handling,
	 * bypassing the URL stack.
	 */
	private String title = "0";//"1"表示显示顶部title条
	
	public static final int FILECHOOSER_RESULTCODE = 0;
	private RelativeLayout layout_webview;
	private ImageView img_widget_btn_review;
	private ImageView btn_widget_search;
	/**
	 * Pending callback from the page's file input. It must receive exactly one value, null on
	 * cancel, and then be cleared so a later file input can fire.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Records which openFileChooser overload was called last: 1, 2 or 3.
	 */
	public int ANDROID = 0;
	Uri cameraUri;
	AlertDialog dialog;
	String imagePaths;
	/**
	 * Blocks repeated scanner launches from goqr until onResume clears it after the user comes
	 * back.
	 */
	boolean isUsingCamear = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView installs the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_webview);
		
		init();
		
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
	}

	/**
	 * Logs in again with a new redirect, for example when another circle is chosen elsewhere. The
	 * URL stack is cleared first so back navigation starts from the new page.
	 */
	BroadcastReceiver receiver=new BroadcastReceiver(){ 
		@Override 
		public void onReceive(Context context, Intent intent) { 
			if(intent.getAction().equals("select_circle")){
				
				Bundle b = intent.getExtras();
				if(b!=null){
					redirectParam=b.getString("redirectParam", "");
					title=b.getString("title", "0");

					GlobalData.stackUrlQz.clear();
					// Builds prefix + "Pages/Index.html#/Login/" + code/account/password +
					// "/android/" + encoded redirect. For example, {"type":"HomePage","data":""}
					// is appended as %7B%22type%22%3A%22HomePage%22%2C%22data%22%3A%22%22%7D.
					String url=ConfigUtil.URL_PREFIX_QUANZI_CMMON+"Pages/Index.html#/Login/"+GlobalData.curUser.CustomerCode+"/"+GlobalData.curUser.UserAccount
								+"/"+GlobalData.curUser.Password+"/android/"+URLEncoder.encode(redirectParam);
					
					// 日志中不输出密码
					Util.LogD(url.replace("/"+GlobalData.curUser.Password+"/android/", "/***/android/"));
					
					wv.requestFocus();
			        wv.loadUrl(url);
				}
			}
		}
	};
	
	private  void init() {
		// Registered here and unregistered in onDestroy. The pair must stay matched or
		// unregisterReceiver throws.
		IntentFilter filter=new IntentFilter();
        filter.addAction("select_circle");
        registerReceiver(receiver, filter);
        
		Constant.mContext = this;
		Bundle b = getIntent().getExtras();

		if(b!=null){
			redirectParam=b.getString("redirectParam", "");
			title=b.getString("title", "0");
			
		}else{
			// With no extras, the page opens on the home page with empty data.
			JSONObject jsonRedirect=new JSONObject();
			
			try{
				jsonRedirect.put("type", "HomePage");
				jsonRedirect.put("data", "");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			redirectParam=jsonRedirect.toString();
		}
		
		layout_webview = (RelativeLayout) findViewById(R.id.layout_webview);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		layout_widget = (RelativeLayout) findViewById(R.id.layout_widget);

		// The bar is only made visible here. Any other value leaves the layout's own visibility in
		// place.
		if(title.equals("1")){
			layout_widget.setVisibility(View.VISIBLE);
		}

		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);

		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		
		// Placeholder label until onReceivedTitle supplies the page title.
		txt_widget_btn_back.setText("圈子");// 标题先显示为对应的模块中文名称

		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setVisibility(View.GONE);
		
		btn_widget_search=(ImageView)findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);
		
		btn_widget_refresh=(ImageView)findViewById(R.id.btn_widget_refresh);
		btn_widget_refresh.setVisibility(View.VISIBLE);
		btn_widget_refresh.setOnClickListener(this);
		
		layout_widget_back.setBackgroundResource(R.drawable.transparent);

		wv = (WebView) findViewById(R.id.wv_common);
		// The settings and clients must be installed before the first loadUrl below, or the first
		// page would load without JavaScript or the bridge.
		initWebview();
		
		String url=ConfigUtil.URL_PREFIX_QUANZI_CMMON+"Pages/Index.html#/Login/"+GlobalData.curUser.CustomerCode+"/"+GlobalData.curUser.UserAccount
				+"/"+GlobalData.curUser.Password+"/android/"+URLEncoder.encode(redirectParam);
		
		// 日志中不输出密码
		Util.LogD(url.replace("/"+GlobalData.curUser.Password+"/android/", "/***/android/"));
		
		wv.requestFocus();
        wv.loadUrl(url);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		wv.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Every resume calls the page's Refresh() script, for example after returning from a
			// course, exam, camera or scanner screen.
			wv.onResume();
			
			// Re-arms goqr once the scanner or any other screen has returned.
			isUsingCamear=false;
			
			if(wv!=null){
				wv.requestFocus();
				wv.loadUrl("javascript:Refresh();");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
protected final void selectImage() {
		
		// Without mounted storage only a toast is shown and no dialog opens.
		boolean flag = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		if (!flag) {
			Toast.makeText(QuanziActivity_V3.this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT)
					.show();
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					QuanziActivity_V3.this,5);
			alertDialog.setTitle("选择图片");
			// Cancel answers the page with null so its file input completes instead of waiting.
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

			// Item 0 opens the gallery; any other item opens the camera.
			alertDialog.setItems(R.array.options,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								chosePic();
							} else {
								openCamera();
							}

							dialog.cancel();

						}
					});
			dialog = alertDialog.create();
			// The dialog cannot be dismissed by back or outside taps, so it only closes through
			// cancel or an item, and both of those resolve or pass on the callback.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
	
	// 选择本地图片
	protected void chosePic() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		// Request code 0 sends the result to the gallery branch of onActivityResult.
		startActivityForResult(i, 0);

	}
	
	// 打开照相机
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// One fixed temporary path is reused for every capture. onActivityResult renames the file
		// with a timestamp.
		imagePaths = Constant.ROOT_IMG_SRC+"/temp/tmp.jpg";
		File imageFile = new File(imagePaths);
		// Creates the parent directories and then an empty file, so the camera has an existing
		// target to write into.
		if (!imageFile.exists()) {
			File path =	imageFile.getParentFile();
			path.mkdirs();
		} 
		if(!imageFile.exists()){
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		cameraUri = Uri.fromFile(imageFile);
		System.err.println("111"+cameraUri);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Uri result = null;
		if (requestCode==REQUEST_CODE_PICK_IMAGE) { //照相
			String targetFileName = Constant.ROOT_IMG_SRC
					+ "/temp/"+ "tmp_"
					+ DateUtil.TimeParseNowToFormatString("yyyyMMddHHmmssSSS")
					+ ".jpg";
			if (imagePaths != null) {
				new File(imagePaths).renameTo(new File(targetFileName));
			}
			
			if(new File(targetFileName).length()==0){
				result = null;
			}else{
				result =Uri.parse("file://"+targetFileName);
				System.err.println("requestCode:" + result.toString());
			}
			
		}else if(requestCode==0){
		// A gallery result with no pending callback is dropped.
		if (null == mUploadMessage) {
            return;
        }
		if (intent != null && resultCode == Activity.RESULT_OK) {
			result = intent.getData();
		} else {
			result = null;
		}
		if (result != null && result.toString().contains("content://")) {
			String path = getFilePathFromContentUri(result,getContentResolver());
			if (path != null) {
				result = Uri.parse("file://" + path);
			}
			System.err.println("requestCode:" + result.toString());
		}
		}
		// The callback is always cleared afterwards, even when it got null, so the next chooser
		// starts fresh.
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(result);
		}
        mUploadMessage = null;
	}
	
	/**
	 * Returns null when the query gives no cursor, the DATA column is absent or there are no rows.
	 * Otherwise it returns the first row's path, and the cursor is always closed in finally.
	 */
	public static String getFilePathFromContentUri(Uri selectedVideoUri,
			ContentResolver contentResolver) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn,
				null, null, null);
		if (cursor == null) {
			return null;
		}
		String filePath = null;
		try {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if (cursor.moveToFirst() && columnIndex >= 0) {
				filePath = cursor.getString(columnIndex);
			}
		} finally {
			cursor.close();
		}
		return filePath;
	}

	// 初始化wv的相关设置
	private void initWebview() {
		WebSettings mWebSettings = wv.getSettings();

		MyWebChromeClient client = new MyWebChromeClient();
		
		wv.setWebChromeClient(client);
		
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLightTouchEnabled(true);
		// 保存表单数据
		mWebSettings.setSaveFormData(true);
		// 设置编码
		mWebSettings.setDefaultTextEncodingName("gbk");
		
		// 设置插件
		mWebSettings.setPluginState(WebSettings.PluginState.ON);

		// 提高rendering 优先级
		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		
		mWebSettings.setDomStorageEnabled(true);
		// 1024*1024*8 = 8388608 bytes of application cache.
		mWebSettings.setAppCacheMaxSize(1024*1024*8);
        String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        mWebSettings.setAppCachePath(appCachePath);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAppCacheEnabled(true);
        // Every load goes to the network even though the app cache is enabled.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        mWebSettings.setDatabaseEnabled(true);   
        String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();  
        // Geolocation permissions are stored under the app-private "database" directory.
        mWebSettings.setGeolocationDatabasePath(dbPath);  

        // enable navigator.geolocation  
        mWebSettings.setGeolocationEnabled(true);
        
        
        wv.setHapticFeedbackEnabled(false);
        wv.setDrawingCacheEnabled(true);
        
        //设置关联java方法
        wv.addJavascriptInterface(new WebAppInterface(this), "Android");
        
        
        
      		// Set WebViewClient
      		wv.setWebViewClient(new WebViewClient() {
      			@Override
      			public boolean shouldOverrideUrlLoading(WebView view, String url) {

      				Util.LogD("跳转url:" + url);

      				// tel: links go to an ACTION_VIEW intent and are not loaded. All other links
      				// load in this WebView.
      				if (url.startsWith("tel:")) {
      					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
      							.parse(url));
      					QuanziActivity_V3.this.startActivity(intent);

      					return true;
      				} else {
      					return super.shouldOverrideUrlLoading(view, url);
      				}
      			}
      			
      			@Override
      			public void onPageFinished(WebView view, String url) {
      				
      				super.onPageFinished(view, url);

      				// The bar is shown in onPageStarted and hidden here, so it spans each page
      				// load.
      				pb_loading.setVisibility(View.GONE);

      				CookieManager cm = CookieManager.getInstance();
      				cm.getCookie(url);
      			}

      			@Override
      			public void onPageStarted(WebView view, String url, Bitmap favicon) {

      				super.onPageStarted(view, url, favicon);
      				
      				pb_loading.setVisibility(View.VISIBLE);
      			}
      			@Override
      			public void onReceivedError(WebView view, int errorCode,
      					String description, String failingUrl) {
      				super.onReceivedError(view, errorCode, description, failingUrl);
      			}
      		});
	}

	// 显示图片时按键先隐藏图片；否则按返回键回退到上一个圈子页面
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean bool = true;

		// Order matters. A shown picture takes priority, then title mode, and only then the back
		// key with its stack logic.
		if(showPicStatus==1){
			//放大图片时
			showPicStatus=0;
			wv.loadUrl("javascript:hidediv()");
			
		}else if(title.equals("1")){
			

			bool = super.dispatchKeyEvent(event);
		}else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {

				// The top of the stack is the current page. It is popped, then the previous entry
				// is popped and loaded, and onReceivedTitle pushes that entry back. For example,
				// [H, A, B] becomes [H], A loads, and the stack becomes [H, A].
				if (GlobalData.stackUrlQz.size() > 1) {
					Util.LogD("urlsize:" + GlobalData.stackUrlQz.size());

					GlobalData.stackUrlQz.pop();

					String url = GlobalData.stackUrlQz.pop();
					
					Util.LogD("url:" + url);
					wv.loadUrl(url);
					
				} else {
					// With one or no entries left, back goes to the double-press exit.
					exit();
				}
			}else{
				// Back key-up events and repeats reach default handling, so only the first
				// key-down navigates.
				bool = super.dispatchKeyEvent(event);
			}
		}else{
			bool = super.dispatchKeyEvent(event);
		}

		return bool;
	}

	/**
	 * 两次连续按返回键则退出应用
	 */
	boolean isExit = false;
	/**
	 * Clears isExit when the delayed message arrives, 2000 ms after the first press.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * The first call arms isExit and shows a toast. A second call within 2000 ms broadcasts
	 * "finish", clears GlobalData and finishes this activity.
	 */
	public void exit() {
		Util.LogD("exitexit");
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),
					R.string.common_exit_repeat_press, Toast.LENGTH_SHORT)
					.show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			
			getApplicationContext().sendBroadcast(new Intent("finish"));
			
			GlobalData.clearData();
			
			Util.finishActivity(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_widget_back:
			Util.finishActivity(this);
			break;
		case R.id.btn_widget_refresh://标题右侧刷新webview按钮
			// Reloads the URL currently shown.
			wv.loadUrl(wv.getUrl());
			
			break;
		}
	}
	class MyWebChromeClient extends WebChromeClient{
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			System.err.println("chooser111:");
			ANDROID=1;
			selectImage();
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

			mUploadMessage = uploadMsg;
			System.err.println("chooser222:");
			ANDROID=2;
			selectImage();

		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {

			System.err.println("chooser333:");
			mUploadMessage = uploadMsg;
			ANDROID=3;
			selectImage();
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Grants location only when the requesting origin's host equals the host of
			// URL_PREFIX_QUANZI_CMMON, ignoring case. The false argument means the choice is not
			// remembered.
			String ownHost = Uri.parse(ConfigUtil.URL_PREFIX_QUANZI_CMMON).getHost();
			boolean allow = origin != null && ownHost != null
					&& ownHost.equalsIgnoreCase(Uri.parse(origin).getHost());
			callback.invoke(origin, allow, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
		//更改标题
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			// Keeps GlobalData.stackUrlQz in step with every page the WebView shows.
			String url=view.getUrl();
			Util.LogD("receivedtitleurl:"+(url == null ? null : url.replace("/"+GlobalData.curUser.Password+"/android/", "/***/android/")));

			// URLs with "/Login/////" are not recorded. A new HomePage URL replaces the bottom
			// entry and everything above it is dropped. For example, [H1, A, B] with a new home H2
			// becomes [H2, A, B] and then [H2]. Any other new URL is appended.
			if(!GlobalData.stackUrlQz.contains(url)){
				//如果urls不包括
				if(!url.contains("/Login/////")){
					if(url.contains("/HomePage/")){
						//如果包括首页
					    
						//如果长度大于0
						if(GlobalData.stackUrlQz.size()>0){
							//移除第一个
							GlobalData.stackUrlQz.remove(0);
						}
						//将其插入到栈底
						GlobalData.stackUrlQz.insertElementAt(url, 0);
						
						//如果url在栈中index i ；如果当前索引大于其本来索引，则其后的依次移除；
						int index=GlobalData.stackUrlQz.indexOf(url);
				
						//使用for循环的好处是为了不出现移除索引问题
						for (int i = GlobalData.stackUrlQz.size()-1; i >=0; i--) {
							if(i>index ){
								GlobalData.stackUrlQz.removeElementAt(i);
							}
						}
						
						
						
					}else{
						
						GlobalData.stackUrlQz.add(url);
						
					}
				}
			}else{
				
				// Revisiting a URL already in the stack drops everything above it, so [H, A, B]
				// revisiting A becomes [H, A].
				int index=GlobalData.stackUrlQz.indexOf(url);
				
				//使用for循环的好处是为了不出现移除索引问题
				for (int i = GlobalData.stackUrlQz.size()-1; i >=0; i--) {
					if(i>index ){
						GlobalData.stackUrlQz.removeElementAt(i);
					}
				}
			}

			// This title is the parameter, not the field. Page titles that look like URLs,
			// containing "http" or ":", are replaced by the fixed label.
			if(title.contains("http")||title.contains(":")){
				txt_widget_btn_back.setText("圈子");
			}else{
				txt_widget_btn_back.setText(title);
			}

			
		}
	}
	
	
	/**
	 * Held in fields because ShareContentCustomizeDemo reads them later, when the user picks a
	 * platform.
	 */
	String shareTitle="";
	String shareContent="";
	
	
	private void showShare(String url,String title,String content) {
		// Prepares the share library before the share sheet is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		String url_share = url;
		shareTitle = title;
		shareContent = content;

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url_share);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl("http://m.portal.example/static/m/icon.png");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url_share);
		// Lets the body text be set per platform when sharing starts.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		
		// 启动分享GUI
		oks.show(QuanziActivity_V3.this);
	}
	
	public class ShareContentCustomizeDemo implements
			ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform,
				cn.sharesdk.framework.Platform.ShareParams paramsToShare) {

			// Empty content falls back to the share_default_title string.
			paramsToShare.setText(shareContent.isEmpty() ? getResources()
					.getString(R.string.share_default_title) : shareContent);

		}
	}
	
	/**
	 * 与外部页面交互的方法
	 */
class WebAppInterface {
    Context mContext;
    
    /** Instantiate the interface and set the context */
    WebAppInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void showshare(String url,String title,String content){
    	// Methods marked @JavascriptInterface are what the page can call as Android.<name>(...).
    	showShare( url, title, content);
    }
    
    
    @JavascriptInterface
    public void goqr(){
    	System.err.println("goqr");
    	//防止多次触发
    	if(!isUsingCamear){
    		isUsingCamear=true;
    		Util.startActivity(QuanziActivity_V3.this, CaptureActivity.class, false);
    	}
    	
    }
    
    @JavascriptInterface
    public String getbulletin(String id){
    	// Each placeholder is replaced literally with fields of the first ad whose ADID equals the
    	// trimmed id, so " 12 " matches "12". If no ad matches, the result is an empty string.
    	String xml="<?xml version=\"1.0\" encoding=\"UTF-8\"?><Bulletin><ID>#id#</ID><Title>#title#</Title><Content>#content#</Content><Source>#source#</Source><AddTime>#addtime#</AddTime></Bulletin>";
		
		String bulletinXml="";
		
		for (int i = 0; i < GlobalData.listAd.size(); i++) {
			if(GlobalData.listAd.get(i).ADID.equals(id.trim())){
				
				bulletinXml=xml.replace("#id#", GlobalData.listAd.get(i).ADID)
					.replace("#title#", GlobalData.listAd.get(i).Title)
					.replace("#content#", GlobalData.listAd.get(i).Content)
					.replace("#source#", GlobalData.listAd.get(i).Source)
					.replace("#addtime#", GlobalData.listAd.get(i).AddTime);
				
				
				
				break;
			}
			
		}
	
		
		
    	return bulletinXml;
    }
    
    @JavascriptInterface
    public void gostudy(String planID,String batchID){
    	
    	Bundle b=new Bundle();
    	// StudyMapActivity and TrainPlanActivity both read the plan and batch IDs from these
    	// bundle keys.
    	b.putString("planID", planID);
    	b.putString("batchID", batchID);
    	Util.startActivity(QuanziActivity_V3.this,StudyMapActivity.class, b, false);
    }
    
    
    @JavascriptInterface
    public void gotrain(String planID,String batchID){
    	
    	Bundle b=new Bundle();
    	b.putString("planID", planID);
    	b.putString("batchID", batchID);
    	Util.startActivity(QuanziActivity_V3.this,TrainPlanActivity.class, b, false);
    }
    
    @JavascriptInterface
    public void gocourse(String id){
    	
    	// The course ID travels through GlobalData rather than intent extras, so it must be set
    	// before the screen starts.
    	GlobalData.curCourseID = id;
		Util.startActivity(QuanziActivity_V3.this, CourseInfoActivity_2016_V1.class, false);
    }
    
    @JavascriptInterface
    public void goexam(String id){
    	
    	// Same hand-off as gocourse, through GlobalData.curExamID.
    	GlobalData.curExamID = id;
		Util.startActivity(QuanziActivity_V3.this, ExamDetailActivity.class, false);
    	
    }
    
    //退出网页视图
    @JavascriptInterface
    public void exit(){
    	try{
    		// Removes and destroys the WebView before finishing, then broadcasts "refresh" so
    		// other screens can reload.
    		layout_webview.removeView(wv);
    		wv.removeAllViews();
    		wv.destroy();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	Util.finishActivity(QuanziActivity_V3.this);
    	
    	//通知刷新
    	getApplicationContext().sendBroadcast(new Intent("refresh"));
    }
    
    @JavascriptInterface
    public void showpicstatus(int status){
    	Util.LogD("showpicstatus:"+status);
    	// The page reports 1 when it enlarges a picture. dispatchKeyEvent resets the value to 0
    	// itself after hiding it.
    	showPicStatus=status;
    }
    
}

}
