/*
 * Runs a search screen for courses, exams, documents and live sessions. The keyword and type come
 * from the launching intent or from the category labels under the search field. Each search runs
 * as an AsyncLoadSearch task, which calls a web-service manager; on success it copies the matching
 * shared GlobalData list into SearchAdapter. The adapter then builds one of four row layouts,
 * chosen by its type code. Paging is driven by static page counters in WebserviceMethodFactory: a
 * refresh resets the counter to 1 and a load-more raises it by one. Document rows can start file
 * downloads, tracked in mapDownload by URL, and the back key cancels every download and empties
 * the shared lists.
 */
package com.mirerio.mix.activity.main;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.live.LiveDetailActivity;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.entity.EntityDocument;
import com.mirerio.mix.entity.EntityExam;
import com.mirerio.mix.entity.EntityLive;
import com.mirerio.mix.service.DownloadTools;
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
import com.mirerio.mix.widget.PullRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as the click listener for the category labels, the clear icon, the keyword field and the
 * cancel label, all dispatched by view id in onClick.
 */
public class BackupSearchActivityV2 extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Pull-to-refresh list whose item-click positions are offset by one from the adapter lists, so
	 * click handling subtracts one before indexing.
	 */
	private PullRefreshListView listSearch;
	private LinearLayout layout_no_result;

	/**
	 * Holds only the most recently started load task; each refresh or load-more replaces it with a
	 * new instance.
	 */
	private AsyncLoadSearch asyncLoadSearch;
	private EditText et_search_keyword;
	private ImageView btn_search_clear;
	private TextView tv_search_course, tv_search_exam, tv_search_document;
	private LinearLayout layout_search_confirm;
	/**
	 * Type codes used in every branch chain: "1" course, "2" exam, "3" document, "4" live. The
	 * category labels carry "1" to "3" as tags; "4" only arrives through the intent.
	 */
	private String searchType = "1";
	/**
	 * Passed to every manager call; it is trimmed when taken from the field on a category click,
	 * but not when read from the intent.
	 */
	private String keyword = "";

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Indexed by a live entry's VCStatus, so only 0, 1 and 2 map to a drawable; any other value
	 * throws inside handlerAdapterGetLive, which then falls back to live_end.
	 */
	private int[] arrBg = { R.drawable.live_begin, R.drawable.live_playing,
			R.drawable.live_end };
	private SearchAdapter mAdapter;
	/**
	 * Keyed by file URL; starting a second download of the same URL overwrites the entry, so the
	 * pause button and clearDownload reach only the newest task for that URL.
	 */
	private HashMap<String, AsyncDownloadDocument> mapDownload = new HashMap<String, BackupSearchActivityV2.AsyncDownloadDocument>();
	private DownloadTools obs;
	private DownloadTools.DownloadChangeObserver downloadObserver;
	private TextView tv_cancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search_v2);
		// Must run after setContentView, because init looks up every view by id.
		init();

		FontUtil.SET_TYPEFACE(this, new TextView[] {});
	}

	private void initDocumentFilter() {
		AppUtil.initDocumentTypesUnlockList(this);
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
	}

	private void init() {
		// Requires the intent to carry extras; missing keys fall back to an empty keyword and type
		// "1".
		Bundle b = this.getIntent().getExtras();
		keyword = b.getString("keyword", "");
		searchType = b.getString("searchtype", "1");

		// Stored globally so that the internet check in onClick and the row inflaters (when no
		// inflater is passed) use this activity as their context.
		Constant.mContext = BackupSearchActivityV2.this;
		listSearch = (PullRefreshListView) findViewById(R.id.list_search);
		layout_no_result = (LinearLayout) this
				.findViewById(R.id.layout_no_result);

		et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
		btn_search_clear = (ImageView) findViewById(R.id.btn_search_clear);
		layout_search_confirm = (LinearLayout) findViewById(R.id.layout_search_confirm);
		tv_search_course = (TextView) findViewById(R.id.tv_search_course);
		tv_search_exam = (TextView) findViewById(R.id.tv_search_exam);
		tv_search_document = (TextView) findViewById(R.id.tv_search_document);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		// The tags hold the type code that onClick reads back with getTag().toString() when a
		// category label is tapped.
		tv_search_course.setTag("1");
		tv_search_exam.setTag("2");
		tv_search_document.setTag("3");
		tv_search_course.setOnClickListener(BackupSearchActivityV2.this);
		tv_search_exam.setOnClickListener(BackupSearchActivityV2.this);
		tv_search_document.setOnClickListener(BackupSearchActivityV2.this);

		// The watcher is attached before setText below, so a keyword passed in the intent
		// immediately fills the category labels and shows the confirm panel.
		et_search_keyword.addTextChangedListener(watcher);
		btn_search_clear.setOnClickListener(BackupSearchActivityV2.this);
		et_search_keyword.setOnClickListener(BackupSearchActivityV2.this);
		et_search_keyword.setText(keyword);
		et_search_keyword.setSelection(keyword.length());

		// The adapter's type must match searchType, otherwise getCount and getView would read from
		// a different list than the one the task fills.
		mAdapter = new SearchAdapter();
		mAdapter.type = searchType;
		listSearch.setAdapter(mAdapter);

		listSearch
				.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A refresh re-enables load-more and resets only the current type's page
						// counter to 1; the other types' counters keep their values.
						listSearch.setCanLoadMore(true);
						if (searchType.equals("1"))
							WebserviceMethodFactory.PAGEINDEX_COURSE = 1;
						else if (searchType.equals("2"))
							WebserviceMethodFactory.PAGEINDEX_EXAM_DOING = 1;
						else if (searchType.equals("3"))
							WebserviceMethodFactory.PAGEINDEX_DOCUMENT = 1;
						else if (searchType.equals("4"))
							WebserviceMethodFactory.PAGEINDEX_LIVE = 1;
						// isRefresh makes onPreExecute scroll to the top, is passed to the manager
						// call, and selects the page-size test in onPostExecute.
						asyncLoadSearch = new AsyncLoadSearch();
						asyncLoadSearch.isRefresh = true;
						asyncLoadSearch.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
					}
				});

		listSearch.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Advances the current type's page counter before the task reads it; for example,
				// page 1 becomes 2 on the first load-more after a refresh.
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

		listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				try {
					// Any index error from the shifted position, or any failure while starting the
					// activity, is swallowed by the empty catch. Type "3" has no branch here,
					// because document rows act through their own buttons.
					if (searchType.equals("1")) {// 课程
						// Passes the selected id through GlobalData instead of intent extras; the
						// started activity is expected to read it from there.
						GlobalData.curCourseID = mAdapter.listCourse.get(
								position - 1).getCourseID();
						Util.startActivity(BackupSearchActivityV2.this,
								CourseInfoActivity_2016_V1.class, false);
					} else if (searchType.equals("2")) {
						GlobalData.curExamID = mAdapter.listExam
								.get(position - 1).getTestingID();
						Util.startActivity(BackupSearchActivityV2.this,
								ExamDetailActivity.class, false);

					} else if (searchType.equals("4")) {
						GlobalData.curLiveID = mAdapter.listLive.get(position - 1).VCID;
						Util.startActivity(BackupSearchActivityV2.this, LiveDetailActivity.class, false);
					}
				} catch (Exception e) {

				}
			}
		});

		// The footer view stays hidden until changeEndViewByState runs after the first completed
		// load.
		listSearch.setCanLoadMore(true);
		listSearch.setCanRefresh(true);
		listSearch.setAutoLoadMore(true);
		listSearch.setMoveToFirstItemAfterRefresh(true);
		listSearch.setDoRefreshOnUIChanged(false);
		listSearch.mEndRootView.setVisibility(View.GONE);
		// Starts a search only when the intent supplied a keyword; an empty keyword leaves the
		// list idle until a category label is tapped.
		if (!keyword.equals(""))
			listSearch.pull2RefreshManually();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is nulled after its lists are emptied, which is why
		// AsyncDownloadDocument.onPostExecute checks mAdapter for null before notifying it.
		if (mAdapter != null) {
			mAdapter.listCourse.clear();
			mAdapter.listDocument.clear();
			mAdapter.listExam.clear();
			mAdapter.listLive.clear();
			mAdapter = null;
			System.gc();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back cancels all running downloads and clears the shared result lists before finishing,
		// with no exit animation; all other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearDownload();
			this.finish();
			this.overridePendingTransition(0, 0);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Sends an analytics event with a count of one each time the screen resumes.
		StatService.onEvent(this, "tap_search", "\u934f\u3125\u772c\u93bc\u6ec5\u50a8", 1);

	}

	@Override
	public void onClick(View v) {
		// The network check comes first, so while offline every click, including clear and cancel,
		// only shows the error toast.
		if (!Util.hasInternet(Constant.mContext)) {
			Util.createToast(BackupSearchActivityV2.this,
					R.string.common_network_error, 3000).show();
		} else if (v.getId() == tv_search_course.getId()
				|| v.getId() == tv_search_exam.getId()
				|| v.getId() == tv_search_document.getId()) {// 搜索
			collapseSoftInputMethod(et_search_keyword);
			// Switching category resets all four page counters and empties the adapter before
			// retyping it, so rows of the previous type never appear under the new type.
			searchType = v.getTag().toString();
			keyword = et_search_keyword.getText().toString().trim();
			WebserviceMethodFactory.PAGEINDEX_COURSE = 1;
			WebserviceMethodFactory.PAGEINDEX_EXAM_DOING = 1;
			WebserviceMethodFactory.PAGEINDEX_DOCUMENT = 1;
			WebserviceMethodFactory.PAGEINDEX_LIVE = 1;
			mAdapter.clear();
			mAdapter.type = searchType;
			// Triggers the same refresh path used by a pull gesture, which starts an
			// AsyncLoadSearch with isRefresh set to true.
			listSearch.pull2RefreshManually();
			layout_search_confirm.setVisibility(View.GONE);
		} else if (v.getId() == btn_search_clear.getId()) {// 清除搜索框
			et_search_keyword.setText("");
		} else if (v.getId() == et_search_keyword.getId()) {// 点击搜索框
			// Re-shows the confirm panel when the field is tapped again after a search had hidden
			// it, as long as the field holds non-blank text.
			if (!et_search_keyword.getText().toString().trim().isEmpty())
				layout_search_confirm.setVisibility(View.VISIBLE);
		} else if (v.getId() == tv_cancel.getId()) {
			this.finish();
			this.overridePendingTransition(0, 0);
		}
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The empty test uses the untrimmed text, so text of only spaces still shows the
			// panel, with a blank keyword in each label.
			if (et_search_keyword.getText().toString().isEmpty()) {
				layout_search_confirm.setVisibility(View.GONE);
			} else {
				String str = et_search_keyword.getText().toString().trim();
				if (layout_search_confirm.getVisibility() == View.GONE)
					layout_search_confirm.setVisibility(View.VISIBLE);
				// Each label is built from the str_search_item format, filled with the category
				// name and the trimmed keyword.
				tv_search_course.setText(getResources().getString(
						R.string.str_search_item,
						"课程", str));
				tv_search_exam.setText(getResources().getString(
						R.string.str_search_item,
						"考试", str));
				tv_search_document.setText(getResources().getString(
						R.string.str_search_item,
						"文档", str));
			}

		}
	};

	/**
	 * Keeps one list per result type; the type field decides which list drives the count, the
	 * items and the row builder. onPostExecute replaces these lists with fresh clones rather than
	 * adding to them.
	 */
	private class SearchAdapter extends BaseAdapter {
		/**
		 * Never assigned in this class, so the row builders receive null and create their own
		 * inflater from Constant.mContext.
		 */
		private LayoutInflater mInflater;
		public boolean SCROLL_STATE_FLING = false;
		private ArrayList<EntityCourseNew> listCourse = new ArrayList<EntityCourseNew>();
		private ArrayList<EntityDocument> listDocument = new ArrayList<EntityDocument>();
		private ArrayList<EntityLive> listLive = new ArrayList<EntityLive>();
		private ArrayList<EntityExam> listExam = new ArrayList<EntityExam>();
		/**
		 * Records per list position whether a document description was expanded; the document row
		 * listeners write to it.
		 */
		private final SparseBooleanArray mExpanded = new SparseBooleanArray();
		private String type = "1";

		public void clear() {
			listCourse.clear();
			listDocument.clear();
			listExam.clear();
			listLive.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// An unknown type yields a count of zero, so the list shows no rows.
			return type.equals("1") ? listCourse.size() : type.equals("2") ? listExam
					.size() : type.equals("3") ? listDocument.size()
					: type.equals("4") ? listLive.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return type.equals("1") ? listCourse.get(position) : type
					.equals("2") ? listExam.get(position) : type.equals("3") ? listDocument
					.get(position) : type.equals("4") ? listLive.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Returns null rather than a view when the selected list is empty.
			if (getCount() == 0) {
				return null;
			}
			View v = null;
			// rows are always inflated fresh instead of recycling convertView
			try {
				if (type.equals("1"))
					v = handlerAdapterGetCourse(mInflater, position,
							null, listCourse);
				else if (type.equals("2")) {
					Util.LogE("考试getview");
					v = handlerAdapterGetExam(mInflater, position,
							null, listExam);
				} else if (type.equals("3"))
					v = handlerAdapterGetdocument(mInflater,
							position, null, listDocument, mExpanded);
				else if (type.equals("4"))
					v = handlerAdapterGetLive(mInflater, position, null,
							listLive);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return v;
		}
	}

	/**
	 * Builds a course row. If a view lookup fails, the inner catch returns null; any later error,
	 * such as an index beyond the list, falls to the outer catch and also yields null.
	 */
	private View handlerAdapterGetCourse(LayoutInflater mInflater,
			int position, View convertView,
			ArrayList<EntityCourseNew> listCourse) {
		try {
			ViewHolderCourse holder = null;
			if (mInflater == null)
				mInflater = LayoutInflater.from(Constant.mContext);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_course, null);
				holder = new ViewHolderCourse();
				try {
					holder.img_course_item = (ImageView) convertView
							.findViewById(R.id.img_course_item);
					holder.img_course_item_ismobile = (ImageView) convertView
							.findViewById(R.id.img_course_item_ismobile);
					holder.ratingbar_course_item = (RatingBar) convertView
							.findViewById(R.id.ratingbar_course_item);
					holder.txt_course_item_people = (TextView) convertView
							.findViewById(R.id.txt_course_item_people);
					holder.txt_course_item_time = (TextView) convertView
							.findViewById(R.id.txt_course_item_time);
					holder.txt_course_item_title = (TextView) convertView
							.findViewById(R.id.txt_course_item_title);
					holder.txt_course_item_schedule = (TextView) convertView
							.findViewById(R.id.txt_course_item_schedule);

					holder.txt_course_item_latest = (TextView) convertView
							.findViewById(R.id.txt_course_item_latest);
					holder.txt_course_item_recommend = (TextView) convertView
							.findViewById(R.id.txt_course_item_recommend);
					convertView.setTag(holder);
				} catch (Exception e) {
					return null;
				}
			} else {
				holder = (ViewHolderCourse) convertView.getTag();
			}

			// A badge is shown for any non-zero flag value, not only for 1.
			if (listCourse.get(position).getIsLastest() == 0) {
				holder.txt_course_item_latest.setVisibility(View.GONE);
			} else {
				holder.txt_course_item_latest.setVisibility(View.VISIBLE);
			}

			if (listCourse.get(position).getIsRecommend() == 0) {
				holder.txt_course_item_recommend.setVisibility(View.GONE);
			} else {
				holder.txt_course_item_recommend.setVisibility(View.VISIBLE);
			}

			// The average score is cast to int, so it is truncated: 4.7 sets the bar's progress to
			// 4.
			holder.ratingbar_course_item.setProgress((int) listCourse.get(
					position).getCommentAvgScore());
			holder.txt_course_item_title.setText(listCourse.get(position)
					.getCourseName());
			holder.txt_course_item_people.setText(new StringBuilder(String
					.valueOf(listCourse.get(position).getStudyCount()))
					.toString());
			// Appends a percent sign to the integer progress, e.g. 35 becomes "35%".
			holder.txt_course_item_schedule.setText(new StringBuilder(String
					.valueOf(listCourse.get(position).getProgress())).append(
					"%").toString());
			// Formats the add time as year-month-day, passing "--" as the fallback text for
			// DateUtil.
			holder.txt_course_item_time.setText(DateUtil
					.getDateAndTimeByString(listCourse.get(position)
							.getAddTime(), "yyyy-MM-dd", "--"));

			holder.img_course_item_ismobile
					.setVisibility(listCourse.get(position).isSupportMobile() ? View.VISIBLE
							: View.GONE);
			// Tagging the image view with its URL lets the async callback find the view that still
			// expects this image via findViewWithTag. A view whose tag has changed since the
			// request is not found, so it is not overwritten.
			String imageUrl = listCourse.get(position).getCoursePicture();
			ImageView imageView = holder.img_course_item;
			imageView.setTag(imageUrl);
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.img_course_default));
			// Loading is skipped when no file name can be taken from the URL, which leaves the
			// default course picture in place.
			if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
				Bitmap cacheImage = asyncImageLoader
						.loadDrawable(
								imageUrl,
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(
											Bitmap imageDrawable, String imageUrl) {
										ImageView imageViewByTag = (ImageView) listSearch
												.findViewWithTag(imageUrl);
										if (imageViewByTag != null
												&& imageDrawable != null) {
											imageViewByTag
													.setImageBitmap(imageDrawable);
										}
									}
								});
				// A non-null return is a bitmap the loader already holds, shown at once; otherwise
				// the image arrives later through the callback.
				if (cacheImage != null) {
					imageView.setImageBitmap(cacheImage);
				}
			}
			return convertView;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Builds an exam row, with the same null-on-error behaviour as the course builder.
	 */
	private View handlerAdapterGetExam(LayoutInflater mInflater, int position,
			View convertView, ArrayList<EntityExam> listExam) {
		try {
			ViewHolderExamDoing holder = null;
			if (mInflater == null)
				mInflater = LayoutInflater.from(Constant.mContext);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_exam_doing, null);
				holder = new ViewHolderExamDoing();
				try {
					holder.img_exam_item = (ImageView) convertView
							.findViewById(R.id.img_exam_item);
					holder.txt_exam_date = (TextView) convertView
							.findViewById(R.id.txt_exam_date);
					holder.txt_exam_name = (TextView) convertView
							.findViewById(R.id.txt_exam_name);
					holder.txt_exam_time = (TextView) convertView
							.findViewById(R.id.txt_exam_time);
					holder.txt_exam_week = (TextView) convertView
							.findViewById(R.id.txt_exam_week);
					convertView.setTag(holder);
				} catch (Exception e) {
					return null;
				}
			} else {
				holder = (ViewHolderExamDoing) convertView.getTag();
			}
			holder.txt_exam_name.setText(listExam.get(position)
					.getTestingName());

			// A blank week marks a one-off exam: each end of the date range joins its date and
			// time with a space, and the time view is made INVISIBLE so that it keeps its layout
			// space. A null week throws here and the row becomes null.
			if (TextUtils.isEmpty(listExam.get(position).getWeek().trim())) {
				holder.txt_exam_date
						.setText(String.format(getString(R.string.item_exam_doing_date), 
								new StringBuilder(String.valueOf(listExam.get(position)
												.getBeginDate())).append(" ")
										.append(listExam.get(position).getBeginTime()).toString(), 
								new StringBuilder(String.valueOf(listExam.get(position)
												.getEndDate())).append(" ")
										.append(listExam.get(position).getEndTime()).toString()));
				holder.txt_exam_week.setText("");
				holder.txt_exam_time.setVisibility(View.INVISIBLE);
			} else {
				// A non-blank week marks a weekly exam: the date range shows dates only, the
				// weekday comes from AppUtil.GetWeek, and the time range gets its own line.
				holder.txt_exam_date.setText(String.format(getString(R.string.item_exam_doing_date),
						listExam.get(position).getBeginDate(),
						listExam.get(position).getEndDate()));
				holder.txt_exam_week.setText(AppUtil.GetWeek(listExam.get(position).getWeek(), this));
				holder.txt_exam_time.setVisibility(View.VISIBLE);
				holder.txt_exam_time.setText(String.format(
								getString(R.string.item_exam_doing_time),
								listExam.get(position).getBeginTime(),
								listExam.get(position).getEndTime()));
			}

			// Only status values 1 to 5 set an icon; any other value keeps the layout's default
			// background, since every row is freshly inflated.
			if (listExam.get(position).getExamStatus() == 1) {//未报名
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_registration);
			} else if (listExam.get(position).getExamStatus() == 2) {//待考试
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_begin);
			} else if (listExam.get(position).getExamStatus() == 3) {//考试中
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_doing);
			} else if (listExam.get(position).getExamStatus() == 4) {//延考
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_delayed);
			} else if (listExam.get(position).getExamStatus() == 5) {//已完成
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_complete);
			}
			return convertView;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Holds the looked-up child views of a course row and is stored as the row's tag so that a
	 * reused row can skip findViewById.
	 */
	private static class ViewHolderCourse {
		private TextView txt_course_item_title, txt_course_item_people,
				txt_course_item_time, txt_course_item_latest,
				txt_course_item_recommend, txt_course_item_schedule;
		private ImageView img_course_item, img_course_item_ismobile;
		private RatingBar ratingbar_course_item;
	}

	private static class ViewHolderLive {
		private TextView txt_course_item_title, txt_course_item_time;
		private ImageView img_live;
	}

	private static class ViewHolderExamDoing {
		private TextView txt_exam_name, txt_exam_date, txt_exam_week,
				txt_exam_time;
		private ImageView img_exam_item;

	}

	/**
	 * Holds the document row's views: the open/download button, the progress panel with its pause
	 * button, and the expandable description with its toggle label.
	 */
	private static class ViewHolderDocument {
		private ImageView img_document_item,
				img_document_item_open_download_file,
				img_document_item_download_pause;
		private LinearLayout layout_document_item_download_info;
		private TextView txt_document_item_title, txt_document_item_filesize,
				txt_document_item_downloadcount, txt_document_item_filetype,
				txt_document_item_downloadprogress, txt_document_item_expend;
		private ExpandableTextView txt_document_item_desc;

	}

	/**
	 * Registers the task in mapDownload before starting it, so the pause button can find it by URL
	 * at once. The thread-pool executor lets several downloads run at the same time.
	 */
	private void downloadDocumentV2(EntityDocument document) {
		AsyncDownloadDocument async = new AsyncDownloadDocument();
		async.url = document.getFileUrl();
		async.fileID = document.getFileID();
		mapDownload.put(document.getFileUrl(), async);
		async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
	}

	/**
	 * cancel(true) asks each task to stop; its onCancelled later deletes its files and removes
	 * itself from the map, and the map is also cleared here directly.
	 */
	private void clearDownload() {
		Iterator<Map.Entry<String, AsyncDownloadDocument>> iter = mapDownload
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, AsyncDownloadDocument> entry = iter.next();
			AsyncDownloadDocument async = entry.getValue();
			async.cancel(true);
		}
		mapDownload.clear();
		// Emptying the shared lists means the next search of any type starts with a pre-load count
		// of zero.
		GlobalData.listCourse.clear();
		GlobalData.listDocument.clear();
		GlobalData.listExamDoing.clear();
		GlobalData.listLive.clear();
	}

	/**
	 * Fetches one page for the current searchType in the background and applies the result to the
	 * adapter and the paging state on the UI thread.
	 */
	class AsyncLoadSearch extends AsyncTask<Void, Void, String> {
		boolean isRefresh = false;
		/**
		 * Size of the shared list before the fetch; onPostExecute compares it with the size after
		 * the fetch to detect the end of paging.
		 */
		int preLoadDataCount = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Only a refresh jumps back to the first row; a load-more keeps the scroll
				// position.
				if (isRefresh)
					listSearch.setSelection(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The list is made visible before loading, in case a previous empty result had hidden
			// it behind the no-result layout.
			listSearch.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... vs) {
			String result = null;
			// Each branch calls a manager with the keyword and isRefresh; onPostExecute then reads
			// the updated GlobalData lists. An unknown type leaves result null, so onPostExecute's
			// equals call throws after the indicator has been reset, and the catch absorbs it.
			if (searchType.equals("1")) {
				preLoadDataCount = GlobalData.listCourse.size();
				result = ManagerCourse.GetCourseList(
						BackupSearchActivityV2.this,
						WebserviceMethodFactory.FILTER_COURSE,
						WebserviceMethodFactory.SORT_COURSE,
						WebserviceMethodFactory.COURSE_MENU_CUR_TYPE_ID,
						isRefresh, keyword);
			} else if (searchType.equals("2")) {
				preLoadDataCount = GlobalData.listExamDoing.size();
				result = ManagerExam.GetExamList(BackupSearchActivityV2.this, isRefresh, keyword);
			} else if (searchType.equals("3")) {
				preLoadDataCount = GlobalData.listDocument.size();
				result = ManagerDocument.GetDocumentList(BackupSearchActivityV2.this,
						WebserviceMethodFactory.FILTER_DOCUMENT,
						WebserviceMethodFactory.SORT_DOCUMENT,
						WebserviceMethodFactory.DOCUMENT_MENU_CUR_TYPE_ID, isRefresh, keyword);
			} else if (searchType.equals("4")) {
				preLoadDataCount = GlobalData.listLive.size();
				result = ManagerLive.GetLiveList(BackupSearchActivityV2.this, isRefresh, keyword);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (isRefresh) {
					// The matching indicator is always closed first, even when the request failed.
					listSearch.onRefreshComplete();
				} else {
					listSearch.onLoadMoreComplete();
				}
				// Only the exact string "success" counts; any other result hides the list and
				// shows a failure toast.
				if (result.equals("success")) {
					int size = 0;
					if (searchType.equals("1")) {
						size = GlobalData.listCourse.size();
						// ArrayList.clone is shallow: the adapter gets its own list object with
						// the same entity instances, so later changes to the GlobalData list do
						// not reach the displayed rows until the next success.
						mAdapter.listCourse = (ArrayList<EntityCourseNew>) GlobalData.listCourse
								.clone();
					} else if (searchType.equals("2")) {
						size = GlobalData.listExamDoing.size();
						mAdapter.listExam = (ArrayList<EntityExam>) GlobalData.listExamDoing
								.clone();
					} else if (searchType.equals("3")) {
						size = GlobalData.listDocument.size();
						mAdapter.listDocument = (ArrayList<EntityDocument>) GlobalData.listDocument
								.clone();
					} else if (searchType.equals("4")) {
						size = GlobalData.listLive.size();
						mAdapter.listLive = (ArrayList<EntityLive>) GlobalData.listLive
								.clone();
					}
					if (isRefresh) {
						// A refresh that returns less than one full page disables load-more. The
						// course page size is used for every type; for example, with a page size
						// of 20, 12 results mean there is no next page.
						if (size < WebserviceMethodFactory.PAGESIZE_COURSE) {
							listSearch.setCanLoadMore(false);
						} else {
							listSearch.setCanLoadMore(true);
						}
					} else {
						// A load-more that leaves the shared list at the same size returned
						// nothing new, so paging stops there.
						if (preLoadDataCount == size) {
							listSearch.setCanLoadMore(false);
						} else {
							listSearch.setCanLoadMore(true);
						}
					}
					// The footer state is updated before the adapter refresh so that both reflect
					// the new canLoadMore value.
					listSearch.changeEndViewByState();
					mAdapter.notifyDataSetChanged();
					// An empty result swaps the list for the no-result layout.
					if (size > 0) {
						if (listSearch.getVisibility() == View.GONE)
							listSearch.setVisibility(View.VISIBLE);
						layout_no_result.setVisibility(View.GONE);
					} else {
						listSearch.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
				} else {
					listSearch.setVisibility(View.GONE);
					layout_no_result.setVisibility(View.VISIBLE);
					Util.createToast(Constant.mContext,
							R.string.msg_load_failed, 3000).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reports a download of one document to the server, taking the file ID as the first parameter
	 * and returning the manager's result string.
	 */
	class AsyncAddDocDownloadCount extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return ManagerDocument.AddDocDownloadCount(
					BackupSearchActivityV2.this, params[0]);
		}
	}

	/**
	 * Downloads one document into the document directory. The url and fileID fields must be set
	 * before execution, as downloadDocumentV2 does.
	 */
	class AsyncDownloadDocument extends AsyncTask<String, Integer, String> {
		String url = "";
		String fileID = "";
		boolean isStopDownload = false;
		/**
		 * Written on the worker thread and read by onProgressUpdate instead of the published
		 * values.
		 */
		int progress = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				progress = 0;
				HttpClient client = new DefaultHttpClient();
				// Both the final file and its .tmp twin are named from the URL's file name. Any
				// existing copies are deleted first, so each download starts from zero bytes.
				String fileName = FileUtil.getFileNameFromUrl(url);
				File ff = new File(ConfigUtil.GetDocumentAbsPath() + fileName);
				File tmpFile = new File(ConfigUtil.GetDocumentAbsPath()
						+ fileName + ".tmp");
				if (ff.exists())
					ff.delete();
				if (tmpFile.exists())
					tmpFile.delete();
				HttpGet httpGet = new HttpGet();
				httpGet.setURI(new URI(url));
				HttpResponse response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				// The content length is a double, so the percentage below is computed in floating
				// point and then truncated.
				double fileSize = entity.getContentLength();
				InputStream in = entity.getContent();
				FileOutputStream out = new FileOutputStream(tmpFile);
				byte[] b = new byte[1024];
				int len, downloadlen = 0;
				// Copies in 1024-byte chunks and publishes progress after each write. The loop
				// stops early when Util.hasInternet reports no connection; the partial .tmp file
				// is then deleted and the download reported as failed.
				boolean complete = true;
				while ((len = in.read(b)) != -1) {
					if (!Util.hasInternet(BackupSearchActivityV2.this)) {
						complete = false;
						break;
					}
					out.write(b, 0, len);
					downloadlen += len;
					// Worked example for a file of 524288 bytes: after 1024 bytes, 1024*100/524288
					// is about 0.19, stored as 0; after 262144 bytes it is exactly 50.
					progress = (int) (downloadlen * 100L / fileSize);
					publishProgress(progress);
				}
				in.close();
				out.close();
				if (!complete) {
					tmpFile.delete();
					return "control_error";
				}
				// The final file appears only after a complete copy; the document row builder uses
				// final-file versus .tmp existence to pick the open button or the progress panel.
				tmpFile.renameTo(ff);
				return "control_success";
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
			// Finds the progress label through the fileID tag set by the document row builder; if
			// that row is off screen, findViewWithTag returns null and nothing is updated.
			TextView txtProgress = (TextView) listSearch
					.findViewWithTag(fileID);
			if (txtProgress != null)
				txtProgress
						.setText(new StringBuilder(String.valueOf(progress))
								.append("%").toString());
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelling removes both the partial and any finished file and drops the map entry;
			// AsyncTask does not call onPostExecute for a cancelled task.
			String fileName = FileUtil.getFileNameFromUrl(url);
			File ff = new File(ConfigUtil.GetDocumentAbsPath() + fileName);
			File tmpFile = new File(ConfigUtil.GetDocumentAbsPath() + fileName
					+ ".tmp");
			if (ff.exists())
				ff.delete();
			if (tmpFile.exists())
				tmpFile.delete();
			mapDownload.remove(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String fileName = FileUtil.getFileNameFromUrl(url);
			// After a success the adapter is refreshed, so the row rebuilds, finds the final file,
			// and shows the open button.
			if (result.equals("control_success")) {
				Util.createToast(BackupSearchActivityV2.this,
						fileName + "下载完成!", 2000).show();
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			} else {
				Util.createToast(BackupSearchActivityV2.this,
						fileName + "下载失败!", 2000).show();

			}
		}
	}

	/**
	 * Builds a document row, wiring the download, pause and description controls to the captured
	 * position. Any error is printed and yields null.
	 */
	private View handlerAdapterGetdocument(LayoutInflater mInflater,
			int position, View convertView,
			ArrayList<EntityDocument> mListDocument,
			SparseBooleanArray mExpanded) {
		try {
			ViewHolderDocument holder = null;
			if (mInflater == null)
				mInflater = LayoutInflater.from(Constant.mContext);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_document, null);
				holder = new ViewHolderDocument();
				holder.img_document_item = (ImageView) convertView
						.findViewById(R.id.img_document_item);
				holder.txt_document_item_filetype = (TextView) convertView
						.findViewById(R.id.txt_document_item_filetype);
				holder.img_document_item_open_download_file = (ImageView) convertView
						.findViewById(R.id.img_document_item_open_download_file);
				holder.layout_document_item_download_info = (LinearLayout) convertView
						.findViewById(R.id.layout_document_item_download_info);
				holder.img_document_item_download_pause = (ImageView) convertView
						.findViewById(R.id.img_document_item_download_pause);
				holder.txt_document_item_downloadprogress = (TextView) convertView
						.findViewById(R.id.txt_document_item_downloadprogress);
				holder.txt_document_item_title = (TextView) convertView
						.findViewById(R.id.txt_document_item_title);
				holder.txt_document_item_downloadcount = (TextView) convertView
						.findViewById(R.id.txt_document_item_downloadcount);
				holder.txt_document_item_filesize = (TextView) convertView
						.findViewById(R.id.txt_document_item_filesize);
				holder.txt_document_item_expend = (TextView) convertView
						.findViewById(R.id.txt_document_item_expend);
				holder.txt_document_item_desc = (ExpandableTextView) convertView
						.findViewById(R.id.txt_document_item_desc);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderDocument) convertView.getTag();
			}

			holder.txt_document_item_title.setText(mListDocument.get(position)
					.getSubject());
			holder.txt_document_item_filetype.setText(mListDocument
					.get(position).getFileType());
			holder.txt_document_item_downloadcount.setText(String.format(
					getString(R.string.item_document_downloadcount),
					mListDocument.get(position).getDownloadTimes()));
			// 1048576 is 1024 × 1024: a size of 2097152 bytes goes to the MB formatter, while
			// 500000 bytes goes to the KB formatter.
			if (mListDocument.get(position).getFileSize() >= 1048576) {
				holder.txt_document_item_filesize.setText(Util
						.GetFileSizeForMB(mListDocument.get(position)
								.getFileSize()));
			} else {
				holder.txt_document_item_filesize.setText(Util
						.GetFileSizeForKB(mListDocument.get(position)
								.getFileSize()));
			}
			// This fileID tag is the key AsyncDownloadDocument.onProgressUpdate uses to find the
			// row's progress label.
			holder.txt_document_item_downloadprogress.setTag(mListDocument
					.get(position).getFileID());

			holder.img_document_item_open_download_file
					.setTag(new StringBuilder(String.valueOf(mListDocument
							.get(position).getFileID())).append(
							mListDocument.get(position).getFileID()).toString());
			final ViewHolderDocument document = holder;
			final String fileName = FileUtil.getFileNameFromUrl(mListDocument
					.get(position).getFileUrl());
			holder.img_document_item_open_download_file
					.setVisibility(View.VISIBLE);
			holder.layout_document_item_download_info.setVisibility(View.GONE);
			// Chooses one of three states: if the final file exists, the open button (tag 1);
			// otherwise the download button (tag 0), and if a .tmp file exists, the progress panel
			// replaces that button.
			if (FileUtil.IsFileExists(ConfigUtil.GetDocumentAbsPath()
					+ fileName)) {
				holder.img_document_item_open_download_file
						.setImageResource(R.drawable.btn_document_open);
				holder.img_document_item_open_download_file.setTag(Integer
						.valueOf(1));
				holder.img_document_item_open_download_file
						.setVisibility(View.VISIBLE);
			} else {
				holder.img_document_item_open_download_file
						.setImageResource(R.drawable.btn_document_download);
				holder.img_document_item_open_download_file.setTag(Integer
						.valueOf(0));
				if (FileUtil.IsFileExists(ConfigUtil.GetDocumentAbsPath()
						+ fileName + ".tmp")) {
					holder.img_document_item_open_download_file
							.setVisibility(View.GONE);
					holder.layout_document_item_download_info
							.setVisibility(View.VISIBLE);
				}
			}
			// Pause looks up the task by file URL, cancels it, and resets the row to the download
			// button at "0%".
			holder.img_document_item_download_pause
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AsyncDownloadDocument async = mapDownload
									.get(((EntityDocument) mListDocument
											.get(position)).getFileUrl());
							if (async != null)
								async.cancel(true);
							document.layout_document_item_download_info
									.setVisibility(View.GONE);
							document.txt_document_item_downloadprogress
									.setText("0%");
							document.img_document_item_open_download_file
									.setVisibility(View.VISIBLE);
						}
					});
			holder.img_document_item_open_download_file
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tag 1 opens the local copy with openFiles. Tag 0 swaps the button
							// for the progress panel at "0%" and starts a new download.
							if (((Integer) v.getTag()).intValue() == 1) {
								String fileName = ConfigUtil
										.GetDocumentAbsPath()
										+ FileUtil.getFileNameFromUrl(mListDocument
												.get(position).getFileUrl());
								openFiles(fileName, false);
							} else {
								v.setVisibility(View.GONE);
								document.layout_document_item_download_info
										.setVisibility(View.VISIBLE);
								document.txt_document_item_downloadprogress
										.setText("0%");
								downloadDocumentV2(mListDocument.get(position));
							}

							mListDocument.get(position).getFileUrl();
						}
					});
			// The expand label is shown only when the description has more than two lines.
			holder.txt_document_item_desc
					.SetOnLineListener(new ExpandableTextView.OnLineListener() {
						@Override
						public void OnLineGet(int count) {
							if (count > 2)
								document.txt_document_item_expend
										.setVisibility(View.VISIBLE);
							else
								document.txt_document_item_expend
										.setVisibility(View.GONE);
						}
					});
			// The description is reset only when its tag differs from this row's file ID. Because
			// rows are always inflated fresh here, the tag starts null and the reset runs every
			// time. Clearing the flags and lifting the line limit makes the view re-measure the
			// new text.
			if (holder.txt_document_item_desc.getTag() == null
					|| !holder.txt_document_item_desc.getTag().toString()
							.equals(mListDocument.get(position).getFileID()
									.trim())) {
				holder.txt_document_item_expend
						.setText(R.string.item_document_open_desc);
				holder.txt_document_item_expend.setVisibility(View.GONE);
				holder.txt_document_item_desc.setMaxLines(Integer.MAX_VALUE);
				holder.txt_document_item_desc.mInitialized = false;
				holder.txt_document_item_desc.mExpanded = false;
				holder.txt_document_item_desc.setTag(mListDocument
						.get(position).getFileID());
				// The description is rendered from HTML after trimming; a null description throws
				// and the row becomes null.
				holder.txt_document_item_desc.setText(Html.fromHtml(
						mListDocument.get(position).getDescription().trim()));
			}

			holder.txt_document_item_desc
					.setOnExpandListener(new ExpandableTextView.OnExpandListener() {
						@Override
						public void onExpand(final ExpandableTextView view) {
							// Stores the expansion state under the row position, not the file ID,
							// so it follows the position if the list contents change.
							mExpanded.put(position, true);
						}
					})
					.setOnCollapseListener(
							new ExpandableTextView.OnCollapseListener() {
								@Override
								public void onCollapse(
										final ExpandableTextView view) {
									mExpanded.put(position, false);
								}
							});
			holder.txt_document_item_desc
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A tap on the description toggles it only when it spans more than two
							// lines, and the label text then follows the new state.
							if (((ExpandableTextView) v).getLineCount() > 2) {
								document.txt_document_item_desc.toggle(false);
								if (document.txt_document_item_desc
										.isExpanded())
									document.txt_document_item_expend
											.setText(R.string.item_document_close_desc);
								else
									document.txt_document_item_expend
											.setText(R.string.item_document_open_desc);
							}
						}
					});

			holder.txt_document_item_expend
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The label toggles unconditionally, since it is visible only when the
							// description exceeds two lines.
							document.txt_document_item_desc.toggle(false);
							if (document.txt_document_item_desc.isExpanded())
								document.txt_document_item_expend
										.setText(R.string.item_document_close_desc);
							else
								document.txt_document_item_expend
										.setText(R.string.item_document_open_desc);
						}
					});
			// The preview image uses the same URL-tag and cache scheme as the course rows, with a
			// document default picture.
			String imageUrl = mListDocument.get(position).getPreviewImage();
			ImageView imageView = holder.img_document_item;
			imageView.setTag(imageUrl);
			imageView.setImageResource(R.drawable.img_document_default);
			if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
				Bitmap cacheImage = asyncImageLoader
						.loadDrawable(
								imageUrl,
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(
											Bitmap imageDrawable, String imageUrl) {
										ImageView imageViewByTag = (ImageView) listSearch
												.findViewWithTag(imageUrl);
										if (imageViewByTag != null
												&& imageDrawable != null) {
											imageViewByTag
													.setImageBitmap(imageDrawable);
										}
									}
								});
				if (cacheImage != null) {
					imageView.setImageBitmap(cacheImage);
				}
			}
			return convertView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a live-session row and returns null on any error.
	 */
	private View handlerAdapterGetLive(LayoutInflater mInflater, int position,
			View convertView, ArrayList<EntityLive> listLive) {
		try {
			ViewHolderLive holder = null;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(Constant.mContext);
			}
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_live, null);
				holder = new ViewHolderLive();
				holder.txt_course_item_time = (TextView) convertView
						.findViewById(R.id.txt_live_date);
				holder.txt_course_item_title = (TextView) convertView
						.findViewById(R.id.txt_live_name);
				holder.img_live = (ImageView) convertView
						.findViewById(R.id.img_live_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderLive) convertView.getTag();
			}
			holder.txt_course_item_title.setText(listLive.get(position).VCName);
			// Reuses the exam date-range format string to show the start and end of the session.
			holder.txt_course_item_time.setText(String.format(
					getString(R.string.item_exam_doing_date),
					listLive.get(position).StartDate,
					listLive.get(position).EndDate));

			holder.txt_course_item_time.setTag(listLive.get(position).VCID);
			// A VCStatus outside 0 to 2 throws an index error, caught here so the row shows the
			// live_end background.
			try {
				holder.img_live
						.setBackgroundResource(arrBg[listLive.get(position).VCStatus]);
			} catch (Exception e) {
				holder.img_live.setBackgroundResource(R.drawable.live_end);
			}
			return convertView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
