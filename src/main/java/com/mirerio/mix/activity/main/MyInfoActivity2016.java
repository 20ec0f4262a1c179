package com.mirerio.mix.activity.main;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseMyActivity;
import com.mirerio.mix.activity.exam.ExamMyActivity;
import com.mirerio.mix.activity.my.FavouriteActivity;
import com.mirerio.mix.activity.my.MyInfoActivitySetting2016;
import com.mirerio.mix.activity.my.SystemMessageActivity;
import com.mirerio.mix.activity.offline.OfflineMainActivity;
import com.mirerio.mix.activity.resource.MyResourceActivity;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerMain;
import com.mirerio.mix.webservice.ManagerMy;

public class MyInfoActivity2016 extends BaseActivity implements View.OnClickListener {
	private RelativeLayout layout_my_message;
	private RelativeLayout layout_my_favourite;
	private RelativeLayout layout_my_download;
	private RelativeLayout layout_my_course;
	private RelativeLayout layout_my_exam;
	private RelativeLayout layout_my_regist_online;
	private RelativeLayout layout_my_regist_query;
	private TextView tv_my_info_count;
	private ImageView img_my_user_logo;
	private TextView txt_my_nickname;
	private TextView txt_my_depart;
	private TextView txt_my_study_time;
	private TextView txt_my_study_score;
	private TextView tv_dialog_title;
	private ImageView btn_widget_setting;
	
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_my_2016);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		Constant.mContext = this;
		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		btn_widget_setting = (ImageView) findViewById(R.id.btn_widget_setting);
		layout_my_message = (RelativeLayout) findViewById(R.id.layout_my_message);
		layout_my_favourite = (RelativeLayout) findViewById(R.id.layout_my_favourite);
		layout_my_download = (RelativeLayout) findViewById(R.id.layout_my_download);
		layout_my_regist_online = (RelativeLayout) findViewById(R.id.layout_my_regist_online);
		layout_my_regist_query = (RelativeLayout) findViewById(R.id.layout_my_regist_query);
		tv_my_info_count = (TextView) findViewById(R.id.tv_my_info_count);
		img_my_user_logo = (ImageView) findViewById(R.id.img_my_user_logo);
		txt_my_nickname = (TextView) findViewById(R.id.txt_my_nickname);
		txt_my_depart = (TextView) findViewById(R.id.txt_my_depart);
		txt_my_study_time = (TextView) findViewById(R.id.txt_my_study_time);
		txt_my_study_score = (TextView) findViewById(R.id.txt_my_study_score);
		layout_my_course = (RelativeLayout)findViewById(R.id.layout_my_course);
		layout_my_exam = (RelativeLayout)findViewById(R.id.layout_my_exam);
		
		
		btn_widget_setting.setOnClickListener(this);
		layout_my_course.setOnClickListener(this);
		layout_my_exam.setOnClickListener(this);
		layout_my_message.setOnClickListener(this);
		layout_my_favourite.setOnClickListener(this);
		layout_my_download.setOnClickListener(this);
		layout_my_regist_online.setOnClickListener(this);
		layout_my_regist_query.setOnClickListener(this);

		FontUtil.SET_TYPEFACE(this, txt_my_nickname, txt_my_study_score,
				txt_my_study_time, tv_dialog_title);


		if (!TextUtils.isEmpty(GlobalData.curUser.NickName.trim())) {
			txt_my_nickname.setText(GlobalData.curUser.NickName);
		} else {
			txt_my_nickname.setText(GlobalData.curUser.RealName);
		}
		
		txt_my_depart.setText(GlobalData.curUser.DepartmentName);

		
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
		new AsyncLoadMessageCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.layout_my_message:
			Util.startActivity(getParent(), SystemMessageActivity.class, false);
			break;
		case R.id.layout_my_exam:
			Util.startActivity(getParent(), ExamMyActivity.class, false);
			break;
		case R.id.layout_my_favourite:
			Util.startActivity(getParent(), FavouriteActivity.class, false);
			break;
		case R.id.layout_my_download:
			Util.startActivity(getParent(), MyResourceActivity.class, false);
			break;
		case R.id.layout_my_feedback:
			Util.startActivity(this, FeedbackActivity.class, false);
			break;
		case R.id.layout_my_offline:
			Util.startActivity (this, OfflineMainActivity.class, true);
			break;
		case R.id.btn_widget_setting:
			Util.startActivity(getParent(), MyInfoActivitySetting2016.class, false);
			break;
		case R.id.layout_my_course:
			Util.startActivity(getParent(), CourseMyActivity.class, false);
			break;
		case R.id.layout_my_regist_online:
			bundle.putString("title","在线报名");
			bundle.putString("orientation", "portrait");
			bundle.putString("url","http://www.portal.example/Portal/XB/Plan/MSign.aspx?" +
					"client=android" +
					"&paperid=" + GlobalData.curPaperID + "&testingid=" + GlobalData.curExam.getTestingID() + "&memberid=" + GlobalData.curUser.MemberID);
			Util.startActivity(this, WebviewActivity.class, bundle,false);
			break;
		case R.id.layout_my_regist_query:
			bundle.putString("title","报名查询");
			bundle.putString("orientation", "portrait");
			bundle.putString("url","http://www.portal.example/Portal/XB/Plan/MLocal.aspx?" +
					"client=android" +
					"&paperid=" + GlobalData.curPaperID + "&testingid=" + GlobalData.curExam.getTestingID() + "&memberid=" + GlobalData.curUser.MemberID);
			Util.startActivity(this, WebviewActivity.class, bundle, false);
			break;
		default:
			break;
		}
	}

	class AsyncLoadMessageCount extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			ManagerMy.GetMemberScoreMethod(Constant.mContext);
			return ManagerMain.GetMessageCountUnRead(Constant.mContext);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			txt_my_study_time.setText(String.valueOf(GlobalData.YearScore));
			txt_my_study_score.setText(GlobalData.TotalCredit);
			
			try {
				int count = Integer.parseInt(result.toString());
			if (count > 0) {
					tv_my_info_count.setText(String.valueOf(count));
					tv_my_info_count.setVisibility(View.VISIBLE);
				} else {
					tv_my_info_count.setText("");
					tv_my_info_count.setVisibility(View.INVISIBLE);
				}
			} catch (Exception ignored) {
			}
		}
	}
}
