/*
 * Full-screen player for one course video: it reads the video URL and IDs from the launching
 * intent, hands them to a custom video view and its media controller, and wires player callbacks
 * for buffering, errors, seeks and preparation. Touches on the controller and the video layout
 * reach onTouch, which treats a short press-and-release as a tap that toggles the controls and
 * passes every other event to a GestureDetector. onScroll picks progress, volume or brightness
 * from the first scroll of each touch and keeps that mode until the finger lifts. A background
 * AsyncTimer counts seconds of unbuffered playback into curPlayTime; the chapter listener starts
 * and stops it, and the exit dialog stops it and broadcasts the count with the resource ID.
 */
package com.mirerio.mix.activity.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanraTro.R;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityCourseResource;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateTools;
import com.mirerio.mix.util.Util;
import com.mirerio.videoview.MediaController99XB;
import com.mirerio.videoview.OnChapterChangeListener;
import com.mirerio.videoview.VideoView;
import com.mirerio.videoview.VideoView_99XB;

/**
 * Acts as its own touch and gesture listener, so the fields x1..y2, GESTURE_FLAG and firstScroll
 * carry state between onTouch, onDown and onScroll within one touch.
 */
public class VideoView2017_For99XB extends Activity implements OnTouchListener, OnGestureListener {
    private VideoView_99XB mVideoView;
    private String courseID = "";
    private String curResourceID = "";
    private String videoUrl = "";
    private String resourceName = "";
    // buff update
    public boolean isBuffering = false;
    private TextView txtBufferSize;

    // gesture
    private AudioManager audiomanager; // 音量管理器
    private int maxVolume, currentVolume; // 当前声音最大值与当前值

    private GestureDetector gestureDetector;
    private RelativeLayout gesture_volume_layout, gesture_bright_layout,
            gesture_progress_layout; // 音量，亮度，进度UI面板
    private TextView geture_tv_volume_percentage, geture_tv_progress_time,
            geture_tv_bright_percentage; // 手势操作百分比（音量，进度，亮度）
    private ImageView gesture_iv_progress, gesture_iv_player_volume,
            gesture_iv_player_bright; // 进度图标（前进或倒退）
    private static final float STEP_PROGRESS = 2f;// 设定进度滑动时的步长，避免每次滑动都改变，导致改变过快
    private static final float STEP_VOLUME = 2f; // 协调音量滑动时的步长，避免每次滑动都改变，导致改变过快
    /**
     * Both in seconds; they are captured from the player on the first scroll of a progress
     * gesture, and playingTime is then stepped by 3 on each later scroll event.
     */
    private int playingTime, videoTotalTime; // 手势滑动时正在播放的时间
    /**
     * Filled once by the global layout listener and 0 until then, so before the first layout any
     * vertical scroll that starts right of x = 0 is treated as volume.
     */
    private int playerWidth, playerHeight; // 播放区域的宽和高
    private RelativeLayout root_layout, layout_video;
    /**
     * -1 means the system brightness has not been read yet; the first brightness gesture loads it,
     * and later gestures continue from the value kept here.
     */
    private int mBrightness = -1; // 当前亮度
    private boolean firstScroll = false; // 每次触屏事件中，首次scroll的标志
    private static final int GESTURE_MODIFY_PROGRESS = 1; // 手势动作：改变进度
    private static final int GESTURE_MODIFY_VOLUME = 2; // 手势动作：改变声音
    private static final int GESTURE_MODIFY_BRIGHT = 3; // 手势动作：改变亮度
    /**
     * 0 means no mode chosen; onTouch resets it on ACTION_UP so the next touch decides afresh.
     */
    private int GESTURE_FLAG = 0; // 1,改变进度，2.改变声音；3.改变亮度
    private EntityCourseResource curResource;
    /**
     * Starts at 1, not 0; onPreExecute and onPostExecute reset it to 1, and ConfirmExit sends it
     * as the play_time extra.
     */
    public int curPlayTime = 1;
    public String oldTime = "";
    /**
     * Loop condition of the background timer; stopTimer clears it so the loop ends even if
     * cancellation is not seen.
     */
    public boolean isRun = true;
    private AsyncTimer timer;
    private TextView tv_playing_time, tv_total_time;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.newvideo_activity_videoview);
        // init must come first, because initGesture uses mVideoView, which init looks up and gives
        // a media controller.
        init();
        initGesture();

    }

    /**
     * 初始化手势
     */
    private void initGesture() {

        // Touches on the controller overlay are routed here too, so gestures keep working while
        // the controls are shown.
        mVideoView.mMediaController.setOnTouchListener(this);
        root_layout = (RelativeLayout) findViewById(R.id.root_layout);
        layout_video = (RelativeLayout) findViewById(R.id.layout_video2);
        // 初始化手势条件
        gesture_volume_layout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
        gesture_bright_layout = (RelativeLayout) findViewById(R.id.gesture_bright_layout);
        gesture_progress_layout = (RelativeLayout) findViewById(R.id.gesture_progress_layout);
        geture_tv_progress_time = (TextView) findViewById(R.id.geture_tv_progress_time);
        geture_tv_volume_percentage = (TextView) findViewById(R.id.geture_tv_volume_percentage);
        geture_tv_bright_percentage = (TextView) findViewById(R.id.geture_tv_bright_percentage);
        gesture_iv_progress = (ImageView) findViewById(R.id.gesture_iv_progress);
        gesture_iv_player_volume = (ImageView) findViewById(R.id.gesture_iv_player_volume);
        gesture_iv_player_bright = (ImageView) findViewById(R.id.gesture_iv_player_bright);
        // The detector calls back this activity's onDown and onScroll.
        gestureDetector = new GestureDetector(this, this);
        layout_video.setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
        layout_video.setOnTouchListener(this);
        audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audiomanager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
        currentVolume = audiomanager
                .getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
        ViewTreeObserver viewObserver = root_layout.getViewTreeObserver();
        viewObserver
                .addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself after the first layout, so the player size
                        // is read once and later size changes do not update playerWidth or
                        // playerHeight.
                        root_layout.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        playerWidth = root_layout.getWidth();
                        playerHeight = root_layout.getHeight();
                    }
                });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Lifting the finger ends the current gesture: clearing the flag makes the next touch's
        // first scroll choose a mode again, and all three panels are hidden.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GESTURE_FLAG = 0;// 手指离开屏幕后，重置调节音量或进度的标志
            gesture_volume_layout.setVisibility(View.GONE);
            gesture_bright_layout.setVisibility(View.GONE);
            gesture_progress_layout.setVisibility(View.GONE);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            System.err.println("ACTION_UP");
            x2 = event.getX();
            y2 = event.getY();
            // 移动距离很小时视为点击，切换控制栏的显示
            if (Math.abs(x1 - x2) < 60 && Math.abs(y1 - y2) < 60) {
                if (mVideoView.isInPlaybackState()) {
                    if (mVideoView.mMediaController != null) {
                        mVideoView.toggleMediaControlsVisiblity();
                    }
                }
                return false;
            }
        } else {
            // Every action except ACTION_UP goes to the detector; ACTION_UP never reaches it.
            return gestureDetector.onTouchEvent(event);
        }
        return true;

    }

    /**
     * Press and release positions, in the coordinates of whichever view received the event.
     */
    float x1;
    float x2;
    float y1;
    float y2;

    @Override
    public boolean onDown(MotionEvent e) {
        // Arms the one-time mode choice that the next onScroll makes.
        firstScroll = true;// 设定是触摸屏幕后第一次scroll的标志
        return false;
    }

    /**
     * 滑动
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // e1 is the press event, so mOldX is where the finger first landed, which decides volume
        // against brightness.
        float mOldX = e1.getX(), mOldY = e1.getY();
        int y = (int) e2.getRawY();
        // Only the first scroll after onDown picks the mode, so a drag that drifts diagonally does
        // not switch between progress and volume halfway.
        if (firstScroll) {// 以触摸屏幕后第一次滑动为标准，避免在屏幕上操作切换混乱
            // 横向的距离变化大则调整进度，纵向的变化大则调整音量或亮度
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                gesture_progress_layout.setVisibility(View.VISIBLE);
                gesture_volume_layout.setVisibility(View.GONE);
                gesture_bright_layout.setVisibility(View.GONE);
                mVideoView.mMediaController.show(5000);
                playingTime = (int) mVideoView.getCurrentPosition() / 1000;
                // 视频总时长
                videoTotalTime = (int) mVideoView.getDuration() / 1000;
                geture_tv_progress_time
                        .setText(DateTools.getTimeStr(playingTime)
                                + "/"
                                + DateTools.getTimeStr(videoTotalTime));
                GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
            } else {
                // Right of the midline is volume and the midline itself or left is brightness;
                // with a width of 1080, a press at x 600 adjusts volume and one at x 540 adjusts
                // brightness.
                if (mOldX > playerWidth * 2.5 / 5.0) {// 音量
                    gesture_volume_layout.setVisibility(View.VISIBLE);
                    gesture_bright_layout.setVisibility(View.GONE);
                    gesture_progress_layout.setVisibility(View.GONE);
                    GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
                } else if (mOldX <= playerWidth * 2.5 / 5.0) {// 亮度
                    gesture_bright_layout.setVisibility(View.VISIBLE);
                    gesture_volume_layout.setVisibility(View.GONE);
                    gesture_progress_layout.setVisibility(View.GONE);
                    GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
                }
            }
        }
        // 如果每次触摸屏幕后第一次scroll是调节进度，那之后的scroll事件都处理音量进度，直到离开屏幕执行下一次操作
        if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
            // distanceX = lastScrollX - currentScrollX
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // A positive distanceX means the finger moved left; each event of at least 2 px
                // jumps back 3 seconds whatever its length, and from 2 seconds it goes to 0.
                if (distanceX >= STEP_PROGRESS) {// 左滑
                    gesture_iv_progress
                            .setImageResource(R.drawable.souhu_player_backward);
                    if (playingTime > 3) {
                        playingTime -= 3;// 每次后退3秒
                    } else
                        playingTime = 0;
                } else if (distanceX <= -STEP_PROGRESS) {// 右滑
                    gesture_iv_progress
                            .setImageResource(R.drawable.souhu_player_forward);
                    // With a 100 s video, 83 s steps to 86 s, while 84 s or later is set to 90 s;
                    // for videos shorter than 10 s the result goes negative and is clamped to 0
                    // below.
                    if (playingTime < videoTotalTime - 16) {
                        playingTime += 3;
                    } else
                        playingTime = videoTotalTime - 10;
                }
                if (playingTime < 0)
                    playingTime = 0;
                // Seeks on every qualifying event, in milliseconds; each completed seek also
                // triggers the database write in the seek-complete listener.
                mVideoView.seekTo(playingTime * 1000);
                geture_tv_progress_time
                        .setText(DateTools.getTimeStr(playingTime)
                                + "/"
                                + DateTools.getTimeStr(videoTotalTime));
            }
        } else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
            // Re-read on each event so changes made with the hardware volume keys are picked up.
            currentVolume = audiomanager
                    .getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                // A positive distanceY means the finger moved up, which raises the volume one step
                // per event, capped at maxVolume.
                if (distanceY >= STEP_VOLUME) {// 增大音量
                    if (currentVolume < maxVolume) {
                        currentVolume++;
                    }
                    gesture_iv_player_volume
                            .setImageResource(R.drawable.souhu_player_volume);
                } else if (distanceY <= -STEP_VOLUME) {// 减小音量
                    if (currentVolume > 0) {
                        currentVolume--;
                        // The silence icon is set only when the level reaches 0; raising the
                        // volume sets the normal icon again.
                        if (currentVolume == 0) {// 静音
                            gesture_iv_player_volume
                                    .setImageResource(R.drawable.souhu_player_silence);
                        }
                    }
                }
                // Integer percent: level 7 of a maximum of 15 gives 46%.
                int percentage = (currentVolume * 100) / maxVolume;
                geture_tv_volume_percentage.setText(percentage + "%");
                // 调节本机音量
                audiomanager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        currentVolume, 0);
            }
        } else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {
            gesture_iv_player_bright
                    .setImageResource(R.drawable.souhu_player_bright);
            // The system setting is on a 0 to 255 scale; 255 is the default when it cannot be
            // read.
            if (mBrightness < 0) {
                //从系统亮度开始，只调本窗口的亮度，系统设置不变
                mBrightness = Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 255);
            }
            // Pixels map one to one onto the 0 to 255 scale: moving up 20 px raises it by 20,
            // clamped at both ends.
            mBrightness += (int) distanceY;
            if (mBrightness < 0) {
                mBrightness = 0;
            } else if (mBrightness > 255) {
                mBrightness = 255;
            }

            // 获取更改的值
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            float tmpFloat = (float) mBrightness / 255;
            if (tmpFloat >= 0 && tmpFloat <= 1) {
                lp.screenBrightness = tmpFloat;
            }
            getWindow().setAttributes(lp);
            geture_tv_bright_percentage.setText((int) (lp.screenBrightness * 100)
                    + "%");
        }
        // Later scroll events in the same touch skip the mode choice and use GESTURE_FLAG.
        firstScroll = false;// 第一次scroll执行完成，修改标志
        return false;
    }

    /**
     * 单击
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    private void init() {

        // The error listener shows its toast through this shared context.
        Constant.mContext = this;
        Bundle bundle = this.getIntent().getExtras();
        // Bundle.getString returns null for a missing key; only resourceName has an empty-string
        // default.
        curResourceID = bundle.getString("resourceID");
        courseID = bundle.getString("courseID");
        videoUrl = bundle.getString("url");
        resourceName = bundle.getString("resourceName", "");

        txtBufferSize = (TextView) findViewById(R.id.txtBufferSize);

        mVideoView = (VideoView_99XB) findViewById(R.id.vv);
        mVideoView.mContext = this;
        mVideoView.SDCARD_VIDEO_DIR = ConfigUtil.GetVideoNamePrefix();
        mVideoView.setMediaController(new MediaController99XB(this));
        // The seek-complete listener later reads this ID back from the controller as the database
        // key.
        mVideoView.getMediaController().curSectionID = this.curResourceID;

        // 设置章节变更监听
        mVideoView
                .setOnChapterChangeListener(new OnChapterChangeListener() {

                    @Override
                    public void OnPlayChapter(int sectionIndex) {
                    }

                    @Override
                    public void OnChapterEnd(int duration, int modulID,
                                             String sectionID, String courseID, boolean hasNext) {
                    }

                    @Override
                    public void OnCancelConfirm() {
                        ConfirmExit();
                    }

                    @Override
                    public void OnUpdateChapterProgress() {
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
        String fileName = "";
        Util.LogD(videoUrl);
        Util.LogD(fileName);
        mVideoView.setVideoURI(Uri.parse(videoUrl));
        mVideoView.setFileName(this.resourceName);

        // Stops playback and dismisses and clears the shared progress dialog; any exception, such
        // as a dialog that is already null, is printed. Returning true marks the error as handled,
        // so MediaPlayer does not go on to call the completion listener.
        mVideoView.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    mVideoView.stopPlayback();
                    VideoView_99XB.mPD.dismiss();
                    VideoView_99XB.mPD = null;
                    Toast.makeText(Constant.mContext,
                            "", 3000)
                            .show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        });

        mVideoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Util.LogD(mVideoView.mCurrentState + "");
                if (!VideoView_99XB.isPlayError) {
                    Util.LogD("");
                }

            }
        });
        // Each completed seek, including one per progress-gesture scroll event, opens the
        // database, calls updateComplete with 0 for the current section ID, and closes it.
        mVideoView.setOnSeekCompleteListener(new OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // update complete

                CommonDAO dao = CommonDAO
                        .getInstance(VideoView2017_For99XB.this);
                dao.openWrite();
                dao.updateComplete(mVideoView.getMediaController().curSectionID, 0);
                dao.close();

            }
        });

        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the source is ready, any leftover buffering text is hidden.
                txtBufferSize.setVisibility(View.GONE);

            }
        });

        mVideoView.setOnInfoListener(new OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start pauses playback and sets isBuffering; buffering end clears it,
                // resumes and hides the text. Returning true marks the info event as handled.
                switch (what) {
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
                return true;
            }
        });

        mVideoView.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // The format resource receives the buffered percent as its argument.
                if (isBuffering) {
                    if (txtBufferSize.getVisibility() == View.GONE) {
                        txtBufferSize.setVisibility(View.VISIBLE);
                    }
                    txtBufferSize.setText(String.format(
                            getString(R.string.video_msg_buffer), percent));
                }
            }
        });

    }

    /**
     * 确认是否退出播放
     */
    public void ConfirmExit() {
        // Pauses before the dialog opens so the video does not run behind it; the cancel button
        // resumes it.
        mVideoView.pause();
        // 開啟對話框
        AlertDialog.Builder ad = new AlertDialog.Builder(
                VideoView2017_For99XB.this);
        ad.setTitle(R.string.video_dialog_exit_title);

        ad.setPositiveButton(R.string.common_dialog_confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        try {
                            if (!VideoView.isPlayError) {
                                // Stopping cancels the AsyncTask, and a cancelled task runs
                                // onCancelled instead of onPostExecute, so curPlayTime keeps its
                                // count for the broadcast below instead of being reset to 1.
                                stopTimer();

                            }

                            // finish only schedules the activity's end, so the fields read for the
                            // broadcast are still available.
                            finish();
                            if (!VideoView.isPlayError) {
                                 Intent myie = new
                                       Intent("uploadSection");
                                 myie.putExtra("play_time", curPlayTime);
                                myie.putExtra("resourceID", curResourceID);
                                 getApplicationContext().sendBroadcast(myie);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });

        ad.setNegativeButton(R.string.common_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {

                        // Resumes only when no playback error has been flagged.
                        if (!VideoView_99XB.isPlayError) {
                            mVideoView.start();
                        }

                    }

                });

        ad.show();
    }

    public void updateComplete(int isComplete) {
        if (VideoView_99XB.isPlayError) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The null check covers a change that arrives before init has found the view; the layout
        // is reset with arguments 1 and 0 before the change is passed on.
        if (mVideoView != null)
        {
            mVideoView
                    .setVideoLayout(1, 0);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Playback and the timer are both stopped here; any exception is printed so teardown
            // does not fail.
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
            this.stopTimer();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 停止定时器
    public void stopTimer() {
        try {
            Util.LogD("");
            // isRun is cleared first, so the loop stops at its next check even if cancel fails.
            // cancel(false) does not interrupt the sleep, so the loop ends within about a second.
            // Calling this again is harmless, because timer becomes null.
            this.isRun = false;
            if (timer != null && timer.isCancelled() == false) {
                timer.cancel(false);
            }
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 定时器
    public void startTimer() {

        // Keeps at most one running timer: a new one is made only when there is none or the old
        // one was cancelled. THREAD_POOL_EXECUTOR keeps it from waiting behind other AsyncTasks on
        // the default serial executor.
        if (timer == null || timer.isCancelled()) {
            this.isRun = true;
            Util.LogD("");
            timer = new AsyncTimer();
            timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Non-static inner task that reads and writes the activity's fields directly from its
     * background thread.
     */
    class AsyncTimer extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the loop starts, so each new timer counts from 1 with
            // buffering cleared.
            oldTime = "";
            curPlayTime = 1;
            isBuffering = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 播放中且未缓冲时，每秒累计一次播放时间

            while (isRun && !isCancelled()) {

                try {
                    // Counts one second only while playing, not buffering and with a non-empty
                    // resource ID: 10 s of playback that includes 3 s of buffering takes
                    // curPlayTime from 1 to 8. Any exception, including an interrupted sleep, is
                    // printed and the loop goes on.
                    if (mVideoView.isPlaying() && !curResourceID.equals("") && !isBuffering) {

                        curPlayTime = curPlayTime + 1;

                        Util.LogD(curPlayTime + "");
                    }

                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs only when the loop ended without cancellation; the count is then reset to 1.
            curPlayTime = 1;
            Util.LogD("post");
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel, which leaves curPlayTime at its counted
            // value.
            super.onCancelled();
            Util.LogD("");
        }

    }
}
