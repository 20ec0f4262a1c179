/*
 * Shows a paged, pull-to-refresh list of live sessions and opens the detail screen for the one
 * tapped. Each refresh or load-more starts an AsyncLoadLive that calls ManagerLive.GetLiveList in
 * the background and then replaces the adapter's list with a clone of GlobalData.listLive. The
 * page number lives in the static WebserviceMethodFactory.PAGEINDEX_LIVE: it is set to 1 on create
 * and on refresh, and moved up by one for each load-more. A tap stores the row's VCID in
 * GlobalData.curLiveID, which LiveDetailActivity then loads.
 */
package com.mirerio.mix.activity.live;

import android.os.AsyncTask;
import android.os.Bundle;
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
import com.mirerio.mix.activity.main.MainActivity_V2;
import com.mirerio.mix.activity.main.SearchActivity;
import com.mirerio.mix.entity.EntityLive;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerLive;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

/**
 *
 * Description:直播列表界面
 *
 */
public class LiveActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SingleLayoutActivity";

	private PullRefreshListView mListView;
	private AdapterLive mAdapter;
	private AsyncLoadLive asyncLoadLive;
	private LinearLayout layout_no_result;
	private TextView txt_widget_btn_back;
	private ImageView btn_widget_search;
	private ImageView btn_widget_download;
	private LinearLayout layout_widget_back;

	/**
	 * Indexed by EntityLive.VCStatus: 0, 1 and 2 pick the begin, playing and end badges.
	 */
	private int[] arrBg = { R.drawable.live_begin, R.drawable.live_playing,
			R.drawable.live_end };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static index outlives earlier instances, so it is reset here. When init shows the
		// cached list without refreshing, the first load-more then asks for page 2.
		WebserviceMethodFactory.PAGEINDEX_LIVE = 1;
		setContentView(R.layout.activity_live);
		init();
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			// mList may be a shallow clone of GlobalData.listLive, so clearing it leaves the
			// shared list intact for the next instance's cached path.
			mAdapter.mList.clear();
		}
		// cancel(true) keeps onPostExecute from running on a destroyed screen. It reaches only the
		// task last stored in asyncLoadLive.
		if (asyncLoadLive != null) {
			if (!asyncLoadLive.isCancelled())
				asyncLoadLive.cancel(true);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The adapter's inflater and the failure toast both read Constant.mContext.
		Constant.mContext = this;
		// Clears the course filter, sort and menu type held in shared static fields.
		WebserviceMethodFactory.FILTER_COURSE = 0;
		WebserviceMethodFactory.SORT_COURSE = 0;
		WebserviceMethodFactory.COURSE_MENU_CUR_TYPE_ID = WebserviceMethodFactory.UUID_EMPTY;
		this.txt_widget_btn_back = (TextView) this
				.findViewById(R.id.txt_widget_btn_back);
		this.layout_no_result = (LinearLayout) this
				.findViewById(R.id.layout_no_result);
		this.btn_widget_download = (ImageView) this
				.findViewById(R.id.btn_widget_download);
		btn_widget_download.setVisibility(View.GONE);
		btn_widget_download.setOnClickListener(this);
		this.layout_widget_back = (LinearLayout) this
				.findViewById(R.id.layout_widget_back);
		this.btn_widget_search = (ImageView) this
				.findViewById(R.id.btn_widget_search);
		this.btn_widget_search.setOnClickListener(this);
		this.mListView = (PullRefreshListView) this
				.findViewById(R.id.list_course);
		this.txt_widget_btn_back.setText(R.string.common_back_live);
		this.layout_widget_back.setOnClickListener(this);
		mAdapter = new AdapterLive(new ArrayList<EntityLive>());
		mListView.setAdapter(mAdapter);
		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setMoveToFirstItemAfterRefresh(true);
		mListView.setDoRefreshOnUIChanged(false);

		mListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				WebserviceMethodFactory.PAGEINDEX_LIVE = 1;
				asyncLoadLive = new AsyncLoadLive();
				// isRefresh must be set before executeOnExecutor, because onPreExecute and
				// onPostExecute read it.
				asyncLoadLive.isRefresh = true;
				// THREAD_POOL_EXECUTOR runs tasks in parallel rather than one after another, so a
				// refresh and a load-more can overlap.
				asyncLoadLive
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		mListView.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				Log.e(TAG, "onLoad");
				// The index is advanced before the task runs; a failed load steps it back, so the
				// next load-more asks for the same page again.
				WebserviceMethodFactory.PAGEINDEX_LIVE++;
				asyncLoadLive = new AsyncLoadLive();
				asyncLoadLive.isRefresh = false;
				asyncLoadLive
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// position 0 is the pull-to-refresh header
					GlobalData.curLiveID = mAdapter.mList.get(position - 1).VCID;
					Util.startActivity(LiveActivity.this,
							LiveDetailActivity.class, false);
				} catch (Exception e) {
				}
			}
		});

		// A list already fetched by an earlier instance is shown at once without a request.
		// Otherwise pull2RefreshManually starts the first load.
		if (GlobalData.listLive.size() > 0) {
			Util.LogD("已经有数据了");
			mAdapter.mList = (ArrayList<EntityLive>) GlobalData.listLive.clone();
		} else {
			mListView.pull2RefreshManually();
		}

	}

	/**
	 * Description: 按钮点击事件监听
	 */
	@Override
	public void onClick(View v) {
		// Back opens MainActivity_V2 rather than finishing. Search opens SearchActivity with an
		// empty keyword and searchtype "4".
		switch (v.getId()) {
		case R.id.layout_widget_back: {
			Util.startActivity(LiveActivity.this, MainActivity_V2.class, false);
			break;
		}
		case R.id.btn_widget_search: {
			Bundle b = new Bundle();
			b.putString("keyword", "");
			b.putString("searchtype", "4");
			Util.startActivity(LiveActivity.this, SearchActivity.class, b,
					false);
			break;
		}
		}
	}

	/**
	 * Description:直播列表适配器
	 */
	private class AdapterLive extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * onPostExecute replaces this list with a new clone instead of editing it in place.
		 */
		private ArrayList<EntityLive> mList;
		public AdapterLive(ArrayList<EntityLive> list) {
			mList = list;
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
			View mView = null;
			if (getCount() == 0) {
				mView = null;
			} else {
				try {
					if (mInflater == null)
						mInflater = LayoutInflater.from(Constant.mContext);
					ViewHolder mHolder = null;
					// A new row is inflated and its views cached in a ViewHolder stored as the
					// tag. A recycled row reuses that holder.
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.item_live,
								null);
						mHolder = new ViewHolder();
						mHolder.txt_course_item_time = (TextView) convertView
								.findViewById(R.id.txt_live_date);
						mHolder.txt_course_item_title = (TextView) convertView
								.findViewById(R.id.txt_live_name);
						mHolder.img_live = (ImageView) convertView
								.findViewById(R.id.img_live_item);
						convertView.setTag(mHolder);
					} else {
						mHolder = (ViewHolder) convertView.getTag();
					}
					mHolder.txt_course_item_title.setText(this.mList
							.get(position).VCName);
					// The start and end dates fill the two placeholders of item_exam_doing_date.
					mHolder.txt_course_item_time.setText(String.format(
							getString(R.string.item_exam_doing_date),
							this.mList.get(position).StartDate,
							this.mList.get(position).EndDate));
					mHolder.txt_course_item_time
							.setTag(this.mList.get(position).VCID);
					try {
						// A VCStatus outside 0..2 (for example 3) throws
						// ArrayIndexOutOfBoundsException, and the row falls back to the live_end
						// badge.
						mHolder.img_live.setBackgroundResource(arrBg[this.mList
								.get(position).VCStatus]);
					} catch (Exception ex) {
						mHolder.img_live.setBackgroundResource(R.drawable.live_end);
					}
					mView = convertView;
				} catch (Exception e) {
					e.printStackTrace();
					mView = null;
				}
			}
			return mView;
		}

	}

	private static class ViewHolder {
		private TextView txt_course_item_title;
		private TextView txt_course_item_time;
		private ImageView img_live;
	}

	class AsyncLoadLive extends AsyncTask<Void, Void, String> {
		/**
		 * Chooses the refresh or the load-more path in every callback.
		 */
		boolean isRefresh = false;
		/**
		 * The size of GlobalData.listLive before the request. A load-more compares it with the
		 * size afterwards.
		 */
		int preLoadDataCount = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				if (isRefresh) {
					// Scrolls to the top before a refresh replaces the rows.
					mListView.setSelection(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mListView.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {

			preLoadDataCount = GlobalData.listLive.size();
			return ManagerLive.GetLiveList(LiveActivity.this, isRefresh, "");

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The spinner of the gesture that started this task is stopped before the result
				// is checked, so a failure does not leave it running.
				if (isRefresh)
					mListView.onRefreshComplete();
				else {

					mListView.onLoadMoreComplete();
				}
				if (result.equals("success")) {
					mAdapter.mList = (ArrayList<EntityLive>) GlobalData.listLive
							.clone();
					if (isRefresh) {
						// A first page shorter than PAGESIZE_COURSE means there are no more pages.
						// For example, with a page size of 10, a refresh that returns 7 rows turns
						// load-more off.
						if (mAdapter.getCount() < WebserviceMethodFactory.PAGESIZE_COURSE) {
							mListView.setCanLoadMore(false);
						} else {
							mListView.setCanLoadMore(true);
						}
					} else {
						// An unchanged size means the page came back empty. From 20 to 20 turns
						// load-more off; from 20 to 27 keeps it on.
						if (preLoadDataCount == GlobalData.listLive.size()) {
							mListView.setCanLoadMore(false);
						} else {
							mListView.setCanLoadMore(true);
						}
					}
					// Runs after canLoadMore is updated, so the footer matches the new state.
					mListView.changeEndViewByState();
					mAdapter.notifyDataSetChanged();
					// An empty result swaps the list for the no-result layout.
					if (mAdapter.getCount() > 0) {
						if (mListView.getVisibility() == View.GONE) {
							mListView.setVisibility(View.VISIBLE);
						}
						layout_no_result.setVisibility(View.GONE);
					} else {
						mListView.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
				} else {
					Util.createToast(Constant.mContext,
							R.string.msg_load_failed, 3000).show();
					// A failed refresh hides the list even if rows were already shown.
					if (isRefresh) {
						mListView.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					} else {
						WebserviceMethodFactory.PAGEINDEX_LIVE--;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
