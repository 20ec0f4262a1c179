/*
 * Runs a search screen over four kinds of content: courses, exams, documents and live sessions,
 * picked by searchType "1" to "4". The keyword and type come from the launching intent.
 * Pull-to-refresh and load-more each start an AsyncLoadSearch, which calls the matching
 * web-service manager. Paging, filter, sort and category values are read from static fields of
 * WebserviceMethodFactory. The results are then read from GlobalData lists and copied into
 * SearchAdapter, which draws rows for the current type. Courses and documents get drop-down
 * filter, sort and category menus; their category trees are loaded into GlobalData adapters.
 * Picking a locked document category asks for an access code, and a correct code is recorded in a
 * local table. Document rows can download files through AsyncDownloadDocument tasks, which are
 * tracked by URL in mapDownload and written to a ".tmp" file that is renamed when complete.
 */
package com.mirerio.mix.activity.main;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseCatalogAdapter;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.course.Node;
import com.mirerio.mix.activity.document.DocumentCatalogAdapter;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.live.LiveDetailActivity;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.entity.EntityDocument;
import com.mirerio.mix.entity.EntityExam;
import com.mirerio.mix.entity.EntityLive;
import com.mirerio.mix.util.AppUtil;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateUtil;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerCourse;
import com.mirerio.mix.webservice.ManagerDocument;
import com.mirerio.mix.webservice.ManagerExam;
import com.mirerio.mix.webservice.ManagerLive;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.ExpandableTextView;
import com.mirerio.mix.widget.ExpandableTextView.OnCollapseListener;
import com.mirerio.mix.widget.ExpandableTextView.OnExpandListener;
import com.mirerio.mix.widget.ExpandableTextView.OnLineListener;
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
 * One onClick serves every registered view: it compares the clicked view's id against each known
 * button and layout, so a new button needs both a setOnClickListener call and a branch there.
 */
public class SearchActivity extends BaseActivity implements OnClickListener {
	/**
	 * Each filter, sort, category or search action calls pull2RefreshManually on this list to load
	 * results again; the refresh listener set in init then starts a first-page query.
	 */
	private PullRefreshListView listSearch;
	// 课程
	private RelativeLayout layout_course_menu;
	private LinearLayout layout_course_types,
			layout_course_sort, layout_course_filter;
	private TextView tv_course_filter, tv_course_sort, tv_course_types;
	private LinearLayout layout_course_menu_types, layout_course_menu_sort,
			layout_course_menu_filter;
	/**
	 * Holds the five course filter buttons in the order bound in initCourseFilter; onClick loops
	 * over a fixed count of 5 here and 6 for the sort array, so those counts must match these
	 * sizes.
	 */
	private Button[] arr_btn_course_filter = new Button[5];
	/**
	 * The six course sort buttons; each one's untagged setTag value, not its array index, is what
	 * becomes SORT_COURSE.
	 */
	private Button[] arr_btn_course_sort = new Button[6];
	private ListView list_course_menu_types;
	// 文档
	private RelativeLayout layout_document_menu;
	private LinearLayout layout_document_menu_types, layout_document_menu_sort,
			layout_document_menu_filter, layout_document_filter,
			layout_document_sort, layout_document_types,
			layout_document_info_password;
	/**
	 * The seven document filter buttons; a button's array index is stored as FILTER_DOCUMENT, so
	 * index 0 is the "all" choice.
	 */
	private Button[] arr_btn_document_filter = new Button[7];
	/**
	 * The four document sort buttons; as with courses, the value stored as SORT_DOCUMENT comes
	 * from each button's untagged setTag value.
	 */
	private Button[] arr_btn_document_sort = new Button[4];
	private ListView list_document_menu_types;
	private TextView tv_document_filter, tv_document_sort, tv_document_types;
	private EditText txt_document_info_password;
	private Button btn_document_info_cancelpassword,
			btn_document_info_submitpassword;
	/**
	 * Access code of the locked category the user last picked; the submit button compares the
	 * typed text against it.
	 */
	private String curAccessCode = "";
	/**
	 * Category waiting to be unlocked; it is copied to DOCUMENT_MENU_CUR_TYPE_ID only after the
	 * correct code is entered, so a cancelled prompt leaves the current category as it was.
	 */
	private String pendingDocumentTypeId = "";

	private LinearLayout layout_widget_back, layout_no_result,
			layout_search_items, layout_condition_filter, layout_condition,
			layout_condition_course, layout_condition_document;
	private TextView txt_widget_btn_back;
	private ImageView btn_widget_search;
	private TextView tv_condition, tv_dialog_title;
	private EditText et_search_keyword;
	private Button btn_search_clear;
	private ImageButton btn_search;
	private Button btn_study_serach_course, btn_study_serach_exam,
			btn_study_serach_document, btn_study_serach_live;

	/**
	 * Row source for listSearch; its own type field decides which of its four lists is shown,
	 * separately from searchType.
	 */
	private SearchAdapter mAdapter;
	/**
	 * Replaced with a new task on every refresh and every load-more, because an AsyncTask can be
	 * executed only once.
	 */
	private AsyncLoadSearch asyncLoadSearch;
	private AsyncLoadTypesCourse asyncLoadTypesCourse;
	private AsyncLoadTypesDocument asyncLoadTypesDocument;
	/**
	 * Read by the listeners and tasks each time they run, so a type button changes the next query
	 * right away; the adapter's type follows only when the search button is pressed.
	 */
	private String searchType = "1";// 1表示课程，2表示考试，3表示文档，4表示直播
	private String keyword = "";

	/**
	 * Shared by course and document rows; its callbacks find their target ImageView by the URL tag
	 * set in the row handlers.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	// 直播需要用到的
	private int[] arrBg = { R.drawable.live_begin, R.drawable.live_playing,
			R.drawable.live_end };

	// 课程
	private static class ViewHolderCourse {
		/**
		 * Row views are looked up once when the row is inflated and stored here, so rebinding a
		 * recycled row needs no further findViewById calls.
		 */
		private ImageView img_course_item;
		private ImageView img_course_item_ismobile;
		private TextView txt_course_item_title;
		private TextView txt_course_item_people;
		private TextView txt_course_item_schedule;
		private TextView txt_course_item_time;
		private TextView txt_course_item_recommend;
		private TextView txt_course_item_latest;
		private RatingBar ratingbar_course_item;
	}

	// 考试
	private static class ViewHolderExamDoing {
		/**
		 * Exam rows keep their status badge in this image, set by background resource from the
		 * exam status.
		 */
		private ImageView img_exam_item;
		private TextView txt_exam_name;
		private TextView txt_exam_date;
		private TextView txt_exam_week;
		private TextView txt_exam_time;
	}

	// 文档
	private static class ViewHolderDocument {
		/**
		 * The document holder holds both the static fields and the download widgets, because one
		 * row can switch between the open, download and in-progress states.
		 */
		private ImageView img_document_item;
		private TextView txt_document_item_filetype;
		private TextView txt_document_item_title;
		private TextView txt_document_item_downloadcount;
		private TextView txt_document_item_filesize;
		private ExpandableTextView txt_document_item_desc;
		private TextView txt_document_item_expend;

		/**
		 * Shows the open icon or the download icon; its tag, 1 or 0, tells its click handler which
		 * of the two actions to take.
		 */
		private ImageView img_document_item_open_download_file;
		private ImageView img_document_item_download_pause;
		/**
		 * Progress panel shown while a ".tmp" file exists or a download has just been started from
		 * this row.
		 */
		private LinearLayout layout_document_item_download_info;
		private TextView txt_document_item_downloadprogress;
	}

	// 直播
	private static class ViewHolderLive {
		/**
		 * Background of this image is picked from arrBg by the live session status.
		 */
		private ImageView img_live;
		private TextView txt_course_item_title;
		private TextView txt_course_item_time;
	}

	/**
	 * The layout must be set before init because init and the filter setup look views up; the font
	 * call comes after init because tv_dialog_title is only found in initDocumentFilter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		init();
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back, tv_dialog_title);
	}

	/**
	 * Running document downloads keyed by file URL. Entries are added in downloadDocumentV2 and
	 * removed in onCancelled, and the whole map is emptied in clearDownload and onDestroy; the
	 * pause button finds its task here by the row's URL.
	 */
	private HashMap<String, AsyncDownloadDocument> mapDownload = new HashMap<String, AsyncDownloadDocument>();

	// 初始化文档筛选
	private void initDocumentFilter() {
		AppUtil.initDocumentTypesUnlockList(SearchActivity.this);

		// The dialog title is looked up here and not in init, so the font call in onCreate depends
		// on this method having run.
		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		layout_condition_document = (LinearLayout) findViewById(R.id.layout_condition_document);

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

		layout_document_filter.setOnClickListener(this);
		layout_document_sort.setOnClickListener(this);
		layout_document_types.setOnClickListener(this);
		// back
		layout_widget_back.setOnClickListener(this);
		list_document_menu_types.setItemsCanFocus(true);

		// Each filter and sort button gets two keyed tags, "filter" or "sort" plus its index;
		// onClick and the colour helpers read the type tag to tell which group was pressed.
		int i = 0;
		for (i = 0; i < arr_btn_document_filter.length; i++) {
			arr_btn_document_filter[i].setOnClickListener(this);
			arr_btn_document_filter[i]
					.setTag(R.id.tag_course_query_type, "filter");
			arr_btn_document_filter[i].setTag(R.id.tag_course_query_index, i);
		}
		for (i = 0; i < arr_btn_document_sort.length; i++) {
			arr_btn_document_sort[i].setOnClickListener(this);
			arr_btn_document_sort[i].setTag(R.id.tag_course_query_type, "sort");
			arr_btn_document_sort[i].setTag(R.id.tag_course_query_index, i);
		}

		// The untagged value is what onClick casts to Integer for SORT_DOCUMENT, so the first
		// button yields 1 and the second yields 0; this mapping is separate from the array index.
		arr_btn_document_sort[0].setTag(1);
		arr_btn_document_sort[1].setTag(0);
		arr_btn_document_sort[2].setTag(2);
		arr_btn_document_sort[3].setTag(3);

		list_document_menu_types
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clicks can only arrive once AsyncLoadTypesDocument has attached
						// treeAdapterDocument to this list, which happens only after a successful
						// load, so the adapter is set here.
						Node node = (Node) GlobalData.treeAdapterDocument
								.getItem(position);
						tv_document_types.setText(node.getText().toString());
						tv_document_types.setTextColor(getResources().getColor(
								R.color.common_blue));

						String typeId = node.getValue();

						// 查询有无解锁记录
						CommonDAO dao = CommonDAO.getInstance(SearchActivity.this);
						dao.openRead();
						Cursor cs = dao.get("document_unlockcode_record", null,
								"  MemberID=? and TypeID=? ",
								new String[] {
										GlobalData.curUser.MemberID,
										typeId },
								null, null, null);
						boolean isUnlock = cs.getCount() > 0;
						cs.close();
						dao.close();
						// A locked category with no record is not applied yet: its id and code are
						// stored and the password panel is shown, and the submit branch of onClick
						// finishes the selection.
						if (node.isLock() && !isUnlock) {
							pendingDocumentTypeId = typeId;
							curAccessCode = node.getAccessCode();
							// 显示密码输入框
							layout_document_info_password
									.setVisibility(View.VISIBLE);
						} else {
							// Open categories apply at once. Because the types header is selected
							// while its menu is open, showMenuDocument toggles the menu closed
							// before the list reloads.
							WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID = typeId;
							GlobalData.treeAdapterDocument
									.notifyDataSetChanged();
							showMenuDocument(layout_document_types);
							listSearch.pull2RefreshManually();
						}
					}
				});
		// 文档筛选
		int width = getResources().getDisplayMetrics().widthPixels;
		LayoutParams p = (LayoutParams) layout_document_menu_filter
				.getLayoutParams();
		p.width = width / 3;
		layout_document_menu_filter.setLayoutParams(p);
		// 文档排序
		LayoutParams p1 = (LayoutParams) layout_document_menu_sort
				.getLayoutParams();
		p1.width = width / 3;
		layout_document_menu_sort.setLayoutParams(p1);
		// 文档分类
		LayoutParams p2 = (LayoutParams) layout_document_menu_types
				.getLayoutParams();
		p2.width = width / 3 * 2;
		layout_document_menu_types.setLayoutParams(p2);

		// 显示分类
		asyncLoadTypesDocument = new AsyncLoadTypesDocument();
		// Runs on the thread pool so that this load and the course category load started in
		// initCourseFilter can proceed in parallel rather than queueing behind each other.
		asyncLoadTypesDocument.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

	// 显示赛选和排序颜色（课程）
	private void showFilterAndSortColorCourse(View v) {
		// Resets only the pressed group to black and copies the button's label into the matching
		// header. It then marks the header selected, so the following showMenuCourse call sees it
		// selected and closes the menu. Finally it colours the pressed button blue.
		int i = 0;
		if (v.getTag(R.id.tag_course_query_type).equals("filter")) {
			for (i = 0; i < arr_btn_course_filter.length; i++) {
				arr_btn_course_filter[i].setTextColor(getResources().getColor(
						R.color.Black));
			}
		}
		if (v.getTag(R.id.tag_course_query_type).equals("sort")) {
			for (i = 0; i < arr_btn_course_sort.length; i++) {
				arr_btn_course_sort[i].setTextColor(getResources().getColor(
						R.color.Black));
			}
		}

		if (v.getTag(R.id.tag_course_query_type).equals("filter")) {
			tv_course_filter.setText(((TextView) v).getText().toString());
			tv_course_filter.setTextColor(getResources().getColor(
					R.color.common_blue));
			layout_course_filter.setSelected(true);
			showMenuCourse(layout_course_filter);
		} else if (v.getTag(R.id.tag_course_query_type).equals("sort")) {
			tv_course_sort.setText(((TextView) v).getText().toString());
			tv_course_sort.setTextColor(getResources().getColor(
					R.color.common_blue));
			layout_course_sort.setSelected(true);
			showMenuCourse(layout_course_sort);
		}

		((Button) v).setTextColor(getResources().getColor(R.color.common_blue));
	}

	// 显示赛选和排序颜色（文档）
	private void showFilterAndSortColorDocument(View v) {
		// Same steps as the course version; here the group check sits inside each loop, so only
		// the pressed group is reset to black.
		int i = 0;
		for (i = 0; i < arr_btn_document_filter.length; i++) {
			if (v.getTag(R.id.tag_course_query_type).equals("filter")) {
				arr_btn_document_filter[i].setTextColor(getResources().getColor(
						R.color.Black));
			}
		}

		for (i = 0; i < arr_btn_document_sort.length; i++) {
			if (v.getTag(R.id.tag_course_query_type).equals("sort")) {
				arr_btn_document_sort[i].setTextColor(getResources().getColor(
						R.color.Black));
			}
		}

		if (v.getTag(R.id.tag_course_query_type).equals("filter")) {
			tv_document_filter.setText(((TextView) v).getText().toString());
			tv_document_filter.setTextColor(getResources().getColor(
					R.color.common_blue));
			layout_document_filter.setSelected(true);
			showMenuDocument(layout_document_filter);
		} else if (v.getTag(R.id.tag_course_query_type).equals("sort")) {
			tv_document_sort.setText(((TextView) v).getText().toString());
			tv_document_sort.setTextColor(getResources().getColor(
					R.color.common_blue));
			layout_document_sort.setSelected(true);
			showMenuDocument(layout_document_sort);
		}

		((Button) v).setTextColor(getResources().getColor(R.color.common_blue));
	}

	// 初始化课程筛选
	private void initCourseFilter() {
		// Binds the course filter, sort and category menus in the same way as initDocumentFilter,
		// but course categories have no lock or password step.
		layout_condition_course = (LinearLayout) findViewById(R.id.layout_condition_course);

		layout_course_menu_types = (LinearLayout) findViewById(R.id.layout_course_menu_types);
		layout_course_menu_sort = (LinearLayout) findViewById(R.id.layout_course_menu_sort);
		layout_course_menu_filter = (LinearLayout) findViewById(R.id.layout_course_menu_filter);
		layout_course_menu = (RelativeLayout) findViewById(R.id.layout_course_menu);
		list_course_menu_types = (ListView) findViewById(R.id.list_course_menu_types);
		tv_course_filter = (TextView) findViewById(R.id.tv_course_filter);
		tv_course_sort = (TextView) findViewById(R.id.tv_course_sort);
		tv_course_types = (TextView) findViewById(R.id.tv_course_types);
		layout_course_filter = (LinearLayout) findViewById(R.id.layout_course_filter);
		layout_course_sort = (LinearLayout) findViewById(R.id.layout_course_sort);
		layout_course_types = (LinearLayout) findViewById(R.id.layout_course_types);

		arr_btn_course_filter[0] = (Button) findViewById(R.id.btn_course_filter_all);
		arr_btn_course_filter[1] = (Button) findViewById(R.id.btn_course_filter_recommend);
		arr_btn_course_filter[2] = (Button) findViewById(R.id.btn_course_filter_new);
		arr_btn_course_filter[3] = (Button) findViewById(R.id.btn_course_filter_mobile);
		arr_btn_course_filter[4] = (Button) findViewById(R.id.btn_course_filter_uncomplete);

		arr_btn_course_sort[0] = (Button) findViewById(R.id.btn_course_sort_appraise_asc);
		arr_btn_course_sort[1] = (Button) findViewById(R.id.btn_course_sort_appraise_desc);
		arr_btn_course_sort[2] = (Button) findViewById(R.id.btn_course_sort_studentcount_asc);
		arr_btn_course_sort[3] = (Button) findViewById(R.id.btn_course_sort_studentcount_desc);
		arr_btn_course_sort[4] = (Button) findViewById(R.id.btn_course_sort_release_asc);
		arr_btn_course_sort[5] = (Button) findViewById(R.id.btn_course_sort_release_desc);

		layout_course_menu.setOnClickListener(this);
		layout_course_filter.setOnClickListener(this);
		layout_course_sort.setOnClickListener(this);
		layout_course_types.setOnClickListener(this);
		// back
		layout_widget_back.setOnClickListener(this);
		list_course_menu_types.setItemsCanFocus(true);

		int i = 0;
		for (i = 0; i < arr_btn_course_filter.length; i++) {
			arr_btn_course_filter[i].setOnClickListener(this);
			arr_btn_course_filter[i]
					.setTag(R.id.tag_course_query_type, "filter");
			arr_btn_course_filter[i].setTag(R.id.tag_course_query_index, i);
		}
		for (i = 0; i < arr_btn_course_sort.length; i++) {
			arr_btn_course_sort[i].setOnClickListener(this);
			arr_btn_course_sort[i].setTag(R.id.tag_course_query_type, "sort");
			arr_btn_course_sort[i].setTag(R.id.tag_course_query_index, i);
		}

		// Untagged sort values that onClick stores in SORT_COURSE. For example, the third button
		// (student count ascending) stores 3 and the fourth stores 2, so these values are not the
		// array positions.
		arr_btn_course_sort[0].setTag(1);
		arr_btn_course_sort[1].setTag(0);
		arr_btn_course_sort[2].setTag(3);
		arr_btn_course_sort[3].setTag(2);
		arr_btn_course_sort[4].setTag(4);
		arr_btn_course_sort[5].setTag(5);

		list_course_menu_types.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Course categories are applied directly; the value is kept in a static field, so
				// it stays set for later searches until another category is picked.
				Node node = (Node) GlobalData.treeAdapter.getItem(position);
				tv_course_types.setText(node.getText().toString());
				tv_course_types.setTextColor(getResources().getColor(
						R.color.common_blue));
				WebserviceMethodFactory.COURSE_MENU_CUR_TYPE_ID = node
						.getValue();
				GlobalData.treeAdapter.notifyDataSetChanged();
				showMenuCourse(layout_course_types);
				listSearch.pull2RefreshManually();
			}
		});
		// 课程筛选
		int width = getResources().getDisplayMetrics().widthPixels;
		LayoutParams p = (LayoutParams) layout_course_menu_filter
				.getLayoutParams();
		p.width = width / 3;
		layout_course_menu_filter.setLayoutParams(p);
		// 课程排序
		LayoutParams p1 = (LayoutParams) layout_course_menu_sort
				.getLayoutParams();
		p1.width = width / 3;
		layout_course_menu_sort.setLayoutParams(p1);
		// 课程分类
		LayoutParams p2 = (LayoutParams) layout_course_menu_types
				.getLayoutParams();
		p2.width = width / 3 * 2;
		layout_course_menu_types.setLayoutParams(p2);

		// 课程分类
		asyncLoadTypesCourse = new AsyncLoadTypesCourse();
		// Runs on the thread pool like the document category load, so the two catalog requests do
		// not wait on each other.
		asyncLoadTypesCourse.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

	// 显示二级菜单（课程）
	private void showMenuCourse(View v) {
		// Works as a toggle: tapping the header whose menu is open closes it, and tapping another
		// header switches the panel. Only the panel belonging to the tapped header is visible,
		// chosen by comparing view ids.
		if (v.isSelected()) {
			layout_course_menu.setVisibility(View.GONE);
			v.setSelected(false);
		} else {
			layout_course_menu.setVisibility(View.VISIBLE);
			layout_course_filter.setSelected(false);
			layout_course_sort.setSelected(false);
			layout_course_types.setSelected(false);
			v.setSelected(true);

			layout_course_menu_filter
					.setVisibility((v.getId() == layout_course_filter.getId()) ? View.VISIBLE
							: View.GONE);
			layout_course_menu_sort
					.setVisibility((v.getId() == layout_course_sort.getId()) ? View.VISIBLE
							: View.GONE);
			layout_course_menu_types
					.setVisibility((v.getId() == layout_course_types.getId()) ? View.VISIBLE
							: View.GONE);

		}
	}

	// 隐藏二级菜单(课程)
	private void hideMenuCourse() {
		// Does nothing when the menu is already hidden, so it is safe to call on every touch.
		if (layout_course_menu.getVisibility() == View.VISIBLE) {
			layout_course_menu.setVisibility(View.GONE);
			layout_course_filter.setSelected(false);
			layout_course_sort.setSelected(false);
			layout_course_types.setSelected(false);
		}
	}

	// 显示二级菜单（文档）
	private void showMenuDocument(View v) {
		if (v.isSelected()) {
			layout_document_menu.setVisibility(View.GONE);
			v.setSelected(false);
		} else {
			layout_document_menu.setVisibility(View.VISIBLE);
			layout_document_filter.setSelected(false);
			layout_document_sort.setSelected(false);
			layout_document_types.setSelected(false);
			v.setSelected(true);
			layout_document_menu_filter
					.setVisibility((v.getId() == layout_document_filter.getId()) ? View.VISIBLE
							: View.GONE);
			layout_document_menu_sort
					.setVisibility((v.getId() == layout_document_sort.getId()) ? View.VISIBLE
							: View.GONE);
			layout_document_menu_types
					.setVisibility((v.getId() == layout_document_types.getId()) ? View.VISIBLE
							: View.GONE);

		}
	}

	// 隐藏二级菜单(文档)
	private void hideMenuDocument() {
		if (layout_document_menu.getVisibility() == View.VISIBLE) {
			layout_document_menu.setVisibility(View.GONE);
			layout_document_filter.setSelected(false);
			layout_document_sort.setSelected(false);
			layout_document_types.setSelected(false);
		}
	}

	/**
	 * Only touches that no child view consumes reach here; such a touch closes both drop-down
	 * menus before the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 隐藏菜单
		hideMenuCourse();
		hideMenuDocument();
		return super.onTouchEvent(event);
	}

	private void init() {
		// Expects extras on the launching intent; a missing keyword defaults to "" and a missing
		// type defaults to "1" (courses).
		Bundle b = getIntent().getExtras();
		keyword = b.getString("keyword", "");
		searchType = b.getString("searchtype", "1");

		// Row inflation and several toasts use this static context, so it is pointed at this
		// screen before any list work starts.
		Constant.mContext = this;
		listSearch = (PullRefreshListView) findViewById(R.id.list_search);
		layout_no_result = (LinearLayout) findViewById(R.id.layout_no_result);
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("搜索");
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);

		layout_condition = (LinearLayout) findViewById(R.id.layout_condition);
		layout_condition_filter = (LinearLayout) findViewById(R.id.layout_condition_filter);
		tv_condition = (TextView) findViewById(R.id.tv_condition);
		et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
		btn_search_clear = (Button) findViewById(R.id.btn_search_clear);
		btn_search = (ImageButton) findViewById(R.id.btn_search);

		layout_search_items = (LinearLayout) findViewById(R.id.layout_search_items);

		btn_study_serach_course = (Button) findViewById(R.id.btn_study_serach_course);
		btn_study_serach_exam = (Button) findViewById(R.id.btn_study_serach_exam);
		btn_study_serach_document = (Button) findViewById(R.id.btn_study_serach_document);
		btn_study_serach_live = (Button) findViewById(R.id.btn_study_serach_live);

		layout_widget_back.setOnClickListener(this);
		layout_condition_filter.setOnClickListener(this);
		btn_search_clear.setOnClickListener(this);
		btn_search.setOnClickListener(this);

		btn_study_serach_course.setOnClickListener(this);
		btn_study_serach_document.setOnClickListener(this);
		btn_study_serach_exam.setOnClickListener(this);
		btn_study_serach_live.setOnClickListener(this);

		et_search_keyword.setText(keyword);
		et_search_keyword.setSelection(keyword.length());

		// "1" to "3" map to the course, exam and document labels; any other value shows the live
		// label.
		tv_condition
				.setText(searchType.equals("1") ? "课程" : searchType.equals("2") ? "考试"
						: searchType.equals("3") ? "文档" : "直播");

		// The adapter's type is fixed here and changed again only by the search button, so type
		// buttons alone do not switch which list is drawn.
		mAdapter = new SearchAdapter();
		mAdapter.type = searchType;
		listSearch.setAdapter(mAdapter);
		listSearch.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh turns load-more back on and resets the current type's page index to 1,
				// so the query starts from the first page.
				listSearch.setCanLoadMore(true);
				if (searchType.equals("1"))
					WebserviceMethodFactory.PAGEINDEX_COURSE = 1;
				else if (searchType.equals("2"))
					WebserviceMethodFactory.PAGEINDEX_EXAM_DOING = 1;
				else if (searchType.equals("3"))
					WebserviceMethodFactory.PAGEINDEX_DOCUMENT = 1;
				else if (searchType.equals("4"))
					WebserviceMethodFactory.PAGEINDEX_LIVE = 1;
				asyncLoadSearch = new AsyncLoadSearch();
				asyncLoadSearch.isRefresh = true;
				asyncLoadSearch.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}
		});
		listSearch.setOnLoadListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {

				// Load-more raises the current type's page index before the query; onPostExecute
				// lowers it again if the load fails, so a retry asks for the same page.
				if (searchType.equals("1"))
					WebserviceMethodFactory.PAGEINDEX_COURSE++;
				else if (searchType.equals("2"))
					WebserviceMethodFactory.PAGEINDEX_EXAM_DOING++;
				else if (searchType.equals("3"))
					WebserviceMethodFactory.PAGEINDEX_DOCUMENT++;
				else if (searchType.equals("4"))
					WebserviceMethodFactory.PAGEINDEX_LIVE++;
				asyncLoadSearch = new AsyncLoadSearch();
				asyncLoadSearch.isRefresh = false;
				asyncLoadSearch.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}
		});
		listSearch.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list reports positions one above the adapter index, so the first data row is
				// position 1 and maps to get(0). Any exception, such as from a click that maps
				// outside the list, is swallowed. Document rows do nothing on item click because
				// their actions are on the row's own buttons.
				try {
					if (searchType.equals("1")) {
						GlobalData.curCourseID = mAdapter.listCourse.get(
								position - 1).getCourseID();
						Util.startActivity(SearchActivity.this,
								CourseInfoActivity_2016_V1.class, false);
					} else if (searchType.equals("2")) {
						GlobalData.curExamID = mAdapter.listExam.get(
								position - 1).getTestingID();
						Util.startActivity(SearchActivity.this,
								ExamDetailActivity.class, false);
					} else if (searchType.equals("3")) {

					} else if (searchType.equals("4")) {
						GlobalData.curLiveID = mAdapter.listLive.get(
								position - 1).VCID;
						Util.startActivity(SearchActivity.this,
								LiveDetailActivity.class, false);
					}
				} catch (Exception e) {

				}
			}
		});
		// 初始化课程筛选
		initCourseFilter();
		// 初始化文档筛选
		initDocumentFilter();

		// Only the course and document types have filter bars. For exams and live sessions the
		// condition area is left as the layout defines it until a type button changes it.
		if (searchType.equals("1")) {
			layout_condition_document.setVisibility(View.GONE);
			layout_condition_course.setVisibility(View.VISIBLE);
			layout_condition.setVisibility(View.VISIBLE);
		} else if (searchType.equals("3")) {
			layout_condition_document.setVisibility(View.VISIBLE);
			layout_condition_course.setVisibility(View.GONE);
			layout_condition.setVisibility(View.VISIBLE);
		}

		// Enables refresh and auto load-more, scrolls to the top after each refresh, and hides the
		// list's end view until the first load.
		listSearch.setCanLoadMore(true);
		listSearch.setCanRefresh(true);
		listSearch.setAutoLoadMore(true);
		listSearch.setMoveToFirstItemAfterRefresh(true);
		listSearch.setDoRefreshOnUIChanged(false);
		listSearch.mEndRootView.setVisibility(View.GONE);

		// Searches at once only when a keyword was passed in; with an empty keyword the screen
		// waits for the search button.
		if (!keyword.equals(""))
			listSearch.pull2RefreshManually();
	}

	/**
	 * Cancels every running download (their onCancelled deletes the partial files) and drops the
	 * course category tree so the next opening loads it again. It also empties the adapter's
	 * lists.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		for (AsyncDownloadDocument task : mapDownload.values()) {
			task.cancel(true);
		}
		mapDownload.clear();
		GlobalData.treeAdapter = null;
		if (mAdapter != null) {
			mAdapter.listCourse.clear();
			mAdapter.listDocument.clear();
			mAdapter.listExam.clear();
			mAdapter.listLive.clear();
			mAdapter = null;
			System.gc();
		}

	}

	/**
	 * Back cancels downloads and empties the shared GlobalData result lists before closing; every
	 * other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isReturn = true;
			clearDownload();
			Util.finishActivity(SearchActivity.this);
		}
		return isReturn ? isReturn : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 百度手机统计
		StatService.onEvent(SearchActivity.this, "tap_search", "\u934f\u3125\u772c\u93bc\u6ec5\u50a8", 1);
	}

	/**
	 * The connectivity check comes first, so while offline every click, including back, clear and
	 * cancel, only shows the network error toast.
	 */
	@Override
	public void onClick(View v) {
		if (!Util.hasInternet(Constant.mContext)) {
			Util.createToast(SearchActivity.this, R.string.common_network_error,
					3000).show();
			return;
		}

		Util.LogD("点击了");
		// 筛选课程和排序
		int i = 0;
		// A filter button stores its array index, so for example the third button sets
		// FILTER_COURSE to 2. The colours and header are then updated and the list reloads.
		for (i = 0; i < 5; i++) {
			if (v.getId() == arr_btn_course_filter[i].getId()) {
				Util.LogE(v.getTag(R.id.tag_course_query_type).toString());
				if (v.getTag(R.id.tag_course_query_type).toString()
						.equals("filter"))
					WebserviceMethodFactory.FILTER_COURSE = i;
				showFilterAndSortColorCourse(v);
				listSearch.pull2RefreshManually();
				break;
			}
		}
		// A sort button stores its untagged Integer tag, set in initCourseFilter, rather than its
		// index.
		for (i = 0; i < 6; i++) {
			if (v.getId() == arr_btn_course_sort[i].getId()) {
				Util.LogE(v.getTag(R.id.tag_course_query_type).toString());
				if (v.getTag(R.id.tag_course_query_type).toString()
						.equals("sort"))
					WebserviceMethodFactory.SORT_COURSE = (Integer) v.getTag();
				showFilterAndSortColorCourse(v);
				listSearch.pull2RefreshManually();
				break;
			}
		}
		// 筛选文档和排序
		for (i = 0; i < arr_btn_document_filter.length; i++) {
			if (v.getId() == arr_btn_document_filter[i].getId()) {
				Util.LogE(v.getTag(R.id.tag_course_query_type).toString());
				if (v.getTag(R.id.tag_course_query_type).toString()
						.equals("filter"))
					WebserviceMethodFactory.FILTER_DOCUMENT = i;
				showFilterAndSortColorDocument(v);
				listSearch.pull2RefreshManually();
				break;
			}
		}
		for (i = 0; i < arr_btn_document_sort.length; i++) {
			if (v.getId() == arr_btn_document_sort[i].getId()) {
				Util.LogE(v.getTag(R.id.tag_course_query_type).toString());
				if (v.getTag(R.id.tag_course_query_type).toString()
						.equals("sort"))
					WebserviceMethodFactory.SORT_DOCUMENT = (Integer) v
							.getTag();
				showFilterAndSortColorDocument(v);
				listSearch.pull2RefreshManually();
				break;
			}
		}

		// Filter and sort buttons also fall through to this chain but match none of its ids, so
		// they end here with no further action.
		if (v.getId() == layout_widget_back.getId()) {
			clearDownload();
			Util.finishActivity(this);
		} else if (v.getId() == layout_condition_filter.getId()) {
			if (layout_search_items.getVisibility() == View.GONE)
				layout_search_items.setVisibility(View.VISIBLE);
			else
				layout_search_items.setVisibility(View.GONE);
		} else if (v.getId() == btn_study_serach_course.getId()) {
			// A type button only changes searchType, the label and which condition bar is visible.
			// No query runs until the search button is pressed.
			searchType = "1";
			tv_condition.setText("课程");
			layout_search_items.setVisibility(View.GONE);
			layout_condition_document.setVisibility(View.GONE);
			layout_condition_course.setVisibility(View.VISIBLE);
			layout_condition.setVisibility(View.VISIBLE);
		} else if (v.getId() == btn_study_serach_exam.getId()) {
			// Exams and live sessions have no filter or sort menus, so the whole condition bar is
			// hidden.
			searchType = "2";
			tv_condition.setText("考试");
			layout_search_items.setVisibility(View.GONE);
			layout_condition.setVisibility(View.GONE);
		} else if (v.getId() == btn_study_serach_document.getId()) {
			searchType = "3";
			tv_condition.setText("文档");
			layout_search_items.setVisibility(View.GONE);
			layout_condition_document.setVisibility(View.VISIBLE);
			layout_condition_course.setVisibility(View.GONE);
			layout_condition.setVisibility(View.VISIBLE);
		} else if (v.getId() == btn_study_serach_live.getId()) {
			searchType = "4";
			tv_condition.setText("直播");
			layout_search_items.setVisibility(View.GONE);
			layout_condition.setVisibility(View.GONE);
		} else if (v.getId() == btn_search.getId()) {
			// Takes the trimmed keyword and resets all four page indexes so any type starts at
			// page 1. The adapter is emptied and given the current type before the reload, so
			// getView draws from the list the new results will fill.
			keyword = et_search_keyword.getText().toString().trim();
			WebserviceMethodFactory.PAGEINDEX_COURSE = 1;
			WebserviceMethodFactory.PAGEINDEX_EXAM_DOING = 1;
			WebserviceMethodFactory.PAGEINDEX_DOCUMENT = 1;
			WebserviceMethodFactory.PAGEINDEX_LIVE = 1;
			mAdapter.clear();
			mAdapter.type = searchType;
			listSearch.pull2RefreshManually();
		} else if (v.getId() == btn_search_clear.getId()) {
			// Only the text box is emptied; the stored keyword stays until the next search.
			et_search_keyword.setText("");
		} else if (v.getId() == layout_course_filter.getId()
				|| v.getId() == layout_course_sort.getId()
				|| v.getId() == layout_course_types.getId()) {
			showMenuCourse(v);
		} else if (v.getId() == layout_document_filter.getId()
				|| v.getId() == layout_document_sort.getId()
				|| v.getId() == layout_document_types.getId()) {
			showMenuDocument(v);
		} else if (v.getId() == btn_document_info_cancelpassword.getId()) {
			txt_document_info_password.setText("");
			layout_document_info_password.setVisibility(View.GONE);
		} else if (v.getId() == btn_document_info_submitpassword.getId()) {
			// 验证密码提交
			if (txt_document_info_password.getText().toString()
					.equals(curAccessCode)) {
				// The typed text must equal the node's access code exactly. A match applies the
				// pending category.
				WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID = pendingDocumentTypeId;
				// 插入解锁记录
				CommonDAO dao = CommonDAO.getInstance(SearchActivity.this);
				// Stores an unlock record for this member and category, so the query in the
				// category click listener finds it and skips the prompt next time.
				dao.openWrite();
				dao.insert("document_unlockcode_record", new String[] {
						"MemberID", "TypeID" }, new String[] {
						GlobalData.curUser.MemberID,
						WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID });
				dao.close();

				// 查询已解锁的列表
				AppUtil.initDocumentTypesUnlockList(SearchActivity.this);

				// Clears the lock flag on every cached tree node with this id, so the tree shows
				// the category as unlocked without loading the catalog again.
				for (i = 0; i < GlobalData.treeAdapterDocument.allsCache.size(); i++) {
					if (GlobalData.treeAdapterDocument.allsCache.get(i)
							.getValue()
							.equals(WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID)) {
						GlobalData.treeAdapterDocument.allsCache.get(i)
								.setLock(false);
					}
				}

				layout_document_info_password.setVisibility(View.GONE);
				GlobalData.treeAdapterDocument.notifyDataSetChanged();
				// Marks the types header selected so that the next call toggles the menu closed,
				// then reloads the list for the new category.
				layout_document_types.setSelected(true);
				showMenuDocument(layout_document_types);
				listSearch.pull2RefreshManually();
			} else {
				Util.createToast(Constant.mContext,
						R.string.document_typepwd_failed, 3000).show();
			}
			// The input is emptied after both a right and a wrong code, so a failed try starts
			// again from a blank field.
			txt_document_info_password.setText("");
		}
	}

	/**
	 * Holds a separate list for each of the four types; type picks which one getCount, getItem and
	 * getView use, and any other value gives an empty list.
	 */
	private class SearchAdapter extends BaseAdapter {
		/**
		 * Not assigned in this class; each row handler creates an inflater from Constant.mContext
		 * when it receives null.
		 */
		private LayoutInflater mInflater;
		public boolean SCROLL_STATE_FLING = false;
		private ArrayList<EntityCourseNew> listCourse = new ArrayList<EntityCourseNew>();
		private ArrayList<EntityDocument> listDocument = new ArrayList<EntityDocument>();
		private ArrayList<EntityLive> listLive = new ArrayList<EntityLive>();
		private ArrayList<EntityExam> listExam = new ArrayList<EntityExam>();
		/**
		 * Maps a row position to whether its description is expanded; the expand and collapse
		 * listeners write it.
		 */
		private final SparseBooleanArray mExpanded = new SparseBooleanArray();
		private String type = "1";

		/**
		 * Empties all four lists and redraws, so no rows of the old type show while a new search
		 * runs.
		 */
		public void clear() {
			listCourse.clear();
			listDocument.clear();
			listExam.clear();
			listLive.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return type.equals("1") ? listCourse.size() : type.equals("2") ? listExam.size() : type.equals("3") ? listDocument.size() : type.equals("4") ? listLive.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a type outside "1" to "4".
			return type.equals("1") ? listCourse.get(position) : (type.equals("2") ? listExam.get(position) : (type.equals("3") ? listDocument.get(position) : (type.equals("4") ? listLive.get(position) : null)));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Returns null when there are no rows; an exception from a handler is printed and also
			// gives null. A null view is passed on as convertView, so every call inflates a fresh
			// row.
			View view = null;
			if (getCount() == 0)
				return view;
			try {
				if (type.equals("1")) {
					view = handlerAdapterGetCourse(mInflater, position, view,
							listCourse);
				} else if (type.equals("2")) {
					Util.LogE("考试getview");
					view = handlerAdapterGetExam(mInflater, position, view,
							listExam);
				} else if (type.equals("3")) {
					view = handlerAdapterGetdocument(mInflater, position, view,
							listDocument, mExpanded);
				} else if (type.equals("4")) {
					view = handlerAdapterGetLive(mInflater, position, view,
							listLive);
				}
			} catch (Exception e) {
				e.printStackTrace();
				view = null;
			}
			return view;
		}
	}

	/**
	 * Reuses convertView and its holder when one is given, otherwise inflates item_course and
	 * stores a holder in its tag; a failure while binding views returns null.
	 */
	private View handlerAdapterGetCourse(LayoutInflater mInflater,
			int position, View convertView, ArrayList<EntityCourseNew> mList) {
		View view = null;
		try {
			if (mInflater == null)
				mInflater = LayoutInflater.from(Constant.mContext);
			ViewHolderCourse holder;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.item_course, null);
				holder = new ViewHolderCourse();
				try {
					holder.img_course_item = (ImageView) view
							.findViewById(R.id.img_course_item);
					holder.img_course_item_ismobile = (ImageView) view
							.findViewById(R.id.img_course_item_ismobile);
					holder.ratingbar_course_item = (RatingBar) view
							.findViewById(R.id.ratingbar_course_item);
					holder.txt_course_item_people = (TextView) view
							.findViewById(R.id.txt_course_item_people);
					holder.txt_course_item_time = (TextView) view
							.findViewById(R.id.txt_course_item_time);
					holder.txt_course_item_title = (TextView) view
							.findViewById(R.id.txt_course_item_title);
					holder.txt_course_item_schedule = (TextView) view
							.findViewById(R.id.txt_course_item_schedule);
					holder.txt_course_item_latest = (TextView) view
							.findViewById(R.id.txt_course_item_latest);
					holder.txt_course_item_recommend = (TextView) view
							.findViewById(R.id.txt_course_item_recommend);
					view.setTag(holder);
				} catch (Exception e) {
					return null;
				}
			} else {
				view = convertView;
				holder = (ViewHolderCourse) view.getTag();
			}

			// A value of 0 hides the "latest" badge and any other value shows it; the recommend
			// flag works the same way.
			if (mList.get(position).getIsLastest() == 0)
				holder.txt_course_item_latest.setVisibility(View.GONE);
			else
				holder.txt_course_item_latest.setVisibility(View.VISIBLE);

			if (mList.get(position).getIsRecommend() == 0)
				holder.txt_course_item_recommend.setVisibility(View.GONE);
			else
				holder.txt_course_item_recommend.setVisibility(View.VISIBLE);

			// The average score is cast to int, so 3.7 shows as progress 3.
			holder.ratingbar_course_item.setProgress((int) mList.get(position)
					.getCommentAvgScore());
			holder.txt_course_item_title.setText(mList.get(position)
					.getCourseName());
			// The count is joined to "" so that setText gets text and not an int, which TextView
			// would treat as a string resource id.
			holder.txt_course_item_people.setText(""
					+ mList.get(position).getStudyCount());
			holder.txt_course_item_schedule.setText(mList.get(position)
					.getProgress()
					+ "%");
			// Formats the add time as yyyy-MM-dd, with "--" passed as the fallback text.
			holder.txt_course_item_time.setText(DateUtil
					.getDateAndTimeByString(
							mList.get(position).getAddTime(),
							"yyyy-MM-dd", "--"));
			holder.img_course_item_ismobile
					.setVisibility(mList.get(position).isSupportMobile() ? View.VISIBLE
							: View.GONE);
			// 列表异步加载图片
			String imageUrl = mList.get(position).getCoursePicture();
			// Tagging the ImageView with its URL lets the loader callback find the row still
			// showing that URL through findViewWithTag. If the row has been rebound to another
			// URL, the lookup fails and the bitmap is not applied.
			ImageView imageView = holder.img_course_item;
			imageView.setTag(imageUrl);
			// The default picture is set first so a reused row never shows the previous item's
			// image while loading.
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.img_course_default));// 加载默认图片

			// URLs that yield no file name are not loaded, and the default picture stays.
			if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
				Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageDrawable,
													String imageUrl) {
								ImageView imageViewByTag = (ImageView) listSearch
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null
										&& imageDrawable != null) {
									imageViewByTag
											.setImageBitmap(imageDrawable);
								}
							}
						});
				// A bitmap returned at once comes from the loader's cache and is shown without
				// waiting for the callback.
				if (cachedImage != null) {
					imageView.setImageBitmap(cachedImage);
				}
			}

		} catch (Exception e) {
			view = null;
		}
		return view;
	}

	/**
	 * Here the parameter itself serves as convertView; a null view means a new item_exam_doing row
	 * is inflated.
	 */
	private View handlerAdapterGetExam(LayoutInflater mInflater, int position,
			View view, ArrayList<EntityExam> mList) {
		try {
			if (mInflater == null)
				mInflater = LayoutInflater.from(Constant.mContext);
			ViewHolderExamDoing holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.item_exam_doing, null);
				holder = new ViewHolderExamDoing();
				try {
					holder.img_exam_item = (ImageView) view
							.findViewById(R.id.img_exam_item);
					holder.txt_exam_date = (TextView) view
							.findViewById(R.id.txt_exam_date);
					holder.txt_exam_name = (TextView) view
							.findViewById(R.id.txt_exam_name);
					holder.txt_exam_time = (TextView) view
							.findViewById(R.id.txt_exam_time);
					holder.txt_exam_week = (TextView) view
							.findViewById(R.id.txt_exam_week);
					view.setTag(holder);
				} catch (Exception e) {
					return null;
				}
			} else {
				holder = (ViewHolderExamDoing) view.getTag();
			}
			// 加载数据

			holder.txt_exam_name.setText(mList.get(position).getTestingName());
			// With an empty week value, the date line shows full begin and end date-times, the
			// week is blank and the time line is INVISIBLE so it keeps its space. Otherwise the
			// date line shows dates only, the week text is filled and the time line shows the time
			// range.
			if (TextUtils.isEmpty(mList.get(position).getWeek().trim())) {
				holder.txt_exam_date
						.setText(String.format(
								getString(R.string.item_exam_doing_date),
								"" + mList.get(position).getBeginDate() + " "
										+ mList.get(position).getBeginTime(),
								mList.get(position).getEndDate() + " "
										+ mList.get(position).getEndTime()));
				holder.txt_exam_week.setText("");
				holder.txt_exam_time.setVisibility(View.INVISIBLE);
			} else {
				holder.txt_exam_date
						.setText(String.format(
								getString(R.string.item_exam_doing_date), mList
										.get(position).getBeginDate(), mList
										.get(position).getEndDate()));
				holder.txt_exam_week.setText(AppUtil.GetWeek(
						mList.get(position).getWeek(), this));
				holder.txt_exam_time.setVisibility(View.VISIBLE);
				holder.txt_exam_time
						.setText(String.format(
								getString(R.string.item_exam_doing_time),
								mList.get(position).getBeginTime(),
								mList.get(position).getEndTime()));
			}

			// 考试状态
			if (mList.get(position).getExamStatus() == 1) {
				// Statuses 1 to 5 each pick a badge; any other status leaves the background as it
				// was.
				holder.img_exam_item
						.setBackgroundResource(R.drawable.exam_registration);
			} else if (mList.get(position).getExamStatus() == 2) {
				holder.img_exam_item
						.setBackgroundResource(R.drawable.exam_begin);
			} else if (mList.get(position).getExamStatus() == 3) {
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_doing);
			} else if (mList.get(position).getExamStatus() == 4) {
				holder.img_exam_item
						.setBackgroundResource(R.drawable.exam_delayed);
			} else if (mList.get(position).getExamStatus() == 5) {
				holder.img_exam_item
						.setBackgroundResource(R.drawable.exam_complete);
			}

		} catch (Exception e) {
			view = null;
		}
		return view;
	}

	/**
	 * Same reuse pattern as the course rows; the date line reuses the exam date format string for
	 * the start and end dates.
	 */
	private View handlerAdapterGetLive(LayoutInflater mInflater, int position,
			View convertView, ArrayList<EntityLive> mList) {
		View view = null;
		try {
			if (mInflater == null)
				mInflater = LayoutInflater.from(Constant.mContext);
			ViewHolderLive holder;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.item_live, null);
				holder = new ViewHolderLive();
				holder.txt_course_item_time = (TextView) view
						.findViewById(R.id.txt_live_date);
				holder.txt_course_item_title = (TextView) view
						.findViewById(R.id.txt_live_name);
				holder.img_live = (ImageView) view
						.findViewById(R.id.img_live_item);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolderLive) view.getTag();
			}

			// 加载数据
			holder.txt_course_item_title.setText(mList.get(position).VCName);
			holder.txt_course_item_time
					.setText(String.format(
							getString(R.string.item_exam_doing_date), mList
									.get(position).StartDate, mList.get(
									position).EndDate));
			// The time view carries the session's VCID as its tag.
			holder.txt_course_item_time.setTag(mList.get(position).VCID);
			try {
				// VCStatus indexes arrBg directly, so 0 to 2 pick the start, playing and end
				// images. A status outside that range throws, and the catch shows the end image;
				// for example, status 5 shows live_end.
				holder.img_live.setBackgroundResource(arrBg[mList.get(position).VCStatus]);
			} catch (Exception e) {
				holder.img_live.setBackgroundResource(R.drawable.live_end);
			}

		} catch (Exception e) {
			view = null;
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * The parameters are final because the click, line and expand listeners created below capture
	 * them.
	 */
	private View handlerAdapterGetdocument(LayoutInflater mInflater,
			final int position, View convertView,
			final ArrayList<EntityDocument> mList,
			final SparseBooleanArray mExpanded) {
		View view = null;
		try {
			if (mInflater == null)
				mInflater = LayoutInflater.from(Constant.mContext);
			ViewHolderDocument holder;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.item_document, null);
				holder = new ViewHolderDocument();

				holder.img_document_item = (ImageView) view
						.findViewById(R.id.img_document_item);
				holder.txt_document_item_filetype = (TextView) view
						.findViewById(R.id.txt_document_item_filetype);
				holder.img_document_item_open_download_file = (ImageView) view
						.findViewById(R.id.img_document_item_open_download_file);
				holder.layout_document_item_download_info = (LinearLayout) view
						.findViewById(R.id.layout_document_item_download_info);
				holder.img_document_item_download_pause = (ImageView) view
						.findViewById(R.id.img_document_item_download_pause);
				holder.txt_document_item_downloadprogress = (TextView) view
						.findViewById(R.id.txt_document_item_downloadprogress);

				holder.txt_document_item_title = (TextView) view
						.findViewById(R.id.txt_document_item_title);
				holder.txt_document_item_downloadcount = (TextView) view
						.findViewById(R.id.txt_document_item_downloadcount);
				holder.txt_document_item_filesize = (TextView) view
						.findViewById(R.id.txt_document_item_filesize);
				holder.txt_document_item_expend = (TextView) view
						.findViewById(R.id.txt_document_item_expend);
				holder.txt_document_item_desc = (ExpandableTextView) view
						.findViewById(R.id.txt_document_item_desc);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolderDocument) view.getTag();
			}
			// 设置数据
			holder.txt_document_item_title
					.setText(mList.get(position).getSubject());
			holder.txt_document_item_filetype.setText(mList.get(position)
					.getFileType());
			holder.txt_document_item_downloadcount.setText(String.format(
					getString(R.string.item_document_downloadcount), mList
							.get(position).getDownloadTimes()));
			// The threshold is 1024 * 1024 = 1048576 bytes; for example, 500000 bytes is formatted
			// in KB and 2000000 bytes in MB.
			if (mList.get(position).getFileSize() >= 1024 * 1024) // 大于1M，文件大小以M为单位
				holder.txt_document_item_filesize.setText(Util
						.GetFileSizeForMB(mList.get(position).getFileSize()));
			else
				holder.txt_document_item_filesize.setText(Util
						.GetFileSizeForKB(mList.get(position).getFileSize()));
			// Tagged with the FileID so that AsyncDownloadDocument.onProgressUpdate can find this
			// text through findViewWithTag and update the percentage.
			holder.txt_document_item_downloadprogress.setTag(mList
					.get(position).getFileID());

			// 将下载按钮view暂存
			holder.img_document_item_open_download_file.setTag(mList.get(
					position).getFileID()
					+ mList.get(position).getFileID());
			// 读取下载与未下载状态
			String fileName = FileUtil.getFileNameFromUrl(mList.get(position)
					.getFileUrl());

			// Visibilities are reset on every bind because a reused row may still show the
			// previous file's progress panel.
			holder.img_document_item_open_download_file
					.setVisibility(View.VISIBLE);
			holder.layout_document_item_download_info.setVisibility(View.GONE);
			// The file counts as downloaded when its name from the URL exists in the document
			// folder. The button tag set above is replaced here by 1 or 0.
			if (FileUtil.IsFileExists(ConfigUtil.GetDocumentAbsPath()
					+ fileName)) {// 若已下载，则显示可打开
				holder.img_document_item_open_download_file
						.setImageResource(R.drawable.btn_document_open);
				holder.img_document_item_open_download_file.setTag(1);
				holder.img_document_item_open_download_file
						.setVisibility(View.VISIBLE);
			} else {// 未下载
				holder.img_document_item_open_download_file
						.setImageResource(R.drawable.btn_document_download);
				holder.img_document_item_open_download_file.setTag(0);
				// 判断是否有temp文件，有temp文件说明正在下载中
				if (FileUtil.IsFileExists(ConfigUtil.GetDocumentAbsPath()
						+ fileName + ".tmp")) {
					// A ".tmp" file exists only while AsyncDownloadDocument is writing it, so its
					// presence switches the row to the progress panel.
					holder.img_document_item_open_download_file
							.setVisibility(View.GONE);
					holder.layout_document_item_download_info
							.setVisibility(View.VISIBLE);
				}
			}

			// A final copy of the holder is needed because the anonymous listeners below refer to
			// it.
			final ViewHolderDocument document = holder;

			// 暂停下载
			holder.img_document_item_download_pause
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 暂停
							AsyncDownloadDocument as = mapDownload.get(mList
									.get(position).getFileUrl());
							// Pausing cancels the task; its onCancelled deletes both the final and
							// the ".tmp" file, so a later tap downloads from zero again.
							if (as != null)
								as.cancel(true);
							document.layout_document_item_download_info
									.setVisibility(View.GONE);
							document.txt_document_item_downloadprogress
									.setText("0%");
							document.img_document_item_open_download_file
									.setVisibility(View.VISIBLE);
						}
					});

			holder.img_document_item_open_download_file
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A tag of 1 opens the local file, and anything else starts a download
							// with its progress shown in this row.
							if (((Integer) v.getTag()) == 1) {
								// 弹出可打开菜单
								String fileName = ConfigUtil
										.GetDocumentAbsPath()
										+ FileUtil.getFileNameFromUrl(mList
												.get(position).getFileUrl()); // 文件保存路径
								// 打开文件
								openFiles(fileName, false);

							} else {
								// Hides the button and shows the progress panel at 0% right away,
								// before the task publishes any progress.
								v.setVisibility(View.GONE);
								document.layout_document_item_download_info
										.setVisibility(View.VISIBLE);
								document.txt_document_item_downloadprogress
										.setText("0%");
								// 异步方式下载文件
								downloadDocumentV2(mList.get(position));
							}
							String downloadurl = mList.get(position)
									.getFileUrl();
						}
					});

			// The expand label shows only when the description needs more than two lines.
			holder.txt_document_item_desc
					.SetOnLineListener(new OnLineListener() {
						@Override
						public void OnLineGet(int lines) {
							if (lines > 2) {
								document.txt_document_item_expend
										.setVisibility(View.VISIBLE);
							} else {
								document.txt_document_item_expend
										.setVisibility(View.GONE);
							}
						}
					});

			// The text and expand state are reset only when this view last showed a different
			// file, by comparing the desc tag with the FileID; rebinding the same file keeps its
			// current state.
			if (holder.txt_document_item_desc.getTag() == null
					|| !holder.txt_document_item_desc.getTag().toString()
					.equals(mList.get(position).getFileID().trim())) {
				holder.txt_document_item_expend
						.setText(R.string.item_document_open_desc);
				holder.txt_document_item_expend.setVisibility(View.GONE);
				// Sets unlimited lines and clears the widget's mInitialized and mExpanded fields
				// so the full text is laid out and measured again for the new file.
				holder.txt_document_item_desc.setMaxLines(Integer.MAX_VALUE);
				holder.txt_document_item_desc.mInitialized = false;
				holder.txt_document_item_desc.mExpanded = false;
				holder.txt_document_item_desc.setTag(mList.get(position)
						.getFileID());
				// The description is passed through Html.fromHtml, so HTML markup in it is
				// rendered rather than shown as text.
				holder.txt_document_item_desc.setText(Html.fromHtml(mList
						.get(position).getDescription().trim()));// 整段文字

			}
			holder.txt_document_item_desc
					.setOnExpandListener(new OnExpandListener() {
						@Override
						public void onExpand(ExpandableTextView view) {
							// Records the expand state by row position.
							mExpanded.put(position, true);
						}
					})
					.setOnCollapseListener(new OnCollapseListener() {
						@Override
						public void onCollapse(ExpandableTextView view) {
							mExpanded.put(position, false);
						}
					});
			holder.txt_document_item_desc.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the text toggles it only when it has more than two lines.
							// After the toggle, the label is set from isExpanded to read "close"
							// or "open".
							if (((ExpandableTextView) v).getLineCount() > 2) {
								document.txt_document_item_desc
										.toggle(false);
								if (document.txt_document_item_desc
										.isExpanded()) {
									document.txt_document_item_expend
											.setText(R.string.item_document_close_desc);
								} else {
									document.txt_document_item_expend
											.setText(R.string.item_document_open_desc);
								}
							}
						}
					});
			// The label toggles unconditionally, since it is only visible when the text is longer
			// than two lines.
			holder.txt_document_item_expend
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							document.txt_document_item_desc
									.toggle(false);
							if (document.txt_document_item_desc
									.isExpanded()) {
								document.txt_document_item_expend
										.setText(R.string.item_document_close_desc);
							} else {
								document.txt_document_item_expend
										.setText(R.string.item_document_open_desc);
							}
						}
					});

			// 列表异步加载图片
			String imageUrl = mList.get(position).getPreviewImage();
			// Same URL-tag and default-image steps as the course rows, using the document preview
			// image.
			ImageView imageView = holder.img_document_item;
			imageView.setTag(imageUrl);
			imageView.setImageResource(R.drawable.img_document_default);

			if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
				Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageDrawable,
													String imageUrl) {
								ImageView imageViewByTag = (ImageView) listSearch
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null
										&& imageDrawable != null) {
									imageViewByTag
											.setImageBitmap(imageDrawable);
								}
							}
						});
				if (cachedImage != null) {
					imageView.setImageBitmap(cachedImage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			view = null;
		}
		return view;
	}

	// 下载文档
	private void downloadDocumentV2(EntityDocument document) {
		AsyncDownloadDocument add = new AsyncDownloadDocument();
		add.url = document.getFileUrl();
		add.fileID = document.getFileID();
		mapDownload.put(document.getFileUrl(), add);
		add.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
	}

	// 取消所有下载并清空缓存列表
	private void clearDownload() {
		Iterator<Entry<String, AsyncDownloadDocument>> iter = mapDownload
				.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, AsyncDownloadDocument> entry = iter.next();
			entry.getValue().cancel(true);
		}
		mapDownload.clear();
		GlobalData.listCourse.clear();
		GlobalData.listDocument.clear();
		GlobalData.listExamDoing.clear();
		GlobalData.listLive.clear();
	}

	// 增加下载次数（文档）
	class AsyncAddDocDownloadCount extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			// Passes the first argument to the document manager's download-count call and returns
			// its result string.
			result = ManagerDocument.AddDocDownloadCount(SearchActivity.this,
					params[0]);
			return result;
		}

	}

	/**
	 * Fields url and fileID must be set before execute; url is used to build the file paths, and
	 * fileID is the tag used to find this download's progress text.
	 */
	class AsyncDownloadDocument extends AsyncTask<String, Integer, String> {
		String url = "";
		String fileID = "";
		boolean isStopDownload = false;
		int progress = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Any existing final and ".tmp" files are deleted first, so every download starts
				// from an empty file.
				progress = 0;
				HttpClient client = new DefaultHttpClient();
				String fileName = FileUtil.getFileNameFromUrl(url);
				File ff = new File(ConfigUtil.GetDocumentAbsPath() + fileName);
				File tmpFile = new File(ConfigUtil.GetDocumentAbsPath()
						+ fileName + ".tmp");
				if (ff.exists()) ff.delete();
				if (tmpFile.exists()) tmpFile.delete();

				HttpGet httpGet = new HttpGet();
				httpGet.setURI(new URI(url));
				HttpResponse response = client.execute(httpGet);
				// Any status other than 200 returns "control_error" before a file is created.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
					return "control_error";
				HttpEntity entity = response.getEntity();
				double fileSize = entity.getContentLength();
				InputStream in = entity.getContent();
				FileOutputStream out = new FileOutputStream(tmpFile);
				byte[] b = new byte[1024];
				int downloadlen = 0;
				while (true) {
					int len = in.read(b);
					if (len == -1) break;

					// Connectivity is checked after each 1024-byte read; going offline closes the
					// streams, deletes the ".tmp" file and returns "control_error".
					if (!Util.hasInternet(SearchActivity.this)) {
						out.close();
						tmpFile.delete();
						in.close();
						return "control_error";
					}
					out.write(b, 0, len);
					downloadlen += len;
					// The multiplication by 100L is done in long before dividing by the length.
					// For example, 512000 bytes of 2048000 gives 25.
					progress = (int) (downloadlen * 100L / fileSize);
					publishProgress(Integer.valueOf(progress));
				}
				in.close();
				out.close();
				// Only a fully read stream is renamed to the final name, so rows see a finished
				// file only after a complete download and see ".tmp" while it is in progress.
				tmpFile.renameTo(ff);
				return "control_success";
			} catch (Exception e) {
				e.printStackTrace();
				return "control_error";
			} finally {

				System.gc();
			}

		}

		/**
		 * Shows the task's progress field rather than the published values. The view is found by
		 * the fileID tag, so nothing updates while the row is off screen or bound to another file.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			TextView txtProgress = (TextView) listSearch
					.findViewWithTag(fileID);
			if (txtProgress != null) {
				txtProgress.setText(progress + "%");
			}
		}

		/**
		 * Per AsyncTask, a cancelled task gets this callback instead of onPostExecute. It removes
		 * any partial or final file and drops the map entry so the row can start over.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			String fileName = FileUtil.getFileNameFromUrl(url);
			File ff = new File(ConfigUtil.GetDocumentAbsPath() + fileName);
			File tmpFile = new File(ConfigUtil.GetDocumentAbsPath() + fileName + ".tmp");
			if (ff.exists()) ff.delete();
			if (tmpFile.exists()) tmpFile.delete();
			mapDownload.remove(url);
		}

		/**
		 * On success the adapter is refreshed so the row is drawn again, finds the final file and
		 * shows the open icon. On failure only a toast is shown.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String fileName = FileUtil.getFileNameFromUrl(url);
			if (result.equals("control_success")) {
				Util.createToast(SearchActivity.this,
						fileName + "下载完成!", 2000)
						.show();
				mAdapter.notifyDataSetChanged();
			} else {
				Util.createToast(SearchActivity.this,
						fileName + "下载失败!", 2000).show();
			}
		}
	}

	// 搜索
	class AsyncLoadSearch extends AsyncTask<Void, Void, String> {
		/**
		 * Selects onRefreshComplete or onLoadMoreComplete, and which rule decides whether more
		 * pages may load.
		 */
		boolean isRefresh = false;
		/**
		 * Size of the shared result list before the fetch; a load-more that leaves it unchanged
		 * means no new rows came back.
		 */
		int preLoadDataCount = 0;

		/**
		 * A refresh scrolls to the top first. The list is made visible and the no-result panel
		 * hidden, in case the last search showed it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (isRefresh) {
					listSearch.setSelection(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			listSearch.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			if (searchType.equals("1")) {
				preLoadDataCount = GlobalData.listCourse.size();
				result = ManagerCourse.GetCourseList(SearchActivity.this,
						WebserviceMethodFactory.FILTER_COURSE,
						WebserviceMethodFactory.SORT_COURSE,
						WebserviceMethodFactory.COURSE_MENU_CUR_TYPE_ID,
						isRefresh, keyword);
			} else if (searchType.equals("2")) {
				preLoadDataCount = GlobalData.listExamDoing.size();
				result = ManagerExam.GetExamList(SearchActivity.this, isRefresh, keyword);
			} else if (searchType.equals("3")) {
				preLoadDataCount = GlobalData.listDocument.size();
				result = ManagerDocument.GetDocumentList(SearchActivity.this,
						WebserviceMethodFactory.FILTER_DOCUMENT,
						WebserviceMethodFactory.SORT_DOCUMENT,
						WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID, isRefresh, keyword);
			} else if (searchType.equals("4")) {
				preLoadDataCount = GlobalData.listLive.size();
				result = ManagerLive.GetLiveList(SearchActivity.this,
						isRefresh, keyword);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (isRefresh)
					listSearch.onRefreshComplete();
				else
					listSearch.onLoadMoreComplete();

				// On "success" the shared list is copied with ArrayList.clone, so the adapter
				// keeps its own list object and a later clear of the GlobalData list does not
				// empty the rows on screen.
				if (result.equals("success")) {
					int size = 0;
					if (searchType.equals("1")) {
						size = GlobalData.listCourse.size();
						mAdapter.listCourse = (ArrayList<EntityCourseNew>) GlobalData.listCourse.clone();
					} else if (searchType.equals("2")) {
						size = GlobalData.listExamDoing.size();
						mAdapter.listExam = (ArrayList<EntityExam>) GlobalData.listExamDoing.clone();
					} else if (searchType.equals("3")) {
						size = GlobalData.listDocument.size();
						mAdapter.listDocument = (ArrayList<EntityDocument>) GlobalData.listDocument.clone();
					} else if (searchType.equals("4")) {
						size = GlobalData.listLive.size();
						mAdapter.listLive = (ArrayList<EntityLive>) GlobalData.listLive.clone();
					}

					// After a refresh, more pages are allowed only if a full page arrived; with
					// PAGESIZE_COURSE at 10, 7 rows disable load-more. After a load-more, an
					// unchanged size, for example 20 before and 20 after, disables it.
					if (isRefresh) {
						// 是否允许加载更多
						if (size < WebserviceMethodFactory.PAGESIZE_COURSE) {
							listSearch.setCanLoadMore(false);
						} else {
							listSearch.setCanLoadMore(true);
						}
					} else {
						// 是否允许加载更多
						if (preLoadDataCount == size) {
							listSearch.setCanLoadMore(false);
						} else {
							listSearch.setCanLoadMore(true);
						}
					}

					// The end view is updated to the new load-more state before the rows are
					// redrawn.
					listSearch.changeEndViewByState();
					mAdapter.notifyDataSetChanged();
					// An empty result hides the list and shows the no-result panel; any rows bring
					// the list back.
					if (size > 0) {
						if (listSearch.getVisibility() == View.GONE) {
							listSearch.setVisibility(View.VISIBLE);
						}
						layout_no_result.setVisibility(View.GONE);

					} else {
						listSearch.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
				} else {
					// Any result other than "success" keeps the current rows, steps a load-more
					// page index back and shows a toast.
					if (!isRefresh) {
						if (searchType.equals("1"))
							WebserviceMethodFactory.PAGEINDEX_COURSE--;
						else if (searchType.equals("2"))
							WebserviceMethodFactory.PAGEINDEX_EXAM_DOING--;
						else if (searchType.equals("3"))
							WebserviceMethodFactory.PAGEINDEX_DOCUMENT--;
						else if (searchType.equals("4"))
							WebserviceMethodFactory.PAGEINDEX_LIVE--;
					}
					Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 课程分类
	 */
	class AsyncLoadTypesCourse extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			// The category tree is built after a successful fetch and kept in GlobalData until this
			// screen is destroyed; meanwhile it is reused without loading again.
			if (GlobalData.treeAdapter == null) {
				// The catalog call must return "success" before the tree is built from the course
				// types root node.
				result = ManagerCourse.GetCourseCatlog(SearchActivity.this);
				if (!"success".equals(result))
					return result;
				GlobalData.treeAdapter = new CourseCatalogAdapter(SearchActivity.this, Node.GetCouseTypesRootNode(SearchActivity.this));

				// 设置节点是否有复选框
				GlobalData.treeAdapter.setCheckBox(true);
				GlobalData.treeAdapter
						.setExpandedCollapsedIcon(
								R.drawable.course_menu_types_close,
								R.drawable.course_menu_types_open);
				// Expand level 1 sets how deep the tree opens when first shown; the two icons mark
				// collapsed and expanded nodes.
				GlobalData.treeAdapter.setExpandLevel(1);
			} else {
				result = "success";
			}
			return result;
		}

		/**
		 * The adapter is attached only on success. Otherwise the category list stays empty, so its
		 * item listener never runs.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("success")) {
					list_course_menu_types
							.setAdapter(GlobalData.treeAdapter);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 文档分类
	 */
	class AsyncLoadTypesDocument extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			// Works like the course category load but for document types: the tree is built once
			// and kept in GlobalData, and later runs report "success" without fetching.
			if (GlobalData.treeAdapterDocument == null) {
				result = ManagerDocument.GetDocumentCatlog(Constant.mContext);
				if (!"success".equals(result))
					return result;
				GlobalData.treeAdapterDocument = new DocumentCatalogAdapter(Constant.mContext, Node.GetDocumentTypesRootNode(SearchActivity.this));
				// 设置节点是否有复选框
				GlobalData.treeAdapterDocument.setCheckBox(true);
				GlobalData.treeAdapterDocument
						.setExpandedCollapsedIcon(
								R.drawable.course_menu_types_close,
								R.drawable.course_menu_types_open);
				GlobalData.treeAdapterDocument.setExpandLevel(1);
			} else {
				result = "success";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Attaching the adapter makes the category item listener in initDocumentFilter
				// usable; until then the document category menu is empty.
				if (result.equals("success")) {
					list_document_menu_types.setAdapter(GlobalData.treeAdapterDocument);
				}
			} catch (Exception e) {

			}
		}
	}
}
