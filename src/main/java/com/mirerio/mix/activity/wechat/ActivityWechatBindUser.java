/*
 * Reached after a WeChat login finds no bound member. The user either binds an existing account or
 * opens ActivityWechatRegist. Binding runs as a chain: AsyncBindUser logs in with the typed
 * company code, account and password, then binds the third-party account. On success, push starts
 * and AsyncLoadOnlineCount chooses between the welcome screen and, when the online limit is
 * reached, an offer of offline mode. Leaving for either screen broadcasts "finish", which closes
 * this screen through its own receiver along with any other screen that is listening.
 */
package com.mirerio.mix.activity.wechat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.PushUtils;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerLogin;

/**
 * 微信登录未绑定会员时：绑定老用户，或注册新用户
 */
public class ActivityWechatBindUser extends BaseActivity implements
		View.OnClickListener {
	EditText et_customer, et_account, et_pwd;
	Button btn_bind_user, btn_regist;
	LinearLayout layout_loading;
	private LinearLayout layout_widget_back;
	private ImageView btn_widget_search;
	private TextView txt_widget_btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_bind_user);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This must stay paired with registerFinishReceiver in init, because unregistering a
		// receiver that was never registered throws.
		unregisterReceiver(mFinishReceiver);
	}

	private void init() {
		super.initParam();
		// 注册成功时关闭本界面
		registerFinishReceiver();

		layout_loading = (LinearLayout) findViewById(R.id.loading);
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("绑定用户");
		layout_widget_back.setOnClickListener(this);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);

		et_customer = (EditText) findViewById(R.id.et_customer);
		et_account = (EditText) findViewById(R.id.et_account);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_bind_user = (Button) findViewById(R.id.btn_bind_user);
		btn_regist = (Button) findViewById(R.id.btn_regist);

		btn_bind_user.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_widget_back:
			finish();
			break;
		case R.id.btn_bind_user:
			new AsyncBindUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.btn_regist:
			Util.startActivity(this, ActivityWechatRegist.class, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录老用户并绑定微信帐号
	 */
	class AsyncBindUser extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling in onPreExecute keeps doInBackground and onPostExecute from running, so
			// no request is sent and the loading view is not shown.
			if (!Util.hasInternet(Constant.mContext)) {
				Util.createToast(ActivityWechatBindUser.this,
						R.string.noLogin_exception, 3000).show();
				cancel(true);
			} else if (et_customer.getText().toString().trim().equals("")
					|| et_account.getText().toString().trim().equals("")
					|| et_pwd.getText().toString().trim().equals("")) {
				// Reached when any trimmed field is empty, so input made only of spaces counts as
				// empty and all three fields must be filled.
				Util.createToast(ActivityWechatBindUser.this,
						R.string.noEmpty, 3000).show();
				cancel(true);
			} else {
				layout_loading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// The trimmed values go into GlobalData.curUser before login runs, since login is
			// given only a context.
			GlobalData.curUser.CustomerCode = et_customer.getText().toString().trim();
			GlobalData.curUser.UserAccount = et_account.getText().toString().trim();
			GlobalData.curUser.Password = et_pwd.getText().toString().trim();
			String result = ManagerLogin.login(Constant.mContext);
			// Binding is attempted only after a successful login. Otherwise login's own result
			// string is returned and shown as the toast.
			if (result.equals("success")) {
				result = ManagerLogin.BindThirdPartyAccount(ActivityWechatBindUser.this);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			layout_loading.setVisibility(View.GONE);
			if (result.equals("success")) {
				// Push starts with the API key read from the app's meta-data under
				// BAIDU_PUSH_API_KEY.
				PushManager.startWork(getApplicationContext(), 0,
						PushUtils.getMetaValue(ActivityWechatBindUser.this, "BAIDU_PUSH_API_KEY"));
				new AsyncLoadOnlineCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				Util.LogD("result:" + result);
				Util.createToast(ActivityWechatBindUser.this, result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 查询在线人数，未达上限时进入欢迎页
	 */
	class AsyncLoadOnlineCount extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return ManagerLogin.GetOnlineCount(ActivityWechatBindUser.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failed count query leaves the user on this screen with a toast.
			if (!result.equals("success")) {
				Util.createToast(ActivityWechatBindUser.this,
						R.string.common_online_change_failed, 3000).show();
			} else if (GlobalData.curOnlineCount.IsReached) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityWechatBindUser.this);
				dialogBuilder.setTitle("提示");
				dialogBuilder.setMessage("当前在线人数已达上限。");
				// Choosing offline mode closes the listening screens first and then opens
				// OfflineMainActivity.
				dialogBuilder.setPositiveButton("离线模式", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getApplicationContext().sendBroadcast(new Intent("finish"));
						Util.startActivity(ActivityWechatBindUser.this, OfflineMainActivity.class, true);
					}
				});
				// The negative button has no listener, so it only dismisses the dialog and the
				// user stays here to retry.
				dialogBuilder.setNegativeButton("稍后再试", null);
				dialogBuilder.create().show();
			} else {
				// The broadcast goes out before the welcome screen starts, so this screen and any
				// other listener close as it opens.
				getApplicationContext().sendBroadcast(new Intent("finish"));
				Util.createToast(ActivityWechatBindUser.this, "绑定成功!", Toast.LENGTH_SHORT).show();
				Util.startActivity(ActivityWechatBindUser.this, WelcomeAdActivity.class, true);
			}
		}
	}
}
