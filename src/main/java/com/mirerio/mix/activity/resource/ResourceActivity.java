/*
 * Shows a paged, pull-to-refresh list of resources for one catalog, with a slide-down panel for
 * choosing a type filter, a sort order and a sub-catalog. The chosen values and the page index
 * live in static fields of WebserviceMethodFactory; AsyncLoadResource reads them when it calls
 * ManagerResource.GetResourceList and then copies GlobalData.listResource into AdapterResource.
 * Refresh resets the page index to 1, load-more raises it, and confirming the panel starts a
 * refresh with the new choices. A broadcast receiver, registered in init and removed in onDestroy,
 * takes a resource ID and play time from "uploadSection" broadcasts and uploads them in
 * AsyncUploadProgressFor99XB.
 */
package com.mirerio.mix.activity.resource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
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

public class ResourceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SingleLayoutActivity";
    /**
     * Its adapter is AdapterResource, and the refresh and load-more listeners set in init start
     * AsyncLoadResource.
     */
    private PullRefreshListView mListView;
    private AdapterResource mAdapter;

    private ImageView btn_widget_download;
    private ImageView btn_widget_search;
    private ImageView btn_widget_filter;
    private RelativeLayout layout_filter_condition;
    private LinearLayout layout_filter;
    private LinearLayout layout_sort;
    private LinearLayout layout_catalog;
    private TextView tv_selected_filter;
    private TextView tv_selected_sort;
    private TextView tv_selected_catalog;
    private GridView gv_filter_filter;
    private GridView gv_filter_sort;
    private GridView gv_filter_catalog;

    private Button btn_reset;
    private Button btn_confirm;
    /**
     * Shown only while AsyncUploadProgressFor99XB runs.
     */
    LinearLayout loading;
    private ImageView img_back;
    private LinearLayout layout_widget_back;
    private TextView txt_widget_btn_back;

    private LinearLayout layout_no_result;
    /**
     * Cleared in onDestroy.
     */
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    private AdapterCourseCatalogTop adapterFilter;
    private AdapterCourseCatalogTop adapterSort;
    private AdapterCourseCatalogTop adapterCatalog;

    /**
     * Filled once by initFilter; each grid cell's position is an index into these lists, so their
     * order must match the order the grids show.
     */
    private ArrayList<EntityFilter> listFilter = new ArrayList<EntityFilter>();
    private ArrayList<EntityFilter> listSort = new ArrayList<EntityFilter>();
    private ArrayList<EntityFilter> listCatalog = new ArrayList<EntityFilter>();

    /**
     * Holds the most recently started load only, so onDestroy can cancel just that one task.
     */
    private AsyncLoadResource asyncLoadResoure;

    /**
     * Both come from the launching intent's extras; catalogID is the parent for the sub-catalog
     * list and the value restored by reset.
     */
    private String catalogName;
    private String catalogID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page index is static and shared, so each new screen starts again at page 1.
        WebserviceMethodFactory.PAGEINDEX_RESOURCE_99XB = 1;
        setContentView(R.layout.activity_resource);
        init();
        FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init; onDestroy assumes init has run.
        unregisterReceiver(mRefreshReceiver);
        if (mAdapter != null) {
            mAdapter.mList.clear();
        }
        if (asyncImageLoader != null) {
            asyncImageLoader.clear();
        }
        // Cancelling with interrupt stops a load that is still running from touching the views of
        // a destroyed screen in onPostExecute.
        if (asyncLoadResoure != null && !asyncLoadResoure.isCancelled()) {
            asyncLoadResoure.cancel(true);
        }
    }

    private void init() {
        // 注册上传的广播接收器
        registerUploadReceiver();

        // getExtras() must not be null here, so the launching intent needs at least one extra;
        // missing keys fall back to the empty string.
        catalogName = this.getIntent().getExtras().getString("catalogName", "");
        catalogID = this.getIntent().getExtras().getString("catalogID", "");
        // Both adapters inflate rows from Constant.mContext, and the load task passes it to the
        // web service, so it has to be set before any list is bound.
        Constant.mContext = this;
        // Defaults: filter 0 is the first filter entry, and sort 3 is the id of the third sort
        // entry (index 2). Reset in onClick writes the same three values back.
        WebserviceMethodFactory.FILTER_RESOURCE = 0;
        WebserviceMethodFactory.SORT_RESOURCE = 3;
        WebserviceMethodFactory.RESOURCE_MENU_CUR_TYPE_ID = catalogID;

        txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
        // An empty catalog name falls back to a fixed back-button title.
        if (!catalogName.equals("")) {
            txt_widget_btn_back.setText(catalogName);
        }
        else {
            txt_widget_btn_back.setText(R.string.common_back_title_course);
        }

        layout_no_result = (LinearLayout) findViewById(R.id.layout_no_result);

        btn_widget_download = (ImageView) findViewById(R.id.btn_widget_download);
        btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
        btn_widget_search.setVisibility(View.GONE);
        btn_widget_search.setOnClickListener(this);
        btn_widget_filter = (ImageView) findViewById(R.id.btn_widget_filter);
        btn_widget_filter.setVisibility(View.VISIBLE);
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

        mAdapter = new AdapterResource(new ArrayList<EntityResource>());
        mListView.setAdapter(mAdapter);
        mListView.setCanLoadMore(true);
        mListView.setCanRefresh(true);
        mListView.setAutoLoadMore(true);
        mListView.setMoveToFirstItemAfterRefresh(true);
        mListView.setDoRefreshOnUIChanged(false);

        mListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

            public void onRefresh() {
                Log.e(TAG, "onRefresh");
                // A refresh always asks for page 1 and marks the task so onPostExecute ends the
                // refresh, not a load-more.
                WebserviceMethodFactory.PAGEINDEX_RESOURCE_99XB = 1;
                asyncLoadResoure = new AsyncLoadResource();
                asyncLoadResoure.isRefresh = true;
                asyncLoadResoure.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        mListView.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {

            public void onLoadMore() {
                Log.e(TAG, "onLoad");
                // The index is raised before the request; onPostExecute lowers it again if this
                // page fails.
                WebserviceMethodFactory.PAGEINDEX_RESOURCE_99XB++;
                asyncLoadResoure = new AsyncLoadResource();
                asyncLoadResoure.isRefresh = false;
                asyncLoadResoure.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one ahead of the GlobalData.listResource index, so position
                // 1 maps to element 0. A tap only shows a notice when the item cannot be browsed;
                // opening happens through the per-row button in AdapterResource.
                Util.LogD(GlobalData.listResource.get(position - 1).ResourceName);
                if (!GlobalData.listResource.get(position - 1).CanBrowse)// 不支持浏览的资源
                    Util.createToast(ResourceActivity.this, R.string.common_resource_unsupport_browse, Toast.LENGTH_SHORT).show();
            }
        });

        gv_filter_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setGvItemBG(gv_filter_filter, position);
                // The selection only changes the static query values and the label; nothing
                // reloads until Confirm is pressed. filterID is parsed as an int here, which works
                // for the fixed ids "0", "1" and "2" set in initFilter.
                WebserviceMethodFactory.FILTER_RESOURCE = Integer.parseInt(listFilter.get(position).filterID);
                tv_selected_filter.setText(listFilter.get(position).filterName);
            }
        });

        gv_filter_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setGvItemBG(gv_filter_sort, position);
                // Sort ids are set in initFilter as "5", "4" and "3" for positions 0, 1 and 2, so
                // tapping position 0 sets SORT_RESOURCE to 5.
                WebserviceMethodFactory.SORT_RESOURCE = Integer.parseInt(listSort.get(position).filterID);
                tv_selected_sort.setText(listSort.get(position).filterName);
            }
        });

        gv_filter_catalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setGvItemBG(gv_filter_catalog, position);
                // Position 0 carries the parent catalogID, so choosing it goes back to the whole
                // catalog, and its label shows the catalog name instead of the entry's own name.
                WebserviceMethodFactory.RESOURCE_MENU_CUR_TYPE_ID = listCatalog.get(position).filterID;
                if (position == 0) {
                    tv_selected_catalog.setText(catalogName);
                }
                else {
                    tv_selected_catalog.setText(listCatalog.get(position).filterName);
                }
            }
        });

        initFilter();

        // The global resource list is emptied before the manual refresh is requested; the item
        // click handler and the load task both read this shared list.
        GlobalData.listResource.clear();
        mListView.pull2RefreshManually();
    }

    /**
     * Gridview中的文字选中方法
     */
    private void setGvItemBG(GridView gv, int position) {
        // Only the grid's current child views are visited, and position is used as a child index.
        // Every cell is cleared first, so exactly one cell ends up selected when the position
        // exists among the children.
        for (int i = 0; i < gv.getChildCount(); i++) {
            View view = gv.getChildAt(i);
            view.findViewById(R.id.tv_catalog_name).setSelected(false);
            if (i == position) {
                view.findViewById(R.id.tv_catalog_name).setSelected(true);
            }
        }
    }

    /**
     * 初始化筛选条件
     */
    private void initFilter() {
        // Filter ids are positions: "0" at index 0, "1" at index 1 and "2" at index 2. Reset
        // relies on this when it passes FILTER_RESOURCE (0) as a grid position.
        EntityFilter filterAll = new EntityFilter(getResources().getString(R.string.resource_menu_filter_item_all), "0");
        listFilter.add(filterAll);
        EntityFilter filterVideo = new EntityFilter(getResources().getString(R.string.resource_menu_filter_item_video), "1");
        listFilter.add(filterVideo);
        EntityFilter filterImg = new EntityFilter(getResources().getString(R.string.resource_menu_filter_item_img), "2");
        listFilter.add(filterImg);

        EntityFilter filterSortFBZZ = new EntityFilter(getResources().getString(R.string.resource_menu_sort_item_release_asc), "4");
        EntityFilter filterSortFBZW = new EntityFilter(getResources().getString(R.string.resource_menu_sort_item_release_desc), "5");
        EntityFilter filterSortLLZZD = new EntityFilter(getResources().getString(R.string.course_menu_sort_item_viewcount_max), "3");
        // Added out of construction order, so the list reads ids "5", "4", "3". Index 2 holds id
        // "3", the default SORT_RESOURCE.
        listSort.add(filterSortFBZW);
        listSort.add(filterSortFBZZ);
        listSort.add(filterSortLLZZD);

        // First catalog entry; it carries the parent catalogID itself, so choosing it queries the
        // whole catalog.
        EntityFilter filterCatalogAll = new EntityFilter("\u934f\u3129\u5134", catalogID);
        listCatalog.add(filterCatalogAll);

        for (int i = 0; i < GlobalData.listResourceCatalog.size(); i++) {
            // Only direct children of catalogID are added, in the order they appear in
            // GlobalData.listResourceCatalog.
            if (GlobalData.listResourceCatalog.get(i).ParentID.equals(catalogID)) {
                EntityFilter filterCatalog = new EntityFilter(GlobalData.listResourceCatalog.get(i).CatalogName, GlobalData.listResourceCatalog.get(i).CatalogID);
                listCatalog.add(filterCatalog);
            }
        }
        // Filter grid preselects index 0 and sort grid preselects index 2, matching the defaults
        // written in init; the catalog grid uses the one-argument constructor and preselects index
        // 0.
        adapterFilter = new AdapterCourseCatalogTop(listFilter, 0);
        adapterSort = new AdapterCourseCatalogTop(listSort, 2);
        adapterCatalog = new AdapterCourseCatalogTop(listCatalog);
        gv_filter_filter.setAdapter(adapterFilter);
        gv_filter_sort.setAdapter(adapterSort);
        gv_filter_catalog.setAdapter(adapterCatalog);

        ViewGroup.LayoutParams params = gv_filter_sort.getLayoutParams();
        // Height counts three cells per row: each row is 35dp, with 5dp between rows. With 3 sort
        // entries, ceil(3/3.0) = 1 row, so the height is dip2px(35) plus no gaps.
        int rowCount = (int) Math.ceil(listSort.size() / 3.0);
        params.height = Util.dip2px(this, 35) * rowCount + (rowCount - 1) * Util.dip2px(this, 5);
        gv_filter_sort.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = gv_filter_catalog.getLayoutParams();
        // Same rule for catalogs: a parent with 4 children gives 5 entries, ceil(5/3.0) = 2 rows,
        // so the height is 2 × 35dp + 1 × 5dp in pixels.
        int rowCount2 = (int) Math.ceil(listCatalog.size() / 3.0);
        params2.height = Util.dip2px(this, 35) * rowCount2 + (rowCount2 - 1) * Util.dip2px(this, 5);
        gv_filter_catalog.setLayoutParams(params2);

        tv_selected_filter.setText(listFilter.get(0).filterName);
        tv_selected_sort.setText(listSort.get(2).filterName);
        tv_selected_catalog.setText(catalogName);
    }

    /**
     * Adapter for the three selection grids; it binds each EntityFilter's name to a cell and
     * stores its id as the TextView tag.
     */
    private class AdapterCourseCatalogTop extends BaseAdapter {

        public AdapterCourseCatalogTop(ArrayList<EntityFilter> list) {
            super();
            mList = list;
        }

        /**
         * Index of the cell drawn as selected in getView; it never changes after construction.
         */
        private int positionDefault = 0;

        public AdapterCourseCatalogTop(ArrayList<EntityFilter> list, int index) {
            super();
            mList = list;
            positionDefault = index;
        }

        private LayoutInflater mInflater;
        private ArrayList<EntityFilter> mList;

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

        /**
         * Returns null when the list is empty or binding throws. Each time a cell is bound, its
         * selected state is reset from positionDefault, while taps change the state directly
         * through setGvItemBG.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getCount() == 0)
                return null;
            try {
                ViewHolderTop holder = null;
                if (mInflater == null)
                    mInflater = LayoutInflater.from(Constant.mContext);
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_tv_catalog, null);
                    holder = new ViewHolderTop();
                    holder.tv_catalog_name = (TextView) convertView.findViewById(R.id.tv_catalog_name);
                    // The holder keeps the looked-up TextView with the recycled view, so reused
                    // cells skip findViewById.
                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolderTop) convertView.getTag();
                }

                holder.tv_catalog_name.setText(mList.get(position).filterName);
                holder.tv_catalog_name.setTag(mList.get(position).filterID);
                if (position == positionDefault)
                    holder.tv_catalog_name.setSelected(true);
                else
                    holder.tv_catalog_name.setSelected(false);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return convertView;
        }
    }

    private static class ViewHolderTop {

        private TextView tv_catalog_name;
    }

    /**
     * Row adapter for the resource list; its mList is replaced as a whole by AsyncLoadResource
     * after each successful load.
     */
    private class AdapterResource extends BaseAdapter {

        public boolean SCROLL_STATE_FLING = false;
        private final SparseBooleanArray mExpanded = new SparseBooleanArray();

        public AdapterResource(ArrayList<EntityResource> list) {
            super();
            mList = list;
        }

        private LayoutInflater mInflater;
        private ArrayList<EntityResource> mList;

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

        /**
         * Binds name, extension, browse count, icon and size, and wires the open button; any
         * exception during binding makes it return null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getCount() == 0)
                return null;
            try {
                ViewHolder holder = null;
                if (mInflater == null)
                    mInflater = LayoutInflater.from(Constant.mContext);
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_resource, null);
                    holder = new ViewHolder();

                    holder.txt_resource_item_filetype = (TextView) convertView.findViewById(R.id.txt_resource_item_filetype);
                    holder.img_resource_item_open_download_file = (ImageView) convertView.findViewById(R.id.img_resource_item_open_download_file);
                    holder.txt_resource_item_title = (TextView) convertView.findViewById(R.id.txt_resource_item_title);
                    holder.txt_resource_item_viewcount = (TextView) convertView.findViewById(R.id.txt_resource_item_viewcount);
                    holder.txt_resource_item_filesize = (TextView) convertView.findViewById(R.id.txt_resource_item_filesize);
                    holder.img_resource_item = (ImageView) convertView.findViewById(R.id.img_resource_item);

                    convertView.setTag(holder);
                }
                else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.txt_resource_item_title.setText(mList.get(position).ResourceName);
                holder.txt_resource_item_filetype.setText(mList.get(position).Extension);
                holder.txt_resource_item_viewcount.setText(getResources().getString(R.string.item_resource_viewcount, mList.get(position).BrowseCount + ""));
                // The extension is trimmed and lowercased before the icon lookup, so " .PDF"
                // matches ".pdf".
                holder.img_resource_item.setImageResource(getExtensionIcon(mList.get(position).Extension.trim().toLowerCase(), mList.get(position).CanBrowse));
                // 1048576 is 1024 × 1024: sizes at or above it are shown in MB and smaller ones in
                // KB, so 2097152 goes through GetFileSizeForMB and 512000 through
                // GetFileSizeForKB.
                if (mList.get(position).getResourceSize() >= 1048576)
                    holder.txt_resource_item_filesize.setText(Util.GetFileSizeForMB(mList.get(position).getResourceSize()));
                else
                    holder.txt_resource_item_filesize.setText(Util.GetFileSizeForKB(mList.get(position).getResourceSize()));
                final String fileName = FileUtil.getFileNameFromUrl(mList.get(position).getFileUrl());

                // The button's tag holds the file name taken from the resource's file URL.
                holder.img_resource_item_open_download_file.setTag(fileName);

                // ----添加点击查看按钮
                holder.img_resource_item_open_download_file.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // ---按扩展名选择打开方式
                        EntityResource resource = mList.get(position);
                        String extension_video = ".mp4.mp3";
                        String extension_doc = ".doc.xls.pdf.txt.bmp.png.jpg";
                        String extension = resource.Extension.toLowerCase();
                        // The check looks for the lowercased extension anywhere inside the joined
                        // string: ".mp4" is found in ".mp4.mp3" and opens the video player, ".pdf"
                        // is found in the document string and opens the web view, and an extension
                        // found in neither, such as ".ppt", does nothing.
                        if (extension_video.contains(extension))
                            AppUtil.StartVideoActivityFor99XB(resource.ResourceID, resource.FileUrl, resource.ResourceName, ResourceActivity.this);
                        else if (extension_doc.contains(extension))
                            AppUtil.StartWebviewFor99XBResource(resource.ResourceID, resource.ResourceName, ResourceActivity.this);
                    }
                });

                // The open button is only offered for resources that can be browsed.
                if (mList.get(position).CanBrowse)
                    holder.img_resource_item_open_download_file.setVisibility(View.VISIBLE);
                else
                    holder.img_resource_item_open_download_file.setVisibility(View.GONE);

            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return convertView;
        }

    }

    private static class ViewHolder {

        private TextView txt_resource_item_filetype;
        private ImageView img_resource_item_open_download_file;
        private TextView txt_resource_item_title;
        private TextView txt_resource_item_viewcount;
        private TextView txt_resource_item_filesize;
        private ImageView img_resource_item;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Back, reset, confirm, search, filter and download share this handler, and the view id
        // decides which one runs.
        switch (v.getId()) {
        case R.id.layout_widget_back:
            Util.finishActivity(this);
            break;
        case R.id.btn_reset:// 重置按钮
            // Reset restores the defaults from init and redraws the three grids and labels to
            // match. It does not reload; the list changes only after Confirm.
            WebserviceMethodFactory.FILTER_RESOURCE = 0;
            WebserviceMethodFactory.SORT_RESOURCE = 3;
            WebserviceMethodFactory.RESOURCE_MENU_CUR_TYPE_ID = catalogID;
            // FILTER_RESOURCE was just set to 0, which is also the grid position of the "all"
            // filter.
            setGvItemBG(gv_filter_filter, WebserviceMethodFactory.FILTER_RESOURCE);
            setGvItemBG(gv_filter_sort, 2);
            setGvItemBG(gv_filter_catalog, 0);

            tv_selected_filter.setText(listFilter.get(0).filterName);
            tv_selected_sort.setText(listSort.get(2).filterName);
            tv_selected_catalog.setText(catalogName);
            break;
        case R.id.btn_confirm:// 确定按钮
            layout_filter_condition.setVisibility(View.GONE);
            btn_widget_filter.setBackgroundResource(R.drawable.selector_btn_back);
            // Closing the panel and refreshing makes the next query use the static filter, sort
            // and catalog values chosen in the panel.
            mListView.pull2RefreshManually();
            break;
        case R.id.btn_widget_search:
            Bundle b = new Bundle();
            b.putString("keyword", "");
            // The search button is hidden in init, but it is still wired to open the search screen
            // with an empty keyword.
            b.putString("searchtype", "5");
            Util.startActivity(this, SearchActivityV2.class, b, false);

            break;
        case R.id.btn_widget_filter:
            // Toggles the panel, and the button background shows whether it is open.
            if (layout_filter_condition.getVisibility() == View.VISIBLE) {
                layout_filter_condition.setVisibility(View.GONE);
                btn_widget_filter.setBackgroundResource(R.drawable.selector_btn_back);
            }
            else {
                layout_filter_condition.setVisibility(View.VISIBLE);
                btn_widget_filter.setBackgroundResource(R.drawable.btn_back_pressed);
            }

            break;
        case R.id.btn_widget_download:
            Util.startActivity(ResourceActivity.this, DownloadInfoActivity.class, false);
            break;
        }
    }

    /**
     * Expects a lowercased extension with its leading dot. Resources that cannot be browsed always
     * get the generic icon, and unlisted extensions such as ".zip" keep that default too.
     */
    public static int getExtensionIcon(String extension, boolean canBrowse) {
        int extensionIcon = R.drawable.doc_image_else;
        if (canBrowse) {
            if (extension.equals(".doc"))
                extensionIcon = R.drawable.doc_image_word;
            else if (extension.equals(".xls"))
                extensionIcon = R.drawable.doc_image_xls;
            else if (extension.equals(".pdf"))
                extensionIcon = R.drawable.doc_image_pdf;
            else if (extension.equals(".mp4") || extension.equals(".mp3"))
                extensionIcon = R.drawable.doc_image_movie;
            else if (extension.equals(".jpg") || extension.equals(".png") || extension.equals(".bmp"))
                extensionIcon = R.drawable.doc_image_jpg;
            else if (extension.equals(".ppt") || extension.equals(".pptx"))
                extensionIcon = R.drawable.doc_image_ppt;
            else if (extension.equals(".txt"))
                extensionIcon = R.drawable.doc_image_txt;
        }

        return extensionIcon;
    }

    // =========================================================================
    // 接收播放返回的资源ID和播放进度,再将该进度上传到服务器记录
    // ===========================================================================
    public void registerUploadReceiver() {
        // Only the "uploadSection" action is accepted; mRefreshReceiver checks the action again on
        // receipt.
        IntentFilter filter = new IntentFilter();

        filter.addAction("uploadSection");

        // On Tiramisu and later, context-registered receivers get an export flag; NOT_EXPORTED
        // limits delivery to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mRefreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(mRefreshReceiver, filter);
        }
    }

    /**
     * Loads one page using the static filter, sort, catalog and page values. isRefresh must be set
     * before execute, because onPreExecute reads it.
     */
    class AsyncLoadResource extends AsyncTask<Void, Void, String> {

        boolean isRefresh = false;
        /**
         * Size of the global list before the request, used after a load-more to tell whether
         * anything was added.
         */
        int preLoadDataCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A refresh scrolls the list back to the first row.
            try {
                if (isRefresh)
                    mListView.setSelection(0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Shown before the request so the pull-to-refresh header stays visible even if the
            // no-result panel was showing.
            mListView.setVisibility(View.VISIBLE);
            layout_no_result.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(Void... params) {
            // Recorded on the worker thread just before the request, so it reflects the list as
            // this task found it.
            preLoadDataCount = GlobalData.listResource.size();
            return ManagerResource.GetResourceList(Constant.mContext, WebserviceMethodFactory.FILTER_RESOURCE, WebserviceMethodFactory.SORT_RESOURCE,
                    WebserviceMethodFactory.RESOURCE_MENU_CUR_TYPE_ID, isRefresh, "", 0);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                if (isRefresh) {
                    mListView.onRefreshComplete();
                }
                else {
                    mListView.onLoadMoreComplete();
                    // A failed load-more steps the page index back, so the same page is asked for
                    // again next time.
                    if (!"success".equals(result))
                        WebserviceMethodFactory.PAGEINDEX_RESOURCE_99XB--;
                }
                if (result.equals("success")) {
                    // The adapter gets a shallow copy of the global list, so later changes to
                    // GlobalData.listResource do not reach the rows until the next successful load
                    // copies it again.
                    mAdapter.mList = (ArrayList<EntityResource>) (GlobalData.listResource.clone());
                    if (isRefresh) {
                        // After a refresh, fewer items than one page size means there is no next
                        // page, so load-more is turned off.
                        if (mAdapter.getCount() < WebserviceMethodFactory.PAGESIZE_RESOURCE_99XB)
                            mListView.setCanLoadMore(false);
                        else
                            mListView.setCanLoadMore(true);
                    }
                    else {
                        // After a load-more, an unchanged size means the page brought nothing new:
                        // 40 items before and 40 after turns load-more off, and 40 before and 45
                        // after leaves it on.
                        if (preLoadDataCount == GlobalData.listResource.size())
                            mListView.setCanLoadMore(false);
                        else
                            mListView.setCanLoadMore(true);
                    }
                    // The list footer is updated to the new load-more state before the rows are
                    // redrawn.
                    mListView.changeEndViewByState();
                    mAdapter.notifyDataSetChanged();
                    // An empty result replaces the list with the no-result panel.
                    if (mAdapter.getCount() > 0) {
                        if (mListView.getVisibility() == View.GONE)
                            mListView.setVisibility(View.VISIBLE);
                        layout_no_result.setVisibility(View.GONE);
                    }
                    else {
                        mListView.setVisibility(View.GONE);
                        layout_no_result.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // The toast uses a literal duration of 3000 instead of a LENGTH constant.
                    Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
                    // A failed refresh hides the list; a failed load-more keeps the items shown.
                    if (isRefresh) {
                        mListView.setVisibility(View.GONE);
                        layout_no_result.setVisibility(View.VISIBLE);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * One selectable grid entry: the label shown and an id that is parsed as an int for filter and
     * sort, or used as a catalog id string.
     */
    public class EntityFilter {

        public EntityFilter(String name, String id) {
            filterName = name;
            filterID = id;
        }

        public String filterName = "";
        public String filterID = "";
    }

    /**
     * Handles "uploadSection" broadcasts: with a network connection it uploads the resource ID and
     * play time, and without one it only writes a log line.
     */
    public BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("uploadSection".equals(intent.getAction())) {
                if (!Util.hasInternet(ResourceActivity.this)) {
                    Util.LogE("\u93c3\u72b3\u7876\u9471\u65c2\u7d89");
                }
                else {
                    // The toast uses a literal duration of 2000.
                    Toast.makeText(ResourceActivity.this, R.string.offline_uplaoding_runtime, 2000).show();
                    try {
                        Util.LogD("");
                        AsyncUploadProgressFor99XB asyncuploadResourceStudyProgress = new AsyncUploadProgressFor99XB();
                        asyncuploadResourceStudyProgress.resourceID = intent.getStringExtra("resourceID");
                        // A missing play_time extra uploads 0, and a missing resourceID extra sets
                        // null.
                        asyncuploadResourceStudyProgress.playTime = intent.getIntExtra("play_time", 0);
                        asyncuploadResourceStudyProgress.execute();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Sends one resource's play time to the server while the loading panel is shown; the server
     * reply is only logged.
     */
    class AsyncUploadProgressFor99XB extends AsyncTask<Void, Void, String> {

        String resourceID = "";
        int playTime = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = ManagerResource.UploadResourceInfo(Constant.mContext, resourceID, playTime);
            Util.LogD(result);
            // Returns null whatever the server replies, so onPostExecute only hides the loading
            // panel.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loading.setVisibility(View.GONE);
        }
    }

}
