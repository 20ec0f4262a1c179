/*
 * Lists the content stored on the device for offline use in two tabs, courses and documents, each
 * with its own ListView and adapter. A tab switch or a deletion starts a new AsyncLoadDownload,
 * which asks ManagerOffline for the offline list of that kind on a background thread. On a
 * "success" result it copies the matching GlobalData list into the adapter and shows either the
 * list or the empty-result layout. The header button's tag, "normal" or "delete", is state shared
 * by both adapters' getView and decides whether each row's delete control shows. Course rows open
 * the course page through GlobalData.curCourseID, and document rows open the stored file with
 * openFiles.
 */
package com.mirerio.mix.activity.my;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.entity.EntityDocument;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.AsyncImageLoader.ImageCallback;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateUtil;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerOffline;
import com.mirerio.mix.widget.ExpandableTextView;
import com.mirerio.mix.widget.ExpandableTextView.OnLineListener;

import java.io.File;
import java.util.ArrayList;

public class DownloadInfoActivity extends BaseActivity implements OnClickListener
{
	private LinearLayout	layout_widget_back;
	private TextView		txt_widget_btn_back;
	/**
	 * Both lists occupy the same area. showMenu hides both and then makes only the chosen one
	 * visible.
	 */
	private ListView		listCourse, listDocument;

	/**
	 * Shown by AsyncLoadDownload when the loaded list is empty, and hidden again whenever a load
	 * starts.
	 */
	private LinearLayout	layout_no_result;

	private LinearLayout	layout_download_menu_course;
	private LinearLayout	layout_download_menu_document;

	private TextView		txt_download_menu_course;
	private TextView		txt_download_menu_document;

	/**
	 * Underline views below the two tab labels. The selected tab gets the common_blue background
	 * and the other becomes transparent.
	 */
	private TextView		txt_download_menu_course_bottom;
	private TextView		txt_download_menu_document_bottom;

	private AdapterDownloadCourse		mAdapterCourse;
	private AdapterDownloadDocument		mAdapterDocument;

	/**
	 * Holds the most recently started load task. Each tab switch or deletion replaces it with a
	 * new task.
	 */
	private AsyncLoadDownload 			asyncDownload;
	private LinearLayout				loading;
	
	private ArrayList<EntityCourseNew>	listDownloadCourse	= new ArrayList<EntityCourseNew>();
	public static ArrayList<EntityDocument>		listDownloadDocument	= new ArrayList<EntityDocument>();

	/**
	 * Acts as the delete-mode toggle and shows the delete drawable. Its tag holds "normal" or
	 * "delete", and both adapters read that tag on every bind.
	 */
	private ImageView btn_widget_search;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		init();
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
	}

	/**
	 * Shared by both adapters. A non-null return from loadDrawable is used as an image that is
	 * available at once; otherwise the row waits for the callback.
	 */
	private AsyncImageLoader	asyncImageLoader	= new AsyncImageLoader();

	private void init()
	{
		// The adapters build their LayoutInflater from Constant.mContext, so this must be set
		// before any row is bound.
		Constant.mContext = this;
		layout_no_result = (LinearLayout) findViewById(R.id.layout_no_result);

		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText(R.string.common_back_download);
		layout_widget_back.setOnClickListener(this);
		
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		btn_widget_search.setImageResource(R.drawable.btn_download_delete);
		btn_widget_search.setOnClickListener(this);
		// The initial "normal" tag keeps every row's delete control hidden and gives getView a
		// non-null tag to read.
		btn_widget_search.setTag("normal");

		listCourse = (ListView) findViewById(R.id.list_download_course);
		listDocument = (ListView) findViewById(R.id.list_download_document);

		layout_download_menu_course = (LinearLayout) findViewById(R.id.layout_download_menu_course);
		layout_download_menu_document = (LinearLayout) findViewById(R.id.layout_download_menu_document);

		txt_download_menu_course = (TextView) findViewById(R.id.txt_download_menu_course);
		txt_download_menu_document = (TextView) findViewById(R.id.txt_download_menu_document);

		txt_download_menu_course_bottom = (TextView) findViewById(R.id.txt_download_menu_course_bottom);
		txt_download_menu_document_bottom = (TextView) findViewById(R.id.txt_download_menu_document_bottom);

		layout_download_menu_course.setOnClickListener(this);
		layout_download_menu_document.setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
		// Stores the tapped course's ID in GlobalData before starting the course page, which reads
		// it from there. Any exception, for example from a stale position, is ignored and nothing
		// opens.
		listCourse.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id)
			{
				try
				{
					GlobalData.curCourseID = mAdapterCourse.mList.get(position).getCourseID();
					Util.startActivity(DownloadInfoActivity.this, CourseInfoActivity_2016_V1.class, false);
				}
				catch (Exception ex)
				{

				}
			}
		});
		// Any non-null "module" extra opens on the document tab through showMenu. Without it, the
		// course list loads directly and showMenu is not called, so the tab styling stays as the
		// layout defines it.
		String muldule = getIntent().getStringExtra("module");
		// Both adapters start with empty lists so the ListViews are attached before data arrives.
		// onPostExecute later replaces mList as a whole.
		mAdapterCourse = new AdapterDownloadCourse(new ArrayList<EntityCourseNew>());
		mAdapterDocument = new AdapterDownloadDocument(new ArrayList<EntityDocument>());
		listCourse.setAdapter(mAdapterCourse);
		listDocument.setAdapter(mAdapterDocument);
		if (muldule != null)
		{
			showMenu(layout_download_menu_document);
		}
		else
		{
			asyncDownload = new AsyncLoadDownload();
			asyncDownload.isCourse = true;
			asyncDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Tab clicks switch lists, the back area closes the activity through Util.finishActivity,
		// and the header button switches delete mode.
		switch (v.getId())
		{
			case R.id.layout_download_menu_course:
				showMenu(layout_download_menu_course);
				break;
			case R.id.layout_download_menu_document:
				showMenu(layout_download_menu_document);
				break;
			case R.id.layout_widget_back:
				Util.finishActivity(this);
				break;				
			case R.id.btn_widget_search:
				showDeleteBtn();
				break;
		}
	}

	/**
	 * Resets both tabs to black text and a transparent underline, then highlights one tab and
	 * starts a load for it. Each call reloads, even for the tab already shown. A view that is
	 * neither tab leaves both lists hidden and starts no load.
	 */
	private void showMenu(View v)
	{
		listCourse.setVisibility(View.GONE);
		listDocument.setVisibility(View.GONE);
		txt_download_menu_course.setTextColor(getResources().getColor(R.color.Black));
		txt_download_menu_document.setTextColor(getResources().getColor(R.color.Black));
		txt_download_menu_course_bottom.setBackgroundResource(R.drawable.transparent);
		txt_download_menu_document_bottom.setBackgroundResource(R.drawable.transparent);
		
		switch (v.getId())
		{
			case R.id.layout_download_menu_course:
				listCourse.setVisibility(View.VISIBLE);
				txt_download_menu_course_bottom.setBackgroundResource(R.drawable.common_blue);
				txt_download_menu_course.setTextColor(getResources().getColor(R.color.common_blue));
				
				asyncDownload = new AsyncLoadDownload();
				asyncDownload.isCourse = true;
				asyncDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case R.id.layout_download_menu_document:
				listDocument.setVisibility(View.VISIBLE);
				txt_download_menu_document_bottom.setBackgroundResource(R.drawable.common_blue);
				txt_download_menu_document.setTextColor(getResources().getColor(R.color.common_blue));
				
				asyncDownload = new AsyncLoadDownload();
				asyncDownload.isCourse = false;
				asyncDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
		}
	}
	
	/**
	 * A null tag is treated as "normal" before it is flipped. For example, "normal" becomes
	 * "delete", and the notifyDataSetChanged calls make every bound row show its delete control.
	 * Pressing again returns to "normal" and hides the controls.
	 */
	private void showDeleteBtn()
	{
		if(btn_widget_search.getTag() == null){
			btn_widget_search.setTag("normal");
		}
		
		if(btn_widget_search.getTag().toString().equals("normal")){
			btn_widget_search.setTag("delete");
		}
		else
		{
			btn_widget_search.setTag("normal");
		}
		mAdapterCourse.notifyDataSetChanged();
		mAdapterDocument.notifyDataSetChanged();
	}

	/**
	 * Caches the views of one item_course row. It is stored as the row's tag so a recycled row
	 * skips the findViewById calls.
	 */
	private static class ViewHolder
	{
		private ImageView	img_course_item;
		private ImageView	img_course_item_ismobile;
		private RatingBar	ratingbar_course_item;		
		private TextView	txt_course_item_people;
		private TextView	txt_course_item_time;
		private TextView	txt_course_item_title;
		private TextView	txt_course_item_schedule;
		private LinearLayout layout_item_course_delete_download;
	}

	/**
	 * Caches the views of one item_document row, stored on the row the same way as ViewHolder.
	 */
	private static class ViewHolderDocument
	{
		private ImageView			img_document_item;
		private ImageView			img_document_item_open_download_file;

		private TextView			txt_document_item_title;
		private TextView			txt_document_item_filetype;
		private TextView			txt_document_item_filesize;
		private TextView			txt_document_item_downloadcount;
		private TextView			txt_document_item_downloadprogress;
		private TextView			txt_document_item_expend;

		private ExpandableTextView	txt_document_item_desc;

		private LinearLayout		layout_document_item_download_info;
		private LinearLayout layout_item_document_delete_download;
	}
	
	/**
	 * The adapter for the course tab. onPostExecute replaces its mList with a shallow clone of
	 * GlobalData.listCourseOffline.
	 */
	private class AdapterDownloadCourse extends BaseAdapter
	{
		private ArrayList<EntityCourseNew>	mList;
		private LayoutInflater				mInflater;

		public AdapterDownloadCourse(ArrayList<EntityCourseNew> arr)
		{
			mList = arr;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Returns null when there are no rows. Any exception during binding also returns null,
			// from the catch below.
			if (getCount() == 0) return null;
			try
			{
				// The inflater is created once, on first use, from the context that init stored.
				if (mInflater == null) mInflater = LayoutInflater.from(Constant.mContext);
				ViewHolder holder;
				if (convertView == null)
				{
					convertView = mInflater.inflate(R.layout.item_course, null);
					holder = new ViewHolder();
					
					holder.img_course_item = (ImageView) convertView.findViewById(R.id.img_course_item);
					holder.img_course_item_ismobile = (ImageView) convertView.findViewById(R.id.img_course_item_ismobile);
					
					holder.ratingbar_course_item = (RatingBar) convertView.findViewById(R.id.ratingbar_course_item);

					holder.txt_course_item_people = (TextView) convertView.findViewById(R.id.txt_course_item_people);
					holder.txt_course_item_time = (TextView) convertView.findViewById(R.id.txt_course_item_time);
					holder.txt_course_item_title = (TextView) convertView.findViewById(R.id.txt_course_item_title);
					holder.txt_course_item_schedule = (TextView) convertView.findViewById(R.id.txt_course_item_schedule);
					holder.layout_item_course_delete_download = (LinearLayout) convertView.findViewById(R.id.layout_item_course_delete_download);
					// The listener is attached only when a row is inflated. It reads the course
					// from the view's tag, which is set again on every bind, so a recycled row
					// deletes the course it currently shows.
					holder.layout_item_course_delete_download.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v)
						{
							EntityCourseNew course = (EntityCourseNew) v.getTag();
							String courseID = course.getCourseID();
							// Runs the inner check once for every offline section of the course.
							// For type 2 each section's own video file is removed, for type 4 each
							// section's zip; otherwise the same zip is rebuilt and checked each
							// time, and is deleted on the first match.
							for(int i=0; i< GlobalData.listCourseSectionNewOffline.size(); i++)
							{
								// Only offline sections whose course ID equals the tapped course's
								// ID are handled; sections of other courses are skipped.
								if(courseID.equals(GlobalData.listCourseSectionNewOffline.get(i).getCourseID()))
								{
									if(course.getCourseType() == 2)
									{																				
										String md5FileName = GlobalData.listCourseSectionNewOffline.get(i).getMd5FileName();
										
										if(FileUtil.IsFileExists(ConfigUtil.GetVideoNamePrefix() + md5FileName))
										{
											new File(ConfigUtil.GetVideoNamePrefix() + md5FileName).delete();
										}
									}
									else if(course.getCourseType() == 4)
									{
										// Deletes without first checking that the file exists.
										// File.delete returns false for a missing file and does
										// not throw.
										new File(ConfigUtil.GetVideoNamePrefix() + Util.MD5(FileUtil.getFileNameFromUrl(GlobalData.listCourseSectionNewOffline.get(i).getZipfile())) + ".zip").delete();
									}
									else
									{
										// The file name is the MD5 of the file-name part of the
										// course's zip URL with ".zip" appended, placed under the
										// video prefix. It depends only on the course, not on
										// section i.
										String md5FileName = Util.MD5(FileUtil.getFileNameFromUrl(course.getZipFile())) + ".zip";
										
										if(FileUtil.IsFileExists(ConfigUtil.GetVideoNamePrefix() + md5FileName))
										{
											new File(ConfigUtil.GetVideoNamePrefix() + md5FileName).delete();
										}	
									}
								}
							}
							// The toast shows whether or not a file was actually removed. The
							// course list is then reloaded from ManagerOffline.
							Util.createToast(Constant.mContext, R.string.download_delete_chapter_success, 3000).show();
							
							asyncDownload = new AsyncLoadDownload();
							asyncDownload.isCourse = true;
							asyncDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							
						}});
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				Util.LogE(btn_widget_search.getTag().toString());
				// The delete control follows the shared delete-mode tag, so toggling the mode only
				// needs a rebind.
				if(btn_widget_search.getTag().toString().equals("normal")){
					holder.layout_item_course_delete_download.setVisibility(View.GONE);
				}
				else
				{
					holder.layout_item_course_delete_download.setVisibility(View.VISIBLE);					
				}
				// Tags the delete control with the row's entity, which the delete listener reads
				// back.
				holder.layout_item_course_delete_download.setTag(mList.get(position));
				// The cast truncates the average score. For example, 4.7 gives a progress of 4.
				holder.ratingbar_course_item.setProgress((int) mList.get(position).getCommentAvgScore());

				holder.txt_course_item_title.setText(mList.get(position).getCourseName());
				holder.txt_course_item_people.setText(mList.get(position).getStudyCount() + "");
				holder.txt_course_item_schedule.setText(mList.get(position).getProgress() + "%");
				holder.txt_course_item_time.setText(DateUtil.getDateAndTimeByString(mList.get(position).getAddTime(), "yyyy-MM-dd", "--"));
				holder.img_course_item_ismobile.setVisibility(mList.get(position).isSupportMobile() ? View.VISIBLE : View.GONE);
				
				// load the image
				String imageUrl = mList.get(position).getCoursePicture();
				ImageView imageView = holder.img_course_item;
				// The URL tag lets the async callback find this view with findViewWithTag. If the
				// row has been rebound to another URL by then, the lookup fails and the late
				// bitmap is not applied to the wrong row.
				imageView.setTag(imageUrl);
				// The placeholder is set first so a recycled row never keeps the previous item's
				// picture.
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_course_default));
				// A URL with no file-name part is not loaded, and the placeholder stays.
				if (!(FileUtil.getFileNameFromUrl(imageUrl)).equals(""))
				{
					Bitmap cacheImage = asyncImageLoader.loadDrawable(imageUrl, new ImageCallback()
					{
						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl)
						{
							ImageView imageViewByTag = (ImageView) listCourse.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null)
							{
								imageViewByTag.setImageBitmap(imageDrawable);
							}
						}
					});
					if (cacheImage != null)
					{
						imageView.setImageBitmap(cacheImage);
					}
				}
				return convertView;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * The adapter for the document tab. onPostExecute replaces its mList with a shallow clone of
	 * GlobalData.listDocumentOffline. mExpanded is written by the expand and collapse listeners
	 * and keyed by position.
	 */
	private class AdapterDownloadDocument extends BaseAdapter
	{
		private final SparseBooleanArray mExpanded      = new SparseBooleanArray();
		private ArrayList<EntityDocument>	mList;
		private LayoutInflater				mInflater;

		public AdapterDownloadDocument(ArrayList<EntityDocument> arr)
		{
			mList = arr;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			
			if (getCount() == 0) return null;
			try
			{
				if (mInflater == null) mInflater = LayoutInflater.from(Constant.mContext);
				ViewHolderDocument holder;
				if (convertView == null)
				{
					convertView = mInflater.inflate(R.layout.item_document, null);
					holder = new ViewHolderDocument();
					holder.img_document_item = (ImageView) convertView.findViewById(R.id.img_document_item);
					holder.txt_document_item_filetype = (TextView) convertView.findViewById(R.id.txt_document_item_filetype);
					holder.img_document_item_open_download_file = (ImageView) convertView.findViewById(R.id.img_document_item_open_download_file);
					holder.layout_document_item_download_info = (LinearLayout) convertView.findViewById(R.id.layout_document_item_download_info);
					holder.txt_document_item_downloadprogress = (TextView) convertView.findViewById(R.id.txt_document_item_downloadprogress);

					holder.txt_document_item_title = (TextView) convertView.findViewById(R.id.txt_document_item_title);
					holder.txt_document_item_downloadcount = (TextView) convertView.findViewById(R.id.txt_document_item_downloadcount);
					holder.txt_document_item_filesize = (TextView) convertView.findViewById(R.id.txt_document_item_filesize);
					holder.txt_document_item_expend  = (TextView) convertView.findViewById(R.id.txt_document_item_expend);

					holder.txt_document_item_desc = (ExpandableTextView) convertView.findViewById(R.id.txt_document_item_desc);
					holder.layout_item_document_delete_download = (LinearLayout) convertView.findViewById(R.id.layout_item_document_delete_download);
					// The file path is the document directory plus the file name from the URL. The
					// toast appears only if that file existed. The document list is reloaded
					// either way.
					holder.layout_item_document_delete_download.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v)
						{
							EntityDocument doc = (EntityDocument) v.getTag();
							String fileName = FileUtil.getFileNameFromUrl(doc.getFileUrl());
							
							if(FileUtil.IsFileExists(ConfigUtil.GetDocumentAbsPath() + fileName))
							{
								new File(ConfigUtil.GetDocumentAbsPath() + fileName).delete();
								Util.createToast(Constant.mContext, R.string.download_delete_document_success, 3000).show();
							}
							
							asyncDownload = new AsyncLoadDownload();
							asyncDownload.isCourse = false;
							asyncDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							
						}});
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolderDocument) convertView.getTag();
				}
				
				if(btn_widget_search.getTag().toString().equals("normal")){
					holder.layout_item_document_delete_download.setVisibility(View.GONE);
				}
				else
				{
					holder.layout_item_document_delete_download.setVisibility(View.VISIBLE);					
				}
				holder.layout_item_document_delete_download.setTag(mList.get(position));
				holder.txt_document_item_title.setText(mList.get(position).getSubject());
				holder.txt_document_item_filetype.setText(mList.get(position).getFileType());
				holder.txt_document_item_downloadcount.setText(String.format(getString(R.string.item_document_downloadcount), mList.get(position).getDownloadTimes()));
				// The size in bytes is divided by 1048576 to get megabytes. For example, 3145728
				// bytes gives 3.0 before Util.m2 formats it and "M" is appended.
				holder.txt_document_item_filesize.setText(Util.m2(mList.get(position).getFileSize() / 1048576d) + "M");
				holder.txt_document_item_downloadprogress.setTag(mList.get(position).getFileID());

				FileUtil.getFileNameFromUrl(mList.get(position).getFileUrl());
				
				// Every listed document is shown as already downloaded: the open button is visible
				// with tag 1 and the download info is hidden. The click handler acts only on tag
				// 1.
				holder.img_document_item_open_download_file.setImageResource(R.drawable.btn_document_open);
				holder.img_document_item_open_download_file.setTag(1);
				holder.img_document_item_open_download_file.setVisibility(View.VISIBLE);
				holder.layout_document_item_download_info.setVisibility(View.GONE);
				// The listener is set again on every bind and captures that bind's position.
				// Tapping opens the stored file of the document the row currently shows.
				holder.img_document_item_open_download_file.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int id = (Integer) v.getTag();
						if (id == 1)
						{	
							String fileName =  ConfigUtil.GetDocumentAbsPath() + FileUtil.getFileNameFromUrl(mList.get(position).getFileUrl());
							openFiles(fileName,false);
						}
					}
				});
				final ViewHolderDocument document = holder;
				
				holder.txt_document_item_desc.setText(Html.fromHtml(mList.get(position).getDescription().trim()));
				
				// The description reports its line count here. More than two lines reveals the
				// expand label, and two or fewer hides it.
				holder.txt_document_item_desc.SetOnLineListener(new OnLineListener()
				{
					@Override
					public void OnLineGet(int lines)
					{
						if(lines > 2){
							document.txt_document_item_expend.setVisibility(View.VISIBLE);
						}
						else{
							document.txt_document_item_expend.setVisibility(View.GONE);
						}
					}
				});
				
				// The description's tag holds the file ID of the document it last showed. On a
				// first bind, or when a recycled row switches documents, the expand state is
				// reset: the label is hidden with its open text, lines are unlimited, and the
				// view's flags are cleared. The text is then set again so its lines are measured
				// afresh. Rebinding the same document keeps its current expanded state.
				if(document.txt_document_item_desc.getTag() == null || !document.txt_document_item_desc.getTag().toString().equals(mList.get(position).getFileID().trim()))
				{
					document.txt_document_item_expend.setText(R.string.item_document_open_desc);
					document.txt_document_item_expend.setVisibility(View.GONE);
					document.txt_document_item_desc.setMaxLines(Integer.MAX_VALUE);
					document.txt_document_item_desc.mInitialized = false;
					document.txt_document_item_desc.mExpanded = false;
					document.txt_document_item_desc.setTag(mList.get(position).getFileID());
					document.txt_document_item_desc.setText(Html.fromHtml(mList.get(position).getDescription().trim()));
				}
				
				// Records in mExpanded, by list position, whether the description was last
				// expanded or collapsed.
				document.txt_document_item_desc.setOnExpandListener(new ExpandableTextView.OnExpandListener() {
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
				
				// Tapping the description toggles it only when it has more than two lines. The
				// label then shows the close text if it is now expanded and the open text if not.
				document.txt_document_item_desc.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(((ExpandableTextView)v).getLineCount() > 2)
						{
							document.txt_document_item_desc.toggle(false);
							if(document.txt_document_item_desc.isExpanded()){
								document.txt_document_item_expend.setText(R.string.item_document_close_desc);
							}
							else{
								document.txt_document_item_expend.setText(R.string.item_document_open_desc);
							}
						}
					}
				});
				
				// The label toggles with no line check, because the line listener shows it only
				// when there are more than two lines.
				document.txt_document_item_expend.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						document.txt_document_item_desc.toggle(false);
						if(document.txt_document_item_desc.isExpanded()){
							document.txt_document_item_expend.setText(R.string.item_document_close_desc);
						}
						else{
							document.txt_document_item_expend.setText(R.string.item_document_open_desc);
						}
					}
				});
				
				// load the image
				String imageUrl = mList.get(position).getPreviewImage();
				ImageView imageView = holder.img_document_item;
				// Same URL-tag scheme as the course rows. The callback looks the view up in
				// listDocument, so a recycled row does not take a stale image.
				imageView.setTag(imageUrl);
				imageView.setImageResource(R.drawable.img_document_default);
				// Previews with no file-name part keep the default document image.
				if (!(FileUtil.getFileNameFromUrl(imageUrl)).equals(""))
				{
					Bitmap cacheImage = asyncImageLoader.loadDrawable(imageUrl, new ImageCallback()
					{
						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl)
						{
							ImageView imageViewByTag = (ImageView) listDocument.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null)
							{
								imageViewByTag.setImageBitmap(imageDrawable);
							}
						}
					});
					if (cacheImage != null)
					{
						imageView.setImageBitmap(cacheImage);
					}
				}

				return convertView;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * isCourse must be set before executeOnExecutor. It selects which ManagerOffline list is
	 * fetched and which adapter is refreshed.
	 */
	class AsyncLoadDownload extends AsyncTask<Void, Void, String>
	{
		boolean isCourse = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Shows the loading view and hides the empty-result layout before the background work
			// begins.
			loading.setVisibility(View.VISIBLE);
			layout_no_result.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... arg0)
		{
			// Runs off the main thread. The returned string is only compared with "success", and
			// the loaded entities are read from GlobalData afterwards.
			return isCourse ? ManagerOffline.GetOfflineCourseList(DownloadInfoActivity.this) : ManagerOffline.GetOfflineDocument(DownloadInfoActivity.this);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			// For any result other than "success", only the loading view is hidden, and the lists
			// keep their previous contents.
			if (result.equals("success"))
			{	
				if (isCourse)
				{
					// A shallow clone gives the adapter its own list, so later changes to
					// GlobalData.listCourseOffline do not alter the rows until the next load.
					mAdapterCourse.mList = (ArrayList<EntityCourseNew>) GlobalData.listCourseOffline.clone();
					mAdapterCourse.notifyDataSetChanged();
					
					// An empty result hides the list and shows the no-result layout, and a
					// non-empty result does the opposite.
					if(GlobalData.listCourseOffline.size() == 0)
					{
						listCourse.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
					else
					{
						listCourse.setVisibility(View.VISIBLE);
						layout_no_result.setVisibility(View.GONE);
					}
				}
				else
				{	
					// Same as the course branch, using GlobalData.listDocumentOffline for the
					// document adapter.
					mAdapterDocument.mList = (ArrayList<EntityDocument>) GlobalData.listDocumentOffline.clone();
					mAdapterDocument.notifyDataSetChanged();
					
					if(GlobalData.listDocumentOffline.size() == 0)
					{
						listDocument.setVisibility(View.GONE);
						layout_no_result.setVisibility(View.VISIBLE);
					}
					else
					{
						listDocument.setVisibility(View.VISIBLE);
						layout_no_result.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
