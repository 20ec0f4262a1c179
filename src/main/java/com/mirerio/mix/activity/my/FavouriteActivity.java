/*
 * Shows the user's favourite courses in a pull-to-refresh list, with a tag panel that filters the
 * list and a mode that puts a cancel button on each row. The refresh and load-more callbacks set
 * the shared static page index and start AsyncLoadFavourite, which reads rows from
 * GlobalData.listFavouriteObj after the service call and copies or appends them into the row
 * adapter. AsyncLoadFavouriteTag fills the tag list once at start-up, and AsyncDeleteFavourite
 * removes a row after the server confirms. The shared state is
 * WebserviceMethodFactory.PAGEINDEX_FAVOURITE, WebserviceMethodFactory.FAVOURITE_TAGID and
 * Constant.mContext. Constant.mContext must be set before either adapter inflates a row.
 */
package com.mirerio.mix.activity.my;

import android.graphics.Bitmap;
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
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.entity.EntityFavouriteObj;
import com.mirerio.mix.entity.EntityFavouriteTag;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateUtil;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerFavourite;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

/**
 * Handles clicks on the filter bar, the back button and the top-right button that switches the
 * list into cancel mode.
 */
public class FavouriteActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private static final String TAG = "SingleLayoutActivity";
	private LinearLayout layout_widget_back, layout_no_result;
	private ImageView btn_widget_search;
	private TextView txt_favourite_filter, txt_widget_btn_back;
	private RelativeLayout layout_favourite_tags;
	private ListView list_favourite_tags;
	private LinearLayout layout_favourite_filter;
	private AdapterFavourite mAdapter;
	private PullRefreshListView listViewFavourite;
	private AdapterFavouriteTag mAdapterTag;
	/**
	 * Filled by AsyncLoadFavouriteTag, then cloned into the tag adapter. Tag clicks read this list
	 * by position, so its order must match the adapter's copy.
	 */
	private ArrayList<EntityFavouriteTag> listFavouriteTag = new ArrayList<EntityFavouriteTag>();
	/**
	 * Kept for the whole activity so row bitmaps are cached across scrolls. It is cleared in
	 * onDestroy.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Only the most recently started load task is kept here. A task replaced by a later refresh or
	 * load-more is not cancelled in onDestroy.
	 */
	private AsyncLoadFavourite asyncLoadFavourite;
	private AsyncLoadFavouriteTag asyncLoadFavouriteTag;

	/**
	 * Resets the favourites page to 1 before init starts the first refresh.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebserviceMethodFactory.PAGEINDEX_FAVOURITE = 1;
		setContentView(R.layout.activity_favourite);
		init();
		// Must run after init, because txt_widget_btn_back is only looked up there.
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdapter != null) {
			// The adapter list is always separate from the shared favourites list, so clearing it
			// leaves GlobalData.listFavouriteObj as it is.
			mAdapter.mList.clear();
		}
		if (asyncImageLoader != null) {
			// Drops cached bitmaps. The running tasks are then cancelled with interruption, so
			// their onPostExecute does not run after the activity is gone.
			asyncImageLoader.clear();
		}
		if (asyncLoadFavourite != null && !asyncLoadFavourite.isCancelled()) {
			asyncLoadFavourite.cancel(true);
		}
		if (asyncLoadFavouriteTag != null
				&& !asyncLoadFavouriteTag.isCancelled()) {
			asyncLoadFavouriteTag.cancel(true);
		}
	}

	/**
	 * Wires views and listeners, then starts the tag load and the first refresh. Both adapters
	 * inflate rows through Constant.mContext, so it is set first.
	 */
	private void init() {
		Constant.mContext = this;
		// The empty UUID is the "all favourites" filter. It matches the tag that
		// AsyncLoadFavouriteTag later inserts at index 0.
		WebserviceMethodFactory.FAVOURITE_TAGID = WebserviceMethodFactory.UUID_EMPTY;
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		layout_no_result = (LinearLayout) findViewById(R.id.layout_no_result);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		btn_widget_search.setImageResource(R.drawable.cancel_collection);
		btn_widget_search.setTag("normal");
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_favourite_filter = (TextView) findViewById(R.id.txt_favourite_filter);
		layout_favourite_tags = (RelativeLayout) findViewById(R.id.layout_favourite_tags);
		list_favourite_tags = (ListView) findViewById(R.id.list_favourite_tags);
		layout_favourite_filter = (LinearLayout) findViewById(R.id.layout_favourite_filter);
		listViewFavourite = (PullRefreshListView) findViewById(R.id.list_favourite);
		mAdapterTag = new AdapterFavouriteTag(listFavouriteTag);
		list_favourite_tags.setAdapter(mAdapterTag);
		txt_widget_btn_back.setText(R.string.common_back_favourite);
		layout_favourite_filter.setOnClickListener(this);
		layout_widget_back.setOnClickListener(this);
		btn_widget_search.setOnClickListener(this);
		layout_favourite_tags.setOnClickListener(this);
		// The row adapter starts with its own empty list, not the shared GlobalData list.
		mAdapter = new AdapterFavourite(new ArrayList<EntityFavouriteObj>());
		listViewFavourite.setAdapter(mAdapter);
		// Load-more starts enabled. Each AsyncLoadFavourite result then turns it off or on again.
		listViewFavourite.setCanLoadMore(true);
		listViewFavourite.setCanRefresh(true);
		listViewFavourite.setAutoLoadMore(true);
		listViewFavourite.setMoveToFirstItemAfterRefresh(true);
		listViewFavourite.setDoRefreshOnUIChanged(true);
		listViewFavourite
				.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						Log.e(TAG, "onRefresh");
						// A refresh always restarts from page 1, whatever page load-more had
						// reached.
						WebserviceMethodFactory.PAGEINDEX_FAVOURITE = 1;
						asyncLoadFavourite = new AsyncLoadFavourite();
						asyncLoadFavourite.isRefresh = true;
						asyncLoadFavourite.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
					}
				});

		listViewFavourite
				.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						Log.e(TAG, "onLoad");
						// The page advances before the request, for example from 1 to 2. If the
						// load fails, AsyncLoadFavourite steps it back so the next load-more asks
						// for page 2 again.
						WebserviceMethodFactory.PAGEINDEX_FAVOURITE++;
						asyncLoadFavourite = new AsyncLoadFavourite();
						asyncLoadFavourite.isRefresh = false;
						asyncLoadFavourite.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
					}
				});

		listViewFavourite
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping the header gives position 0, so get(-1) throws. The empty catch
						// then makes the tap do nothing.
						try {
							// position is offset by the pull-to-refresh header
							GlobalData.curCourseID = mAdapter.mList
									.get(position - 1).getKeyID();
							Util.startActivity(FavouriteActivity.this,
									CourseInfoActivity_2016_V1.class, false);
						} catch (Exception e) {

						}
					}

				});

		// Picking a tag shows its name, stores its ID in the shared static, closes the panel and
		// triggers a refresh that starts again from page 1.
		list_favourite_tags
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						txt_favourite_filter.setText(listFavouriteTag.get(
								position).getTagName());
						WebserviceMethodFactory.FAVOURITE_TAGID = listFavouriteTag
								.get(position).getTagID();
						showMenu(layout_favourite_filter);
						listViewFavourite.pull2RefreshManually();
					}

				});

		asyncLoadFavouriteTag = new AsyncLoadFavouriteTag();
		asyncLoadFavouriteTag.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		// The first favourites load runs as a manual pull-to-refresh, so it follows the refresh
		// path and its header state.
		listViewFavourite.pull2RefreshManually();
	}

	/**
	 * Flips the tag panel between GONE and VISIBLE. A tag click calls it to close the panel.
	 */
	private void showMenu(View v) {
		if (layout_favourite_tags.getVisibility() == View.GONE) {
			layout_favourite_tags.setVisibility(View.VISIBLE);
		} else {
			layout_favourite_tags.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_favourite_filter:
			showMenu(v);
			break;

		case R.id.layout_widget_back:
			Util.finishActivity(this);
			break;
		case R.id.btn_widget_search:
			showCancelBtn();
			break;
		default:
			break;
		}
	}

	// Toggles the list between normal mode and cancel-favourite mode
	private void showCancelBtn() {
		// The button's tag holds the mode string. A missing tag is treated as "normal" before it
		// is flipped.
		if (btn_widget_search.getTag() == null) {
			btn_widget_search.setTag("normal");
		}
		if (btn_widget_search.getTag().toString().equals("normal")) {
			btn_widget_search.setTag("cancel");
		} else {
			btn_widget_search.setTag("normal");
		}
		// Redraws every visible row, because getView reads the mode from the button tag to show or
		// hide each row's cancel layout.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Only called when the tag list loads, to show the default "all" tag name.
	 */
	private void setTagName(EntityFavouriteTag tag) {
		txt_favourite_filter.setText(tag.getTagName());
	}

	/**
	 * List adapter for favourite rows. mList is replaced by a clone on refresh and appended to on
	 * load-more.
	 */
	private class AdapterFavourite extends BaseAdapter {

		private ArrayList<EntityFavouriteObj> mList;
		private LayoutInflater mInflater;

		public AdapterFavourite(ArrayList<EntityFavouriteObj> list) {
			this.mList = list;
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

		/**
		 * Fills a recycled or new row from the entity at position. Any exception is printed and
		 * null is returned.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}

			try {
				if (mInflater == null) {
					mInflater = LayoutInflater.from(Constant.mContext);
				}

				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_favourite,
							null);
					holder = new ViewHolder();
					holder.img_favourite_item = (ImageView) convertView
							.findViewById(R.id.img_favourite_item);
					holder.img_favourite_item_ismobile = (ImageView) convertView
							.findViewById(R.id.img_favourite_item_ismobile);
					holder.ratingbar_favourite_item = (RatingBar) convertView
							.findViewById(R.id.ratingbar_favourite_item);
					holder.txt_favourite_item_people = (TextView) convertView
							.findViewById(R.id.txt_favourite_item_people);
					holder.txt_favourite_item_time = (TextView) convertView
							.findViewById(R.id.txt_favourite_item_time);
					holder.txt_favourite_item_title = (TextView) convertView
							.findViewById(R.id.txt_favourite_item_title);
					holder.txt_favourite_item_schedule = (TextView) convertView
							.findViewById(R.id.txt_favourite_item_schedule);
					holder.layout_item_favourite_cancel = (LinearLayout) convertView
							.findViewById(R.id.layout_item_favourite_cancel);
					holder.txt_item_favourite_latest = (TextView) convertView
							.findViewById(R.id.txt_favourite_item_latest);
					holder.txt_item_favourite_recommend = (TextView) convertView
							.findViewById(R.id.txt_favourite_item_recommend);

					holder.layout_item_favourite_cancel
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									EntityFavouriteObj fav = (EntityFavouriteObj) v
											.getTag();
									new AsyncDeleteFavourite()
											.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													fav.getKeyID(),
													fav.getFavoriteID());
								}
							});

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				Util.LogE(btn_widget_search.getTag().toString());

				// A value of 0 hides the "latest" badge, and any other value shows it. The
				// recommend badge below follows the same rule.
				if (mList.get(position).getCourseInfo().getIsLastest() == 0) {
					holder.txt_item_favourite_latest.setVisibility(View.GONE);
				} else {
					holder.txt_item_favourite_latest.setVisibility(View.VISIBLE);
				}

				if (mList.get(position).getCourseInfo().getIsRecommend() == 0) {
					holder.txt_item_favourite_recommend
							.setVisibility(View.GONE);
				} else {
					holder.txt_item_favourite_recommend
							.setVisibility(View.VISIBLE);
				}

				// Any tag value other than "normal" counts as cancel mode and shows the cancel
				// layout.
				if (btn_widget_search.getTag().toString().equals("normal")) {
					holder.layout_item_favourite_cancel
							.setVisibility(View.GONE);
				} else {
					holder.layout_item_favourite_cancel
							.setVisibility(View.VISIBLE);
				}

				holder.layout_item_favourite_cancel.setTag(mList.get(position));

				// The average score is cast to int, so it is truncated: 4.7 becomes progress 4.
				holder.ratingbar_favourite_item
						.setProgress((int) mList.get(position)
								.getCourseInfo().getCommentAvgScore());
				holder.txt_favourite_item_title.setText(mList.get(position)
						.getTitle());
				holder.txt_favourite_item_people
						.setText(mList.get(position).getCourseInfo()
								.getStudyCount() + "");
				holder.txt_favourite_item_schedule.setText(mList.get(position)
						.getCourseInfo().getProgress()
						+ "%");
				holder.txt_favourite_item_time.setText(DateUtil
						.getDateAndTimeByString(mList.get(position)
								.getCourseInfo().getAddTime(), "yyyy-MM-dd",
								"--"));
				holder.img_favourite_item_ismobile
						.setVisibility(mList.get(position).getCourseInfo()
								.isSupportMobile() ? View.VISIBLE : View.GONE);
				String imageUrl = mList.get(position).getPicture();
				ImageView imageView = holder.img_favourite_item;

				// The URL tag lets the async callback find this ImageView later. A row recycled
				// for another URL no longer matches, so it gets no stale bitmap. The default
				// background and null bitmap clear the image left by the previous use.
				imageView.setTag(imageUrl);
				imageView.setBackgroundResource(R.drawable.img_course_default);
				imageView.setImageBitmap(null);

				// No image request is made when no file name can be taken from the URL, so the row
				// keeps the default picture.
				if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
					Bitmap cachedImage = asyncImageLoader.loadDrawable(
							imageUrl, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(
										Bitmap imageDrawable, String imageUrl) {
									// The callback may run after scrolling, so it looks the view
									// up by URL instead of capturing imageView.
									ImageView imageViewByTag = (ImageView) listViewFavourite
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null
											&& imageDrawable != null) {
										imageViewByTag
												.setImageBitmap(imageDrawable);
									}
								}
							});
					// A non-null return means the bitmap was already cached and can be shown at
					// once.
					if (cachedImage != null) {
						imageView.setImageBitmap(cachedImage);
					}
				}

				return convertView;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	private static class ViewHolder {
		private ImageView img_favourite_item, img_favourite_item_ismobile;
		private RatingBar ratingbar_favourite_item;
		private TextView txt_favourite_item_people, txt_favourite_item_time,
				txt_favourite_item_title, txt_favourite_item_schedule,
				txt_item_favourite_latest, txt_item_favourite_recommend;
		private LinearLayout layout_item_favourite_cancel;
	}

	/**
	 * Adapter for the tag panel. Its mList is a clone set by AsyncLoadFavouriteTag.
	 */
	class AdapterFavouriteTag extends BaseAdapter {

		private ArrayList<EntityFavouriteTag> mList;
		private LayoutInflater mInflater;

		public AdapterFavouriteTag(ArrayList<EntityFavouriteTag> list) {
			this.mList = list;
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

		/**
		 * Each tag row only shows the tag name, with the same view-holder recycling as the
		 * favourite rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}

			try {
				if (mInflater == null) {
					mInflater = LayoutInflater.from(Constant.mContext);
				}

				ViewHolderTagItem holder;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.item_favourite_type, null);
					holder = new ViewHolderTagItem();
					holder.txt_favourite_item_tagname = (TextView) convertView
							.findViewById(R.id.txt_favourite_item_tagname);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderTagItem) convertView.getTag();
				}

				holder.txt_favourite_item_tagname.setText(mList.get(position)
						.getTagName());

				return convertView;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	private static class ViewHolderTagItem {

		private TextView txt_favourite_item_tagname;
	}

	/**
	 * Loads one page of favourites. isRefresh picks between replacing the adapter list and
	 * appending to it.
	 */
	class AsyncLoadFavourite extends AsyncTask<Void, Void, String> {

		boolean isRefresh = false;
		/**
		 * Size of the shared list before the request. It marks where the new rows of this page
		 * begin.
		 */
		int preLoadDataCount = 0;

		/**
		 * Scrolls to the top on refresh and shows the list while hiding the empty view, so the
		 * pull header stays visible during loading.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (isRefresh) {
					listViewFavourite.setSelection(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			listViewFavourite.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Read on the background thread just before the service call, which is expected to
			// grow or rebuild GlobalData.listFavouriteObj.
			preLoadDataCount = GlobalData.listFavouriteObj.size();
			return ManagerFavourite.GetFavouriteList(Constant.mContext,
					"&TagID=", isRefresh);
		}

		/**
		 * Resets the header or footer first, whatever the result. A null result makes equals
		 * throw, and the catch swallows it with the indicator already reset.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (isRefresh) {
					listViewFavourite.onRefreshComplete();
				} else {
					listViewFavourite.onLoadMoreComplete();
				}
				if (result.equals("success")) {
					// After a refresh the adapter gets a copy of the shared list and a load-more
					// appends only the new rows, so later removals in the adapter (after a delete)
					// do not shrink GlobalData.listFavouriteObj nor come back, and the next
					// load-more size comparison still counts only server rows.
					if (isRefresh) {
						mAdapter.mList = (ArrayList<EntityFavouriteObj>) GlobalData.listFavouriteObj
								.clone();
					} else {
						mAdapter.mList.addAll(GlobalData.listFavouriteObj.subList(
								preLoadDataCount, GlobalData.listFavouriteObj.size()));
					}
					mAdapter.notifyDataSetChanged();
					if (isRefresh) {
						// A first page shorter than the page size means there is nothing more.
						// With a page size of 10, for example, 7 rows turn load-more off.
						if (mAdapter.getCount() < WebserviceMethodFactory.PAGESIZE_FAVOURITE) {
							listViewFavourite.setCanLoadMore(false);
						} else {
							listViewFavourite.setCanLoadMore(true);
						}
					} else {
						// If load-more added nothing, for example 20 rows before and 20 after,
						// load-more is turned off. If there were 35 after, rows 20 to 34 were
						// appended and it stays on.
						if (preLoadDataCount == GlobalData.listFavouriteObj
								.size()) {
							listViewFavourite.setCanLoadMore(false);
						} else {
							listViewFavourite.setCanLoadMore(true);
						}
					}
					// Runs after setCanLoadMore so the footer reflects the new state.
					listViewFavourite.changeEndViewByState();
					if (mAdapter.getCount() > 0) {
						if (listViewFavourite.getVisibility() == View.GONE) {
							listViewFavourite.setVisibility(View.VISIBLE);
						}
						layout_no_result.setVisibility(View.GONE);
					} else {
						listViewFavourite.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
				} else {
					// A failed refresh shows the empty view. A failed load-more keeps the rows
					// already shown and steps the page back.
					Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
					if (isRefresh) {
						listViewFavourite.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					} else {
						WebserviceMethodFactory.PAGEINDEX_FAVOURITE--;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the tags into listFavouriteTag, then puts an "all" entry first and publishes a copy
	 * to the tag adapter.
	 */
	class AsyncLoadFavouriteTag extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ManagerFavourite.GetFavouriteTagList(Constant.mContext,
					listFavouriteTag);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The "all" tag uses the empty UUID, the same value init sets as the default filter.
			// Its name is shown as the starting filter text.
			EntityFavouriteTag tag = new EntityFavouriteTag();
			tag.setTagID(WebserviceMethodFactory.UUID_EMPTY);
			tag.setTagName(getString(R.string.favourite_tv_all_fav));
			setTagName(tag);
			listFavouriteTag.add(0, tag);
			// The adapter gets a clone, so later changes to listFavouriteTag only show after
			// another reassignment.
			mAdapterTag.mList = (ArrayList<EntityFavouriteTag>) listFavouriteTag
					.clone();
			mAdapterTag.notifyDataSetChanged();
		}

	}

	/**
	 * Deletes one favourite on the server, then removes its row from the adapter list only.
	 */
	class AsyncDeleteFavourite extends AsyncTask<String, Void, String> {

		String curDelteFavouriteKeyID = "";
		String curDeleteTagID = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the course key ID from the row entity. The delete request sends it
			// together with the currently selected tag ID.
			curDelteFavouriteKeyID = params[0];
			return ManagerFavourite.DeleteFavourite(Constant.mContext,
					curDelteFavouriteKeyID,
					WebserviceMethodFactory.FAVOURITE_TAGID);
		}

		/**
		 * On success only the first adapter row whose key ID matches is removed. Either way a
		 * toast reports the result.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String msg;
			if (result.equals("success")) {
				msg = getString(R.string.course_fav_cancel);
				for (int i = 0; i < mAdapter.mList.size(); i++) {
					if (curDelteFavouriteKeyID.equals(mAdapter.mList.get(i)
							.getKeyID())) {
						mAdapter.mList.remove(i);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			} else {
				msg = getString(R.string.course_fav_cancel_failed);
			}
			Util.createToast(Constant.mContext, msg, 3000).show();
		}
	}

}
