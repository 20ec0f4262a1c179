/*
 * Shows a paged, pull-to-refresh list of downloadable documents that can be narrowed by a
 * file-type filter, a sort order and a category tree, where some categories are locked behind an
 * access code. The current query lives in static fields of WebserviceMethodFactory: page index,
 * filter, sort and category id. Fetched rows live in GlobalData.listDocument. AsyncLoadDocument
 * sends that query through ManagerDocument, and the adapter then takes a copy of the global list.
 * Each row either opens a file already on disk or starts an AsyncDownloadDocument, which streams
 * the URL into a ".tmp" file and renames it when the stream ends. Running downloads are kept by
 * URL in mapDownload so they can be cancelled. A second download path, built on DownloadTools, a
 * download service and a Handler, is also defined here.
 */
package com.mirerio.mix.activity.document;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.Node;
import com.mirerio.mix.activity.main.SearchActivity;
import com.mirerio.mix.activity.my.DownloadInfoActivity;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityDocument;
import com.mirerio.mix.service.DownloadDocumentService;
import com.mirerio.mix.service.DownloadTools;
import com.mirerio.mix.service.DownloadTools.DownloadChangeObserver;
import com.mirerio.mix.service.DownloadTools.EntityDownloadInfo;
import com.mirerio.mix.service.DownloadTools.Enum_Download_Status;
import com.mirerio.mix.util.AppUtil;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.AsyncImageLoader.ImageCallback;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.HttpUtil;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerDocument;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.ExpandableTextView;
import com.mirerio.mix.widget.PullRefreshListView;
import com.mirerio.mix.widget.PullRefreshListView.OnLoadMoreListener;
import com.mirerio.mix.widget.PullRefreshListView.OnRefreshListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Activity that owns the filter, sort and category menus, the access-code panel and the document
 * list, and handles clicks for all of them.
 */
public class DocumentActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "SingleLayoutActivity";
	private PullRefreshListView mListView;
	private DownloadChangeObserver downloadObserver;
	private AdapterDocument mAdapter;
	private TextView txt_widget_btn_back;
	private TextView tv_dialog_title;
	/**
	 * Seven file-type filter buttons; each button's array index is sent as FILTER_DOCUMENT
	 * unchanged.
	 */
	private Button[] arr_btn_document_filter = new Button[7];
	/**
	 * Four sort buttons; the value sent as SORT_DOCUMENT is each button's untagged tag set in
	 * init, not its index.
	 */
	private Button[] arr_btn_document_sort = new Button[4];
	private TextView tv_document_filter;
	private TextView tv_document_sort;
	private TextView tv_document_types;
	private LinearLayout layout_document_filter;
	private LinearLayout layout_document_sort;
	private LinearLayout layout_document_types;
	private ImageView btn_widget_search;
	private ImageView btn_widget_download;
	private LinearLayout layout_widget_back;
	private LinearLayout layout_document_menu_types;
	private LinearLayout layout_document_menu_sort;
	private LinearLayout layout_document_menu_filter;
	private RelativeLayout layout_document_menu;
	private ListView list_document_menu_types;
	private LinearLayout layout_no_result;
	private AsyncLoadDocument asyncLoadDocument;
	private AsyncLoadTypes asyncLoadTypes;
	private int mCount = 10;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	/**
	 * Set only in BindDownloadObserve, from DownloadDocumentService.toolsDownloadDoc; it must be
	 * set before downloadDocumentaaa runs, which dereferences it.
	 */
	private DownloadTools obs;
	private LinearLayout layout_document_info_password;
	private EditText txt_document_info_password;
	private Button btn_document_info_cancelpassword;
	private Button btn_document_info_submitpassword;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Access code of the locked category the user last tapped; the submitted password must equal
	 * it exactly.
	 */
	private String curAccessCode = "";
	/**
	 * Category id held while the password panel is open; it becomes DOCUMENT_MENU_CUR_TYPE_ID only
	 * after the correct code is entered.
	 */
	private String pendingDocumentTypeId = "";

	/**
	 * Direct downloads in progress, keyed by file URL; starting the same URL again replaces the
	 * earlier entry, and onCancelled and clearDownload remove entries.
	 */
	private HashMap<String, AsyncDownloadDocument> mapDownload = new HashMap<String, AsyncDownloadDocument>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Page counter reset so that a load-more on a list restored from cache asks for page 2,
		// for example, rather than continuing from an old count.
		WebserviceMethodFactory.PAGEINDEX_DOCUMENT = 1;
		setContentView(R.layout.activity_document);

		// 初始化解锁资料分类列表
		AppUtil.initDocumentTypesUnlockList(this);

		// init must run after setContentView because it looks up every view by id.
		init();
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back, tv_dialog_title);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling each download makes its onCancelled delete the partial and final files for
		// that URL.
		clearDownload();
		if (mAdapter != null) {
			// Only the adapter's copy is cleared; GlobalData.listDocument is a separate list, so a
			// later visit can show it again without a request.
			mAdapter.mList.clear();
		}
		if (asyncImageLoader != null) {
			asyncImageLoader.clear();
		}

		if (asyncLoadDocument != null) {
			if (!asyncLoadDocument.isCancelled())
				asyncLoadDocument.cancel(true);
		}
		if (asyncLoadTypes != null) {
			if (!asyncLoadTypes.isCancelled())
				asyncLoadTypes.cancel(true);
		}
	}

	private void init() {
		// The adapter's inflater and the loading tasks read Constant.mContext, so it must point at
		// this activity before any of them run.
		Constant.mContext = this;
		// Every new screen starts from filter 0, sort 0 and no category, whatever the previous
		// screen left in these shared static fields.
		WebserviceMethodFactory.FILTER_DOCUMENT = 0;
		WebserviceMethodFactory.SORT_DOCUMENT = 0;
		WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID = WebserviceMethodFactory.UUID_EMPTY;

		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);

		layout_no_result = (LinearLayout) findViewById(R.id.layout_no_result);
		btn_widget_download = (ImageView) findViewById(R.id.btn_widget_download);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		btn_widget_search.setOnClickListener(this);
		btn_widget_download.setVisibility(View.VISIBLE);
		btn_widget_download.setOnClickListener(this);
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		layout_document_menu_types = (LinearLayout) findViewById(R.id.layout_document_menu_types);
		layout_document_menu_sort = (LinearLayout) findViewById(R.id.layout_document_menu_sort);
		layout_document_menu_filter = (LinearLayout) findViewById(R.id.layout_document_menu_filter);

		layout_document_menu = (RelativeLayout) findViewById(R.id.layout_document_menu);
		list_document_menu_types = (ListView) findViewById(R.id.list_document_menu_types);
		tv_document_filter = (TextView) findViewById(R.id.tv_document_filter);
		tv_document_sort = (TextView) findViewById(R.id.tv_document_sort);
		tv_document_types = (TextView) findViewById(R.id.tv_document_types);
		layout_document_filter = (LinearLayout) findViewById(R.id.layout_document_filter);
		layout_document_sort = (LinearLayout) findViewById(R.id.layout_document_sort);
		layout_document_types = (LinearLayout) findViewById(R.id.layout_document_types);
		arr_btn_document_filter[0] = (Button) findViewById(R.id.btn_document_filter_all);
		arr_btn_document_filter[1] = (Button) findViewById(R.id.btn_document_filter_word);
		arr_btn_document_filter[2] = (Button) findViewById(R.id.btn_document_filter_excel);
		arr_btn_document_filter[3] = (Button) findViewById(R.id.btn_document_filter_ppt);
		arr_btn_document_filter[4] = (Button) findViewById(R.id.btn_document_filter_pdf);
		arr_btn_document_filter[5] = (Button) findViewById(R.id.btn_document_filter_jpg);
		arr_btn_document_filter[6] = (Button) findViewById(R.id.btn_document_filter_zip);
		arr_btn_document_sort[0] = (Button) findViewById(R.id.btn_document_sort_download_asc);
		arr_btn_document_sort[1] = (Button) findViewById(R.id.btn_document_sort_download_desc);
		arr_btn_document_sort[2] = (Button) findViewById(R.id.btn_document_sort_release_asc);
		arr_btn_document_sort[3] = (Button) findViewById(R.id.btn_document_sort_release_desc);

		txt_document_info_password = (EditText) findViewById(R.id.txt_document_info_password);
		btn_document_info_cancelpassword = (Button) findViewById(R.id.btn_document_info_cancelpassword);
		btn_document_info_submitpassword = (Button) findViewById(R.id.btn_document_info_submitpassword);
		layout_document_info_password = (LinearLayout) findViewById(R.id.layout_document_info_password);
		btn_document_info_cancelpassword.setOnClickListener(this);
		btn_document_info_submitpassword.setOnClickListener(this);

		mListView = (PullRefreshListView) findViewById(R.id.list_document);

		txt_widget_btn_back.setText(R.string.common_back_document);
		layout_document_filter.setOnClickListener(this);
		layout_document_sort.setOnClickListener(this);
		layout_document_types.setOnClickListener(this);
		layout_widget_back.setOnClickListener(this);

		list_document_menu_types.setItemsCanFocus(true);

		// The keyed tags record the group ("filter") and the index; onClick and
		// showFilterAndSortColor read them back.
		for (int i = 0; i < arr_btn_document_filter.length; i++) {
			arr_btn_document_filter[i].setOnClickListener(this);
			arr_btn_document_filter[i].setTag(R.id.tag_course_query_type, "filter");
			arr_btn_document_filter[i].setTag(R.id.tag_course_query_index, i);
		}

		// The same keyed tags mark the sort buttons as the "sort" group with their index.
		for (int i = 0; i < arr_btn_document_sort.length; i++) {
			arr_btn_document_sort[i].setOnClickListener(this);
			arr_btn_document_sort[i].setTag(R.id.tag_course_query_type, "sort");
			arr_btn_document_sort[i].setTag(R.id.tag_course_query_index, i);
		}
		// The untagged tag is the server sort code, and it differs from the index for the first
		// two buttons: tapping the second button (download desc) sends 0, the first sends 1.
		arr_btn_document_sort[0].setTag(1);
		arr_btn_document_sort[1].setTag(0);
		arr_btn_document_sort[2].setTag(2);
		arr_btn_document_sort[3].setTag(3);

		mAdapter = new AdapterDocument(new ArrayList<EntityDocument>());
		mListView.setAdapter(mAdapter);
		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setMoveToFirstItemAfterRefresh(true);
		mListView.setDoRefreshOnUIChanged(false);
		// A refresh goes back to page 1 and runs a task with isRefresh set, which replaces the
		// whole list when it succeeds.
		mListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				WebserviceMethodFactory.PAGEINDEX_DOCUMENT = 1;
				asyncLoadDocument = new AsyncLoadDocument();
				asyncLoadDocument.isRefresh = true;
				asyncLoadDocument.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		// Load-more raises the page before the request; if the request fails, AsyncLoadDocument's
		// onPostExecute lowers it again.
		mListView.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoad");
				WebserviceMethodFactory.PAGEINDEX_DOCUMENT++;
				asyncLoadDocument = new AsyncLoadDocument();
				asyncLoadDocument.isRefresh = false;
				asyncLoadDocument.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		// Tapping a category checks whether this member has already unlocked it; a locked category
		// that is not yet unlocked opens the password panel, and any other category becomes the
		// current one and triggers a refresh.
		list_document_menu_types.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node node = (Node) GlobalData.treeAdapterDocument.getItem(position);

				tv_document_types.setText(node.getText().toString());
				tv_document_types.setTextColor(getResources().getColor(R.color.common_blue));

				String typeId = node.getValue();

				CommonDAO dao = CommonDAO.getInstance(DocumentActivity.this);
				dao.openRead();
				// Any matching row for this MemberID and TypeID counts as unlocked; the row's
				// contents are not read.
				Cursor cs = dao.get("document_unlockcode_record", null, "  MemberID=? and TypeID=? ", new String[] { GlobalData.curUser.MemberID, typeId }, null, null, null);
				boolean isUnlock = false;
				if (cs.getCount() > 0) {
					isUnlock = true;
				}
				cs.close();
				dao.close();

				// Both conditions are needed: the node must be marked locked and no unlock record
				// may exist, so an unlock from an earlier session skips the prompt.
				if (node.isLock() && !isUnlock) {
					pendingDocumentTypeId = typeId;
					curAccessCode = node.getAccessCode();
					txt_document_info_password.requestFocus();
					showSoftInputMethod(txt_document_info_password);
					layout_document_info_password.setVisibility(View.VISIBLE);
				} else {
					// notifyDataSetChanged redraws the tree with the new current category;
					// showMenu then toggles the types panel closed, because its header is selected
					// while the panel is open.
					WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID = typeId;
					GlobalData.treeAdapterDocument.notifyDataSetChanged();
					showMenu(layout_document_types);
					mListView.pull2RefreshManually();
				}

			}
		});

		// When rows are cached from an earlier visit, they are shown at once with no request;
		// otherwise a manual pull-to-refresh fetches page 1.
		if (GlobalData.listDocument.size() > 0) {
			Util.LogD("已经有数据了");
			asyncLoadTypes = new AsyncLoadTypes();
			asyncLoadTypes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// A shallow copy, so a later refresh clearing the adapter's list leaves the global
			// list intact.
			mAdapter.mList = (ArrayList<EntityDocument>) GlobalData.listDocument.clone();
		} else {
			mListView.pull2RefreshManually();
		}

		asyncLoadTypes = new AsyncLoadTypes();
		asyncLoadTypes.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Menu panels are sized from the screen width. On a 1080 px screen, filter and sort each
		// get 360 px and types gets 720 px; because the division is done before the
		// multiplication, a 1081 px width also gives 360 and 720.
		int width = getResources().getDisplayMetrics().widthPixels;
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layout_document_menu_filter.getLayoutParams();
		p.width = width / 3;
		layout_document_menu_filter.setLayoutParams(p);

		p = (RelativeLayout.LayoutParams) layout_document_menu_sort.getLayoutParams();
		p.width = width / 3;
		layout_document_menu_sort.setLayoutParams(p);

		p = (RelativeLayout.LayoutParams) layout_document_menu_types.getLayoutParams();
		p.width = (width / 3) * 2;
		layout_document_menu_types.setLayoutParams(p);

	}

	/**
	 * Resets every button of the tapped group to black, copies the tapped label into its header in
	 * blue and marks that header selected. Because the header is then selected, the showMenu call
	 * toggles the menu closed. Finally, the tapped button is drawn blue.
	 */
	private void showFilterAndSortColor(View v) {
		for (int i = 0; i < arr_btn_document_filter.length; i++) {
			if (v.getTag(R.id.tag_course_query_type).equals("filter")) {
				arr_btn_document_filter[i].setTextColor(getResources().getColor(R.color.Black));
			}
		}
		for (int i = 0; i < arr_btn_document_sort.length; i++) {
			if (v.getTag(R.id.tag_course_query_type).equals("sort")) {
				arr_btn_document_sort[i].setTextColor(getResources().getColor(R.color.Black));
			}
		}
		if (v.getTag(R.id.tag_course_query_type).equals("filter")) {
			tv_document_filter.setText(((TextView) v).getText().toString());
			tv_document_filter.setTextColor(getResources().getColor(R.color.common_blue));
			layout_document_filter.setSelected(true);
			showMenu(layout_document_filter);
		} else if (v.getTag(R.id.tag_course_query_type).equals("sort")) {
			tv_document_sort.setText(((TextView) v).getText().toString());
			tv_document_sort.setTextColor(getResources().getColor(R.color.common_blue));
			layout_document_sort.setSelected(true);
			showMenu(layout_document_sort);
		}
		((Button) v).setTextColor(getResources().getColor(R.color.common_blue));
	}

	/**
	 * Toggles the overlay menu. A header that is already selected hides the overlay and clears its
	 * selection. Otherwise the overlay is shown, all three headers are cleared, the given one is
	 * selected, and only the panel that matches its id is made visible.
	 */
	private void showMenu(View v) {
		if (v.isSelected()) {
			layout_document_menu.setVisibility(View.GONE);
			v.setSelected(false);
		} else {
			layout_document_menu.setVisibility(View.VISIBLE);

			layout_document_filter.setSelected(false);
			layout_document_sort.setSelected(false);
			layout_document_types.setSelected(false);

			v.setSelected(true);
			layout_document_menu_filter.setVisibility(v.getId() == layout_document_filter.getId() ? View.VISIBLE : View.GONE);
			layout_document_menu_sort.setVisibility(v.getId() == layout_document_sort.getId() ? View.VISIBLE : View.GONE);
			layout_document_menu_types.setVisibility(v.getId() == layout_document_types.getId() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Closes the overlay and clears all three header selections; it does nothing when the overlay
	 * is not visible.
	 */
	private void hideMenu() {
		if (layout_document_menu.getVisibility() == View.VISIBLE) {
			layout_document_menu.setVisibility(View.GONE);
			layout_document_filter.setSelected(false);
			layout_document_sort.setSelected(false);
			layout_document_types.setSelected(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideMenu();
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// A filter button's index is stored as the filter directly (the pdf button, index 4, sends
		// 4), then the list is refreshed with the new filter.
		for (int i = 0; i < arr_btn_document_filter.length; i++) {
			if (v.getId() == arr_btn_document_filter[i].getId()) {
				Util.LogE(v.getTag(R.id.tag_course_query_type).toString());

				if (v.getTag(R.id.tag_course_query_type).toString().equals("filter")) {
					WebserviceMethodFactory.FILTER_DOCUMENT = i;
				}

				showFilterAndSortColor(v);
				mListView.pull2RefreshManually();
				break;
			}
		}

		// Sort buttons go through the same steps, but the value comes from the untagged tag set in
		// init.
		for (int i = 0; i < arr_btn_document_sort.length; i++) {
			if (v.getId() == arr_btn_document_sort[i].getId()) {
				Util.LogE(v.getTag(R.id.tag_course_query_type).toString());
				if (v.getTag(R.id.tag_course_query_type).toString().equals("sort")) {
					WebserviceMethodFactory.SORT_DOCUMENT = (Integer) v.getTag();
				}
				showFilterAndSortColor(v);
				mListView.pull2RefreshManually();
				break;
			}
		}

		// Filter and sort button ids match none of these cases, so those clicks end in default
		// after being handled above.
		switch (v.getId()) {
		case R.id.layout_document_filter:
			showMenu(v);
			break;
		case R.id.layout_document_sort:
			showMenu(v);
			break;
		case R.id.layout_document_types:
			showMenu(v);
			break;

		case R.id.layout_document_menu:
			hideMenu();
			break;
		// Cancelling discards the typed code and hides the panel; the current category stays as it
		// was.
		case R.id.btn_document_info_cancelpassword:
			txt_document_info_password.setText("");
			layout_document_info_password.setVisibility(View.GONE);
			collapseSoftInputMethod(txt_document_info_password);
			break;
		case R.id.btn_document_info_submitpassword:
			collapseSoftInputMethod(txt_document_info_password);
			// Exact, case-sensitive comparison with the access code of the tapped node.
			if (txt_document_info_password.getText().toString().equals(curAccessCode)) {
				WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID = pendingDocumentTypeId;
				CommonDAO dao = CommonDAO.getInstance(this);
				dao.openWrite();
				// The unlock is stored per member and category, so the prompt is skipped for that
				// category from now on.
				dao.insert("document_unlockcode_record", new String[] { "MemberID", "TypeID" }, new String[] { GlobalData.curUser.MemberID, WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID });
				dao.close();
				AppUtil.initDocumentTypesUnlockList(this);
				// Every cached tree node with this category id is marked unlocked, so the tree
				// shows it open without being rebuilt.
				for (int i = 0; i < GlobalData.treeAdapterDocument.allsCache.size(); i++) {
					if (GlobalData.treeAdapterDocument.allsCache.get(i).getValue().equals(WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID)) {
						GlobalData.treeAdapterDocument.allsCache.get(i).setLock(false);
					}
				}
				layout_document_info_password.setVisibility(View.GONE);
				GlobalData.treeAdapterDocument.notifyDataSetChanged();
				// Selecting the types header first makes the following showMenu call close the
				// types panel instead of opening it.
				layout_document_types.setSelected(true);
				showMenu(layout_document_types);
				mListView.pull2RefreshManually();

			} else {
				Util.createToast(Constant.mContext, R.string.document_typepwd_failed, 3000).show();
			}
			// The password field is emptied whether the code matched or not.
			txt_document_info_password.setText("");

			break;
		case R.id.layout_widget_back:
			Util.finishActivity(this);
			break;
		case R.id.btn_widget_search:
			// Opens the search screen with an empty keyword and the fixed search type "3".
			Bundle b = new Bundle();
			b.putString("keyword", "");
			b.putString("searchtype", "3");
			Util.startActivity(this, SearchActivity.class, b, false);
			break;
		case R.id.btn_widget_download:
			Bundle bun = new Bundle();
			// Opens the download list screen for the "document" module.
			bun.putString("module", "document");
			Util.startActivity(this, DownloadInfoActivity.class, bun, false);
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels every running direct download and empties the map; each cancelled task later deletes
	 * its own files in onCancelled.
	 */
	private void clearDownload() {
		Iterator<Entry<String, AsyncDownloadDocument>> iter = mapDownload.entrySet().iterator();

		while (iter.hasNext()) {
			Entry<String, AsyncDownloadDocument> entry = iter.next();
			entry.getValue().cancel(true);
		}
		mapDownload.clear();
	}

	/**
	 * List adapter for document rows; AsyncLoadDocument replaces its list, and on refresh the
	 * whole adapter, instead of editing rows in place.
	 */
	private class AdapterDocument extends BaseAdapter {

		private ArrayList<EntityDocument> mList;
		private LayoutInflater mInflater;
		public boolean SCROLL_STATE_FLING = false;

		/**
		 * Expand or collapse state by row position, written by the description's expand and
		 * collapse listeners.
		 */
		private final SparseBooleanArray mExpanded = new SparseBooleanArray();

		public AdapterDocument(ArrayList<EntityDocument> list) {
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
			// The row position doubles as the item id, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// An empty list yields a null row view.
			if (getCount() == 0) {
				return null;
			}
			try {
				if (null == mInflater) {
					// The inflater is created on first use from Constant.mContext, which init sets
					// to this activity.
					mInflater = LayoutInflater.from(Constant.mContext);
				}
				final ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_document, null);
					holder = new ViewHolder();
					holder.img_document_item = (ImageView) convertView.findViewById(R.id.img_document_item);
					holder.txt_document_item_filetype = (TextView) convertView.findViewById(R.id.txt_document_item_filetype);
					holder.img_document_item_open_download_file = (ImageView) convertView.findViewById(R.id.img_document_item_open_download_file);

					holder.layout_document_item_download_info = (LinearLayout) convertView.findViewById(R.id.layout_document_item_download_info);
					holder.img_document_item_download_pause = (ImageView) convertView.findViewById(R.id.img_document_item_download_pause);
					holder.txt_document_item_downloadprogress = (TextView) convertView.findViewById(R.id.txt_document_item_downloadprogress);

					holder.txt_document_item_title = (TextView) convertView.findViewById(R.id.txt_document_item_title);

					holder.txt_document_item_downloadcount = (TextView) convertView.findViewById(R.id.txt_document_item_downloadcount);
					holder.txt_document_item_filesize = (TextView) convertView.findViewById(R.id.txt_document_item_filesize);
					holder.txt_document_item_expend = (TextView) convertView.findViewById(R.id.txt_document_item_expend);
					holder.txt_document_item_desc = (ExpandableTextView) convertView.findViewById(R.id.txt_document_item_desc);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.txt_document_item_title.setText(mList.get(position).getSubject());
				holder.txt_document_item_filetype.setText(mList.get(position).getFileType());
				holder.txt_document_item_downloadcount.setText(String.format(getString(R.string.item_document_downloadcount), mList.get(position).getDownloadTimes()));

				// Sizes of 1 MiB and above are shown in MB, smaller ones in KB: 1048576 bytes
				// gives the MB form, 1048575 the KB form.
				if (mList.get(position).getFileSize() >= 1024 * 1024) {
					holder.txt_document_item_filesize.setText(Util.GetFileSizeForMB(mList.get(position).getFileSize()));
				} else {
					holder.txt_document_item_filesize.setText(Util.GetFileSizeForKB(mList.get(position).getFileSize()));
				}

				// The file id tag lets progress updates find this row's percent text through
				// mListView.findViewWithTag.
				holder.txt_document_item_downloadprogress.setTag(mList.get(position).getFileID());
				holder.img_document_item_open_download_file.setTag(mList.get(position).getFileID() + mList.get(position).getFileID());
				// The row state is worked out from disk on every bind, which is why
				// notifyDataSetChanged is enough to refresh it after a download.
				String fileName = FileUtil.getFileNameFromUrl(mList.get(position).getFileUrl());
				holder.img_document_item_open_download_file.setVisibility(View.VISIBLE);
				holder.layout_document_item_download_info.setVisibility(View.GONE);

				// If the final file exists, the row shows the open button with tag 1. Otherwise it
				// shows the download button with tag 0, and a leftover "name.tmp" replaces that
				// button with the progress panel. For example, with only report.pdf.tmp on disk,
				// the progress panel is shown.
				if (FileUtil.IsFileExists(ConfigUtil.GetDocumentAbsPath() + fileName)) {
					holder.img_document_item_open_download_file.setImageResource(R.drawable.btn_document_open);
					holder.img_document_item_open_download_file.setTag(1);
					holder.img_document_item_open_download_file.setVisibility(View.VISIBLE);
				} else {
					holder.img_document_item_open_download_file.setImageResource(R.drawable.btn_document_download);
					holder.img_document_item_open_download_file.setTag(0);

					if (FileUtil.IsFileExists(ConfigUtil.GetDocumentAbsPath() + fileName + ".tmp")) {
						holder.img_document_item_open_download_file.setVisibility(View.GONE);
						holder.layout_document_item_download_info.setVisibility(View.VISIBLE);
					}
				}

				// Pause cancels the running task for this URL, if there is one, and puts the row
				// back to its download button with the progress reset to 0%.
				holder.img_document_item_download_pause.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AsyncDownloadDocument asyncDownloadDocument = mapDownload.get(mList.get(position).getFileUrl());
						// a leftover .tmp file can show this view without a running task
						if (asyncDownloadDocument != null) {
							asyncDownloadDocument.cancel(true);
						}

						holder.layout_document_item_download_info.setVisibility(View.GONE);
						holder.txt_document_item_downloadprogress.setText("0%");
						holder.img_document_item_open_download_file.setVisibility(View.VISIBLE);
					}
				});
				// 下载文件功能
				holder.img_document_item_open_download_file.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (((Integer) v.getTag()) == 1) {
							String fileName = ConfigUtil.GetDocumentAbsPath() + FileUtil.getFileNameFromUrl(mList.get(position).getFileUrl());
							openFiles(fileName, false);
						} else {
							StatService.onEvent(DocumentActivity.this, "tap_doc", "\u93c2\u56e8\u3002\u6d93\u5b2d\u6d47", 1);

							v.setVisibility(View.GONE);
							holder.layout_document_item_download_info.setVisibility(View.VISIBLE);
							holder.txt_document_item_downloadprogress.setText("0%");

							downloadDocumentV2(mList.get(position));
						}
						mList.get(position).getFileUrl();
					}
				});

				// The expand toggle is shown only when the description measures more than two
				// lines.
				holder.txt_document_item_desc.SetOnLineListener(new ExpandableTextView.OnLineListener() {

					@Override
					public void OnLineGet(int lines) {
						if (lines > 2) {
							holder.txt_document_item_expend.setVisibility(View.VISIBLE);
						} else {
							holder.txt_document_item_expend.setVisibility(View.GONE);
						}
					}
				});

				// The description is rebuilt only when this recycled view last showed a different
				// file id. maxLines is set back to unlimited and mInitialized is cleared so the
				// view can measure its full line count again for the new text.
				if (holder.txt_document_item_desc.getTag() == null || !holder.txt_document_item_desc.getTag().toString().equals(mList.get(position).getFileID().trim())) {
					holder.txt_document_item_expend.setText(R.string.item_document_open_desc);
					holder.txt_document_item_expend.setVisibility(View.GONE);
					holder.txt_document_item_desc.setMaxLines(Integer.MAX_VALUE);
					holder.txt_document_item_desc.mInitialized = false;
					holder.txt_document_item_desc.mExpanded = false;
					holder.txt_document_item_desc.setTag(mList.get(position).getFileID());
					holder.txt_document_item_desc.setText(Html.fromHtml(mList.get(position).getDescription().trim()));
				}

				// The expand and collapse listeners record the state against this row's position
				// in mExpanded.
				holder.txt_document_item_desc.setOnExpandListener(new ExpandableTextView.OnExpandListener() {
					@Override
					public void onExpand(final ExpandableTextView view) {
						mExpanded.put(position, true);
					}
				}).setOnCollapseListener(new ExpandableTextView.OnCollapseListener() {
					@Override
					public void onCollapse(final ExpandableTextView view) {
						mExpanded.put(position, false);
					}
				});

				// Tapping the description toggles it only when it has more than two lines, and the
				// toggle label follows the new state.
				holder.txt_document_item_desc.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (((ExpandableTextView) v).getLineCount() > 2) {
							holder.txt_document_item_desc.toggle(false);
							if (holder.txt_document_item_desc.isExpanded()) {
								holder.txt_document_item_expend.setText(R.string.item_document_close_desc);
							} else {
								holder.txt_document_item_expend.setText(R.string.item_document_open_desc);
							}
						}
					}
				});

				// The toggle label always flips the description and updates its own text to match.
				holder.txt_document_item_expend.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.txt_document_item_desc.toggle(false);
						if (holder.txt_document_item_desc.isExpanded()) {
							holder.txt_document_item_expend.setText(R.string.item_document_close_desc);
						} else {
							holder.txt_document_item_expend.setText(R.string.item_document_open_desc);
						}
					}
				});

				// The image view is tagged with its URL and given the default picture before
				// loading, so a recycled row never shows the previous row's image.
				String imageUrl = mList.get(position).getPreviewImage();

				ImageView imageView = holder.img_document_item;
				imageView.setTag(imageUrl);
				imageView.setImageResource(R.drawable.img_document_default);

				if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
					// The callback looks the view up by URL, so a row that has since been recycled
					// for another URL is not updated.
					Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl, new ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								if (imageDrawable != null) {
									imageViewByTag.setImageBitmap(imageDrawable);
								}
							}
						}
					});
					// A bitmap already held by the loader is shown at once, without waiting for
					// the callback.
					if (cachedImage != null) {
						imageView.setImageBitmap(cachedImage);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return convertView;
		}
	}

	/**
	 * Registers the task under its URL before starting it, so pause and clearDownload can find it.
	 * The thread-pool executor lets several downloads run side by side.
	 */
	private void downloadDocumentV2(EntityDocument obj) {
		AsyncDownloadDocument asyncDownloadDocument = new AsyncDownloadDocument();
		asyncDownloadDocument.url = obj.getFileUrl();
		asyncDownloadDocument.fileID = obj.getFileID();
		mapDownload.put(obj.getFileUrl(), asyncDownloadDocument);
		asyncDownloadDocument.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Queues a download in DownloadTools' shared multi-task list unless the same URL is already
	 * queued, and then starts the multi-task download through obs.
	 */
	private void downloadDocumentaaa(EntityDocument entityDocument) {
		boolean isExists = false;
		for (int k = 0; k < DownloadTools.listDownloadMultiTask.size(); k++) {
			if (entityDocument.getFileUrl().equals(DownloadTools.listDownloadMultiTask.get(k).getUrl())) {
				isExists = true;
				Util.LogD("已经在下载队列里面了");
				break;
			}
		}

		if (!isExists) {
			DownloadTools.EntityDownloadInfo mDownloadInfo = obs.GetEntityDownloadInfoInstance();
			mDownloadInfo.setEntityID(entityDocument.getFileID());
			mDownloadInfo.setType(2);
			mDownloadInfo.setUrl(entityDocument.getFileUrl());
			mDownloadInfo.setSaveDirPath(ConfigUtil.GetDocumentDirName());
			mDownloadInfo.setStatus(Enum_Download_Status.UNBEGIN);
			mDownloadInfo.setMultiTask(true);
			mDownloadInfo.setTitle(entityDocument.getSubject());
			mDownloadInfo.setSaveName(FileUtil.getFileNameFromUrl(entityDocument.getFileUrl()));

			// Adds are made under the list's own monitor, the same lock the handler holds when it
			// removes finished tasks.
			synchronized (DownloadTools.listDownloadMultiTask) {
				DownloadTools.listDownloadMultiTask.add(mDownloadInfo);
			}

			if (DownloadTools.listDownloadMultiTask.size() > 0) {
				Util.LogE("启动一个多任务下载");
				obs.startDownload(true);
			}
		}
	}

	/**
	 * Stops the document download service, then restarts it with a new DownloadTools when there is
	 * internet and the service is not running. It always leaves
	 * DownloadDocumentService.toolsDownloadDoc non-null and adopts it as obs, then registers a
	 * content observer and a listener that forwards download events to the handler.
	 */
	private void BindDownloadObserve() {
		Constant.mContext = this;
		stopService(new Intent(this, DownloadDocumentService.class));

		if (Util.hasInternet(this) && !Util.isServiceRunning(this, "com.mirerio.mix.service.DownloadDocumentService")) {
			DownloadDocumentService.toolsDownloadDoc = new DownloadTools((DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE), this);
			Intent serviceIntent = new Intent(this, DownloadDocumentService.class);
			this.startService(serviceIntent);
		}

		if (DownloadDocumentService.toolsDownloadDoc == null) {
			DownloadDocumentService.toolsDownloadDoc = new DownloadTools((DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE), this);
		}
		obs = DownloadDocumentService.toolsDownloadDoc;

		downloadObserver = obs.new DownloadChangeObserver(null);
		getContentResolver().registerContentObserver(DownloadTools.CONTENT_URI, true, downloadObserver);

		// The listener methods only post messages: 0 for progress, 1 for a completed download id,
		// 2 for a stop, 3 for a stopped download id. All view work is done in handleMessage.
		obs.setOnDownloadListener(new DownloadTools.OnDownloadListener() {
			@Override
			public void OnProgressChangedSingle(long BYTES_DOWNLOADED_SO_FAR, long TOTAL_SIZE_BYTES, long downloadId, String entityID) {
			}

			@Override
			public void OnComplete(long downloadID) {
				Util.LogE("下完了:" + downloadID);
				Message message = handler.obtainMessage(1, downloadID);
				handler.sendMessage(message);
			}

			@Override
			public void OnProgressChangedMultiTask() {
				Message message = handler.obtainMessage(0);
				handler.sendMessage(message);

			}

			@Override
			public void OnStopChanged(boolean isTotalStop) {
				Message message = handler.obtainMessage(2);
				handler.sendMessage(message);
			}

			@Override
			public void OnStopTask(long downloadId) {
				Message message = handler.obtainMessage(3, downloadId);
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Created on the main thread along with the activity, so its messages are handled on the main
	 * looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {// 此方法在ui线程运行
			switch (msg.what) {
			// 正在下载
			case 0:
				// Walks every running multi-task download and writes its percent into the row
				// tagged with the same file id.
				Iterator<Entry<Long, EntityDownloadInfo>> iter;
				boolean isDownloadComplete;
				synchronized (DownloadTools.mapDownloadResult) {
					iter = DownloadTools.mapDownloadResult.entrySet().iterator();

					isDownloadComplete = false;
				}
				while (iter.hasNext()) {
					Entry<Long, EntityDownloadInfo> entry = iter.next();
					if (entry.getValue().isMultiTask() && entry.getValue().getStatus() == Enum_Download_Status.RUNNING) {
						String fileID = entry.getValue().getEntityID();
						long curBytes = entry.getValue().getCurBytesLength();
						long totalBytes = entry.getValue().getTotalBytesLength();

						Util.LogE("进度:" + entry.getKey() + "," + entry.getValue().getTitle() + "," + curBytes + "," + totalBytes);

						double progress;
						// 计算当前下载进度
						if (totalBytes == 0) {
							progress = 0;
						} else {
							progress = curBytes * 100.0 / totalBytes;
						}
						TextView txt_document_item_downloadprogress = (TextView) mListView.findViewWithTag(fileID);
						if (txt_document_item_downloadprogress != null) {
							txt_document_item_downloadprogress.setText((int) progress + "%");
						}
					}
				}

				if (isDownloadComplete) {
					mAdapter.notifyDataSetChanged();
				}

				// Queued progress messages are dropped, because this pass already shows the latest
				// counts.
				handler.removeMessages(0);
				break;
			// 下载完成
			case 1:
				// A completed download shows a success or failure toast, reports the count on
				// success, then removes the entry from the result map and the matching task, by
				// download id, from the shared task list.
				long downloadID = (Long) msg.obj;

				EntityDownloadInfo entityDownloadInfo = DownloadTools.mapDownloadResult.get(downloadID);

				if (entityDownloadInfo.isSuccessDownlaod()) {
					Toast.makeText(Constant.mContext, String.format(getString(R.string.course_chapter_download_success), entityDownloadInfo.getTitle()), 3000).show();
					// 增加下载次数
					AsyncAddDocDownloadCount asyncAddDocDownloadCount = new AsyncAddDocDownloadCount();
					asyncAddDocDownloadCount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entityDownloadInfo.getEntityID());
				} else {
					Toast.makeText(Constant.mContext, String.format(getString(R.string.course_chapter_download_failed), entityDownloadInfo.getTitle()), 3000).show();
				}

				DownloadTools.mapDownloadResult.remove(entityDownloadInfo.getDownloadID());
				synchronized (DownloadTools.listDownloadMultiTask) {
					for (int i = 0; i < DownloadTools.listDownloadMultiTask.size(); i++) {
						if (DownloadTools.listDownloadMultiTask.get(i).getDownloadID() == entityDownloadInfo.getDownloadID()) {
							DownloadTools.listDownloadMultiTask.remove(i);
							break;
						}
					}
				}
				// Rebinding the rows re-reads the disk state, so the row switches to the open or
				// download button.
				mAdapter.notifyDataSetChanged();
				handler.removeMessages(1);
				break;
			case 2:
				handler.removeMessages(2);
				break;
			case 3:
				// A stopped download is announced by title when its entry is still in the result
				// map; the rows are redrawn either way.
				long downloadId = (Long) msg.obj;
				EntityDownloadInfo info = DownloadTools.mapDownloadResult.get(downloadId);
				if (info != null) {
					Toast.makeText(Constant.mContext, String.format(getString(R.string.common_download_stop), info.getTitle()), 3000).show();
				}
				mAdapter.notifyDataSetChanged();
				handler.removeMessages(3);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private static class ViewHolder {
		private LinearLayout layout_document_item_download_info;
		private ImageView img_document_item_download_pause;
		private TextView txt_document_item_downloadprogress;

		private ImageView img_document_item;
		private TextView txt_document_item_filetype;
		private ImageView img_document_item_open_download_file;
		private TextView txt_document_item_title;
		private TextView txt_document_item_downloadcount;
		private TextView txt_document_item_filesize;
		private TextView txt_document_item_expend;
		private ExpandableTextView txt_document_item_desc;
	}

	/**
	 * Reports one download of the file id given as params[0]; the service result is not used.
	 */
	class AsyncAddDocDownloadCount extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			return ManagerDocument.AddDocDownloadCount(DocumentActivity.this, params[0]);
		}

	}

	/**
	 * Downloads one document URL straight to the documents folder, writing to "name.tmp" and
	 * renaming it to the final name on success. It reports progress to the row tagged with fileID.
	 */
	class AsyncDownloadDocument extends AsyncTask<String, Integer, String> {
		String url = "";
		String fileID = "";
		// 停止下载标志=true表示停止下载
		boolean isStopDownload = false;
		int progress = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The file is fetched only when HttpUtil reports status 200 for the URL; any other
				// status returns "control_error".
				int resStatus = HttpUtil.getRespStatus(url);
				if (resStatus == HttpStatus.SC_OK) {
					progress = 0;
					// 下载的当前长度
					int downloadlen = 0;
					int len;
					HttpClient client = new DefaultHttpClient();
					String fileName = FileUtil.getFileNameFromUrl(url);
					File ff = new File(ConfigUtil.GetDocumentAbsPath() + fileName);
					File tmpFile = new File(ConfigUtil.GetDocumentAbsPath() + fileName + ".tmp");
					// Old final and partial files are removed first, so the row cannot show an
					// open button for a stale copy while the new download runs.
					if (ff.exists()) {
						ff.delete();
					}
					if (tmpFile.exists()) {
						tmpFile.delete();
					}
					HttpGet httpGet = new HttpGet();
					httpGet.setURI(new URI(url));
					HttpResponse response = client.execute(httpGet);
					HttpEntity entity = response.getEntity();
					// Total length as the server reports it; the percent below is measured against
					// it.
					double fileSize = entity.getContentLength();
					InputStream in = entity.getContent();
					FileOutputStream out = new FileOutputStream(tmpFile);
					byte buf[] = new byte[1024];

					// 循环读数据
					while ((len = in.read(buf)) != -1) {
						// Connectivity is checked before each 1 KiB chunk is written; losing it
						// deletes the partial file and ends with "control_error".
						if (!Util.hasInternet(DocumentActivity.this)) {
							out.close();
							tmpFile.delete();
							in.close();
							return "control_error";
						}

						out.write(buf, 0, len);
						downloadlen += len;

						// Percent of bytes so far: 3072 of 4096 bytes gives 75.
						progress = (int) (downloadlen * 100.0 / fileSize);
						publishProgress(progress);// 更新下载进度
					}
					in.close();
					out.close();

					// The final name appears only after the whole stream is written, so getView
					// treats the final file's existence as a finished download.
					tmpFile.renameTo(ff);
					return "control_success";

				} else {
					return "control_error";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "control_error";
			} finally {
				System.gc();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			TextView txt_document_item_downloadprogress = (TextView) mListView.findViewWithTag(fileID);
			if (txt_document_item_downloadprogress != null) {
				txt_document_item_downloadprogress.setText(progress + "%");
			}
		}

		/**
		 * Runs after cancel() instead of onPostExecute; it deletes both files for the URL and
		 * drops the task from mapDownload.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();

			String fileName = FileUtil.getFileNameFromUrl(url);
			File ff = new File(ConfigUtil.GetDocumentAbsPath() + fileName);
			File tmpFile = new File(ConfigUtil.GetDocumentAbsPath() + fileName + ".tmp");
			if (ff.exists()) {
				ff.delete();
			}
			if (tmpFile.exists()) {
				tmpFile.delete();
			}

			mapDownload.remove(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The download count is reported before the result is checked, so it is sent for both
			// outcomes.
			AsyncAddDocDownloadCount asyncAddDocDownloadCount = new AsyncAddDocDownloadCount();
			asyncAddDocDownloadCount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileID);

			String fileName = FileUtil.getFileNameFromUrl(url);
			if (result.equals("control_success")) {
				Util.createToast(DocumentActivity.this, fileName + "下载完成!", 2000).show();
				// Rebinding lets getView find the renamed file and show the open button.
				mAdapter.notifyDataSetChanged();
			} else {
				Util.createToast(DocumentActivity.this, fileName + "下载失败!", 2000).show();
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Loads one page of documents with the current shared query. isRefresh selects between
	 * replacing the list (page 1) and appending to it (the next page).
	 */
	class AsyncLoadDocument extends AsyncTask<Void, Void, String> {
		boolean isRefresh = false;
		int preLoadDataCount = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (isRefresh) {
					// Scrolls back to the top before a refresh; any failure doing so is only
					// logged.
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
			// The row count is taken before the request, so a load-more that adds nothing can be
			// detected afterwards.
			preLoadDataCount = GlobalData.listDocument.size();

			// Filter, sort and category come from the shared static fields, so a menu change made
			// while a load is running applies to the next request.
			return ManagerDocument.GetDocumentList(Constant.mContext, WebserviceMethodFactory.FILTER_DOCUMENT, WebserviceMethodFactory.SORT_DOCUMENT, WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID,
					isRefresh, "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (isRefresh) {
					// The list's refresh or load-more indicator is ended first, whether the load
					// worked or not.
					mListView.onRefreshComplete();
				} else {
					mListView.onLoadMoreComplete();
				}

				if (result.equals("success")) {

					// A refresh installs a fresh adapter, which drops old rows and their mExpanded
					// state.
					if (isRefresh) {
						mAdapter.mList.clear();
						mAdapter = null;
						mAdapter = new AdapterDocument(new ArrayList<EntityDocument>());
						mListView.setAdapter(mAdapter);
					}

					mAdapter.mList = (ArrayList<EntityDocument>) GlobalData.listDocument.clone();
					if (isRefresh) {
						// After a refresh, fewer rows than a full page means there is nothing more
						// to load; with a page size of 10, 7 rows turns load-more off.
						if (mAdapter.getCount() < WebserviceMethodFactory.PAGESIZE_DOCUMENT) {
							mListView.setCanLoadMore(false);
						} else {
							mListView.setCanLoadMore(true);
						}
					} else {
						// 如果返回的数据没有增加则不进行加载更多
						if (preLoadDataCount == GlobalData.listDocument.size()) {
							mListView.setCanLoadMore(false);
						} else {
							mListView.setCanLoadMore(true);
						}
					}
					// The list footer is redrawn to match the load-more state just chosen.
					mListView.changeEndViewByState();

					mAdapter.notifyDataSetChanged();
					// An empty result hides the list and shows the no-result panel.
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
					// A failed refresh shows the no-result panel; a failed load-more rolls the
					// page back so the next attempt asks for the same page.
					if (isRefresh) {
						mListView.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					} else {
						WebserviceMethodFactory.PAGEINDEX_DOCUMENT--;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Builds the category tree adapter only once and keeps it in GlobalData.treeAdapterDocument;
	 * later runs reuse it and only attach it to the menu list.
	 */
	class AsyncLoadTypes extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			if (GlobalData.treeAdapterDocument == null) {
				String result = ManagerDocument.GetDocumentCatlog(Constant.mContext);
				// When the catalog request fails, no adapter is stored, so the next run tries
				// again.
				if (!"success".equals(result))
					return result;
				// The tree is built from the root node of the fetched document types, with
				// checkboxes, open and closed icons, and expand level 1.
				GlobalData.treeAdapterDocument = new DocumentCatalogAdapter(Constant.mContext, Node.GetDocumentTypesRootNode(DocumentActivity.this));
				GlobalData.treeAdapterDocument.setCheckBox(true);
				GlobalData.treeAdapterDocument.setExpandedCollapsedIcon(R.drawable.course_menu_types_close, R.drawable.course_menu_types_open);
				GlobalData.treeAdapterDocument.setExpandLevel(1);
				return result;
			} else {
				return "success";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The adapter is attached on the main thread, and only after a successful load.
				if (result.equals("success")) {
					list_document_menu_types.setAdapter(GlobalData.treeAdapterDocument);
				}
			} catch (Exception ex) {
			}
		}
	}

}
