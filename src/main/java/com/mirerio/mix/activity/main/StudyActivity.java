/*
 * Shows the study home screen inside a parent MainActivity. It lists the user's study plans in a
 * pull-to-refresh list, sends taps on category tiles and plan rows to other screens, and builds a
 * keyword search request. init wires every view and listener, then triggers a manual pull refresh.
 * That refresh starts AsyncLoadStudyMap, which calls ManagerStudyMap on a background thread and,
 * on "success", gives AdapterStudyMap a copy of GlobalData.listStudyMap to render. The searchType
 * field is written by the filter buttons and read by the search button, so the last filter chosen
 * decides the category of the next search.
 */
package com.mirerio.mix.activity.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseActivity;
import com.mirerio.mix.activity.document.DocumentActivity;
import com.mirerio.mix.activity.exam.ExamActivity;
import com.mirerio.mix.activity.live.LiveActivity;
import com.mirerio.mix.activity.study.GrantActivity;
import com.mirerio.mix.activity.study.StudyMapActivity;
import com.mirerio.mix.activity.study.TrainPlanActivity;
import com.mirerio.mix.entity.EntityStudyMap;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerStudyMap;
import com.mirerio.mix.widget.PullRefreshListView;
import com.mirerio.mix.widget.RoundProgressBar;

import java.util.ArrayList;

public class StudyActivity extends BaseActivity implements View.OnClickListener
{
	private static final String DATE_FORMAT_STR = "MM月dd日 HH:mm";
	private ImageButton btn_study_course, btn_study_file, btn_study_live, btn_study_test, btn_search;
	private LinearLayout layout_study_course, layout_study_file, layout_study_live, layout_study_test, layout_course_filter , layout_search_items, layout_loading;
	private TextView txt_widget_btn_back, tv_course_filter, tv_title,head_lastUpdatedTextView;
	private ImageView btn_widget_search;
	private ImageView img_back;
	private Button btn_search_clear, btn_study_serach_course, btn_study_serach_exam;
	private Button btn_study_serach_document, btn_study_serach_live;
	private EditText et_search_keyword;
	/**
	 * Search category code sent as "searchtype": "1" (course) until a filter button sets "2", "3"
	 * or "4".
	 */
	private String searchType = "1";
	/**
	 * Holds only the most recent load task; each refresh replaces it with a new instance.
	 */
	private AsyncLoadStudyMap asyncLoadStudyMap = null;
	private AdapterStudyMap mAdapter = null;
	private PullRefreshListView listViewStudyMap;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_study);
		init();
	}

	private void init()
	{
		// onClick reads this shared context for its connectivity check, so it must be set before
		// any click can arrive.
		Constant.mContext = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_study_course = (ImageButton) findViewById(R.id.btn_study_course);
		btn_study_file = (ImageButton) findViewById(R.id.btn_study_file);
		btn_study_live = (ImageButton) findViewById(R.id.btn_study_live);
		btn_study_test = (ImageButton) findViewById(R.id.btn_study_test);
		layout_study_course = (LinearLayout) findViewById(R.id.layout_study_course);
		layout_study_file = (LinearLayout) findViewById(R.id.layout_study_file);
		layout_study_live = (LinearLayout) findViewById(R.id.layout_study_live);
		layout_study_test = (LinearLayout) findViewById(R.id.layout_study_test);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		layout_course_filter = (LinearLayout) findViewById(R.id.layout_course_filter);
		tv_course_filter = (TextView) findViewById(R.id.tv_course_filter);
		et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
		btn_search_clear = (Button) findViewById(R.id.btn_search_clear);
		btn_search = (ImageButton) findViewById(R.id.btn_search);
		layout_search_items = (LinearLayout) findViewById(R.id.layout_search_items);
		btn_study_serach_course = (Button) findViewById(R.id.btn_study_serach_course);
		btn_study_serach_exam = (Button) findViewById(R.id.btn_study_serach_exam);
		btn_study_serach_document = (Button) findViewById(R.id.btn_study_serach_document);
		btn_study_serach_live = (Button) findViewById(R.id.btn_study_serach_live);
		listViewStudyMap = (PullRefreshListView) findViewById(R.id.listview_study_map);
		layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		head_lastUpdatedTextView = (TextView) findViewById(R.id.head_lastUpdatedTextView);
		// This screen is a top-level tab, so the search icon and back arrow are hidden and only
		// the back label text is set.
		btn_widget_search.setVisibility(View.INVISIBLE);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.INVISIBLE);
		txt_widget_btn_back.setText(R.string.common_back_study);
		btn_study_file.setOnClickListener(this);
		btn_study_live.setOnClickListener(this);
		btn_study_test.setOnClickListener(this);
		btn_study_course.setOnClickListener(this);
		layout_course_filter.setOnClickListener(this);
		btn_search_clear.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		btn_study_serach_course.setOnClickListener(this);
		btn_study_serach_document.setOnClickListener(this);
		btn_study_serach_exam.setOnClickListener(this);
		btn_study_serach_live.setOnClickListener(this);
		FontUtil.SET_TYPEFACE(this, tv_title);
		// The adapter starts with an empty list, so the list shows no rows until the first load
		// succeeds.
		mAdapter = new AdapterStudyMap(new ArrayList<EntityStudyMap>());
		listViewStudyMap.setAdapter(this.mAdapter);
		// Only pull-down refresh is enabled; paging is off because each load replaces the whole
		// plan list.
		listViewStudyMap.setCanLoadMore(false);
		listViewStudyMap.setCanRefresh(true);
		listViewStudyMap.setMoveToFirstItemAfterRefresh(true);
		listViewStudyMap.setDoRefreshOnUIChanged(false);
		// 设置下拉刷新监听器
		listViewStudyMap.setOnRefreshListener(new PullRefreshListView.OnRefreshListener()
		{
			public void onRefresh()
			{
				// A fresh task is needed per refresh because an AsyncTask instance can execute
				// only once. The thread pool executor lets loads run in parallel with other tasks
				// instead of waiting on the serial executor.
				asyncLoadStudyMap = new AsyncLoadStudyMap();
				asyncLoadStudyMap.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		// 设置点击监听器
		listViewStudyMap.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// List positions are one higher than adapter indexes, so a tap at position 1 reads
				// element 0 of the adapter's list.
				EntityStudyMap sm = mAdapter.listStudyMap.get(position - 1);
				Bundle b = new Bundle();
				// PlanType picks the target screen: 1 opens StudyMapActivity with planID and
				// batchID, 2 opens TrainPlanActivity with planID, and 3 or 4 open GrantActivity.
				// Any other type ignores the tap.
				if (sm.PlanType == 1)
				{
					b.putString("planID", sm.PlanID);
					b.putString("batchID", sm.BatchID);
					// Screens are started through getParent(), the hosting activity, rather than
					// from this embedded activity.
					Util.startActivity(getParent(), StudyMapActivity.class, b, false);
				}
				else if (sm.PlanType == 2)
				{
					b.putString("planID", sm.PlanID);
					Util.startActivity(getParent(), TrainPlanActivity.class, b, false);
				}
				else if (sm.PlanType == 3 || sm.PlanType == 4)
				{
					// Only types 3 and 4 reach this branch, so type 3 sends plantype "1" and type
					// 4 sends "2".
					b.putString("plantype", sm.PlanType == 3 ? "1" : (sm.PlanType == 4 ? "2" : ""));
					Util.startActivity(getParent(), GrantActivity.class, b, false);
				}
			}
		});
		// 自动刷新
		listViewStudyMap.pull2RefreshManually();
	}

	@Override
	public void onClick(View v)
	{
		((MainActivity) getParent()).closeMenu();
		// Every click, including toggling the filter or clearing the keyword, is dropped with a
		// 3000 ms toast while offline. The parent's menu has already been closed by this point.
		if (Util.hasInternet(Constant.mContext) == false)
		{
			Util.createToast(this, R.string.common_network_error, 3000).show();
			return;
		}
		// 还原按钮样式
		if (v.getId() == this.btn_study_course.getId() || v.getId() == this.btn_study_file.getId() || v.getId() == this.btn_study_live.getId() || v.getId() == this.btn_study_test.getId())
		{
			// Resets the background of all four category tiles before leaving for one of them, so
			// none looks selected when the user returns.
			layout_study_course.setBackgroundColor(getResources().getColor(R.color.transparent));
			layout_study_file.setBackgroundColor(getResources().getColor(R.color.transparent));
			layout_study_live.setBackgroundColor(getResources().getColor(R.color.transparent));
			layout_study_test.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		if (v.getId() == this.btn_study_course.getId())
		{
			Util.startActivity(getParent(), CourseActivity.class, false);
		}
		else if (v.getId() == this.btn_study_file.getId())
		{
			Util.startActivity(getParent(), DocumentActivity.class, false);
		}
		else if (v.getId() == this.btn_study_live.getId())
		{
			Util.startActivity(getParent(), LiveActivity.class, false);
		}
		else if (v.getId() == this.btn_study_test.getId())
		{
			Util.startActivity(getParent(), ExamActivity.class, false);
		}
		else if (v.getId() == layout_course_filter.getId())
		{
			// The filter layout acts as a toggle that opens or closes the category choices.
			if (layout_search_items.getVisibility() == View.GONE)
			{
				layout_search_items.setVisibility(View.VISIBLE);
			}
			else
			{
				layout_search_items.setVisibility(View.GONE);
			}
		}
		else if (v.getId() == btn_study_serach_course.getId())
		{
			// Each filter button records its code, shows its label and closes the choices; nothing
			// is searched until btn_search is pressed.
			searchType = "1";
			tv_course_filter.setText("课程");
			layout_search_items.setVisibility(View.GONE);
		}
		else if (v.getId() == btn_study_serach_exam.getId())
		{
			searchType = "2";
			tv_course_filter.setText("考试");
			layout_search_items.setVisibility(View.GONE);
		}
		else if (v.getId() == btn_study_serach_document.getId())
		{
			searchType = "3";
			tv_course_filter.setText("文档");
			layout_search_items.setVisibility(View.GONE);
		}
		else if (v.getId() == btn_study_serach_live.getId())
		{
			searchType = "4";
			tv_course_filter.setText("直播");
			layout_search_items.setVisibility(View.GONE);
		}
		else if (v.getId() == btn_search.getId())
		{
			Bundle b = new Bundle();
			// The keyword is trimmed and may be empty; SearchActivity receives it together with
			// the current searchType.
			b.putString("keyword", et_search_keyword.getText().toString().trim());
			b.putString("searchtype", "" + searchType);
			Util.startActivity(getParent(), SearchActivity.class, b, false);
		}
		else if (v.getId() == btn_search_clear.getId())
		{
			et_search_keyword.setText("");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Ends the "stay_study" timed event that onResume starts, so StatService measures time
		// spent on this screen. Both calls must use the same event id and label to pair up.
		StatService.onEventEnd(this, "stay_study", "\u701b\ufe3f\u7bc4\u6924\u7538\u6f70\u934b\u6ec5\u6680\u93c3\u5815\u66b1");

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Starts the timed event that onPause closes.
		StatService.onEventStart(this, "stay_study", "\u701b\ufe3f\u7bc4\u6924\u7538\u6f70\u934b\u6ec5\u6680\u93c3\u5815\u66b1");
	}

	/**
	 * Loads the plan list off the UI thread and pushes the result into the adapter on the UI
	 * thread.
	 */
	class AsyncLoadStudyMap extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Scrolls back to the top before loading. A failure here is only logged so that it
			// cannot stop the load.
			try
			{
				// 回到顶部
				listViewStudyMap.setSelection(0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			listViewStudyMap.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... arg0)
		{
			// Returns only a status string; the loaded plans are then read from
			// GlobalData.listStudyMap.
			return ManagerStudyMap.GetStudyMapList(StudyActivity.this);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// The refresh header is always completed, even on failure. Any result other than
			// "success" leaves the previously shown rows unchanged.
			listViewStudyMap.onRefreshComplete();
			if (result.equals("success"))
			{
				// clone gives the adapter its own shallow list, sharing the same entity objects.
				// Later changes to the global list's membership do not alter the rows until the
				// next successful refresh.
				mAdapter.listStudyMap = (ArrayList<EntityStudyMap>) GlobalData.listStudyMap.clone();
				StudyActivity.this.mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Binds each EntityStudyMap to a recycled row through a ViewHolder.
	 */
	class AdapterStudyMap extends BaseAdapter
	{
		private LayoutInflater mInflater;
		/**
		 * The whole list object is replaced by the constructor and by onPostExecute; onItemClick
		 * indexes into it directly.
		 */
		ArrayList<EntityStudyMap> listStudyMap = new ArrayList<EntityStudyMap>();

		public AdapterStudyMap(ArrayList<EntityStudyMap> list)
		{
			listStudyMap = list;
		}

		@Override
		public int getCount()
		{
			return listStudyMap.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listStudyMap.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (getCount() == 0)
			{
				return null;
			}
			try
			{
				ViewHolder holder;
				// The inflater is created lazily on first use and then reused for every row.
				if (mInflater == null)
				{
					mInflater = LayoutInflater.from(StudyActivity.this);
				}
				if (convertView == null)
				{
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.item_study_map_study_map, null);
					convertView.setFocusable(false);
					holder.pb = (RoundProgressBar) convertView.findViewById(R.id.roundProgresBar);
					holder.tv_study_map_title = (TextView) convertView.findViewById(R.id.tv_study_map_title);
					holder.tv_study_map_cur_stage = (TextView) convertView.findViewById(R.id.tv_study_map_cur_stage);
					holder.tv_study_map_rest_day = (TextView) convertView.findViewById(R.id.tv_study_map_rest_day);
					holder.tv_study_map_rest_plan = (TextView) convertView.findViewById(R.id.tv_study_map_rest_plan);
					holder.tv_study_map_end_time = (TextView) convertView.findViewById(R.id.tv_study_map_end_time);
					holder.layout_end_time = (LinearLayout) convertView.findViewById(R.id.layout_end_time);
					holder.layout_rest_day = (LinearLayout) convertView.findViewById(R.id.layout_rest_day);
					holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
					holder.tv1 = (TextView)convertView.findViewById(R.id.tv1);
					holder.tv2 = (TextView)convertView.findViewById(R.id.tv2);
					holder.tv_delay = (TextView)convertView.findViewById(R.id.tv_delay);
					// The holder is stored on the row so that recycled rows skip the findViewById
					// lookups.
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				holder.tv_study_map_title.setText("" + listStudyMap.get(position).PlanName);
				holder.tv_study_map_rest_plan.setText("" + listStudyMap.get(position).InCompletedCount);
				holder.tv_study_map_end_time.setText(listStudyMap.get(position).EndDate);
				holder.pb.setProgress(listStudyMap.get(position).Progress);
				holder.tv_progress.setText(listStudyMap.get(position).Progress + "%");
				holder.tv_study_map_cur_stage.setText("当前阶段:" + listStudyMap.get(position).CurrentStep);
				// Defaults are reset on every bind because a recycled row may still show the
				// visibility state of another plan.
				holder.layout_end_time.setVisibility(View.VISIBLE);
				holder.layout_rest_day.setVisibility(View.GONE);
				// 该处为剩余天数的处理
				try
				{
					// A begin or end date containing "1900" counts as unset. The end-date block is
					// then made INVISIBLE, keeping its space, and no day count is shown.
					if (listStudyMap.get(position).BeginDate.indexOf("1900") < 0 && listStudyMap.get(position).EndDate.indexOf("1900") < 0)
					{
						// restDays counts days from today to EndDate. At 15 the end date is shown
						// because 15 > 10. At 3 the remaining-day block shows "3" with tv1 and
						// tv2. At -2 the plan is past due, so only tv_delay is shown.
						int restDays = DateUtil.daysBetween(DateUtil.getStringDateShort(), listStudyMap.get(position).EndDate);
						holder.tv_study_map_rest_day.setText(new StringBuilder(String.valueOf(restDays)).toString());
						if (restDays > 10)
						{
							holder.layout_end_time.setVisibility(View.VISIBLE);
							holder.layout_rest_day.setVisibility(View.GONE);
						}
						else
						{
							holder.layout_end_time.setVisibility(View.GONE);
							holder.layout_rest_day.setVisibility(View.VISIBLE);
							if(restDays>=0){
								holder.tv1.setVisibility(View.VISIBLE);
								holder.tv2.setVisibility(View.VISIBLE);
								holder.tv_study_map_rest_day.setVisibility(View.VISIBLE);
								holder.tv_delay.setVisibility(View.GONE);
							}else{
								holder.tv1.setVisibility(View.GONE);
								holder.tv2.setVisibility(View.GONE);
								holder.tv_study_map_rest_day.setVisibility(View.GONE);
								holder.tv_delay.setVisibility(View.VISIBLE);
							}
						}
					}
					else
					{
						holder.layout_end_time.setVisibility(View.INVISIBLE);
						holder.layout_rest_day.setVisibility(View.GONE);
					}
				}
				catch (Exception e)
				{
					// If date parsing throws, only the day text is cleared, and the defaults set
					// above stay in effect.
					holder.tv_study_map_rest_day.setText("");
				}
				// The current-stage line is shown only for PlanType 1. For types 3 and 4 the
				// percentage is replaced by a grey "--".
				holder.tv_study_map_cur_stage.setVisibility(View.GONE);
				holder.tv_progress.setTextColor(getResources().getColor(R.color.map_round_color));
				if (listStudyMap.get(position).PlanType == 1)
				{
					holder.tv_study_map_cur_stage.setVisibility(View.VISIBLE);
				}
				else if (listStudyMap.get(position).PlanType == 3 || listStudyMap.get(position).PlanType == 4)
				{
					holder.tv_progress.setText("--");
					holder.tv_progress.setTextColor(getResources().getColor(R.color.Gainsboro));
				}
			}
			catch (Exception e)
			{
				// Any other binding error is logged, and null is returned instead of a row.
				e.printStackTrace();
				return null;
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so that getView can rebind recycled rows without looking them up
	 * again.
	 */
	private static class ViewHolder
	{
		private RoundProgressBar pb;
		private TextView tv_study_map_title, tv_study_map_cur_stage, tv_study_map_rest_day, tv_study_map_rest_plan, tv_study_map_end_time, tv_progress, tv1, tv2, tv_delay;
		private LinearLayout layout_end_time, layout_rest_day;
	}
}
