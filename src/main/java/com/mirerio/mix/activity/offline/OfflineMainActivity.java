/*
 * Hosts an offline course screen and offers a switch back to online mode. At creation it looks up
 * its views, embeds a child course activity's window into a container body, and registers a
 * receiver so a "finish" broadcast closes it; the receiver is unregistered in onDestroy. The
 * online switch runs a background login and online-count check, then opens the main screen or the
 * login screen depending on the result string. The back key needs two presses within two seconds:
 * the isExit flag is set by the first press and cleared by a delayed handler message.
 */
package com.mirerio.mix.activity.offline;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lanraTro.R;
import com.mirerio.mix.activity.login.LoginActivity;
import com.mirerio.mix.activity.main.MainActivity_V2;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerLogin;

public class OfflineMainActivity extends ActivityGroup implements View.OnClickListener {

	private LinearLayout containerBody;
	private Button btnToday;
	private Button btnStudy;
	private Button btnMy;
	private Button btnMenu;

	private Button btn_main_circle;
	private LinearLayout layoutMenu;

	private LinearLayout layout_loading;

	private LinearLayout layout_main_menu_offline;
	private Button btn_online;

	/**
	 * True only during the two seconds after a first back press; a second press while it is true
	 * finishes the activity.
	 */
	private boolean isExit = false;
	/**
	 * Lets any component close this screen by sending an Intent with the action "finish"; it is
	 * registered in onCreate, and the filter only admits that action.
	 */
	public BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("finish".equals(intent.getAction())) {
				// finish自身
				Util.LogD("I am " + OfflineMainActivity.this.getLocalClassName() + ",now finishing myself...");
				OfflineMainActivity.this.finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 去掉Activity的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置屏幕始终竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The no-title window feature and portrait orientation are requested before super.onCreate
		// and setContentView, because window features have to be requested before any content is
		// added.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_main);
		init();
		// Runs after init because init assigns these buttons; if the order were swapped, the
		// typeface call would receive null entries.
		FontUtil.SET_TYPEFACE(this, new Button[] { btnToday, btnStudy, btnMy });
		// 注册finish应用广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(mFinishReceiver, filter);
	}

	public void setLockPatternEnabled(boolean enabled) {
		setBoolean(Settings.System.LOCK_PATTERN_ENABLED, enabled);
	}

	private void setBoolean(String systemSettingKey, boolean enabled) {
		// Stores true as 1 and false as 0 in the system settings table under the given key.
		Settings.System.putInt(getContentResolver(), systemSettingKey, enabled ? 1 : 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return true;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Util.LogE("离线关闭2");
		boolean ret = true;
		// The back key is always consumed and routed to the double-press exit logic; every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * For example, a press at 0 ms shows the toast and queues a reset for 2000 ms; another press
	 * at 1500 ms finishes the activity, while a press at 2500 ms starts the cycle again.
	 */
	public void exit() {

		if (!isExit) {
			isExit = true;
			Toast.makeText(this, R.string.common_exit_repeat_press, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Util.finishActivity(this);
		}
	}

	/**
	 * Receives the delayed message from exit and reopens the two-second window by clearing isExit.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onEvent(this, "tap_offline", "\u7ec2\u8364\u568e\u59af\u2033\u7d21", 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mFinishReceiver);

	}

	@Override
	public void onClick(View v) {
		// The offline menu layout and the online button both start the same switch to online mode.
		if (v.getId() == layout_main_menu_offline.getId() || v.getId() == btn_online.getId()) {
			if (Util.hasInternet(Constant.mContext)) {
				// Runs on the thread pool, so this check does not wait behind other AsyncTasks
				// that are queued serially.
				new AsyncLoadOnlineCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				Toast.makeText(OfflineMainActivity.this, R.string.common_online_change_failed, 3000).show();
			}
		} else if (v.getId() == btnMenu.getId()) {
			// Toggles the extra menu between visible and gone.
			layoutMenu.setVisibility(layoutMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else {
			// The today, study, my and circle buttons reach this branch and only show the offline
			// message.
			Toast.makeText(this, R.string.common_offline_change_success, 3000).show();
		}
	}

	private void init() {
		Util.LogE("initinitinit");
		// Stores this activity in a shared static context, which hasInternet and adapters in other
		// screens read; it is set before any view work.
		Constant.mContext = this;
		containerBody = (LinearLayout) findViewById(R.id.layout_offline_main_container_body);
		btn_main_circle = (Button) findViewById(R.id.btn_main_circle);
		btnToday = (Button) findViewById(R.id.btn_offline_main_today);
		btnStudy = (Button) findViewById(R.id.btn_offline_main_study);
		btnMy = (Button) findViewById(R.id.btn_offline_main_my);
		btnMenu = (Button) findViewById(R.id.btn_offline_main_othermenu);
		layoutMenu = (LinearLayout) findViewById(R.id.layout_offline_main_menu);
		layout_loading = (LinearLayout) findViewById(R.id.loading);

		layout_main_menu_offline = (LinearLayout) findViewById(R.id.layout_offline_main_menu_offline);
		btn_online = (Button) findViewById(R.id.btn_online);
		btn_online.setOnClickListener(this);
		layout_main_menu_offline.setOnClickListener(this);

		btnToday.setOnClickListener(this);
		btnStudy.setOnClickListener(this);
		btnMy.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btn_main_circle.setOnClickListener(this);
		// Runs last, because it needs containerBody to be found first.
		AddView();
	}

	private void AddView() {
		Util.LogE("加载离线");
		Intent intent = new Intent(this, OfflineCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (intent != null) {
			// Clears the container, then starts the child activity under the fixed id "-1" and
			// embeds its decor view to fill the container.
			containerBody.removeAllViews();
			LocalActivityManager activityGroup = getLocalActivityManager();
			Window window = activityGroup.startActivity("-1", intent);
			View view = window.getDecorView();
			// 指定对应的LayoutParams
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			containerBody.addView(view);

			// Keeps only the most recently added child visible and hides every earlier one.
			for (int i = 0; i < containerBody.getChildCount(); i++) {
				if (i != containerBody.getChildCount() - 1) {
					containerBody.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}

	}

	class AsyncLoadOnlineCount extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result;
			// The online count is fetched only when login returns exactly "success"; otherwise the
			// result becomes "nologin".
			boolean isLogin = ManagerLogin.login(OfflineMainActivity.this).equals("success");
			result = "";
			if (isLogin) {
				result = ManagerLogin.GetOnlineCount(OfflineMainActivity.this);
			} else {
				result = "nologin";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Routing: "success" with the limit reached shows a toast and stays here; "success"
			// under the limit opens the main screen; "nologin" opens login; any other string also
			// opens the main screen.
			if (result.equals("success")) {
				if (GlobalData.curOnlineCount.IsReached) {
					Util.createToast(OfflineMainActivity.this, "当前在线人数已达上限，请稍后再试。", 3000).show();
				} else {
					Util.startActivity(OfflineMainActivity.this, MainActivity_V2.class, true);
				}
			} else if (result.equals("nologin")) {
				Util.startActivity(OfflineMainActivity.this, LoginActivity.class, true);
			} else {
				Util.startActivity(OfflineMainActivity.this, MainActivity_V2.class, true);
			}
		}

	}

}
