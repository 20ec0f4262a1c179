/*
 * Shows the user's finished exams in a pull-to-refresh list with paged loading, and opens a detail
 * screen for a tapped row. Rows come from the shared GlobalData.listExamComplete. Each load runs
 * an AsyncLoadExamComplete task, which calls ManagerExam off the UI thread; on "success" it copies
 * the shared list into the adapter and decides whether further pages may be requested. The page
 * number is the static WebserviceMethodFactory.PAGEINDEX_EXAM_COMPLETE: a refresh resets it to 1
 * and load-more increments it before requesting. If the shared list already holds items when the
 * screen is built, they are shown without any request.
 */
package com.mirerio.mix.activity.exam;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.main.SearchActivity;
import com.mirerio.mix.entity.EntityExam;
import com.mirerio.mix.util.AppUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerExam;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

/**
 * Handles clicks for the back bar and the search icon itself. The list is driven by the listeners
 * registered in init.
 */
public class ExamMyActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SingleLayoutActivity";
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;

	private LinearLayout layout_no_result;				// 空的时候顯示的頁面

	private LinearLayout layout_widget_back;
	private TextView txt_widget_btn_back;
  private ImageView img_back;
  private ImageView btn_widget_search;

	private PullRefreshListView listViewComplete;
	/**
	 * Holds the most recently started load task. Each refresh or load-more creates a new instance,
	 * because an AsyncTask can be executed only once.
	 */
	private AsyncLoadExamComplete asyncLoadExamComplete;
	
	private AdapterExamComplete adapterComplete;				// 我的考试(已结束)适配器
  
  
  @Override
	public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_exam_my);    
    init();
    // Must follow init, because txt_widget_btn_back is assigned there and would still be null
    // before it.
    FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		layout_no_result = (LinearLayout) findViewById(R.id.layout_no_result);
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("我的考试");
		img_back = (ImageView)findViewById(R.id.img_back);
		layout_widget_back.setOnClickListener(this);
		// 放大镜
		btn_widget_search = (ImageView)findViewById(R.id.btn_widget_search);
		btn_widget_search.setOnClickListener(this);			
		// The search icon gets a listener but is hidden, so the search branch of onClick runs only
		// if the icon is made visible again.
		btn_widget_search.setVisibility(View.GONE);

		listViewComplete = (PullRefreshListView) findViewById(R.id.list_exam_complete);// 已结束
		// The adapter starts on an empty list, so the list shows no rows until a cached copy or
		// the first load replaces mList.
		adapterComplete = new AdapterExamComplete(new ArrayList<EntityExam>());
		listViewComplete.setAdapter(adapterComplete);
		listViewComplete.setCanLoadMore(true); // 设置可以加载更多数据
		listViewComplete.setCanRefresh(true); // 设置可以刷新
		listViewComplete.setAutoLoadMore(true); // 移动到倒数第N个Item的时候,自动加载数据
		listViewComplete.setMoveToFirstItemAfterRefresh(true); // 刷新完后滚动到最前面
		listViewComplete.setDoRefreshOnUIChanged(false); // 不紧不慢地去刷新数据

		listViewComplete.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				// Resetting to page 1 before the task starts matters: onPostExecute multiplies by
				// this index to decide whether a second page can exist.
				WebserviceMethodFactory.PAGEINDEX_EXAM_COMPLETE = 1;
				asyncLoadExamComplete = new AsyncLoadExamComplete();
				// Set before execution because onPreExecute, doInBackground and onPostExecute all
				// branch on this flag.
				asyncLoadExamComplete.isRefresh = true;
				asyncLoadExamComplete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		listViewComplete.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoad");
				// The shared page index moves forward before the request is made. A failed load
				// steps it back in onPostExecute.
				WebserviceMethodFactory.PAGEINDEX_EXAM_COMPLETE++;
				asyncLoadExamComplete = new AsyncLoadExamComplete();
				asyncLoadExamComplete.isRefresh = false;
				asyncLoadExamComplete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		listViewComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The clicked position is reduced by one before indexing mList, so list
					// position 1 opens the first exam. The chosen exam is passed to the detail
					// screen through GlobalData.curExamID, not through the intent.
					GlobalData.curExamID = adapterComplete.mList.get(position - 1).getTestingID();
					Util.startActivity(ExamMyActivity.this, ExamDetailActivity.class, false);
				} catch (Exception e) {
				}
			}
		});

		// 已经有数据了时，直接从内存中读取,不用重新获取
		if (GlobalData.listExamComplete.size() > 0) {
			Util.LogD("已经有数据了");
			// ArrayList.clone gives the adapter its own shallow list, so later changes to the
			// shared list do not alter the shown rows until the next copy.
			adapterComplete.mList = (ArrayList<EntityExam>) GlobalData.listExamComplete.clone();
			adapterComplete.notifyDataSetChanged();
		}
		// 从WebService里读取数据
		else {
			// With no cached rows, a manual pull-to-refresh is started to fetch the first page.
			listViewComplete.pull2RefreshManually();
		}
	}

	@Override
	public void onClick(View v) {
		// Any click first hides the empty-result layout, including clicks that lead to another
		// screen.
		layout_no_result.setVisibility(View.GONE);
		switch (v.getId()) {
		// 返回
		case R.id.layout_widget_back:
			Util.finishActivity(ExamMyActivity.this);
			break;
		// 彈出搜索頁面
		case R.id.btn_widget_search:
			Bundle b = new Bundle();
			b.putString("keyword", "");
			b.putString("searchtype", "2");
			Util.startActivity(ExamMyActivity.this, SearchActivity.class, b, false);
			break;
		default:
			break;
		}
	}

	// 已结束的考试
	private static class ViewHolderComplete {
		private TextView txt_exam_no;
		private TextView txt_exam_name;
		private TextView txt_exam_passstatus;
		private TextView txt_exam_examscore;
		private TextView txt_exam_submitdate;
		private TextView txt_exam_reexamineeimes;
	}

	// 进行中的考试
	private static class ViewHolderDoing {
		private TextView txt_exam_no;
		private TextView txt_exam_name;
		private TextView txt_exam_date;
		private TextView txt_exam_week;
		private TextView txt_exam_time;
		private ImageView img_exam_item;
	}

	/**
	 * The activity replaces mList as a whole rather than editing it, so every replacement must be
	 * followed by notifyDataSetChanged.
	 */
	class AdapterExamComplete extends BaseAdapter {
		ArrayList<EntityExam> mList;
		private LayoutInflater mInflater;

		public AdapterExamComplete(ArrayList<EntityExam> list) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}
			if (mInflater == null) {
				// The inflater is created once, on the first row, from the context in
				// Constant.mContext.
				mInflater = LayoutInflater.from(Constant.mContext);
			}

			ViewHolderComplete holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_exam_complete, null);
				holder = new ViewHolderComplete();
				holder.txt_exam_examscore = (TextView) convertView.findViewById(R.id.txt_exam_examscore);
				holder.txt_exam_name = (TextView) convertView.findViewById(R.id.txt_exam_name);
				holder.txt_exam_passstatus = (TextView) convertView.findViewById(R.id.txt_exam_passstatus);
				holder.txt_exam_submitdate = (TextView) convertView.findViewById(R.id.txt_exam_submitdate);
				holder.txt_exam_reexamineeimes = (TextView) convertView.findViewById(R.id.txt_exam_reexamineeimes);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolderComplete) convertView.getTag();
			}
			
			holder.txt_exam_name.setText(mList.get(position).getTestingName());
			// The score is turned into text by string concatenation. A score of -1 is overwritten
			// with "--" further down for an unpassed exam.
			holder.txt_exam_examscore.setText(mList.get(position).getExamScore() + "");
			// 防止出现Java.util.date  1900/01/01 12:00:00的结果
			if (!mList.get(position).getSubmitDate().contains("1900")
					&& !mList.get(position).getSubmitDate().toString().trim().equals(""))
				holder.txt_exam_submitdate.setText(String.format(getString(R.string.item_exam_complete_submitdate), mList
						.get(position).getSubmitDate()));
			else {
				holder.txt_exam_submitdate.setText(String.format(getString(R.string.item_exam_complete_submitdate), "--"));
			}
			holder.txt_exam_reexamineeimes.setText(String.format(getString(R.string.item_exam_complete_reexamineeimes),
					mList.get(position).getReExamineTimes()));
			// Visibility is reset on every call because a recycled row may have been hidden by the
			// absent-score branch.
			holder.txt_exam_passstatus.setVisibility(View.VISIBLE);
			// 不通过
			if (mList.get(position).getPassStatus() == 0) {
				// 缺考,没有分数
				if (mList.get(position).getExamScore() == -1) {
					holder.txt_exam_examscore.setText("--");
					holder.txt_exam_examscore.setTextColor(getResources().getColor(R.color.exam_score_unpass));
					holder.txt_exam_passstatus.setVisibility(View.GONE);
				}
				else {
					holder.txt_exam_passstatus.setText(R.string.item_exam_complete_status_unpass);
					holder.txt_exam_passstatus.setTextColor(getResources().getColor(R.color.exam_score_unpass));
					holder.txt_exam_examscore.setTextColor(getResources().getColor(R.color.exam_score_unpass));
				}
			}
			// 通过
			else {
				holder.txt_exam_passstatus.setText(R.string.item_exam_complete_status_pass);
				holder.txt_exam_passstatus.setTextColor(getResources().getColor(R.color.exam_score_pass));
				holder.txt_exam_examscore.setTextColor(getResources().getColor(R.color.exam_score_pass));
			}
			return convertView;
		}
	}

	class AdapterExamDoing extends BaseAdapter {
		ArrayList<EntityExam> mList;
		private LayoutInflater mInflater;

		public AdapterExamDoing(ArrayList<EntityExam> list) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}
			if (mInflater == null) {
				mInflater = LayoutInflater.from(Constant.mContext);
			}

			ViewHolderDoing holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_exam_doing, null);
				holder = new ViewHolderDoing();
				holder.txt_exam_name = (TextView) convertView.findViewById(R.id.txt_exam_name);
				holder.txt_exam_date = (TextView) convertView.findViewById(R.id.txt_exam_date);
				holder.txt_exam_week = (TextView) convertView.findViewById(R.id.txt_exam_week);
				holder.txt_exam_time = (TextView) convertView.findViewById(R.id.txt_exam_time);
				holder.img_exam_item  = (ImageView)convertView.findViewById(R.id.img_exam_item);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolderDoing) convertView.getTag();
			}

			holder.txt_exam_name.setText(mList.get(position).getTestingName());
			
			// 按日期时间段考试
			if (TextUtils.isEmpty(mList.get(position).getWeek().trim())) {
				holder.txt_exam_date.setText(String.format(getString(R.string.item_exam_doing_date),
						mList.get(position).getBeginDate().replace("/", "-") + " " + mList.get(position).getBeginTime(),
						mList.get(position).getEndDate().replace("/", "-") + " " + mList.get(position).getEndTime()));
				holder.txt_exam_week.setText("");
				holder.txt_exam_time.setVisibility(View.INVISIBLE);
			}
			// 按自然周考试
			else {
				// In week mode the slash replacement is applied to the whole formatted string, not
				// only to the dates. The times are shown through txt_exam_week instead.
				holder.txt_exam_date.setText(String.format(getString(R.string.item_exam_doing_date), mList.get(position)
						.getBeginDate(), mList.get(position).getEndDate()).replace("/", "-"));
				holder.txt_exam_week.setText(AppUtil.GetWeek(mList.get(position).getWeek(), ExamMyActivity.this)
						+ String.format(getString(R.string.item_exam_doing_time), mList.get(position).getBeginTime(),
								mList.get(position).getEndTime()));
				// txt_exam_time stays invisible in both modes. Here its text is still filled in
				// with the time range.
				holder.txt_exam_time.setVisibility(View.INVISIBLE);
				holder.txt_exam_time.setText(String.format(getString(R.string.item_exam_doing_time), mList.get(position)
						.getBeginTime(), mList.get(position).getEndTime()));
			}
			Util.LogD(mList.get(position).getTestingName() + "," + mList.get(position).getExamStatus());
			// 报名中
			if (mList.get(position).getExamStatus()==1) {
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_registration);
			}
			// 即将进行
			else if (mList.get(position).getExamStatus()==2) {
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_begin);
			}
			// 进行中
			else if (mList.get(position).getExamStatus()==3) {
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_doing);
			}
			// 延期生
			else if (mList.get(position).getExamStatus()==4) {
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_delayed);
			}
			// 已完成
			else if (mList.get(position).getExamStatus()==5) {
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_complete);
			}
			return convertView;
		}
	}
	
	/**
	 * 异步加载数据
	 */
	class AsyncLoadExamComplete extends AsyncTask<Void, Void, String> {

		boolean isRefresh = false;
		/**
		 * Compared after a load-more with the new size of the shared list, to detect that the
		 * server returned nothing new.
		 */
		int preLoadDataCount = 0; 					// 加载前已有的数据条数

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (isRefresh) {
					// On refresh the list jumps to its top before loading.
					listViewComplete.setSelection(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			listViewComplete.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Counted on the worker thread just before the request, so it reflects the shared list
			// as it was before this load.
			preLoadDataCount = GlobalData.listExamComplete.size();
			// The returned string alone decides success in onPostExecute. The isRefresh flag is
			// passed through so the request can tell a reload from a further page.
			return ManagerExam.GetExamListComplete(Constant.mContext, isRefresh);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (isRefresh) {
					// The matching indicator is stopped before the result is checked, so it ends
					// on failure as well as on success.
					listViewComplete.onRefreshComplete();
				}
				else {
					listViewComplete.onLoadMoreComplete();
				}
				// Only the exact string "success" counts as a successful load. Any other value
				// shows the failure toast; a failed refresh shows the empty layout, a failed load-more
				// keeps the items and steps the page index back.
				if (result.equals("success")) {
					adapterComplete.mList = (ArrayList<EntityExam>) GlobalData.listExamComplete.clone();
					if (isRefresh) {
						// After a refresh, fewer rows than one full page means the end has been
						// reached. For example, with a page size of 10 on page 1, 7 rows turns
						// load-more off, while 10 rows keeps it on.
						if (adapterComplete.getCount() < WebserviceMethodFactory.PAGESIZE_EXAM_COMPLETE * WebserviceMethodFactory.PAGEINDEX_EXAM_COMPLETE) {
							listViewComplete.setCanLoadMore(false);
						}
						else {
							listViewComplete.setCanLoadMore(true);
						}
					}
					else {
						// After a load-more, an unchanged row count means the server had no
						// further page, so loading more is switched off.
						if (preLoadDataCount == GlobalData.listExamComplete.size()) {
							listViewComplete.setCanLoadMore(false);
						}
						else {
							listViewComplete.setCanLoadMore(true);
						}
					}
					// Called after canLoadMore is updated, so the footer reflects the new state.
					listViewComplete.changeEndViewByState(); 	// 根据刷新状态来显示FooterView
					adapterComplete.notifyDataSetChanged();
					// An empty result after a successful load shows the empty-result layout in
					// place of the list.
					if (adapterComplete.getCount() > 0) {
						if (listViewComplete.getVisibility() == View.GONE) {
							listViewComplete.setVisibility(View.VISIBLE);
						}
						layout_no_result.setVisibility(View.GONE);
					}
					else {
						listViewComplete.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
				}
				else {
					Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
					// A failed refresh hides the list but leaves the adapter's earlier rows in
					// place. The rows reappear with the next successful load.
					if (isRefresh) {
						listViewComplete.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					} else {
						WebserviceMethodFactory.PAGEINDEX_EXAM_COMPLETE--;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
