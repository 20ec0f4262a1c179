/*
 * Shows the course catalog inside the header view of a pull-to-refresh list whose own adapter has
 * no rows. The data comes from the shared GlobalData.listCourseCatalog. If that list is empty at
 * creation, a manual refresh runs AsyncLoadCourseCatalog, which calls BindData after a "success"
 * result. BindData builds one section per top-level entry (ParentID equal to UUID_EMPTY), each
 * holding a grid of that entry's children padded to an even count; tapping a child opens
 * CourseActivityV2. A scroll listener fades a back-to-top button in and out, and exit implements a
 * press-twice-to-quit rule with a two-second window.
 */
package com.mirerio.mix.activity.course;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.main.SearchActivityV2;
import com.mirerio.mix.activity.qr.CaptureActivity;
import com.mirerio.mix.entity.EntityCourseCatalog;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerCourse;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

public class CourseCatalogActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout layout_widget_back;
	PullRefreshListView list_couse_catalog;
	
	private TextView txt_widget_btn_back;
	private ImageView img_back;
	private ImageView iv_back_top;
	private ImageView btn_main_qr;
	private ImageView btn_widget_search;
	private ImageView btn_my_test;
	private EditText et_keyword;
	private LinearLayout layout_catalog_top;
	private GridView gv_catalog_top;
	private LinearLayout layout_container_menu;

	private Animation fadeInAnim, fadeOutAnim;// 渐变动画
	/**
	 * Set by the back-to-top tap; when scrolling next goes idle, the scroll listener clears it and
	 * jumps to position 0.
	 */
	private boolean isBackTop = false;

	private AdapterCourseCatalogTop adapterCatalogTop;
	
	private AsyncLoadCourseCatalog asyncLoadCourseCatalog;

	/**
	 * True only during the two-second window after the first exit() call; mHandler clears it
	 * again.
	 */
	private boolean isExit = false;
	
	/**
	 * Any message resets isExit. exit() posts an empty message with a 2000 ms delay, so a second
	 * press must arrive before then to quit.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_catalog);
		init();
	}

	private void init() {
		// Both fades keep their end state, so the button does not snap back to its start alpha
		// once an animation finishes.
		fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
		fadeInAnim.setFillAfter(true);
		fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
		fadeOutAnim.setFillAfter(true);

		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText(R.string.common_back_title_course);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.GONE);
		iv_back_top = (ImageView) findViewById(R.id.iv_back_top);
		iv_back_top.setOnClickListener(this);

		layout_widget_back.setBackgroundResource(R.color.transparent);

		btn_main_qr = (ImageView) findViewById(R.id.btn_main_qr);
		btn_my_test = (ImageView) findViewById(R.id.btn_my_test);
		btn_main_qr.setOnClickListener(this);
		btn_my_test.setOnClickListener(this);

		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);
		btn_widget_search.setOnClickListener(this);

		btn_main_qr.setVisibility(View.GONE);
		btn_my_test.setVisibility(View.VISIBLE);

		list_couse_catalog = (PullRefreshListView) findViewById(R.id.list_course_catalog);
		// Add headerview start
		View headView = LayoutInflater.from(this).inflate(
				R.layout.item_catalog_v2, null);
		layout_container_menu = (LinearLayout) headView
				.findViewById(R.id.layout_container_menu);
		et_keyword = (EditText) headView.findViewById(R.id.et_keyword);
		layout_catalog_top = (LinearLayout) headView
				.findViewById(R.id.layout_catalog_top);
		gv_catalog_top = (GridView) headView.findViewById(R.id.gv_catalog_top);
		et_keyword.setOnClickListener(this);
		// The whole catalog UI lives in this header, so it scrolls and refreshes together with the
		// list.
		list_couse_catalog.addHeaderView(headView);

		final AdapterToday mAdapter = new AdapterToday();
		list_couse_catalog.setAdapter(mAdapter);

		// Pull-to-refresh is the only loading gesture; load-more is switched off, both automatic
		// and manual.
		list_couse_catalog.setCanRefresh(true);
		list_couse_catalog.setAutoLoadMore(false);
		list_couse_catalog.setCanLoadMore(false);
		list_couse_catalog.setMoveToFirstItemAfterRefresh(true);
		list_couse_catalog.setDoRefreshOnUIChanged(false);

		list_couse_catalog
				.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A new task is created on every refresh, because an AsyncTask instance
						// can be executed only once.
						asyncLoadCourseCatalog = new AsyncLoadCourseCatalog();
						asyncLoadCourseCatalog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					
				});
		list_couse_catalog.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Each event is passed to the list's own handler before the back-to-top logic
				// runs.
				list_couse_catalog.onScrollStateChanged(view, scrollState);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& isBackTop) {
					isBackTop = false;
					list_couse_catalog.setSelection(0);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				list_couse_catalog.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
				// The visibility checks make each fade start only when the state changes, not on
				// every scroll callback.
				if (firstVisibleItem == 0) {
					if (iv_back_top.getVisibility() == View.VISIBLE) {
						iv_back_top.startAnimation(fadeOutAnim);
						iv_back_top.setVisibility(View.GONE);
					}
				} else {
					if (iv_back_top.getVisibility() == View.GONE) {
						// Alpha is kept at 1 so the fade-in, which multiplies with it, ends fully
						// visible.
						iv_back_top.setAlpha(1f);
						iv_back_top.setVisibility(View.VISIBLE);
						iv_back_top.startAnimation(fadeInAnim);
					}
				}

			}
		});

		// Cached catalog data is reused. Only an empty list starts a load, through a manual
		// pull-to-refresh.
		if (GlobalData.listCourseCatalog.size() == 0)
			list_couse_catalog.pull2RefreshManually();
		else
			BindData();
	}

    private void BindData() {
		// Removes the earlier sections so that a refresh rebuilds the menu instead of adding
		// duplicates.
		layout_container_menu.removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(this);
		ArrayList<EntityCourseCatalog> listParentCatalog = new ArrayList<EntityCourseCatalog>();
		// The outer loop picks top-level entries, and for each one the inner loop scans the whole
		// list again for its children. Sections and children keep the order of
		// GlobalData.listCourseCatalog.
		for (int i = 0; i < GlobalData.listCourseCatalog.size(); i++) {
			if (GlobalData.listCourseCatalog.get(i).ParentID
					.equals(WebserviceMethodFactory.UUID_EMPTY)) {
				listParentCatalog.add(GlobalData.listCourseCatalog.get(i));
				final String catalogID = GlobalData.listCourseCatalog.get(i).CatalogID;
				final ArrayList<EntityCourseCatalog> listSubCatalog = new ArrayList<EntityCourseCatalog>();
				View convertView = mInflater.inflate(
						R.layout.item_course_catalog, null);
				GridView gv_course_catalog = (GridView) convertView
						.findViewById(R.id.gv_course_catalog);
                TextView tv_course_catalog_name = (TextView) convertView
						.findViewById(R.id.tv_course_catalog_name);
                LinearLayout layout_course_catalog_title = (LinearLayout) convertView
						.findViewById(R.id.layout_course_catalog_title);
				layout_course_catalog_title
						.setTag(GlobalData.listCourseCatalog.get(i));
				((View) convertView).setTag(GlobalData.listCourseCatalog.get(i).CatalogID);
				tv_course_catalog_name
						.setText(GlobalData.listCourseCatalog.get(i).CatalogName);
				for (int k = 0; k < GlobalData.listCourseCatalog.size(); k++) {
					EntityCourseCatalog subCatalog = GlobalData.listCourseCatalog.get(k);
					if (!subCatalog.ParentID.equals(WebserviceMethodFactory.UUID_EMPTY) && subCatalog.ParentID.equals(catalogID))
						listSubCatalog.add(subCatalog);
				}
				// 如果主目录下无子七目录，则不再显示Gridview
				if(listSubCatalog.size() == 0){
					gv_course_catalog.setVisibility(View.GONE);
				}
				// 如果GridView子目录的个数为单数，则新建一个空目录填充
				if(listSubCatalog.size() % 2 == 1){
					// The click handler and the adapter both treat an entry with an empty
					// CatalogID as filler: it opens nothing and is painted white. For example,
					// three children become four.
					EntityCourseCatalog catEmpty = new EntityCourseCatalog();
					listSubCatalog.add(catEmpty);
				}
				final AdapterCourseCatalog adapterCatalog = new AdapterCourseCatalog(
						listSubCatalog);
				gv_course_catalog.setAdapter(adapterCatalog);
				gv_course_catalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Any exception raised by a tap is printed and swallowed, so that tap
						// simply does nothing.
						try {
							if (!listSubCatalog.get(arg2).CatalogID.isEmpty()) {
								EntityCourseCatalog catalog = listSubCatalog
										.get(arg2);
								Bundle b = new Bundle();
								b.putString("catalogName", catalog.CatalogName);
								b.putString("catalogID", catalog.CatalogID);
								Util.startActivity(CourseCatalogActivity.this,
										CourseActivityV2.class, b, false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				ReSetGvHeight(gv_course_catalog,listSubCatalog.size());
				layout_container_menu.addView(convertView);
			}
		}
	}
	
	private void ReSetGvHeight(GridView gv, int size){
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) gv.getLayoutParams();
		// Assumes two cells per row at 45dp each. Dividing by 2.00 keeps ceil meaningful: size 3
		// gives 2 rows (90dp), size 4 gives 2 rows, and size 0 gives height 0.
		params2.height = Util.dip2px(CourseCatalogActivity.this, 45) * (int)Math.ceil(size / 2.00);
		gv.setLayoutParams(params2);
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.iv_back_top:
			// The smooth scroll only aligns the current first visible row; reaching the top is
			// left to the idle handler, which sees isBackTop.
			isBackTop = true;
			list_couse_catalog.smoothScrollToPositionFromTop(list_couse_catalog.getFirstVisiblePosition(), 0,
					300);
			break;
		case R.id.layout_widget_back:
			Util.finishActivity(this);
			break;
		case R.id.et_keyword:
			// Opens search with an empty keyword and search type "1", the same extras as the
			// search button.
			b.putString("keyword", "");
			b.putString("searchtype", "1");
			Util.startActivity(this, SearchActivityV2.class, b,
					false);
			break;
		case R.id.btn_main_qr:
			Util.startActivity(this,
					CaptureActivity.class, false);
			break;
		case R.id.btn_widget_search:
			b.putString("keyword", "");
			b.putString("searchtype", "1");
			Util.startActivity(this,
					SearchActivityV2.class, b, false);
			break;
		case R.id.btn_my_test:
			Util.startActivity(this,CourseMyActivity.class,false);
			break;
		default:
			break;
		}
	}
	
	// 课程目录适配器
		private class AdapterCourseCatalog extends BaseAdapter {

			/**
			 * Created lazily from Constant.mContext on the first getView call.
			 */
			private LayoutInflater mInflater;
			private ArrayList<EntityCourseCatalog> mList;

			public AdapterCourseCatalog(ArrayList<EntityCourseCatalog> list) {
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

				try {

					if (getCount() == 0) {
						return null;
					}

					if (mInflater == null) {
						mInflater = LayoutInflater.from(Constant.mContext);
					}

					ViewHolder holder;
					// Recycled cells come back with their ViewHolder in the tag. The background is
					// therefore set on every call, so a reused cell never keeps the white of a
					// filler or the selector of a real entry.
					if (convertView == null) {
						convertView = mInflater.inflate(
								R.layout.item_course_catalog_gridview, null);
						holder = new ViewHolder();

						holder.tv_course_catalog_name_gridview = (TextView) convertView
								.findViewById(R.id.tv_course_catalog_name_gridview);

						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					if (mList.get(position).CatalogID.isEmpty()) {
						convertView
								.setBackgroundColor(getResources()
										.getColor(R.color.White));
					} else {
						convertView
								.setBackgroundResource(R.drawable.selector_btn_item_course_catalog);
					}
					holder.tv_course_catalog_name_gridview
							.setText(mList.get(position).CatalogName);

					return convertView;

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		static private class ViewHolder {
			private TextView tv_course_catalog_name_gridview;
			private TextView tv_course_catalog_count_gridview;
		}

		// 课程目录顶部适配器
		private class AdapterCourseCatalogTop extends BaseAdapter {

			/**
			 * Uses the same lazy inflater and holder pattern as AdapterCourseCatalog, but shows
			 * only each entry's name.
			 */
			private LayoutInflater mInflater;
			private ArrayList<EntityCourseCatalog> mList;

			public AdapterCourseCatalogTop(ArrayList<EntityCourseCatalog> list) {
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

				try {

					if (getCount() == 0) {
						return null;
					}

					if (mInflater == null) {
						mInflater = LayoutInflater.from(Constant.mContext);
					}

					ViewHolderTop holder;
					if (convertView == null) {
						convertView = mInflater.inflate(
								R.layout.item_tv_catalog, null);
						holder = new ViewHolderTop();

						holder.tv_catalog_name = (TextView) convertView
								.findViewById(R.id.tv_catalog_name);

						convertView.setTag(holder);
					} else {
						holder = (ViewHolderTop) convertView.getTag();
					}
					holder.tv_catalog_name.setText(mList.get(position).CatalogName);

					return convertView;

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		static private class ViewHolderTop {
			private TextView tv_catalog_name;
		}

		// 课程listview适配器（无数据项）
		private class AdapterToday extends BaseAdapter {

			private LayoutInflater mInflater;

			/**
			 * Reporting zero rows means the list asks for no data cells and shows only its header.
			 * getItem and getView therefore have no visible effect.
			 */
			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return "1";
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				if (mInflater == null) {
					mInflater = LayoutInflater.from(CourseCatalogActivity.this);
				}

				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_course, null);
				}

				return convertView;
			}

		}
		
		class AsyncLoadCourseCatalog extends AsyncTask<Void, Void, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {

				// Returns the manager's status string. Only "success" leads to BindData, which
				// rebuilds the sections from GlobalData.listCourseCatalog.
				return ManagerCourse.GetCourseCatlog(CourseCatalogActivity.this);

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// Ends the refresh indicator on both outcomes, so a failed load does not leave
					// the list stuck refreshing.
					list_couse_catalog.onRefreshComplete();
					if (result.equals("success")) {
						BindData();
					} else {
						Util.createToast(Constant.mContext,
								R.string.msg_load_failed, 3000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		
		/**
		 * The first call toasts and opens the window; a second call inside it broadcasts "finish",
		 * clears GlobalData and finishes this activity. Presses at 0 s and 1.5 s quit. Presses at
		 * 0 s and 2.5 s only show the toast again.
		 */
		public void exit() {
			if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(), R.string.common_exit_repeat_press,
						Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				Intent intent = new Intent("finish");
				getApplicationContext().sendBroadcast(intent);
				GlobalData.clearData();
				Util.finishActivity(CourseCatalogActivity.this);
			}
		}
}
