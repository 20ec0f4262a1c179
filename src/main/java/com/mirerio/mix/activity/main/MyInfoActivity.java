package com.mirerio.mix.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.login.LoginActivity;
import com.mirerio.mix.activity.my.DownloadInfoActivity;
import com.mirerio.mix.activity.my.FavouriteActivity;
import com.mirerio.mix.activity.my.SystemMessageActivity;
import com.mirerio.mix.activity.offline.OfflineMainActivity;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.PrefUtil;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerLogin;
import com.mirerio.mix.webservice.ManagerMain;
import com.mirerio.mix.widget.WiperSwitch;

import java.io.File;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout layout_my_message;
	private RelativeLayout layout_my_feedback;
	private RelativeLayout layout_my_offline;
	private RelativeLayout layout_my_favourite;
	private RelativeLayout layout_my_download;
	private RelativeLayout layout_my_cancel_login;
	private ImageView img_my_info_count;
	private ImageView img_my_user_logo;
	private TextView txt_my_nickname;
	private TextView txt_my_year_score;
	private TextView txt_my_total_score;
	private TextView tv_dialog_title;
	private LinearLayout layout_cancel;
	private CheckBox cb_clear;
	private Button btn_cancel_exit;
	private Button btn_cancel_submit;
	private WiperSwitch switchInfoRemind;

	
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_my);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		Constant.mContext = this;
		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		layout_my_message = (RelativeLayout) findViewById(R.id.layout_my_message);
		layout_my_favourite = (RelativeLayout) findViewById(R.id.layout_my_favourite);
		layout_my_download = (RelativeLayout) findViewById(R.id.layout_my_download);
		layout_my_cancel_login = (RelativeLayout) findViewById(R.id.layout_my_cancel_login);
		img_my_info_count = (ImageView) findViewById(R.id.img_my_info_count);
		img_my_user_logo = (ImageView) findViewById(R.id.img_my_user_logo);
		txt_my_nickname = (TextView) findViewById(R.id.txt_my_nickname);
		txt_my_year_score = (TextView) findViewById(R.id.txt_my_year_score);
		txt_my_total_score = (TextView) findViewById(R.id.txt_my_total_score);
		
		layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
		cb_clear = (CheckBox) findViewById(R.id.cb_clear);
		btn_cancel_exit = (Button) findViewById(R.id.btn_cancel_exit);
		btn_cancel_submit = (Button) findViewById(R.id.btn_cancel_submit);
		layout_my_feedback = (RelativeLayout) findViewById(R.id.layout_my_feedback);
		layout_my_offline = (RelativeLayout) findViewById (R.id.layout_my_offline);
		
		layout_my_feedback.setOnClickListener(this);
		layout_my_offline.setOnClickListener(this);
		layout_my_message.setOnClickListener(this);
		layout_my_favourite.setOnClickListener(this);
		layout_my_download.setOnClickListener(this);
		layout_my_cancel_login.setOnClickListener(this);
		btn_cancel_exit.setOnClickListener(this);
		btn_cancel_submit.setOnClickListener(this);

		FontUtil.SET_TYPEFACE(this, txt_my_nickname, txt_my_total_score,
				txt_my_year_score, tv_dialog_title);

		switchInfoRemind = (WiperSwitch) findViewById(R.id.switch_my_info_remind);
		String check = PrefUtil.getPref(Constant.mContext, "msg_remind", "true");
		switchInfoRemind.setChecked(check.equals("true"));
		switchInfoRemind
				.setOnChangedListener(new WiperSwitch.OnChangedListener() {
					@Override
					public void OnChanged(WiperSwitch wiperSwitch,
							boolean checkState) {
						GlobalData.Msg_Remind = checkState;
						PrefUtil.setPref(Constant.mContext, "msg_remind",
								checkState ? "true" : "false");
						Toast.makeText(
								Constant.mContext,
								checkState ? getString(R.string.user_msg_remind_on)
										: getString(R.string.user_msg_remind_off),
								3000).show();
					}
				});

		new AsyncLoadMessageCount()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		if (!TextUtils.isEmpty(GlobalData.curUser.NickName.trim())) {
			txt_my_nickname.setText(GlobalData.curUser.NickName);
		} else {
			txt_my_nickname.setText(GlobalData.curUser.RealName);
		}

		Bitmap cachedImage = asyncImageLoader.loadDrawable(
				GlobalData.curUser.HeaderUrl,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if (img_my_user_logo != null && imageDrawable != null) {
							img_my_user_logo.setImageBitmap(imageDrawable);
						}
					}
				});

		if (cachedImage != null) {
			img_my_user_logo.setImageBitmap(cachedImage);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onEventStart(this, "stay_my", "\u93b4\u6226\u3009\u95c8\u3220\u4ee0\u9423\u6b10\u6902\u95c0\ufffd");
		new AsyncLoadMessageCount()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onEventEnd(this, "stay_my", "\u93b4\u6226\u3009\u95c8\u3220\u4ee0\u9423\u6b10\u6902\u95c0\ufffd");
	}

	@Override
	public void onClick(View v) {
		if (!Util.hasInternet(Constant.mContext)) {
			getParent().recreate();
		}
		switch (v.getId()) {
		case R.id.layout_my_message:
			Util.startActivity(getParent(), SystemMessageActivity.class, false);
			break;
		case R.id.layout_my_favourite:
			Util.startActivity(getParent(), FavouriteActivity.class, false);
			break;
		case R.id.layout_my_download:
			Util.startActivity(getParent(), DownloadInfoActivity.class, false);
			break;
		case R.id.layout_my_feedback:
			Util.startActivity(this, FeedbackActivity.class, false);
			break;
		case R.id.layout_my_offline:
			Util.startActivity (this, OfflineMainActivity.class, true);
			break;
		case R.id.layout_my_cancel_login:
			ConfirmCancel();
			break;
		case R.id.btn_cancel_exit:
			layout_cancel.setVisibility(View.GONE);
			break;
		case R.id.btn_cancel_submit:
			layout_cancel.setVisibility(View.GONE);
			SharedPreferences.Editor editor = PrefUtil.getEditor(Constant.mContext);
			editor.clear();
			editor.commit();
			PrefUtil.setPref(Constant.mContext, "customercode",
					GlobalData.curUser.CustomerCode);
			if (cb_clear.isChecked()) {
				FileUtil.deleteDirectory(new File(ConfigUtil.GetVideoNamePrefix()));
				FileUtil.deleteDirectory(new File(ConfigUtil.GetDocumentAbsPath()));
				File fileResource = new File(ConfigUtil.GetVideoNamePrefix());
			}
			try{
				CommonDAO dao = CommonDAO.getInstance(this);
				dao.close();
			}catch (Exception ex){
				ex.printStackTrace();
			}
			new AsyncCancelPushInfo().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, this);
			getApplicationContext().sendBroadcast(new Intent("finish"));
			Util.startActivity(getParent(), LoginActivity.class, true);
			break;
		default:
			break;
		}
	}

	private void clear() {
		GlobalData.treeAdapter = null;
		GlobalData.treeAdapterDocument = null;
		GlobalData.clearData();
	}

	private void ConfirmCancel() {
		layout_cancel.setVisibility(View.VISIBLE);
	}

	class AsyncLoadMessageCount extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			ManagerLogin.GetMemberScoreMethod(Constant.mContext);
			return ManagerMain.GetMessageCountUnRead(Constant.mContext);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			txt_my_total_score.setText(String.format(
					getString(R.string.user_tv_totalscore),
					GlobalData.TotalScore));
			txt_my_year_score.setText(String.format(
					getString(R.string.user_tv_yearscore), GlobalData.YearScore));
			try {
				int count = Integer.parseInt(result.toString());
			if (count > 0) {
					img_my_info_count.setVisibility(View.VISIBLE);
				} else {
					img_my_info_count.setVisibility(View.INVISIBLE);
				}
			} catch (Exception ignored) {
			}
		}
	}

	class AsyncCancelPushInfo extends AsyncTask<Context, Void, String> {

		@Override
		protected String doInBackground(Context... params) {
			PushManager.stopWork(params[0]);
			return ManagerLogin.RegistPushInfo(params[0], GlobalData.PUSH_USERID, GlobalData.PUSH_CHANNELID, "false");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			GlobalData.clearData();
		}
	}
}
