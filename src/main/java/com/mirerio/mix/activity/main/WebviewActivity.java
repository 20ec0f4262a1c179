/*
 * Hosts one web page inside a WebView, configured by the intent extras listed below. onCreate
 * applies orientation and fullscreen before inflating the layout from getLayoutId, wires the title
 * bar, then loads the url. Back navigation walks the WebView history first and ends in close,
 * which may broadcast the caller's refresh action. Pages can call getbulletin and exit through the
 * "Android" JavaScript object.
 */
package com.mirerio.mix.activity.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

/*
 * 网页界面。extras: url, title, orientation("portrait"/"landscape"), fullscreen("1"无标题栏),
 * back("0"作为主界面的页签，不能返回), refresh(关闭时发出的广播)
 * */
public class WebviewActivity extends BaseActivity {

	protected WebView wv;
	private LinearLayout layout_loading;
	private String back = "1";
	private String refresh = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features and the fullscreen flag must be set before setContentView, so both are
		// applied ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b == null) {
			b = new Bundle();
		}
		String orientation = b.getString("orientation", "");
		if (orientation.equals("landscape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation.equals("portrait")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		boolean fullscreen = b.getString("fullscreen", "0").equals("1");
		if (fullscreen) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(getLayoutId());
		Constant.mContext = this;
		back = b.getString("back", "1");
		refresh = b.getString("refresh", "");

		findViewById(R.id.layout_widget).setVisibility(fullscreen ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.txt_widget_btn_back)).setText(b.getString("title", ""));
		findViewById(R.id.btn_widget_search).setVisibility(View.GONE);
		// The arrow is hidden and the title bar gets no listener. The only ways out are then the
		// page's exit call or the default Activity back handling.
		if (back.equals("0")) {
			findViewById(R.id.img_back).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_widget_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							close();
						}
					});
		}
		layout_loading = (LinearLayout) findViewById(R.id.loading);

		wv = (WebView) findViewById(R.id.wv_common);
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		wv.addJavascriptInterface(new WebAppInterface(), "Android");
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		wv.setWebViewClient(new WebViewClient());
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading overlay stays up for any progress below 100 and hides once the page
				// reports 100.
				layout_loading.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		String url = b.getString("url", "");
		Util.LogD("webview:" + url);
		wv.loadUrl(url);
	}

	protected int getLayoutId() {
		return R.layout.activity_webview;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When back is "0" the key falls through to default Activity handling. That closes the
		// screen without close(), and so without the refresh broadcast.
		if (keyCode == KeyEvent.KEYCODE_BACK && !back.equals("0")) {
			if (wv.canGoBack()) {
				wv.goBack();
			} else {
				close();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 关闭网页，需要时通知调用的界面刷新
	 */
	private void close() {
		// An empty refresh means the caller wants no notice. Otherwise its action string is
		// broadcast before the screen finishes.
		if (!refresh.equals("")) {
			getApplicationContext().sendBroadcast(new Intent(refresh));
		}
		Util.finishActivity(this);
	}

	@Override
	public void onDestroy() {
		wv.destroy();
		super.onDestroy();
	}

	public class WebAppInterface {

		/**
		 * 公告内容（广告类型3的公告页）
		 */
		@JavascriptInterface
		public String getbulletin(String id) {
			String result = "";
			String template = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Bulletin>" + "<ID>#id#</ID>" + "<Title>#title#</Title>" + "<Content>#content#</Content>" + "<Source>#source#</Source>"
					+ "<AddTime>#addtime#</AddTime>" + "</Bulletin>";
			for (int i = 0; i < GlobalData.listAd.size(); i++) {
				// The page's id is trimmed before matching ADID, so " 12 " finds ad "12". With no
				// match, or an empty GlobalData.listAd, the result stays the empty string.
				if (GlobalData.listAd.get(i).ADID.equals(id.trim())) {
					result = template.replace("#id#", GlobalData.listAd.get(i).ADID).replace("#title#", GlobalData.listAd.get(i).Title).replace("#content#", GlobalData.listAd.get(i).Content)
							.replace("#source#", GlobalData.listAd.get(i).Source).replace("#addtime#", GlobalData.listAd.get(i).AddTime);
					break;
				}
			}
			return result;
		}

		@JavascriptInterface
		public void exit() {
			// JavaScript interface calls do not arrive on the UI thread, so close is posted to it
			// through the WebView.
			wv.post(new Runnable() {
				@Override
				public void run() {
					close();
				}
			});
		}
	}
}
