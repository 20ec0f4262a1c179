/*
 * Shows one course's details, its section list and its resource list, and lets the user play
 * sections, take the course exam, toggle a favourite and download the course files for offline
 * use. Loading runs as a chain of AsyncTasks: course info first, then sections, then resources.
 * Each task fills the lists that the two BaseAdapters read, and the course and its sections are
 * shared with other screens through GlobalData. Section downloads queue URLs in listDownload and
 * fetch them one at a time on a background task into .tmp files, which are renamed once complete.
 * The UI Handler turns numbered messages into updates of the download panel, and a receiver
 * registered in onCreate and released in onDestroy reloads the course or uploads play progress on
 * request.
 */
package com.mirerio.mix.activity.course;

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
import android.os.Build;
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
import com.mirerio.mix.entity.EntityCourseResource;
import com.mirerio.mix.entity.EntityCourseSection;
import com.mirerio.mix.entity.EntityFavouriteTag;
import com.mirerio.mix.service.DownloadTools;
import com.mirerio.mix.service.DownloadVideoService;
import com.mirerio.mix.util.AppUtil;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerCourse;
import com.mirerio.mix.webservice.ManagerFavourite;
import com.mirerio.mix.webservice.ManagerResource;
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

/***
 * 课程详情和章节列表
 * **/

public class CourseInfoActivity_2016_V1 extends BaseActivity implements View.OnClickListener {
    /**
     * The three TYPE values go into AsyncAddStudyCount.type and decide in its onPostExecute
     * whether the webview player, the native video activity or the exam detail screen is opened;
     * only TYPE_VIDEO also records a study count on the server.
     */
    private static final int TYPE_WEB_VIDEO = 0;//腾讯云课程
    private static final int TYPE_VIDEO = 1;//三级目录课程
    private static final int TYPE_EXAM = 2;//考试

    /**
     * btn_pause_download is both the start and the stop control for the section download;
     * btn_download_complete takes its place once every file is on disk (message 4).
     */
    private ImageView btn_pause_download, btn_download_complete;

    /**
     * Backing list of AdapterResource; it is replaced only on the UI thread in
     * AsyncLoadCourseResource.onPostExecute and followed by notifyDataSetChanged, so the ListView
     * never sees a size that differs from getCount.
     */
    private ArrayList<EntityCourseResource> listResource = new ArrayList<EntityCourseResource>();
    /**
     * Sections of the current course. This list backs AdapterSection and is read by position in
     * every download helper and in the section click handler. AsyncLoadCourseSection refills it
     * and publishes a copy to GlobalData.listSection.
     */
    private ArrayList<EntityCourseSection> listSectionNew = new ArrayList<EntityCourseSection>();
    private ArrayList<EntityFavouriteTag> listFavouriteTag = new ArrayList<EntityFavouriteTag>();

    private LinearLayout layout_loading;
    private LinearLayout layout_course_info_menu_desc;
    private LinearLayout layout_course_info_menu_section;

    private LinearLayout layout_course_info_menu_resource;
    private LinearLayout layout_course_info_favourite;
    private RelativeLayout layout_course_info_download;

    private AutoWrapView autowrapview_course_info_favourite;
    private TextView txt_course_info_totallength, txt_course_info_progress, txt_course_info_score;
    private TextView txt_course_info_coursesize, txt_course_info_coursename;
    /**
     * Latest instances of the loader tasks; each launch creates a new object, because an AsyncTask
     * instance can only be executed once.
     */
    private AsyncLoadCourseInfo asyncLoadCourseInfo;
    private AsyncLoadCourseResource asyncLoadCourseResource;
    private AsyncAddStudyCount asyncAddStudyCount;
    private AsyncAddFavouriteTag asyncAddFavouriteTag;

    private ScrollView scrollview_course_info_content_desc;

    private TextView txt_exam;
    private TextView txt_course_info_content;
    private TextView txt_course_info_menu_desc_bottom, txt_course_info_menu_section_bottom, txt_course_info_menu_resource_bottom;

    private Button btn_course_info_add_favourite_tag;

    private TextView tv_course_info_favourite_cancel;
    private EditText txt_course_info_add_favourite_tag;

    /*ACTION BAR*/
    private LinearLayout layout_widget_back;
    private TextView txt_widget_btn_back;
    private ImageView img_widget_btn_review;
    private ImageView img_video_play;
    private ImageView img_course_info_image, img_course_info_download, img_course_info_favourite;
    private ListView list_course_info_section;
    private ListView list_course_info_resource;

    /**
     * Both adapters read the activity's lists directly, so those lists must only change on the UI
     * thread, each change followed by notifyDataSetChanged.
     */
    private AdapterResource adapterResource = new AdapterResource();
    private AdapterSection adapterSection = new AdapterSection();

    /*下载章节*/
    private DownloadTools obs = null;
    private DownloadTools.DownloadChangeObserver downloadObserver;

    private ProgressBar progress_download;
    private TextView txt_curindex_download;
    private TextView txt_downloadsize_download;

    /**
     * Created by onCreateDialog the first time showDialog is called with DIALOG_DOWNLOAD_PROGRESS;
     * until then it is null, so AsyncDownloadFile shows the dialog before it sets the progress.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Dialog ID shared by showDialog, dismissDialog and onCreateDialog for the document download
     * progress.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0; // 进度条
    /**
     * Last byte counts reported by the download listener set up in BindDownloadObserve; they are
     * written from that callback before a message is posted.
     */
    private long file_total_bytes = 0;
    private long cur_download_bytes = 0;
    private TextView tv_dialog_title;
    private AsyncDownloadFile asyncDownloadFile;
    /**
     * Loads the course picture; it either returns a bitmap directly or delivers one later through
     * a callback, and AsyncLoadCourseInfo handles both cases.
     */
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();// 异步加载图片

    /**
     * The running section download task; downloadSectionV2 replaces it each time a download
     * starts, and clearDownload flags and cancels it.
     */
    private AsyncDownloadCourse adc;

    private ArrayList<String> listSection = new ArrayList<String>();

    /**
     * URLs waiting for AsyncDownloadCourse. downloadSectionV2 fills this list, the task removes
     * each entry once its file is saved, and clearDownload deletes matching .tmp files and empties
     * it.
     */
    private ArrayList<String> listDownload = new ArrayList<String>();
    /**
     * True from the moment downloadSectionV2 starts a task until that task's onPostExecute or a
     * second press of the pause button; it makes the button a start/stop toggle and selects its
     * icon.
     */
    private boolean isDownloading = false;
    /**
     * All download-panel updates pass through this main-thread Handler, so background tasks and
     * download callbacks never touch views themselves. Messages 1 to 5 are handled; any other what
     * value, including the 0 posted by the progress callback, falls to default and does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1://下载完成
                {
                    initDownloadInfo();
                    // Removing further queued messages with what 1 collapses a burst of completion
                    // notices into a single refresh.
                    handler.removeMessages(1);
                }
                break;
                case 2://下载已中断
                {
                    // Message 2 marks a stopped or interrupted download: it sets the start icon,
                    // resets the counters through initDownloadInfo and shows a short toast, then
                    // drops queued duplicates as message 1 does.
                    btn_pause_download.setImageResource(R.drawable.btn_download_start);
                    initDownloadInfo();
                    Util.createToast(CourseInfoActivity_2016_V1.this, "下载已中断", 2000).show();
                    handler.removeMessages(2);
                }
                break;
                case 3: //下载队列新增时
                {
                    // Message 3 is sent when a queue starts: the button switches to its pause
                    // image and the panel resets for the new run.
                    btn_pause_download.setImageResource(R.drawable.btn_download_pause_course);
                    initDownloadInfo();
                    handler.removeMessages(3);

                }
                break;
                case 4://全部下载完成
                {
                    // Message 4 means every file is on disk. The counter shows total over total,
                    // the bar is full, the complete marker replaces the pause button and the
                    // header icon shows the downloaded state.
                    txt_curindex_download.setText("(" + downloadTotalCount + "/" + downloadTotalCount + ")");
                    progress_download.setProgress(100);
                    btn_pause_download.setVisibility(View.GONE);
                    btn_download_complete.setVisibility(View.VISIBLE);
                    img_course_info_download.setImageResource(R.drawable.btn_download_do);

                }
                break;
                case 5://全部下载未完成
                {
                    // Message 5 shows the counts from GetDownloadCount, with an empty bar and the
                    // pause button available; for example, 2 of 3 files present gives "(2/3)".
                    txt_curindex_download.setText("(" + downloadCount + "/" + downloadTotalCount + ")");
                    progress_download.setProgress(0);

                    btn_pause_download.setVisibility(View.VISIBLE);
                    btn_download_complete.setVisibility(View.GONE);
                    img_course_info_download.setImageResource(R.drawable.btn_download_undo);
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * GetDownloadCount recomputes both values from the files on disk. Only playable sections (type
     * 1) with a non-blank link are counted, or the single course zip for other course types.
     */
    private int downloadTotalCount = 0;//总下载数量
    private int downloadCount = 0;//已下载数量

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before init starts the first load, so it is live for as long
        // as the screen exists; onDestroy unregisters the same instance.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_info);
        registerUploadReceiver();
        init();
        FontUtil.SET_TYPEFACE(this, txt_widget_btn_back, tv_dialog_title);
    }

    /**
     * Prepares the service-backed download path that downloadSection uses. It makes sure
     * DownloadVideoService.tools exists, registers a content observer for its download URI, and
     * maps the listener callbacks to Handler messages so results reach the UI thread.
     */
    private void BindDownloadObserve() {


        // The service is started only when the device is online and the service is not already
        // running. In that case a new DownloadTools built on the system DownloadManager is stored
        // in the static field before startService is called.
        if (Util.hasInternet(this) && !Util.isServiceRunning(this, "com.mirerio.mix.service.DownloadVideoService")) {
            DownloadVideoService.tools = new DownloadTools((DownloadManager) getSystemService(DOWNLOAD_SERVICE), this);
            startService(new Intent(this, DownloadVideoService.class));

        }

        // Message 2 puts the panel into the stopped state (start icon, zeroed counters) before any
        // callback arrives.
        Message message = handler.obtainMessage(2);
        handler.sendMessage(message);

        // If the service was not started above and no earlier instance exists, a DownloadTools is
        // still created here, so obs is non-null when the observer and the listener are attached.
        if (DownloadVideoService.tools == null) {
            DownloadVideoService.tools = new DownloadTools((DownloadManager) getSystemService(DOWNLOAD_SERVICE), this);
        }

        obs = DownloadVideoService.tools;
        // The observer is an inner class of the DownloadTools instance. It is registered with
        // notifyForDescendants set to true, so a change to any row under CONTENT_URI is reported.
        downloadObserver = obs.new DownloadChangeObserver(null);
        getContentResolver().registerContentObserver(DownloadTools.CONTENT_URI, true, downloadObserver);
        // The callbacks only store numbers and post messages, leaving all view changes to the
        // Handler. A completion posts message 1 with the download ID as obj, and a stop posts
        // message 2.
        obs.setOnDownloadListener(new DownloadTools.OnDownloadListener() {
            public void OnComplete(long id) {
                Util.LogE("下完了:" + id);
                Message message = handler.obtainMessage(1, id);
                handler.sendMessage(message);
            }

            @Override
            public void OnProgressChangedSingle(long BYTES_DOWNLOADED_SO_FAR, long TOTAL_SIZE_BYTES, long id, String type) {
                //监听状态
                Util.LogE(Util.m2(BYTES_DOWNLOADED_SO_FAR * 100 / TOTAL_SIZE_BYTES) + "%aaaa");
                cur_download_bytes = BYTES_DOWNLOADED_SO_FAR;
                file_total_bytes = TOTAL_SIZE_BYTES;
                Message message = handler.obtainMessage(0);
                handler.sendMessage(message);
            }

            @Override
            public void OnProgressChangedMultiTask() {//多任务下载监听
            }

            @Override
            public void OnStopChanged(boolean stop) {//多任务停止情况监听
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
        // Partial downloads are stopped and deleted when the screen goes away, and the receiver
        // registered in onCreate is released.
        clearDownload();
        unregisterReceiver(mRefreshReceiver);
    }

    /**
     * Stops any running section download and removes the partial files of every URL still queued.
     * The task is both flagged and cancelled: the flag ends its read loop at the next chunk, and
     * cancel(true) may interrupt a blocking call. Without this, a task could keep writing after
     * the screen is gone.
     */
    private void clearDownload() {
        if (adc != null) {
            adc.isStop = true;
            adc.cancel(true);
        }

        String fileName = "";
        for (int i = 0; i < listDownload.size(); i++) {
            // Each temporary file is looked up as the MD5 of the URL's file name plus ".tmp" in
            // the video directory.
            fileName = Util.MD5(FileUtil.getFileNameFromUrl(listDownload.get(i)));
            File tmpFile = new File(ConfigUtil.GetVideoAbsPath() + fileName + ".tmp");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        listDownload.clear();
    }


    /**
     * The back key is always consumed: queued downloads are cleared and the activity is finished
     * through Util. super.onKeyDown is reached only for other keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearDownload();
            Util.finishActivity(this);
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * 开播三级目录课程视频
     **/
    private void StartVideoActivity(String sectionID) {
        Bundle data = new Bundle();
        data.putString("sectionID", sectionID);
        data.putString("courseID", GlobalData.curCourseID);
        Util.startActivity(CourseInfoActivity_2016_V1.this, VideoView2016_New.class, data, false);
    }

    /**
     * 开播放视频
     */
    private void StartVideoPlayer(String sectionID) {
        StartVideoActivity(sectionID);
    }


    /**
     * 开启WEbview模式的播放器
     **/
    private void StartWebviewPlayer(boolean isExam, String sectionID) {
        Bundle data = new Bundle();
        String url = "";
        if (isExam) {//如果是考试
            url = ConfigUtil.URL_VIDEO_EXAM + "?client=android&courseid=" + GlobalData.curCourseID + "&memberid=" + GlobalData.curUser.MemberID + "&customerid=" + GlobalData.curUser.CustomerID + "&realname=" + GlobalData.curUser.RealName + (sectionID.isEmpty() ? "" : "&sectionid=" + sectionID);
        } else {
            if (!sectionID.contains("http://")) {//如果是课程章节信息
                url = "http://" + sectionID;
            } else {
                url = sectionID;
            }

        }
        // "fullscreen" is passed as the string "1", and the title comes from a string resource.
        data.putString("url", url);
        data.putString("fullscreen", "1");

        Util.LogE(url);
        data.putString("title", getResources().getString(R.string.common_back_title_webview_video));
        // Course type 3 opens WebviewActivity; every other course type opens the other webview
        // activity with the same extras.
        if (GlobalData.curCourseInfo.getCourseType() == 3) {
            Util.startActivity(CourseInfoActivity_2016_V1.this, WebviewActivity.class, data, false);
        } else {
            Util.startActivity(CourseInfoActivity_2016_V1.this, WebviewActivityTencent.class, data, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the favourite according to the current flag: a favourited course is removed,
            // otherwise it is added under the default tag. Each task updates the icon and the flag
            // only when the server replies "success".
            case R.id.img_course_info_favourite: {
                if (GlobalData.curCourseInfo.isHasFavorite()) {
                    new AsyncDeleteFavourite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    asyncAddFavouriteTag = new AsyncAddFavouriteTag();
                    asyncAddFavouriteTag.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            break;
            case R.id.img_course_info_play: {//播放
                //如果没有上次的播放的sectionID就播放第一个可以播放章节的sectionID
                boolean isExist = false;
                for (int i = 0; i < GlobalData.listSection.size(); i++) {
                    if (GlobalData.curCourseInfo.getLastStudySectionID().equals(GlobalData.listSection.get(i).getSectionID())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    if (GlobalData.listSection.size() <= 0) {
                        Util.createToast(this, "章节不存在!", Toast.LENGTH_LONG).show();
                        break;
                    } else {
                        for (int i = 0; i < GlobalData.listSection.size(); i++) {
                            if (GlobalData.listSection.get(i).getSectionType() == 1) {
                                // The chosen section is written back into the shared course
                                // object, so the play call below and other screens see it as the
                                // last studied section.
                                GlobalData.curCourseInfo.setLastStudySectionID(GlobalData.listSection.get(i).getSectionID());
                                break;
                            }
                        }
                    }
                }

                asyncAddStudyCount = new AsyncAddStudyCount();
                // Course type 2 plays the chosen section in the native player; any other type
                // takes the webview path, and sectionID keeps the task's default empty value.
                if (GlobalData.curCourseInfo.getCourseType() != 2) {//ppt
                    asyncAddStudyCount.type = TYPE_WEB_VIDEO;
                } else if (GlobalData.curCourseInfo.getCourseType() == 2) {//三级目录
                    asyncAddStudyCount.sectionID = GlobalData.curCourseInfo.getLastStudySectionID();
                    asyncAddStudyCount.type = TYPE_VIDEO;
                }

                // Every launch except the exam button uses the thread pool executor, so it can run
                // alongside the other loader tasks.
                asyncAddStudyCount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            break;
            case R.id.layout_course_info_menu_desc://课程详情
            {
                showMenu(v);
            }
            break;
            case R.id.layout_course_info_menu_section://分章节学习
            {
                showMenu(v);
            }
            break;
            case R.id.layout_course_info_menu_resource://课程资料
            {
                showMenu(v);
            }
            break;
            case R.id.btn_pause_download: //下载暂停
            {
                // Reports a "tap_course" statistics event, then the same button starts or stops
                // the download.
                StatService.onEvent(this, "tap_course", "\u7487\u5267\u25bc\u6d93\u5b2d\u6d47", 1);
                downloadSectionV2();
            }
            break;
            case R.id.btn_close_download://关闭下载窗口
            {
                layout_course_info_download.setVisibility(View.GONE);
            }
            break;
            case R.id.img_course_info_download: //下载章节
            {
                handlerDownloadLayout();
            }
            break;
            case R.id.txt_exam: //进入考试
            {
                // The exam opens only after the course is passed and an exam ID other than the
                // empty UUID is set. That ID is stored in GlobalData.curExamID before the exam
                // screen is started. This task runs with execute(), on the serial executor, unlike
                // the other launches here.
                if (GlobalData.curCourseInfo.isIsPass()) {
                    if (GlobalData.curCourseInfo.getTesting().equals(WebserviceMethodFactory.UUID_EMPTY)) {//考试ID为空
                        Util.createToast(this, "没有关联考试", Toast.LENGTH_LONG).show();
                    } else {
                        GlobalData.curExamID = GlobalData.curCourseInfo.getTesting();
                        asyncAddStudyCount = new AsyncAddStudyCount();
                        asyncAddStudyCount.type = TYPE_EXAM;
                        asyncAddStudyCount.execute();
                    }
                } else {
                    Util.createToast(this, "未完成课程，不能考试", Toast.LENGTH_LONG).show();
                }
            }
            break;

            // Tapping the favourite overlay outside its controls closes it and hides the keyboard
            // that the tag field may have opened.
            case R.id.layout_course_info_favourite: {
                layout_course_info_favourite.setVisibility(View.GONE);
                collapseSoftInputMethod();
            }
            break;
            case R.id.tv_course_info_favourite_cancel: {//取消收藏
                layout_course_info_favourite.setVisibility(View.GONE);
            }
            break;

            // The title-bar back button follows the same path as the hardware back key.
            case R.id.layout_widget_back://左上角返回
            {
                clearDownload();
                Util.finishActivity(this);
            }
            break;
            case R.id.btn_widget_search: {
                //评论
                Util.startActivity(CourseInfoActivity_2016_V1.this, CourseCommentActivity.class, false);

            }
            break;

            default:
                break;
        }
    }

    /**
     * Toggles the download panel and matches the pause button's icon to isDownloading, so a panel
     * reopened during a running download shows the pause image instead of the start image.
     */
    private void handlerDownloadLayout() {
        if (layout_course_info_download.getVisibility() == View.VISIBLE) {
            layout_course_info_download.setVisibility(View.GONE);
        } else {
            layout_course_info_download.setVisibility(View.VISIBLE);
        }
        if (!isDownloading) {
            btn_pause_download.setImageResource(R.drawable.btn_download_start);
        } else {
            btn_pause_download.setImageResource(R.drawable.btn_download_pause_course);
        }


    }

    /**
     * First hides all three content panes and clears every tab underline, then shows only the pane
     * and underline of the tapped tab; an unknown view ID leaves all three hidden.
     */
    private void showMenu(View view) {
        scrollview_course_info_content_desc.setVisibility(View.GONE);
        list_course_info_resource.setVisibility(View.GONE);
        list_course_info_section.setVisibility(View.GONE);
        txt_course_info_menu_desc_bottom.setBackgroundResource(R.drawable.transparent);
        txt_course_info_menu_section_bottom.setBackgroundResource(R.drawable.transparent);
        txt_course_info_menu_resource_bottom.setBackgroundResource(R.drawable.transparent);
        switch (view.getId()) {

            case R.id.layout_course_info_menu_desc: {
                scrollview_course_info_content_desc.setVisibility(View.VISIBLE);
                txt_course_info_menu_desc_bottom.setBackgroundResource(R.drawable.common_blue);
            }
            break;
            case R.id.layout_course_info_menu_section: {
                list_course_info_section.setVisibility(View.VISIBLE);
                txt_course_info_menu_section_bottom.setBackgroundResource(R.drawable.common_blue);
            }
            break;
            case R.id.layout_course_info_menu_resource: {
                list_course_info_resource.setVisibility(View.VISIBLE);
                txt_course_info_menu_resource_bottom.setBackgroundResource(R.drawable.common_blue);
            }
            break;
            default:
                break;
        }
    }

    private void init() {
        // Shared static context used by the async tasks, adapters and toasts in this class;
        // setting it here makes this activity the context they inflate views with and show toasts
        // on.
        Constant.mContext = this;

        /*TITLE*/
        tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
        layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
        txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
        txt_widget_btn_back.setText(R.string.common_back_title_courseinfo);

        /*搜索课程*/
        img_widget_btn_review = (ImageView) findViewById(R.id.btn_widget_search);
        img_widget_btn_review.setImageResource(R.drawable.btn_review);
        img_widget_btn_review.setVisibility(View.GONE);

        txt_course_info_coursesize = (TextView) findViewById(R.id.txt_course_info_coursesize);
        txt_course_info_coursename = (TextView) findViewById(R.id.txt_course_info_coursename);

        img_video_play = (ImageView) findViewById(R.id.img_course_info_play);
        img_course_info_image = (ImageView) findViewById(R.id.img_course_info_image);

        layout_course_info_menu_desc = (LinearLayout) findViewById(R.id.layout_course_info_menu_desc);
        layout_course_info_menu_section = (LinearLayout) findViewById(R.id.layout_course_info_menu_section);
        layout_course_info_menu_resource = (LinearLayout) findViewById(R.id.layout_course_info_menu_resource);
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

        layout_course_info_download = (RelativeLayout) findViewById(R.id.layout_course_info_download);
        img_course_info_download = (ImageView) findViewById(R.id.img_course_info_download);
        img_course_info_favourite = (ImageView) findViewById(R.id.img_course_info_favourite);

        layout_loading = (LinearLayout) findViewById(R.id.loading);

        tv_course_info_favourite_cancel = (TextView) findViewById(R.id.tv_course_info_favourite_cancel);
        progress_download = (ProgressBar) findViewById(R.id.progress_download);

        txt_downloadsize_download = (TextView) findViewById(R.id.txt_downloadsize_download);
        txt_curindex_download = (TextView) findViewById(R.id.txt_curindex_download);
        btn_pause_download = (ImageView) findViewById(R.id.btn_pause_download);

        btn_download_complete = (ImageView) findViewById(R.id.btn_download_complete);

        layout_course_info_favourite = (LinearLayout) findViewById(R.id.layout_course_info_favourite);
        autowrapview_course_info_favourite = (AutoWrapView) findViewById(R.id.autowrapview_course_info_favourite);
        btn_course_info_add_favourite_tag = (Button) findViewById(R.id.btn_course_info_add_favourite_tag);
        txt_course_info_add_favourite_tag = (EditText) findViewById(R.id.txt_course_info_add_favourite_tag);
        txt_exam = (TextView) findViewById(R.id.txt_exam);
        // Every clickable view in the layout reports to this activity's onClick, which switches on
        // the view ID.
        txt_exam.setOnClickListener(this);//进入考试

        btn_course_info_add_favourite_tag.setOnClickListener(this);//添加标签

        tv_course_info_favourite_cancel.setOnClickListener(this);//取消收藏按钮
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
        // A section row opens only when the course can be played on mobile. A type 1 row plays the
        // section, in the native player for course type 2 and in the webview player otherwise; any
        // other row is an exam, whose ID is the row's section ID.
        list_course_info_section.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (GlobalData.curCourseInfo.isCanPlay() && GlobalData.curCourseInfo.isSupportMobile()) {
                    int sectionType = listSectionNew.get(position).getSectionType();
                    String sectionOrExamID = listSectionNew.get(position).getSectionID();
                    asyncAddStudyCount = new AsyncAddStudyCount();
                    if (sectionType == 1) {

                        if (GlobalData.curCourseInfo.isCanPlay() && GlobalData.curCourseInfo.isSupportMobile()) {
                            if (GlobalData.curCourseInfo.getCourseType() != 2) {
                                asyncAddStudyCount.type = TYPE_WEB_VIDEO;
                                asyncAddStudyCount.sectionID = sectionOrExamID;
                            } else if (GlobalData.curCourseInfo.getCourseType() == 2) {
                                asyncAddStudyCount.type = TYPE_VIDEO;
                                asyncAddStudyCount.sectionID = sectionOrExamID;
                            }
                        }
                    } else {//异步考试
                        // For exam rows the section ID serves as the exam ID and is stored
                        // globally before the exam detail screen is started.
                        GlobalData.curExamID = sectionOrExamID;
                        asyncAddStudyCount.type = TYPE_EXAM;
                    }
                    asyncAddStudyCount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        // Simulating a tap on the resource tab runs showMenu, so the resource list is the first
        // pane shown.
        layout_course_info_menu_resource.performClick();
        // Starts the load chain: course info, then sections, then resources.
        asyncLoadCourseInfo = new AsyncLoadCourseInfo();
        asyncLoadCourseInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly; the tag field's
     * window token identifies the window.
     */
    public void collapseSoftInputMethod() {      //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(txt_course_info_add_favourite_tag.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 初始化下载信息
     **/
    private void initDownloadInfo() {
        // The counter shows the size of the shared DownloadTools queue, not this screen's
        // listDownload, while the size text and the bar start again from zero.
        txt_curindex_download.setText(DownloadTools.listDownload.size() + "");
        // The size format string receives two doubles, the downloaded and the total megabytes,
        // both zero here.
        txt_downloadsize_download.setText(String.format(getString(R.string.course_info_download_size), 0.00, 0.00));
        progress_download.setProgress(0);
    }

    /**
     * 判断是否所有资源下载完成了
     **/
    private boolean isDownloadAll() {
        boolean isDownloadAll = true;
        if (GlobalData.curCourseInfo.getCourseType() == 2) {
            for (int i = 0; i < listSectionNew.size(); i++) {
                if (listSectionNew.get(i).getSectionType() == 1) {
                    if (!listSectionNew.get(i).getScoHref().isEmpty()) {//当连接不存在时默认为已下载好
                        String fileName = listSectionNew.get(i).getMd5FileName();
                        File file = new File(ConfigUtil.GetVideoNamePrefix() + "" + fileName);
                        if (!file.exists()) {
                            isDownloadAll = false;
                        }
                    }
                }
            }
        } else if (GlobalData.curCourseInfo.getCourseType() == 4) {
            for (int i = 0; i < listSectionNew.size(); i++) {
                if (listSectionNew.get(i).getSectionType() == 1) {
                    if (!listSectionNew.get(i).getScoHref().isEmpty()) {//当连接不存在时默认为已下载好
                        String fileName = listSectionNew.get(i).getZipfile();
                        // A zip's local name is the MD5 of the file part of its URL plus ".zip";
                        // GetDownloadCount and downloadSectionV2 build zip names the same way.
                        fileName = Util.MD5(FileUtil.getFileNameFromUrl(listSectionNew.get(i).getZipfile()));
                        if (!FileUtil.IsFileExists(ConfigUtil.GetVideoNamePrefix() + fileName + ".zip")) {
                            isDownloadAll = false;
                        }
                    }
                }
            }
        } else { //PPT课程
            // For any other course type, only the course-level zip decides the result.
            if (FileUtil.IsFileExists(ConfigUtil.GetVideoNamePrefix() + "" + Util.MD5(FileUtil.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile())) + ".zip")) {
                isDownloadAll = true;
            } else {
                isDownloadAll = false;
            }
        }
        return isDownloadAll;
    }

    /**
     * 获取下载总资源数量已经已经下载好的资源数量
     **/
    private void GetDownloadCount() {
        downloadTotalCount = 0;
        downloadCount = 0;
        String fileName = "";
        if (GlobalData.curCourseInfo.isCanDownload()) {
            if (GlobalData.curCourseInfo.getCourseType() == 2) {//三级目录课程
                for (int i = 0; i < listSectionNew.size(); i++) {
                    if (listSectionNew.get(i).getSectionType() == 1) {
                        // Because of trim, a link made only of spaces is left out of the total.
                        if (!listSectionNew.get(i).getScoHref().trim().equals("")) {//当连接不存在时不计入下载数量
                            downloadTotalCount++;
                            fileName = listSectionNew.get(i).getMd5FileName();
                            Util.LogD("文件名称:" + fileName);
                            File file = new File(ConfigUtil.GetVideoNamePrefix() + "" + fileName);
                            if (file.exists()) {
                                downloadCount++;
                            }
                        }
                    }
                }
            } else if (GlobalData.curCourseInfo.getCourseType() == 4) {//99课程
                for (int i = 0; i < listSectionNew.size(); i++) {
                    if (listSectionNew.get(i).getSectionType() == 1) {
                        if (!listSectionNew.get(i).getScoHref().trim().equals("")) {//当连接不存在时不计入下载数量
                            downloadTotalCount++;
                            fileName = FileUtil.getFileNameFromUrl(listSectionNew.get(i).getZipfile());
                            Util.LogD("zip文件名称:" + fileName);
                            File file = new File(ConfigUtil.GetVideoNamePrefix() + "" + Util.MD5(FileUtil.getFileNameFromUrl(listSectionNew.get(i).getZipfile())) + ".zip");
                            if (file.exists()) {
                                downloadCount++;
                            }
                        }
                    }
                }
            } else {
                // Other course types count exactly one download, the course-level zip.
                downloadTotalCount++;
                fileName = FileUtil.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile());
                Util.LogD("zip文件名称:" + fileName);
                File file = new File(ConfigUtil.GetVideoNamePrefix() + "" + Util.MD5(FileUtil.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile())) + ".zip");
                if (file.exists()) {
                    downloadCount++;
                }
            }
        }

    }

    /**
     * Acts as a start/stop toggle. When idle and downloads are allowed, it queues every missing
     * file and starts AsyncDownloadCourse. When a download is running, it stops it, clears the
     * queue and its partial files, and posts message 2.
     */
    private void downloadSectionV2() {
        if (!isDownloading) {
            if (GlobalData.curCourseInfo.isCanDownload()) {
                int courseType = GlobalData.curCourseInfo.getCourseType();
                String fileName = "";
                if (courseType == 2) {//三级目录课程
                    for (int i = 0; i < listSectionNew.size(); i++) {
                        if (listSectionNew.get(i).getSectionType() == 1) {
                            if (!listSectionNew.get(i).getScoHref().trim().equals("")) {//当连接不存在时不会添加进下载列表
                                fileName = listSectionNew.get(i).getMd5FileName();
                                Util.LogD("文件名称:" + fileName);
                                File file = new File(ConfigUtil.GetVideoNamePrefix() + "" + fileName);
                                if (file.exists()) {
                                    Util.LogD("已经下载好了");
                                } else {
                                    String url = listSectionNew.get(i).getScoHref();
                                    // contains keeps a URL from being queued twice when entries
                                    // are left over from an earlier run.
                                    if (!listDownload.contains(url)) {
                                        listDownload.add(url);
                                    }
                                }
                            }
                        }
                    }
                } else if (courseType == 4) {//99课程
                    for (int i = 0; i < listSectionNew.size(); i++) {
                        if (listSectionNew.get(i).getSectionType() == 1) {
                            if (!listSectionNew.get(i).getScoHref().trim().equals("")) {//当连接不存在时不会添加进下载列表
                                fileName = FileUtil.getFileNameFromUrl(listSectionNew.get(i).getZipfile());
                                Util.LogD("zip文件名称:" + fileName);
                                File file = new File(ConfigUtil.GetVideoNamePrefix() + "" + Util.MD5(FileUtil.getFileNameFromUrl(listSectionNew.get(i).getZipfile())) + ".zip");
                                if (file.exists()) {
                                    Util.LogD("已经下载好了");
                                    // For type 4 a section already on disk is skipped, so later
                                    // missing zips of the same course are still queued.
                                    continue;
                                } else {
                                    // Type 4 queues the section's zip URL rather than its ScoHref,
                                    // although the link test above is made on ScoHref.
                                    listDownload.add(listSectionNew.get(i).getZipfile());
                                }
                            }
                        }
                    }
                } else {//PPT课程
                    // For single-zip courses, a zip already on disk ends the method at once
                    // without a toast, and a null or blank zip URL stops with an error toast.
                    if (GlobalData.curCourseInfo.getZipFile() != null && !GlobalData.curCourseInfo.getZipFile().toString().trim().equals("")) {//当连接不存在时不会添加进下载列表
                        fileName = FileUtil.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile());
                        Util.LogD("zip文件名称:" + fileName);
                        File file = new File(ConfigUtil.GetVideoNamePrefix() + "" + Util.MD5(FileUtil.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile())) + ".zip");
                        if (file.exists()) {
                            Util.LogD("已经下载好了");
                            return;
                        } else {
                            listDownload.add(GlobalData.curCourseInfo.getZipFile());
                        }
                    } else {
                        Util.createToast(this, "链接错误,停止下载", 3000).show();
                        return;
                    }
                }

                // isDownloading is set before the task starts, so a second press takes the stop
                // branch even before the first byte arrives. With nothing queued, the course is
                // reported as fully downloaded.
                if (listDownload.size() > 0) {
                    isDownloading = true;
                    Message message = handler.obtainMessage(3);
                    handler.sendMessage(message);
                    adc = new AsyncDownloadCourse();
                    adc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Util.createToast(this, "[" + GlobalData.curCourseInfo.getCourseName().trim() + "]下载已完成", 3000).show();
                }
            }
        } else {
            // On the second press the flag is cleared first, then the task is stopped and its
            // partial files removed; the task's own onPostExecute does not run after it is
            // cancelled.
            isDownloading = false;
            clearDownload();
            Message message = handler.obtainMessage(2);
            handler.sendMessage(message);
        }

    }

    /**
     * Queues missing files on the shared DownloadTools queue instead of listDownload and uses obs
     * from BindDownloadObserve, so that method must have run first. A file is skipped if a queued
     * item has the same URL, and each add holds the shared list's monitor.
     */
    private void downloadSection() {
        if (GlobalData.curCourseInfo.isCanDownload()) {
            if (GlobalData.curCourseInfo.getCourseType() == 2 || GlobalData.curCourseInfo.getCourseType() == 3) {//三级目录课程
                for (int i = 0; i < listSectionNew.size(); i++) {

                    if (listSectionNew.get(i).getSectionType() == 1) {

                        if (!listSectionNew.get(i).getScoHref().trim().equals("")) {//当连接不存在时不会添加进下载列表
                            String fileName = listSectionNew.get(i).getMd5FileName();
                            Util.LogD("文件名称:" + fileName);
                            File file = new File(ConfigUtil.GetVideoNamePrefix() + "" + fileName);
                            if (file.exists()) {
                                Util.LogD("已经下载好了");
                            } else {
                                boolean isContrains = false;
                                for (int k = 0; k < DownloadTools.listDownload.size(); k++) {
                                    // Duplicates are detected by comparing the section link with
                                    // each queued item's URL.
                                    if (listSectionNew.get(i).getScoHref().equals(DownloadTools.listDownload.get(k).getUrl())) {
                                        isContrains = true;
                                        Util.LogD("已经在下载队列里面了");
                                        break;
                                    }
                                }
                                if (!isContrains) {

                                    // Each entry records the section ID, the URL, the video
                                    // directory, the UNBEGIN status and a save name equal to the
                                    // MD5 of the URL's file name.
                                    DownloadTools.EntityDownloadInfo info = obs.GetEntityDownloadInfoInstance();
                                    info.setEntityID(listSectionNew.get(i).getSectionID());
                                    info.setType(1);
                                    info.setUrl(listSectionNew.get(i).getScoHref());
                                    info.setSaveDirPath(ConfigUtil.GetVideoDirName());
                                    info.setStatus(DownloadTools.Enum_Download_Status.UNBEGIN);
                                    info.setMultiTask(false);
                                    info.setTitle(listSectionNew.get(i).getScoTitle());
                                    info.setSaveName(Util.MD5(FileUtil.getFileNameFromUrl(listSectionNew.get(i).getScoHref())));
                                    //创建下载任务
                                    synchronized (DownloadTools.listDownload) {
                                        DownloadTools.listDownload.add(info);
                                    }
                                }

                            }

                        }

                    }
                }
            } else if (GlobalData.curCourseInfo.getCourseType() == 4) {//99课程
                for (int i = 0; i < listSectionNew.size(); i++) {
                    if (listSectionNew.get(i).getSectionType() == 1) {
                        if (!listSectionNew.get(i).getZipfile().trim().equals("")) {//当连接不存在时默认已经下载好了(不需要显示这个资源)
                            String fileName = Util.MD5(FileUtil.getFileNameFromUrl(listSectionNew.get(i).getZipfile().trim()));
                            Util.LogD("文件名称:" + fileName);
                            File file = new File(ConfigUtil.GetVideoNamePrefix() + "" + fileName);
                            if (file.exists()) {
                                Util.LogD("已经下载好了");
                            } else {
                                boolean isContrains = false;
                                for (int k = 0; k < DownloadTools.listDownload.size(); k++) {
                                    if (listSectionNew.get(i).getScoHref().equals(DownloadTools.listDownload.get(k).getUrl())) {
                                        isContrains = true;
                                        Util.LogD("已经在下载队列里面了");
                                        break;
                                    }
                                }
                                if (!isContrains) {
                                    DownloadTools.EntityDownloadInfo info = obs.GetEntityDownloadInfoInstance();
                                    info.setEntityID(GlobalData.curCourseInfo.getCourseID());
                                    info.setType(1);
                                    info.setUrl(listSectionNew.get(i).getZipfile());
                                    info.setSaveDirPath(ConfigUtil.GetVideoDirName());
                                    info.setStatus(DownloadTools.Enum_Download_Status.UNBEGIN);
                                    info.setMultiTask(false);
                                    info.setTitle(GlobalData.curCourseInfo.getCourseName());
                                    info.setSaveName(Util.MD5(FileUtil.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile())) + ".zip");
                                    //创建下载任务
                                    synchronized (DownloadTools.listDownload) {
                                        DownloadTools.listDownload.add(info);
                                    }
                                }

                            }
                        }
                    }
                }
            } else {//PPT课程
                // The zip URL is null-checked before trim, while the section links above must be
                // non-null.
                if (GlobalData.curCourseInfo.getZipFile() != null && !GlobalData.curCourseInfo.getZipFile().toString().trim().equals("")) {//当连接不存在时不会添加进下载列表
                    String fileName = FileUtil.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile());
                    Util.LogD("文件名称:" + fileName);
                    File file = new File(ConfigUtil.GetVideoNamePrefix() + "" + Util.MD5(FileUtil.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile())) + ".zip");
                    if (file.exists()) {
                        Util.LogD("已经下载好了");
                        return;
                    } else {
                        boolean isContrains = false;
                        for (int k = 0; k < DownloadTools.listDownload.size(); k++) {
                            if (GlobalData.curCourseInfo.getZipFile().equals(DownloadTools.listDownload.get(k).getUrl())) {
                                isContrains = true;
                                Util.LogD("已经在下载队列里面了");
                                break;
                            }
                        }
                        if (!isContrains) {
                            DownloadTools.EntityDownloadInfo info = obs.GetEntityDownloadInfoInstance();
                            info.setEntityID(GlobalData.curCourseInfo.getCourseID());
                            info.setType(1);
                            info.setUrl(GlobalData.curCourseInfo.getZipFile());
                            info.setSaveDirPath(ConfigUtil.GetVideoDirName());
                            info.setStatus(DownloadTools.Enum_Download_Status.UNBEGIN);
                            info.setMultiTask(false);
                            info.setTitle(GlobalData.curCourseInfo.getCourseName());
                            info.setSaveName(Util.MD5(FileUtil.getFileNameFromUrl(GlobalData.curCourseInfo.getZipFile())) + ".zip");
                            //创建下载任务
                            synchronized (DownloadTools.listDownload) {
                                DownloadTools.listDownload.add(info);
                            }
                        } else {
                            return;
                        }

                    }
                } else {
                    Util.createToast(this, "链接错误,停止下载", 3000).show();
                    return;
                }
            }
            // After queuing, message 2 refreshes the panel. A new download is started only when
            // the queue is non-empty and DownloadTools.stop is true.
            Message message = handler.obtainMessage(2);
            handler.sendMessage(message);
            if (DownloadTools.listDownload.size() > 0) {
                if (DownloadTools.stop) {
                    Util.LogE("启动一个下载");
                    btn_pause_download.setImageResource(R.drawable.btn_download_pause);
                    obs.startDownload(false);
                }
            }

        }

    }

    /**
     * Managed-dialog callback: showDialog(DIALOG_DOWNLOAD_PROGRESS) creates this horizontal
     * progress dialog once and then reuses it. Its cancel button flags and cancels the current
     * AsyncDownloadFile, and any other ID gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS: // 如果是下载进度条
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("下载资料");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(true);
                mProgressDialog.setButton("取消下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Util.LogE("取消下载");
                        asyncDownloadFile.stop = true;
                        asyncDownloadFile.cancel(true);
                    }
                });
                return mProgressDialog;
            default:
                return null;
        }
    }

    // 课程信息
    class AsyncLoadCourseInfo extends AsyncTask<Void, Void, String> {
        /**
         * When true, only progress, score and resources are refreshed; the sections (whose local
         * records may not be uploaded yet), description, name, size and picture are not loaded again.
         */
        boolean isRefreshStudy = false;//是否刷新已经学习的进度

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            layout_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // GetCourseInfo runs off the UI thread; after a "success" reply, onPostExecute reads
            // the course from GlobalData.curCourseInfo. onPostExecute calls equals on the result,
            // so the result must not be null.
            return ManagerCourse.GetCourseInfo(Constant.mContext, GlobalData.curCourseID);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            layout_loading.setVisibility(View.GONE);
            if (result.equals("success"))
            {
                txt_course_info_progress.setText(GlobalData.curCourseInfo.getProgress() + "%");
                // A score of -1 is shown as "--" rather than as a number.
                if (GlobalData.curCourseInfo.getScore() == -1) {
                    txt_course_info_score.setText("--");
                } else {
                    txt_course_info_score.setText(GlobalData.curCourseInfo.getScore() + "分");
                }
                if (isRefreshStudy) {
                    asyncLoadCourseResource = new AsyncLoadCourseResource();
                    asyncLoadCourseResource.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // The section task started here starts the resource load when it finishes, so
                    // the three requests run one after another.
                    new AsyncLoadCourseSection().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // Lengths of 60 or more are divided by 60 and shown through the minutes
                    // string, so 120 gives 2; shorter lengths show the less-than-a-minute text.
                    if (GlobalData.curCourseInfo.getTotalPlayLength() >= 60) {
                        txt_course_info_totallength.setText(String.format(getResources().getString(R.string.course_info_length), GlobalData.curCourseInfo.getTotalPlayLength() / 60));
                    } else {
                        txt_course_info_totallength.setText(R.string.course_info_length_less_1min);
                    }

                    txt_course_info_content.setText(GlobalData.curCourseInfo.getDescription());
                    txt_course_info_coursename.setText(GlobalData.curCourseInfo.getCourseName());
                    if (GlobalData.curCourseInfo.isSupportMobile()) {
                        // Sizes of 1048576 or more are formatted in MB, a size of 0 hides the
                        // label, and anything else, such as 524288, is formatted in KB. Courses
                        // not supported on mobile hide the size as well.
                        if (GlobalData.curCourseInfo.getCourseSize() >= 1024 * 1024) {
                            txt_course_info_coursesize.setText(Util.GetFileSizeForMB(GlobalData.curCourseInfo.getCourseSize()));
                        } else if (GlobalData.curCourseInfo.getCourseSize() == 0) {
                            txt_course_info_coursesize.setVisibility(View.GONE);
                        } else {
                            txt_course_info_coursesize.setText(Util.GetFileSizeForKB(GlobalData.curCourseInfo.getCourseSize()));
                        }
                    } else {
                        txt_course_info_coursesize.setVisibility(View.GONE);
                    }

                    // INVISIBLE keeps the play button's space in the layout when the button cannot
                    // be used.
                    img_video_play.setVisibility(GlobalData.curCourseInfo.isCanPlay() && GlobalData.curCourseInfo.isSupportMobile() ? View.VISIBLE : View.INVISIBLE);
                    // Only the favourited state sets the icon here; the layout's default image
                    // stands for the unfavourited state.
                    if (GlobalData.curCourseInfo.isHasFavorite()) {
                        img_course_info_favourite.setImageResource(R.drawable.btn_favourite_collect);
                    }

                    if (!FileUtil.getFileNameFromUrl(GlobalData.curCourseInfo.getCoursePicture()).equals("")) {
                        // If loadDrawable returns a bitmap, it is set directly below. Otherwise
                        // the callback sets the image later, provided the view and the bitmap are
                        // non-null.
                        Bitmap bitmap = asyncImageLoader.loadDrawable(GlobalData.curCourseInfo.getCoursePicture(), new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                if (img_course_info_image != null) {
                                    if (imageDrawable != null) {
                                        img_course_info_image.setImageBitmap(imageDrawable);
                                    }
                                }
                            }
                        });

                        if (bitmap != null) {
                            img_course_info_image.setImageBitmap(bitmap);
                        }
                    }
                }

            }
        }

    }

    // 课程资料
    class AsyncLoadCourseResource extends AsyncTask<Void, Void, String> {
        ArrayList<EntityCourseResource> loadedResource = new ArrayList<EntityCourseResource>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // A separate list is filled on the background thread; listResource is only replaced
            // in onPostExecute, on the UI thread, before notifyDataSetChanged.
            return ManagerResource.GetCourseResource(Constant.mContext, GlobalData.curCourseID, loadedResource);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Util.LogD("resource_size:" + result);
            if (result.equals("success"))
            {
                listResource.clear();
                listResource.addAll(loadedResource);
                Util.LogD("resource_size:" + listResource.size());
                adapterResource.notifyDataSetChanged();
            }
        }

    }


    // 删除课程收藏
    class AsyncDeleteFavourite extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // The empty UUID is passed as the tag ID. On success the flag is cleared, the tag
            // overlay closed and the icon reset; a failure leaves the state unchanged.
            return ManagerFavourite.DeleteFavourite(Constant.mContext, GlobalData.curCourseInfo.getCourseID(), WebserviceMethodFactory.UUID_EMPTY);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            String msg = "";
            // Only a "success" reply changes local state; any other string shows the failure text.
            if (result.equals("success")) {
                msg = getString(R.string.course_fav_cancel);
                GlobalData.curCourseInfo.setHasFavorite(false);
                layout_course_info_favourite.setVisibility(View.GONE);
                img_course_info_favourite.setImageResource(R.drawable.btn_favourite_uncollect);
            } else {
                msg = getString(R.string.course_fav_cancel_failed);
            }
            Util.createToast(Constant.mContext, msg, 3000).show();
        }

    }

    // 加入课程收藏
    class AsyncAddFavouriteTag extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            // The course name is read from the title TextView that AsyncLoadCourseInfo filled, and
            // the tag is the default tag name from resources.
            String courseName = txt_course_info_coursename.getText().toString().trim();
            String tagName = getResources().getString(R.string.str_fav_tag_default);
            return ManagerFavourite.AddFavouriteTag(Constant.mContext, GlobalData.curCourseID, courseName, tagName, 1);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // On success, the flag and the icon switch to the favourited state; any other reply
            // only shows the failure toast.
            if (result.equals("success")) {
                GlobalData.curCourseInfo.setHasFavorite(true);
                img_course_info_favourite.setImageResource(R.drawable.btn_favourite_collect);
                Toast.makeText(Constant.mContext, R.string.course_fav_success, 5000).show();
            } else {
                Toast.makeText(Constant.mContext, R.string.course_fav_failed, 5000).show();
            }
        }


    }

    // 课程增加一次学习记录
    class AsyncAddStudyCount extends AsyncTask<Void, Void, String> {

        /**
         * type selects what onPostExecute opens; sectionID is the section to start at and stays ""
         * when the caller does not set it.
         */
        int type = 0;
        String sectionID = "";

        @Override
        protected String doInBackground(Void... params) {
            // Only native-player launches record a study count on the server. The reply is not
            // checked, so the player opens even if the call fails.
            return type == TYPE_VIDEO ? ManagerCourse.AddCourseStudyCount(Constant.mContext, GlobalData.curCourseID) : "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (type == TYPE_WEB_VIDEO)//腾讯课程视频
            {
                StartWebviewPlayer(true, sectionID);
            } else if (type == TYPE_VIDEO) {
                StartVideoPlayer(sectionID);
            } else if (type == TYPE_EXAM) {//考试
                Util.startActivity(CourseInfoActivity_2016_V1.this, ExamDetailActivity.class, false);
            }

        }
    }

    // 下载资料
    class AsyncDownloadFile extends AsyncTask<String, String, String> {
        /**
         * fileName is assigned just after the output stream is opened, so onCancelled can delete a
         * partly written document.
         */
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
                // aurl[0] must be an absolute URL; a malformed one throws and ends the task as
                // "fail,error".
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // 文件总长度，用于显示0-100%的进度
                int lenghtOfFile = conexion.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(ConfigUtil.GetDocumentAbsPath() + FileUtil.getFileNameFromUrl(aurl[0]));
                fileName = ConfigUtil.GetDocumentAbsPath() + FileUtil.getFileNameFromUrl(aurl[0]);
                byte data[] = new byte[2048];

                long total = 0;
                int count;
                // stop is checked after each read, so a cancel takes effect within one 2048-byte
                // chunk.
                while ((count = input.read(data)) != -1) {
                    if (stop) break;
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("error", String.valueOf(e.getMessage()));
                System.out.println(e.getMessage());
                return "fail,error";

            }
            return "success," + aurl[0];
        }

        /**
         * Runs on the UI thread; the percent string is parsed back into an int for the dialog.
         */
        protected void onProgressUpdate(String... progress) {
            // updating progress bar
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        /**
         * Called instead of onPostExecute once the task is cancelled; the partly written file is
         * removed, so a later open does not find a truncated document.
         */
        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            Util.LogE("cancel结束");
            //删除本地文件
            File f = new File(fileName);
            if (f.exists()) {
                f.delete();
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // The result has the form "success,<url>" or "fail,error". The part before the first
            // comma decides between opening the file and showing a failure toast, and the list is
            // refreshed in both cases.
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
            String[] arr = result.split(",");

            adapterResource.notifyDataSetChanged();
            if (arr[0].equals("success")) {
                openFiles(ConfigUtil.GetDocumentAbsPath() + FileUtil.getFileNameFromUrl(arr[1]), false);
            } else {
                Toast.makeText(Constant.mContext, "下载失败!", 2000).show();

            }

        }
    }

    /**
     * Binds listResource to rows that show title, type, size and progress, with an open control
     * for items that can be browsed.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolderResource holder = null;

            // With an empty list, no view is built and null is returned.
            if (getCount() != 0) {
                if (mInflater == null) {
                    mInflater = LayoutInflater.from(Constant.mContext);
                }
                if (convertView == null) {
                    // Rows are inflated without a parent, and the holder is stored as the view's
                    // tag for reuse.
                    convertView = mInflater.inflate(R.layout.item_course_resource, null);
                    holder = new ViewHolderResource();

                    holder.txt_course_info_resource_progress = (TextView) convertView.findViewById(R.id.txt_course_info_resource_progress);
                    holder.txt_resource_size = (TextView) convertView.findViewById(R.id.txt_course_info_resource_size);
                    holder.txt_resource_title = (TextView) convertView.findViewById(R.id.txt_course_info_resource_title);
                    holder.txt_resource_type = (TextView) convertView.findViewById(R.id.txt_course_info_resource_type);
                    holder.layout_resource_openfile = (LinearLayout) convertView.findViewById(R.id.layout_course_resource_openfile);
                    convertView.setTag(holder);
                    // The click listener is attached only when a row is first inflated. It reads
                    // the resource from the view's tag, which is reset on every bind below, so a
                    // recycled row opens the item it currently shows.
                    holder.layout_resource_openfile.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            EntityCourseResource resource = (EntityCourseResource) v.getTag();
                            String extension_video = ".mp4.mp3";
                            String extension_doc = ".doc.xls.pdf.txt.bmp.png.jpg";
                            String extension = resource.getExtension().toLowerCase();
                            // The test is a substring match on the joined extension lists after
                            // lowercasing: "PDF" becomes "pdf", is found in the document list and
                            // opens the webview, while "mp4" or ".mp3" opens the video activity.
                            // Any other extension does nothing.
                            if (extension_video.contains(extension)) {//视频或者音频
                                AppUtil.StartVideoActivityFor99XB(resource.getResourceID(), resource.getFileUrl(), resource.getResourceName(), CourseInfoActivity_2016_V1.this);
                            } else if (extension_doc.contains(extension)) {//文档
                                AppUtil.StartWebviewFor99XBResource(resource.getResourceID(), resource.getResourceName(), CourseInfoActivity_2016_V1.this);
                            }

                        }
                    });
                } else {
                    holder = (ViewHolderResource) convertView.getTag();
                }
                Util.LogD("" + listResource.get(position).getResourceName());
                holder.txt_course_info_resource_progress.setText(listResource.get(position).getProgress() + "%");
                // The tag carries the whole EntityCourseResource that the click listener needs.
                holder.layout_resource_openfile.setTag(listResource.get(position));
                holder.txt_resource_size.setText(Util.GetFileSizeForMB(listResource.get(position).getResourceSize()));
                holder.txt_resource_title.setText(listResource.get(position).getResourceName());
                holder.txt_resource_type.setText(listResource.get(position).getExtension());
                // Visibility is set in both branches because a recycled row may still carry
                // another item's state.
                if (!listResource.get(position).isCanBrowse()) {
                    holder.layout_resource_openfile.setVisibility(View.GONE);
                } else {
                    holder.layout_resource_openfile.setVisibility(View.VISIBLE);
                }
                view = convertView;
            }
            return view;
        }

    }

    private static class ViewHolderResource {
        private TextView txt_resource_title, txt_resource_size, txt_resource_type;
        private TextView txt_course_info_resource_progress;
        private ImageView iv_course_open_download_file;
        private LinearLayout layout_resource_openfile;
    }

    /**
     * Binds listSectionNew: playable sections (type 1) show their progress as a percentage, and
     * all other rows show the exam score.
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolderSection holder = null;

            if (getCount() != 0) {
                if (mInflater == null) {
                    mInflater = LayoutInflater.from(Constant.mContext);
                }
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_course_section, null);
                    holder = new ViewHolderSection();

                    holder.txt_section_type = (TextView) convertView.findViewById(R.id.txt_course_info_section_type);
                    holder.txt_section_percent = (TextView) convertView.findViewById(R.id.txt_course_info_section_percent);
                    holder.txt_section_title = (TextView) convertView.findViewById(R.id.txt_course_info_section_title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderSection) convertView.getTag();
                }

                holder.txt_section_title.setText(listSectionNew.get(position).getScoTitle());

                // Section type 1 marks a playable section here and in the download helpers; rows
                // of other types are exams.
                if (listSectionNew.get(position).getSectionType() == 1) {
                    holder.txt_section_type.setText(R.string.item_chapter_tv_complete);
                    holder.txt_section_percent.setText(listSectionNew.get(position).getProgress() + "%");
                } else {
                    holder.txt_section_type.setText(R.string.item_exam_score);
                    holder.txt_section_percent.setText(listSectionNew.get(position).getScore() + "分");
                }
                view = convertView;
            }
            return view;
        }

    }

    private static class ViewHolderSection {

        private TextView txt_section_title, txt_section_percent, txt_section_type;

    }

    class AsyncLoadCourseSection extends AsyncTask<Void, Void, String> {
        ArrayList<EntityCourseSection> loadedSections = new ArrayList<EntityCourseSection>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The download button stays disabled until the sections arrive, and is enabled
            // afterwards only if at least one section came back.
            img_course_info_download.setEnabled(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The web call fills a separate list on the background thread; listSectionNew is only
            // replaced in onPostExecute, on the UI thread, before the adapter is told.
            return ManagerCourse.GetCourseSection(Constant.mContext, GlobalData.curCourseID, loadedSections);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // On failure, the old list and the download state stay as they were.
            if (result.equals("success"))
            {
                listSectionNew.clear();
                listSectionNew.addAll(loadedSections);
                // clone gives GlobalData its own list object, so a later clear and addAll on
                // listSectionNew do not change the global list; the section objects themselves are
                // shared.
                GlobalData.listSection = (ArrayList<EntityCourseSection>) listSectionNew.clone();
                // The counts must be computed before message 4 or 5 is chosen, because both
                // handlers read downloadCount and downloadTotalCount.
                GetDownloadCount();
                if (isDownloadAll()) {
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(5);
                }
                if (listSectionNew.size() > 0) {
                    img_course_info_download.setEnabled(true);

                }

                adapterSection.notifyDataSetChanged();
            }
            // Resources are loaded whether or not the section request succeeded.
            asyncLoadCourseResource = new AsyncLoadCourseResource();
            asyncLoadCourseResource.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 异步下载章节
     **/
    class AsyncDownloadCourse extends AsyncTask<String, Integer, String> {
        int progress = 0;
        boolean isStop = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                HttpClient client = new DefaultHttpClient();
                for (int i = listDownload.size() - 1; i >= 0; i--) {
                    // Backslashes in the URL become slashes before it is parsed. The file name is
                    // the MD5 of the URL's file name, with ".zip" added when the lowercased URL
                    // contains ".zip".
                    String url = listDownload.get(i).replace("\\", "/");
                    String fileName = Util.MD5(FileUtil.getFileNameFromUrl(url));
                    if (url.toLowerCase().contains(".zip")) {
                        fileName = fileName + ".zip";
                    }
                    // Files are written under ConfigUtil.GetVideoAbsPath(), with the .tmp file
                    // next to the final name.
                    File saveFile = new File(ConfigUtil.GetVideoAbsPath() + fileName);
                    File tmpFile = new File(ConfigUtil.GetVideoAbsPath() + fileName + ".tmp");

                    /**
                     * 如果文件中存在同名的文件就删除掉再下载
                     **/
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }

                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }

                    // Each URL gets its own GET; a bad URI or an I/O error ends the whole run
                    // through the catch block as "control_error".
                    HttpGet httpGet = new HttpGet();
                    httpGet.setURI(new URI(url));
                    HttpResponse response = client.execute(httpGet);
                    // A reply other than 200 ends the whole run; the failing URL and every URL not
                    // yet fetched stay in listDownload.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                        return "control_error";
                    HttpEntity entity = response.getEntity();

                    double fileSize = entity.getContentLength();
                    InputStream in = entity.getContent();
                    // Bytes go to the .tmp file 1024 at a time, and progress is published with the
                    // entity's reported length after each chunk.
                    FileOutputStream out = new FileOutputStream(tmpFile);

                    byte b[] = new byte[1024];
                    int len = 0;
                    int downloadlen = 0;
                    while ((len = in.read(b)) != -1) {
                        // Loss of network or isStop ends the read loop early; after either the
                        // partial .tmp is deleted below, not renamed.
                        if (!Util.hasInternet(CourseInfoActivity_2016_V1.this) || isStop) {
                            break;
                        }
                        out.write(b, 0, len);
                        downloadlen += len;
                        publishProgress(downloadlen, (int) fileSize);
                    }
                    in.close();
                    out.close();
                    // len is still -1 only after a full read. If it has any other value, or isStop
                    // is set, the partial file is dropped and the run ends instead of moving to
                    // the next URL.
                    if (isStop || len != -1) {
                        tmpFile.delete();
                        break;
                    }
                    // Data reaches the final name only by renaming a fully read .tmp file, and the
                    // existence tests in isDownloadAll and GetDownloadCount look at that final
                    // name.
                    tmpFile.renameTo(saveFile);
                    listDownload.remove(i);
                    // Message 1 refreshes the panel after each saved file.
                    handler.sendEmptyMessage(1);//刷新下载进度

                }
                return "control_success";

            } catch (Exception e) {
                e.printStackTrace();
                return "control_error";
            } finally {
                // Runs whether the loop finished, broke off or threw.
                System.gc();
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            // The current index is the total minus the files still queued plus the files already
            // downloaded: with 4 files, 1 on disk and 3 queued, the first fetch shows "(2/4)".
            txt_curindex_download.setText("(" + (downloadTotalCount - listDownload.size() + downloadCount) + "/" + downloadTotalCount + ")");
            // Percent of the current file, e.g. 524288 of 2097152 bytes gives 25; the sizes are
            // shown in MiB, so 524288 bytes appears as 0.5.
            progress_download.setProgress((int) (progress[0] * 100.0 / progress[1]));
            txt_downloadsize_download.setText(String.format(getString(R.string.course_info_download_size), progress[0] / (1024.0 * 1024.0), progress[1] / (1024.0 * 1024.0)));
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Not called after cancel(true), so a stop from the pause button relies on
            // downloadSectionV2 having already cleared isDownloading. Here the flag and the icon
            // are reset after every completed run, including "control_error", and message 4 is
            // sent only when every file is on disk.
            isDownloading = false;
            btn_pause_download.setImageResource(R.drawable.btn_download_start);
            if (isDownloadAll()) {
                Util.createToast(Constant.mContext, "课程下载完成!", 2000).show();
                handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * 上传当前播放进度
     */
    class AsyncUploadProgressFor99XB extends AsyncTask<Void, Void, String> {
        /**
         * Set by the receiver from the "resourceID" and "play_time" extras before the task is
         * executed.
         */
        int playTime = 0;
        String resourceID = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            layout_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The upload reply is only logged, and null is returned. onPostExecute then reloads
            // the course info with isRefreshStudy set, so progress, score and resources show the
            // new values.
            String result = ManagerResource.UploadResourceInfo(Constant.mContext, resourceID, playTime);
            Util.LogD(result);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A new task instance is needed because the earlier one has already run.
            asyncLoadCourseInfo = new AsyncLoadCourseInfo();
            asyncLoadCourseInfo.isRefreshStudy = true;
            asyncLoadCourseInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * 接受上传进度
     */
    public BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "refresh" reloads the whole screen with a default AsyncLoadCourseInfo;
            // "uploadSection" uploads the play time only when the device is online, and otherwise
            // only logs.
            if ("refresh".equals(intent.getAction())) {
                new AsyncLoadCourseInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if ("uploadSection".equals(intent.getAction())) {
                if (!Util.hasInternet(CourseInfoActivity_2016_V1.this)) {
                    Util.LogE("无法联网");
                } else {
                    Toast.makeText(CourseInfoActivity_2016_V1.this, R.string.offline_uplaoding_runtime, 2000).show();
                    try {
                        Util.LogD("");
                        AsyncUploadProgressFor99XB uploadProgress = new AsyncUploadProgressFor99XB();
                        // Missing extras give a null resource ID and a play time of 0.
                        uploadProgress.resourceID = intent.getStringExtra("resourceID");
                        uploadProgress.playTime = intent.getIntExtra("play_time", 0);
                        uploadProgress.execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * 注册广播
     */
    public void registerUploadReceiver() {
        // These are the same two actions that mRefreshReceiver.onReceive handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh");
        filter.addAction("uploadSection");
        // From API 33 the three-argument form is used with RECEIVER_NOT_EXPORTED, so only
        // broadcasts from this app or the system reach the receiver; older releases use the plain
        // two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mRefreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mRefreshReceiver, filter);
        }
    }
}
