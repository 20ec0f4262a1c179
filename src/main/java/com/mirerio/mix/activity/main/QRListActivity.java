/*
 * Shows the result of a scanned QR code. When the intent carries both rid and rtype, it asks the
 * server for that item through ManagerMain.GetQrListInfo, parses the JSON left in the static
 * datatContent and shows the single entity as one row rendered for its type: course, exam,
 * document or live. Without rid or rtype it shows either a panel for an http link or an error
 * panel. Document rows can be downloaded in the foreground by AsyncDownloadDocument tasks kept in
 * mapDownload by URL, and clearDownload cancels them all on back or destroy. A main-thread Handler
 * turns DownloadTools callbacks, registered in BindDownloadObserve, into progress text, toasts and
 * list refreshes, finding row views by their tags.
 */
package com.mirerio.mix.activity.main;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.mirerio.mix.service.DownloadVideoService;
import com.mirerio.mix.util.AppUtil;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateUtil;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerDocument;
import com.mirerio.mix.webservice.ManagerMain;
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
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class QRListActivity extends BaseActivity {
	/**
	 * 二维码列表页
	 */
	private PullRefreshListView list_qr;
	private LinearLayout layout_widget_back;
	private ImageView btn_widget_search;
	private TextView txt_widget_btn_back;

	private RelativeLayout layout_list;
	private LinearLayout layout_error;
	private LinearLayout layout_no_grant;
	private LinearLayout layout_out_link;
	private TextView tv_out_link;
	private Button btn_view_link;

	private QRListAdapter listAdapter;
	/**
	 * Filled from the intent extras in init; a missing key reads as the empty string, and an empty
	 * rid or rtype sends the screen to the link or error panel instead of loading.
	 */
	private String rid = "";
	/**
	 * Chooses the list used by the adapter and the click target: "1" course, "2" exam, "3"
	 * document, "4" live; any other value gives an empty list.
	 */
	private String rtype = "";
	private String content = "";
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * Read by AsyncLoadQRList after GetQrListInfo returns "success"; a null value or the text
	 * "null" shows the no-grant panel, and anything else is parsed as a JSON object.
	 */
	public static String datatContent = "";

	/**
	 * Indexed directly by EntityLive.VCStatus, so status 0 picks live_begin, 1 live_playing and 2
	 * live_end; any other status throws, and the catch in handlerAdapterGetLive falls back to
	 * live_end.
	 */
	private int[] arrBg = { R.drawable.live_begin, R.drawable.live_playing, R.drawable.live_end };

	// 正在进行的文档下载任务，以url为键
	private HashMap<String, AsyncDownloadDocument> mapDownload = new HashMap<String, QRListActivity.AsyncDownloadDocument>();

	// 后台下载相关
	private DownloadTools obs;
	/**
	 * Content observer created from the shared DownloadTools instance in BindDownloadObserve and
	 * registered on DownloadTools.CONTENT_URI.
	 */
	private DownloadTools.DownloadChangeObserver downloadObserver;
	/**
	 * Created on the main thread, so every case below runs there and may touch views. Message
	 * codes come from the listener in BindDownloadObserve: 0 progress, 1 one task complete with
	 * its id in obj, 2 stop flag changed, 3 one task stopped with its id in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			long id;
			switch (msg.what) {
			case 0:
				// 进度变化
				Iterator iter;
				synchronized (DownloadTools.mapDownloadResult) {
					iter = DownloadTools.mapDownloadResult.entrySet().iterator();
				}
				while (iter.hasNext()) {
					Map.Entry<Long, DownloadTools.EntityDownloadInfo> entry = (Map.Entry) iter.next();
					// Only multi-task entries that are RUNNING get progress text; other entries
					// are passed over in this pass.
					if (entry.getValue().isMultiTask()) {
						if (entry.getValue().getStatus() == DownloadTools.Enum_Download_Status.RUNNING) {
							String fileID = entry.getValue().getEntityID();
							long curBytes = entry.getValue().getCurBytesLength();
							long totalBytes = entry.getValue().getTotalBytesLength();
							Util.LogE("进度:" + entry.getKey() + "," + entry.getValue().getTitle() + "," + curBytes + "," + totalBytes);
							// A zero total gives 0 rather than dividing by zero; otherwise, for
							// example, 512 of 2048 bytes gives 25.0, shown as "25%" after the int
							// cast drops any fraction.
							double progress = 0;
							if (totalBytes == 0) {
								progress = 0;
							} else {
								progress = (curBytes * 100.00) / totalBytes;
							}

							// 设置ProgressBar
							TextView txtProgress = (TextView) list_qr.findViewWithTag(fileID);
							if (txtProgress != null) {
								txtProgress.setText(((int) progress) + "%");
							}
						}
					}
				}
				// This pass already refreshed every running task, so any progress messages still
				// queued would only repeat it.
				handler.removeMessages(0);

				break;
			case 1:
				// 下载完成
				id = (Long) msg.obj;
				// The id in obj is the key into DownloadTools.mapDownloadResult; the entry's
				// success flag decides which toast is shown.
				DownloadTools.EntityDownloadInfo info = DownloadTools.mapDownloadResult.get(id);
				if (info.isSuccessDownlaod()) {
					// 下载成功
					Toast.makeText(Constant.mContext, String.format(getString(R.string.course_chapter_download_success), info.getTitle()), 3000).show();

					// 调用webservice添加一次下载次数
					new AsyncAddDocDownloadCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { info.getEntityID() });
				} else {
					// 下载失败
					Toast.makeText(Constant.mContext, String.format(getString(R.string.course_chapter_download_failed), info.getTitle()), 3000).show();
				}

				// 完成后删除相关的map以及多任务队列数据
				DownloadTools.mapDownloadResult.remove(info.getDownloadID());
				synchronized (DownloadTools.listDownloadMultiTask) {
					for (int i = 0; i < DownloadTools.listDownloadMultiTask.size(); i++) {
						if (DownloadTools.listDownloadMultiTask.get(i).getDownloadID() == info.getDownloadID()) {
							DownloadTools.listDownloadMultiTask.remove(i);
							break;
						}
					}
				}
				// Redrawing makes getView check for the file again, so a finished document row
				// switches to the open icon.
				listAdapter.notifyDataSetChanged();
				handler.removeMessages(1);
				break;
			case 2:
				// 当监测到停止标记有变化的时候
				handler.removeMessages(2);
				break;
			case 3:
				// 停止下载某个任务
				id = (Long) msg.obj;
				// The entry may already be gone from the result map, so the toast is shown only
				// when it is still found, while the list is refreshed in both cases.
				info = DownloadTools.mapDownloadResult.get(id);
				if (info != null) {
					Toast.makeText(Constant.mContext, String.format(getString(R.string.common_download_stop), info.getTitle()), 3000).show();
				}
				listAdapter.notifyDataSetChanged();
				handler.removeMessages(3);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrlist);
		init();
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back);
	}

	/**
	 * Reads the extras, binds every panel and the list, then picks one of three screens: the link
	 * panel, the error panel, or the list that loads the scanned item.
	 */
	private void init() {
		Bundle b = getIntent().getExtras();
		rid = b.getString("rid", "");
		rtype = b.getString("rtype", "");
		content = b.getString("content", "");
		// Row builders use this context to create an inflater and the Handler uses it for toasts,
		// so it is pointed at this activity before any of them runs.
		Constant.mContext = this;
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
		layout_list = (RelativeLayout) findViewById(R.id.layout_list);
		layout_error = (LinearLayout) findViewById(R.id.layout_error);
		layout_no_grant = (LinearLayout) findViewById(R.id.layout_no_grant);
		layout_out_link = (LinearLayout) findViewById(R.id.layout_out_link);
		tv_out_link = (TextView) findViewById(R.id.tv_out_link);
		btn_view_link = (Button) findViewById(R.id.btn_view_link);

		txt_widget_btn_back.setText("扫描结果");
		btn_widget_search.setVisibility(View.GONE);

		// Pending document downloads are cancelled before leaving, so their onCancelled deletes
		// the partial files.
		layout_widget_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDownload();
				Util.finishActivity(QRListActivity.this);
			}
		});
		list_qr = (PullRefreshListView) findViewById(R.id.list_qr);
		list_qr.setCanLoadMore(false);
		// The click position is one past the index used in the lists, so position - 1 picks the
		// entity. Each branch stores the id in GlobalData because the detail activity is started
		// without extras; document rows ("3") act only through their own buttons.
		list_qr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (rtype.equals("1")) {
					GlobalData.curCourseID = listAdapter.listCourse.get(position - 1).getCourseID();
					Util.startActivity(QRListActivity.this, CourseInfoActivity_2016_V1.class, false);
				} else if (rtype.equals("2")) {

					GlobalData.curExamID = listAdapter.listExam.get(position - 1).getTestingID();
					Util.startActivity(QRListActivity.this, ExamDetailActivity.class, false);

				} else if (rtype.equals("3")) {

				} else if (rtype.equals("4")) {
					GlobalData.curLiveID = listAdapter.listLive.get(position - 1).VCID;
					Util.startActivity(QRListActivity.this, LiveDetailActivity.class, false);
				}

			}
		});
		// Each refresh starts a new AsyncLoadQRList, which clears the lists and adds the one
		// entity again.
		list_qr.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncLoadQRList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}
		});

		// 判断传回来的值
		if (rid.equals("") || rtype.equals("")) {
			// Any content starting with "http", including "https", counts as a link; other text
			// without rid or rtype shows the error panel.
			if (content.startsWith("http")) {
				// 显示超链接的样式
				layout_list.setVisibility(View.GONE);
				layout_error.setVisibility(View.GONE);
				layout_no_grant.setVisibility(View.GONE);
				layout_out_link.setVisibility(View.VISIBLE);

				tv_out_link.setText(content);
				// The link opens in WebviewActivity with a fixed title and the scanned text as its
				// url.
				btn_view_link.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("title", "外部链接");
						bundle.putString("url", content);
						Util.LogE("外部链接" + bundle.getString("url"));
						Util.startActivity(QRListActivity.this, WebviewActivity.class, bundle, true);
					}
				});
			} else {
				// 显示跟错误报告的框框
				layout_list.setVisibility(View.GONE);
				layout_error.setVisibility(View.VISIBLE);
				layout_no_grant.setVisibility(View.GONE);
				layout_out_link.setVisibility(View.GONE);
			}
		} else {
			layout_list.setVisibility(View.VISIBLE);
			layout_error.setVisibility(View.GONE);
			layout_no_grant.setVisibility(View.GONE);
			layout_out_link.setVisibility(View.GONE);
			// The adapter is in place before the first load starts, since
			// AsyncLoadQRList.onPostExecute returns early while listAdapter is null; pull refresh
			// is then switched off.
			listAdapter = new QRListAdapter();
			list_qr.setAdapter(listAdapter);
			list_qr.pull2RefreshManually();
			list_qr.setCanRefresh(false);
		}

	}

	/**
	 * 释放listAdapter list等资源
	 */
	@Override
	public void onDestroy() {
		// Cancelling the downloads deletes their partial files; the lists are emptied and the
		// adapter dropped, and a load that finishes later returns early on the null adapter.
		super.onDestroy();
		clearDownload();
		if (listAdapter != null) {
			listAdapter.listCourse.clear();
			listAdapter.listDocument.clear();
			listAdapter.listExam.clear();
			listAdapter.listLive.clear();
			listAdapter = null;
			System.gc();
		}
	}

	/**
	 * 取消并清除所有文档下载任务
	 * */
	private void clearDownload() {
		// cancel(true) only schedules each task's onCancelled on the main thread, so its
		// mapDownload.remove runs after this loop and cannot disturb the iteration; clear()
		// empties the map at once.
		Iterator iter = mapDownload.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, AsyncDownloadDocument> entry = (Map.Entry) iter.next();
			entry.getValue().cancel(true);
		}
		mapDownload.clear();
	}

	/**
	 * 重写onKeyDown事件，响应返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back handling does not run after
		// finishActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearDownload();
			Util.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 自定义列表加载器
	 */
	private class QRListAdapter extends BaseAdapter {
		/**
		 * Nothing in the adapter assigns this, so each row builder receives null and creates its
		 * inflater from Constant.mContext.
		 */
		private LayoutInflater mInflater;
		public boolean SCROLL_STATE_FLING = false;
		private ArrayList<EntityCourseNew> listCourse = new ArrayList<EntityCourseNew>();
		private ArrayList<EntityDocument> listDocument = new ArrayList<EntityDocument>();
		private ArrayList<EntityLive> listLive = new ArrayList<EntityLive>();
		private ArrayList<EntityExam> listExam = new ArrayList<EntityExam>();
		/**
		 * Holds the expanded state of document descriptions by row position, written by the expand
		 * and collapse listeners.
		 */
		private final SparseBooleanArray mExpanded = new SparseBooleanArray();

		@Override
		public int getCount() {
			// The count comes from the list chosen by rtype, so after a load it is 1, and 0 for an
			// unknown type.
			return rtype.equals("1") ? listCourse.size() : rtype.equals("2") ? listExam.size() : rtype.equals("3") ? listDocument.size() : rtype.equals("4") ? listLive
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return rtype.equals("1") ? listCourse.get(position) : rtype.equals("2") ? listExam.get(position) : rtype.equals("3") ? listDocument.get(position) : rtype
					.equals("4") ? listLive.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0)
				return null;
			try {
				// Each type has its own layout and holder class, and a row is reused only within
				// one list, since one rtype fills only one list.
				if (rtype.equals("1"))
					convertView = handlerAdapterGetCourse(mInflater, position, convertView, listCourse);
				else if (rtype.equals("2"))
					convertView = handlerAdapterGetExam(mInflater, position, convertView, listExam);
				else if (rtype.equals("3"))
					convertView = handlerAdapterGetdocument(mInflater, position, convertView, listDocument, mExpanded);
				else if (rtype.equals("4"))
					convertView = handlerAdapterGetLive(mInflater, position, convertView, listLive);
			} catch (Exception ex) {
				ex.printStackTrace();
				convertView = null;
			}
			return convertView;
		}
	}

	/**
	 * 适配文档数据
	 * 
	 * @param mInflater
	 * @param position
	 * @param convertView
	 * @param mList
	 * @return
	 */
	private View handlerAdapterGetdocument(LayoutInflater mInflater, int position, View convertView, final ArrayList<EntityDocument> mList,
			final SparseBooleanArray mExpanded) {
		// Reuses the row's ViewHolderDocument when convertView is recycled; the holder is also
		// copied into the final document so the anonymous listeners below can reach this row's
		// views.
		try {
			ViewHolderDocument holder;
			final ViewHolderDocument document;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(Constant.mContext);
			}
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_document, null);
				holder = new ViewHolderDocument();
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
				holder = (ViewHolderDocument) convertView.getTag();
			}
			document = holder;
			holder.txt_document_item_title.setText(mList.get(position).getSubject());
			holder.txt_document_item_filetype.setText(mList.get(position).getFileType());
			holder.txt_document_item_downloadcount.setText(String.format(getString(R.string.item_document_downloadcount), mList.get(position).getDownloadTimes()));
			// Sizes of at least 1,048,576 bytes use the MB text and smaller ones the KB text; for
			// example 2,097,152 goes to GetFileSizeForMB and 512,000 to GetFileSizeForKB.
			if (mList.get(position).getFileSize() >= 1024 * 1024) {
				holder.txt_document_item_filesize.setText(Util.GetFileSizeForMB(mList.get(position).getFileSize()));
			} else {
				holder.txt_document_item_filesize.setText(Util.GetFileSizeForKB(mList.get(position).getFileSize()));
			}
			// The file id tag is how the Handler and AsyncDownloadDocument.onProgressUpdate find
			// this progress text through findViewWithTag.
			holder.txt_document_item_downloadprogress.setTag(mList.get(position).getFileID());
			// 根据文件名确定打开还是下载
			holder.img_document_item_open_download_file.setTag((mList.get(position).getFileID() + mList.get(position).getFileID()));
			String fileName = FileUtil.getFileNameFromUrl(mList.get(position).getFileUrl());
			// 默认显示打开/下载按钮，隐藏下载进度
			holder.img_document_item_open_download_file.setVisibility(View.VISIBLE);
			holder.layout_document_item_download_info.setVisibility(View.GONE);
			// The row counts as downloaded only when the file named by the URL is in the document
			// directory; AsyncDownloadDocument writes to a ".tmp" name and renames at the end, so
			// a partial download still shows the download icon.
			if (FileUtil.IsFileExists(ConfigUtil.GetDocumentAbsPath() + fileName)) {
				// 有这个文件，显示出来可点击打开即可
				holder.img_document_item_open_download_file.setImageResource(R.drawable.btn_document_open);
				// Tag 1 means open and tag 0 means download; the click listener below reads this
				// Integer to choose the action.
				holder.img_document_item_open_download_file.setTag(1);
				holder.img_document_item_open_download_file.setVisibility(View.VISIBLE);
			} else {
				// 没这个文件，显示下载的图标。如果有在下载则显示进度条
				holder.img_document_item_open_download_file.setImageResource(R.drawable.btn_document_download);
				holder.img_document_item_open_download_file.setTag(0);
				// 遍历后台列表，若能查询到则表示在后台下载中，不显示这个按钮，而显示进度条
				synchronized (DownloadTools.mapDownloadResult) {
					Iterator iter = DownloadTools.mapDownloadResult.values().iterator();
					while (iter.hasNext()) {
						DownloadTools.EntityDownloadInfo info = (DownloadTools.EntityDownloadInfo) iter.next();
						if (info.getEntityID().equals(mList.get(position).getFileID())) {
							if (info.getStatus() == DownloadTools.Enum_Download_Status.RUNNING) {
								// 有在后台下载中
								holder.img_document_item_open_download_file.setVisibility(View.GONE);
								holder.layout_document_item_download_info.setVisibility(View.VISIBLE);
							}
						}
					}
				}

			}
			holder.img_document_item_download_pause.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The document's download task is found by its URL, the key used in
					// downloadDocumentV2; cancelling it deletes its partial file.
					AsyncDownloadDocument async = mapDownload.get(mList.get(position).getFileUrl());
					if (async != null)
						async.cancel(true);
					// The row returns to the download state at once rather than waiting for
					// onCancelled to run.
					document.layout_document_item_download_info.setVisibility(View.GONE);
					document.txt_document_item_downloadprogress.setText("0%");
					document.img_document_item_open_download_file.setVisibility(View.VISIBLE);
				}
			});
			holder.img_document_item_open_download_file.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 根据是否具有这个文件确定显示什么，如果可以打开则打开，不可打开则下载
					if ((Integer) v.getTag() == 1) {
						String fileName = ConfigUtil.GetDocumentAbsPath() + FileUtil.getFileNameFromUrl(mList.get(position).getFileUrl());
						// 直接打开文档
						openFiles(fileName, false);
					} else {
						// 下载文档
						// 直接隐藏下载按钮，显示进度条，直接开始下载
						v.setVisibility(View.GONE);
						document.layout_document_item_download_info.setVisibility(View.VISIBLE);
						document.txt_document_item_downloadprogress.setText("0%");
						downloadDocumentV2(mList.get(position));
					}
					mList.get(position).getFileUrl();
				}
			});
			// 设置展开收缩相关监听
			holder.txt_document_item_desc.SetOnLineListener(new ExpandableTextView.OnLineListener() {
				@Override
				public void OnLineGet(int lines) {
					if (lines > 2) {
						document.txt_document_item_expend.setVisibility(View.VISIBLE);
					} else {
						document.txt_document_item_expend.setVisibility(View.GONE);
					}
				}
			});
			// The description's tag holds the file id whose text it shows, so text and expand
			// state reset only when a recycled row now shows a different file; a redraw of the
			// same file keeps the user's expanded state.
			if (holder.txt_document_item_desc.getTag() == null || !holder.txt_document_item_desc.getTag().toString().equals(mList.get(position).getFileID().trim())) {
				// 不一样，说明是新的文件，设置成默认打开
				holder.txt_document_item_expend.setText(R.string.item_document_open_desc);
				holder.txt_document_item_expend.setVisibility(View.GONE);
				// Lines are unlimited and both widget flags cleared before the new text is set, so
				// the new text starts unexpanded with the "open" label.
				holder.txt_document_item_desc.setMaxLines(Integer.MAX_VALUE);
				holder.txt_document_item_desc.mInitialized = false;
				holder.txt_document_item_desc.mExpanded = false;
				holder.txt_document_item_desc.setTag(mList.get(position).getFileID());
				holder.txt_document_item_desc.setText(Html.fromHtml(mList.get(position).getDescription().trim()));
			}
			// Listeners are set again on every bind, so a recycled row writes its state under its
			// current position.
			holder.txt_document_item_desc.setOnExpandListener(new ExpandableTextView.OnExpandListener() {
				@Override
				public void onExpand(ExpandableTextView view) {
					mExpanded.put(position, true);
				}
			}).setOnCollapseListener(new ExpandableTextView.OnCollapseListener() {
				@Override
				public void onCollapse(ExpandableTextView view) {
					mExpanded.put(position, false);
				}
			});
			// 设置点击
			holder.txt_document_item_desc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the text toggles only when it has more than two lines, the same rule
					// that shows the label; the label then follows isExpanded after the toggle.
					if (((ExpandableTextView) v).getLineCount() > 2) {
						document.txt_document_item_desc.toggle(false);
						if (document.txt_document_item_desc.isExpanded()) {
							document.txt_document_item_expend.setText(R.string.item_document_close_desc);
						} else {
							document.txt_document_item_expend.setText(R.string.item_document_open_desc);
						}
					}
				}
			});
			// 设置点击
			holder.txt_document_item_expend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label toggles without a line check, since it is visible only when the
					// text has more than two lines.
					document.txt_document_item_desc.toggle(false);
					if (document.txt_document_item_desc.isExpanded()) {
						document.txt_document_item_expend.setText(R.string.item_document_close_desc);
					} else {
						document.txt_document_item_expend.setText(R.string.item_document_open_desc);
					}
				}
			});

			String imageUrl = mList.get(position).getPreviewImage();
			ImageView imageView = holder.img_document_item;
			// The URL tag lets the loader callback find this view later; if the row has since been
			// rebound to another URL, findViewWithTag misses it and the late image is dropped. The
			// default background and cleared bitmap keep a recycled row from showing its previous
			// image.
			imageView.setTag(imageUrl);
			imageView.setBackgroundResource(R.drawable.img_document_default);
			imageView.setImageBitmap(null);
			// 设置远程图片资源
			Bitmap LatelyFeaturedBitmap = null;
			// An empty file name from the URL skips loading and leaves the default background; a
			// bitmap returned at once is applied directly, otherwise the callback applies it.
			if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
				LatelyFeaturedBitmap = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) list_qr.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageBitmap(imageDrawable);
						}
					}
				});
				if (LatelyFeaturedBitmap != null) {
					imageView.setImageBitmap(LatelyFeaturedBitmap);
				}
			}
			return convertView;
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				return null;
			} catch (Exception ex1) {
				return null;
			}
		}
	}

	/**
	 * 下载文档
	 * 
	 * @param document
	 */
	private void downloadDocumentV2(EntityDocument document) {
		// The task goes into mapDownload under its URL before it starts, so the pause button and
		// clearDownload can find and cancel it; a second download of the same URL replaces the
		// entry.
		AsyncDownloadDocument add = new AsyncDownloadDocument();
		add.url = document.getFileUrl();
		add.fileID = document.getFileID();
		mapDownload.put(document.getFileUrl(), add);
		add.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 适配直播数据
	 * 
	 * @param mInflater
	 * @param position
	 * @param convertView
	 * @param mList
	 * @return
	 */
	private View handlerAdapterGetLive(LayoutInflater mInflater, int position, View convertView, ArrayList<EntityLive> mList) {
		// Binds name, start and end dates and a status background; the dates go through the same
		// format string as exam dates.
		try {
			ViewHolderLive holder;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(Constant.mContext);
			}
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_live_qr, null);
				holder = new ViewHolderLive();
				holder.txt_course_item_time = (TextView) convertView.findViewById(R.id.txt_live_date);
				holder.txt_course_item_title = (TextView) convertView.findViewById(R.id.txt_live_name);
				holder.img_live = (ImageView) convertView.findViewById(R.id.img_live_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderLive) convertView.getTag();
			}

			holder.txt_course_item_title.setText(mList.get(position).VCName);
			holder.txt_course_item_time.setText(String.format(getString(R.string.item_exam_doing_date), mList.get(position).StartDate, mList.get(position).EndDate));
			// Tags the time text with the live id; list clicks take VCID from the entity, not from
			// this tag.
			holder.txt_course_item_time.setTag(mList.get(position).VCID);

			try {
				holder.img_live.setBackgroundResource(arrBg[mList.get(position).VCStatus]);
			} catch (Exception e) {
				holder.img_live.setBackgroundResource(R.drawable.live_end);
			}
			return convertView;
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				return null;
			} catch (Exception ex1) {
				return null;
			}
		}
	}

	/**
	 * 适配考试数据
	 * 
	 * @param mInflater
	 * @param position
	 * @param convertView
	 * @param mList
	 * @return
	 */
	private View handlerAdapterGetExam(LayoutInflater mInflater, int position, View convertView, ArrayList<EntityExam> mList) {
		// Binds an exam row; an exam with no week text shows date and time together in one range,
		// while one with week text shows dates, the week from AppUtil.GetWeek and a separate time
		// range.
		try {
			ViewHolderExamDoing holder;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(Constant.mContext);
			}
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_exam_doing_qr, null);
				holder = new ViewHolderExamDoing();
				holder.img_exam_item = (ImageView) convertView.findViewById(R.id.img_exam_item);
				holder.txt_exam_date = (TextView) convertView.findViewById(R.id.txt_exam_date);
				holder.txt_exam_name = (TextView) convertView.findViewById(R.id.txt_exam_name);
				holder.txt_exam_time = (TextView) convertView.findViewById(R.id.txt_exam_time);
				holder.txt_exam_week = (TextView) convertView.findViewById(R.id.txt_exam_week);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderExamDoing) convertView.getTag();
			}
			holder.txt_exam_name.setText(mList.get(position).getTestingName());
			// getWeek is trimmed first, so week text of only spaces takes the no-week branch,
			// which hides the time view and blanks the week.
			if (TextUtils.isEmpty(mList.get(position).getWeek().trim())) {
				holder.txt_exam_date.setText(String.format(getString(R.string.item_exam_doing_date), mList.get(position).getBeginDate() + " "
						+ mList.get(position).getBeginTime(), mList.get(position).getEndDate() + " " + mList.get(position).getEndTime()));
				holder.txt_exam_week.setText("");
				holder.txt_exam_time.setVisibility(View.INVISIBLE);
			} else {
				holder.txt_exam_date.setText(String.format(getString(R.string.item_exam_doing_date), mList.get(position).getBeginDate(), mList.get(position).getEndDate()));
				holder.txt_exam_week.setText(AppUtil.GetWeek(mList.get(position).getWeek(), this));
				holder.txt_exam_time.setVisibility(View.VISIBLE);
				holder.txt_exam_time.setText(String.format(getString(R.string.item_exam_doing_time), mList.get(position).getBeginTime(), mList.get(position).getEndTime()));
			}
			// Statuses 1 to 5 each pick a status drawable; any other value leaves the background
			// as it was.
			if (mList.get(position).getExamStatus() == 1) {
				// 报名中
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_registration);
			} else if (mList.get(position).getExamStatus() == 2) {
				// 即将开始
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_begin);
			} else if (mList.get(position).getExamStatus() == 3) {
				// 考试中
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_doing);
			} else if (mList.get(position).getExamStatus() == 4) {
				// 缓考
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_delayed);
			} else if (mList.get(position).getExamStatus() == 5) {
				// 考试结束
				holder.img_exam_item.setBackgroundResource(R.drawable.exam_complete);
			}
			return convertView;
		} catch (Exception ex) {
			return null;
		}
	}

	/***
	 * 适配课程数据
	 * 
	 * @param mInflater
	 * @param position
	 * @param convertView
	 * @param mList
	 * @return
	 */
	private View handlerAdapterGetCourse(LayoutInflater mInflater, int position, View convertView, ArrayList<EntityCourseNew> mList) {
		// Binds one course row: flags, rating, counts, progress, date and a remote picture loaded
		// the same way as document previews.
		try {
			ViewHolderCourse holder;
			if (mInflater == null) {
				mInflater = LayoutInflater.from(Constant.mContext);
			}
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_course_qr, null);
				holder = new ViewHolderCourse();
				holder.img_course_item = (ImageView) convertView.findViewById(R.id.img_course_item);
				holder.img_course_item_ismobile = (ImageView) convertView.findViewById(R.id.img_course_item_ismobile);
				holder.ratingbar_course_item = (RatingBar) convertView.findViewById(R.id.ratingbar_course_item);
				holder.txt_course_item_people = (TextView) convertView.findViewById(R.id.txt_course_item_people);
				holder.txt_course_item_time = (TextView) convertView.findViewById(R.id.txt_course_item_time);
				holder.txt_course_item_title = (TextView) convertView.findViewById(R.id.txt_course_item_title);
				holder.txt_course_item_schedule = (TextView) convertView.findViewById(R.id.txt_course_item_schedule);
				holder.txt_course_item_latest = (TextView) convertView.findViewById(R.id.txt_course_item_latest);
				holder.txt_course_item_recommend = (TextView) convertView.findViewById(R.id.txt_course_item_recommend);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCourse) convertView.getTag();
			}

			// A flag value of 0 hides the label and any other value shows it; the recommend flag
			// below follows the same rule.
			if (mList.get(position).getIsLastest() == 0) {
				holder.txt_course_item_latest.setVisibility(View.GONE);
			} else {
				holder.txt_course_item_latest.setVisibility(View.VISIBLE);
			}
			if (mList.get(position).getIsRecommend() == 0) {
				holder.txt_course_item_recommend.setVisibility(View.GONE);
			} else {
				holder.txt_course_item_recommend.setVisibility(View.VISIBLE);
			}
			// 星星
			holder.ratingbar_course_item.setProgress((int) mList.get(position).getCommentAvgScore());
			holder.txt_course_item_title.setText(mList.get(position).getCourseName());
			holder.txt_course_item_people.setText(mList.get(position).getStudyCount() + "");
			holder.txt_course_item_schedule.setText(mList.get(position).getProgress() + "%");
			// The add time is shown as yyyy-MM-dd, with "--" passed for DateUtil to fall back on.
			holder.txt_course_item_time.setText(DateUtil.getDateAndTimeByString(mList.get(position).getAddTime(), "yyyy-MM-dd", "--"));
			holder.img_course_item_ismobile.setVisibility(mList.get(position).isSupportMobile() ? View.VISIBLE : View.GONE);
			String imageUrl = mList.get(position).getCoursePicture();
			ImageView imageView = holder.img_course_item;
			imageView.setTag(imageUrl);
			imageView.setBackgroundResource(R.drawable.img_course_default);
			imageView.setImageBitmap(null);
			// 设置远程图片资源
			Bitmap LatelyFeaturedBitmap = null;
			if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
				LatelyFeaturedBitmap = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) list_qr.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageBitmap(imageDrawable);
						}
					}
				});
				if (LatelyFeaturedBitmap != null) {
					imageView.setImageBitmap(LatelyFeaturedBitmap);
				}
			}
			return convertView;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * holderCourse
	 */
	private static class ViewHolderCourse {
		private ImageView img_course_item;// 图标
		private ImageView img_course_item_ismobile;// 移动图标
		private RatingBar ratingbar_course_item;// 星星的数量
		private TextView txt_course_item_title;// 标题
		private TextView txt_course_item_people;// 点击的数量
		private TextView txt_course_item_schedule;// 进度
		private TextView txt_course_item_time;// 时间
		private TextView txt_course_item_latest;// 发布
		private TextView txt_course_item_recommend;// 推荐
	}

	/**
	 * holderLive
	 */
	private static class ViewHolderLive {
		/**
		 * The live holder reuses course field names: the title text shows VCName and the time text
		 * shows the date range.
		 */
		private TextView txt_course_item_title;// 标题
		private TextView txt_course_item_time;// 时间
		private ImageView img_live;// 图片状态
	}

	/**
	 * holderExamDoing
	 */
	private static class ViewHolderExamDoing {
		private ImageView img_exam_item;// 图片状态
		private TextView txt_exam_name;// 名字
		private TextView txt_exam_week;// 星期
		private TextView txt_exam_time;// 时间
		private TextView txt_exam_date;// 日期
	}

	/**
	 * Document
	 */
	private static class ViewHolderDocument {
		private ImageView img_document_item;// 预览图片
		private TextView txt_document_item_filetype;// 文件类型
		private ImageView img_document_item_open_download_file;// 打开/下载图标
		private LinearLayout layout_document_item_download_info;// 用于展示下载进度的面板，还有就是下载暂停图标
		private ImageView img_document_item_download_pause;// 下载暂停
		private TextView txt_document_item_downloadprogress;// 下载进度
		private TextView txt_document_item_title;// 标题
		private TextView txt_document_item_downloadcount;// 下载次数统计
		private TextView txt_document_item_filesize;// 文件大小
		private ExpandableTextView txt_document_item_desc;// 描述
		private TextView txt_document_item_expend;// 头面跟内容描述，除了描述内容展开收缩之外的点击展开
	}

	/**
	 * 异步下载文档
	 */
	class AsyncDownloadDocument extends AsyncTask<String, Integer, String> {
		/**
		 * url and fileID are set by downloadDocumentV2 before execute, and doInBackground ignores
		 * its params; url names both the file on disk and the mapDownload key, fileID the progress
		 * view tag.
		 */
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
				// Any earlier final or ".tmp" file is deleted first, data goes to the ".tmp" file,
				// and the rename happens only after the whole body is read, so the final name
				// exists only for a complete download.
				progress = 0;
				HttpClient client = new DefaultHttpClient();// 获取HTTPClient对象
				String fileName = FileUtil.getFileNameFromUrl(url);

				File ff = new File(ConfigUtil.GetDocumentAbsPath() + fileName);
				File tmpFile = new File(ConfigUtil.GetDocumentAbsPath() + fileName + ".tmp");
				if (ff.exists()) {
					// 有的话先删掉
					ff.delete();
				}
				if (tmpFile.exists()) {
					// 也先删除
					tmpFile.delete();
				}
				HttpGet httpGet = new HttpGet();
				httpGet.setURI(new URI(url));

				HttpResponse response = client.execute(httpGet);// 执行GET命令，返回状态
				// Any status other than 200 ends the task as "control_error" before a file is
				// created.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
					return "control_error";

				HttpEntity entity = response.getEntity();

				// Content length is taken as a double so the percentage below divides in floating
				// point; for example 51,200 of 204,800 bytes gives 25.
				double fileSize = entity.getContentLength();
				InputStream in = entity.getContent();
				FileOutputStream out = new FileOutputStream(tmpFile);
				byte[] b = new byte[1024];
				int len = 0;
				int downloadlen = 0;
				while ((len = in.read(b)) != -1) {
					// Connectivity is checked before each chunk of up to 1024 bytes; losing it
					// closes both streams, deletes the partial file and returns "control_error".
					if (!Util.hasInternet(QRListActivity.this)) {
						out.close();
						tmpFile.delete();
						in.close();
						return "control_error";
					}
					out.write(b, 0, len);
					downloadlen += len;
					// 计算多少%
					progress = (int) (downloadlen * 100.0 / fileSize);
					this.publishProgress(progress);
				}
				in.close();
				out.close();
				// 下载完成去掉tmp进度
				tmpFile.renameTo(ff);
				return "control_success";
			} catch (Exception ex) {
				ex.printStackTrace();
				return "control_error";
			} finally {
				System.gc();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// 设置ProgressBar
			TextView txtProgress = (TextView) list_qr.findViewWithTag(fileID);
			if (txtProgress != null) {
				txtProgress.setText(progress + "%");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// 如果有置为取消时删除掉文件
			String fileName = FileUtil.getFileNameFromUrl(url);
			File ff = new File(ConfigUtil.GetDocumentAbsPath() + fileName);
			File tmpFile = new File(ConfigUtil.GetDocumentAbsPath() + fileName + ".tmp");
			if (ff.exists()) {
				// 有的话先删掉
				ff.delete();
			}
			if (tmpFile.exists()) {
				// 也先删除
				tmpFile.delete();
			}
			mapDownload.remove(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String fileName = FileUtil.getFileNameFromUrl(url);
			// On success the redraw finds the final file, so the row switches to the open icon;
			// any other result only shows a failure toast.
			if (result.equals("control_success")) {
				// 更新adapter
				Util.createToast(QRListActivity.this, fileName + "下载完成!", 2000).show();
				listAdapter.notifyDataSetChanged();
			} else {
				Util.createToast(QRListActivity.this, fileName + "下载失败!", 2000).show();
			}
		}
	}

	/**
	 * 异步增加文档下载次数
	 */
	class AsyncAddDocDownloadCount extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Sends one download-count increment to the server for the given document id; the
			// result string is not read.
			return ManagerDocument.AddDocDownloadCount(QRListActivity.this, params[0]);
		}
	}

	class AsyncLoadQRList extends AsyncTask<Void, Void, String> {
		/**
		 * Scrolls to the top and shows the list before the request; setSelection is wrapped so a
		 * failure there does not stop the load.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				list_qr.setSelection(0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			list_qr.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			return ManagerMain.GetQrListInfo(QRListActivity.this, rid, rtype);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// onDestroy releases listAdapter; a load that ends after it shows nothing
			if (listAdapter == null)
				return;
			// Only "success" changes the screen; any other result leaves the current views as they
			// are.
			if (result.equals("success")) {
				// 赋值内容即可
				if (datatContent == null || datatContent.equals("null")) {
					// 报错
					// 跟权限有关系，添加权限标识
					layout_list.setVisibility(View.GONE);
					layout_error.setVisibility(View.GONE);
					layout_no_grant.setVisibility(View.VISIBLE);
					layout_out_link.setVisibility(View.GONE);
				} else {
					// Ends the refresh, empties all four lists and adds exactly one entity parsed
					// from the key that matches rtype: CourseInfo, ExamInfo, DocInfo or VCInfo.
					list_qr.onRefreshComplete();
					Gson gson = new Gson();
					// 数据情况正常，检测各种类型
					// 清数据
					listAdapter.listCourse.clear();
					listAdapter.listDocument.clear();
					listAdapter.listExam.clear();
					listAdapter.listLive.clear();
					try {
						JSONObject obj = new JSONObject(datatContent);
						if (rtype.equals("1")) {
							EntityCourseNew course = gson.fromJson(obj.optString("CourseInfo"), EntityCourseNew.class);
							listAdapter.listCourse.add(course);
						} else if (rtype.equals("2")) {
							EntityExam exam = gson.fromJson(obj.optString("ExamInfo"), EntityExam.class);
							listAdapter.listExam.add(exam);
						} else if (rtype.equals("3")) {
							EntityDocument doc = gson.fromJson(obj.optString("DocInfo"), EntityDocument.class);
							listAdapter.listDocument.add(doc);
						} else if (rtype.equals("4")) {
							EntityLive live = gson.fromJson(obj.optString("VCInfo"), EntityLive.class);
							listAdapter.listLive.add(live);
						}
						listAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
						Util.createToast(QRListActivity.this, "加载错误", 3000).show();
					}
				}

			}
		}
	}

	/**
	 * 启动后台文件下载监听，进度回调
	 */
	private void BindDownloadObserve() {
		// Makes sure DownloadVideoService.tools holds a DownloadTools; with a connection and the
		// service not running by class name, it creates one and starts the service, otherwise it
		// creates one only if none exists.
		Constant.mContext = this;
		if (Util.hasInternet(this)) {
			if (!Util.isServiceRunning(this, "com.mirerio.mix.service.DownloadVideoService")) {
				DownloadVideoService.tools = new DownloadTools((DownloadManager) getSystemService(DOWNLOAD_SERVICE), this);
				startService(new Intent(this, DownloadVideoService.class));
			}
		}
		if (DownloadVideoService.tools == null) {
			DownloadVideoService.tools = new DownloadTools((DownloadManager) getSystemService(DOWNLOAD_SERVICE), this);
		}
		obs = DownloadVideoService.tools;

		// 注册监听下载状态
		downloadObserver = obs.new DownloadChangeObserver(null);
		getContentResolver().registerContentObserver(DownloadTools.CONTENT_URI, true, downloadObserver);
		// 注册后台进度回调事件
		obs.setOnDownloadListener(new DownloadTools.OnDownloadListener() {
			@Override
			public void OnProgressChangedMultiTask() {
				Message message = handler.obtainMessage(0);
				handler.sendMessage(message);
			}

			@Override
			public void OnProgressChangedSingle(long BYTES_DOWNLOADED_SO_FAR, long TOTAL_SIZE_BYTES, long id, String type) {
			}

			@Override
			public void OnComplete(long id) {
				// 当后台有下载完成的情况
				Util.LogE("下完了:" + id);
				// The download id travels in obj and is read back as a Long in the Handler.
				Message message = handler.obtainMessage(1, id);
				handler.sendMessage(message);
			}

			@Override
			public void OnStopChanged(boolean stop) {
				// 当停止按钮有所变化时
				Message message = handler.obtainMessage(2);
				handler.sendMessage(message);
			}

			@Override
			public void OnStopTask(long id) {
				// 当接收到停止单个任务时
				Message message = handler.obtainMessage(3, id);
				handler.sendMessage(message);
			}
		});
	}
}
