/*
 * Hosts a training web app in a WebView, logging in by loading a URL built from the current user's
 * stored credentials plus a JSON redirect parameter, and exposes a JavaScript bridge named
 * "Android" that opens native screens. Navigation history is kept in the shared
 * GlobalData.stackUrl rather than the WebView's own history: onReceivedTitle pushes or trims URLs
 * as pages load, and the back key pops entries and reloads the earlier page. When launched with
 * extras, the existing stack is parked in stackUrlBack, and it is restored when the activity is
 * created or resumed without extras. Leaving needs two back presses within 2000 ms, tracked by
 * isExit and mHandler.
 */
package com.mirerio.mix.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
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

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.qr.CaptureActivity;
import com.mirerio.mix.activity.study.StudyMapActivity;
import com.mirerio.mix.activity.study.TrainPlanActivity;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

import java.net.URLEncoder;
import java.util.Stack;

import org.json.JSONObject;

public class Train extends BaseActivity implements View.OnClickListener {

	private RelativeLayout layout_widget, layout_webview;
	private LinearLayout layout_widget_back;
	private ProgressBar pb_loading;
	private ImageView img_widget_btn_review, img_back, btn_widget_search, btn_widget_refresh;
	private TextView txt_widget_btn_back;

	private WebView wv;
	private String refresh = "";

	private String redirectParam = "";// 传递过来的指定跳转页面类型以及id
	private String title = "0";// 传递过来的标题是否显示，如果显示则返回按钮无效
	private String qr = "0";// 传递过来是否是扫一扫进来的，如果是则按返回键退出到主页，不进入菜单页

	/**
	 * Set by goqr and cleared in onResume, so a second goqr call before the scanner screen returns
	 * is ignored.
	 */
	boolean isUsingCamear = false;// 初始化扫一扫标志

	/**
	 * Cleared by mHandler 2000 ms after the first press, which bounds the window for the second
	 * press.
	 */
	boolean isExit = false;// 连续按两次返回 提示退出

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The window feature is requested before this call because features must be requested
		// before content is added.
		setContentView(R.layout.activity_train_webview);
		// init looks up views, so it must follow setContentView; the typeface call below needs
		// txt_widget_btn_back, which init assigns.
		init();

		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
	}

	// 声明变量
	private void init() {
		Constant.mContext = this;

		Bundle b = getIntent().getExtras();
		if (b != null) {
			redirectParam = b.getString("redirectParam", "");
			title = b.getString("title", "0");
			qr = b.getString("qr", "0");

			// 将原有的URL栈保存起来并清空,如果来自通知页面，则退出新页面仍以原来栈退出
			GlobalData.stackUrlBack = (Stack<String>) GlobalData.stackUrl.clone();
			GlobalData.stackUrl.clear();
		} else {
			JSONObject jsonRedirect = new JSONObject();
			try {
				jsonRedirect.put("type", "");
				jsonRedirect.put("data", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Without extras the redirect is a JSON object with empty "type" and "data", so the
			// login URL always ends in an encoded JSON segment.
			redirectParam = jsonRedirect.toString();

			// The restore happens only when something was parked, so an empty backup never wipes
			// the current stack.
			if (GlobalData.stackUrlBack.size() > 0) {
				GlobalData.stackUrl = (Stack<String>) GlobalData.stackUrlBack.clone();
				GlobalData.stackUrlBack.clear();
			}
		}

		layout_webview = (RelativeLayout) findViewById(R.id.layout_webview);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

		layout_widget = (RelativeLayout) findViewById(R.id.layout_widget);

		// With "1" the header bar is shown, and dispatchKeyEvent then hands every key to the
		// default handling.
		if (title.equals("1")) {
			layout_widget.setVisibility(View.VISIBLE);
		}

		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("培训");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.GONE);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);
		btn_widget_refresh = (ImageView) findViewById(R.id.btn_widget_refresh);
		btn_widget_refresh.setVisibility(View.VISIBLE);
		btn_widget_refresh.setOnClickListener(this);

		layout_widget_back.setBackgroundResource(R.drawable.transparent);

		wv = (WebView) findViewById(R.id.wv_common);

		// The clients and the "Android" bridge must be installed before the first loadUrl so the
		// login page already sees them.
		initWebview();

		// Everything after "#" is a fragment, which the page's own router reads; redirectParam is
		// encoded so its braces and quotes stay inside one segment.
		String url = ConfigUtil.URL_PREFIX_PXB + "Pages/Index.html#/Login/" + GlobalData.curUser.CustomerCode + "/" + GlobalData.curUser.UserAccount + "/" + GlobalData.curUser.Password + "/android/"
				+ URLEncoder.encode(redirectParam);

		// 登录地址含密码，日志中不输出
		Util.LogD(ConfigUtil.URL_PREFIX_PXB + "Pages/Index.html");

		wv.requestFocus();
		wv.loadUrl(url);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		wv.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		wv.onResume();

		isUsingCamear = false;

		if (wv != null) {
			wv.requestFocus();
			// Each time the activity returns to the foreground, such as after a screen opened
			// through the bridge closes, the page's global Refresh function runs.
			wv.loadUrl("javascript:Refresh();");
		}

		// Unlike init, this path never parks the stack; in a start without extras init has already
		// emptied stackUrlBack, so the restore below does nothing then.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			redirectParam = b.getString("redirectParam", "");
			title = b.getString("title", "0");
			qr = b.getString("qr", "0");

		} else {
			// 没有传递参数时，判断是否有待加回的URL栈，如果有，则重新加回
			JSONObject jsonRedirect = new JSONObject();
			try {
				jsonRedirect.put("type", "");
				jsonRedirect.put("data", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			redirectParam = jsonRedirect.toString();

			if (GlobalData.stackUrlBack.size() > 0) {
				GlobalData.stackUrl = (Stack<String>) GlobalData.stackUrlBack.clone();
				GlobalData.stackUrlBack.clear();
			}
		}
	}

	// 初始化webview
	@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })
	private void initWebview() {
		// 取得webview设置
		WebSettings mWebSettings = wv.getSettings();
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Location is granted only when the requesting origin's host equals the configured
				// prefix's host, ignoring case; the false third argument means the choice is not
				// retained.
				String ownHost = Uri.parse(ConfigUtil.URL_PREFIX_PXB).getHost();
				boolean allow = origin != null && ownHost != null
						&& ownHost.equalsIgnoreCase(Uri.parse(origin).getHost());
				callback.invoke(origin, allow, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, title);

				// 获取当前页面的URL
				String url = view.getUrl();
				// The part from "/Login/" on is cut off so the logged URL carries no credentials.
				Util.LogD("receivedtitleurl:" + (url.contains("/Login/") ? url.substring(0, url.indexOf("/Login/")) : url));
				// 如果url栈中没有当前页面的url
				if (!GlobalData.stackUrl.contains(url)) {
					// URLs containing "/Login/////" are never recorded.
					if (!url.contains("/Login/////")) {
						// 如果是培训中心主页
						if (url.contains("/Training/")) {
							// 将此菜单加入栈底，并且清空后面跳转的页面，这样再按返回键就能很快退出
							if (GlobalData.stackUrl.size() > 0) {
								GlobalData.stackUrl.remove(0);
							}
							// The bottom entry is replaced by the training home URL. Example: [A,
							// B, C] becomes [B, C], then [T, B, C], and the loop below cuts it to
							// [T], so one more back press reaches exit().
							GlobalData.stackUrl.insertElementAt(url, 0);
							// 这里要获取当前url再栈里面对应的位置，然后把这个位置后面的URL全部清空
							int index = GlobalData.stackUrl.indexOf(url);
							for (int i = GlobalData.stackUrl.size() - 1; i >= 0; i--) {
								if (i > index) {
									GlobalData.stackUrl.removeElementAt(i);
								}
							}
						} else { // 不是培训主页 正常加入
							GlobalData.stackUrl.add(url);
						}
					}
				}
				// 如果url栈中已有当前页面的url 则移除该url后面的所有地址
				else {
					// 这里要获取当前url再栈里面对应的位置，然后把这个位置后面的URL全部清空
					int index = GlobalData.stackUrl.indexOf(url);
					for (int i = GlobalData.stackUrl.size() - 1; i >= 0; i--) {
						if (i > index) {
							GlobalData.stackUrl.removeElementAt(i);
						}
					}
				}

				// A title that looks like a URL falls back to the default label instead of being
				// shown.
				if (pageTitle.contains("http") || pageTitle.contains(":")) {
					txt_widget_btn_back.setText("培训");
				} else {
					txt_widget_btn_back.setText(pageTitle);
				}
			}
		});
		// webview 支持javascript
		mWebSettings.setJavaScriptEnabled(true);

		// 启用轻触模式
		mWebSettings.setLightTouchEnabled(true);
		// 设置文字显示编码
		mWebSettings.setDefaultTextEncodingName("gbk");
		// 设置允许记住表单数据
		mWebSettings.setSaveFormData(true);
		// 允许插件
		mWebSettings.setPluginState(WebSettings.PluginState.ON);

		// 提高渲染优先级
		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 允许js自动打开窗口
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 允许使用本地存储
		mWebSettings.setDomStorageEnabled(true);

		// 设置缓存空间大小
		mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		// 获取应用程序存储缓存的目录路径
		String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		// 设置缓存路径
		mWebSettings.setAppCachePath(appCachePath);
		// 设置可以访问文件
		mWebSettings.setAllowFileAccess(true);
		// 设置应用程序缓存机制开启
		mWebSettings.setAppCacheEnabled(true);
		// 不使用缓存
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置默认缩放密度
		mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		// 数据库
		mWebSettings.setDatabaseEnabled(true);
		// Geolocation permissions are stored in the app's private "database" directory.
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		// 设置数据库路径
		mWebSettings.setGeolocationDatabasePath(dir);
		// 设置地理定位
		mWebSettings.setGeolocationEnabled(true);

		// 关闭触感反馈
		wv.setHapticFeedbackEnabled(false);
		// 缓存
		wv.setDrawingCacheEnabled(true);

		// 添加js接口
		wv.addJavascriptInterface(new WebAppInterface(this), "Android");

		// 设置视图客户端
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Util.LogD("跳转url:" + url);
				// tel: links go to the system dialer via ACTION_VIEW and return true so the
				// WebView does not try to load them; all other URLs fall through to default
				// loading.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The progress bar is shown in onPageStarted and hidden here, so it covers each
				// page load.
				pb_loading.setVisibility(View.GONE);

				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.getCookie(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pb_loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	/**
	 * 返回键按URL栈返回上一页，栈中只剩一页时退出
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The returned flag tells the framework whether the key was consumed; it stays true when
		// the back press is handled here.
		boolean flag = true;
		// 显示标题栏时按键直接放行
		if (title.equals("1")) {
			flag = super.dispatchKeyEvent(event);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first ACTION_DOWN is handled here; key-up events and auto-repeats go to the
			// default dispatch.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				if (GlobalData.stackUrl.size() > 1) {
					Util.LogD("urlsize:" + GlobalData.stackUrl.size());
					// The current page is popped, then the previous one is popped too, because
					// onReceivedTitle pushes it again when it loads. Example: [T, A, B] loads A
					// and leaves [T], then the title callback makes it [T, A].
					GlobalData.stackUrl.pop();
					String url = GlobalData.stackUrl.pop();
					Util.LogD("url:" + url);
					wv.loadUrl(url);

				} else {
					// With one page or none left, a screen opened from the scanner uses the
					// default back handling instead of the two-press exit.
					if (qr.equals("1")) {
						flag = super.dispatchKeyEvent(event);
					} else {
						exit();
					}
				}
			} else {
				flag = super.dispatchKeyEvent(event);
			}
		} else {
			// 如果不是按下返回键 而是其他按键 直接放行
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * The first call only arms isExit, shows a toast and posts message 0 for 2000 ms later; a call
	 * before that message arrives broadcasts "finish", clears GlobalData and finishes.
	 */
	public void exit() {
		Util.LogD("exitexit");
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), R.string.common_exit_repeat_press, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			getApplicationContext().sendBroadcast(new Intent("finish"));
			GlobalData.clearData();
			Util.finishActivity(this);
		}
	}

	/**
	 * Created during construction on the UI thread, so it runs there; any message clears the exit
	 * flag.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.layout_widget_back:
			Util.finishActivity(this);
			break;

		// 刷新
		case R.id.btn_widget_refresh:
			// Reloads the current URL; when its title arrives, onReceivedTitle finds it in the
			// stack and drops everything above it.
			wv.loadUrl(wv.getUrl());
			break;
		}
	}

	/** Instantiate the interface and set the context */
	class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context context) {
			mContext = context;
		}

		/**
		 * 学习中心扫一扫签到
		 */
		@JavascriptInterface
		public void goqr() {
			System.err.println("goqr");
			// The flag stops repeated calls from stacking several scanner screens until onResume
			// clears it.
			if (!isUsingCamear) {
				isUsingCamear = true;
				Util.startActivity(Train.this, CaptureActivity.class, false);
			}
		}

		/**
		 * 获取指定id的公告
		 * 
		 * @return
		 */
		@JavascriptInterface
		public String getbulletin(String id) {
			String result = "";
			// Only the first entry in GlobalData.listAd whose ADID equals the trimmed id fills the
			// template; for example, " 12 " matches ADID "12". With no match the result is an
			// empty string.
			String template = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Bulletin>" + "<ID>#id#</ID>" + "<Title>#title#</Title>" + "<Content>#content#</Content>" + "<Source>#source#</Source>"
					+ "<AddTime>#addtime#</AddTime>" + "</Bulletin>";
			for (int i = 0; i < GlobalData.listAd.size(); i++) {
				if (GlobalData.listAd.get(i).ADID.equals(id.trim())) {
					result = template.replace("#id#", GlobalData.listAd.get(i).ADID).replace("#title#", GlobalData.listAd.get(i).Title).replace("#content#", GlobalData.listAd.get(i).Content)
							.replace("#source#", GlobalData.listAd.get(i).Source).replace("#addtime#", GlobalData.listAd.get(i).AddTime);
					break;
				}
			}
			return result;
		}

		/**
		 * 去学习
		 */
		@JavascriptInterface
		public void gostudy(String planID, String batchID) {
			Bundle b = new Bundle();
			b.putString("planID", planID);
			b.putString("batchID", batchID);
			// planID and batchID reach the next screen as bundle extras.
			Util.startActivity(Train.this, StudyMapActivity.class, b, false);
		}

		/**
		 * 去培训
		 */
		@JavascriptInterface
		public void gotrain(String planID, String batchID) {
			Bundle b = new Bundle();
			b.putString("planID", planID);
			b.putString("batchID", batchID);
			Util.startActivity(Train.this, TrainPlanActivity.class, b, false);
		}

		@JavascriptInterface
		public void gocourse(String id) {
			// The id is passed through GlobalData.curCourseID, not the intent, so it is set before
			// the screen starts.
			GlobalData.curCourseID = id;
			Util.startActivity(Train.this, CourseInfoActivity_2016_V1.class, false);
		}

		@JavascriptInterface
		public void goexam(String id) {
			// As with gocourse, the id travels through GlobalData.curExamID, set before the exam
			// screen starts.
			GlobalData.curExamID = id;
			Util.startActivity(Train.this, ExamDetailActivity.class, false);
		}

		@JavascriptInterface
		public void exit() {
			// The WebView is detached and destroyed. Any exception is only printed, so the finish
			// and the "refresh" broadcast below still happen.
			try {
				layout_webview.removeView(wv);
				wv.removeAllViews();
				wv.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.finishActivity(Train.this);
			getApplicationContext().sendBroadcast(new Intent("refresh"));
		}
	}

}
