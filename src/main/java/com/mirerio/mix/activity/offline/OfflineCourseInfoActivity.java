/*
 * Shows the details of a course stored offline and opens it for play. On creation,
 * AsyncLoadCourseInfo loads sections and course info into GlobalData through ManagerOffline,
 * unpacks the bundled player and the course archives under ConfigUtil.GetVideoNamePrefix(), fills
 * the header, and then chains a resource load. Three tabs (description, sections, resources) share
 * one content area. showMenu hides all three, shows the chosen one and reloads its data. The play
 * button and section taps open VideoView2016_New or WebviewOfflineActivity, chosen by the course
 * type in GlobalData.curCourseInfoOffline. Adapters read listSection and listResource, which tasks
 * replace on the UI thread with clones of GlobalData lists before calling notifyDataSetChanged.
 */
package com.mirerio.mix.activity.offline;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.VideoView2016_New;
import com.mirerio.mix.activity.main.WebviewOfflineActivity;
import com.mirerio.mix.entity.EntityCourseResource;
import com.mirerio.mix.entity.EntityCourseSection;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerOffline;
import com.mirerio.mix.widget.MirerioVerticalScrollView;

import java.util.ArrayList;

public class OfflineCourseInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout layout_widget_back;
	private TextView txt_widget_btn_back;
	private ImageView img_widget_btn_review;
	private LinearLayout layout_loading;// 加载

	private LinearLayout layout_course_info_menu_desc;
	private LinearLayout layout_course_info_menu_section;
	private LinearLayout layout_course_info_menu_resource;
	private TextView txt_course_info_menu_desc_bottom;
	private TextView txt_course_info_menu_section_bottom;
	private TextView txt_course_info_menu_resource_bottom;
	private ImageView img_course_info_image;
	private ListView list_course_info_resource;
	private ListView list_course_info_section;
	private MirerioVerticalScrollView scrollview_course_info_content_desc;
	private TextView txt_course_info_content;
	private TextView txt_course_info_totallength;// 时长
	private TextView txt_course_info_progress;// 进度
	private TextView txt_course_info_score;// 分数
	private ImageView img_video_play;
	private TextView txt_course_info_coursename;//课程名称
	private TextView txt_course_info_coursesize;//文件大小
	

	/**
	 * Each load starts a fresh task instance because an AsyncTask can run only once; these fields
	 * hold only the latest instance.
	 */
	private AsyncLoadCourseInfo asyncLoadCourseInfo;
	private AsyncLoadCourseResource asyncLoadCourseResource;
	private AsyncLoadCourseSection asyncLoadCourseSection;

	/**
	 * Tasks replace these lists rather than changing them in place. The adapters read the fields
	 * on every call, so a replaced list shows after notifyDataSetChanged.
	 */
	private ArrayList<EntityCourseResource> listResource = new ArrayList<EntityCourseResource>();
	private ArrayList<EntityCourseSection> listSection = new ArrayList<EntityCourseSection>();
	private AdapterResource adapterResource = new AdapterResource();
	private AdapterSection adapterSection = new AdapterSection();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before init, because init looks up every view by id.
		setContentView(R.layout.activity_offline_course_info);
		init();
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);

		// Paired with unregisterReceiver in onDestroy; removing one side leaves the receiver
		// registered past the activity or makes the unregister call fail.
		registerFinishReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mFinishReceiver);
	}

	/** 打开视频播放页面，从指定章节开始播放 */
	@SuppressWarnings("unchecked")
	private void StartVideoPlayer(String sectionID) {

		// The player is given a snapshot of the offline section list in GlobalData.listSection,
		// the section to start from and the current course id. Request code 99 identifies this
		// launch to onActivityResult.
		GlobalData.listSection = (ArrayList) GlobalData.listCourseSectionNewOffline
				.clone();
		Bundle data = new Bundle();
		data.putString("sectionID", sectionID);
		data.putString("courseID", GlobalData.curCourseID);
		Intent intent = new Intent(OfflineCourseInfoActivity.this,VideoView2016_New.class);
		intent.putExtras(data);
		startActivityForResult(intent, 99);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_widget_back:
			Util.finishActivity(this);
			break;
		case R.id.img_offline_course_info_play:
			//播放
			if (GlobalData.curCourseInfoOffline.getCourseType() == 2) {
				StartVideoPlayer(GlobalData.curCourseInfoOffline
						.getLastStudySectionID());
			} else {
				Bundle b = new Bundle();
				String url = "file:" + ConfigUtil.GetVideoNamePrefix()
						+ Util.MD5(FileUtil.getFileNameFromUrl(GlobalData.curCourseInfoOffline.getZipFile()))
						+ "/" + "index.htm";
				b.putString("url", url);
				Util.LogE(url);
				b.putString(
						"title",
						getResources().getString(
								R.string.common_back_title_webview_video));
				Util.startActivity(OfflineCourseInfoActivity.this,
						WebviewOfflineActivity.class, b, false);
			}
			break;
		case R.id.layout_offline_course_info_menu_desc:
			showMenu(v);
			break;
		case R.id.layout_offline_course_info_menu_section:
			showMenu(v);
			break;
		case R.id.layout_offline_course_info_menu_resource:
			showMenu(v);
			break;

		}

	}

	/** 显示课程详情、章节、资料 */
	private void showMenu(View view) {
		// All three panels and tab underlines are reset first, so exactly one panel and one
		// underline remain highlighted after the switch below.
		scrollview_course_info_content_desc.setVisibility(View.GONE);
		list_course_info_resource.setVisibility(View.GONE);
		list_course_info_section.setVisibility(View.GONE);
		txt_course_info_menu_desc_bottom
				.setBackgroundResource(R.drawable.transparent);
		txt_course_info_menu_section_bottom
				.setBackgroundResource(R.drawable.transparent);
		txt_course_info_menu_resource_bottom
				.setBackgroundResource(R.drawable.transparent);

		switch (view.getId()) {
		case R.id.layout_offline_course_info_menu_desc:
			scrollview_course_info_content_desc.setVisibility(View.VISIBLE);
			txt_course_info_menu_desc_bottom
					.setBackgroundResource(R.drawable.common_blue);
			break;
		case R.id.layout_offline_course_info_menu_section:
			list_course_info_section.setVisibility(View.VISIBLE);
			txt_course_info_menu_section_bottom
					.setBackgroundResource(R.drawable.common_blue);
			// Every click on the section tab starts a new load, and each successful load replaces
			// listSection with a new clone.
			asyncLoadCourseSection = new AsyncLoadCourseSection();
			asyncLoadCourseSection.execute();
			break;
		case R.id.layout_offline_course_info_menu_resource:
			list_course_info_resource.setVisibility(View.VISIBLE);
			txt_course_info_menu_resource_bottom
					.setBackgroundResource(R.drawable.common_blue);
			// This task cancels itself in onPreExecute once listResource has items, so resources
			// are fetched only while the list is still empty.
			asyncLoadCourseResource = new AsyncLoadCourseResource();
			asyncLoadCourseResource.execute();
			break;
		}
	}

	private void init() {

		// Both adapters inflate rows from Constant.mContext, so it is set here before any list can
		// draw.
		Constant.mContext = this;
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("课程详情");
		img_widget_btn_review = (ImageView) findViewById(R.id.btn_widget_search);
		img_widget_btn_review.setVisibility(View.GONE);
		txt_course_info_coursesize = (TextView) findViewById(R.id.txt_offline_course_info_coursesize);
		txt_course_info_coursename = (TextView) findViewById(R.id.txt_offline_course_info_coursename);
		img_video_play = (ImageView) findViewById(R.id.img_offline_course_info_play);
		img_course_info_image = (ImageView) findViewById(R.id.img_offline_course_info_image);
		layout_course_info_menu_desc = (LinearLayout) findViewById(R.id.layout_offline_course_info_menu_desc);
		layout_course_info_menu_section = (LinearLayout) findViewById(R.id.layout_offline_course_info_menu_section);
		layout_course_info_menu_resource = (LinearLayout) findViewById(R.id.layout_offline_course_info_menu_resource);
		txt_course_info_menu_desc_bottom = (TextView) findViewById(R.id.txt_offline_course_info_menu_desc_bottom);
		txt_course_info_menu_section_bottom = (TextView) findViewById(R.id.txt_offline_course_info_menu_section_bottom);
		txt_course_info_menu_resource_bottom = (TextView) findViewById(R.id.txt_offline_course_info_menu_resource_bottom);
		list_course_info_section = (ListView) findViewById(R.id.list_offline_course_info_section);
		list_course_info_resource = (ListView) findViewById(R.id.list_offline_course_info_resource);
		scrollview_course_info_content_desc = (MirerioVerticalScrollView) findViewById(R.id.scrollview_offline_course_info_content_desc);
		txt_course_info_content = (TextView) findViewById(R.id.txt_offline_course_info_content);
		txt_course_info_totallength = (TextView) findViewById(R.id.txt_offline_course_info_totallength);
		txt_course_info_progress = (TextView) findViewById(R.id.txt_offline_course_info_progress);
		txt_course_info_score = (TextView) findViewById(R.id.txt_offline_course_info_score);
		layout_loading = (LinearLayout) findViewById(R.id.loading);

		layout_widget_back.setOnClickListener(this);
		img_widget_btn_review.setOnClickListener(this);
		img_video_play.setOnClickListener(this);
		layout_course_info_menu_desc.setOnClickListener(this);
		layout_course_info_menu_resource.setOnClickListener(this);
		layout_course_info_menu_section.setOnClickListener(this);
		list_course_info_resource.setAdapter(adapterResource);
		list_course_info_section.setAdapter(adapterSection);
		list_course_info_section
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A section tap branches on the course type. Type 2 only shows a
						// three-second toast. Type 4 opens the web view with an empty url and the
						// tapped section's id. Other types open the same index.htm as the play
						// button.
						if (GlobalData.curCourseInfoOffline.getCourseType() == 2) {
							Util.createToast(OfflineCourseInfoActivity.this,
									"离线模式下不可进入考试", 3000).show();
						} else if (GlobalData.curCourseInfoOffline
								.getCourseType() == 4) {

							Bundle b = new Bundle();
							b.putString("url", "");
							// Position indexes listSection, the same list the section adapter
							// draws from, so the id belongs to the row tapped.
							b.putString("sectionID", listSection.get(position)
									.getSectionID());
							Util.LogE("");
							b.putString(
									"title",
									getResources()
											.getString(
													R.string.common_back_title_webview_video));
							Util.startActivity(
									OfflineCourseInfoActivity.this,
									WebviewOfflineActivity.class, b, false);
						} else {
							//播放
							Bundle b = new Bundle();
							String url = "file:"
									+ ConfigUtil.GetVideoNamePrefix()
									+ Util.MD5(FileUtil.getFileNameFromUrl(GlobalData.curCourseInfoOffline.getZipFile()))
									+ "/" + "index.htm";
							b.putString("url", url);
							Util.LogE(url);
							b.putString(
									"title",
									getResources()
											.getString(
													R.string.common_back_title_webview_video));
							Util.startActivity(
									OfflineCourseInfoActivity.this,
									WebviewOfflineActivity.class, b, false);
						}

					}
				});

		// 加载课程信息
		asyncLoadCourseInfo = new AsyncLoadCourseInfo();
		// Started at the end of init, after listeners and adapters are attached, so its results
		// land on views that are ready.
		asyncLoadCourseInfo.execute();
	}

	/**
	 * Binds listResource to rows of item_course_resource, reusing row views through a holder
	 * stored in each row's tag.
	 */
	class AdapterResource extends BaseAdapter {

		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			return listResource.size();
		}

		@Override
		public Object getItem(int position) {
			return listResource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolderResource holder = null;
			// Returns null when the list is empty, which produces no row.
			if (getCount() == 0)
				return null;
			// The inflater is created on the first row and kept for later rows.
			if (mInflater == null) {
				mInflater = LayoutInflater.from(Constant.mContext);
			}

			// New rows get their child views looked up once and cached in the holder. Recycled
			// rows reuse that holder, so every value below is set again on each bind.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.item_course_resource, null);
				holder = new ViewHolderResource();
				holder.txt_resource_size = (TextView) convertView
						.findViewById(R.id.txt_course_info_resource_size);
				holder.txt_resource_title = (TextView) convertView
						.findViewById(R.id.txt_course_info_resource_title);
				holder.txt_resource_type = (TextView) convertView
						.findViewById(R.id.txt_course_info_resource_type);
				holder.layout_resource_openfile = (LinearLayout) convertView
						.findViewById(R.id.layout_course_resource_openfile);
				holder.layout_resource_openfile
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								EntityCourseResource  responseUrl = (EntityCourseResource) v.getTag();
							}
						});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderResource) convertView.getTag();
			}

			// The tag is refreshed on every bind, so the click handler reads the resource of the
			// row currently shown, not the one the view was first created for.
			holder.layout_resource_openfile.setTag(listResource.get(position));
			holder.txt_resource_size.setText(Util
					.GetFileSizeForMB(listResource.get(position)
							.getResourceSize()));
			holder.txt_resource_title.setText(listResource.get(position)
					.getResourceName());
			holder.txt_resource_type.setText(listResource.get(position)
					.getExtension());
			return convertView;
		}

		private class ViewHolderResource {
			private TextView txt_resource_title;
			private TextView txt_resource_size;
			private TextView txt_resource_type;
			private LinearLayout layout_resource_openfile;
		}

	}

	/**
	 * Binds listSection to rows of item_course_section with the same inflate-and-holder scheme as
	 * the resource adapter.
	 */
	class AdapterSection extends BaseAdapter {

		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			return listSection.size();
		}

		@Override
		public Object getItem(int position) {
			return listSection.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolderSection holder = null;
			if (getCount() == 0)
				return null;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(Constant.mContext);
			}

			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.item_course_section, null);
				holder = new ViewHolderSection();
				holder.txt_section_type = (TextView) convertView
						.findViewById(R.id.txt_course_info_section_type);
				holder.txt_section_percent = (TextView) convertView
						.findViewById(R.id.txt_course_info_section_percent);
				holder.txt_section_title = (TextView) convertView
						.findViewById(R.id.txt_course_info_section_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderSection) convertView.getTag();
			}

			holder.txt_section_title.setText(listSection.get(position)
					.getScoTitle());
			// Section type 1 shows a completion label with progress as a percent, for example 40
			// gives 40%. Every other type shows a score label with the score, for example 85 gives
			// 85分.
			if (listSection.get(position).getSectionType() == 1) {
				holder.txt_section_type.setText("已完成");
				holder.txt_section_percent
						.setText(listSection.get(position).getProgress() + "%");
			} else {
				holder.txt_section_type.setText("得分");
				holder.txt_section_percent.setText(listSection.get(position)
						.getScore() + "分");
			}

			return convertView;
		}

		private class ViewHolderSection {
			private TextView txt_section_title;
			private TextView txt_section_type;
			private TextView txt_section_percent;
		}

	}

	/**
	 * Loads sections and course info off the UI thread, unpacks archives, then fills the header
	 * and starts the resource load.
	 */
	class AsyncLoadCourseInfo extends AsyncTask<Void, Void, String> {

		// 是否更新数据学习相关数据
		boolean isRefreshStudy = false;
		// 后台加载的章节，在UI线程中交给列表
		private ArrayList<EntityCourseSection> sections;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading overlay shown here is hidden as the first step of onPostExecute,
			// whatever the result.
			layout_loading.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(Void... params) {
			Util.LogE("离线的课程详情");
			// Called before the clone below, so the clone reads the section list after this load.
			ManagerOffline.GetOfflineSectionNew(
					OfflineCourseInfoActivity.this, GlobalData.curCourseID);// 章节
			// A fresh shallow copy is taken here and handed to listSection on the UI thread in
			// onPostExecute; the copy keeps later changes to the global list from altering the
			// adapter's data between notifyDataSetChanged calls.
			sections = (ArrayList<EntityCourseSection>) GlobalData.listCourseSectionNewOffline
					.clone();
			// Its return value becomes the task result. The type checks below read
			// GlobalData.curCourseInfoOffline after this call.
			String result = ManagerOffline
					.GetOfflineCourseInfo(OfflineCourseInfoActivity.this,
							GlobalData.curCourseID); // 课程信息
			// Unpacking runs only for course types other than 2 that have a zip file. The player
			// archive is copied from assets and unzipped into mixplayer/ every time this task
			// runs.
			if (GlobalData.curCourseInfoOffline.getCourseType() != 2
					&& GlobalData.curCourseInfoOffline.getZipFile() != null) {
				try {
					//复制mixplayer到私有
					FileUtil.CopyAssetsFile(ConfigUtil.GetVideoNamePrefix()
							+ "mixplayer.zip", "mixplayer.zip",
							OfflineCourseInfoActivity.this);
					//解压到私有
					FileUtil.unzip(
							ConfigUtil.GetVideoNamePrefix() + "mixplayer.zip",
							ConfigUtil.GetVideoNamePrefix() + "mixplayer/");
					
					// 判断课程类型，解压课程zip文件
					if (GlobalData.curCourseInfoOffline.getCourseType() == 1) {
						// A type 1 course has one archive, prefix + md5(name) + .zip, unzipped
						// into the same path with / appended. The play URLs point into that
						// directory.
						String zipFileName = ConfigUtil.GetVideoNamePrefix()
								+ Util.MD5(FileUtil.getFileNameFromUrl(GlobalData.curCourseInfoOffline.getZipFile()));
						try {
							//解压zip数据包;
							FileUtil.unzip(zipFileName + ".zip", zipFileName
									+ "/");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (GlobalData.curCourseInfoOffline.getCourseType() == 4) {
						// A type 4 course unzips each section's own archive into its own
						// directory. The inner try lets one bad section fail without stopping the
						// rest; the outer catch covers the player copy and unzip.
						for (int i = 0; i < sections.size(); i++) {
							String zipFileName = ConfigUtil.GetVideoNamePrefix()
									+ Util.MD5(FileUtil.getFileNameFromUrl(sections
									.get(i).getZipfile()));
							try {
								FileUtil.unzip(zipFileName + ".zip",
										zipFileName + "/");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception te) {
					te.printStackTrace();
					Util.LogD(te.getMessage());
				}
			}
			// The result is returned even when unpacking failed, because those failures are only
			// logged.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			layout_loading.setVisibility(View.GONE);
			// The background clone is handed to the adapter here on the UI thread, before the
			// result check, so sections show even when course info did not load.
			listSection = sections;
			adapterSection.notifyDataSetChanged();
			if (result.equals("success")) {
				adapterSection.notifyDataSetChanged();
				txt_course_info_progress.setText(GlobalData.curCourseInfoOffline
						.getProgress() + "%");

				// A score of -1 is shown as --.
				if (GlobalData.curCourseInfoOffline.getScore() == -1) {
					txt_course_info_score.setText("--");
				} else {
					txt_course_info_score.setText(GlobalData.curCourseInfoOffline
							.getScore() + "分");
				}

				// While isRefreshStudy is false, the fixed course details and the play button are
				// also filled and the resource load is started.
				if (!isRefreshStudy) {

					// Play length is divided by 60 to show minutes, for example 3600 gives 60.
					txt_course_info_totallength.setText("课程时长："
							+ GlobalData.curCourseInfoOffline.getTotalPlayLength() / 60 + "分钟");
					txt_course_info_content.setText(GlobalData.curCourseInfoOffline
							.getDescription());
					
					txt_course_info_coursename.setText(GlobalData.curCourseInfoOffline.getCourseName());
					if (GlobalData.curCourseInfoOffline.isSupportMobile()) {
						// 1024*1024 is 1048576: sizes at or above it use the MB formatter, sizes
						// below it use the KB formatter. The size is shown only for courses that
						// support mobile and is hidden otherwise.
						if (GlobalData.curCourseInfoOffline.getCourseSize() >= 1024*1024) {
							txt_course_info_coursesize.setText(Util.GetFileSizeForMB(GlobalData.curCourseInfoOffline.getCourseSize()));
						}else {
							txt_course_info_coursesize.setText(Util.GetFileSizeForKB(GlobalData.curCourseInfoOffline.getCourseSize()));
						}
					}else {
						txt_course_info_coursesize.setVisibility(View.GONE);
					}
					// INVISIBLE hides the button but keeps its layout space, so the surrounding
					// views do not shift.
					img_video_play
							.setVisibility(GlobalData.curCourseInfoOffline
									.isCanPlay() ? View.VISIBLE : View.INVISIBLE);// 是否有播放按钮

					// Chaining the resource load here fills listResource before the resource tab
					// is first opened.
					asyncLoadCourseResource = new AsyncLoadCourseResource();
					asyncLoadCourseResource.execute();
				}
			}

		}

	}

	/**
	 * Reloads sections through ManagerOffline and, on success, swaps in a fresh clone of the
	 * global section list.
	 */
	class AsyncLoadCourseSection extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ManagerOffline.GetOfflineSectionNew(
					OfflineCourseInfoActivity.this, GlobalData.curCourseID);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("success")) {
				listSection = (ArrayList<EntityCourseSection>) GlobalData.listCourseSectionNewOffline
						.clone();
				adapterSection.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Loads the course resources once; later starts cancel themselves while listResource is
	 * non-empty.
	 */
	class AsyncLoadCourseResource extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (listResource.size() > 0) {
				// Cancelling in onPreExecute keeps doInBackground from running, so onPostExecute
				// is not called and the current list stays.
				cancel(true);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return ManagerOffline.GetOfflineResource(
					OfflineCourseInfoActivity.this, GlobalData.curCourseID);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result.equals("success")) {
				// The clone is assigned on the UI thread so the adapter never reads a list that
				// the background work is still filling.
				listResource = (ArrayList<EntityCourseResource>) GlobalData.listCourseResourceOffline
						.clone();
				adapterResource.notifyDataSetChanged();
			}
		}

	}
}
