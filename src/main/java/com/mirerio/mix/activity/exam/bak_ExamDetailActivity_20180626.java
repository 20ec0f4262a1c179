/*
 * Shows the details of the exam held in GlobalData.curExam and lets the user sign up for it or
 * open one of its papers. AsyncLoadExamInfo fetches the exam by GlobalData.curExamID, fills the
 * header views and rebuilds the paper list through AdapterTesting. AsyncSingUp sends a sign-up
 * request and then always runs another load. Tapping a paper's answer icon stores its id in
 * GlobalData.curPaperID, asks for the exam password if there is one, and opens WebviewActivity.
 * The tasks, toasts and adapter read Constant.mContext, which init points at this activity. A
 * broadcast receiver, registered in init and unregistered in onDestroy, reloads the exam on
 * "refresh_exam_detail".
 */
package com.mirerio.mix.activity.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.main.WebviewActivity;
import com.mirerio.mix.entity.EntityExam;
import com.mirerio.mix.util.AppUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerExam;

import java.util.ArrayList;

/**
 * One onClick handles every clickable view here, switching on the view id.
 */
public class bak_ExamDetailActivity_20180626 extends BaseActivity implements View.OnClickListener {
	

	/**
	 * Header widgets: the back area, its title text, and a search icon that init turns into a
	 * refresh button.
	 */
	private LinearLayout layout_widget_back;
	private TextView txt_widget_btn_back;
	private ImageView btn_widget_search;
	
	/**
	 * Description panel that the expand button shows and hides.
	 */
	private LinearLayout layout_exam_info_desc;
	private Button btn_exam_info_expand;
	/**
	 * Loading overlay, visible while a load or sign-up task runs; the refresh button checks it so
	 * it does not start a second load on top of a running task.
	 */
	private LinearLayout layout_loading;
	private TextView txt_exam_info_examname;
	private TextView txt_exam_info_desc;
	private TextView txt_exam_info_totalscore;
	private TextView txt_exam_info_passscore;
	private TextView txt_exam_info_reexaminetimes;
	private TextView txt_exam_info_reexamine_region;
	private TextView txt_exam_info_papercount;
	private TextView txt_exam_info_scorefrom;
	private TextView txt_exam_info_date;
	private TextView txt_exam_info_week;
	private TextView txt_exam_info_time;
	private TextView txt_exam_info_timelimit;
	private TextView txt_exam_info_examstatus;
	private TextView txt_exam_info_userscore;
	private TextView txt_exam_info_user_result;
	private Button btn_exam_info_singup;
	/**
	 * Its height is set by hand after each load, from the row count.
	 */
	private ListView listviewTesting;
	private ScrollView scroll_exam_info;
	/**
	 * Password panel, shown only when the exam has a non-blank password and the user taps a paper.
	 */
	private LinearLayout layout_exam_info_password;
	private EditText txt_exam_info_password;
	private Button btn_exam_info_cancelpassword;
	private Button btn_exam_info_submitpassword;
	
    private TextView tv_dialog_title;

	/**
	 * Replaced by a new adapter on every successful load.
	 */
	private AdapterTesting adapterTesting;

	/**
	 * init must run before FontUtil is called, because init fills txt_widget_btn_back and
	 * tv_dialog_title.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_info);
		init();
        FontUtil.SET_TYPEFACE(this, txt_widget_btn_back, tv_dialog_title);

	}
	/**
	 * Unregistering matches the registerReceiver call in init. The "refresh_web" broadcast goes
	 * out on the application context, so any receiver listening for that action is told when this
	 * screen closes.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		getApplicationContext().sendBroadcast(new Intent("refresh_web"));

	}

	/**
	 * Registers the receiver, publishes this activity in Constant.mContext and binds every view
	 * before the first load starts at the end. Moving the load earlier would let the task touch
	 * fields that are still null.
	 */
	private void init() {
		 IntentFilter filter=new IntentFilter("refresh_exam_detail");
		 registerReceiver(receiver,filter);
		// Constant.mContext is shared static state. GetExamInfo, ExamSignUp, the toasts and the
		// adapter's inflater all read it.
		Constant.mContext = this;
        tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);

		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("考试详情");

		layout_widget_back.setOnClickListener(this);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		// The search icon shows a refresh image, and its click reloads the exam (see onClick).
		btn_widget_search.setImageResource(R.drawable.refresh_icon);
		btn_widget_search.setOnClickListener(this);

		layout_exam_info_desc = (LinearLayout) findViewById(R.id.layout_exam_info_desc);
		btn_exam_info_expand = (Button) findViewById(R.id.btn_exam_info_expand);
		layout_loading = (LinearLayout) findViewById(R.id.loading);
		txt_exam_info_examname = (TextView) findViewById(R.id.txt_exam_info_examname);
		txt_exam_info_desc = (TextView) findViewById(R.id.txt_exam_info_desc);
		txt_exam_info_totalscore = (TextView) findViewById(R.id.txt_exam_info_totalscore);
		txt_exam_info_passscore = (TextView) findViewById(R.id.txt_exam_info_passscore);
		txt_exam_info_reexaminetimes = (TextView) findViewById(R.id.txt_exam_info_reexaminetimes);
		txt_exam_info_reexamine_region = (TextView) findViewById(R.id.txt_exam_info_reexamine_region);
		txt_exam_info_papercount = (TextView) findViewById(R.id.txt_exam_info_papercount);
		txt_exam_info_scorefrom = (TextView) findViewById(R.id.txt_exam_info_scorefrom);
		txt_exam_info_date = (TextView) findViewById(R.id.txt_exam_info_date);
		txt_exam_info_week = (TextView) findViewById(R.id.txt_exam_info_week);
		txt_exam_info_time = (TextView) findViewById(R.id.txt_exam_info_time);
		txt_exam_info_timelimit = (TextView) findViewById(R.id.txt_exam_info_timelimit);
		txt_exam_info_examstatus = (TextView) findViewById(R.id.txt_exam_info_examstatus);
		txt_exam_info_userscore = (TextView) findViewById(R.id.txt_exam_info_userscore);
		txt_exam_info_user_result = (TextView) findViewById(R.id.txt_exam_info_user_result);
		btn_exam_info_singup = (Button) findViewById(R.id.btn_exam_info_singup);
		listviewTesting = (ListView) findViewById(R.id.listview_exam_info_testing);
		scroll_exam_info = (ScrollView) findViewById(R.id.scroll_exam_info);
		txt_exam_info_password = (EditText) findViewById(R.id.txt_exam_info_password);
		btn_exam_info_cancelpassword = (Button) findViewById(R.id.btn_exam_info_cancelpassword);
		btn_exam_info_submitpassword = (Button) findViewById(R.id.btn_exam_info_submitpassword);
		layout_exam_info_password = (LinearLayout) findViewById(R.id.layout_exam_info_password);

		btn_exam_info_cancelpassword.setOnClickListener(this);
		btn_exam_info_submitpassword.setOnClickListener(this);
		btn_exam_info_singup.setOnClickListener(this);
		btn_exam_info_expand.setOnClickListener(this);

		// First load; its result fills all the views bound above.
		new AsyncLoadExamInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exam_info_expand:
			showDescAnim();
			break;
		case R.id.btn_exam_info_singup:
			
			// 报名，ExamSignUp
			new AsyncSingUp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			break;
		case R.id.btn_exam_info_cancelpassword:
			layout_exam_info_password.setVisibility(View.GONE);
			break;
		// The typed text is compared untrimmed with the trimmed stored password. For example, with
		// a stored " abc ", typing "abc" matches but " abc" does not. Empty input never matches a
		// non-blank password, so the toast covers both cases and the panel stays open.
		case R.id.btn_exam_info_submitpassword:
			if (txt_exam_info_password.getText().toString().equals(GlobalData.curExam.getPassword().trim())) {
				layout_exam_info_password.setVisibility(View.GONE);
				StartExamActivity();
			} else {
				Util.createToast(Constant.mContext, "密码不能为空或输入错误!", 3000).show();
			}
			break;
		case R.id.layout_widget_back:
			Util.finishActivity(this);
			break;
		// Reloads only while the overlay is hidden, so repeated taps during a running load or
		// sign-up are ignored.
		case R.id.btn_widget_search:
			if (layout_loading.getVisibility() == View.GONE) {
				// ExamInfo
				new AsyncLoadExamInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the paper URL from the exam URL plus four query parameters. For example, base URL
	 * "base", paper "7", testing "5" and member "9" give
	 * "base?client=android&paperid=7&testingid=5&memberid=9". GlobalData.curPaperID must already
	 * be set by the row click. The "refresh" extra carries the action name this activity's
	 * receiver listens for.
	 */
	private void StartExamActivity() {
		Bundle bundle=new Bundle();
		bundle.putString("title", "考试");
		bundle.putString("refresh","refresh_exam_detail");
		bundle.putString("url",
				GlobalData.curExam.getExamUrl() + "?client=android" + "&paperid=" + GlobalData.curPaperID + "&testingid=" + GlobalData.curExam.getTestingID() + "&memberid=" + GlobalData.curUser.MemberID);
		
		Intent intent = new Intent(this, WebviewActivity .class);

		intent.putExtras(bundle);
		Util.LogE("试卷url:" + bundle.getString("url"));
		// The launch goes through Util.startActivity with the bundle.
		Util.startActivity(this, WebviewActivity.class, bundle, false);
	}

	/**
	 * Maps the exam status code to its label: -3 sign-up rejected, -2 under review, -1 signing up,
	 * 0 not started, 1 in progress, 2 awaiting marking, 3 marked. Any other code returns an empty
	 * string. It also hides the sign-up button first and shows it only for -1, so calling it has a
	 * side effect on that button.
	 */
	private String showExamStatus() {
		String str = "";
		int examStatus = GlobalData.curExam.getExamStatus();
		btn_exam_info_singup.setVisibility(View.GONE);
		if (examStatus == -3) {
			str = "报名未通过";
		} else if (examStatus == -2) {
			str = "报名审核中";
			btn_exam_info_singup.setVisibility(View.GONE);
		} else if (examStatus == -1) {
			str = "报名中";
			btn_exam_info_singup.setVisibility(View.VISIBLE);
		} else if (examStatus == 0) {
			str = "未开始";
		} else if (examStatus == 1) {
			str = "考试中";
		} else if (examStatus == 2) {
			str = "待批卷";
		} else if (examStatus == 3) {
			str = "已批卷";
		}
		return str;
	}

	/**
	 * Toggles the description panel and swaps the button label between expand and collapse, then
	 * moves focus to the description text whichever way it toggled.
	 */
	private void showDescAnim() {
		if (layout_exam_info_desc.getVisibility() == View.VISIBLE) {
			btn_exam_info_expand.setText("+ 展开");
			layout_exam_info_desc.setVisibility(View.GONE);
		} else {
			btn_exam_info_expand.setText("- 收起");
			layout_exam_info_desc.setVisibility(View.VISIBLE);
		}
		txt_exam_info_desc.setFocusable(true);
		txt_exam_info_desc.setFocusableInTouchMode(true);
		txt_exam_info_desc.requestFocus();

	}

	/**
	 * Loads the exam in the background, then fills the screen from GlobalData.curExam once the
	 * call returns "success".
	 */
	class AsyncLoadExamInfo extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs on a worker thread; only the string result comes back to onPostExecute.
			return ManagerExam.GetExamInfo(Constant.mContext, GlobalData.curExamID);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			layout_loading.setVisibility(View.GONE);
			// Any result other than "success" is reported as a server timeout, and the views keep
			// their previous content.
			if (result.equals("success")) {
				txt_exam_info_examname.setText(GlobalData.curExam.getTestingName());
				// A blank description, even one of only spaces, hides the description text view.
				if (!GlobalData.curExam.getDescription().trim().equals("")) {
					txt_exam_info_desc.setText(GlobalData.curExam.getDescription());
				} else {
					txt_exam_info_desc.setVisibility(View.GONE);
				}
				txt_exam_info_totalscore.setText(GlobalData.curExam.getScore() + "分");
				txt_exam_info_passscore.setText(GlobalData.curExam.getPassScore() + "分");
				txt_exam_info_reexaminetimes.setText(GlobalData.curExam.getReExamineTimes() + "次");
				txt_exam_info_reexamine_region.setText(GlobalData.curExam.getMinScore() + "-" + GlobalData.curExam.getMaxScore() + "分");
				txt_exam_info_papercount.setText(GlobalData.curExam.getPaperCount() + "");
				// Score source 0 means the highest score counts; any other value means the last
				// score counts.
				txt_exam_info_scorefrom.setText(GlobalData.curExam.getScoreFrom() == 0 ? "最高得分" : "最后得分");

				// Without a week value, one line shows start date and time "至" end date and time,
				// and the week and time rows are hidden. With a week value, the date row shows
				// only the date range, the week row shows the text from AppUtil.GetWeek, and the
				// time row shows the daily time range.
				if (TextUtils.isEmpty(GlobalData.curExam.getWeek())) {
					txt_exam_info_date.setText(GlobalData.curExam.getBeginDate() + " " + GlobalData.curExam.getBeginTime() + " 至 " + GlobalData.curExam.getEndDate() + " " + GlobalData.curExam.getEndTime());
					txt_exam_info_week.setVisibility(View.GONE);
					txt_exam_info_time.setVisibility(View.GONE);
				} else {
					txt_exam_info_date.setText(GlobalData.curExam.getBeginDate() + " 至 " + GlobalData.curExam.getEndDate());
					txt_exam_info_week.setText(AppUtil.GetWeek(GlobalData.curExam.getWeek(),bak_ExamDetailActivity_20180626.this));
					txt_exam_info_time.setText(GlobalData.curExam.getBeginTime() + " 至 " + GlobalData.curExam.getEndTime());
				}
				txt_exam_info_timelimit.setText(GlobalData.curExam.getTimeLimit() + "分钟");
				txt_exam_info_examstatus.setText(showExamStatus());
				// An exam score of -1 means no score yet and is shown as "--".
				txt_exam_info_userscore.setText(GlobalData.curExam.getExamScore() == -1 ? "--" : GlobalData.curExam.getExamScore() + "分");
				// The pass or fail line appears only once the exam is marked (status 3). Pass
				// status 1 shows the blue pass text; anything else shows red fail text with the
				// retake count.
				if (GlobalData.curExam.getExamStatus() == 3) {
					txt_exam_info_user_result.setVisibility(View.VISIBLE);
					if (GlobalData.curExam.getPassStatus() == 1) {
						txt_exam_info_user_result.setText("通过");
						txt_exam_info_user_result.setTextColor(getResources().getColor(R.color.common_blue));
					} else {
						txt_exam_info_user_result.setText("未通过(可重考" + GlobalData.curExam.getReExamineTimes() + "次)");
						txt_exam_info_user_result.setTextColor(getResources().getColor(R.color.Red));
					}
				} else {
					txt_exam_info_user_result.setVisibility(View.GONE);
				}
				adapterTesting = new AdapterTesting(GlobalData.curExam.getListPaper());
				listviewTesting.setAdapter(adapterTesting);
				// The list is sized to 102dp per row so every paper shows at full height. For
				// example, 3 papers give 306dp, converted to pixels by dip2px.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listviewTesting.getLayoutParams();
				params.height = Util.dip2px(Constant.mContext, 102) * adapterTesting.getCount();
				listviewTesting.setLayoutParams(params);
				txt_exam_info_desc.setFocusable(true);
				txt_exam_info_desc.setFocusableInTouchMode(true);
				txt_exam_info_desc.requestFocus();

				// Repeats the rule in showExamStatus: the sign-up button shows only while the
				// status is -1.
				if (GlobalData.curExam.getExamStatus() == -1) {
					btn_exam_info_singup.setVisibility(View.VISIBLE);
				} else {
					btn_exam_info_singup.setVisibility(View.GONE);
				}

			} else {
				Util.createToast(Constant.mContext, "连接服务器超时，请稍后再试。", 3000).show();
			}
		}

	}

	/**
	 * Sends the sign-up request for the current testing id. The button is disabled while the
	 * request runs, so a second tap cannot send a second request.
	 */
	class AsyncSingUp extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout_loading.setVisibility(View.VISIBLE);
			btn_exam_info_singup.setEnabled(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			return ManagerExam.ExamSignUp(Constant.mContext, GlobalData.curExam.getTestingID());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The button is re-enabled and the overlay hidden whatever the result.
			btn_exam_info_singup.setEnabled(true);
			layout_loading.setVisibility(View.GONE);
			String msg = "";
			if (result.equals("success")) {
				msg = "报名成功，请等待管理员审核。";
			} else {
				msg = "连接服务器超时，请稍后再试。";
			}
			Util.createToast(Constant.mContext, msg, 3000).show();
			// Always reloads, so the status label and the sign-up button reflect the server after
			// the attempt.
			new AsyncLoadExamInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Adapter over the current exam's paper list. It shares its views' click handling with the
	 * activity through GlobalData and StartExamActivity.
	 */
	class AdapterTesting extends BaseAdapter {

		private ArrayList<EntityExam.PaperInfo> mList;
		private LayoutInflater mInflater;

		public AdapterTesting(ArrayList<EntityExam.PaperInfo> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one paper row, reusing convertView and its ViewHolder when given one. v stays null
		 * only if the list is empty.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (getCount() != 0) {
				if (null == mInflater) {
					// The inflater is created on first use from Constant.mContext and then reused.
					mInflater = LayoutInflater.from(Constant.mContext);
				}
				ViewHolder holder;
				if (convertView == null) {
					v = mInflater.inflate(R.layout.item_exam_info_test, null);
					holder = new ViewHolder();
					holder.tv_split = (TextView) v.findViewById(R.id.tv_split);
					holder.img_exam_info_item_answer = (ImageView) v.findViewById(R.id.img_exam_info_item_answer);
					holder.txt_exam_info_item_examstatus = (TextView) v.findViewById(R.id.txt_exam_info_item_examstatus);
					holder.txt_exam_info_item_score = (TextView) v.findViewById(R.id.txt_exam_info_item_score);
					holder.txt_exam_info_item_timelimit = (TextView) v.findViewById(R.id.txt_exam_info_item_timelimit);
					holder.txt_exam_info_item_test_title = (TextView) v.findViewById(R.id.txt_exam_info_item_test_title);
					holder.txt_exam_info_item_unsupport = (TextView) v.findViewById(R.id.txt_exam_info_item_unsupport);
					holder.txt_exam_info_item_completetime = (TextView) v.findViewById(R.id.txt_exam_info_item_completetime);
					
					v.setTag(holder);
				} else {
					v = convertView;
					holder = (ViewHolder) v.getTag();
				}

				// Recycled rows may have the divider hidden by an earlier bind, so it is reset to
				// visible before the branches below decide.
				holder.tv_split.setVisibility(View.VISIBLE);
				// Papers are numbered from 1. The time limit is divided by 60 before the minute
				// unit is added; for example, 5400 gives 90.
				holder.txt_exam_info_item_test_title.setText("试卷" + (position + 1) + "：" + mList.get(position).getPaperName());
				holder.txt_exam_info_item_timelimit.setText("试卷限时：" + mList.get(position).getTimeLimit() / 60 + "分钟");
                // A first attempt that has not been started shows "--" over the paper's full
                // score. Otherwise a score of -1 also shows "--".
                if(mList.get(position).getTestingTimes()==1&&mList.get(position).getPaperStatus()==0){
                	holder.txt_exam_info_item_score.setText("上次成绩：--/"+ mList.get(position).getPaperScore()+"分");
                }else{
                	 holder.txt_exam_info_item_score.setText( "上次成绩："+(mList.get(position).getScore()==-1 ? "--" : mList.get(position).getScore() +"分")+"/"+mList.get(position).getPaperScore()+"分");
                  
                }
				// A submit date of "1900-1-1" is treated as no submission and shown as "-".
				holder.txt_exam_info_item_completetime.setText("完成时间："+(mList.get(position).getSubmitDate().equals("1900-1-1")?"-":mList.get(position).getSubmitDate()));
				// The paper id is stored on the icon's tag on every bind. The click listener reads
				// the tag rather than the position, so a recycled row always opens the paper it
				// currently shows.
				holder.img_exam_info_item_answer.setTag(mList.get(position).getPaperID());

				// Saves the chosen paper id globally. A non-blank exam password opens the password
				// panel, whose submit button launches the paper; otherwise the paper opens at
				// once.
				holder.img_exam_info_item_answer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GlobalData.curPaperID = v.getTag().toString();

						if (!GlobalData.curExam.getPassword().trim().equals("")) {// 密码不为空
							layout_exam_info_password.setVisibility(View.VISIBLE);
						} else {
							StartExamActivity();
						}
					}
				});

				// 手机答题
				if (GlobalData.curExam.isCanReExam()) {// 可重考
					if (GlobalData.curExam.isCanMobile()) {// 可手机答题
						holder.img_exam_info_item_answer.setVisibility(View.VISIBLE);
						holder.txt_exam_info_item_examstatus.setVisibility(View.VISIBLE);
						holder.txt_exam_info_item_unsupport.setVisibility(View.GONE);
						if (mList.get(position).getPaperStatus() == 0) {// 未答题
							holder.img_exam_info_item_answer.setVisibility(View.VISIBLE);
							holder.txt_exam_info_item_examstatus.setVisibility(View.VISIBLE);
							holder.txt_exam_info_item_unsupport.setVisibility(View.GONE);
							holder.txt_exam_info_item_examstatus.setText("开始答卷");
						} else if (mList.get(position).getPaperStatus() == 1) {// 继续答卷
							holder.txt_exam_info_item_examstatus.setText("继续答卷");
						} else if (mList.get(position).getPaperStatus() == 2) {// 待批卷
							  holder.tv_split.setVisibility(View.INVISIBLE);
							holder.img_exam_info_item_answer .setVisibility(View.GONE);
							holder.txt_exam_info_item_examstatus.setVisibility(View.GONE);
							holder.txt_exam_info_item_unsupport.setVisibility(View.GONE);
						} else if (mList.get(position).getPaperStatus() == 3) {// 已批卷
							 holder.tv_split.setVisibility(View.INVISIBLE);
							holder.img_exam_info_item_answer .setVisibility(View.GONE);
							holder.txt_exam_info_item_examstatus.setVisibility(View.GONE);
							holder.txt_exam_info_item_unsupport.setVisibility(View.GONE);
						}
					} else {// 不可手机答题
						holder.img_exam_info_item_answer.setVisibility(View.GONE);
						holder.txt_exam_info_item_examstatus.setVisibility(View.GONE);
						holder.txt_exam_info_item_unsupport.setVisibility(View.VISIBLE);
					}
				} else {// 不可重考
					holder.tv_split.setVisibility(View.INVISIBLE);
					holder.img_exam_info_item_answer.setVisibility(View.GONE);
					holder.txt_exam_info_item_examstatus.setVisibility(View.GONE);
					holder.txt_exam_info_item_unsupport.setVisibility(View.GONE);
				}

			}
			return v;
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ViewHolder {
		private TextView  tv_split;
		private TextView txt_exam_info_item_test_title;
		private TextView txt_exam_info_item_timelimit;
		private TextView txt_exam_info_item_score;
		private ImageView img_exam_info_item_answer;
		private TextView txt_exam_info_item_examstatus;
		private TextView txt_exam_info_item_completetime;
		private TextView txt_exam_info_item_unsupport;
	}
	
	/**
	 * Reloads the exam whenever the "refresh_exam_detail" action arrives, the same action name
	 * StartExamActivity passes to the web view.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
		    if(intent.getAction().equals("refresh_exam_detail")){
		    	new AsyncLoadExamInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    }
			
		}
		
	};
 
}
