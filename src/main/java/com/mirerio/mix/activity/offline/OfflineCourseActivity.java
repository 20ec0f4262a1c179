/*
 * Lists the courses and documents stored on the device in two switchable tabs, each shown by its
 * own BaseAdapter. Every load goes through a fresh AsyncLoadDownload: its background step calls
 * ManagerOffline for the chosen kind, and when that returns "success" onPostExecute copies the
 * matching GlobalData list into the adapter and switches between the list and the empty-result
 * layout. The header button's tag, "normal" or "delete", is shared state that both adapters read
 * on every getView to show or hide the per-row delete controls. Deleting a row removes its files
 * from disk and then reloads the same tab.
 */
package com.mirerio.mix.activity.offline;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.entity.EntityDocument;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateUtil;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerOffline;
import com.mirerio.mix.widget.ExpandableTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * 功能：离线界面基本类
 */
public class OfflineCourseActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView img_back;
	private ImageView btn_widget_search;
	private LinearLayout layout_widget_back;
	private TextView txt_widget_btn_back;

	/**
	 * Course tab list; the document tab uses listDocument, and showMenu keeps only one of the two
	 * visible.
	 */
	private ListView listCourse;

	/**
	 * Shared by both tabs: every AsyncLoadDownload shows loading before it starts, hides it when
	 * done, and decides whether layout_no_result is shown.
	 */
	private LinearLayout loading, layout_no_result;

	// 底部菜单
	private LinearLayout layout_offline_menu_course;
	private LinearLayout layout_offline_menu_document;
	private TextView txt_offline_menu_course;
	private TextView txt_offline_menu_document;
	private TextView txt_offline_menu_course_bottom;
	private TextView txt_offline_menu_document_bottom;
	private ListView listDocument;
	public static ArrayList<EntityDocument> listOfflineDocument = new ArrayList<EntityDocument>();

	/**
	 * Both adapters are created in init with empty lists, and each successful load replaces their
	 * mList.
	 */
	private AdapterDownloadCourse mAdapterCourse;
	private AdapterDownloadDocument mAdapterDocument;
	private ArrayList<EntityCourseNew> listOfflineCourse = new ArrayList<EntityCourseNew>();

	/**
	 * The finish receiver registered here is unregistered in onDestroy, so the two calls stay
	 * paired over the activity's life.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		init();
		FontUtil.SET_TYPEFACE(OfflineCourseActivity.this, txt_widget_btn_back);
		registerFinishReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mFinishReceiver);
	}

	/**
	 * Binds the views, sets up the delete toggle and tab listeners, attaches empty adapters, and
	 * starts the first load on the course tab.
	 */
	private void init() {
		// Both adapters build their LayoutInflater from Constant.mContext, and the toasts use it
		// too, so it must be set before any row is drawn.
		Constant.mContext = OfflineCourseActivity.this;
		layout_no_result = (LinearLayout) findViewById(R.id.layout_no_result);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.GONE);
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText(R.string.common_back_offline);

		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		// 显示删除按钮
		btn_widget_search.setImageResource(R.drawable.btn_download_delete);
		btn_widget_search.setOnClickListener(OfflineCourseActivity.this);
		// Starting in "normal" hides the row delete controls; both adapters call
		// getTag().toString() on this button, so the tag has to be set before the first getView.
		btn_widget_search.setTag("normal");
		listCourse = (ListView) findViewById(R.id.list_offline_course);
		listDocument = (ListView) findViewById(R.id.list_offline_document);

		layout_offline_menu_course = (LinearLayout) findViewById(R.id.layout_offline_menu_course);
		layout_offline_menu_document = (LinearLayout) findViewById(R.id.layout_offline_menu_document);

		txt_offline_menu_course = (TextView) findViewById(R.id.txt_offline_menu_course);
		txt_offline_menu_document = (TextView) findViewById(R.id.txt_offline_menu_document);
		txt_offline_menu_course_bottom = (TextView) findViewById(R.id.txt_offline_menu_course_bottom);
		txt_offline_menu_document_bottom = (TextView) findViewById(R.id.txt_offline_menu_document_bottom);

		layout_offline_menu_course.setOnClickListener(this);
		layout_offline_menu_document.setOnClickListener(this);

		loading = (LinearLayout) findViewById(R.id.loading);
		// Tapping a course row publishes its ID through GlobalData.curCourseID and then opens the
		// info screen from the parent activity.
		listCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The row position indexes the adapter's current copy of the list, which is
					// the same list that drew the row. Any exception here is swallowed, so a
					// failed lookup or launch does nothing.
					GlobalData.curCourseID = mAdapterCourse.mList.get(position)
							.getCourseID();
					Util.startActivity(OfflineCourseActivity.this.getParent(),
							OfflineCourseInfoActivity.class, false);
				} catch (Exception e) {
				}
			}
		});
		mAdapterCourse = new AdapterDownloadCourse(
				new ArrayList<EntityCourseNew>());
		mAdapterDocument = new AdapterDownloadDocument(
				new ArrayList<EntityDocument>());
		listCourse.setAdapter(mAdapterCourse);
		listDocument.setAdapter(mAdapterDocument);
		// A new task is created for every load because an AsyncTask instance can be executed only
		// once.
		asyncDownload = new AsyncLoadDownload();
		asyncDownload.isCourse = true;
		asyncDownload.execute();
	}

	/**
	 * Routes the two tab headers to showMenu and the header delete button to showDeleteBtn.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_offline_menu_course:
			showMenu(layout_offline_menu_course);
			break;
		case R.id.layout_offline_menu_document:
			showMenu(layout_offline_menu_document);
			break;
		case R.id.btn_widget_search:
			showDeleteBtn();
			break;

		default:
			break;
		}
	}

	/**
	 * Resets both tabs to hidden, black text and a transparent underline, then highlights the
	 * tapped tab and reloads its data. The reset comes first so that exactly one tab looks
	 * selected afterwards.
	 */
	private void showMenu(View view) {
		listCourse.setVisibility(View.GONE);
		listDocument.setVisibility(View.GONE);
		txt_offline_menu_course.setTextColor(OfflineCourseActivity.this
				.getResources().getColor(R.color.Black));
		txt_offline_menu_document.setTextColor(OfflineCourseActivity.this
				.getResources().getColor(R.color.Black));

		txt_offline_menu_course_bottom
				.setBackgroundResource(R.drawable.transparent);
		txt_offline_menu_document_bottom
				.setBackgroundResource(R.drawable.transparent);
		switch (view.getId()) {
		case R.id.layout_offline_menu_course:
			listCourse.setVisibility(View.VISIBLE);

			txt_offline_menu_course_bottom
					.setBackgroundResource(R.drawable.common_blue);

			txt_offline_menu_course.setTextColor(OfflineCourseActivity.this
					.getResources().getColor(R.color.common_blue));
			// The course tab is reloaded from storage each time it is selected, not only on the
			// first visit, so files deleted elsewhere drop out of the list.
			asyncDownload = new AsyncLoadDownload();
			asyncDownload.isCourse = true;
			asyncDownload.execute();
			break;
		case R.id.layout_offline_menu_document:
			listDocument.setVisibility(View.VISIBLE);

			txt_offline_menu_document_bottom
					.setBackgroundResource(R.drawable.common_blue);
			txt_offline_menu_document.setTextColor(OfflineCourseActivity.this
					.getResources().getColor(R.color.common_blue));

			// A document load sets isCourse to false, so doInBackground calls GetOfflineDocument
			// and onPostExecute fills the document adapter.
			asyncDownload = new AsyncLoadDownload();
			asyncDownload.isCourse = false;
			asyncDownload.execute();
			break;

		default:
			break;
		}
	}

	/**
	 * Logs the event and returns false without calling the superclass. No key event is therefore
	 * passed to this activity's views or default key handling, and each one is reported as
	 * unhandled.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Util.LogD("返回返回");
		return false;
	}

	/**
	 * Flips the header button's tag between "normal" and "delete" and redraws both lists, so every
	 * visible row shows or hides its delete control at once.
	 */
	private void showDeleteBtn() {
		// A missing tag is treated as "normal", so the first tap after a lost tag switches to
		// "delete".
		if (btn_widget_search.getTag() == null) {
			btn_widget_search.setTag("normal");
		}
		if (btn_widget_search.getTag().toString().equals("normal")) {
			btn_widget_search.setTag("delete");
		} else {
			btn_widget_search.setTag("normal");
		}
		// Both adapters are refreshed, not only the visible one, so the tab that is switched to
		// later already matches the current mode.
		mAdapterCourse.notifyDataSetChanged();
		mAdapterDocument.notifyDataSetChanged();
	}

	/**
	 * One loader serves both adapters. It returns a cached bitmap at once, or it returns null and
	 * reports the bitmap later through the callback.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Holds the task started most recently; each tab switch or deletion replaces it with a new
	 * instance.
	 */
	private AsyncLoadDownload asyncDownload;

	/**
	 * Draws the offline course rows. Each row's delete control carries its EntityCourseNew as the
	 * view tag, and the click handler reads the course back from that tag.
	 */
	private class AdapterDownloadCourse extends BaseAdapter {

		private ArrayList<EntityCourseNew> mList;
		private LayoutInflater mInflater;// 布局控制器

		public AdapterDownloadCourse(ArrayList<EntityCourseNew> list) {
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
		 * Reuses convertView and its ViewHolder when one is given, and otherwise inflates
		 * item_course and wires up the delete listener once. Every row field is then rebound on
		 * each call. Any exception makes it return null.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}
			try {
				if (mInflater == null)
					mInflater = LayoutInflater.from(Constant.mContext);

				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_course, null);
					// 初始化view
					holder = new ViewHolder();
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
					holder.layout_item_course_delete_download = (LinearLayout) convertView
							.findViewById(R.id.layout_item_course_delete_download);
					// The listener is attached only when the view is first created, so on recycled
					// rows it relies on the tag being reset to the current course on every bind.
					holder.layout_item_course_delete_download
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// 进行删除任务
									EntityCourseNew course = (EntityCourseNew) v
											.getTag();
									// 获取当前课程ID
									String courseID = course.getCourseID();
									// A course can have several offline sections; every section
									// whose course ID matches has its file removed: its video
									// (type 2), its zip (type 4) or the course's zip.
									for (int i = 0; i < GlobalData.listCourseSectionNewOffline
											.size(); i++) {
										// Only sections whose course ID equals the tapped course's
										// ID are considered. Matching none deletes nothing, but
										// the toast and the reload still run.
										if (courseID
												.equals(GlobalData.listCourseSectionNewOffline
														.get(i).getCourseID())) {
											// The MD5 file name is the default, used for course
											// type 2; the checks below replace it for the other
											// types.
											String fileName = GlobalData.listCourseSectionNewOffline
													.get(i).getMd5FileName();
											// Type 4 builds the name per section from that
											// section's zip URL. Any other type except 2 uses the
											// course's own zip URL, so each matching section
											// points at the same file, and only the first pass
											// finds it to delete.
											if (course.getCourseType() == 4) {
												fileName = Util.MD5(FileUtil.getFileNameFromUrl(GlobalData.listCourseSectionNewOffline.get(i).getZipfile())) + ".zip";
											} else if (course.getCourseType() != 2) {
												fileName = Util.MD5(FileUtil.getFileNameFromUrl(course.getZipFile())) + ".zip";
											}
											// Files are checked for before deletion, so a file
											// that is already gone is skipped without error.
											if (FileUtil
													.IsFileExists(ConfigUtil
															.GetVideoNamePrefix()
															+ fileName)) {
												new File(
														ConfigUtil
																.GetVideoNamePrefix()
																+ fileName)
														.delete();
											}
										}
									}
									// The success toast is shown whether or not any file was
									// actually removed.
									Util.createToast(Constant.mContext,
											R.string.download_delete_chapter_success,
											3000).show();
									// Reloading the course list lets the emptied course drop out,
									// or the no-result layout appear.
									asyncDownload = new AsyncLoadDownload();
									asyncDownload.isCourse = true;
									asyncDownload.execute();
								}
							});
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				Util.LogE(btn_widget_search.getTag().toString());
				// The delete control's visibility follows the header tag on every bind, so a
				// recycled row never keeps the previous mode.
				if (btn_widget_search.getTag().toString().equals("normal")) {
					holder.layout_item_course_delete_download
							.setVisibility(View.GONE);
				} else {
					holder.layout_item_course_delete_download
							.setVisibility(View.VISIBLE);
				}
				// Reset on every bind because recycled views keep the tag of whatever row they
				// last showed.
				holder.layout_item_course_delete_download.setTag(mList
						.get(position));
				// The cast drops any fraction of the score, so, for example, 4.7 sets progress 4.
				holder.ratingbar_course_item.setProgress((int) mList.get(
						position).getCommentAvgScore());
				holder.txt_course_item_title.setText(mList.get(position)
						.getCourseName());
				holder.txt_course_item_people.setText(mList.get(position)
						.getStudyCount()
						+ "");
				holder.txt_course_item_schedule.setText(mList.get(position)
						.getProgress()
						+ "%");
				// The add time is formatted as yyyy-MM-dd, with "--" passed to DateUtil as the
				// third argument.
				holder.txt_course_item_time.setText(DateUtil
						.getDateAndTimeByString(
								mList.get(position).getAddTime(), "yyyy-MM-dd",
								"--"));
				holder.img_course_item_ismobile
						.setVisibility((mList.get(position).isSupportMobile() ? View.VISIBLE
								: View.GONE));
				// The URL is used as the ImageView tag so that the async callback can find the
				// view with findViewWithTag. If the view has since been recycled to another URL,
				// the lookup misses and the stale bitmap is dropped.
				String imageUrl = mList.get(position).getCoursePicture();
				ImageView imageView = holder.img_course_item;
				// The default picture is set before loading, so a recycled row does not briefly
				// show the previous course's image.
				imageView.setTag(imageUrl);
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.img_course_default));
				// Rows whose URL yields no file name skip loading and keep the default picture.
				if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
					Bitmap cacheImage = asyncImageLoader.loadDrawable(imageUrl,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageDrawable,
										String imageUrl) {
									ImageView imageViewByTag = (ImageView) listCourse
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null
											&& imageDrawable != null) {
										imageViewByTag
												.setImageBitmap(imageDrawable);
									}
								}
							});
					// 如果缓存中存在.则直接显示
					if (cacheImage != null) {
						// A cache hit is applied straight away; otherwise the callback sets the
						// image later.
						imageView.setImageBitmap(cacheImage);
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
	 * Caches the course row's child views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private LinearLayout layout_item_course_delete_download;
		private ImageView img_course_item;
		private ImageView img_course_item_ismobile;
		private RatingBar ratingbar_course_item;
		private TextView txt_course_item_people;
		private TextView txt_course_item_time;
		private TextView txt_course_item_title;
		private TextView txt_course_item_schedule;

	}

	/**
	 * Draws the offline document rows. Each row can open its local file, shows an expandable
	 * description, and has a delete control that carries its EntityDocument as the view tag.
	 */
	private class AdapterDownloadDocument extends BaseAdapter {

		private ArrayList<EntityDocument> mList;
		private LayoutInflater mInflater;// 布局控制器
		/**
		 * A per-position expanded flag, written by the expand and collapse listeners bound in
		 * getView.
		 */
		private final SparseBooleanArray mExpanded = new SparseBooleanArray();

		public AdapterDownloadDocument(ArrayList<EntityDocument> list) {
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
		 * Rebinds every field of a document row on each call. Because the click listeners are
		 * bound again each time, they capture the current position and holder.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (getCount() == 0) {
				return null;
			}
			try {
				if (mInflater == null)
					mInflater = LayoutInflater.from(Constant.mContext);

				final ViewHolderDocument holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_document,
							null);
					holder = new ViewHolderDocument();
					holder.img_document_item = (ImageView) convertView
							.findViewById(R.id.img_document_item);
					holder.txt_document_item_filetype = (TextView) convertView
							.findViewById(R.id.txt_document_item_filetype);
					holder.img_document_item_open_download_file = (ImageView) convertView
							.findViewById(R.id.img_document_item_open_download_file);
					holder.layout_document_item_download_info = (LinearLayout) convertView
							.findViewById(R.id.layout_document_item_download_info);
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
					holder.layout_item_document_delete_download = (LinearLayout) convertView
							.findViewById(R.id.layout_item_document_delete_download);
					holder.layout_item_document_delete_download
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									EntityDocument doc = (EntityDocument) v
											.getTag();
									// 获取文件名称
									String fileName = FileUtil
											.getFileNameFromUrl(doc.getFileUrl());
									// The local file is found by the URL's file name under the
									// document folder. The toast appears only when a file existed
									// and was deleted, but the reload always runs.
									if (FileUtil
											.IsFileExists(ConfigUtil
													.GetDocumentAbsPath()
													+ fileName)) {
										new File(ConfigUtil
												.GetDocumentAbsPath()
												+ fileName).delete();
										Util.createToast(
												Constant.mContext,
												R.string.download_delete_document_success,
												3000).show();
									}
									// 重新读取一次
									asyncDownload = new AsyncLoadDownload();
									asyncDownload.isCourse = false;
									asyncDownload.execute();
								}
							});
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderDocument) convertView.getTag();
				}
				// 处理隐藏和显示删除图片
				if (btn_widget_search.getTag().toString().equals("normal")) {
					// Same visibility rule as the course rows, driven by the shared header tag.
					holder.layout_item_document_delete_download
							.setVisibility(View.GONE);
				} else {
					holder.layout_item_document_delete_download
							.setVisibility(View.VISIBLE);
				}
				// Reset on every bind so that a recycled row deletes the document it now shows.
				holder.layout_item_document_delete_download.setTag(mList
						.get(position));
				holder.txt_document_item_title.setText(mList.get(position)
						.getSubject());
				holder.txt_document_item_filetype.setText(mList.get(position)
						.getFileType());
				holder.txt_document_item_downloadcount.setText(mList
						.get(position).getDownloadTimes()
						+ "次下载");
				// The size is treated as bytes and divided by 1024*1024, so 3,145,728 gives 3.0
				// before Util.m2 formats it and "M" is appended.
				holder.txt_document_item_filesize.setText(Util.m2(mList.get(
						position).getFileSize() / (double) (1024 * 1024))
						+ "M");
				holder.txt_document_item_downloadprogress.setTag(mList.get(
						position).getFileID());
				FileUtil.getFileNameFromUrl(mList.get(position).getFileUrl());
				holder.img_document_item_open_download_file
						.setImageResource(R.drawable.btn_document_open);
				holder.img_document_item_open_download_file.setTag(1);
				holder.img_document_item_open_download_file
						.setVisibility(View.VISIBLE);
				holder.layout_document_item_download_info
						.setVisibility(View.GONE);
				// Opens the stored copy at the document folder plus the URL's file name; openFiles
				// comes from BaseActivity.
				holder.img_document_item_open_download_file
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								String fileName = ConfigUtil
										.GetDocumentAbsPath()
										+ FileUtil.getFileNameFromUrl(mList
												.get(position).getFileUrl());
								openFiles(fileName, false);
							}
						});

				holder.txt_document_item_desc.setText(Html.fromHtml(mList.get(
						position).getDescription().trim()));
				final ViewHolderDocument document = holder;
				// Once the text view knows its line count, the expand label is shown only for
				// descriptions longer than two lines.
				holder.txt_document_item_desc
						.SetOnLineListener(new ExpandableTextView.OnLineListener() {

							@Override
							public void OnLineGet(int lineCount) {
								if (lineCount > 2) {
									document.txt_document_item_expend
											.setVisibility(View.VISIBLE);
								} else {
									document.txt_document_item_expend
											.setVisibility(View.GONE);
								}
							}
						});

				// The description's tag holds the file ID it was last set up for. Its expand state
				// is reset only when the row now shows a different document, so rebinding the same
				// document keeps it expanded or collapsed.
				if (holder.txt_document_item_desc.getTag() == null
						|| !holder.txt_document_item_desc.getTag().toString()
								.equals(mList.get(position).getFileID().trim())) {
					holder.txt_document_item_expend
							.setText(R.string.item_document_open_desc);
					holder.txt_document_item_expend.setVisibility(View.GONE);
					// 如果多次加载，那么需要重新加载
					holder.txt_document_item_desc
							.setMaxLines(Integer.MAX_VALUE);
					// Clearing these flags, after removing the line limit, lets the view measure
					// and collapse the new text from scratch.
					holder.txt_document_item_desc.mInitialized = false;
					holder.txt_document_item_desc.mExpanded = false;
					holder.txt_document_item_desc.setTag(mList.get(position)
							.getFileID());
					holder.txt_document_item_desc.setText(Html.fromHtml(mList
							.get(position).getDescription().trim()));
				}
				// Expanding or collapsing records the result in mExpanded under this row's
				// position.
				holder.txt_document_item_desc
						.setOnExpandListener(new ExpandableTextView.OnExpandListener() {
							public void onExpand(ExpandableTextView view) {
								mExpanded.put(position, true);

							}
						})
						.setOnCollapseListener(
								new ExpandableTextView.OnCollapseListener() {
									public void onCollapse(
											ExpandableTextView view) {
										mExpanded.put(position, false);

									}
								});
				// Tapping the description toggles it only when it is longer than two lines, and
				// the label then switches between its open and close texts.
				holder.txt_document_item_desc
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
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
				// The label toggles the description without any line-count check, but it is only
				// visible once OnLineGet has seen more than two lines.
				holder.txt_document_item_expend
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								document.txt_document_item_desc.toggle(false);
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

				// Same URL-as-tag lookup as the course rows, searched within listDocument.
				String imageUrl = mList.get(position).getPreviewImage();
				ImageView imageView = holder.img_document_item;
				imageView.setTag(imageUrl);
				// The placeholder is the background and the image is cleared, so the preview
				// bitmap, once loaded, draws over the default.
				imageView.setBackgroundResource(R.drawable.img_document_default);
				imageView.setImageDrawable(null);
				if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
					Bitmap cacheImage = asyncImageLoader.loadDrawable(imageUrl,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageDrawable,
										String imageUrl) {
									ImageView imageViewByTag = (ImageView) listDocument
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
				return null;
			}
		}

	}

	/**
	 * Loads one kind of offline data per instance, chosen by isCourse, and updates the matching
	 * adapter on the UI thread.
	 */
	class AsyncLoadDownload extends AsyncTask<Void, Void, String> {

		/**
		 * It must be set before execute(); the default, false, loads documents.
		 */
		boolean isCourse = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}

		/**
		 * Only the ManagerOffline call runs off the UI thread; all adapter and view updates wait
		 * for onPostExecute.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String sValue = "";
			sValue = isCourse ? ManagerOffline
					.GetOfflineCourseList(OfflineCourseActivity.this)
					: ManagerOffline
							.GetOfflineDocument(OfflineCourseActivity.this);
			return sValue;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);

			// Any result other than "success" only hides the loading view, so the adapter keeps
			// its previous rows.
			if (result.equals("success")) {

				if (isCourse) {
					// The adapter gets a shallow copy, so later changes to the GlobalData list's
					// membership do not affect rows until the next load. The same element objects
					// are shared.
					mAdapterCourse.mList = (ArrayList<EntityCourseNew>) GlobalData.listCourseOffline
							.clone();
					mAdapterCourse.notifyDataSetChanged();
					// An empty list hides the list and shows the shared no-result layout;
					// otherwise the reverse.
					if (GlobalData.listCourseOffline.size() == 0) {
						listCourse.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					} else {
						listCourse.setVisibility(View.VISIBLE);
						layout_no_result.setVisibility(View.GONE);
					}
				} else {
					mAdapterDocument.mList = (ArrayList<EntityDocument>) GlobalData.listDocumentOffline
							.clone();
					mAdapterDocument.notifyDataSetChanged();
					if (GlobalData.listDocumentOffline.size() == 0) {
						listDocument.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					} else {
						listDocument.setVisibility(View.VISIBLE);
						layout_no_result.setVisibility(View.GONE);
					}
				}

			}
		}
	}

	/**
	 * Caches the document row's child views, including the expandable description and its label,
	 * for reuse.
	 */
	private static class ViewHolderDocument {
		private LinearLayout layout_item_document_delete_download;
		private ImageView img_document_item;
		private TextView txt_document_item_filetype;
		private ImageView img_document_item_open_download_file;
		private LinearLayout layout_document_item_download_info;
		private TextView txt_document_item_downloadprogress;
		private TextView txt_document_item_title;
		private TextView txt_document_item_downloadcount;
		private TextView txt_document_item_filesize;
		private TextView txt_document_item_expend;
		private ExpandableTextView txt_document_item_desc;

	}

}
