/*
 * Registers a user who signed in through a third-party account, using a name, company, mobile
 * number and SMS code. The send-code button runs AsyncSendValidCode, and on success the handler
 * counts down from the shared time field before the button comes back. The register button runs
 * AsyncRegistUser, which checks the fields, calls ManagerLogin.RegistThirdPartyAccount and, on
 * "success", starts push and then runs AsyncLoadOnlineCount. That last task sends the user to the
 * offline main screen or the welcome screen, depending on the online-count limit. layout_loading
 * is shown while a request runs and hidden when its result arrives.
 */
package com.mirerio.mix.activity.wechat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.login.WelcomeAdActivity;
import com.mirerio.mix.activity.offline.OfflineMainActivity;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.PushUtils;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerLogin;

/**
 * 微信相关的登录注册功能
 * 
 */
public class ActivityWechatRegist extends BaseActivity implements
		View.OnClickListener {
	EditText et_username, et_company, et_mobile, et_validcode;
	private ImageView iv_clear_username, iv_clear_company, iv_clear_mobile;
	Button btn_regist_user, btn_send_validcode;
	LinearLayout layout_loading;
	private LinearLayout layout_widget_back;
	private ImageView btn_widget_search;
	private TextView txt_widget_btn_back;
	TextView tv_time_cutdown;

	/**
	 * Seconds left before another code may be requested; AsyncSendValidCode resets it to 60 on
	 * each successful send.
	 */
	int time = 60;
	/**
	 * Each message with what 0 is one countdown tick. Starting at 60, the first tick runs at once
	 * and shows "59秒", and the same message is re-posted every second. The tick that finds 0 about
	 * sixty seconds later swaps the label back to the send button.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if(time == 0) {
					// Clears any pending tick so the chain stops and the button stays visible.
					handler.removeMessages(0);
					tv_time_cutdown.setVisibility(View.GONE);
					btn_send_validcode.setVisibility(View.VISIBLE);
				} else{
					time--;
					tv_time_cutdown.setText(time + "秒");
					handler.sendEmptyMessageDelayed(0,1000);
				}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_regist);
		init();
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing pending ticks stops the one-second chain from updating views after the activity
		// is gone.
		handler.removeMessages(0);
	}

	private void init() {
		layout_loading = (LinearLayout) findViewById(R.id.loading);
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("新用户注册");
		layout_widget_back.setOnClickListener(this);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);

		et_username = (EditText) findViewById(R.id.et_username);
		et_company = (EditText) findViewById(R.id.et_company);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_validcode = (EditText) findViewById(R.id.et_validcode);
		btn_regist_user = (Button) findViewById(R.id.btn_regist_user);
		btn_send_validcode = (Button) findViewById(R.id.btn_send_validcode);

		iv_clear_username = (ImageView) findViewById(R.id.iv_clear_username);
		iv_clear_company = (ImageView) findViewById(R.id.iv_clear_company);
		iv_clear_mobile = (ImageView) findViewById(R.id.iv_clear_mobile);
		tv_time_cutdown = (TextView) findViewById(R.id.tv_time_cutdown);

		btn_regist_user.setOnClickListener(this);
		btn_send_validcode.setOnClickListener(this);
		iv_clear_username.setOnClickListener(this);
		iv_clear_company.setOnClickListener(this);
		iv_clear_mobile.setOnClickListener(this);

		// Each watcher shows its field's clear icon only while the field holds text.
		setEditTextEvent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_widget_back:
			finish();
			break;
		case R.id.iv_clear_username:
			et_username.setText("");
			break;
		case R.id.iv_clear_company:
			et_company.setText("");
			break;
		case R.id.iv_clear_mobile:
			et_mobile.setText("");
			break;
		case R.id.btn_send_validcode:
			// 发送验证码
			new AsyncSendValidCode().execute();
			break;
		case R.id.btn_regist_user:
			new AsyncRegistUser().execute();
			break;
		default:
			break;
		}
	}
	
	private void setEditTextEvent() {
		et_username.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				// Trimming means text made only of spaces hides the clear icon.
				if (!s.toString().trim().isEmpty()) {
					iv_clear_username.setVisibility(View.VISIBLE);
				} else {
					iv_clear_username.setVisibility(View.GONE);
				}
			}
		});

		et_company.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				if (!s.toString().trim().isEmpty()) {
					iv_clear_company.setVisibility(View.VISIBLE);
				} else {
					iv_clear_company.setVisibility(View.GONE);
				}
			}
		});
		
		et_mobile.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				if (!s.toString().trim().isEmpty()) {
					iv_clear_mobile.setVisibility(View.VISIBLE);
				} else {
					iv_clear_mobile.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 查询在线人数
	 */
	class AsyncLoadOnlineCount extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Returns a status string; onPostExecute accepts only exactly "success" and then reads
			// GlobalData.curOnlineCount.
			return ManagerLogin.GetOnlineCount(ActivityWechatRegist.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("success")) {
				// When the limit is reached, the user may switch to offline mode or dismiss the
				// dialog and stay on this screen.
				if (GlobalData.curOnlineCount.IsReached) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							ActivityWechatRegist.this);
					dialogBuilder.setTitle("提示");
					dialogBuilder.setMessage("当前在线人数已达上限。");
					dialogBuilder.setPositiveButton("离线模式",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 跳转到离线主界面
									getApplicationContext().sendBroadcast(new Intent("finish"));
									Util.startActivity(
											ActivityWechatRegist.this,
											OfflineMainActivity.class, true);
								}
							});
					// A null listener means the button only closes the dialog.
					dialogBuilder.setNegativeButton("稍后再试", null);
					AlertDialog dialog = dialogBuilder.create();
					dialog.show();
				} else {
					// 未达在线上限时，跳转到欢迎页
					getApplicationContext().sendBroadcast(new Intent("finish"));
					// Only reached after registration succeeded, which is why the success toast is
					// shown here.
					Util.createToast(ActivityWechatRegist.this, "注册成功!", Toast.LENGTH_SHORT).show();
					Util.startActivity(ActivityWechatRegist.this,
							WelcomeAdActivity.class, true);
				}
			} else {
				// 查询在线人数失败
				Util.createToast(ActivityWechatRegist.this,
						R.string.common_online_change_failed, 3000).show();
			}
		}
	}

	/**
	 * 第三方登录账号注册用户信息
	 */
	class AsyncRegistUser extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Calling cancel(true) in onPreExecute keeps doInBackground from running, and
			// onPostExecute is not called, so the loading layout is never shown.
			if (!Util.hasInternet(Constant.mContext)) {
				Util.createToast(ActivityWechatRegist.this,
						R.string.noLogin_exception, 3000).show();
				cancel(true);
			} else if (et_username.getText().toString().trim().equals("")
					|| et_company.getText().toString().trim().equals("")
					|| et_mobile.getText().toString().trim().equals("")
					|| et_validcode.getText().toString().trim().equals("")) {
				Util.createToast(ActivityWechatRegist.this,
						R.string.noEmpty_regist_wechat, 3000).show();
				cancel(true);
			} else {
				layout_loading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Sends the trimmed values and returns the server's status text, with "success"
			// meaning registered.
			String result = ManagerLogin.RegistThirdPartyAccount(
					ActivityWechatRegist.this, et_username.getText().toString()
							.trim(), et_company.getText().toString().trim(),
					et_mobile.getText().toString().trim(), et_validcode
							.getText().toString().trim());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any exception in this block, including a null result reaching equals, falls to the
			// catch and shows the generic failure string.
			try {
				if (result.equals("success")) {
					// Starts Baidu push with the API key read from the app's meta-data entry
					// "BAIDU_PUSH_API_KEY".
					PushManager.startWork(getApplicationContext(),
							0,
							PushUtils.getMetaValue(ActivityWechatRegist.this,
									"BAIDU_PUSH_API_KEY"));
					// Runs on the thread pool instead of the default serial executor, and decides
					// which screen comes next.
					new AsyncLoadOnlineCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					Util.LogD("result:"+result);
					// On failure the server's status string itself becomes the toast text.
					Util.createToast(ActivityWechatRegist.this, result,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Util.createToast(ActivityWechatRegist.this,
						R.string.common_online_change_failed, 0).show();
			}
			// Runs after success, failure or an exception, so the loading layout is always hidden
			// here.
			layout_loading.setVisibility(View.GONE);
		}

	}


	/**
	 * 异步发送验证码
	 */
	class AsyncSendValidCode extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This check does not trim, so spaces alone pass and are then trimmed away before
			// sending.
			if (et_mobile.getText().toString().isEmpty()) {
				Util.createToast(ActivityWechatRegist.this, "手机号码不能为空", 0)
						.show();
				cancel(true);
			} else {
				layout_loading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Void... v) {
			// The number is trimmed before it is sent.
			String phoneNumber = et_mobile.getText().toString().trim();
			String result = ManagerLogin.CreateVerificationCode(
					ActivityWechatRegist.this, phoneNumber);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The loading layout is hidden before branching, so it is cleared whether or not
			// sending succeeded.
			layout_loading.setVisibility(View.GONE);
			if (result.equals("success")) {
				Util.createToast(ActivityWechatRegist.this, "发送验证码成功，请注意查看短信", 0)
						.show();
				// Hides the send button and shows the countdown label until the handler sees time
				// reach 0.
				btn_send_validcode.setVisibility(View.GONE);
				tv_time_cutdown.setVisibility(View.VISIBLE);
				// Resetting here lets a later successful send restart the countdown at 60 rather
				// than at the old value.
				time = 60;
				// An immediate message makes the first tick show 59 at once; later ticks follow
				// every second.
				handler.sendEmptyMessage(0);
			} else {
				// Appends the server's status text to the failure message.
				Util.createToast(ActivityWechatRegist.this, "发送验证码失败,"+result, 0).show();
			}
		}

	}

}
