/*
 * Shows two pull-to-refresh lists of exams, one for exams in progress and one for finished ones,
 * and switches between them with two tab headers. Each list loads pages through its own AsyncTask,
 * which calls ManagerExam on a background thread and, on "success", copies the matching GlobalData
 * list into its adapter. The page index for each list is a static field of WebserviceMethodFactory
 * that the list listeners and the tasks share: a refresh sets it to 1, load-more bumps it before
 * the task starts, and a failed load-more steps it back. Tapping a row stores that exam's ID in
 * GlobalData.curExamID and then opens ExamDetailActivity. Both lists share one no-result layout,
 * and isDoingTab decides which task may change it.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.main.SearchActivityV2;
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
 * The activity is the click listener for both tab headers, the back area, the keyword box and the
 * my-tests button, all dispatched in onClick.
 */
public class ExamActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Log tag used by the refresh and load-more listeners.
	 */
	private static final String TAG = "SingleLayoutActivity";
	private ImageView btn_my_test, btn_widget_search;
	private LinearLayout layout_exam_menu_doing, layout_exam_menu_complete,
			layout_widget_back, layout_no_result;
	private TextView txt_widget_btn_back, txt_exam_menu_doing_bottom,
			txt_exam_menu_complete_bottom;
	private EditText et_keyword;

	private PullRefreshListView listViewDoing, listViewComplete;
	private AdapterExamDoing adapterDoing;
	private AdapterExamComplete adapterComplete;
	/**
	 * Each refresh or load-more puts a new task in this field; the earlier task is not cancelled
	 * and still runs its onPostExecute.
	 */
	private AsyncLoadExamDoing asyncLoadExamDoing;
	private AsyncLoadExamComplete asyncLoadExamComplete;
	/**
	 * True while the in-progress tab is shown; the tasks read it when they finish, so a load for
	 * the hidden list never toggles the shared layout_no_result.
	 */
	private boolean isDoingTab = true;

	private static final int LOAD_DATA_FINISH = 10; // 加载数据完成
	private static final int REFRESH_DATA_FINISH = 11; // 重置数据完成

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam);
		// init must follow setContentView because every view it looks up comes from this layout.
		init();
		// Runs after init because txt_widget_btn_back is only assigned there.
		FontUtil.SET_TYPEFACE(ExamActivity.this, txt_widget_btn_back);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Only the in-progress list is loaded here; the finished list first loads when its tab is
	 * opened in showMenu.
	 */
	private void init() {
		layout_no_result = (LinearLayout) findViewById(R.id.layout_no_result);
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = ((TextView) findViewById(R.id.txt_widget_btn_back));
		txt_widget_btn_back.setText(R.string.common_back_exam);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		et_keyword.setOnClickListener(this);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		// The search icon is hidden, so a search starts only by tapping the keyword box.
		btn_widget_search.setVisibility(View.GONE);
		btn_my_test = (ImageView) findViewById(R.id.btn_my_test);
		btn_my_test.setVisibility(View.VISIBLE);
		btn_my_test.setOnClickListener(this);
		layout_exam_menu_doing = (LinearLayout) findViewById(R.id.layout_exam_menu_doing);
		layout_exam_menu_complete = (LinearLayout) findViewById(R.id.layout_exam_menu_complete);
		txt_exam_menu_doing_bottom = (TextView) findViewById(R.id.txt_exam_menu_doing_bottom);
		txt_exam_menu_complete_bottom = (TextView) findViewById(R.id.txt_exam_menu_complete_bottom);
		listViewDoing = (PullRefreshListView) findViewById(R.id.list_exam_doing);
		listViewComplete = (PullRefreshListView) findViewById(R.id.list_exam_complete);
		// Both adapters start empty; the tasks later replace their mList with a copy of the global
		// list.
		adapterDoing = new AdapterExamDoing(new ArrayList<EntityExam>());
		adapterComplete = new AdapterExamComplete(new ArrayList<EntityExam>());
		listViewDoing.setAdapter(adapterDoing);
		listViewDoing.setCanLoadMore(true);
		listViewDoing.setCanRefresh(true);
		listViewDoing.setAutoLoadMore(true);
		listViewDoing.setMoveToFirstItemAfterRefresh(true);
		listViewDoing.setDoRefreshOnUIChanged(false);
		listViewComplete.setAdapter(adapterComplete);
		listViewComplete.setCanLoadMore(true);
		listViewComplete.setCanRefresh(true);
		listViewComplete.setAutoLoadMore(true);
		listViewComplete.setMoveToFirstItemAfterRefresh(true);
		listViewComplete.setDoRefreshOnUIChanged(false);
		layout_widget_back.setOnClickListener(this);
		layout_exam_menu_doing.setOnClickListener(this);
		layout_exam_menu_complete.setOnClickListener(this);

		/** Exam Doing */
		listViewDoing.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				// A refresh always asks for page 1, and isRefresh makes the task decide "more
				// pages" by page size rather than by growth.
				WebserviceMethodFactory.PAGEINDEX_EXAM_DOING = 1;
				asyncLoadExamDoing = new AsyncLoadExamDoing();
				asyncLoadExamDoing.isRefresh = true;
				asyncLoadExamDoing.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		});
		// 上拉加载更多 load more
		listViewDoing.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoad");
				// The page index is a shared static that is bumped before the task starts; a
				// failed load steps it back, and a later refresh puts it back to 1.
				WebserviceMethodFactory.PAGEINDEX_EXAM_DOING++;
				asyncLoadExamDoing = new AsyncLoadExamDoing();
				asyncLoadExamDoing.isRefresh = false;
				asyncLoadExamDoing.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		});
		listViewDoing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// A row's position is one higher than its index in mList, so position 1 opens
					// mList[0]; a position with no item throws, the exception is swallowed, and
					// nothing opens.
					GlobalData.curExamID = adapterDoing.mList.get(position - 1)
							.getTestingID();
					Util.startActivity(ExamActivity.this,
							ExamDetailActivity.class, false);
				} catch (Exception e) {
				}
			}
		});

		/** Exam Complete */
		listViewComplete.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				WebserviceMethodFactory.PAGEINDEX_EXAM_COMPLETE = 1;
				asyncLoadExamComplete = new AsyncLoadExamComplete();
				asyncLoadExamComplete.isRefresh = true;
				asyncLoadExamComplete.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		});
		// 上拉加载更多 load more
		listViewComplete.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoad");
				WebserviceMethodFactory.PAGEINDEX_EXAM_COMPLETE++;
				asyncLoadExamComplete = new AsyncLoadExamComplete();
				asyncLoadExamComplete.isRefresh = false;
				// Same call as the in-progress list; the empty varargs array is simply left out
				// here.
				asyncLoadExamComplete.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		listViewComplete
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							GlobalData.curExamID = adapterComplete.mList.get(
									position - 1).getTestingID();
							Util.startActivity(ExamActivity.this,
									ExamDetailActivity.class, false);
						} catch (Exception e) {
						}
					}
				});

		// 自动拉 刷新
		if (GlobalData.listExamDoing.size() > 0) {
			Util.LogD("已经有数据了");
			adapterDoing.mList = (ArrayList<EntityExam>) GlobalData.listExamDoing
					.clone();
		} else {
			// With no cached exams, a manual pull-to-refresh is started on the in-progress list.
			listViewDoing.pull2RefreshManually();
		}
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		// Every click first hides the no-result layout; showMenu or a finishing task shows it
		// again when the visible list is empty.
		layout_no_result.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.layout_exam_menu_doing:
			showMenu(v);
			break;
		case R.id.layout_exam_menu_complete:
			showMenu(v);
			break;
		case R.id.layout_widget_back:
			Util.finishActivity(ExamActivity.this);
			break;
		case R.id.et_keyword:
			// Both search entry points open SearchActivityV2 with an empty keyword and search type
			// "2".
			b.putString("keyword", "");
			b.putString("searchtype", "2");
			Util.startActivity(ExamActivity.this, SearchActivityV2.class, b,
					false);
			break;
		case R.id.btn_widget_search:
			b.putString("keyword", "");
			b.putString("searchtype", "2");
			Util.startActivity(ExamActivity.this, SearchActivityV2.class, b,
					false);
			break;
		case R.id.btn_my_test:
			Util.startActivity(ExamActivity.this, ExamMyActivity.class, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides both lists and clears both tab underlines, then shows only the chosen list and
	 * underline. A list loads only while its adapter is empty, so switching back to a tab reuses
	 * the rows it already has.
	 */
	private void showMenu(View view) {
		listViewDoing.setVisibility(View.GONE);
		listViewComplete.setVisibility(View.GONE);
		txt_exam_menu_doing_bottom
				.setBackgroundResource(R.drawable.transparent);
		txt_exam_menu_complete_bottom
				.setBackgroundResource(R.drawable.transparent);
		switch (view.getId()) {
		case R.id.layout_exam_menu_doing:
			isDoingTab = true;
			listViewDoing.setVisibility(View.VISIBLE);
			txt_exam_menu_doing_bottom
					.setBackgroundResource(R.drawable.common_blue);
			if (adapterDoing != null && adapterDoing.mList.size() == 0)
				listViewDoing.pull2RefreshManually();
			break;
		case R.id.layout_exam_menu_complete:
			isDoingTab = false;
			listViewComplete.setVisibility(View.VISIBLE);
			txt_exam_menu_complete_bottom
					.setBackgroundResource(R.drawable.common_blue);
			if (adapterComplete != null && adapterComplete.mList.size() == 0)
				listViewComplete.pull2RefreshManually();
			break;
		default:
			break;
		}
	}

	/**
	 * mList is replaced, not edited, by AsyncLoadExamDoing, and the task then calls
	 * notifyDataSetChanged.
	 */
	class AdapterExamDoing extends BaseAdapter {
		ArrayList<EntityExam> mList;
		private LayoutInflater mInflater;

		public AdapterExamDoing(ArrayList<EntityExam> list) {
			mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderDoing holder = null;
			if (getCount() == 0)
				return null;

			if (mInflater == null)
				mInflater = LayoutInflater.from(Constant.mContext);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_exam_doing, null);
				holder = new ViewHolderDoing();
				holder.img_exam_item = (ImageView) convertView.findViewById(R.id.img_exam_item);
				holder.txt_exam_date = (TextView) convertView.findViewById(R.id.txt_exam_date);
				holder.txt_exam_name = (TextView) convertView.findViewById(R.id.txt_exam_name);
				holder.txt_exam_time = (TextView) convertView.findViewById(R.id.txt_exam_time);
				holder.txt_exam_week = (TextView) convertView.findViewById(R.id.txt_exam_week);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderDoing) convertView.getTag();
			}
			holder.txt_exam_name.setText(mList.get(position).getTestingName());
			// getWeek must not be null. An empty or blank week puts full date-and-time ranges on
			// the date line, for example BeginDate+" "+BeginTime to EndDate+" "+EndTime, clears
			// the week label and hides the time line while keeping its space. Otherwise the date
			// line holds dates only and the time range gets its own line.
			if (TextUtils.isEmpty(mList.get(position).getWeek().trim())) {
				holder.txt_exam_date.setText(String.format(getString(R.string.item_exam_doing_date),mList.get(position).getBeginDate()
										+" "+mList.get(position).getBeginTime(),
								mList.get(position).getEndDate()+" "+mList.get(position).getEndTime()));
				holder.txt_exam_week.setText("");
				holder.txt_exam_time.setVisibility(View.INVISIBLE);
			} else {
				holder.txt_exam_date.setText(String.format(
						getString(R.string.item_exam_doing_date),
								mList.get(position).getBeginDate(),
								mList.get(position).getEndDate()));
				// AppUtil.GetWeek turns the raw week value into the label text, using the activity
				// for resources.
				holder.txt_exam_week.setText(AppUtil.GetWeek(mList
						.get(position).getWeek(), ExamActivity.this));
				holder.txt_exam_time.setVisibility(View.VISIBLE);
				holder.txt_exam_time.setText(String.format(getString(R.string.item_exam_doing_time),
								mList.get(position).getBeginTime(),
								mList.get(position).getEndTime()));
			}
			Util.LogD(mList.get(position).getTestingName() + ","+ mList.get(position).getExamStatus());
			// 按考试状态显示对应图标
			if (mList.get(position).getExamStatus() == 1)
					holder.img_exam_item.setBackgroundResource(R.drawable.exam_registration);
			else if (mList.get(position).getExamStatus() == 2)
					holder.img_exam_item.setBackgroundResource(R.drawable.exam_begin);
			else if (mList.get(position).getExamStatus() == 3)
					holder.img_exam_item.setBackgroundResource(R.drawable.exam_doing);
			else if (mList.get(position).getExamStatus() == 4)
					holder.img_exam_item.setBackgroundResource(R.drawable.exam_delayed);
			else if (mList.get(position).getExamStatus() == 5)
					holder.img_exam_item.setBackgroundResource(R.drawable.exam_complete);
			return convertView;
		}
	}
	private static class ViewHolderDoing {
		private ImageView img_exam_item;
		private TextView txt_exam_name, txt_exam_date, txt_exam_time,
				txt_exam_week;
	}

	class AsyncLoadExamDoing extends AsyncTask<Void, Void, String> {
		/**
		 * isRefresh is set by the listener before execute and chooses which indicator to close and
		 * how canLoadMore is decided; preLoadDataCount keeps the global list's size from before
		 * the request.
		 */
		boolean isRefresh = false;
		int preLoadDataCount = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (isRefresh) {
					// A refresh scrolls back to the first row; a failure there is only printed and
					// loading goes on.
					listViewDoing.setSelection(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// While loading, the list is shown and the no-result layout hidden, whichever tab is
			// active.
			listViewDoing.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(Void... params) {
			// Size taken on the background thread just before the request, so onPostExecute can
			// tell whether load-more added rows.
			preLoadDataCount = GlobalData.listExamDoing.size();
			return ManagerExam.GetExamListDoing(Constant.mContext, isRefresh);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The matching indicator is closed first, so it stops even when the load fails or
				// result is null, since a null result throws in the next check and is caught
				// below.
				if (isRefresh)
					listViewDoing.onRefreshComplete();
				else
					listViewDoing.onLoadMoreComplete();
				if (result.equals("success")) {
					// The adapter gets a shallow copy, so it does not follow later changes to the
					// global list until the next success.
					adapterDoing.mList = (ArrayList<EntityExam>) GlobalData.listExamDoing.clone();
					if (isRefresh) {
						// 这里可以设置下每页记录数，以此来判断
						if (adapterDoing.getCount() < WebserviceMethodFactory.PAGESIZE_EXAM_DOING)
							listViewDoing.setCanLoadMore(false);
						else
							listViewDoing.setCanLoadMore(true);
					} else {

						// 数据条数没有变化则不能再加载更多
						if (preLoadDataCount == GlobalData.listExamDoing.size()) {
							listViewDoing.setCanLoadMore(false);
						} else {
							listViewDoing.setCanLoadMore(true);
						}
					}
					// Called after setCanLoadMore so the list's end view matches the new flag.
					listViewDoing.changeEndViewByState();
					adapterDoing.notifyDataSetChanged();
					// The no-result layout is changed only while this tab is visible; an empty
					// result on the hidden tab leaves the screen alone.
					if (isDoingTab && adapterDoing.getCount() > 0) {
						if (listViewDoing.getVisibility() == View.GONE) {
							listViewDoing.setVisibility(View.VISIBLE);
						}
						layout_no_result.setVisibility(View.GONE);
					} else if (isDoingTab) {
						listViewDoing.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}

				} else {
					// A failure shows a toast for 3000 ms, whichever tab is active.
					Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
					if (!isRefresh) {
						// Undoes the bump made in onLoadMore, so the next load-more asks for the
						// same page again: index 3 becomes 2, and the retry raises it back to 3.
						WebserviceMethodFactory.PAGEINDEX_EXAM_DOING--;
					} else if (isDoingTab) {
						// A failed refresh keeps the page index at 1 and shows the no-result
						// layout only if this tab is visible; the adapter keeps its old rows.
						listViewDoing.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works the same way as AsyncLoadExamDoing, but with listExamComplete, PAGESIZE_EXAM_COMPLETE
	 * and PAGEINDEX_EXAM_COMPLETE, and it acts on the no-result layout only when isDoingTab is
	 * false.
	 */
	class AsyncLoadExamComplete extends AsyncTask<Void, Void, String> {
		boolean isRefresh = false;
		int preLoadDataCount = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (isRefresh) {
					listViewComplete.setSelection(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			listViewComplete.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(Void... params) {
			// Size of the finished-exam list before the request, compared after a load-more to see
			// whether rows were added.
			preLoadDataCount = GlobalData.listExamComplete.size();
			return ManagerExam.GetExamListComplete(Constant.mContext, isRefresh);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (isRefresh)
					listViewComplete.onRefreshComplete();
				else
					listViewComplete.onLoadMoreComplete();
				if (result.equals("success")) {
					adapterComplete.mList = (ArrayList<EntityExam>) GlobalData.listExamComplete.clone();
					if (isRefresh) {
						// 这里可以设置下每页记录数，以此来判断
						if (adapterComplete.getCount() < WebserviceMethodFactory.PAGESIZE_EXAM_COMPLETE)
							listViewComplete.setCanLoadMore(false);
						else
							listViewComplete.setCanLoadMore(true);
					} else {

						// 数据条数没有变化则不能再加载更多
						if (preLoadDataCount == GlobalData.listExamComplete.size()) 
							listViewComplete.setCanLoadMore(false);						
						else 
							listViewComplete.setCanLoadMore(true);						
					}
					listViewComplete.changeEndViewByState();
					adapterComplete.notifyDataSetChanged();
					// Acts only when the finished tab is the visible one.
					if (!isDoingTab && adapterComplete.getCount() > 0) {
						if (listViewComplete.getVisibility() == View.GONE) 
							listViewComplete.setVisibility(View.VISIBLE);						
						layout_no_result.setVisibility(View.GONE);
					} else if (!isDoingTab) {
						listViewComplete.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
				} else {
					Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
					if (!isRefresh) {
						// Steps the finished-list page index back after a failed load-more, so the
						// same page is requested next time.
						WebserviceMethodFactory.PAGEINDEX_EXAM_COMPLETE--;
					} else if (!isDoingTab) {
						listViewComplete.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Caches the row's text views so a recycled row skips findViewById.
	 */
	private static class ViewHolderComplete {
		private TextView txt_exam_name, txt_exam_examscore,
				txt_exam_passstatus, txt_exam_submitdate,
				txt_exam_reexamineeimes;
	}

	/**
	 * Built like AdapterExamDoing, but it shows score, pass state, submit date and retake count.
	 */
	class AdapterExamComplete extends BaseAdapter {
		ArrayList<EntityExam> mList;
		private LayoutInflater mInflater;

		public AdapterExamComplete(ArrayList<EntityExam> list) {
			mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderComplete holder = null;
			if (getCount() == 0)
				return null;

			if (mInflater == null)
				mInflater = LayoutInflater.from(Constant.mContext);					

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_exam_complete, null);
				holder = new ViewHolderComplete();
				holder.txt_exam_examscore = (TextView) convertView.findViewById(R.id.txt_exam_examscore);
				holder.txt_exam_name = (TextView) convertView.findViewById(R.id.txt_exam_name);
				holder.txt_exam_passstatus = (TextView) convertView.findViewById(R.id.txt_exam_passstatus);
				holder.txt_exam_submitdate = (TextView) convertView.findViewById(R.id.txt_exam_submitdate);
				holder.txt_exam_reexamineeimes = (TextView) convertView.findViewById(R.id.txt_exam_reexamineeimes);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderComplete) convertView.getTag();
			}
			holder.txt_exam_name.setText(mList.get(position).getTestingName());
			// The raw score is written first; a score of -1 is later overwritten with "--".
			holder.txt_exam_examscore.setText(mList.get(position).getExamScore()+ "");
			// getSubmitDate must not be null. A date that is blank after trimming, or that
			// contains "1900", counts as not submitted and shows "--".
			if (mList.get(position).getSubmitDate().contains("1900") || mList.get(position).getSubmitDate().toString().trim().equals("")) {
				holder.txt_exam_submitdate.setText(String.format(getString(R.string.item_exam_complete_submitdate),
						"--"));
			} else {
				holder.txt_exam_submitdate.setText(String.format(
						getString(R.string.item_exam_complete_submitdate),
								mList.get(position).getSubmitDate()));
			}
			// Retake count goes into the item_exam_complete_reexamineeimes format string.
			holder.txt_exam_reexamineeimes.setText(String.format(
					getString(R.string.item_exam_complete_reexamineeimes),
							mList.get(position).getReExamineTimes()));
			// Set visible on every bind because the score -1 branch hides it, and the row may be
			// reused for an exam that has a score.
			holder.txt_exam_passstatus.setVisibility(View.VISIBLE);
			// 通过状态0是不通过，1是通过
			if (mList.get(position).getPassStatus() == 0) {
				// 分数为-1时不显示分数
				if (mList.get(position).getExamScore() == -1) {
					// For a score of -1 only the score color is set; the pass-state text is left
					// as it was but hidden.
					holder.txt_exam_examscore.setText("--");
					holder.txt_exam_examscore.setTextColor(getResources().getColor(R.color.exam_score_unpass));
					holder.txt_exam_passstatus.setVisibility(View.GONE);
				} else {
					holder.txt_exam_passstatus.setText(R.string.item_exam_complete_status_unpass);
					holder.txt_exam_passstatus.setTextColor(getResources().getColor(R.color.exam_score_unpass));
					holder.txt_exam_examscore.setTextColor(getResources().getColor(R.color.exam_score_unpass));
				}
			} else {
				// Any pass status other than 0 lands here, so both the pass text and the score use
				// the pass color.
				holder.txt_exam_passstatus.setText(R.string.item_exam_complete_status_pass);
				holder.txt_exam_passstatus.setTextColor(getResources().getColor(R.color.exam_score_pass));
				holder.txt_exam_examscore.setTextColor(getResources().getColor(R.color.exam_score_pass));
			}
			return convertView;
		}
	}
	
	
}
