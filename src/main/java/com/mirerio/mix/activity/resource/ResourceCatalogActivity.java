/*
 * Shows the resource catalog as a list of top-level categories, each with a collapsible two-column
 * grid of its subcategories that opens a resource list when a cell is tapped. The catalog is read
 * from the shared GlobalData.listResourceCatalog; if that list is empty, a manual pull-to-refresh
 * starts a background load whose success triggers BindData. The pull-refresh list has an adapter
 * with no rows and serves only as a scrolling, refreshable host for a header view that holds the
 * category menu and the search box. A back-to-top icon fades in once the header scrolls away, and
 * exit uses the same two-second double-press pattern as other screens.
 */
package com.mirerio.mix.activity.resource;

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
import com.mirerio.mix.webservice.ManagerResource;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

public class ResourceCatalogActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout layout_container_menu;
	private LinearLayout layout_widget_back;
	private TextView txt_widget_btn_back;
	private ImageView img_back;

	PullRefreshListView list_resource_catalog;
	private ImageView iv_back_top;
	/**
	 * Set when the back-to-top icon is tapped and consumed when scrolling next goes idle, which
	 * then jumps the list to position 0.
	 */
	private boolean isBackTop = false;
	private boolean isExit = false;
	private ImageView btn_main_qr;
	private ImageView btn_my_test;
	private ImageView btn_widget_search;
	private EditText et_keyword;

	/**
	 * A new task object is created for every refresh, because an AsyncTask instance can only be
	 * executed once.
	 */
	private AsyncLoadResourceCatalog asyncLoadResourceCatalog;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_catalog);
		init();
	}

	// 初始化view
	private void init() {

		fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
		// Fill-after keeps the end state of each fade, so the icon stays transparent after fading
		// out and opaque after fading in.
		fadeInAnim.setFillAfter(true);
		fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
		fadeOutAnim.setFillAfter(true);

		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("学习超市");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.GONE);
		iv_back_top = (ImageView) findViewById(R.id.iv_back_top);
		iv_back_top.setOnClickListener(this);
		layout_widget_back.setBackgroundResource(R.color.transparent);
		btn_main_qr = (ImageView) findViewById(R.id.btn_main_qr);
		btn_my_test = (ImageView) findViewById(R.id.btn_my_test);
		btn_main_qr.setOnClickListener(this);
		btn_my_test.setOnClickListener(this);

		btn_my_test.setVisibility(View.GONE);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);
		btn_widget_search.setOnClickListener(this);

		btn_main_qr.setVisibility(View.GONE);
		// Taken together with the lines above, only btn_my_test stays visible of the three toolbar
		// icons; the QR and search icons are hidden.
		btn_my_test.setVisibility(View.VISIBLE);

		// 设置滑动事件监听
		list_resource_catalog = (PullRefreshListView) findViewById(R.id.list_course_catalog);
		// The header holds the category container and the keyword box; because the list adapter
		// has no rows, this header is everything the list shows.
		View headView = LayoutInflater.from(this).inflate(R.layout.item_catalog_v2, null);
		layout_container_menu = (LinearLayout) headView.findViewById(R.id.layout_container_menu);
		et_keyword = (EditText) headView.findViewById(R.id.et_keyword);
		et_keyword.setOnClickListener(this);
		list_resource_catalog.addHeaderView(headView);
		AdapterToday mAdapter = new AdapterToday();
		list_resource_catalog.setAdapter(mAdapter);
		// Pull-to-refresh is enabled and load-more is off, so a pull is the only way the list
		// reloads data.
		list_resource_catalog.setCanRefresh(true);
		list_resource_catalog.setAutoLoadMore(false);
		list_resource_catalog.setCanLoadMore(false);
		list_resource_catalog.setMoveToFirstItemAfterRefresh(true);
		list_resource_catalog.setDoRefreshOnUIChanged(false);
		list_resource_catalog.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				asyncLoadResourceCatalog = new AsyncLoadResourceCatalog();
				asyncLoadResourceCatalog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		list_resource_catalog.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events are forwarded to the list's own handlers before this screen's
				// extra logic runs.
				list_resource_catalog.onScrollStateChanged(view, scrollState);
				// State 0 is the idle state: once the smooth scroll started by the back-to-top
				// icon stops, the list jumps exactly to the top.
				if (scrollState == 0 && isBackTop) {
					isBackTop = false;
					list_resource_catalog.setSelection(0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				list_resource_catalog.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// At position 0 the header is at the top, so the icon fades out. Away from the top
				// it fades in; the visibility checks make each fade start only once per change.
				if (firstVisibleItem == 0) {
					if (iv_back_top.getVisibility() == View.VISIBLE) {
						iv_back_top.startAnimation(fadeOutAnim);
						iv_back_top.setVisibility(View.GONE);
					}
				} else {
					if (iv_back_top.getVisibility() == View.GONE) {
						// Full view alpha lets the fade-in, kept by fill-after, run visibly from
						// transparent, instead of a flash at full opacity.
						iv_back_top.setAlpha(1f);
						iv_back_top.setVisibility(View.VISIBLE);
						iv_back_top.startAnimation(fadeInAnim);
					}
				}
			}
		});

		// With no cached catalog, a refresh is started, and BindData runs when that refresh
		// succeeds; with cached data the screen binds at once.
		if (GlobalData.listResourceCatalog.size() == 0) {
			list_resource_catalog.pull2RefreshManually();
		} else {
			BindData();
		}
	}

	/**
	 * For each level-1 entry, scans the whole list again for entries whose ParentID equals its
	 * CatalogID. For example, A (level 1, id "1") with B, C and D (level 2, parent "1") yields
	 * three children for A, padded to four, giving a grid two rows high.
	 */
	private void BindData() {
		// Cleared first so that binding again after a refresh does not add duplicate category
		// rows.
		layout_container_menu.removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(this);

		// 获取所有该层级下的课程
		ArrayList<EntityCourseCatalog> listParentCatalog = new ArrayList<EntityCourseCatalog>();
		for (int i = 0; i < GlobalData.listResourceCatalog.size(); i++) {
			if (GlobalData.listResourceCatalog.get(i).LevelID == 1) {
				// 设置当前类别目录
				listParentCatalog.add(GlobalData.listResourceCatalog.get(i));
				// 获取当前类别目录下所有的课程
				String catalogID = GlobalData.listResourceCatalog.get(i).CatalogID;
				final ArrayList<EntityCourseCatalog> listSubCatalog = new ArrayList<EntityCourseCatalog>();

				View convertView = mInflater.inflate(R.layout.item_course_catalog, null);

				final GridView gv_course_catalog = (GridView) convertView.findViewById(R.id.gv_course_catalog);
				TextView tv_course_catalog_name = (TextView) convertView.findViewById(R.id.tv_course_catalog_name);
				final ImageView iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
				LinearLayout layout_course_catalog_title = (LinearLayout) convertView.findViewById(R.id.layout_course_catalog_title);

				// The title row is tagged with the category entity, and the row view with its
				// CatalogID.
				layout_course_catalog_title.setTag(GlobalData.listResourceCatalog.get(i));
				convertView.setTag(GlobalData.listResourceCatalog.get(i).CatalogID);
				tv_course_catalog_name.setText(GlobalData.listResourceCatalog.get(i).CatalogName);

				// 获取所有该类别下所有的子类
				for (int k = 0; k < GlobalData.listResourceCatalog.size(); k++) {
					EntityCourseCatalog subCatalog = GlobalData.listResourceCatalog.get(k);
					// Level-1 entries are skipped before ParentID is read, so only ParentID values
					// of deeper entries are compared.
					if (subCatalog.LevelID == 1) {
						continue;
					} else {
						if (subCatalog.ParentID.equals(catalogID)) {
							listSubCatalog.add(subCatalog);
						}
					}
				}

				// A category without children hides its expand icon and grid and gets no expand
				// listener.
				if (listSubCatalog.size() == 0) {
					iv_expand.setVisibility(View.GONE);
					gv_course_catalog.setVisibility(View.GONE);
				} else {
					iv_expand.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The icon's tag switches between "closed" and "opened"; a click on
							// any tag other than "closed" collapses the grid.
							if (v.getTag().toString().equals("closed")) {
								v.setTag("opened");
								((ImageView) v).setImageResource(R.drawable.icon_fold);
								gv_course_catalog.setVisibility(View.VISIBLE);
							} else {
								v.setTag("closed");
								((ImageView) v).setImageResource(R.drawable.icon_expand);
								gv_course_catalog.setVisibility(View.GONE);
							}

						}
					});
				}

				// 若item总数为奇数，补一个空的item
				if (listSubCatalog.size() % 2 == 1) {
					// Pads an odd count to an even one so the last grid row is full; rendering and
					// clicks treat any entry with an empty CatalogID as a blank cell.
					EntityCourseCatalog catEmpty = new EntityCourseCatalog();
					listSubCatalog.add(catEmpty);
				}
				AdapterCourseCatalog adapterCatalog = new AdapterCourseCatalog(listSubCatalog);
				gv_course_catalog.setAdapter(adapterCatalog);

				gv_course_catalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							// Taps on blank filler cells do nothing; any exception raised while
							// handling a tap is caught and printed.
							if (listSubCatalog.get(position).CatalogID.isEmpty()) {
								// 空类别直接屏蔽
							} else {
								EntityCourseCatalog catalog = listSubCatalog.get(position);
								Bundle b = new Bundle();
								b.putString("catalogName", catalog.CatalogName);
								b.putString("catalogID", catalog.CatalogID);
								// Opens the resource list for the tapped subcategory, passing its
								// name and ID.
								Util.startActivity(ResourceCatalogActivity.this, ResourceActivity.class, b, false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				// The height is fixed from the padded count, and then the grid starts collapsed
				// until its expand icon is tapped.
				ReSetGvHeight(gv_course_catalog, listSubCatalog.size());
				gv_course_catalog.setVisibility(View.GONE);
				layout_container_menu.addView(convertView);
			}
		}
	}

	/**
	 * 设置gridview高度
	 */
	private void ReSetGvHeight(GridView gv, int size) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv.getLayoutParams();
		// One 45 dp row for every two cells, rounded up: 4 cells give ceil(2.0) = 2 rows, 90 dp in
		// pixels, and 3 cells would give ceil(1.5) = 2 rows as well.
		params.height = Util.dip2px(this, 45) * (int) Math.ceil(size / 2.0);
		gv.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.iv_back_top:
			isBackTop = true;
			// Smooth-scrolls over 300 ms to the current first visible position at offset 0; the
			// idle-state check in the scroll listener then jumps to the top because isBackTop is
			// set.
			list_resource_catalog.smoothScrollToPositionFromTop(list_resource_catalog.getFirstVisiblePosition(), 0, 300);
			break;
		// 返回按钮
		case R.id.layout_widget_back:
			Util.finishActivity(this);
			break;

		// 搜索文本框
		case R.id.et_keyword:
			// The search box and the magnifier icon both open the search screen with an empty
			// keyword and search type "1".
			b.putString("keyword", "");
			b.putString("searchtype", "1");
			Util.startActivity(this, SearchActivityV2.class, b, false);
			break;
		// 扫描二维码
		case R.id.btn_main_qr:
			Util.startActivity(this, CaptureActivity.class, false);
			break;

		// 放大镜搜索课程
		case R.id.btn_widget_search:
			b.putString("keyword", "");
			b.putString("searchtype", "1");
			Util.startActivity(this, SearchActivityV2.class, b, false);
			break;
		// 点击跳转到我的资源页面
		case R.id.btn_my_test:
			Util.startActivity(this, MyResourceActivity.class, false);
			break;
		default:
			break;
		}
	}

	// 退出应用
	public void exit() {

		// The first press shows a toast and opens a two-second window. A second press inside the
		// window broadcasts "finish" so every registered screen closes, clears the shared global
		// data and finishes this screen.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), R.string.common_exit_repeat_press, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			getApplicationContext().sendBroadcast(new Intent("finish"));
			GlobalData.clearData();
			Util.finishActivity(this);
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Caches the text view of a recycled grid cell so that findViewById runs only when a cell is
	 * first inflated.
	 */
	private static class ViewHolder {
		private TextView tv_course_catalog_name_gridview;
		private TextView tv_course_catalog_count_gridview;
	}

	private static class ViewHolderTop {
		private TextView tv_catalog_name;
	}

	/**
	 * 课程目录适配器
	 */
	private class AdapterCourseCatalog extends BaseAdapter {

		private ArrayList<EntityCourseCatalog> mList;
		private LayoutInflater mInflater;

		public AdapterCourseCatalog(ArrayList<EntityCourseCatalog> list) {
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
			try {
				if (getCount() == 0) {
					return null;
				}
				ViewHolder holder;
				if (mInflater == null) {
					// The inflater is created lazily from the shared static context on the first
					// call and reused after that.
					mInflater = LayoutInflater.from(Constant.mContext);
				}
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_course_catalog_gridview, null);
					holder = new ViewHolder();
					holder.tv_course_catalog_name_gridview = (TextView) convertView.findViewById(R.id.tv_course_catalog_name_gridview);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Blank filler cells get a plain white background, and real cells get the
				// pressable selector; both are set every time because recycled views can switch
				// between the two kinds.
				if (mList.get(position).CatalogID.isEmpty()) {
					// 空类别把样式设置白色
					convertView.setBackgroundColor(getResources().getColor(R.color.White));
				} else {
					convertView.setBackgroundResource(R.drawable.selector_btn_item_course_catalog);
				}
				holder.tv_course_catalog_name_gridview.setText(mList.get(position).CatalogName);
				return convertView;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 顶部类别适配器
	 */
	private class AdapterCourseCatalogTop extends BaseAdapter {

		private ArrayList<EntityCourseCatalog> mList;
		private LayoutInflater mInflater;

		public AdapterCourseCatalogTop(ArrayList<EntityCourseCatalog> list) {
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
			try {
				if (getCount() == 0) {
					return null;
				}
				ViewHolderTop holder;
				if (mInflater == null) {
					mInflater = LayoutInflater.from(Constant.mContext);
				}
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_tv_catalog, null);
					holder = new ViewHolderTop();
					holder.tv_catalog_name = (TextView) convertView.findViewById(R.id.tv_catalog_name);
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

	/**
	 * Reports zero rows, so getView is never asked for an item, and the list shows only its header
	 * and pull-to-refresh.
	 */
	private class AdapterToday extends BaseAdapter {
		private LayoutInflater mInflater;

		public AdapterToday() {
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int i) {
			return "1";
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewgroup) {
			if (mInflater == null) {
				mInflater = LayoutInflater.from(ResourceCatalogActivity.this);
			}
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_course, null);
			}
			return convertView;
		}
	}

	class AsyncLoadResourceCatalog extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			// Runs on a worker thread; only the string "success" counts as a successful load when
			// the result returns to the UI thread.
			result = ManagerResource.GetResourceCatlog(ResourceCatalogActivity.this);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The refresh indicator is reset before the result is checked, so it stops on
				// failure too; BindData then reads the shared catalog list as it stands after the
				// load.
				list_resource_catalog.onRefreshComplete();
				if (result.equals("success")) {
					BindData();
				} else {
					Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
