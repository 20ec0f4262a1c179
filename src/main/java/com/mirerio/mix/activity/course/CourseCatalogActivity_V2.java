/*
 * Shows a course-browsing screen made of two pull-to-refresh lists whose content lives entirely in
 * their header views, because both lists use an adapter with zero rows. One header holds a menu of
 * top-level catalogs, each with a collapsible two-column grid of child catalogs, built from
 * GlobalData.listCourseCatalog. The other header holds two two-column course grids filled from
 * clones of GlobalData.listJPCourse and GlobalData.listZXCourse. Background AsyncTasks call
 * ManagerCourse, then on a "success" result rebuild the views from the GlobalData lists. Tapping a
 * course stores its ID in GlobalData.curCourseID before opening the detail screen, and tapping a
 * child catalog passes its name and ID in a Bundle.
 */
package com.mirerio.mix.activity.course;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.main.SearchActivityV2;
import com.mirerio.mix.activity.qr.CaptureActivity;
import com.mirerio.mix.entity.EntityCourseCatalog;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerCourse;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

/**
 * 课程分类查询页面
 */
public class CourseCatalogActivity_V2 extends BaseActivity implements View.OnClickListener {
	/**
	 * Adapter for gv_course_jpkc. Its mList is replaced with a fresh clone on each successful
	 * load, and the grid's click listener indexes into this same list, so the two must stay in
	 * step.
	 */
	private AdapterCourse mAdapterTJ;
	private AdapterCourse mAdapterZX;
	private GridView gv_course_jpkc;
	private GridView gv_course_zxkc;
	private AdapterCourseCatalogTop adapterCatalogTop;
	/**
	 * One loader shared by both AdapterCourse instances; results come back through callbacks that
	 * find the target view by its tag.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private RelativeLayout layout_headview;
	private LinearLayout layout_widget_back;
	private TextView txt_widget_btn_back;
	private ImageView img_back;
	private ImageView btn_widget_filter;
	private ImageView btn_my_test;
	private ImageView btn_main_qr;
	private ImageView btn_widget_search;
	private RelativeLayout layout_category;
	private PullRefreshListView list_course;
	PullRefreshListView list_couse_catalog;
	private GridView gv_catalog_top;
	private LinearLayout layout_catalog_top;
	/**
	 * Holds only the task started by a pull on list_couse_catalog; the first load in init uses its
	 * own unreferenced instance.
	 */
	private AsyncLoadCourseCatalog asyncLoadCourseCatalog;
	private LinearLayout layout_container_menu;
	private LinearLayout layout_jpkc;
	private LinearLayout layout_zxkc;
	private EditText et_keyword;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;
	private ImageView iv_back_top;
	/**
	 * Set when the back-to-top button is tapped and cleared when scrolling next becomes idle,
	 * which then jumps the list to position 0.
	 */
	private boolean isBackTop = false;
	/**
	 * True during the window after the first exit() call; mHandler clears it 2000 ms later.
	 */
	private boolean isExit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_v3);
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
		System.err.println("pause");
		// Closes the category panel and restores the filter button's normal background, so the
		// screen comes back with the panel closed; the pair matches the closed branch in onClick.
		try {
			layout_category.setVisibility(View.GONE);
			btn_widget_filter.setBackgroundResource(R.drawable.selector_btn_back);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		System.err.println("resume");
	}

	private void init() {
		fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
		// fillAfter keeps each animation's last frame on the button after it ends.
		fadeInAnim.setFillAfter(true);
		fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
		fadeOutAnim.setFillAfter(true);
		// /////////////////////////////////////////标题 start
		btn_widget_filter = (ImageView) findViewById(R.id.btn_widget_filter);
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText(R.string.common_back_title_course);
		img_back = (ImageView) findViewById(R.id.img_back);
		// Only the back text shows; its arrow image is hidden.
		img_back.setVisibility(View.GONE);
		iv_back_top = (ImageView) findViewById(R.id.iv_back_top);
		iv_back_top.setOnClickListener(this);
		// 返回按钮背景透明
		layout_widget_back.setBackgroundResource(R.color.transparent);
		btn_widget_filter.setOnClickListener(this);
		btn_widget_filter.setVisibility(View.VISIBLE);
		layout_category = (RelativeLayout) findViewById(R.id.layout_category);
		btn_main_qr = (ImageView) findViewById(R.id.btn_main_qr);
		btn_my_test = (ImageView) findViewById(R.id.btn_my_test);
		btn_my_test.setOnClickListener(this);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);
		btn_widget_search.setOnClickListener(this);
		btn_main_qr.setVisibility(View.GONE);
		btn_my_test.setVisibility(View.VISIBLE);
		// /////////////////////////////////////////标题 end
		list_couse_catalog = (PullRefreshListView) findViewById(R.id.list_course_catalog);
		list_course = (PullRefreshListView) findViewById(R.id.list_course);
		// HeadView:分类目录
		View headView = LayoutInflater.from(this).inflate(R.layout.item_catalog_v2, null);
		layout_container_menu = (LinearLayout) headView.findViewById(R.id.layout_container_menu);
		layout_catalog_top = (LinearLayout) headView.findViewById(R.id.layout_catalog_top);
		gv_catalog_top = (GridView) headView.findViewById(R.id.gv_catalog_top);
		// This local variable, not the field of the same name, is what gets hidden here.
		RelativeLayout layout_headview = (RelativeLayout) headView.findViewById(R.id.layout_headview);
		layout_headview.setVisibility(View.GONE);
		list_couse_catalog.addHeaderView(headView);
		// getCount returns 0, so the list has no rows of its own and only shows the inflated
		// header.
		AdapterToday mAdapter = new AdapterToday();
		list_couse_catalog.setAdapter(mAdapter);
		// 设置List刷新功能
		list_couse_catalog.setCanRefresh(true);
		list_couse_catalog.setAutoLoadMore(false);
		list_couse_catalog.setCanLoadMore(false);
		// After a refresh the list returns to its first item.
		list_couse_catalog.setMoveToFirstItemAfterRefresh(true);
		list_couse_catalog.setDoRefreshOnUIChanged(false);
		// 设置List下拉刷新监听
		list_couse_catalog.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A new task is created on every pull because an AsyncTask instance can run only
				// once; THREAD_POOL_EXECUTOR lets it run alongside other tasks instead of waiting
				// on the default serial executor.
				asyncLoadCourseCatalog = new AsyncLoadCourseCatalog();
				asyncLoadCourseCatalog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		list_couse_catalog.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passes the event on to the list's own handler, so its pull and refresh behaviour
				// still sees scroll state changes.
				list_couse_catalog.onScrollStateChanged(view, scrollState);
				// Finishes a back-to-top tap: the smooth scroll started in onClick ends here, and
				// setSelection(0) then jumps straight to the top.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (isBackTop) {
						isBackTop = false;
						list_couse_catalog.setSelection(0);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Same forwarding as above, for scroll position updates.
				list_couse_catalog.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

				if (0 == firstVisibleItem) {
					// 第一行显示，隐藏按钮
					if (0 == iv_back_top.getVisibility()) {
						iv_back_top.startAnimation(fadeOutAnim);
						iv_back_top.setVisibility(View.GONE);
					}
				} else {
					// Fading in only from GONE keeps the animation from restarting on every scroll
					// event while the button is already shown.
					if (View.GONE == iv_back_top.getVisibility()) {
						// Alpha 1 keeps the view fully opaque, so the fade-in animation alone sets
						// how visible it is. The animations use fillAfter, so their final state is kept.
						iv_back_top.setAlpha(1f);
						iv_back_top.setVisibility(View.VISIBLE);
						iv_back_top.startAnimation(fadeInAnim);
					}
				}
			}
		});

		// 精品课程列表头部
		View convertView = LayoutInflater.from(this).inflate(R.layout.item_course_tj_zx, null);
		gv_course_jpkc = (GridView) convertView.findViewById(R.id.gv_course_jpkc);
		gv_course_zxkc = (GridView) convertView.findViewById(R.id.gv_course_zxkc);
		et_keyword = (EditText) convertView.findViewById(R.id.et_keyword);
		et_keyword.setOnClickListener(this);
		layout_jpkc = (LinearLayout) convertView.findViewById(R.id.layout_jpkc);
		layout_zxkc = (LinearLayout) convertView.findViewById(R.id.layout_zxkc);
		list_course.addHeaderView(convertView);
		// Another zero-row adapter, so list_course also shows only its header.
		AdapterToday mAdapterCourse = new AdapterToday();
		list_course.setAdapter(mAdapterCourse);
		// 设置List刷新功能
		list_course.setCanRefresh(true);
		list_course.setAutoLoadMore(false);
		list_course.setCanLoadMore(false);
		list_course.setMoveToFirstItemAfterRefresh(true);
		list_course.setDoRefreshOnUIChanged(false);
		// 设置List下拉刷新监听
		list_course.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				AsyncLoadCourse objAsyncLoadCourse = new AsyncLoadCourse();
				objAsyncLoadCourse.isRefresh = true;
				objAsyncLoadCourse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		gv_course_jpkc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Position maps straight into the adapter's list; a failure such as an index
					// past the end is caught and printed, so the tap does nothing.
					GlobalData.curCourseID = mAdapterTJ.mList.get(position).getCourseID();
					Util.startActivity(CourseCatalogActivity_V2.this, CourseInfoActivity_2016_V1.class, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		gv_course_zxkc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					GlobalData.curCourseID = mAdapterZX.mList.get(position).getCourseID();
					Util.startActivity(CourseCatalogActivity_V2.this, CourseInfoActivity_2016_V1.class, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The empty lists are placeholders that the clones four lines below replace at once.
		mAdapterTJ = new AdapterCourse(new ArrayList<EntityCourseNew>());
		mAdapterZX = new AdapterCourse(new ArrayList<EntityCourseNew>());
		// type tells each adapter's image callback which grid to search for the view tagged with a
		// loaded image's URL.
		mAdapterTJ.type = 1;
		mAdapterZX.type = 2;
		// ArrayList.clone is a shallow copy, so later changes to the GlobalData list do not reach
		// the adapter until AsyncLoadCourse assigns a new clone.
		mAdapterTJ.mList = (ArrayList<EntityCourseNew>) GlobalData.listJPCourse.clone();
		mAdapterZX.mList = (ArrayList<EntityCourseNew>) GlobalData.listZXCourse.clone();
		gv_course_jpkc.setAdapter(mAdapterTJ);
		gv_course_zxkc.setAdapter(mAdapterZX);
		// 125 dp per row of two courses; for example 5 courses give ceil(2.5) = 3 rows, or 375 dp
		// converted to pixels.
		ReSetGvHeight(gv_course_jpkc, GlobalData.listJPCourse.size(), 125);
		ReSetGvHeight(gv_course_zxkc, GlobalData.listZXCourse.size(), 125);
		// If any of the three cached lists is empty, list_course is asked to refresh as though it
		// had been pulled.
		if (GlobalData.listJPCourse.size() == 0 || GlobalData.listZXCourse.size() == 0 || GlobalData.listCourseCatalog.size() == 0) {
			list_course.pull2RefreshManually();
		}

		// With no cached catalogs, both this task and the list_course refresh above start;
		// otherwise the menu is built from the cache straight away.
		if (GlobalData.listCourseCatalog.size() == 0) {
			new AsyncLoadCourseCatalog().execute();
		} else {
			BindCourseCategory();
		}
	}

	/**
	 * Rebuilds the catalog menu from GlobalData.listCourseCatalog. Entries whose ParentID equals
	 * UUID_EMPTY become rows, and each row's grid lists the entries whose ParentID equals that
	 * row's CatalogID. Only one level of children is shown. Every entry needs a non-null ParentID,
	 * or equals throws here, outside any catch.
	 */
	private void BindCourseCategory() {
		// Clearing first keeps a rebind after a refresh from stacking a second copy of the menu.
		layout_container_menu.removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(this);

		ArrayList<EntityCourseCatalog> listParentCatalog = new ArrayList<EntityCourseCatalog>();
		for (int i = 0; i < GlobalData.listCourseCatalog.size(); i++) {
			if (GlobalData.listCourseCatalog.get(i).ParentID.equals(WebserviceMethodFactory.UUID_EMPTY)) {
				listParentCatalog.add(GlobalData.listCourseCatalog.get(i));

				final String catalogID = GlobalData.listCourseCatalog.get(i).CatalogID;
				final ArrayList<EntityCourseCatalog> listSubCatalog = new ArrayList<EntityCourseCatalog>();
				View convertView = mInflater.inflate(R.layout.item_course_catalog, null);
				final GridView gv_course_catalog = (GridView) convertView.findViewById(R.id.gv_course_catalog);
				final TextView tv_course_catalog_name = (TextView) convertView.findViewById(R.id.tv_course_catalog_name);
				final ImageView iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
				LinearLayout layout_course_catalog_title = (LinearLayout) convertView.findViewById(R.id.layout_course_catalog_title);
				layout_course_catalog_title.setTag(GlobalData.listCourseCatalog.get(i));
				convertView.setTag(GlobalData.listCourseCatalog.get(i).CatalogID);
				tv_course_catalog_name.setText(GlobalData.listCourseCatalog.get(i).CatalogName);
				// Scans the whole list again for each top-level entry, so the cost grows with the
				// square of the catalog count.
				for (int k = 0; k < GlobalData.listCourseCatalog.size(); k++) {
					EntityCourseCatalog subCatalog = GlobalData.listCourseCatalog.get(k);
					if (!subCatalog.ParentID.equals(WebserviceMethodFactory.UUID_EMPTY)) {
						if (subCatalog.ParentID.equals(catalogID)) {
							listSubCatalog.add(subCatalog);
						}
					}
				}
				// 没有下级目录的标记
				if (listSubCatalog.size() == 0) {
					iv_expand.setVisibility(View.GONE);
					gv_course_catalog.setVisibility(View.GONE);
				} else {
					// 有下级目录时可展开/收起
					iv_expand.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The toggle reads its state from the icon's tag, which this code does
							// not set before the first click, so the tag must already be non-null.
							// "closed" opens the grid, and any other value closes it.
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
				// 处理单数情况
				if (listSubCatalog.size() % 2 == 1) {
					EntityCourseCatalog catEmpty = new EntityCourseCatalog();
					listSubCatalog.add(catEmpty);
				}
				AdapterCourseCatalog adapterCatalog = new AdapterCourseCatalog(listSubCatalog);
				gv_course_catalog.setAdapter(adapterCatalog);
				gv_course_catalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						try {
							// Padding cells are ignored when tapped.
							if (!listSubCatalog.get(arg2).CatalogID.isEmpty()) {
								EntityCourseCatalog catalog = listSubCatalog.get(arg2);
								Bundle b = new Bundle();
								b.putString("catalogName", catalog.CatalogName);
								b.putString("catalogID", catalog.CatalogID);
								Util.startActivity(CourseCatalogActivity_V2.this, CourseActivityV2.class, b,
										false);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Every grid starts collapsed, whatever the state of earlier rows.
				gv_course_catalog.setVisibility(View.GONE);
				// 45 dp per row of two; for example 4 entries give 2 rows, or 90 dp. The height is
				// set while hidden, so the grid shows at full height when expanded.
				ReSetGvHeight(gv_course_catalog, listSubCatalog.size(), 45);
				layout_container_menu.addView(convertView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One Bundle serves whichever case runs; only the search cases fill it.
		Bundle b = new Bundle();
		switch (v.getId()) {
			case R.id.iv_back_top:
				isBackTop = true;
				// Smooth-scrolls over 300 ms to bring the current first visible item flush with
				// the top; the scroll listener then sees isBackTop at idle and jumps to position
				// 0.
				list_couse_catalog.smoothScrollToPositionFromTop(list_couse_catalog.getFirstVisiblePosition(), 0, 300);
				break;
			case R.id.layout_widget_back:
				Util.finishActivity(this);
				break;
			case R.id.et_keyword:
				b.putString("keyword", "");
				b.putString("searchtype", "1");
				Util.startActivity(this, SearchActivityV2.class, b, false);
				break;
			case R.id.btn_main_qr: // 二维码扫描
				Util.startActivity(this, CaptureActivity.class, false);
				break;
			case R.id.btn_widget_search: // 搜索
				b.putString("keyword", "");
				b.putString("searchtype", "1");
				Util.startActivity(this, SearchActivityV2.class, b, false);
				break;
			case R.id.btn_my_test:
				Util.startActivity(this, CourseMyActivity.class, false);
				break;
			case R.id.btn_widget_filter:
				// Toggles the category panel and gives the button a pressed-look background while
				// the panel is open.
				if (layout_category.getVisibility() == View.VISIBLE) {
					layout_category.setVisibility(View.GONE);
					btn_widget_filter.setBackgroundResource(R.drawable.selector_btn_back);
				} else {
					layout_category.setVisibility(View.VISIBLE);
					btn_widget_filter.setBackgroundResource(R.drawable.btn_back_pressed);
				}
				break;
		}
	}

	/**
	 * Needs two calls within 2000 ms to exit. The first shows a toast and schedules mHandler to
	 * clear isExit. A second call inside that window broadcasts a "finish" intent, clears
	 * GlobalData and finishes this activity.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), R.string.common_exit_repeat_press, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			getApplicationContext().sendBroadcast(new Intent("finish"));
			GlobalData.clearData();
			Util.finishActivity(CourseCatalogActivity_V2.this);
		}
	}

	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper; every
	 * message clears isExit, whatever its contents.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Sizes a two-column grid to fit all its rows: height is rows times the per-row dp value,
	 * converted to pixels. A size of 0 gives height 0. The grid's parent must be a LinearLayout,
	 * or the cast of its layout params fails.
	 */
	private void ReSetGvHeight(GridView gv, int size, int height) {
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) gv.getLayoutParams();
		// Dividing by 2D keeps the fraction so ceil counts a half-filled last row; 3 items give
		// 1.5, which rounds up to 2.
		int n = (int) Math.ceil(size / 2D);
		params2.height = Util.dip2px(this, height) * n;
		gv.setLayoutParams(params2);
	}

	/**
	 * Hides each course section, title and grid together, when its GlobalData list is empty. It
	 * runs only after a successful course load; init leaves both sections visible.
	 */
	private void HandlerCourseLayoutVisibile() {
		if (GlobalData.listJPCourse.size() == 0) {
			layout_jpkc.setVisibility(View.GONE);
			gv_course_jpkc.setVisibility(View.GONE);
		} else {
			layout_jpkc.setVisibility(View.VISIBLE);
			gv_course_jpkc.setVisibility(View.VISIBLE);
		}
		if (GlobalData.listZXCourse.size() == 0) {
			layout_zxkc.setVisibility(View.GONE);
			gv_course_zxkc.setVisibility(View.GONE);
		} else {
			layout_zxkc.setVisibility(View.VISIBLE);
			gv_course_zxkc.setVisibility(View.VISIBLE);
		}
	}

	private class AdapterToday extends BaseAdapter {
		private LayoutInflater mInflater;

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
				mInflater = LayoutInflater.from(CourseCatalogActivity_V2.this);
			}
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_course, null);
			}
			return convertView;
		}
	}

	/**
	 * Shows course name and picture cells for one of the two course grids. It loads the default
	 * image on the first call, shows it as a placeholder, and then swaps in the loaded bitmap.
	 */
	private class AdapterCourse extends BaseAdapter {
		private LayoutInflater mInflater;
		public Drawable drawableDefault = null;
		public int type = 1;
		private ArrayList<EntityCourseNew> mList;

		public AdapterCourse(ArrayList<EntityCourseNew> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return this.mList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			} else {
				if (drawableDefault == null) {
					// Loaded once per adapter and reused as the placeholder for every cell.
					drawableDefault = getResources().getDrawable(R.drawable.img_course_default);
				}
			}
			try {
				ViewHolderCourse holder;
				if (null == mInflater) {
					mInflater = LayoutInflater.from(Constant.mContext);
				}
				if (null == convertView) {
					convertView = mInflater.inflate(R.layout.item_course_tj, null);
					holder = new ViewHolderCourse();
					holder.img_course_item = (ImageView) convertView.findViewById(R.id.img_course_item);
					holder.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderCourse) convertView.getTag();
				}
				holder.tv_course_name.setText(mList.get(position).getCourseName());
				String imageUrl = mList.get(position).getCoursePicture();
				// The URL tag is how the image callback finds this view later. A recycled view is
				// retagged with its new URL, so a late callback for the old URL no longer matches
				// it.
				holder.img_course_item.setTag(imageUrl);
				holder.img_course_item.setImageDrawable(drawableDefault);
				// A URL with no file name skips loading, so the placeholder stays.
				if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
					// A non-null return is shown at once. Otherwise the callback looks the view up
					// by tag in the grid chosen by type, rather than using holder, which may have
					// been reused for another course by then.
					Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							ImageView imageViewByTag = null;
							if (type == 1) {
								imageViewByTag = (ImageView) gv_course_jpkc.findViewWithTag(imageUrl);
							} else {
								imageViewByTag = (ImageView) gv_course_zxkc.findViewWithTag(imageUrl);
							}
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageBitmap(imageDrawable);
							}
						}
					});
					if (cachedImage != null) {
						holder.img_course_item.setImageBitmap(cachedImage);
					}
				}
				return convertView;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Adapter for a child-catalog grid in the menu; the list it is given already includes any
	 * padding entry.
	 */
	private class AdapterCourseCatalog extends BaseAdapter {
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
			if (this.getCount() == 0) {
				return null;
			}
			try {
				if (null == mInflater) {
					mInflater = LayoutInflater.from(Constant.mContext);
				}
				ViewHolder holder;
				if (null == convertView) {
					convertView = mInflater.inflate(R.layout.item_course_catalog_gridview, null);
					holder = new ViewHolder();
					holder.tv_course_catalog_name_gridview = (TextView) convertView.findViewById(R.id.tv_course_catalog_name_gridview);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The padding cell gets a plain white background instead of the item selector, so
				// it shows no pressed state.
				if (mList.get(position).CatalogID.isEmpty()) {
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

	private static class ViewHolder {
		private TextView tv_course_catalog_name_gridview;
		private TextView tv_course_catalog_count_gridview;
	}

	private static class ViewHolderCourse {
		private ImageView img_course_item;
		private TextView tv_course_name;
	}

	/**
	 * Lists catalog names one per cell, using item_tv_catalog and a ViewHolderTop for recycling.
	 */
	private class AdapterCourseCatalogTop extends BaseAdapter {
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
			if (this.getCount() == 0) {
				return null;
			}
			try {
				if (null == mInflater) {
					mInflater = LayoutInflater.from(Constant.mContext);
				}
				ViewHolderTop holder;
				if (null == convertView) {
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

	private static class ViewHolderTop {
		private TextView tv_catalog_name;
	}

	// 异步读取目录信息
	class AsyncLoadCourseCatalog extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Returns the ManagerCourse status string; only "success" counts as loaded.
		 */
		@Override
		protected String doInBackground(Void... params) {
			return ManagerCourse.GetCourseCatlog(CourseCatalogActivity_V2.this);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// Ends the refresh state of list_couse_catalog, whether this task came from a pull
				// or from init.
				list_couse_catalog.onRefreshComplete();
				// A null result throws here and is caught, so neither the rebind nor the toast
				// happens.
				if (result.equals("success")) {
					BindCourseCategory();
				} else {
					Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 异步读取课程信息
	class AsyncLoadCourse extends AsyncTask<Void, Void, String> {

		/**
		 * isRefresh is set by the pull listener; preLoadDataCount starts at 0.
		 */
		boolean isRefresh = false;
		int preLoadDataCount = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The first call's return value is dropped, so only the second call's result decides
			// success.
			ManagerCourse.GetZXCourseList(CourseCatalogActivity_V2.this, 0, 5, null, "");
			return ManagerCourse.GetJPCourseList(CourseCatalogActivity_V2.this, 8, 5, null, "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				list_course.onRefreshComplete();
				if (result.equals("success")) {
					// Fresh clones replace the adapters' lists so they never share a list object
					// with GlobalData. The grids are then notified, their sections shown or
					// hidden, and their heights fitted to the new counts.
					mAdapterTJ.mList = (ArrayList<EntityCourseNew>) GlobalData.listJPCourse.clone();
					mAdapterZX.mList = (ArrayList<EntityCourseNew>) GlobalData.listZXCourse.clone();
					mAdapterTJ.notifyDataSetChanged();
					mAdapterZX.notifyDataSetChanged();
					HandlerCourseLayoutVisibile();
					ReSetGvHeight(gv_course_jpkc, GlobalData.listJPCourse.size(), 125);
					ReSetGvHeight(gv_course_zxkc, GlobalData.listZXCourse.size(), 125);
				} else {
					// Any result other than "success" shows the load-failed toast for 3000 ms and
					// leaves the grids as they were.
					Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
