/*
 * Shows one course's detail screen and runs its downloads, playback launches and favourites. The
 * course comes from GlobalData.curCourseID and GlobalData.curCourseInfo. On create, init() starts
 * a chain of background loads: course info first, then sections, then resources, with favourite
 * tags loaded after the first info load. Section video or course zip downloads go through
 * AsyncDownloadCourse, which reports back through the handler's message codes 1 to 5. Documents
 * are fetched by AsyncDownloadFile under a progress dialog and then opened. Playback and exam
 * launches all go through AsyncAddStudyCount, whose type field picks the activity to open.
 */
package com.mirerio.mix.activity.course;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.main.WebviewActivity;
import com.mirerio.mix.activity.main.WebviewActivityTencent;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityCourseResource;
import com.mirerio.mix.entity.EntityCourseSection;
import com.mirerio.mix.entity.EntityFavouriteTag;
import com.mirerio.mix.service.DownloadTools;
import com.mirerio.mix.service.DownloadVideoService;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerCourse;
import com.mirerio.mix.webservice.ManagerFavourite;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.widget.AutoWrapView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CourseInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Fills the resource list from listResource. A blank extension means the row opens a URL in
	 * the webview. Any other extension means a document stored under
	 * ConfigUtil.GetDocumentAbsPath() under the file name taken from its URL.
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

		/**
		 * Recycles convertView through a ViewHolderResource kept in the row's tag. The click
		 * listener is attached only when a row is first inflated. It reads the current resource
		 * from the button's tag, which is re-set on every bind, so recycled rows act on the right
		 * item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View resView = null;
			if (getCount() == 0) {
				return resView;
			}
			// Inflating uses Constant.mContext, which init() sets to this activity before the list
			// is bound.
			if (mInflater == null) {
				mInflater = LayoutInflater.from(Constant.mContext);
			}
			// A new row gets its holder and click listener here. A recycled row reuses both, so
			// only the per-position data further down changes.
			if (convertView == null) {
				resView = mInflater.inflate(R.layout.item_course_resource, null);
				ViewHolderResource holder = new ViewHolderResource();
				holder.txt_resource_size = (TextView) resView
						.findViewById(R.id.txt_course_info_resource_size);
				holder.txt_resource_title = (TextView) resView
						.findViewById(R.id.txt_course_info_resource_title);
				holder.txt_resource_type = (TextView) resView
						.findViewById(R.id.txt_course_info_resource_type);
				holder.layout_resource_openfile = (LinearLayout) resView
						.findViewById(R.id.layout_course_resource_openfile);
				holder.iv_course_open_download_file = (ImageView) resView
						.findViewById(R.id.iv_course_open_download_file);
				// The resource is taken from v.getTag() at click time rather than captured from
				// position. A captured position would go stale once the row is recycled.
				holder.layout_resource_openfile
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								EntityCourseResource resource = ((EntityCourseResource) v
										.getTag());
								// Trimmed extension decides the action: "" opens the file URL in
								// the webview player, and anything else is treated as a
								// downloadable document.
								String ext = resource.getExtension().toString()
										.trim();
								// 有扩展名的认为是文档，否则用webview打开
								if (ext.equals("")) {
									StartWebviewPlayer(false,
											resource.getFileUrl());
								} else {
									// Local path is the document directory plus the URL's file
									// name. AsyncDownloadFile writes to this same path, so a
									// finished download is found here next time.
									String fileName = new StringBuilder(ConfigUtil
											.GetDocumentAbsPath())
											.append(FileUtil
													.getFileNameFromUrl(resource
															.getFileUrl()))
											.toString();
									// A file already on disk opens directly. Otherwise a new
									// AsyncDownloadFile is stored in asyncDownloadFile so the
									// progress dialog's cancel button can stop it.
									if (FileUtil.IsFileExists(fileName)) {
										openFiles(fileName, false);
									} else {
										asyncDownloadFile = new AsyncDownloadFile();
										asyncDownloadFile
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR,
														new String[] { resource
																.getFileUrl() });
									}
								}
							}
						});
				resView.setTag(holder);
			} else {
				resView = convertView;
			}
			ViewHolderResource aHolder = (ViewHolderResource) resView.getTag();
			// Rebinding the tag on each call keeps the click handler above pointing at this
			// position's resource.
			aHolder.layout_resource_openfile.setTag(listResource.get(position));
			aHolder.txt_resource_size.setText(Util.GetFileSizeForMB(listResource.get(position)
					.getResourceSize()));
			aHolder.txt_resource_title.setText(listResource.get(position)
					.getResourceName());
			aHolder.txt_resource_type.setText(listResource.get(position)
					.getExtension());
			// Icon follows the same rule as the click handler: the open icon for a URL-only
			// resource or an already-downloaded document, the download icon otherwise.
			if (listResource.get(position).getExtension().trim().equals("")) {
				aHolder.iv_course_open_download_file
						.setImageResource(R.drawable.btn_document_open);
			} else {
				if (FileUtil.IsFileExists(new StringBuilder(
						ConfigUtil.GetDocumentAbsPath()).append(
						FileUtil.getFileNameFromUrl(listResource.get(position)
								.getFileUrl())).toString())) {
					aHolder.iv_course_open_download_file
							.setImageResource(R.drawable.btn_document_open);
				} else {
					aHolder.iv_course_open_download_file
							.setImageResource(R.drawable.btn_document_download);
				}
			}
			return resView;
		}
	}

	/**
	 * Fills the section list from listSectionNew. A video section shows its completion percent,
	 * and any other type shows its score.
	 */
	class AdapterSection extends BaseAdapter {
		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			return listSectionNew.size();
		}

		@Override
		public Object getItem(int position) {
			return listSectionNew.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Same holder recycling as AdapterResource, without a click listener. Taps are handled by
		 * the list's OnItemClickListener set in init().
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View resView = null;
			if (getCount() == 0) {
				return resView;
			}
			if (mInflater == null) {
				mInflater = LayoutInflater.from(Constant.mContext);
			}
			if (convertView == null) {
				resView = mInflater
						.inflate(R.layout.item_course_section, null);
				ViewHolderSection holder = new ViewHolderSection();
				holder.txt_section_type = (TextView) resView
						.findViewById(R.id.txt_course_info_section_type);
				holder.txt_section_percent = (TextView) resView
						.findViewById(R.id.txt_course_info_section_percent);
				holder.txt_section_title = (TextView) resView
						.findViewById(R.id.txt_course_info_section_title);
				resView.setTag(holder);
			} else {
				resView = convertView;
			}
			ViewHolderSection aHolder = (ViewHolderSection) resView.getTag();
			aHolder.txt_section_title.setText(listSectionNew.get(position)
					.getScoTitle());
			// A section type equal to TYPE_VIDEO (1) shows progress plus "%". Any other type shows
			// getScore() followed by the 分 suffix.
			if (listSectionNew.get(position).getSectionType() == TYPE_VIDEO) {
				aHolder.txt_section_type
						.setText(R.string.item_chapter_tv_complete);
				aHolder.txt_section_percent.setText(listSectionNew
						.get(position).getProgress() + "%");
			} else {
				aHolder.txt_section_type.setText(R.string.item_exam_score);
				aHolder.txt_section_percent.setText(listSectionNew
						.get(position).getScore() + "分");
			}
			return resView;
		}
	}

	/**
	 * Adds the current course to favourites under the tag name typed into the tag field, then
	 * refreshes the tag chips on success.
	 */
	class AsyncAddFavouriteTag extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Course name and tag text are read from the views at run time, so whatever is in the
			// edit box when the button is tapped is sent.
			String courseName = txt_course_info_coursename.getText().toString()
					.trim();
			String tagName = txt_course_info_add_favourite_tag.getText()
					.toString().trim();
			return ManagerFavourite.AddFavouriteTag(Constant.mContext,
					GlobalData.curCourseID, courseName, tagName, 1);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			collapseSoftInputMethod();
			// Compares the literal "success" returned by ManagerFavourite. Any other string counts
			// as failure and only shows the failure toast.
			if (result.equals("success")) {
				GlobalData.curCourseInfo.setHasFavorite(true);
				layout_course_info_favourite.setVisibility(View.GONE);
				img_course_info_favourite
						.setImageResource(R.drawable.btn_favourite_collect);
				Toast.makeText(Constant.mContext, R.string.course_fav_success,
						5000).show();
				// 重新加载标签
				new AsyncLoadFavouriteTag().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else {
				Toast.makeText(Constant.mContext,
						R.string.course_fav_failed, 5000).show();
			}
		}
	}

	/**
	 * Optionally counts a study start on the server, then opens the player or exam screen picked
	 * by type. Type 0 opens the webview player, 1 the video activity, and 2 ExamDetailActivity.
	 * Callers set type and sectionID before executing.
	 */
	class AsyncAddStudyCount extends AsyncTask<Void, Void, String> {

		int type = 0;// 默认没有课程类型为网络视频,1:为腾讯视频
		String sectionID = "";// 保存像腾讯视频所需要的sectionID

		@Override
		protected String doInBackground(Void... params) {
			// The server call is made only for type 1. Types 0 and 2 return "" without any network
			// request, and onPostExecute ignores the result either way.
			return this.type == 1 ? ManagerCourse.AddCourseStudyCount(
					Constant.mContext, GlobalData.curCourseID) : "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// 播放网络视频，如果为腾讯视频，需要传入参数 sectionID
			if (this.type == 0) {
				// Type 0 passes true as isExam, so StartWebviewPlayer builds the URL_VIDEO_EXAM
				// address with course and user parameters. sectionID is appended as &sectionid
				// only when it is not empty. From the play button sectionID stays "", so no
				// sectionid is added.
				StartWebviewPlayer(true, this.sectionID);
			} else if (this.type == 1) {
				StartVideoPlayer(this.sectionID);
			} else if (this.type == 2) { // 考试
				Util.startActivity(CourseInfoActivity.this,
						ExamDetailActivity.class, false);
			}
		}
	}

	/**
	 * Removes the current course from favourites by course ID, passing
	 * WebserviceMethodFactory.UUID_EMPTY as the second identifier. The params array is not read.
	 */
	class AsyncDeleteFavourite extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// GlobalData.curCourseInfo must already be loaded, since its course ID is read here on
			// the background thread.
			return ManagerFavourite.DeleteFavourite(Constant.mContext,
					GlobalData.curCourseInfo.getCourseID(),
					WebserviceMethodFactory.UUID_EMPTY);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String infoMessage = "";
			if (result.equals("success")) {
				infoMessage = getString(R.string.course_fav_cancel);
				GlobalData.curCourseInfo.setHasFavorite(false);
				layout_course_info_favourite.setVisibility(View.GONE);
				img_course_info_favourite
						.setImageResource(R.drawable.btn_favourite_uncollect);
			} else {
				infoMessage = getString(R.string.course_fav_cancel_failed);
			}
			Util.createToast(Constant.mContext, infoMessage, 3000).show();
		}
	}

	/**
	 * Downloads every URL queued in listDownload into the video directory. Each file is streamed
	 * to a ".tmp" file first and renamed only after it is fully read. isStop, set by
	 * clearDownload(), or a lost connection ends the current file early.
	 */
	class AsyncDownloadCourse extends AsyncTask<String, Integer, String> {
		int progress = 0;
		boolean isStop = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				// The queue is walked from its last entry down to index 0. Each entry is removed
				// after its attempt, so remove(i) never shifts an index still to be visited.
				for (int i = listDownload.size() - 1; i >= 0; i--) {
					String url = listDownload.get(i);
					// Stored name is the MD5 of the URL's file name, with ".zip" added when the
					// URL contains ".zip" in any letter case. Example: a URL ending in "pack.zip"
					// is saved as MD5("pack.zip") + ".zip".
					String fileName = Util.MD5(FileUtil.getFileNameFromUrl(url));
					if (url.toLowerCase().contains(".zip")) {
						fileName += ".zip";
					}
					File ff = new File(ConfigUtil.GetVideoAbsPath() + fileName);
					final File tmpFile = new File(ConfigUtil.GetVideoAbsPath()
							+ fileName + ".tmp");
					// Any earlier final or partial copy is deleted first, so a restart never
					// appends to or keeps an old file.
					if (ff.exists())
						ff.delete();
					if (tmpFile.exists())
						tmpFile.delete();
					HttpGet httpGet = new HttpGet();
					httpGet.setURI(new URI(url));
					final HttpResponse response = client.execute(httpGet);// 获取响应对象
					// A non-200 status throws. The catch below then returns "control_error" and
					// leaves the remaining queue entries in place.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new Exception("HTTP "
								+ response.getStatusLine().getStatusCode());
					final HttpEntity entity = response.getEntity();// 获取响应实体
					// getContentLength() may be -1 when the server sends no length. That value is
					// passed straight to publishProgress as the total.
					double fileSize = entity.getContentLength();
					final InputStream in = entity.getContent();// 获取相应的输入流
					final FileOutputStream out = new FileOutputStream(tmpFile);
					byte[] b = new byte[1024];
					int len;
					int downloadlen = 0;
					// Each 1 KB chunk re-checks connectivity and isStop before writing. Breaking
					// out leaves len at the last positive count, so the rename below is skipped.
					while ((len = in.read(b)) != -1) {
						if (!Util.hasInternet(CourseInfoActivity.this)
								|| isStop)
							break;
						out.write(b, 0, len);
						downloadlen += len;
						publishProgress(downloadlen, (int) fileSize);
					}
					in.close();
					out.close();
					// 只有读完整个文件才把临时文件改为正式文件
					if (len == -1) {
						// Only a read that reached end of stream (len == -1) promotes the .tmp
						// file. An interrupted file keeps its .tmp name until clearDownload() or
						// the next attempt deletes it.
						tmpFile.renameTo(ff);
					}
					// The entry is removed even when the file stopped early. Handler message 1
					// then resets the per-file progress UI for the next entry.
					listDownload.remove(i);
					handler.sendEmptyMessage(1);
				}
				// Reached only when every queued URL was processed without an exception, including
				// files that were cut short.
				return "control_success";

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				System.gc();
			}
			return "control_error";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Index shown is downloadTotalCount - listDownload.size() + downloadCount. With 5
			// total, 2 already on disk and 3 queued, the first file shows (4/5).
			txt_curindex_download.setText("("
					+ (downloadTotalCount - listDownload.size() + downloadCount)
					+ "/" + downloadTotalCount + ")");
			// Percent comes from long arithmetic to avoid int overflow. Example: 524288 of 2097152
			// bytes gives 524288*100/2097152 = 25.
			progress_download.setProgress((int) (values[0] * 100L / values[1]));
			txt_downloadsize_download.setText(String.format(
					getString(R.string.course_info_download_size),
					(double) values[0] / (double) (1024 * 1024),
					(double) values[1] / (double) (1024 * 1024)));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Marks the download as stopped and resets the button icon whether the run succeeded
			// or failed. The completion toast and handler message 4 follow only when
			// isDownloadAll() finds every expected file on disk.
			isDownloading = false;
			btn_pause_download
					.setImageResource(R.drawable.btn_download_start);
			if (isDownloadAll()) {
				Util.createToast(Constant.mContext, "课程下载完成!", 2000).show();
				handler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Downloads one document to the document directory under a progress dialog, then opens it. The
	 * result string is "success,<url>" or "fail,error", and onPostExecute splits it at the commas.
	 */
	class AsyncDownloadFile extends AsyncTask<String, String, String> {
		String fileName = "";
		boolean stop = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
			mProgressDialog.setProgress(0);
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				// The first connection supplies only the content length used for the percentage.
				// The bytes come from a second stream opened by url.openStream().
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();
				// fileName is recorded right after the output file is created, so onCancelled()
				// can delete a partial document.
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(new StringBuilder(
						ConfigUtil.GetDocumentAbsPath()).append(
						FileUtil.getFileNameFromUrl(aurl[0])).toString());
				fileName = new StringBuilder(ConfigUtil.GetDocumentAbsPath())
						.append(FileUtil.getFileNameFromUrl(aurl[0])).toString();
				byte data[] = new byte[2048];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					if (stop)
						break;
					total += count;
					// Progress is sent as a percent string. Example: 1024 bytes read of 4096 gives
					// 1024*100/4096 = 25, which onProgressUpdate parses back to an int.
					publishProgress(""
							+ (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (final Exception e) {
				Log.e("error", String.valueOf(e.getMessage()));
				System.out.println(e.getMessage());
				return "fail,error";
			}

			return "success," + aurl[0];
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled(result);
			Util.LogE("cancel结束");
			// Runs instead of onPostExecute after cancel(). It removes the half-written file, so
			// the adapter's exists check will not treat it as downloaded.
			File f = new File(fileName);
			if (f.exists()) {
				f.delete();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			// arr[0] is the status and arr[1] the URL. The adapter is refreshed first so the row
			// icon switches from download to open.
			String[] arr = result.split(",");
			adapterResource.notifyDataSetChanged();
			if (arr[0].equals("success")) {
				openFiles(new StringBuilder(ConfigUtil.GetDocumentAbsPath())
						.append(FileUtil.getFileNameFromUrl(arr[1])).toString(),
						false);
			} else {
				Toast.makeText(Constant.mContext, "下载失败!", 2000).show();
			}
		}

	}

	/**
	 * Fetches course details into GlobalData.curCourseInfo, then always starts the section load on
	 * success. With isRefreshStudy false it also fills the static header and starts the favourite
	 * tag load. With true only progress and score are refreshed.
	 */
	class AsyncLoadCourseInfo extends AsyncTask<Void, Void, String> {
		/**
		 * Set to true by AsyncUploadProgress, which reloads after study progress changes without
		 * rebuilding the header or tags.
		 */
		boolean isRefreshStudy = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			return ManagerCourse.GetCourseInfo(Constant.mContext,
					GlobalData.curCourseID);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			layout_loading.setVisibility(View.GONE);
			// Nothing is updated on failure beyond hiding the loading layer, and the section and
			// resource loads do not start.
			if (result.equals("success")) {
				txt_course_info_progress.setText(GlobalData.curCourseInfo
						.getProgress() + "%");
				// 无成绩显示：--,取消显示0
				if (GlobalData.curCourseInfo.getScore() == -1) {
					// A score of -1 means no score yet, shown as "--" rather than 0.
					txt_course_info_score.setText("--");
				} else {
					txt_course_info_score.setText(GlobalData.curCourseInfo
							.getScore() + "分");
				}

				// Starting the section load here makes sections and then resources follow every
				// successful course info load.
				asyncLoadCourseSection = new AsyncLoadCourseSection();
				asyncLoadCourseSection.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});

				if (!isRefreshStudy) {
					// getTotalPlayLength() is treated as seconds: 60 or more shows whole minutes
					// (150 gives 2), and below 60 shows the under-one-minute string.
					if (GlobalData.curCourseInfo.getTotalPlayLength() >= 60) {
						txt_course_info_totallength
								.setText(String
										.format(getResources().getString(
												R.string.course_info_length),
												GlobalData.curCourseInfo
														.getTotalPlayLength() / 60));
					} else {
						txt_course_info_totallength
								.setText(R.string.course_info_length_less_1min);
					}
					txt_course_info_content.setText(GlobalData.curCourseInfo
							.getDescription());
					txt_course_info_coursename
							.setText(GlobalData.curCourseInfo.getCourseName());
					if (GlobalData.curCourseInfo.isSupportMobile()) {
						// Sizes of 1048576 bytes or more are shown in MB, smaller ones in KB. The
						// size is hidden entirely when the course does not support mobile.
						if (GlobalData.curCourseInfo.getCourseSize() >= (1024 * 1024)) {
							txt_course_info_coursesize
									.setText(Util.GetFileSizeForMB(GlobalData.curCourseInfo
											.getCourseSize()));
						} else {
							txt_course_info_coursesize
									.setText(Util.GetFileSizeForKB(GlobalData.curCourseInfo
											.getCourseSize()));
						}
					} else {
						txt_course_info_coursesize.setVisibility(View.GONE);
					}
					// The play icon is visible only when the course can play and supports mobile.
					// INVISIBLE keeps its layout space.
					img_video_play
							.setVisibility((GlobalData.curCourseInfo
									.isCanPlay() && GlobalData.curCourseInfo
									.isSupportMobile()) ? View.VISIBLE
									: View.INVISIBLE);

					// 根据是否收藏这门课程来设置图片
					if (GlobalData.curCourseInfo.isHasFavorite()) {
						img_course_info_favourite
								.setImageResource(R.drawable.btn_favourite_collect);
					}

					if (!GlobalData.curCourseInfo.isCanDownload()) {
						img_course_info_download.setVisibility(View.GONE);
					} else {
						img_course_info_download.setVisibility(View.VISIBLE);
					}

					if (!FileUtil.getFileNameFromUrl(
							GlobalData.curCourseInfo.getCoursePicture())
							.equals("")) {
						// loadDrawable returns a cached bitmap immediately when one exists.
						// Otherwise the callback sets the image later, so both paths assign
						// img_course_info_image.
						Bitmap cachedImage = asyncImageLoader.loadDrawable(
								GlobalData.curCourseInfo.getCoursePicture(),
								new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(
											Bitmap imageDrawable, String imageUrl) {
										if (img_course_info_image != null
												&& imageDrawable != null) {
											img_course_info_image
													.setImageBitmap(imageDrawable);
										}
									}
								});
						if (cachedImage != null)
							img_course_info_image.setImageBitmap(cachedImage);
					}

					// 加载收藏标签
					asyncLoadFavouriteTag = new AsyncLoadFavouriteTag();
					asyncLoadFavouriteTag.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				}

			}
		}
	}

	/**
	 * Appends the course's resources to listResource once per activity. A second run is cancelled
	 * up front when the list already has items, which keeps entries from being added twice.
	 */
	class AsyncLoadCourseResource extends AsyncTask<Void, Void, String> {
		private ArrayList<EntityCourseResource> loadedResource = new ArrayList<EntityCourseResource>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// cancel(true) before the background step means onPostExecute is not called, so addAll
			// below cannot duplicate the list.
			if (listResource.size() > 0) {
				this.cancel(true);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return ManagerCourse.GetCourseResource(Constant.mContext,
					GlobalData.curCourseID, loadedResource);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("success")) {
				// Results arrive in a task-local list and are merged on the UI thread, so the
				// adapter never sees listResource change off the main thread.
				listResource.addAll(loadedResource);
				adapterResource.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reloads the course's sections into listSectionNew and copies each section's zip file and
	 * ScoHref into GlobalData.listSection and the course_chapter_new table. It then recomputes
	 * download counts and always starts the resource load.
	 */
	class AsyncLoadCourseSection extends AsyncTask<Void, Void, String> {
		private ArrayList<EntityCourseSection> loadedSections;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			img_course_info_download.setEnabled(false);
			// The copy is made on the UI thread before the background step. ManagerCourse fills
			// this private list, and listSectionNew is replaced only in onPostExecute.
			loadedSections = new ArrayList<EntityCourseSection>(listSectionNew);
		}

		@Override
		protected String doInBackground(Void... params) {
			return ManagerCourse.GetCourseSection(Constant.mContext,
					GlobalData.curCourseID, loadedSections);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// listSectionNew is replaced even on failure, using whatever loadedSections holds
			// after the call.
			listSectionNew.clear();
			listSectionNew.addAll(loadedSections);
			adapterSection.notifyDataSetChanged();
			if (result.equals("success")) {
				// 用服务端返回的章节数据更新GlobalData.listSection和本地数据库
				CommonDAO dao = CommonDAO.getInstance(CourseInfoActivity.this);
				try {
					dao.openWrite();
					// Sections are matched by ID, with the GlobalData ID trimmed and compared
					// ignoring case. Only the first match per section is copied, and the database
					// write changes only the ScoHref column.
					for (int i = 0; i < GlobalData.listSection.size(); i++) {
						String sectionID = GlobalData.listSection.get(i)
								.getSectionID().trim();
						for (int k = 0; k < listSectionNew.size(); k++) {
							EntityCourseSection section = listSectionNew.get(k);
							if (sectionID.equalsIgnoreCase(section
									.getSectionID())) {
								GlobalData.listSection.get(i).setZipfile(
										listSectionNew.get(k).getZipfile());
								GlobalData.listSection.get(i).setScoHref(
										listSectionNew.get(k).getScoHref());
								// Updates the row whose SectionID equals the trimmed ID from
								// GlobalData.listSection.
								dao.update(
										"course_chapter_new",
										new String[] { "ScoHref" },
										new String[] { GlobalData.listSection
												.get(i).getScoHref() },
										" SectionID=? ",
										new String[] { sectionID });
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally{
					dao.close();
				}

				// 设置下载图片
				GetDownloadCount();
				// Message 4 shows the completed state and message 5 the incomplete one, using the
				// counts just set by GetDownloadCount().
				if (isDownloadAll()) {
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(5);
				}

				// The download icon, disabled in onPreExecute, is re-enabled only when the load
				// succeeded and returned at least one section.
				if (listSectionNew.size() > 0) {
					img_course_info_download.setEnabled(true);
				}
				adapterSection.notifyDataSetChanged();
			}

			// 加载课程资料
			asyncLoadCourseResource = new AsyncLoadCourseResource();
			// Starts whether or not the section load succeeded. AsyncLoadCourseResource itself
			// skips work once resources are loaded.
			asyncLoadCourseResource.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		}
	}

	/**
	 * Loads the user's favourite tags into listFavouriteTag and rebuilds the tag chips. Tapping a
	 * chip copies its name into the tag field for AsyncAddFavouriteTag to send.
	 */
	class AsyncLoadFavouriteTag extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// ManagerFavourite fills the shared listFavouriteTag directly from the background
			// thread.
			return ManagerFavourite.GetFavouriteTagList(Constant.mContext,
					listFavouriteTag);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The chips are rebuilt and the input cleared whatever the result, so a failed load
			// shows whatever listFavouriteTag already holds.
			txt_course_info_add_favourite_tag.setText("");

			autowrapview_course_info_favourite.removeAllViews();
			for (int i = 0; i < listFavouriteTag.size(); i++) {
				View viewTag = LayoutInflater.from(Constant.mContext).inflate(
						R.layout.item_favourite_tag, null);
				TextView txt = (TextView) viewTag
						.findViewById(R.id.txt_item_favourite_tag_name);
				txt.setText(listFavouriteTag.get(i).getTagName());
				viewTag.setTag(listFavouriteTag.get(i));
				// Each chip carries its EntityFavouriteTag as its tag, so the listener reads the
				// right name without capturing the loop index.
				viewTag.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EntityFavouriteTag fav = (EntityFavouriteTag) v.getTag();
						txt_course_info_add_favourite_tag.setText(fav
								.getTagName());
					}
				});
				autowrapview_course_info_favourite.addView(viewTag);
			}

			if (result.equals("success")) {
			}
		}

	}

	/**
	 * Shows the loading layer and then reloads course info with isRefreshStudy set, so only
	 * progress, score and sections refresh.
	 */
	class AsyncUploadProgress extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// No background work is done here. The task serves only to chain the refresh through
			// onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A fresh task is required because an AsyncTask instance can run only once.
			asyncLoadCourseInfo = new AsyncLoadCourseInfo();
			asyncLoadCourseInfo.isRefreshStudy = true;
			asyncLoadCourseInfo.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		}
	}

	/**
	 * Cached child views for a resource row, stored in the row's tag by AdapterResource.getView.
	 */
	private static class ViewHolderResource {
		private TextView txt_resource_size, txt_resource_title,
				txt_resource_type;
		private LinearLayout layout_resource_openfile;
		private ImageView iv_course_open_download_file;
	}

	private static class ViewHolderSection {
		private TextView txt_section_type, txt_section_title,
				txt_section_percent;
	}

	/**
	 * The values 0, 1 and 2 are used both as AsyncAddStudyCount.type and, for TYPE_VIDEO, as the
	 * section type that marks a video section.
	 */
	private static final int TYPE_WEB_VIDEO = 0;
	private static final int TYPE_VIDEO = 1;
	private static final int TYPE_EXAM = 2;
	private ArrayList<EntityCourseResource> listResource = new ArrayList<EntityCourseResource>();// 资料列表
	private ArrayList<EntityCourseSection> listSectionNew = new ArrayList<EntityCourseSection>();// 章节数据
	private ArrayList<EntityFavouriteTag> listFavouriteTag = new ArrayList<EntityFavouriteTag>();// 收藏标签
	private AdapterResource adapterResource = new AdapterResource();
	private AdapterSection adapterSection = new AdapterSection();
	private AsyncLoadCourseInfo asyncLoadCourseInfo;// 加载课程详细信息
	private AsyncLoadCourseResource asyncLoadCourseResource;// 加载课程资料
	private AsyncLoadCourseSection asyncLoadCourseSection;// 加载课程章节
	private AsyncLoadFavouriteTag asyncLoadFavouriteTag;// 加载收藏的标签
	private AsyncAddFavouriteTag asyncAddFavouriteTag;// 添加标签
	private AsyncAddStudyCount asyncAddStudyCount;// 学习人数加一
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;// 下载进度对话框
	private ProgressDialog mProgressDialog;// 进度对话框
	private AsyncDownloadFile asyncDownloadFile;// 下载文件
	private TextView txt_widget_btn_back, txt_course_info_coursesize, tv_dialog_title,txt_course_info_coursename, txt_course_info_content,
			txt_course_info_totallength, txt_course_info_progress,
			txt_course_info_score;
	private LinearLayout layout_widget_back, layout_loading,
			layout_course_info_menu_desc, layout_course_info_menu_resource,
			layout_course_info_menu_section, layout_course_info_favourite;
	private RelativeLayout layout_course_info_download;// 下载层的layout
	private ScrollView scrollview_course_info_content_desc;
	private TextView txt_course_info_menu_desc_bottom,
			txt_course_info_menu_resource_bottom,
			txt_course_info_menu_section_bottom,
			tv_course_info_favourite_cancel;
	private ImageView img_course_info_image, img_video_play,
			img_course_info_download, img_course_info_favourite;
	private ListView list_course_info_resource, list_course_info_section;// list列表
	private AutoWrapView autowrapview_course_info_favourite;// 收藏的标签列表
	private Button btn_course_info_add_favourite_tag;// 添加收藏的标签
	private EditText txt_course_info_add_favourite_tag;// 添加收藏的标签
	private ImageView img_widget_btn_review;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();// 直接的图片加载器
	/**
	 * Filled from CommonDAO.ListSectionRunTime when a player result or an "uploadSection"
	 * broadcast arrives.
	 */
	private ArrayList<String> listSection = new ArrayList<String>();// 上传离线视频集合
	/**
	 * URL queue for AsyncDownloadCourse. It is filled by downloadSectionV2, drained from the end
	 * as files finish, and emptied by clearDownload().
	 */
	private ArrayList<String> listDownload = new ArrayList<String>();// 下载存放在本地的集合
	private ProgressBar progress_download;// 下载进度条
	private TextView txt_downloadsize_download;// 下载大小
	private TextView txt_curindex_download;// 当前下载
	private ImageView btn_pause_download;// 开始暂停下载
	// 下载完成图片
	private ImageView btn_download_complete;
	/**
	 * Toggled by downloadSectionV2 and cleared when AsyncDownloadCourse finishes. It decides
	 * whether the pause button starts or stops, and which icon handlerDownloadLayout shows.
	 */
	private boolean isDownloading = false;// 是否正在下载
	// 下载
	private DownloadTools.DownloadChangeObserver downloadObserver;// 下载监视器
	// 注册下载进度
	private DownloadTools obs = null;// 注册下载管理器
	/**
	 * Both byte counts are written from the DownloadTools progress callback set in
	 * BindDownloadObserve.
	 */
	private long file_total_bytes = 0;// 文件总大小
	private long cur_download_bytes = 0;// 当前下载大小
	/**
	 * Message codes: 1 resets per-file progress, 2 marks an interrupted download, 3 a started one,
	 * 4 the completed state and 5 the incomplete state. Other codes fall through to
	 * super.handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initDownloadInfo();
				// removeMessages drops any still-queued copies of the same code, so a burst of
				// per-file completions resets the UI once.
				handler.removeMessages(1);
				break;
			case 2:
				btn_pause_download
						.setImageResource(R.drawable.btn_download_start);
				initDownloadInfo();
				Util.createToast(CourseInfoActivity.this, "下载已中断", 2000)
						.show();
				handler.removeMessages(2);
				break;
			case 3:
				btn_pause_download
						.setImageResource(R.drawable.btn_download_pause_course);
				initDownloadInfo();
				handler.removeMessages(3);
				break;
			// Shows total/total, full progress and the completed icon in place of the pause
			// button.
			case 4:
				txt_curindex_download.setText("(" + downloadTotalCount + "/"
						+ downloadTotalCount + ")");
				progress_download.setProgress(100);
				btn_pause_download.setVisibility(View.GONE);
				btn_download_complete.setVisibility(View.VISIBLE);
				img_course_info_download
						.setImageResource(R.drawable.btn_download_do);
				break;
			// Shows downloaded/total from GetDownloadCount() with zero progress and the pause
			// button visible again.
			case 5:
				txt_curindex_download.setText("(" + downloadCount + "/"
						+ downloadTotalCount + ")");
				progress_download.setProgress(0);
				btn_pause_download.setVisibility(View.VISIBLE);
				btn_download_complete.setVisibility(View.GONE);
				img_course_info_download
						.setImageResource(R.drawable.btn_download_undo);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Both counts are reset and recomputed by GetDownloadCount(). onProgressUpdate and handler
	 * messages 4 and 5 read them.
	 */
	private int downloadTotalCount = 0;// 下载总数
	private int downloadCount = 0;// 下载完的数目

	// 收到刷新广播后重新加载课程信息
	public BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		// A full reload with isRefreshStudy false, so the header, image and favourite tags are
		// rebuilt as well.
		public void onReceive(Context context, Intent intent) {
			if ("refresh".equals(intent.getAction())) {
				new AsyncLoadCourseInfo().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}
		}
	};

	// 注册的上传Receiver
	public BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		// Handles "uploadSection" only when connected: it reads the run-time sections for the last
		// played section from the database, then refreshes through AsyncUploadProgress.
		public void onReceive(Context context, Intent intent) {
			if ("uploadSection".equals(intent.getAction())) {
				if (!Util.hasInternet(CourseInfoActivity.this)) {
					Util.LogE("无法联网");
				} else {
					Toast.makeText(CourseInfoActivity.this,
							R.string.offline_uplaoding_runtime, 2000).show();
					Util.LogD("I am " + getLocalClassName()
							+ ",now uploadSection myself...");
					String lastPlaySectionID = GlobalData.lastPlaySectionID;
					CommonDAO dao = CommonDAO
							.getInstance(CourseInfoActivity.this);
					try {
						dao.openWrite();
						// The DAO is closed after a successful read. If ListSectionRunTime throws,
						// the catch only prints the stack trace.
						listSection = dao.ListSectionRunTime(
								GlobalData.curCourseID, lastPlaySectionID);
						dao.close();
						// Casts Constant.mContext to Activity, which holds because init() sets it
						// to this activity.
						if (Util.hasInternet((Activity) Constant.mContext)) {
							new AsyncUploadProgress()
									.execute(new Void[] {});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Receivers are registered before init() so a broadcast sent during the first load is not
	 * missed. onDestroy unregisters both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_info);
		// 注册一个刷新UI的广播
		registerUploadReceiver();
		// 初始化
		init();
		// 设置字体
		FontUtil.SET_TYPEFACE(this,txt_widget_btn_back,tv_dialog_title);
	}

	// 注册监视器
	private void BindDownloadObserve() {
		// Creates the shared DownloadTools and starts DownloadVideoService only when online and
		// the service is not already running.
		if (Util.hasInternet(CourseInfoActivity.this)
				&& !Util.isServiceRunning(CourseInfoActivity.this,
						"com.mirerio.mix.service.DownloadVideoService")) {
			DownloadVideoService.tools = new DownloadTools(
					(DownloadManager) getSystemService(DOWNLOAD_SERVICE),
					CourseInfoActivity.this);
			startService(new Intent(CourseInfoActivity.this,
					DownloadVideoService.class));
		}
		// Message 2 shows the interrupted state and resets the progress UI before any callback
		// arrives.
		Message message = handler.obtainMessage(2);
		handler.sendMessage(message);

		// 存在性判断
		if (DownloadVideoService.tools == null) {
			// Makes sure DownloadVideoService.tools exists even when the service was not started
			// above, because the observer below is built from it.
			DownloadVideoService.tools = new DownloadTools(
					(DownloadManager) getSystemService(DOWNLOAD_SERVICE),
					CourseInfoActivity.this);
		}
		// obs is the instance downloadSection() uses to create entries and start downloads.
		obs = DownloadVideoService.tools;
		// The observer watches DownloadTools.CONTENT_URI and its descendants so DownloadTools can
		// report progress changes.
		downloadObserver = obs.new DownloadChangeObserver(null);
		getContentResolver().registerContentObserver(
				DownloadTools.CONTENT_URI, true, downloadObserver);
		obs.setOnDownloadListener(new DownloadTools.OnDownloadListener() {
			@Override
			public void OnProgressChangedMultiTask() {
			}

			@Override
			public void OnProgressChangedSingle(
					final long BYTES_DOWNLOADED_SO_FAR,
					final long TOTAL_SIZE_BYTES, long id, String url) {
				Util.LogE(Util
						.m2(100L * BYTES_DOWNLOADED_SO_FAR / TOTAL_SIZE_BYTES)
						+ "%aaaa");
				// Callbacks can come from another thread, so values are stored in fields and the
				// UI update is posted through the handler.
				cur_download_bytes = BYTES_DOWNLOADED_SO_FAR;
				file_total_bytes = TOTAL_SIZE_BYTES;
				Message message = handler.obtainMessage(0);
				handler.sendMessage(message);
			}

			@Override
			public void OnComplete(final long id) {
				Util.LogE("下完了:" + id);
				// Message 1 resets the per-file progress UI once a download finishes. The id
				// travels as msg.obj.
				Message message = handler.obtainMessage(1, id);
				handler.sendMessage(message);
			}

			@Override
			public void OnStopChanged(boolean stop) {
				Message message = handler.obtainMessage(2);
				handler.sendMessage(message);
			}

			@Override
			public void OnStopTask(long id) {
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the running course download and removes temporary files before the receivers are
		// unregistered.
		clearDownload();
		unregisterReceiver(mFinishReceiver);
		unregisterReceiver(mRefreshReceiver);
	}

	/**
	 * Sets isStop and cancels adc, which makes its read loop break after the current chunk. It
	 * then deletes the ".tmp" file named from the MD5 of each still-queued URL's file name and
	 * empties the queue.
	 */
	private void clearDownload() {
		// 清理下载
		if (adc != null) {
			// isStop is checked between chunks, while cancel(true) interrupts the task thread and
			// prevents onPostExecute.
			adc.isStop = true;
			adc.cancel(true);
		}

		// 清理文件
		for (int i = 0; i < listDownload.size(); i++) {
			// The MD5 here is of the URL's file name only, with no ".zip" suffix.
			String fileName = Util.MD5(FileUtil
					.getFileNameFromUrl(listDownload.get(i)));
			java.io.File tmpFile = new java.io.File(ConfigUtil
					.GetVideoAbsPath() + fileName + ".tmp");
			if (tmpFile.exists())
				tmpFile.delete();
		}
		// Clearing the queue makes a later downloadSectionV2 rebuild it from what is missing on
		// disk.
		listDownload.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealed = false;
		// Back stops downloads and closes the screen itself, returning true so the key is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearDownload();
			Util.finishActivity(CourseInfoActivity.this);
			dealed = true;
		} else {
			dealed = super.onKeyDown(keyCode, event);
		}

		return dealed;
	}

	/**
	 * 打开视频播放界面
	 * 
	 * @param sectionID
	 */
	private void StartVideoActivity(String sectionID) {
		// The video activity receives the section ID and current course ID as Bundle extras.
		Bundle data = new Bundle();
		data.putString("sectionID", sectionID);// 播放章节的ID
		data.putString("courseID", GlobalData.curCourseID);// 播放课程的课程ID
		Util.startActivity(this, VideoView2016.class, data, false);
	}

	/**
	 * 播放本地视频或者腾讯视频
	 * 
	 * @param sectionID
	 */
	private void StartVideoPlayer(String sectionID) {
		// Starts VideoView2016 for the section with no further processing.
		StartVideoActivity(sectionID);
	}

	/**
	 * 开始webview加入考试或章节序列化(是否为考试) true表示:考试 false:
	 * 
	 * @param isExam
	 */
	private void StartWebviewPlayer(boolean isExam, String sectionOrUrl) {
		// Exam mode builds URL_VIDEO_EXAM with client, course, member, customer and real-name
		// query values, and adds &sectionid only when one is given. Otherwise the argument is used
		// as the URL itself.
		Bundle b = new Bundle();
		String url;
		// The query values are concatenated without URL encoding.
		if (isExam)
			url = ConfigUtil.URL_VIDEO_EXAM
					+ "?client=android&courseid=" + GlobalData.curCourseID
					+ "&memberid=" + GlobalData.curUser.MemberID
					+ "&customerid=" + GlobalData.curUser.CustomerID
					+ "&realname=" + GlobalData.curUser.RealName
					+ (sectionOrUrl.isEmpty() ? "" : "&sectionid=" +sectionOrUrl);
		else
			url = (sectionOrUrl.contains("http://") || sectionOrUrl
					.contains("https://")) ? sectionOrUrl
					: "http://" + sectionOrUrl;
		// The webview activity receives the URL, fullscreen "1" and the back-button title as
		// Bundle extras.
		b.putString("url", url);
		b.putString("fullscreen", "1");
		Util.LogE(url);
		b.putString("title",
				getResources()
						.getString(R.string.common_back_title_webview_video));
		// Course type 3 opens WebviewActivity. Every other type opens WebviewActivityTencent.
		if (GlobalData.curCourseInfo.getCourseType() == 3) {// 网络视频
			Util.startActivity(CourseInfoActivity.this, WebviewActivity.class, b, false);
		} else {
			Util.startActivity(CourseInfoActivity.this, WebviewActivityTencent.class, b, false);
		}
	}

	/**
	 * Hides all three panes and clears the three tab underlines, then shows only the pane and
	 * underline matching the clicked tab's ID. Any other ID leaves everything hidden.
	 */
	private void showMenu(View view) {
		scrollview_course_info_content_desc.setVisibility(View.GONE);
		list_course_info_resource.setVisibility(View.GONE);
		list_course_info_section.setVisibility(View.GONE);
		txt_course_info_menu_desc_bottom
				.setBackgroundResource(R.drawable.transparent);
		txt_course_info_menu_section_bottom
				.setBackgroundResource(R.drawable.transparent);
		txt_course_info_menu_resource_bottom
				.setBackgroundResource(R.drawable.transparent);

		// Each case pairs a pane with its underline TextView, which gets the common_blue
		// background to mark the selected tab.
		switch (view.getId()) {
		case R.id.layout_course_info_menu_desc:
			scrollview_course_info_content_desc.setVisibility(View.VISIBLE);
			txt_course_info_menu_desc_bottom
					.setBackgroundResource(R.drawable.common_blue);
			break;

		case R.id.layout_course_info_menu_section:
			list_course_info_section.setVisibility(View.VISIBLE);
			txt_course_info_menu_section_bottom
					.setBackgroundResource(R.drawable.common_blue);
			break;

		case R.id.layout_course_info_menu_resource:
			list_course_info_resource.setVisibility(View.VISIBLE);
			txt_course_info_menu_resource_bottom
					.setBackgroundResource(R.drawable.common_blue);
			break;

		default:
			break;
		}
	}

	/**
	 * Single click dispatcher for the views registered in init(). Each case either toggles a panel
	 * or starts one of the background tasks.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_widget_back:
			clearDownload();
			Util.finishActivity(CourseInfoActivity.this);
			break;

		case R.id.btn_widget_search:// 课程评论
			Util.startActivity(CourseInfoActivity.this,
					CourseCommentActivity.class, false);
			break;

		/*
		 * 课程描述
		 */
		case R.id.layout_course_info_menu_desc:
			showMenu(v);
			break;

		/*
		 * 课程章节
		 */
		case R.id.layout_course_info_menu_section:
			showMenu(v);
			break;

		/*
		 * 课程资料
		 */
		case R.id.layout_course_info_menu_resource:
			showMenu(v);
			break;

		/*
		 * 视频播放
		 */
		case R.id.img_course_info_play:
			// Course type 2 starts the video activity at getLastStudySectionID() and counts a
			// study start on the server. Any other type opens the webview player with an empty
			// section ID.
			asyncAddStudyCount = new AsyncAddStudyCount();
			if (GlobalData.curCourseInfo.getCourseType() == 2) {
				// 腾讯视频，从上次学习的章节开始播放
				asyncAddStudyCount.type = TYPE_VIDEO;
				asyncAddStudyCount.sectionID = GlobalData.curCourseInfo
						.getLastStudySectionID();
			} else {
				// 网络视频，用webview播放
				asyncAddStudyCount.type = TYPE_WEB_VIDEO;
			}

			asyncAddStudyCount.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			break;

		/*
		 * 收藏课程,如果收藏了再点击就取消收藏,否则显示或隐藏收藏设置视图
		 */
		case R.id.img_course_info_favourite:
			// An already-favourited course is unfavourited at once. Otherwise the tap toggles the
			// tag panel where a tag is chosen before adding.
			if (GlobalData.curCourseInfo.isHasFavorite()) {// 删除收藏
				new AsyncDeleteFavourite().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
			} else {
				if (layout_course_info_favourite.getVisibility() == View.GONE) {
					layout_course_info_favourite.setVisibility(View.VISIBLE);
				} else {
					layout_course_info_favourite.setVisibility(View.GONE);
				}
			}
			break;

		case R.id.btn_pause_download:
			StatService.onEvent(this, "tap_course", "\u7487\u5267\u25bc\u6d93\u5b2d\u6d47", 1);
			// Starts or stops the course download, depending on isDownloading.
			downloadSectionV2();
			break;

		case R.id.btn_close_download:
			layout_course_info_download.setVisibility(View.GONE);
			break;

		case R.id.img_course_info_download:
			handlerDownloadLayout();
			break;

		case R.id.layout_course_info_favourite:
			layout_course_info_favourite.setVisibility(View.GONE);
			collapseSoftInputMethod();
			break;

		case R.id.tv_course_info_favourite_cancel:
			layout_course_info_favourite.setVisibility(View.GONE);
			break;

		case R.id.btn_course_info_add_favourite_tag:
			asyncAddFavouriteTag = new AsyncAddFavouriteTag();
			asyncAddFavouriteTag.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			break;
		}
	}

	/**
	 * Toggles the download panel and sets the start/pause icon from isDownloading, so the icon
	 * matches the task's real state each time the panel opens.
	 */
	private void handlerDownloadLayout() {
		if (layout_course_info_download.getVisibility() == View.VISIBLE) {
			layout_course_info_download.setVisibility(View.GONE);
		} else {
			layout_course_info_download.setVisibility(View.VISIBLE);
		}

		if (!isDownloading) {
			btn_pause_download
					.setImageResource(R.drawable.btn_download_start);
		} else {
			btn_pause_download
					.setImageResource(R.drawable.btn_download_pause_course);
		}
	}

	/**
	 * Binds every view, routes clicks to onClick, attaches both adapters and the section tap
	 * handler, then starts the course info load that begins the load chain.
	 */
	private void init() {
		// Adapters, toasts and tasks all use Constant.mContext, so it must be set before anything
		// else here runs.
		Constant.mContext = this;
		
		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		layout_widget_back = (LinearLayout) this
				.findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) this
				.findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText(R.string.common_back_title_courseinfo);
		img_widget_btn_review = (ImageView) findViewById(R.id.btn_widget_search);
		img_widget_btn_review.setImageResource(R.drawable.btn_review);
		txt_course_info_coursesize = (TextView) findViewById(R.id.txt_course_info_coursesize);
		txt_course_info_coursename = (TextView) findViewById(R.id.txt_course_info_coursename);
		img_video_play = (ImageView) findViewById(R.id.img_course_info_play);
		img_course_info_image = (ImageView) this
				.findViewById(R.id.img_course_info_image);
		layout_course_info_menu_desc = (LinearLayout) this
				.findViewById(R.id.layout_course_info_menu_desc);
		layout_course_info_menu_section = (LinearLayout) this
				.findViewById(R.id.layout_course_info_menu_section);
		layout_course_info_menu_resource = (LinearLayout) this
				.findViewById(R.id.layout_course_info_menu_resource);
		txt_course_info_menu_desc_bottom = (TextView) findViewById(R.id.txt_course_info_menu_desc_bottom);
		txt_course_info_menu_section_bottom = (TextView) findViewById(R.id.txt_course_info_menu_section_bottom);
		txt_course_info_menu_resource_bottom = (TextView) findViewById(R.id.txt_course_info_menu_resource_bottom);
		list_course_info_section = (ListView) findViewById(R.id.list_course_info_section);
		list_course_info_resource = (ListView) findViewById(R.id.list_course_info_resource);
		scrollview_course_info_content_desc = (ScrollView) findViewById(R.id.scrollview_course_info_content_desc);
		txt_course_info_content = (TextView) findViewById(R.id.txt_course_info_content);
		txt_course_info_totallength = (TextView) findViewById(R.id.txt_course_info_totallength);
		txt_course_info_progress = (TextView) findViewById(R.id.txt_course_info_progress);
		txt_course_info_score = (TextView) findViewById(R.id.txt_course_info_score);
		layout_course_info_download = (RelativeLayout) this
				.findViewById(R.id.layout_course_info_download);
		img_course_info_download = (ImageView) this
				.findViewById(R.id.img_course_info_download);
		img_course_info_favourite = (ImageView) this
				.findViewById(R.id.img_course_info_favourite);
		layout_loading = (LinearLayout) this.findViewById(R.id.loading);
		tv_course_info_favourite_cancel = (TextView) this
				.findViewById(R.id.tv_course_info_favourite_cancel);
		progress_download = (ProgressBar) this
				.findViewById(R.id.progress_download);
		txt_downloadsize_download = (TextView) this
				.findViewById(R.id.txt_downloadsize_download);
		txt_curindex_download = (TextView) this
				.findViewById(R.id.txt_curindex_download);
		btn_pause_download = (ImageView) this
				.findViewById(R.id.btn_pause_download);
		btn_download_complete = (ImageView) this
				.findViewById(R.id.btn_download_complete);
		layout_course_info_favourite = (LinearLayout) this
				.findViewById(R.id.layout_course_info_favourite);
		autowrapview_course_info_favourite = (AutoWrapView) this
				.findViewById(R.id.autowrapview_course_info_favourite);
		btn_course_info_add_favourite_tag = (Button) this
				.findViewById(R.id.btn_course_info_add_favourite_tag);
		txt_course_info_add_favourite_tag = (EditText) this
				.findViewById(R.id.txt_course_info_add_favourite_tag);
		btn_course_info_add_favourite_tag.setOnClickListener(this);
		tv_course_info_favourite_cancel.setOnClickListener(this);
		btn_pause_download.setOnClickListener(this);
		layout_course_info_favourite.setOnClickListener(this);
		layout_widget_back.setOnClickListener(this);
		img_widget_btn_review.setOnClickListener(this);
		img_video_play.setOnClickListener(this);
		img_course_info_download.setOnClickListener(this);
		img_course_info_favourite.setOnClickListener(this);
		layout_course_info_menu_desc.setOnClickListener(this);
		layout_course_info_menu_resource.setOnClickListener(this);
		layout_course_info_menu_section.setOnClickListener(this);
		list_course_info_resource.setAdapter(adapterResource);
		list_course_info_section.setAdapter(adapterSection);
		// Section taps do nothing unless the course supports mobile. A video section is played and
		// any other type opens an exam.
		list_course_info_section.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (GlobalData.curCourseInfo.isSupportMobile()) {
					int sectionType = listSectionNew.get(position)
							.getSectionType();
					String sectionOrExamID = listSectionNew.get(position)
							.getSectionID();
					asyncAddStudyCount = new AsyncAddStudyCount();
					// A video section that cannot play keeps the task's default type 0 and empty
					// sectionID. The task still runs and opens the webview player without a
					// sectionid.
					if (sectionType == TYPE_VIDEO) {// 视频
						if (GlobalData.curCourseInfo.isCanPlay()
								&& GlobalData.curCourseInfo
										.isSupportMobile()) {// 可以播放
							// Course type 2 plays through the video activity. Any other type
							// passes the section ID to the webview player.
							if (GlobalData.curCourseInfo.getCourseType() != 2) {// 网络视频
								asyncAddStudyCount.type = TYPE_WEB_VIDEO;
								asyncAddStudyCount.sectionID = sectionOrExamID;
							} else if (GlobalData.curCourseInfo
									.getCourseType() == 2) {// 腾讯视频
								asyncAddStudyCount.type = TYPE_VIDEO;
								asyncAddStudyCount.sectionID = sectionOrExamID;
							}
						}
					} else {// 考试
						// The exam ID is stored globally before the task opens ExamDetailActivity.
						GlobalData.curExamID = sectionOrExamID;
						asyncAddStudyCount.type = TYPE_EXAM;
					}

					asyncAddStudyCount.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				}

			}
		});
		// 加载课程信息
		asyncLoadCourseInfo = new AsyncLoadCourseInfo();
		// Started last, after the adapters are attached, because the load chain fills the lists
		// those adapters read.
		asyncLoadCourseInfo.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
	}

	/**
	 * 关闭键盘事件
	 */
	public void collapseSoftInputMethod() {
		// Hides the keyboard using the tag field's window token, as the field that can hold focus
		// on this screen.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt_course_info_add_favourite_tag.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 99 with a connection shows the upload toast. It then reloads run-time
		// sections for the lastPlaySectionID extra and refreshes study progress, the same as the
		// "uploadSection" broadcast.
		if (requestCode == 99 && Util.hasInternet(this)) {
			Toast.makeText(CourseInfoActivity.this,
					R.string.offline_uplaoding_runtime, 2000).show();

			if (data != null) {
				String lastPlaySectionID = data
						.getStringExtra("lastPlaySectionID");
				CommonDAO dao = CommonDAO.getInstance(CourseInfoActivity.this);
				try {
					dao.openWrite();
					// The DAO is opened for writing but only read here. An exception skips both
					// close() and the refresh.
					listSection = dao.ListSectionRunTime(
							GlobalData.curCourseID, lastPlaySectionID);
					dao.close();
					if (Util.hasInternet((Activity) Constant.mContext)) {
						new AsyncUploadProgress()
								.execute(new Void[] {});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 重置UI下载数据
	 */
	private void initDownloadInfo() {
		// Shows the size of the shared DownloadTools.listDownload queue and zeroes the size text
		// and progress bar.
		txt_curindex_download.setText(DownloadTools.listDownload.size() + "");
		txt_downloadsize_download
				.setText(String.format(
						getString(R.string.course_info_download_size), 0d, 0d));
		progress_download.setProgress(0);
	}

	/**
	 * 下载任务
	 */
	private AsyncDownloadCourse adc;

	/**
	 * 判断是否下载完了
	 */
	private boolean isDownloadAll() {
		// Course type 2 requires a file for every video section, so an empty section list counts
		// as complete. Other types need only the course zip, stored as MD5 of its file name plus
		// ".zip".
		boolean isDownloadAll = true;
		// Files are looked up with ConfigUtil.GetVideoNamePrefix(), while AsyncDownloadCourse
		// writes with ConfigUtil.GetVideoAbsPath().
		if (GlobalData.curCourseInfo.getCourseType() == 2) {
			for (int i = 0; i < listSectionNew.size(); i++) {
				if (listSectionNew.get(i).getSectionType() == TYPE_VIDEO) {
					String fileName = listSectionNew.get(i).getMd5FileName();
					if (!new File(ConfigUtil.GetVideoNamePrefix() + fileName)
							.exists()) {
						isDownloadAll = false;
					}
				}
			}
		} else {
			if (FileUtil.IsFileExists(ConfigUtil.GetVideoNamePrefix()
					+ Util.MD5(FileUtil.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile())) + ".zip")) {
				isDownloadAll = true;
			} else {
				isDownloadAll = false;
			}
		}
		return isDownloadAll;
	}

	/**
	 * 统计需要下载的总数和已下载的数目
	 */
	private void GetDownloadCount() {
		// Both counts are reset first so repeated section loads do not add up. They stay 0 when
		// the course cannot be downloaded.
		downloadTotalCount = 0;
		downloadCount = 0;
		// 下载全部
		if (GlobalData.curCourseInfo.isCanDownload()) {
			String fileName = null;
			// For type 2, only video sections with a non-blank ScoHref count. A section counts as
			// downloaded when its MD5 file name exists under the video prefix.
			if (GlobalData.curCourseInfo.getCourseType() == 2) {
				for (int i = 0; i < listSectionNew.size(); i++) {
					if (listSectionNew.get(i).getSectionType() == TYPE_VIDEO
							&& !listSectionNew.get(i).getScoHref().trim()
									.equals("")) {
						downloadTotalCount++;
						fileName = listSectionNew.get(i).getMd5FileName();
						Util.LogD("文件名称:" + fileName);
						if (new File(ConfigUtil.GetVideoNamePrefix()
								+ fileName).exists()) {
							downloadCount++;
						}
					}
				}
			} else {
				// Non-type-2 courses count as one download, the zip, which is present when
				// MD5(file name) + ".zip" exists.
				downloadTotalCount++;
				fileName = FileUtil
						.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile());
				Util.LogD("zip文件名称:"
						+ fileName);
				if (new File(ConfigUtil.GetVideoNamePrefix() + Util.MD5(FileUtil
						.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile())) + ".zip")
						.exists()) {
					downloadCount++;
				}
			}
		}
	}

	/**
	 * 下载章节
	 */
	private void downloadSectionV2() {
		// Acts as a toggle: a running download is stopped and its temp files removed, and
		// otherwise missing files are queued and a new AsyncDownloadCourse starts.
		if (isDownloading) {// 暂停
			isDownloading = false;
			clearDownload();
			handler.sendEmptyMessage(2);
		} else {// 开始下载
			// Nothing is queued and no message is shown when the course cannot be downloaded.
			String fileName = null;
			if (GlobalData.curCourseInfo.isCanDownload()) {
				// 下载全部
				if (GlobalData.curCourseInfo.getCourseType() == 2) {
					// Type 2 queues the ScoHref of each video section whose MD5 file is not yet on
					// disk, using the same filter as GetDownloadCount().
					for (int i = 0; i < listSectionNew.size(); i++) {
						if (listSectionNew.get(i).getSectionType() == TYPE_VIDEO
								&& !listSectionNew.get(i).getScoHref().trim()
										.equals("")) {
							fileName = listSectionNew.get(i).getMd5FileName();
							Util.LogD("文件名称:" + fileName);
							if (new File(ConfigUtil.GetVideoNamePrefix()
									+ fileName).exists()) {
								Util.LogD("已经下载好了");
							} else {
								// 加入队列
								listDownload.add(listSectionNew.get(i)
										.getScoHref());
							}
						}
					}
				} else {
					// A null or blank zip URL ends here with an error toast, before anything is
					// queued.
					if (GlobalData.curCourseInfo.getZipFile() == null
							|| GlobalData.curCourseInfo.getZipFile().toString()
									.trim().equals("")) {
						Util.createToast(CourseInfoActivity.this,
								"链接错误,停止下载", 3000).show();
						return;
					}
					fileName = FileUtil
							.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile());
					Util.LogD("zip文件名称:"
							+ fileName);
					// An existing zip returns without a toast and without changing isDownloading.
					if (new File(ConfigUtil.GetVideoNamePrefix()
							+ Util.MD5(FileUtil
									.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile()))
							+ ".zip").exists()) {
						Util.LogD("已经下载好了");
						return;
					}
					listDownload.add(GlobalData.curCourseInfo.getZipFile());
				}
				// A new task starts only when something was queued. Message 3 switches the button
				// to its pause icon first.
				if (listDownload.size() > 0) {
					isDownloading = true;
					handler.sendEmptyMessage(3);
					adc = new AsyncDownloadCourse();
					adc.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
				} else {// 无下载数据
					// The queue was empty because every file already existed, so the course is
					// reported as already downloaded.
					Util.createToast(
							CourseInfoActivity.this,
							"["
									+ GlobalData.curCourseInfo.getCourseName()
											.trim() + "]下载已完成", 3000)
							.show();
				}
			}
		}
	}

	/**
	 * 下载章节
	 */
	private void downloadSection() {
		// Queues the missing downloads into the shared DownloadTools.listDownload for
		// DownloadTools to fetch, skipping files already on disk and URLs already in that queue.
		// obs must be set by BindDownloadObserve before this runs.
		if (GlobalData.curCourseInfo.isCanDownload()) {
			String fileName = null;
			DownloadTools.EntityDownloadInfo info;
			// 下载全部
			if (GlobalData.curCourseInfo.getCourseType() == 2) {
				for (int i = 0; i < listSectionNew.size(); i++) {
					if (listSectionNew.get(i).getSectionType() == TYPE_VIDEO
							&& !listSectionNew.get(i).getScoHref().trim()
									.equals("")) {
						fileName = listSectionNew.get(i).getMd5FileName();
						Util.LogD("文件名称:" + fileName);
						if (new File(ConfigUtil.GetVideoNamePrefix()
								+ fileName).exists()) {
							Util.LogD("已经下载好了");
							continue;
						}
						// Duplicate check compares this section's ScoHref with each queued entry's
						// URL, so a section is never queued twice.
						boolean isDown = false;
						for (int k = 0; k < DownloadTools.listDownload.size(); k++) {
							if (listSectionNew.get(i).getScoHref()
									.equals(DownloadTools.listDownload.get(k)
											.getUrl())) {
								isDown = true;
								Util.LogD("已经在下载队列里面了");
								break;
							}
						}
						if (isDown) {
							continue;
						}
						// Each entry is saved as the MD5 of the URL's file name in the video
						// directory, and it starts with status UNBEGIN.
						info = obs.GetEntityDownloadInfoInstance();
						info.setEntityID(listSectionNew.get(i).getSectionID());
						info.setType(1);
						info.setUrl(listSectionNew.get(i).getScoHref());
						info.setSaveDirPath(ConfigUtil.GetVideoDirName());
						info.setStatus(DownloadTools.Enum_Download_Status.UNBEGIN);
						info.setMultiTask(false);
						info.setTitle(listSectionNew.get(i).getScoTitle());
						info.setSaveName(Util.MD5(FileUtil
								.getFileNameFromUrl(listSectionNew.get(i)
										.getScoHref())));
						// 加入队列
						synchronized (DownloadTools.listDownload) {
							DownloadTools.listDownload.add(info);
						}
					}
				}
			} else {
				// Same blank-URL guard as downloadSectionV2. The zip is queued under MD5(file
				// name) + ".zip", so isDownloadAll finds it later.
				if (GlobalData.curCourseInfo.getZipFile() == null
						|| GlobalData.curCourseInfo.getZipFile().toString()
								.trim().equals("")) {
					Util.createToast(CourseInfoActivity.this, "链接错误,停止下载",
							3000).show();
					return;
				}
				fileName = FileUtil.getFileNameFromUrl(GlobalData.curCourseInfo
						.getZipFile());
				Util.LogD("文件名称:" + fileName);
				if (new File(ConfigUtil.GetVideoNamePrefix()
						+ Util.MD5(FileUtil
								.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile()))
						+ ".zip").exists()) {
					Util.LogD("已经下载好了");
					return;
				}
				// The zip is skipped when the same URL is already queued.
				boolean isDown = false;
				for (int k = 0; k < DownloadTools.listDownload.size(); k++) {
					if (GlobalData.curCourseInfo.getZipFile().equals(
							DownloadTools.listDownload.get(k).getUrl())) {
						isDown = true;
						Util.LogD("已经在下载队列里面了");
						break;
					}
				}
				if (isDown) {
					return;
				}
				info = obs.GetEntityDownloadInfoInstance();
				info.setEntityID(GlobalData.curCourseInfo.getCourseID());
				info.setType(1);
				info.setUrl(GlobalData.curCourseInfo.getZipFile());
				info.setSaveDirPath(ConfigUtil.GetVideoDirName());
				info.setStatus(DownloadTools.Enum_Download_Status.UNBEGIN);
				info.setMultiTask(false);
				info.setTitle(GlobalData.curCourseInfo.getCourseName());
				info.setSaveName(Util.MD5(FileUtil
						.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile()))
						+ ".zip");
				// 加入队列
				synchronized (DownloadTools.listDownload) {
					DownloadTools.listDownload.add(info);
				}
			}
			// Message 2 is sent even when nothing was queued, resetting the progress UI.
			Message message = handler.obtainMessage(2);
			handler.sendMessage(message);
			// 启动
			if (DownloadTools.listDownload.size() > 0
					&& DownloadTools.stop) {
				// A new download starts only when the queue has entries and DownloadTools reports
				// it is stopped, so a running queue is not started twice.
				Util.LogE("启动一个下载");
				btn_pause_download
						.setImageResource(R.drawable.btn_download_pause);
				obs.startDownload(false);
			}
		}
	}

	/**
	 * Builds the document download dialog the first time showDialog(DIALOG_DOWNLOAD_PROGRESS) is
	 * called. Later calls reuse it, and AsyncDownloadFile resets its progress to 0.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// 下载资料对话框
		case DIALOG_DOWNLOAD_PROGRESS: {
			// mProgressDialog is kept in a field because AsyncDownloadFile updates its progress
			// from onProgressUpdate.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("下载资料");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			// The button cancels whichever AsyncDownloadFile is currently stored in
			// asyncDownloadFile.
			mProgressDialog.setButton("取消下载",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Util.LogE("取消下载");
							// stop makes the read loop break at the next chunk, and cancel(true)
							// routes the task to onCancelled, which deletes the partial file.
							asyncDownloadFile.stop = true;
							asyncDownloadFile.cancel(true);
						}
					});
			dialog = mProgressDialog;
			break;
		}
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Registers mFinishReceiver for "uploadSection" and mRefreshReceiver for "refresh" as separate
	 * filters. onDestroy must unregister both.
	 */
	public void registerUploadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("uploadSection");
		registerReceiver(mFinishReceiver, filter);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("refresh");
		registerReceiver(mRefreshReceiver, filter2);
	}
}
