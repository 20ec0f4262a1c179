/*
 * Shows a paged course list fetched through ManagerResource.GetMyCourseListFor99XB, with
 * pull-to-refresh and automatic load-more. Each refresh or load-more starts a new AsyncLoadCourse
 * task. Its background step fills the shared GlobalData.listMyCourse, and its UI step copies that
 * list into the adapter and decides whether more pages remain. The page number lives in the static
 * WebserviceMethodFactory.PAGEINDEX_COURSE_MY: it is reset to 1 on create and on refresh, raised
 * before each load-more, and lowered again when that load fails. Tapping an item stores its course
 * ID in GlobalData and opens the course detail screen.
 */
package com.mirerio.mix.activity.course;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.main.SearchActivity;
import com.mirerio.mix.activity.my.DownloadInfoActivity;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateUtil;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerResource;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

public class CourseMyActivity extends BaseActivity implements View.OnClickListener
{

	// var
	private final static String TAG = "SingleLayoutActivity";
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private TextView txt_widget_btn_back;
	private LinearLayout layout_no_result;
	private ImageView btn_widget_download, btn_widget_search, img_back;
	private PullRefreshListView mListView;
	private AdapterCourse mAdapter;
	private LinearLayout layout_widget_back;
	// 异步加载图片
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Most recently started load task, which onDestroy cancels if it is still running. Every
	 * refresh or load-more replaces it, so only the latest task is tracked.
	 */
	private AsyncLoadCourse asyncLoadCourse;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置当前第一页
		WebserviceMethodFactory.PAGEINDEX_COURSE_MY = 1;
		setContentView(R.layout.activity_course_my);
		// init must run after setContentView because it looks up views in the inflated layout.
		init();
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// 清理列表数据
		if (null != mAdapter)
		{
			// mList is either a new empty list or a shallow clone of GlobalData.listMyCourse.
			// Clearing it leaves the shared list intact, and init reuses that list on the next
			// visit when it is non-empty.
			mAdapter.mList.clear();
		}
		// 清理图片资源占用的缓存
		if (null != asyncImageLoader)
		{
			asyncImageLoader.clear();
		}
		// Once cancelled, an AsyncTask skips onPostExecute, so a late result never touches this
		// destroyed activity's views. Passing true also interrupts the background thread if it is
		// running.
		if (null != asyncLoadCourse && !asyncLoadCourse.isCancelled())
		{
			asyncLoadCourse.cancel(true);
		}
	}

	private void init()
	{
		// The adapter's LayoutInflater and the failure toast both read this shared static context,
		// so it must be set before the list first draws.
		Constant.mContext = this;
		// 设置过滤和排序
		WebserviceMethodFactory.FILTER_COURSE = 0;
		WebserviceMethodFactory.SORT_COURSE = 0;
		// Selects no course category. Node uses the same UUID_EMPTY as the value of its all-types
		// root node.
		WebserviceMethodFactory.COURSE_MENU_CUR_TYPE_ID = WebserviceMethodFactory.UUID_EMPTY;
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("我的课程");
		layout_no_result = (LinearLayout) findViewById(R.id.layout_no_result);
		btn_widget_download = (ImageView) findViewById(R.id.btn_widget_download);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		// 搜索与下载按钮隐藏
		btn_widget_search.setVisibility(View.GONE);
		btn_widget_search.setOnClickListener(this);

		btn_widget_download.setVisibility(View.GONE);
		btn_widget_download.setOnClickListener(this);
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		layout_widget_back.setOnClickListener(this);

		
		mListView = (PullRefreshListView) findViewById(R.id.list_course);

		txt_widget_btn_back.setText("我的课程");
		mAdapter = new AdapterCourse(new ArrayList<EntityCourseNew>());
		mListView.setAdapter(mAdapter);
		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setMoveToFirstItemAfterRefresh(true);
		mListView.setDoRefreshOnUIChanged(false);
		mListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				Log.e(TAG, "onRefresh");
				// A refresh restarts from page 1. isRefresh is set before execute because
				// onPreExecute, doInBackground and onPostExecute all read it.
				WebserviceMethodFactory.PAGEINDEX_COURSE_MY = 1;
				asyncLoadCourse = new AsyncLoadCourse();
				asyncLoadCourse.isRefresh = true;
				asyncLoadCourse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		mListView.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				Log.e(TAG, "onLoad");
				// The index is raised before the request is sent. For example, if page 3 fails,
				// onPostExecute lowers the index back to 2, so the next load-more asks for page 3
				// again.
				WebserviceMethodFactory.PAGEINDEX_COURSE_MY = WebserviceMethodFactory.PAGEINDEX_COURSE_MY + 1;
				asyncLoadCourse = new AsyncLoadCourse();
				asyncLoadCourse.isRefresh = false;
				asyncLoadCourse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					// List positions are one ahead of adapter indices here: position 1 maps to
					// mList index 0. Position 0, or any position past the list, throws, and the
					// empty catch ignores the tap.
					GlobalData.curCourseID = mAdapter.mList.get(position - 1).getCourseID();
					Util.startActivity(CourseMyActivity.this, CourseInfoActivity_2016_V1.class, false);
				} catch (Exception e)
				{
				}
			}
		});
		// Data from an earlier visit is shown without fetching, cloned so the adapter does not
		// share the list object. With no data, the list view is asked to start a refresh itself.
		if (GlobalData.listMyCourse.size() > 0)
		{
			Util.LogD("已经有数据了");
			mAdapter.mList = (ArrayList<EntityCourseNew>) GlobalData.listMyCourse.clone();
		} else
		{
			mListView.pull2RefreshManually();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v)
	{
		Util.LogD("\u70b9\u51fb\ufffd?");
		// The search and download buttons are hidden in init, so by default only the back layout
		// is visible to be clicked.
		switch (v.getId())
		{
		case R.id.layout_widget_back:
			Util.finishActivity(this);
			break;
		case R.id.btn_widget_search: {
			Bundle b = new Bundle();
			b.putString("keyword", "");
			b.putString("searchtype", "1");
			Util.startActivity(this, SearchActivity.class, b, false);
		}
			break;
		case R.id.btn_widget_download:
			Util.startActivity(this, DownloadInfoActivity.class, false);
			break;
		}
	}

	/**
	 * Holds a row's child views in the row's tag, so a recycled row does not repeat its
	 * findViewById lookups.
	 */
	private static class ViewHolder
	{
		private ImageView img_course_item;
		private RatingBar ratingbar_course_item;
		private TextView txt_course_item_title;
		private TextView txt_course_item_people;
		private TextView txt_course_item_schedule;
		private TextView txt_course_item_time;
		private TextView txt_course_item_latest;
		private TextView txt_course_item_recommend;
		private TextView txt_course_item_top;
		private ImageView iv_complete;
		private TextView txt_study_time;
	}

	/**
	 * Binds EntityCourseNew items to item_course_v2 rows. After each successful load, mList is
	 * replaced with a fresh clone rather than edited in place, and notifyDataSetChanged then
	 * redraws the rows.
	 */
	private class AdapterCourse extends BaseAdapter
	{
		private ArrayList<EntityCourseNew> mList;
		private LayoutInflater mInflater;
		public boolean SCROLL_STATE_FLING = false;
		/**
		 * Placeholder image, loaded once on the first getView and shared by every row until its
		 * own picture arrives.
		 */
		public Drawable drawableDefault = null;

		public AdapterCourse(ArrayList<EntityCourseNew> list)
		{
			mList = list;
		}

		@Override
		public int getCount()
		{
			return this.mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (this.getCount() == 0)
				return null;

			if (drawableDefault == null)
				drawableDefault = getResources().getDrawable(R.drawable.img_course_default);

			try
			{
				ViewHolder holder;
				if (mInflater == null)
				{
					// Built from Constant.mContext, which init sets to this activity.
					mInflater = LayoutInflater.from(Constant.mContext);
				}
				if (convertView == null)
				{
					convertView = mInflater.inflate(R.layout.item_course_v2, null);
					holder = new ViewHolder();
					holder.img_course_item = (ImageView) convertView.findViewById(R.id.img_course_item);
					holder.ratingbar_course_item = (RatingBar) convertView.findViewById(R.id.ratingbar_course_item);
					holder.txt_course_item_people = (TextView) convertView.findViewById(R.id.txt_course_item_people);
					holder.txt_course_item_time = (TextView) convertView.findViewById(R.id.txt_course_item_time);
					holder.txt_course_item_title = (TextView) convertView.findViewById(R.id.txt_course_item_title);
					holder.txt_course_item_schedule = (TextView) convertView.findViewById(R.id.txt_course_item_schedule);
					holder.txt_course_item_latest = (TextView) convertView.findViewById(R.id.txt_course_item_latest);
					holder.txt_course_item_recommend = (TextView) convertView.findViewById(R.id.txt_course_item_recommend);
					holder.txt_course_item_top = (TextView) convertView.findViewById(R.id.txt_course_item_top);
					holder.iv_complete = (ImageView) convertView.findViewById(R.id.iv_complete);
					holder.txt_study_time = (TextView) convertView.findViewById(R.id.txt_study_time);
					convertView.setTag(holder);
				} else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				// Progress 100 marks a finished course and shows the completion icon and study
				// time. Any other value hides both; this else branch is needed because recycled
				// rows keep the previous item's visibility.
				if (mList.get(position).getProgress() == 100)
				{
					holder.iv_complete.setVisibility(View.VISIBLE);
					holder.txt_study_time.setText(getResources().getString(R.string.course_study_time, mList.get(position).getStudyTime() + ""));
					holder.txt_study_time.setVisibility(View.VISIBLE);
				} else
				{
					holder.iv_complete.setVisibility(View.GONE);
					holder.txt_study_time.setVisibility(View.GONE);
				}

				// 0 hides the top badge, and any other value shows it.
				if (mList.get(position).getIsTop() == 0)
				{
					holder.txt_course_item_top.setVisibility(View.GONE);
				} else
				{
					holder.txt_course_item_top.setVisibility(View.VISIBLE);
				}
				// The average score is truncated to an int for the rating bar's progress, so 4.7
				// becomes 4.
				holder.ratingbar_course_item.setProgress((int) (mList.get(position).getCommentAvgScore()));
				holder.txt_course_item_title.setText(mList.get(position).getCourseName());
				holder.txt_course_item_people.setText(mList.get(position).getStudyCount() + "");
				holder.txt_course_item_schedule.setText(mList.get(position).getProgress() + "%");
				holder.txt_course_item_time.setText(DateUtil.getDateAndTimeByString(mList.get(position).getAddTime(), "yyyy-MM-dd", "--"));
				// 加载图片
				String imageUrl = mList.get(position).getCoursePicture();
				// The async callback finds this view with mListView.findViewWithTag(url). If the
				// row has since been recycled for another URL, that lookup fails and the late
				// bitmap is dropped.
				holder.img_course_item.setTag(imageUrl);
				// Resetting to the placeholder first stops a recycled row from showing the
				// previous course's picture while the new one loads.
				holder.img_course_item.setImageDrawable(drawableDefault);
				// The image loader is skipped when no file name can be taken from the URL, leaving
				// the placeholder.
				if (!FileUtil.getFileNameFromUrl(imageUrl).equals(""))
				{
					// A non-null return is shown at once. Images that arrive later go through the
					// callback instead.
					Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback()
					{
						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl)
						{
							ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
							if (imageViewByTag != null)
							{
								if (imageDrawable != null)
								{
									imageViewByTag.setImageBitmap(imageDrawable);
								}
							}
						}
					});
					if (cachedImage != null)
					{
						holder.img_course_item.setImageBitmap(cachedImage);
					}
				}
				return convertView;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;

		}

	}

	/**
	 * Fetches one page. isRefresh chooses between restarting from page 1 and appending.
	 * preLoadDataCount records the shared list's size before the call, so onPostExecute can tell
	 * whether a load-more added anything.
	 */
	class AsyncLoadCourse extends AsyncTask<Void, Void, String>
	{

		boolean isRefresh = false;
		int preLoadDataCount = 0;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
				if (isRefresh)
				{
					// A refresh scrolls back to the top before loading.
					mListView.setSelection(0);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// The list stays visible while loading. onPostExecute decides whether the no-result
			// layout replaces it.
			mListView.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// The size is recorded on the background thread, just before the service call that may
			// grow the list.
			preLoadDataCount = GlobalData.listMyCourse.size();
			// 获取我的课程列表
			return ManagerResource.GetMyCourseListFor99XB(CourseMyActivity.this, isRefresh);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try
			{
				// Ends whichever indicator this task started, whether or not the load succeeded.
				if (isRefresh)
				{
					mListView.onRefreshComplete();
				} else
				{
					mListView.onLoadMoreComplete();
				}
				// A failed load-more steps the page index back, so the same page is fetched again.
				if (!isRefresh && !"success".equals(result))
				{
					WebserviceMethodFactory.PAGEINDEX_COURSE_MY = WebserviceMethodFactory.PAGEINDEX_COURSE_MY - 1;
				}
				if (result.equals("success"))
				{
					/**
					 * update ui
					 */
					mAdapter.mList = (ArrayList<EntityCourseNew>) GlobalData.listMyCourse.clone();
					if (isRefresh)
					{
						// After a refresh the index is 1, so fewer rows than one page size means
						// there is no next page. For example, with a page size of 10, 7 rows turn
						// load-more off.
						if (mAdapter.getCount() < WebserviceMethodFactory.PAGESIZE_COURSE_MY * WebserviceMethodFactory.PAGEINDEX_COURSE_MY)
						{
							mListView.setCanLoadMore(false);
						} else
						{
							mListView.setCanLoadMore(true);
						}
					} else
					{
						// For a load-more, an unchanged size means the new page added nothing, so
						// paging stops.
						if (preLoadDataCount == GlobalData.listMyCourse.size())
						{
							mListView.setCanLoadMore(false);
						} else
						{
							mListView.setCanLoadMore(true);
						}
					}

					mListView.changeEndViewByState();
					mAdapter.notifyDataSetChanged();
					// An empty result swaps the list for the no-result layout.
					if (mAdapter.getCount() > 0)
					{
						if (mListView.getVisibility() == View.GONE)
						{
							mListView.setVisibility(View.VISIBLE);
						}
						layout_no_result.setVisibility(View.GONE);
					} else
					{
						mListView.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
				} else
				{
					// 提示用户加载课程失败。
					Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
