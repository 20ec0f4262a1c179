/*
 * Shows one exam and its papers: a background task asks ManagerExam for the exam in
 * GlobalData.curExamID, then fills the views from GlobalData.curExam and builds one list row per
 * paper. The exam is loaded again on create, from the refresh icon, after a sign-up attempt and
 * whenever a "refresh_exam_detail" broadcast arrives; the WebView screens started from here get
 * that action name in their "refresh" extra. A paper row stores its id in GlobalData.curPaperID
 * before it opens the answer page, shows the password panel or starts the exam page.
 * Constant.mContext is pointed at this activity in init, before any task, toast or inflater reads
 * it. On destroy the receiver is removed and "refresh_web" is broadcast.
 */
package com.mirerio.mix.activity.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
 * One onClick dispatches by view id for the header back area, the refresh icon, the sign-up and
 * expand buttons and the two password-panel buttons; the paper row buttons get their own listeners
 * in AdapterTesting.
 */
public class ExamDetailActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout layout_widget_back;
	private TextView txt_widget_btn_back, tv_dialog_title;
	private ImageView btn_widget_search;

	private ScrollView scroll_exam_info;

	/**
	 * The visibility of layout_loading also serves as the "load in progress" flag that the refresh
	 * icon checks.
	 */
	private LinearLayout layout_exam_info_desc, layout_loading;

	private Button btn_exam_info_expand, btn_exam_info_singup;

	private TextView txt_exam_info_examname, txt_exam_info_desc, txt_exam_info_totalscore, txt_exam_info_passscore,
			txt_exam_info_reexaminetimes, txt_exam_info_reexamine_region, txt_exam_info_papercount,
			txt_exam_info_scorefrom, txt_exam_info_date, txt_exam_info_timelimit, txt_exam_info_examstatus, txt_exam_info_userscore, txt_exam_info_user_result, txt_exam_info_week, txt_exam_info_time;

	/**
	 * A new adapter is built on every successful load, so it always wraps the paper list of the
	 * latest GlobalData.curExam.
	 */
	private AdapterTesting adapterTesting;
	private ListView listviewTesting;

	// 考试密码信息
	private EditText txt_exam_info_password;
	/**
	 * The password panel is shown by a row's start or continue button when the exam has a
	 * password, and hidden by cancel or by a correct entry.
	 */
	private Button btn_exam_info_cancelpassword, btn_exam_info_submitpassword;
	private LinearLayout layout_exam_info_password;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_info);
		// init must run after setContentView, because every findViewById in it depends on the
		// inflated layout.
		init();

		// The fonts are applied after init, because the two text views are still null before init
		// assigns them.
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back, tv_dialog_title);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// This pairs with the registerReceiver call in init, so the receiver is registered exactly
		// once for the activity's lifetime.
		this.unregisterReceiver(receiver);
		// 发送广播后刷新考试列表
		getApplicationContext().sendBroadcast(new Intent("refresh_web"));
	}

	private void init()
	{
		IntentFilter filter = new IntentFilter("refresh_exam_detail");
		// The receiver is registered before the first load is started, so a refresh request that
		// arrives during that load still triggers another load.
		registerReceiver(receiver, filter);

		Constant.mContext = this;

		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("考试详情");
		layout_widget_back.setOnClickListener(this);

		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		// The search icon is reused as the refresh button; onClick handles it under the
		// btn_widget_search case.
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

		// 考试密码输入框
		scroll_exam_info = (ScrollView) findViewById(R.id.scroll_exam_info);
		txt_exam_info_password = (EditText) findViewById(R.id.txt_exam_info_password);
		btn_exam_info_cancelpassword = (Button) findViewById(R.id.btn_exam_info_cancelpassword);
		btn_exam_info_submitpassword = (Button) findViewById(R.id.btn_exam_info_submitpassword);
		layout_exam_info_password = (LinearLayout) findViewById(R.id.layout_exam_info_password);

		btn_exam_info_cancelpassword.setOnClickListener(this);
		btn_exam_info_submitpassword.setOnClickListener(this);
		btn_exam_info_singup.setOnClickListener(this);
		btn_exam_info_expand.setOnClickListener(this);

		// executeOnExecutor with the thread pool lets this task run alongside other AsyncTasks
		// instead of queuing behind them on the default serial executor.
		new AsyncLoadExamInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_exam_info_expand:
			showDescAnim();
			break;
		case R.id.btn_exam_info_singup:
		{
			new AsyncSingUp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
		case R.id.btn_exam_info_cancelpassword:
			layout_exam_info_password.setVisibility(View.GONE);
			break;
		case R.id.btn_exam_info_submitpassword:
			// Only the stored password is trimmed; the typed text is compared as entered. For
			// example, a stored " 123 " matches "123", but a typed " 123" does not. An empty entry
			// fails whenever the stored password is not blank.
			if (txt_exam_info_password.getText().toString().equals(GlobalData.curExam.getPassword().trim()))
			{
				layout_exam_info_password.setVisibility(View.GONE);
				StartExamActivity();
			}
			else
			{
				Util.createToast(Constant.mContext, "密码不能为空或输入错误!", 3000).show();
			}
			break;
		case R.id.layout_widget_back:
			Util.finishActivity(this);
			break;
		case R.id.btn_widget_search:
			// A new load starts only while the loading overlay is hidden, so repeated taps do not
			// stack requests while one is running.
			if (layout_loading.getVisibility() == View.GONE)
			{
				new AsyncLoadExamInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			break;
		}
	}

	/**
	 * 考试状态
	 * */
	private String showExamStatus()
	{
		// Besides mapping the status code to a label, this method resets the sign-up button: it is
		// hidden first and shown only for -1. A code outside -3..3 gives an empty label.
		int status = GlobalData.curExam.getExamStatus();

		String statusExam = "";
		btn_exam_info_singup.setVisibility(View.GONE);

		if (status == -3)
		{
			statusExam = "报名未通过";
		}
		else if (status == -2)
		{
			statusExam = "报名审核中";
			btn_exam_info_singup.setVisibility(View.GONE);
		}
		else if (status == -1)
		{
			statusExam = "报名中";
			btn_exam_info_singup.setVisibility(View.VISIBLE);
		}
		else if (status == 0)
		{
			statusExam = "未开始";
		}
		else if (status == 1)
		{
			statusExam = "考试中";
		}
		else if (status == 2)
		{
			statusExam = "待批卷";
		}
		else if (status == 3)
		{
			statusExam = "已批卷";
		}

		return statusExam;
	}

	/**
	 * Opens the answer-checking page in WebviewActivity for one paper. It takes the paper id, the
	 * attempt count and the paper status from the clicked row.
	 */
	private void StartExamViewActivity(String paperID, int times, int status)
	{
		Bundle bundle = new Bundle();
		bundle.putString("refresh", "refresh_exam_detail");
		bundle.putString("title", "exam");
		bundle.putString("fullscreen", "1");

		String ts = "";
		// For paper status 0, 1 or 2 the reported attempt is one less than getTestingTimes. For
		// example, times 3 with status 1 sends testingtimes=2, while times 3 with status 3 sends
		// 3.
		if (status == 2 || status == 1 || status == 0)
		{
			ts = (times - 1) + "";
		}
		else
			ts = times + "";

		// The check-answer address is derived from the exam URL by replacing "ExamMobile.aspx"
		// with "CheckAnswer.aspx". If that text is absent, the exam URL is used unchanged.
		bundle.putString("url", GlobalData.curExam.getExamUrl().replace("ExamMobile.aspx", "CheckAnswer.aspx")
				+ "?client=android&paperid=" + paperID + "&testingtimes=" + ts + "&testingid="
				+ GlobalData.curExam.getTestingID() + "&memberid=" + GlobalData.curUser.MemberID);

		Intent it = new Intent(this, WebviewActivity.class);
		it.putExtras(bundle);
		Util.LogD("查看试卷url:" + bundle.getString("url"));
		Util.startActivity(this, WebviewActivity.class, bundle, false);
	}

	private void StartExamActivity()
	{
		Bundle extras = new Bundle();
		extras.putString("title", "考试");
		extras.putString("refresh", "refresh_exam_detail");
		// The paper id comes from GlobalData.curPaperID, so callers must set it first. The start
		// and continue listeners do this before they call here, directly or through the password
		// panel.
		extras.putString("url", GlobalData.curExam.getExamUrl() + "?client=android&paperid=" + GlobalData.curPaperID
				+ "&testingid=" + GlobalData.curExam.getTestingID() + "&memberid=" + GlobalData.curUser.MemberID);
		Intent it = new Intent(this, WebviewActivity.class);
		it.putExtras(extras);
		Util.LogE("试卷url:" + extras.getString("url"));

		Util.startActivity(this, WebviewActivity.class, extras, false);
	}

	private void showDescAnim()
	{
		// The button text always names the next action: collapse while the description is shown,
		// expand while it is hidden.
		if (layout_exam_info_desc.getVisibility() == View.VISIBLE)
		{
			btn_exam_info_expand.setText("+ 展开");
			layout_exam_info_desc.setVisibility(View.GONE);
		}
		else
		{
			btn_exam_info_expand.setText("- 收起");
			layout_exam_info_desc.setVisibility(View.VISIBLE);
		}

		txt_exam_info_desc.setFocusable(true);
		txt_exam_info_desc.setFocusableInTouchMode(true);
		txt_exam_info_desc.requestFocus();
	}

	class AsyncLoadExamInfo extends AsyncTask<Void, Void, String>
	{
		@Override
		// 在doInBackground执行前调用，UI线程
		protected void onPreExecute()
		{
			super.onPreExecute();
			layout_loading.setVisibility(View.VISIBLE);
		}

		@Override
		// 需重写，后台运行的方法，在子线程中执行
		protected String doInBackground(Void... params)
		{
			// The result is a status string. On "success", onPostExecute reads every field from
			// GlobalData.curExam, which this code expects the call to have filled.
			return ManagerExam.GetExamInfo(Constant.mContext, GlobalData.curExamID);
		}

		@Override
		// 在doInBackground执行完之后调用，返回值为doInBackground的返回值，UI线程
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			layout_loading.setVisibility(View.GONE);

			// Any result other than "success" shows the timeout toast and leaves whatever the
			// views already showed.
			if (result.equals("success"))
			{
				txt_exam_info_examname.setText(GlobalData.curExam.getTestingName());
				// A blank description, including one of only whitespace, hides the description
				// text view instead of showing empty text.
				if (!GlobalData.curExam.getDescription().trim().equals(""))
				{
					txt_exam_info_desc.setText(GlobalData.curExam.getDescription());
				}
				else
				{
					txt_exam_info_desc.setVisibility(View.GONE);
				}
				txt_exam_info_totalscore.setText(GlobalData.curExam.getScore() + "分");
				txt_exam_info_passscore.setText(GlobalData.curExam.getPassScore() + "分");

				txt_exam_info_reexaminetimes.setText(GlobalData.curExam.getReExamineTimes() + "次");
				txt_exam_info_reexamine_region.setText(GlobalData.curExam.getMinScore() + "-"
						+ GlobalData.curExam.getMaxScore() + "分");
				txt_exam_info_papercount.setText(GlobalData.curExam.getPaperCount() + "");
				// A ScoreFrom of 0 shows "highest score" as the counting rule; any other value
				// shows "last score".
				txt_exam_info_scorefrom.setText(GlobalData.curExam.getScoreFrom() == 0 ? "最高得分" : "最后得分");
				// With no week value, the date field shows the full begin and end date and time,
				// and the week and time rows are hidden. With a week value, the date field shows
				// only the date range, the week row shows AppUtil.GetWeek's text and the time row
				// shows the daily time range.
				if (TextUtils.isEmpty(GlobalData.curExam.getWeek()))
				{
					txt_exam_info_date.setText(GlobalData.curExam.getBeginDate() + " "
							+ GlobalData.curExam.getBeginTime() + " 至 " + GlobalData.curExam.getEndDate() + " "
							+ GlobalData.curExam.getEndTime());
					txt_exam_info_week.setVisibility(View.GONE);
					txt_exam_info_time.setVisibility(View.GONE);
				}
				else
				{
					txt_exam_info_date.setText(GlobalData.curExam.getBeginDate() + " 至 "
							+ GlobalData.curExam.getEndDate());
					txt_exam_info_week.setText(AppUtil.GetWeek(GlobalData.curExam.getWeek(), ExamDetailActivity.this));
					txt_exam_info_time.setText(GlobalData.curExam.getBeginTime() + " 至 "
							+ GlobalData.curExam.getEndTime());
				}
				txt_exam_info_timelimit.setText(GlobalData.curExam.getTimeLimit() + "分钟");
				txt_exam_info_examstatus.setText(showExamStatus());
				// An exam score of -1 means no score yet and is shown as "--".
				txt_exam_info_userscore.setText(GlobalData.curExam.getExamScore() == -1 ? "--"
						: (GlobalData.curExam.getExamScore() + "分"));
				// The pass or fail line appears only for status 3, the graded state. A fail also
				// repeats the re-exam count from getReExamineTimes.
				if (GlobalData.curExam.getExamStatus() == 3)
				{
					txt_exam_info_user_result.setVisibility(View.VISIBLE);
					if (GlobalData.curExam.getPassStatus() == 1)
					{
						txt_exam_info_user_result.setText("通过");
						txt_exam_info_user_result.setTextColor(getResources().getColor(R.color.common_blue));
					}
					else
					{
						txt_exam_info_user_result.setText("未通过(可重考" + GlobalData.curExam.getReExamineTimes() + "次)");
						txt_exam_info_user_result.setTextColor(getResources().getColor(R.color.Red));
					}
				}
				else
				{
					txt_exam_info_user_result.setVisibility(View.GONE);
				}

				adapterTesting = new AdapterTesting(GlobalData.curExam.getListPaper());

				listviewTesting.setAdapter(adapterTesting);

				// 计算手动设置Listview高度
				LinearLayout.LayoutParams mParam = (LinearLayout.LayoutParams) listviewTesting.getLayoutParams();
				// Each row is given 152dp, converted to pixels, so the list shows all rows at full
				// height inside the page. For example, 3 papers give 456dp.
				mParam.height = Util.dip2px(Constant.mContext, 152f) * adapterTesting.getCount();
				listviewTesting.setLayoutParams(mParam);

				// 考试说明获取焦点
				txt_exam_info_desc.setFocusable(true);
				txt_exam_info_desc.setFocusableInTouchMode(true);
				txt_exam_info_desc.requestFocus();

				// 是否在报名中
				if (GlobalData.curExam.getExamStatus() == -1)
				{
					btn_exam_info_singup.setVisibility(View.VISIBLE);
				}
				else
				{
					btn_exam_info_singup.setVisibility(View.GONE);
				}
			}
			else
			{
				Util.createToast(Constant.mContext, "连接服务器超时，请稍后再试。", 3000).show();
			}
		}
	}

	/**
	 * Binds GlobalData.curExam's paper list to rows that show the title, time limit, last score
	 * and completion time, plus a set of action buttons chosen by exam and paper flags.
	 */
	class AdapterTesting extends BaseAdapter
	{
		private ArrayList<EntityExam.PaperInfo> mList;

		class ViewHolder
		{
			private TextView txt_exam_info_item_score, txt_exam_info_item_timelimit, txt_exam_info_item_test_title,
					txt_exam_info_item_unsupport, txt_exam_info_item_completetime;
			private ImageView btn_paper_invisible, btn_paper_view, btn_paper_start, btn_paper_continue,
					btn_paper_unsupport;
		}

		private LayoutInflater mInflater;

		public AdapterTesting(ArrayList<EntityExam.PaperInfo> list)
		{
			mList = list;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (getCount() == 0)
				return null;
			if (mInflater == null)
				mInflater = LayoutInflater.from(Constant.mContext);

			ViewHolder viewHolder = null;
			// Only a new row inflates the layout and looks up its children. A recycled row reuses
			// the ViewHolder stored in its tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.item_exam_info_test_v2, null);
				viewHolder = new ViewHolder();
				viewHolder.txt_exam_info_item_score = (TextView) convertView
						.findViewById(R.id.txt_exam_info_item_score);
				viewHolder.txt_exam_info_item_timelimit = (TextView) convertView
						.findViewById(R.id.txt_exam_info_item_timelimit);
				viewHolder.txt_exam_info_item_test_title = (TextView) convertView
						.findViewById(R.id.txt_exam_info_item_test_title);
				viewHolder.txt_exam_info_item_unsupport = (TextView) convertView
						.findViewById(R.id.txt_exam_info_item_unsupport);
				viewHolder.txt_exam_info_item_completetime = (TextView) convertView
						.findViewById(R.id.txt_exam_info_item_completetime);

				viewHolder.btn_paper_invisible = (ImageView) convertView.findViewById(R.id.btn_paper_invisible);
				viewHolder.btn_paper_view = (ImageView) convertView.findViewById(R.id.btn_paper_view);
				viewHolder.btn_paper_start = (ImageView) convertView.findViewById(R.id.btn_paper_start);
				viewHolder.btn_paper_continue = (ImageView) convertView.findViewById(R.id.btn_paper_continue);
				viewHolder.btn_paper_unsupport = (ImageView) convertView.findViewById(R.id.btn_paper_unsupport);

				convertView.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder) convertView.getTag();

			viewHolder.txt_exam_info_item_test_title.setText("试卷" + (position + 1) + "："
					+ mList.get(position).getPaperName());
			// The stored time limit is divided by 60 for display in minutes. For example, 5400
			// shows as 90.
			viewHolder.txt_exam_info_item_timelimit.setText("试卷限时：" + (mList.get(position).getTimeLimit() / 60)
					+ "分钟");

			// On a first attempt (testing times 1) with paper status 0, the score is always "--",
			// whatever getScore returns. Otherwise a score of -1 also shows "--".
			if (mList.get(position).getTestingTimes() == 1 && mList.get(position).getPaperStatus() == 0)
			{
				viewHolder.txt_exam_info_item_score.setText(Html.fromHtml("上次成绩：<font color='#2c8fc2'>--</font>/"
						+ mList.get(position).getPaperScore() + "分"));
			}
			else
			{
				String matched = mList.get(position).getScore() == -1 ? "--" : (mList.get(position).getScore() + "分");
				viewHolder.txt_exam_info_item_score.setText(Html.fromHtml("上次成绩：<font color='#2c8fc2'>" + matched
						+ "</font>/" + mList.get(position).getPaperScore() + "分"));
			}
			// 完成时间，含1900的日期视为未提交
			viewHolder.txt_exam_info_item_completetime.setText("完成时间："
					+ (mList.get(position).getSubmitDate().indexOf("1900") >= 0 ? "--" : mList.get(position)
							.getSubmitDate()));

			// Rows are recycled, so every button is reset to GONE first. Without this, a button
			// made visible for an earlier row would stay visible in this one.
			viewHolder.btn_paper_continue.setVisibility(View.GONE);
			viewHolder.btn_paper_start.setVisibility(View.GONE);
			viewHolder.btn_paper_view.setVisibility(View.GONE);
			viewHolder.btn_paper_invisible.setVisibility(View.GONE);
			viewHolder.btn_paper_unsupport.setVisibility(View.GONE);

			// Paper tag
			viewHolder.btn_paper_continue.setTag(mList.get(position).getPaperID());
			viewHolder.btn_paper_start.setTag(mList.get(position).getPaperID());
			viewHolder.btn_paper_view.setTag(mList.get(position).getPaperID());
			viewHolder.btn_paper_invisible.setTag(mList.get(position).getPaperID());

			// Listeners are replaced on every bind and capture the final position, so a recycled
			// row always acts on the paper it currently shows.
			viewHolder.btn_paper_view.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					GlobalData.curPaperID = v.getTag().toString();
					StartExamViewActivity(mList.get(position).getPaperID(), mList.get(position).getTestingTimes(), mList.get(position).getPaperStatus());
				}
			});

			viewHolder.btn_paper_start.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					GlobalData.curPaperID = v.getTag().toString();
					// When the exam has a non-blank password, the panel is shown and the exam
					// starts only after a matching submit. Otherwise it starts at once.
					if (!GlobalData.curExam.getPassword().trim().equals(""))
					{
						layout_exam_info_password.setVisibility(View.VISIBLE);
					}
					else
					{
						StartExamActivity();
					}
				}
			});

			viewHolder.btn_paper_continue.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					GlobalData.curPaperID = v.getTag().toString();
					if (!GlobalData.curExam.getPassword().trim().equals(""))
					{
						layout_exam_info_password.setVisibility(View.VISIBLE);
					}
					else
					{
						StartExamActivity();
					}
				}
			});

			// Whether the view button shows depends only on isCanViewPaper, independent of the
			// re-exam and mobile flags below.
			if (GlobalData.curExam.isCanViewPaper())
			{
				viewHolder.btn_paper_view.setVisibility(View.VISIBLE);
			}

			// Start or continue shows only when both re-exam and mobile are allowed: paper status
			// 0 gives start, 1 gives continue and any other status gives neither. When mobile is
			// not allowed, the unsupported marker shows instead.
			if (GlobalData.curExam.isCanReExam())
			{
				if (GlobalData.curExam.isCanMobile())
				{
					if (mList.get(position).getPaperStatus() == 0)
					{
						viewHolder.btn_paper_start.setVisibility(View.VISIBLE);
					}
					else if (mList.get(position).getPaperStatus() == 1)
					{
						viewHolder.btn_paper_continue.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					viewHolder.btn_paper_unsupport.setVisibility(View.VISIBLE);
				}
			}

			// 只有一个按钮可见时，占位按钮设为INVISIBLE
			int viewCount = 0;
			if (viewHolder.btn_paper_continue.getVisibility() == View.VISIBLE)
			{
				viewCount++;
			}
			if (viewHolder.btn_paper_start.getVisibility() == View.VISIBLE)
			{
				viewCount++;
			}
			if (viewHolder.btn_paper_unsupport.getVisibility() == View.VISIBLE)
			{
				viewCount++;
			}
			if (viewHolder.btn_paper_view.getVisibility() == View.VISIBLE)
			{
				viewCount++;
			}
			if (viewCount == 1)
			{
				viewHolder.btn_paper_invisible.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	// 考试报名
	class AsyncSingUp extends AsyncTask<Void, Void, String>
	{
		@Override
		// 在doInBackground执行前调用，UI线程
		protected void onPreExecute()
		{
			super.onPreExecute();
			layout_loading.setVisibility(View.VISIBLE);

			// The sign-up button is disabled while the request runs to block duplicate
			// submissions. onPostExecute enables it again whatever the result.
			btn_exam_info_singup.setEnabled(false);
		}

		@Override
		// 需重写，后台运行的方法，在子线程中执行
		protected String doInBackground(Void... params)
		{
			return ManagerExam.ExamSignUp(Constant.mContext, GlobalData.curExam.getTestingID());
		}

		@Override
		// 在doInBackground执行完之后调用，返回值为doInBackground的返回值，UI线程
		protected void onPostExecute(String result)
		{
			// Whatever the outcome, a fresh AsyncLoadExamInfo runs at the end, so the shown status
			// and the sign-up button reflect the server's state after the attempt.
			super.onPostExecute(result);

			btn_exam_info_singup.setEnabled(true);
			layout_loading.setVisibility(View.GONE);

			// "success" gives the message that the sign-up awaits administrator review. Every
			// other result gives the timeout message.
			if (result.equals("success"))
			{
				Util.createToast(Constant.mContext, "报名成功，请等待管理员审核。", 3000).show();
			}
			else
			{
				Util.createToast(Constant.mContext, "连接服务器超时，请稍后再试。", 3000).show();
			}

			// 刷新考试信息
			new AsyncLoadExamInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Registered in init for the "refresh_exam_detail" action and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only "refresh_exam_detail" starts a reload, matching the filter the receiver was
			// registered with.
			if (intent.getAction().equals("refresh_exam_detail"))
			{
				new AsyncLoadExamInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	};

}
