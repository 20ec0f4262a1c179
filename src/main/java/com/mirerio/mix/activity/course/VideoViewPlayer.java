/*
 * Plays a course's sections one after another as video chapters on a Vitamio VideoView, resuming
 * each at its saved location and recording progress in a local database through CommonDAO.
 * onCreate checks the Vitamio libraries, then init picks the starting section from the shared
 * GlobalData.listSection and wires the player's listeners. Chapter callbacks from the view drive
 * playChapter, the timer, the progress-bar refresh and the exit dialog. A background AsyncTimer
 * adds one to curPlayTime for each second the video plays without buffering, and that count is
 * saved as run time whenever a chapter is left or exit is confirmed. curSectionID, curChapterIndex
 * and the media controller's matching fields must stay in step, because DAO writes and the
 * progress display are keyed on them.
 */
package com.mirerio.mix.activity.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanraTro.R;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityCourseSection;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.WebserviceMethodFactory;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.OnChapterChangeListener;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoViewPlayer extends Activity {


    private VideoView mVideoView;
    private TextView txtBufferSize;
    private String courseID = "";
    private String curSectionID = "";
    /**
     * Index of the current section in GlobalData.listSection, which is also its index in the
     * view's chapter list built from that list in init; stays 0 when no ID matches.
     */
    private int curChapterIndex = 0;
    private EntityCourseSection curSection;
    /**
     * Seconds of real playback counted by AsyncTimer for the current chapter; it starts at 1, not
     * 0, and is reset to 1 when a chapter starts, when the timer starts and when it ends normally.
     */
    public int curPlayTime = 1;
    public String oldTime = "";

    private AsyncTimer timer;
    /**
     * Loop flag for AsyncTimer.doInBackground; stopTimer clears it so the loop ends on its next
     * check, within about one second.
     */
    public boolean isRun = true;
    /**
     * True between buffering start and end, so buffered seconds are not counted as play time.
     */
    public boolean isBuffering = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Keeps the display awake while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // When the native Vitamio libraries are not ready, the activity closes without inflating
        // the layout, so init is skipped and mVideoView stays null, which onDestroy and
        // onConfigurationChanged allow for.
        if (!LibsChecker.checkVitamioLibs(this))
            finish();
        else {
            setContentView(R.layout.activity_video);
            init();
        }

    }

    private void init() {
        // The shared context is used by the toasts below and by those raised inside the listeners.
        Constant.mContext = this;

        //得到intent中的章节ID和课程ID
        Bundle bundle = getIntent().getExtras();
        // A section ID equal to UUID_EMPTY means none was requested, and the first listed section
        // is played instead.
        curSectionID = bundle.getString("sectionID");
        courseID = bundle.getString("courseID");
        //判断播放的章节ID是否存在
        if (curSectionID.equals(WebserviceMethodFactory.UUID_EMPTY)) {
            //判断所有播放的章节是否为空
            if (GlobalData.listSection.size() == 0) {
                // With an empty section list there is nothing to play: a toast is shown, the
                // activity is finished and init returns before the view is touched.
                Util.createToast(Constant.mContext, R.string.video_msg_no_chapter, 3000).show();
                Util.finishActivity(this);
                return;
            } else {
                // curChapterIndex stays 0, which matches this first entry.
                curSectionID = GlobalData.listSection.get(0).getSectionID();
                curSection = GlobalData.listSection.get(0);
            }
        } else {
            if (GlobalData.listSection.size() != 0) {
                // Linear search for the requested ID; on the first match the section and its index
                // are taken.
                for (int i = 0; i < GlobalData.listSection.size(); i++) {
                    if (curSectionID.equals(GlobalData.listSection.get(i).getSectionID())) {
                        curSection = GlobalData.listSection.get(i);
                        curChapterIndex = i;
                        break;
                    }
                }
            } else {
                Util.createToast(Constant.mContext, R.string.video_msg_no_chapter, 3000).show();
                Util.finishActivity(this);
                return;
            }
        }

        // Each section's JSON becomes one chapter entry in the same order, so list positions and
        // curChapterIndex agree.
        ArrayList<JSONObject> jsonChapterList = new ArrayList<JSONObject>();
        for (int i = 0; i < GlobalData.listSection.size(); i++) {
            jsonChapterList.add(GlobalData.listSection.get(i).getJsonData());
        }
        txtBufferSize = (TextView) findViewById(R.id.txtBufferSize);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        mVideoView.mContext = this;
        mVideoView.SDCARD_VIDEO_DIR = ConfigUtil.GetVideoNamePrefix();
        // Buffer of 1024 * 1024 = 1,048,576 bytes.
        mVideoView.setBufferSize(1024 * 1024);
        mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_LOW);
        mVideoView.setChapterArrayList(jsonChapterList);
        mVideoView.setMediaController(new MediaController(this));
        // The controller keeps its own index and section ID; playChapter reads the index back from
        // it, so both must be seeded here.
        mVideoView.getMediaController().curChapterIndex = curChapterIndex;
        mVideoView.getMediaController().curSectionID = curSection.getSectionID();
        // Every callback the view raises for chapter navigation, exit, progress refresh and timer
        // control is forwarded to a method of this activity; OnChapterEnd does nothing.
        mVideoView.setOnChapterChangeListener(new OnChapterChangeListener() {

            @Override
            public void OnPlayChapter(int direction) {
                playChapter(direction);
            }

            @Override
            public void OnChapterEnd(int curLocation, int curPlayTime, String curSectionID,
                                     String curCourseID, boolean iscomplete) {
            }

            @Override
            public void OnCancelConfirm() {
                ConfirmExit();
            }

            @Override
            public void OnUpdateChapterProgress() {
                updateChapterProgress();
            }

            @Override
            public void OnStartTimer() {
                startTimer();
            }

            @Override
            public void OnStopTimer() {
                stopTimer();
            }
        });
        mVideoView.setVideoURI(Uri.parse(curSection.getScoHref()));

        // Saved locations are in seconds and seekTo takes milliseconds, so location 95 seeks to
        // 95000; completed sections start from the beginning.
        if (curSection.getLocation() >= 0 && !curSection.getRunStatus().equals("completed")) {

            mVideoView.seekTo(curSection.getLocation() * 1000);
        }

        // On a playback error the video stops and the view's progress dialog is dismissed and
        // cleared; returning true marks the error as handled. Any exception, such as from an
        // already-null dialog, is only printed.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    mVideoView.stopPlayback();
                    mVideoView.mPD.dismiss();
                    mVideoView.mPD = null;

                    Toast.makeText(Constant.mContext, "", 3000).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Util.LogE(mVideoView.mCurrentState + "");
                // isPlayError blocks this bookkeeping; otherwise the section is stored as complete
                // (1) and the next chapter is started.
                if (!mVideoView.isPlayError) {
                    Util.LogE("");
                    updateComplete(1);
                    // playChapter(1) advances only when this is not the last chapter, so after the
                    // final chapter playback simply ends.
                    playChapter(1);
                }
            }
        });
        mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer arg0) {
                // After every seek the controller's current section is written back as not
                // complete (0), opening and closing a writable DAO each time.
                CommonDAO commonDao = CommonDAO.getInstance(VideoViewPlayer.this);
                commonDao.openWrite();
                commonDao
                        .updateComplete(
                                mVideoView.getMediaController().curSectionID, 0);
                commonDao.close();
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                txtBufferSize.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    // Pausing during buffering and setting isBuffering keep AsyncTimer from
                    // counting those seconds; buffering end resumes play and hides the buffer
                    // text.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        isBuffering = true;
                        mVideoView.pause();
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        isBuffering = false;
                        mVideoView.start();
                        txtBufferSize.setVisibility(View.GONE);
                        break;
                }
                // Returning true consumes every info event, including those not handled by the
                // switch.
                return true;
            }
        });
        mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // The label is made visible on the first update while buffering, and percent fills
                // the video_msg_buffer format string.
                if (mVideoView.isBuffering()) {
                    if (txtBufferSize.getVisibility() == View.GONE) {
                        txtBufferSize.setVisibility(View.VISIBLE);
                    }
                    txtBufferSize.setText(String.format(getString(R.string.video_msg_buffer), percent));
                }
            }
        });

    }

    /**
     * Confirm saves progress before stopping the timer, so the current play time is read first,
     * records the section in GlobalData.lastPlaySectionID, finishes, and sends the "uploadSection"
     * broadcast through the application context, which stays valid after finish. After a playback
     * error only finish runs. Cancel resumes playback unless an error occurred.
     */
    public void ConfirmExit() {
        mVideoView.pause();
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.video_dialog_exit_title);
        ad.setPositiveButton(R.string.common_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (!mVideoView.isPlayError) {
                        UploadProgress(true);
                        stopTimer();
                        GlobalData.lastPlaySectionID = curSectionID;
                    }
                    finish();
                    if (!mVideoView.isPlayError) {
                        getApplicationContext().sendBroadcast(new Intent("uploadSection"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        ad.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!mVideoView.isPlayError) {
                    mVideoView.start();
                }
            }
        });
        ad.show();
    }

    /**
     * Each row in the controller's scroll layout is tagged with its chapter JSON, whose SectionID
     * keys the lookup. The playing section passes curPlayTime so unsaved seconds count; other rows
     * pass 0. A value of 1 or more shows the complete icon; otherwise the bar width is percent *
     * 100 * 0.53, so 0.5 gives 26 (26.5 truncated). The DAO is closed in finally even if a row
     * fails.
     */
    public void updateChapterProgress() {
        CommonDAO dao = CommonDAO.getInstance(this);
        try {
            dao.openRead();
            ImageView imgProgress;
            LinearLayout layoutProgress;
            ImageView imgComplete;
            String sectionID;
            LinearLayout tmp;

            for (int i = 0; i < mVideoView.getMediaController().layoutScroll.getChildCount(); i++) {
                tmp = (LinearLayout) mVideoView.getMediaController().layoutScroll.getChildAt(i);
                imgProgress = (ImageView) tmp.findViewById(R.id.imgProgressBlock1);
                layoutProgress = (LinearLayout) tmp.findViewById(R.id.imgProgress);
                imgComplete = (ImageView) tmp.findViewById(R.id.imgProgressComplete);
                sectionID = ((JSONObject) tmp.getTag()).optString("SectionID", "").toString();

                double percent = 0;
                if (curSectionID.equals(sectionID)) {
                    //当前播放的章节，计入本次播放时长
                    percent = dao.getChapterPercent(sectionID,curPlayTime);
                } else {
                    percent = dao.getChapterPercent(sectionID, 0);
                }
                if (percent >= 1) {//完成
                    layoutProgress.setVisibility(View.GONE);
                    imgComplete.setVisibility(View.VISIBLE);
                } else {//部分完成
                    layoutProgress.setVisibility(View.VISIBLE);
                    imgComplete.setVisibility(View.GONE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgProgress
                            .getLayoutParams();
                    lp.width = (int) (percent * 100 * 0.53);
                    imgProgress.setLayoutParams(lp);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
    }

    /**
     * Writes the completion flag for curSectionID: 1 at natural end, 0 when a chapter starts or a
     * seek completes; nothing is written after a playback error.
     */
    public void updateComplete(int isComplete) {
        if (!mVideoView.isPlayError) {
            CommonDAO dao = CommonDAO.getInstance(this);
            dao.openWrite();
            dao.updateSectionComplete(curSectionID, isComplete);
            dao.close();
        }
    }

    /**
     * Skipped when no section ID is set. Location is stored in whole seconds (95400 ms becomes 95)
     * together with curPlayTime as run time, then ListSectionRunTime is called for the course and
     * section; the DAO is closed in finally.
     */
    public void UploadProgress(boolean isCloseActivity) {
        if (!curSectionID.equals("")) {
            int runTime = curPlayTime;
            int location = (int) (mVideoView.getCurrentPosition() / 1000);
            Util.LogE("" + curSectionID + "," + location + "," + runTime);
            CommonDAO dao = CommonDAO.getInstance(this);
            try {
                dao.openWrite();
                dao.updateSectionLocationAndRunTime(curSectionID, location, runTime);
                dao.ListSectionRunTime(courseID, curSectionID);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                dao.close();
            }
        }
    }

    private void AsyncUploadProgress(ArrayList<String> dataUploadList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * direction -1 reloads the controller's current index, 1 moves forward unless at the last
     * chapter, 0 moves back unless at the first; any other value, or a playback error, does
     * nothing. For example, index 2 of 3 chapters with direction 1 plays nothing.
     */
    public void playChapter(int direction) {
        if (!mVideoView.isPlayError) {
            boolean canPlay = false;
            if (direction == -1) {
                canPlay = true;
            } else if (direction == 1) {
                if (curChapterIndex < mVideoView.curChapterList.size() - 1) {
                    curChapterIndex = curChapterIndex + 1;
                    mVideoView.getMediaController().curChapterIndex = curChapterIndex;
                    canPlay = true;
                }
            } else if (direction == 0) {
                if (curChapterIndex > 0) {
                    curChapterIndex = curChapterIndex - 1;
                    mVideoView.getMediaController().curChapterIndex = curChapterIndex;
                    canPlay = true;
                }
            }
            if (canPlay) {
                // For direction -1 this adopts whatever index the controller holds, so the chapter
                // to play is taken from there.
                curChapterIndex = mVideoView.getMediaController().curChapterIndex;

                // The outgoing chapter is saved before curSectionID changes below, so its time and
                // location go under the old ID.
                UploadProgress(false);

                JSONObject jObj = mVideoView.curChapterList.get(curChapterIndex);
                // Location in seconds from the chapter JSON, fractions truncated and 0 when
                // missing.
                long position = (long) (jObj.optDouble("Location", 0));
                boolean isComplete = "completed".equals(jObj.optString("RunStatus", ""));
                try {
                    mVideoView.stopPlayback();
                    System.err.println("isvalid:" + mVideoView.isValid());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Constant.mContext, "", 5000).show();
                }
                try {
                    // Remembers whether the chapter menu is open before the new video is loaded.
                    mVideoView.isShowChapterMenu = mVideoView
                            .getMediaController().layout_scroll_out
                            .getVisibility() == View.VISIBLE;
                    curSectionID = jObj.optString("SectionID", "");
                    mVideoView.getMediaController().curSectionID = curSectionID;
                    // The newly chosen section is stored as not complete before its video starts.
                    updateComplete(0);
                    mVideoView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.setVideoURI(Uri.parse(jObj.optString("ScoHref", "")));
                    // The count restarts at 1 for the new chapter while the timer keeps running.
                    curPlayTime = 1;
                    if (position >= 0 && !isComplete) {
                        mVideoView.seekTo(position * 1000);
                    }
                } catch (Exception e) {
                    Toast.makeText(Constant.mContext, "", 5000).show();
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mVideoView != null) {
            // mVideoView is null when the Vitamio check closed the activity, so the layout is
            // reapplied only when the view exists.
            mVideoView.setVideoLayout(1, 0);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Stopping playback and the timer here ends the background loop that polls the view;
        // exceptions are only printed.
        super.onDestroy();
        try {
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
            stopTimer();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears isRun and cancels without interrupting the sleep, so the loop exits after its current
     * second; timer is set to null so startTimer can create a new one. Calling it with no timer
     * does nothing harmful.
     */
    public void stopTimer(){
        try{
            Util.LogE("");
            isRun = false;
            if(timer!=null &&!timer.isCancelled()){
                timer.cancel(false);
            }
            timer = null;

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Creates a timer only when none is running, so repeated calls do not start a second counter;
     * the thread-pool executor lets it run beside other AsyncTasks instead of queuing on the
     * serial executor.
     */
    public void startTimer(){
        if(timer==null || timer.isCancelled()){
            isRun = true;
            Util.LogE("");
            timer = new AsyncTimer();
            timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * onPreExecute runs on the UI thread and resets the count before doInBackground starts polling
     * once per second.
     */
    class AsyncTimer extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            oldTime = "";
            curPlayTime = 1;
            isBuffering=false;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Each pass adds one second only while the video plays, the section ID is non-empty
            // and no buffering is under way; exceptions are printed and the loop goes on.
            while (isRun && !isCancelled()) {
                try {
                    if (mVideoView.isPlaying() && !curSection.getSectionID().equals("") && !isBuffering) {
                        curPlayTime++;
                    }
                    Thread.sleep(1000);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs only after a normal end, when isRun was cleared without cancel; a cancelled
            // task calls onCancelled instead and leaves curPlayTime unchanged.
            curPlayTime = 1;
            Util.LogE("post");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Util.LogE("");
        }
    }

}
