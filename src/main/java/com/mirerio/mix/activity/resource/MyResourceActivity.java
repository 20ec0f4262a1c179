/*
 * Lists resources fetched through ManagerResource.GetResourceList in a pull-to-refresh list, with
 * a filter panel of three grids for type, sort order and catalog. Choices in the grids are written
 * to static fields on WebserviceMethodFactory, and the load task reads them when it calls the web
 * service, so a choice only affects the list at the next load. A refresh resets the page index to
 * 1 and a load-more raises it by one. Each finished load replaces the adapter's list with a copy
 * of GlobalData.listResource and uses the item count to decide whether more pages may be
 * requested. A broadcast receiver, registered in init and unregistered in onDestroy, reports
 * opened resources through a separate upload task.
 */
package com.mirerio.mix.activity.resource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.main.SearchActivityV2;
import com.mirerio.mix.activity.my.DownloadInfoActivity;
import com.mirerio.mix.entity.EntityResource;
import com.mirerio.mix.util.AppUtil;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerResource;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

/**
 * @desc 我的资源
 */
public class MyResourceActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SingleLayoutActivity";
	private ImageView btn_widget_filter, btn_widget_search, btn_widget_download;
	private LinearLayout layout_no_result;
	private TextView txt_widget_btn_back;
	private LinearLayout layout_widget_back;
	/**
	 * Holds only the latest load task: each refresh or load-more replaces it, and onDestroy
	 * cancels whichever one is current.
	 */
	private AsyncLoadResource asyncLoadResoure;
	/**
	 * Overlay shown while AsyncUploadProgressFor99XB runs and hidden when that task finishes.
	 */
	LinearLayout loading;
	private RelativeLayout layout_filter_condition;
	private PullRefreshListView mListView;// 下拉刷新
	private TextView tv_selected_filter;// 所选筛选项
	private TextView tv_selected_sort;// 所选排序项
	private TextView tv_selected_catalog;// 所选目录项
	private LinearLayout layout_filter;
	private LinearLayout layout_sort;
	private LinearLayout layout_catalog;
	private GridView gv_filter_filter;
	private GridView gv_filter_sort;
	private GridView gv_filter_catalog;
	private Button btn_reset;
	private Button btn_confirm;
	/**
	 * Id carried by the first catalog entry and restored by reset; it is also the parent id that
	 * initFilter matches to pick child catalogs.
	 */
	private String catalogID;
	/**
	 * Label shown for the first catalog entry in place of that entry's own name, at start, on
	 * select and on reset.
	 */
	private String catalogName;
	/**
	 * Backing lists for the three grids; a tapped grid position indexes straight into its list, so
	 * the order of the adds in initFilter decides which id a tap selects.
	 */
	private ArrayList<EntityFilter> listFilter = new ArrayList<EntityFilter>();
	private ArrayList<EntityFilter> listSort = new ArrayList<EntityFilter>();
	private ArrayList<EntityFilter> listCatalog = new ArrayList<EntityFilter>();
	private AdapterResource mAdapter;
	private AdapterCourseCatalogTop adapterFilter;
	private AdapterCourseCatalogTop adapterSort;
	private AdapterCourseCatalogTop adapterCatalog;
	private ImageView img_back;

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	/**
	 * Handles the uploadSection broadcast, which carries a resourceID and a play_time extra (0
	 * when absent). When online it starts one upload task per broadcast; without a connection it
	 * only logs.
	 */
	public BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("uploadSection".equals(intent.getAction())) {
				if (!Util.hasInternet(MyResourceActivity.this)) {
					Util.LogE("无法联网");
				} else {
					Toast.makeText(MyResourceActivity.this,
							R.string.offline_uplaoding_runtime, 2000).show();
					// A failure while building or starting the task is printed instead of being
					// thrown out of onReceive.
					try {
						Util.LogD("");
						AsyncUploadProgressFor99XB auploadProgress = new AsyncUploadProgressFor99XB();
						auploadProgress.resourceID = intent
								.getStringExtra("resourceID");
						auploadProgress.playTime = intent.getIntExtra(
								"play_time", 0);
						auploadProgress.execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static page index outlives the activity, so it is set back to the first page before
		// init starts the first load.
		WebserviceMethodFactory.PAGEINDEX_RESOURCE_99XB = 1;
		setContentView(R.layout.activity_resource);

		init();
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in init, so the receiver stays attached for the
		// activity's whole lifetime.
		unregisterReceiver(mRefreshReceiver);
		if (mAdapter != null) {
			// Clears only the adapter's own copy; GlobalData.listResource is left as it is.
			mAdapter.mList.clear();
		}
		if (asyncImageLoader != null) {
			asyncImageLoader.clear();
		}
		// Cancelling the running load keeps its onPostExecute, which touches this activity's
		// views, from running after destroy.
		if (asyncLoadResoure != null) {
			if (!asyncLoadResoure.isCancelled()) {
				asyncLoadResoure.cancel(true);
			}
		}
	}

	private void init() {
		registerUploadReceiver();
		// Must be set before any adapter inflates rows or any load task runs, because both take
		// their context from Constant.mContext.
		Constant.mContext = this;
		// 初始化筛选分类、排序分类、目录筛选分类
		WebserviceMethodFactory.FILTER_RESOURCE = 0;// 默认全部
		WebserviceMethodFactory.SORT_RESOURCE = 7;
		// The catalog filter starts at UUID_EMPTY, while reset and the first catalog entry use
		// catalogID.
		WebserviceMethodFactory.RESOURCE_MENU_CUR_TYPE_ID = WebserviceMethodFactory.UUID_EMPTY;
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("我的资源");
		layout_no_result = (LinearLayout) findViewById(R.id.layout_no_result);
		btn_widget_download = (ImageView) findViewById(R.id.btn_widget_download);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);
		btn_widget_search.setOnClickListener(this);
		btn_widget_filter = (ImageView) findViewById(R.id.btn_widget_filter);
		btn_widget_filter.setVisibility(View.GONE);
		btn_widget_filter.setOnClickListener(this);
		btn_widget_download.setVisibility(View.GONE);
		btn_widget_download.setOnClickListener(this);
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		layout_widget_back.setOnClickListener(this);
		mListView = (PullRefreshListView) findViewById(R.id.list_resource);
		layout_filter_condition = (RelativeLayout) findViewById(R.id.layout_filter_condition);
		tv_selected_filter = (TextView) findViewById(R.id.tv_selected_filter);
		tv_selected_sort = (TextView) findViewById(R.id.tv_selected_order);
		tv_selected_catalog = (TextView) findViewById(R.id.tv_selected_catalog);
		gv_filter_filter = (GridView) findViewById(R.id.gv_filter_filter);
		gv_filter_sort = (GridView) findViewById(R.id.gv_filter_order);
		gv_filter_catalog = (GridView) findViewById(R.id.gv_filter_catalog);
		btn_reset = (Button) findViewById(R.id.btn_reset);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);

		layout_filter = (LinearLayout) findViewById(R.id.layout_filter);
		layout_sort = (LinearLayout) findViewById(R.id.layout_sort);
		layout_catalog = (LinearLayout) findViewById(R.id.layout_catalog);

		loading = (LinearLayout) findViewById(R.id.loading);

		layout_filter.setVisibility(View.VISIBLE);
		btn_reset.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);

		// Starts empty; each successful load swaps in a fresh copy of GlobalData.listResource.
		mAdapter = new AdapterResource(new ArrayList<EntityResource>());
		mListView.setAdapter(mAdapter);
		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setMoveToFirstItemAfterRefresh(true);
		mListView.setDoRefreshOnUIChanged(false);
		// 刷新监听
		mListView
				.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						Log.e(TAG, "onRefresh");
						// A refresh always restarts paging at page 1.
						WebserviceMethodFactory.PAGEINDEX_RESOURCE_99XB = 1;
						asyncLoadResoure = new AsyncLoadResource();
						asyncLoadResoure.isRefresh = true;
						asyncLoadResoure
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

				});
		// 加载更多监听
		mListView
				.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						Log.e(TAG, "onLoad");
						// The page index advances before the request.
						// AsyncLoadResource.onPostExecute steps it back if this page fails, so a
						// retry asks for the same page.
						WebserviceMethodFactory.PAGEINDEX_RESOURCE_99XB += 1;
						asyncLoadResoure = new AsyncLoadResource();
						asyncLoadResoure.isRefresh = false;
						asyncLoadResoure
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
		// 筛选项选中监听
		gv_filter_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Filter and sort ids are parsed as ints, so every id in listFilter and listSort
				// must be numeric. A tap only updates the static field and the label; the list
				// reloads on confirm.
				setGvItemBG(gv_filter_filter, position);
				WebserviceMethodFactory.FILTER_RESOURCE = Integer
						.parseInt(listFilter.get(position).filterID);
				tv_selected_filter.setText(listFilter.get(position).filterName);
			}
		});
		// 排序项选中监听
		gv_filter_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setGvItemBG(gv_filter_sort, position);
				WebserviceMethodFactory.SORT_RESOURCE = Integer
						.parseInt(listSort.get(position).filterID);
				tv_selected_sort.setText(listSort.get(position).filterName);
			}
		});
		// 目录项选中监听
		gv_filter_catalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setGvItemBG(gv_filter_catalog, position);
				// Catalog ids stay strings. Entry 0 carries catalogID, so picking it filters by
				// the parent catalog itself.
				WebserviceMethodFactory.RESOURCE_MENU_CUR_TYPE_ID = listCatalog
						.get(position).filterID;
				if (position == 0) {// 此项id为全选用传递过来的catalogID
					tv_selected_catalog.setText(catalogName);
				} else {
					tv_selected_catalog.setText(listCatalog.get(position).filterName);
				}
			}
		});

		// The grids are filled before the first load is started.
		initFilter();
		// Clearing first means the first load counts from zero and no rows left from an earlier
		// screen are copied into the adapter.
		GlobalData.listResource.clear();
		mListView.pull2RefreshManually();
	}

	/**
	 * Clears the selected state on every current child view of the grid and marks the one whose
	 * child index equals position.
	 */
	private void setGvItemBG(GridView gridView, int position) {
		for (int i = 0; i < gridView.getChildCount(); i++) {
			View view = gridView.getChildAt(i);
			view.findViewById(R.id.tv_catalog_name).setSelected(false);
			if (i == position) {
				view.findViewById(R.id.tv_catalog_name).setSelected(true);
			}
		}
	}

	/**
	 * Builds the three grid lists and their adapters and sizes two of the grids to fit. It runs
	 * once from init, after the views are found and before the first load.
	 */
	private void initFilter() {
		EntityFilter filterAll = new EntityFilter(getResources().getString(R.string.resource_menu_filter_item_all), "0");
		listFilter.add(filterAll);
		EntityFilter filterVideo = new EntityFilter(getResources().getString(R.string.resource_menu_filter_item_video), "1");
		listFilter.add(filterVideo);
		EntityFilter filterImg = new EntityFilter(getResources().getString(R.string.resource_menu_filter_item_img), "2");
		listFilter.add(filterImg);

		// Sort entries are added in the order id 4, id 5, id 3, so positions 0, 1, 2 carry ids 4,
		// 5 and 3. The sort adapter's default position 2 and reset both rely on id 3 being at
		// index 2.
		EntityFilter filterSortFBZW = new EntityFilter(getResources().getString(R.string.resource_menu_sort_item_release_desc), "5");
		EntityFilter filterSortFBZZ = new EntityFilter(getResources().getString(R.string.resource_menu_sort_item_release_asc), "4");
		EntityFilter filterSortLLZZD = new EntityFilter(getResources().getString(R.string.resource_menu_sort_item_viewcount_max), "3");
		listSort.add(filterSortFBZZ);
		listSort.add(filterSortFBZW);
		listSort.add(filterSortLLZZD);

		// The first catalog entry always stands for the parent catalog itself. The loop then
		// appends, in list order, every GlobalData.listResourceCatalog entry whose ParentID equals
		// catalogID.
		EntityFilter filterCatalogAll = new EntityFilter("全部", catalogID);
		listCatalog.add(filterCatalogAll);
		for (int i = 0; i < GlobalData.listResourceCatalog.size(); i++) {
			if (GlobalData.listResourceCatalog.get(i).ParentID
					.equals(catalogID)) {
				EntityFilter filterCatalog = new EntityFilter(
						GlobalData.listResourceCatalog.get(i).CatalogName,
						GlobalData.listResourceCatalog.get(i).CatalogID);
				listCatalog.add(filterCatalog);
			}
		}

		// The second argument is the position drawn as selected when a grid first renders: the
		// first filter entry and the third sort entry. The catalog grid uses the default of 0.
		adapterFilter = new AdapterCourseCatalogTop(listFilter, 0);
		adapterSort = new AdapterCourseCatalogTop(listSort, 2);
		adapterCatalog = new AdapterCourseCatalogTop(listCatalog);
		gv_filter_filter.setAdapter(adapterFilter);
		gv_filter_sort.setAdapter(adapterSort);
		gv_filter_catalog.setAdapter(adapterCatalog);
		ViewGroup.LayoutParams params = gv_filter_sort.getLayoutParams();
		// Height for three items per row: rows of 35dp with 5dp gaps between them. Three sort
		// entries give ceil(3/3.0) = 1 row, so 35dp; four catalog entries give 2 rows, so 2*35 +
		// 1*5 = 75dp.
		int rowCount = (int) Math.ceil(listSort.size() / 3.0);
		params.height = rowCount * Util.dip2px(this, 35) + (rowCount - 1)
				* Util.dip2px(this, 5);
		gv_filter_sort.setLayoutParams(params);
		params = gv_filter_catalog.getLayoutParams();
		rowCount = (int) Math.ceil(listCatalog.size() / 3.0);
		params.height = rowCount * Util.dip2px(this, 35) + (rowCount - 1)
				* Util.dip2px(this, 5);
		gv_filter_catalog.setLayoutParams(params);

		// These labels match the adapters' default selections, except catalog, which shows
		// catalogName.
		tv_selected_filter.setText(listFilter.get(0).filterName);
		tv_selected_sort.setText(listSort.get(2).filterName);
		tv_selected_catalog.setText(catalogName);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_widget_back:
			Util.finishActivity(MyResourceActivity.this);
			break;
		// Reset restores the defaults in the static fields and redraws the highlights but does not
		// reload; the list changes only after confirm.
		case R.id.btn_reset:
			WebserviceMethodFactory.FILTER_RESOURCE = 0;// 默认全部
			WebserviceMethodFactory.SORT_RESOURCE = 3;
			WebserviceMethodFactory.RESOURCE_MENU_CUR_TYPE_ID = catalogID;
			// FILTER_RESOURCE is 0 here, so this highlights the first filter cell.
			setGvItemBG(gv_filter_filter,
					WebserviceMethodFactory.FILTER_RESOURCE);
			// 排序id 3 对应 listSort 中第 2 项
			setGvItemBG(gv_filter_sort, 2);
			setGvItemBG(gv_filter_catalog, 0);
			tv_selected_filter.setText(listFilter.get(0).filterName);
			tv_selected_sort
					.setText(listSort.get(2).filterName);
			tv_selected_catalog.setText(catalogName);
			break;
		case R.id.btn_confirm:
			// Confirm closes the panel, restores the filter button's look, then asks the list to
			// refresh so the chosen static values are used.
			layout_filter_condition.setVisibility(View.GONE);
			btn_widget_filter.setBackgroundResource(R.drawable.selector_btn_back);
			mListView.pull2RefreshManually();
			break;
		case R.id.btn_widget_search:
			final Bundle b = new Bundle();
			b.putString("keyword", "");
			b.putString("searchtype", "5");
			Util.startActivity(this, SearchActivityV2.class, b, false);
			break;
		case R.id.btn_widget_filter:
			// Toggles the filter panel, showing the pressed background on the button while the
			// panel is open.
			if (layout_filter_condition.getVisibility() == View.VISIBLE) {
				layout_filter_condition.setVisibility(View.GONE);
				btn_widget_filter.setBackgroundResource(R.drawable.selector_btn_back);
			} else {
				layout_filter_condition.setVisibility(View.VISIBLE);
				btn_widget_filter.setBackgroundResource(R.drawable.btn_back_pressed);
			}
			break;
		case R.id.btn_widget_download:
			Util.startActivity(MyResourceActivity.this,
					DownloadInfoActivity.class, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter for the three filter grids; each cell shows an entry's name and carries its id as
	 * the label's tag.
	 */
	private class AdapterCourseCatalogTop extends BaseAdapter {
		private ArrayList<EntityFilter> mList;
		private LayoutInflater mInflater;
		/**
		 * Position drawn as selected each time getView builds a cell; later taps mark cells
		 * through setGvItemBG and do not change this value.
		 */
		private int positionDefault = 0;

		public AdapterCourseCatalogTop(ArrayList<EntityFilter> list) {
			this.mList = list;
		}

		public AdapterCourseCatalogTop(ArrayList<EntityFilter> list, int index) {
			this.mList = list;
			positionDefault = index;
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

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Returns no view for an empty list, and also when building a cell throws.
			if (getCount() == 0)
				return null;
			try {
				// The inflater is created lazily from Constant.mContext, which init sets before
				// the grids get adapters.
				if (mInflater == null) {
					mInflater = LayoutInflater.from(Constant.mContext);
				}
				ViewHolderTop holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_tv_catalog,
							null);
					holder = new ViewHolderTop();
					holder.tv_catalog_name = (TextView) convertView
							.findViewById(R.id.tv_catalog_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderTop) convertView.getTag();
				}
				final EntityFilter resourceItem = mList.get(position);
				holder.tv_catalog_name.setText(resourceItem.filterName);
				holder.tv_catalog_name.setTag(resourceItem.filterID);

				if (position == positionDefault) {
					holder.tv_catalog_name.setSelected(true);
				} else {
					holder.tv_catalog_name.setSelected(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return convertView;
		}
	}

	/**
	 * Adapter for the resource rows. AsyncLoadResource replaces mList as a whole after each
	 * successful load and then calls notifyDataSetChanged.
	 */
	private class AdapterResource extends BaseAdapter {
		public boolean SCROLL_STATE_FLING = false;
		private ArrayList<EntityResource> mList;
		private LayoutInflater mInflater;
		private final SparseBooleanArray mExpanded = new SparseBooleanArray();

		public AdapterResource(ArrayList<EntityResource> list) {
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

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (getCount() == 0)
				return null;
			try {
				if (mInflater == null) {
					mInflater = LayoutInflater.from(Constant.mContext);
				}
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_resource,
							null);
					holder = new ViewHolder();
					holder.txt_resource_item_filetype = (TextView) convertView
							.findViewById(R.id.txt_resource_item_filetype);
					holder.img_resource_item_open_download_file = (ImageView) convertView
							.findViewById(R.id.img_resource_item_open_download_file);
					holder.txt_resource_item_title = (TextView) convertView
							.findViewById(R.id.txt_resource_item_title);
					holder.txt_resource_item_viewcount = (TextView) convertView
							.findViewById(R.id.txt_resource_item_viewcount);
					holder.txt_resource_item_filesize = (TextView) convertView
							.findViewById(R.id.txt_resource_item_filesize);
					holder.img_resource_item = (ImageView) convertView
							.findViewById(R.id.img_resource_item);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.txt_resource_item_title.setText(mList.get(position).ResourceName);
				holder.txt_resource_item_filetype
						.setText(mList.get(position).Extension);
				holder.txt_resource_item_viewcount
						.setText(getResources().getString(R.string.item_resource_viewcount,
										new StringBuilder().append(mList.get(position).BrowseCount).toString()));
				// The icon comes from ResourceActivity.getExtensionIcon, using the trimmed,
				// lower-cased extension and the CanBrowse flag.
				holder.img_resource_item.setImageResource(
						ResourceActivity.getExtensionIcon(mList.get(position).Extension.trim().toLowerCase(),
								mList.get(position).CanBrowse));

				// Sizes of at least 1,048,576 bytes use the MB formatter and smaller sizes the KB
				// formatter. For example, 2,097,152 bytes goes to GetFileSizeForMB and 512,000
				// bytes to GetFileSizeForKB.
				if (mList.get(position).getResourceSize() >= 1024 * 1024) {
					holder.txt_resource_item_filesize
							.setText(Util.GetFileSizeForMB(mList.get(position)
									.getResourceSize()));
				} else {
					holder.txt_resource_item_filesize
							.setText(Util.GetFileSizeForKB(mList.get(position)
									.getResourceSize()));
				}
				String fileName = FileUtil.getFileNameFromUrl(mList.get(
						position).getFileUrl());
				// The tag holds the file name taken from the resource's file URL.
				holder.img_resource_item_open_download_file.setTag(fileName);
				holder.img_resource_item_open_download_file
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Reads the row from mList at click time, using the position
								// captured when the row was bound.
								EntityResource resource = mList.get(position);
								String extension_video = ".mp4.mp3";
								String extension_doc = ".doc.docx.xls.xlsx.pdf.txt.bmp.png.jpg";
								String extension = resource.Extension
										.toLowerCase();
								// Matching is a substring test of the lower-cased extension
								// against these joined lists, so both mp4 and .mp4 count as video.
								// Extensions found in neither list do nothing on tap.
								if (extension_video.contains(extension)) {// 是视频
									AppUtil.StartVideoActivityFor99XB(
											resource.ResourceID,
											resource.FileUrl,
											resource.ResourceName,
											MyResourceActivity.this);
								} else if (extension_doc.contains(extension)) {// 是文档
									AppUtil.StartWebviewFor99XBResource(
											resource.ResourceID,
											resource.ResourceName,
											MyResourceActivity.this);
								}
							}
						});
				// The open button is shown only for rows whose CanBrowse is true.
				if (mList.get(position).CanBrowse) {
					holder.img_resource_item_open_download_file
							.setVisibility(View.VISIBLE);
				} else {
					holder.img_resource_item_open_download_file
							.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private TextView txt_resource_item_title;
		private ImageView img_resource_item, img_resource_item_open_download_file;
		private TextView txt_resource_item_filetype;
		private TextView txt_resource_item_filesize;
		private TextView txt_resource_item_viewcount;
	}

	private static class ViewHolderTop {
		private TextView tv_catalog_name;
	}

	/**
	 * Loads one page of resources in the background using the static filter, sort and catalog
	 * values. isRefresh chooses between restarting the list and appending a page, and it decides
	 * how the footer state and the page index are updated afterwards.
	 */
	class AsyncLoadResource extends AsyncTask<Void, Void, String> {

		boolean isRefresh = false;
		int preLoadDataCount = 0;// 加载成功前的数据数量，用于比较加载后的数量判断是否还能加载

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A refresh scrolls to the top first. Before every load the list is made visible and
			// the no-result panel is hidden.
			try {
				if (isRefresh)
					mListView.setSelection(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mListView.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// The size is sampled on the background thread just before the request, so
			// onPostExecute can tell whether the request added items.
			preLoadDataCount = GlobalData.listResource.size();
			// Passes isRefresh on to ManagerResource. The adapter takes its data from
			// GlobalData.listResource, and the returned string only signals success.
			String result = ManagerResource.GetResourceList(Constant.mContext,
					WebserviceMethodFactory.FILTER_RESOURCE,
					WebserviceMethodFactory.SORT_RESOURCE,
					WebserviceMethodFactory.RESOURCE_MENU_CUR_TYPE_ID,
					isRefresh, "", 1);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (isRefresh)
					mListView.onRefreshComplete();
				else {
					mListView.onLoadMoreComplete();
				}
				// Any result other than success counts as a failure.
				if (result.equals("success")) {
					// ArrayList.clone makes a shallow copy, so later changes to
					// GlobalData.listResource do not show until the next load.
					mAdapter.mList = (ArrayList<EntityResource>) GlobalData.listResource
							.clone();
					if (isRefresh) {
						// For example, 12 items against a page size of 20 means the first page was
						// short, so load-more is turned off.
						if (mAdapter.getCount() < WebserviceMethodFactory.PAGESIZE_RESOURCE_99XB) {
							mListView.setCanLoadMore(false);// 刷新后控制加载更多是否可点击，数据个数小于页面个数说明没有更多数据了
						} else {
							mListView.setCanLoadMore(true);
						}
					} else {
						if (preLoadDataCount == GlobalData.listResource.size()) {
							mListView.setCanLoadMore(false);// 加载更多后发现加载前和加载后一致说明没有更多数据了
						} else {
							mListView.setCanLoadMore(true);
						}
					}
					// The footer is updated after the can-load-more flag is set, so it reflects
					// the new state.
					mListView.changeEndViewByState();
					mAdapter.notifyDataSetChanged();
					// An empty result replaces the list with the no-result panel.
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
					Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
					if (isRefresh) {
						mListView.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);// 加载失败显示无结果
					} else {
						// Undoes the increment made in onLoadMore, so the next load-more asks for
						// the same page again.
						WebserviceMethodFactory.PAGEINDEX_RESOURCE_99XB -= 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * @Description：上传打开资源
	 */
	class AsyncUploadProgressFor99XB extends
			AsyncTask<Void, Void, String> {

		/**
		 * Set by the receiver before execute; playTime stays 0 when the broadcast has no
		 * play_time.
		 */
		int playTime = 0;
		String resourceID = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Sends the resource id and play time. The reply is only logged and the task always
			// returns null, so onPostExecute only hides the overlay.
			String result = ManagerResource.UploadResourceInfo(
					Constant.mContext, resourceID, playTime);
			Util.LogD(result);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * A name and id pair for one grid cell; the id is parsed to an int for filter and sort and
	 * kept as a string for catalog.
	 */
	public class EntityFilter {
		public String filterName = "";
		public String filterID = "";

		public EntityFilter(String name, String id) {
			this.filterName = name;
			this.filterID = id;
		}
	}

	// 注册广播
	public void registerUploadReceiver() {
		// Called from init, so registration happens once per onCreate and pairs with
		// unregisterReceiver in onDestroy.
		IntentFilter itntFilter = new IntentFilter();
		itntFilter.addAction("uploadSection");
		registerReceiver(mRefreshReceiver, itntFilter);
	}

}
