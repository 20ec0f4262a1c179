/*
 * Runs file downloads through the system DownloadManager in two modes. In the sequential queue,
 * listDownload, each completion broadcast drops the finished entry and starts the next. In the
 * parallel list, listDownloadMultiTask, all UNBEGIN entries start at once. Each entry first has
 * its length fetched over HTTP, is then enqueued under a ".tmp" name and is mapped by download ID
 * in mapDownloadResult, which DownloadChangeObserver polls for progress and final status. Queues,
 * map, flags and the DownloadManager are static and shared; only context and listener belong to
 * one instance.
 */
package com.mirerio.mix.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Util;

import java.io.File;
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

public class DownloadTools {

	/**
	 * Used only for the empty-queue toast; when it is null, the toast is skipped.
	 */
	private Context context;

	/**
	 * RUNNING is set before the length lookup. COMPLETE covers success, failure and StopDownload,
	 * and it keeps the observer from handling an entry twice.
	 */
	public enum Enum_Download_Status {
		UNBEGIN, RUNNING, COMPLETE
	}

	public static final Uri CONTENT_URI = Uri
			.parse("content://downloads/my_downloads");
	/**
	 * True means the sequential queue is idle and the receiver will not advance it. Both flags
	 * start true, so nothing advances until a startDownload call clears the matching flag.
	 */
	public static boolean stop = true;
	public static boolean stopMultiTask = true;
	public static DownloadManager downloadmanager;
	public static ArrayList<EntityDownloadInfo> listDownload = new ArrayList<>();
	public static ArrayList<EntityDownloadInfo> listDownloadMultiTask = new ArrayList<>();
	public static HashMap<Long, EntityDownloadInfo> mapDownloadResult = new HashMap<Long, EntityDownloadInfo>();
	public static long lastDownloadId = 0;
	/**
	 * Holds the content length from whichever AsyncLoadFileLength finished last and is shared by
	 * all tasks; single-mode progress passes it as the total. HttpEntity reports a negative value
	 * when the length is unknown.
	 */
	public static long cur_file_size = 0;

	/**
	 * The first constructed instance fixes the shared DownloadManager and later dm arguments are
	 * ignored; downloadNewFile needs this set before it runs.
	 */
	public DownloadTools(DownloadManager dm, Context ctx) {
		if (downloadmanager == null) {
			downloadmanager = dm;
		}
		context = ctx;
	}

	public class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			Util.LogD("触发了观察者模式");
			queryDownloadStatusAll();
		}
	}

	/**
	 * For each RUNNING entry, this reads its DownloadManager row and stores the bytes downloaded
	 * so far, then acts on the status. RUNNING reports single-mode progress, SUCCESSFUL renames
	 * the .tmp file, FAILED removes the download, and both of the last two end with OnComplete.
	 * Multi-task entries are only counted, so three running multi-task entries give one
	 * OnProgressChangedMultiTask call after the loop.
	 */
	private void queryDownloadStatusAll() {
		DownloadManager.Query query = new DownloadManager.Query();
		int multiTaskCount;
		Iterator<Map.Entry<Long, EntityDownloadInfo>> iter;
		synchronized (mapDownloadResult) {
			iter = mapDownloadResult.entrySet().iterator();
			multiTaskCount = 0;
		}
		while (iter.hasNext()) {
			Map.Entry<Long, EntityDownloadInfo>  entry = iter.next();
			if (entry.getValue().getStatus() == Enum_Download_Status.RUNNING) {
				if (entry.getValue().isMultiTask()) {
					multiTaskCount++;
				}
				query.setFilterById((long) entry.getKey());
				Cursor c = downloadmanager.query(query);
				if (c != null && c.moveToFirst()) {
					int status = c.getInt(c
							.getColumnIndex(DownloadManager.COLUMN_STATUS));

					int bytesDLIdx = c
							.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
					int bytesDL = c.getInt(bytesDLIdx);
					mapDownloadResult.get(entry.getKey())
							.setCurBytesLength(bytesDL);

					Util.LogD(entry.getValue().getDownloadID() + ","
							+ entry.getValue().getUrl() + "," + status);
					final long downloadID = entry.getValue()
							.getDownloadID();
					EntityDownloadInfo info = mapDownloadResult.get(downloadID);
					switch (status) {
					case DownloadManager.STATUS_PAUSED:
						break;
					case DownloadManager.STATUS_PENDING:
						break;
					case DownloadManager.STATUS_RUNNING:

						// The total passed here is the shared cur_file_size, and the status
						// argument is always the string "1".
						if (listener != null && !entry.getValue().isMultiTask()) {
							listener.OnProgressChangedSingle(bytesDL,
									cur_file_size, entry.getValue()
											.getDownloadID(), "1");
						}

						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						// The COMPLETE check makes completion handling run once per download, even
						// though the observer fires on every change.
						if (info != null
								&& info.status!=Enum_Download_Status.COMPLETE)
						{

							if (status == DownloadManager.STATUS_SUCCESSFUL) {
								String path = "";
								// This prefix must name the same directory as saveDirPath did at
								// enqueue time, or the rename finds nothing; types other than 1
								// and 2 leave path empty.
								if (info.getType() == 1) {
									path = ConfigUtil
											.GetVideoNamePrefix();
								} else if (info.getType() == 2) {
									path = ConfigUtil
											.GetDocumentAbsPath();
								}
								// drop the ".tmp" suffix of the finished file
								File f = new File(path + info.getSaveName()
										+ ".tmp");
								if (f.exists()) {
									f.renameTo(new File(path
											+ info.getSaveName()));
								}
								info.setSuccessDownlaod(true);
							}

							if (listener != null)
							{
								if (info.getStatus()!=Enum_Download_Status.COMPLETE)
								{
									Util.LogD("调用了oncomplete:"+info.getDownloadID()+","+info.getStatus() );
									listener.OnComplete(downloadID);
								}
							}
							info.setStatus(Enum_Download_Status.COMPLETE);

						}
						mapDownloadResult.put(downloadID, info);
						break;
					case DownloadManager.STATUS_FAILED:
						if (info != null
								&& info.status!=Enum_Download_Status.COMPLETE)
						{

							// DownloadManager.remove also deletes any partial file. Failures reach
							// the listener through the same OnComplete as successes, and
							// isSuccessDownlaod tells them apart.
							if (status == DownloadManager.STATUS_FAILED) {
								info.setSuccessDownlaod(false);
								downloadmanager.remove(downloadID);
							}

							if (listener != null)
							{
								if (info.getStatus()!=Enum_Download_Status.COMPLETE)
								{
									Util.LogD("调用了oncomplete:"+info.getDownloadID()+","+info.getStatus() );
									listener.OnComplete(downloadID);
								}
							}
							info.setStatus(Enum_Download_Status.COMPLETE);

						}
						mapDownloadResult.put(downloadID, info);
						break;
					}
				}
				c.close();
			}
		}
		if (multiTaskCount > 0 && listener != null) {
			listener.OnProgressChangedMultiTask();
		}
	}

	private int queryDownloadStatusSingle(long id) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		int status = -1;
		Cursor c = downloadmanager.query(query);
		if (c != null && c.moveToFirst()) {
			status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		}
		c.close();
		return status;
	}

	/**
	 * ACTION_DOWNLOAD_COMPLETE arrives for both successful and failed downloads, and the status is
	 * only logged. The matching mode advances unless its stop flag in this class is set, whatever
	 * the services' own stop fields say. IDs not in the map do nothing.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final long downloadID = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			int status = queryDownloadStatusSingle(downloadID);
			
			Util.LogE("最终下载状态:" + status);

			final EntityDownloadInfo info = mapDownloadResult.get(downloadID);
			if (info != null) {
				if (info.isMultiTask()) {
					if (!stopMultiTask) {
						downloadMultiTask(downloadID);
					}
				} else {
					if (!stop) {
						downloadNext(downloadID);
					}
				}
			}
		}
	};

	/**
	 * startDownload(true) launches only entries still UNBEGIN, so running ones are not restarted.
	 * Once the list is empty, stopMultiTask turns true and later broadcasts are ignored.
	 */
	private void downloadMultiTask(long id) {
		for (int i = 0; i < listDownloadMultiTask.size(); i++) {
			if (listDownloadMultiTask.get(i).getDownloadID() == id) {
				listDownloadMultiTask.remove(i);
				break;
			}
		}
		if (listDownloadMultiTask.size() == 0) {
			stopMultiTask = true;
		} else {
			Util.LogD("调用了startDownloadMultie");
			startDownload(true);
		}
	}

	/**
	 * Keeps downloads running one at a time in list order. With [A, B], A's completion leaves [B]
	 * and starts B; B's completion empties the list, sets stop and sends OnStopChanged(true). If
	 * no entry has the ID, the current head is started again.
	 */
	private void downloadNext(long id) {
		if (!stop) {
			synchronized (listDownload) {
				for (int i = 0; i < listDownload.size(); i++) {
					if (listDownload.get(i).getDownloadID() == id) {
						listDownload.remove(i);
						break;
					}
				}
				if (listDownload.size() > 0) {
					Util.LogD("调用了startDownload");
					startDownload(false);
				} else {
					stop = true;
					if (listener != null) {
						listener.OnStopChanged(stop);
					}
				}
			}
		}
	}

	public interface OnDownloadListener {
		public void OnProgressChangedSingle(long bytesSoFar, long totalSize,
				long id, String status);

		public void OnProgressChangedMultiTask();

		public void OnComplete(long id);

		public void OnStopChanged(boolean isStop);

		public void OnStopTask(long id);
	}

	private OnDownloadListener listener;

	public void setOnDownloadListener(OnDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Single mode sets stop from whether listDownload is empty, reports it, and starts only the
	 * head entry; the head stays in the list until its completion broadcast.
	 */
	public void startDownload(boolean isMultiTask) {
		Util.LogD("startDownload");
		if (isMultiTask) {
			stopMultiTask = false;
			for (int i = 0; i < listDownloadMultiTask.size(); i++) {
				if (listDownloadMultiTask.get(i).getStatus() == Enum_Download_Status.UNBEGIN) {
					// The entry is marked RUNNING before the async lookup, so a repeat call does
					// not launch it twice.
					listDownloadMultiTask.get(i).setStatus(Enum_Download_Status.RUNNING);
					new AsyncLoadFileLength().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							listDownloadMultiTask.get(i));
				}
			}
		} else {
			stop = listDownload.size() == 0 ? true : false;
			if (listener != null) {
				listener.OnStopChanged(stop);
			}

			if (!stop) {
				synchronized (listDownload) {
					new AsyncLoadFileLength()
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									listDownload.get(0));
				}
			} else {
				if (context != null)
					Util.createToast(context, "暂无下载", 2000).show();
			}
		}

	}

	/**
	 * Setting stop keeps the receiver from starting the next entry. With a listener set, this also
	 * removes the latest sequential download and deletes its partial file. The entry stays at the
	 * head of listDownload, so a later startDownload(false) starts it over from zero.
	 */
	public void pauseDownload() {
		
		if (downloadmanager != null) {
			stop = true;
			if (listener != null) {
				listener.OnStopChanged(stop);
				downloadmanager.remove(lastDownloadId);
			}
		}
	}

	/**
	 * Downloads over mobile or Wi-Fi but not roaming, with no system notification, into the public
	 * external directory saveDirPath as saveName plus ".tmp". The new ID goes into info,
	 * mapDownloadResult and the matching list entry. That entry is found by entityID in multi-task
	 * mode and by identity in single mode, where the ID also becomes lastDownloadId.
	 */
	public static void downloadNewFile(EntityDownloadInfo info,
			boolean isMultiTask) {
		Util.LogE("开始下载" + info.getUrl());
		Uri uri = Uri.parse(info.getUrl());
		DownloadManager.Request req = new DownloadManager.Request(uri);
		req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		req.setAllowedOverRoaming(false);
		req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		req.setDestinationInExternalPublicDir(info.getSaveDirPath(),
				info.getSaveName() + ".tmp");

		final long tmp = downloadmanager.enqueue(req);
		Util.LogD("新的DOWNLOADid:" + tmp);
		info.setStatus(Enum_Download_Status.RUNNING);
		info.setDownloadID(tmp);
		mapDownloadResult.put(tmp, info);
		if (isMultiTask) {
			synchronized (listDownloadMultiTask) {
				for (int i = 0; i < listDownloadMultiTask.size(); i++) {
					if (listDownloadMultiTask.get(i).getEntityID()
							.equals(info.getEntityID())) {
						listDownloadMultiTask.get(i).setDownloadID(tmp);
					}
				}
			}
		} else {
			synchronized (listDownload) {
				lastDownloadId = tmp;
				for (int i = 0; i < listDownload.size(); i++) {
					if (listDownload.get(i) == info) {
						listDownload.get(i).setDownloadID(lastDownloadId);
					}
				}
			}
		}
	}

	/**
	 * Non-static inner class, so instances come from GetEntityDownloadInfoInstance on a
	 * DownloadTools; one object is shared by its list, the map and its async task.
	 */
	public class EntityDownloadInfo {
		private String url = "";
		private String title = "";
		private String entityID = "";
		private int type = 0;
		private long downloadID = 0;
		private Enum_Download_Status status = Enum_Download_Status.UNBEGIN;
		private boolean successDownlaod = false;
		private long totalBytesLength = 0;
		private long curBytesLength = 0;
		private boolean isMultiTask = false;
		private String saveDirPath = "";
		private String saveName = "";

		public String getSaveName() {
			return saveName;
		}

		public void setSaveName(String saveName) {
			this.saveName = saveName;
		}

		public String getSaveDirPath() {
			return saveDirPath;
		}

		public void setSaveDirPath(String saveDirPath) {
			this.saveDirPath = saveDirPath;
		}

		public boolean isMultiTask() {
			return isMultiTask;
		}

		public void setMultiTask(boolean isMultiTask) {
			this.isMultiTask = isMultiTask;
		}

		public long getTotalBytesLength() {
			return totalBytesLength;
		}

		public void setTotalBytesLength(long totalBytesLength) {
			this.totalBytesLength = totalBytesLength;
		}

		public long getCurBytesLength() {
			return curBytesLength;
		}

		public void setCurBytesLength(long curBytesLength) {
			this.curBytesLength = curBytesLength;
		}

		public boolean isSuccessDownlaod() {
			return successDownlaod;
		}

		public void setSuccessDownlaod(boolean successDownlaod) {
			this.successDownlaod = successDownlaod;
		}

		public Enum_Download_Status getStatus() {
			return status;
		}

		public void setStatus(Enum_Download_Status status) {
			this.status = status;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public long getDownloadID() {
			return downloadID;
		}

		public void setDownloadID(long downloadID) {
			this.downloadID = downloadID;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getEntityID() {
			return entityID;
		}

		public void setEntityID(String entityID) {
			this.entityID = entityID;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

	}

	public EntityDownloadInfo GetEntityDownloadInfoInstance() {
		return new EntityDownloadInfo();
	}

	/**
	 * Stops the first parallel entry with this entityID by removing it from DownloadManager and
	 * the list. It then marks the map entry COMPLETE and unsuccessful so polling skips it, and
	 * calls OnStopTask. An unknown entityID does nothing.
	 */
	public void StopDownload(String entityID) {
		for (int i = 0; i < listDownloadMultiTask.size(); i++) {
			if (listDownloadMultiTask.get(i).getEntityID().equals(entityID)) {
				final long downloadID = listDownloadMultiTask.get(i)
						.getDownloadID();
				final EntityDownloadInfo info = listDownloadMultiTask.get(i);
				downloadmanager.remove(downloadID);

				synchronized (listDownloadMultiTask) {
					listDownloadMultiTask.remove(i);
				}
				synchronized (mapDownloadResult) {
					if (mapDownloadResult.get(downloadID) != null) {
						mapDownloadResult.get(downloadID).setStatus(
								Enum_Download_Status.COMPLETE);
						mapDownloadResult.get(downloadID).setSuccessDownlaod(
								false);
					}
				}
				listener.OnStopTask(downloadID);
				break;
			}
		}
	}

	/**
	 * Sends a GET only to read Content-Length into cur_file_size and the entry. On any exception
	 * the error is printed, and the entry still goes on to be enqueued with its previous total,
	 * which is 0 by default.
	 */
	static class AsyncLoadFileLength extends
			AsyncTask<EntityDownloadInfo, Void, EntityDownloadInfo> {
		@Override
		protected EntityDownloadInfo doInBackground(
				EntityDownloadInfo... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet();
				httpGet.setURI(new URI(params[0].getUrl()));
				HttpResponse response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				cur_file_size = entity.getContentLength();
				Util.LogE("" + cur_file_size);
				params[0].setTotalBytesLength(cur_file_size);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(EntityDownloadInfo result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, so the enqueue and the list updates happen
			// there.
			downloadNewFile(result, result.isMultiTask());
		}
	}
}
