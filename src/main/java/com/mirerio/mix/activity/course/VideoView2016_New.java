/*
 * Plays a course's video sections full screen, choosing the first one from the intent extras and
 * the shared GlobalData.listSection, then moving between sections through the chapter-change
 * listener on the custom video view. Touch events on the video area go through onTouch, which
 * toggles the media controls for short taps and passes other events to a GestureDetector. The
 * first scroll of each touch chooses progress, volume or brightness, and later scrolls keep that
 * choice until the finger lifts. A background AsyncTimer counts seconds of unbuffered playback
 * into curPlayTime. UploadProgress pads that count and writes it with the play position to the
 * local database before a section change or exit.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanraTro.R;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityCourseSection;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateTools;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.videoview.OnChapterChangeListener;
import com.mirerio.videoview.VideoView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the touch listener for both the controller view and the video layout, and as the
 * listener for gestureDetector, so the gesture callbacks below only see events that onTouch hands
 * on.
 */
public class VideoView2016_New extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private AudioManager audiomanager;
    private VideoView mVideoView;
    /**
     * Read from the intent extras and passed to ListSectionRunTime whenever progress is written.
     */
    private String courseID = "";

    /**
     * Id of the section now playing; playChapter replaces it, and UploadProgress does nothing
     * while it is empty.
     */
    private String curSectionID = "";

    /**
     * Position in the filtered list of sections whose type is 1, not in GlobalData.listSection;
     * kept equal to the media controller's curChapterIndex.
     */
    private int curChapterIndex = 0;

    /**
     * Music stream range and level; currentVolume is re-read at every volume scroll so changes
     * made with the hardware keys are not overwritten.
     */
    private int maxVolume, currentVolume;

    /**
     * Assigned only in init; UploadProgress takes its length for the padding and the timer checks
     * its id before counting.
     */
    private EntityCourseSection curSection;

    private TextView txtBufferSize;

    /**
     * -1 means not read yet; the first brightness scroll loads the system setting, and the 0 to
     * 255 value then carries over to later gestures.
     */
    private int mBrightness = -1;

    private GestureDetector gestureDetector;

    private RelativeLayout layout_video, root_layout;

    private RelativeLayout gesture_volume_layout;

    private RelativeLayout gesture_bright_layout;

    private RelativeLayout gesture_progress_layout;

    private TextView geture_tv_progress_time, tv_playing_time, tv_total_time;

    private TextView geture_tv_volume_percentage;

    private TextView geture_tv_bright_percentage;

    private ImageView gesture_iv_progress;

    private ImageView gesture_iv_player_volume;

    private ImageView gesture_iv_player_bright;

    /**
     * Set in onDown and cleared at the end of onScroll, so the gesture mode is chosen only once
     * per touch.
     */
    private boolean firstScroll = false;

    /**
     * 1-进度修改，2-音量(声音)修改，3-亮度修改
     */
    private int GESTURE_FLAG = 0;

    private static final int GESTURE_MODIFY_PROGRESS = 1;

    private static final int GESTURE_MODIFY_VOLUME = 2;

    private static final int GESTURE_MODIFY_BRIGHT = 3;

    /**
     * A callback whose horizontal distance reaches 2 pixels seeks exactly 3 seconds, however far
     * past 2 the finger moved.
     */
    private static final float STEP_PROGRESS = 2f;// 设置进度滑动时的步长，避免每次滑动都改变，导致改变过快

    /**
     * A callback whose vertical distance reaches 2 pixels changes the volume by exactly one step.
     */
    private static final float STEP_VOLUME = 2f;// 协调音量滑动时的步长，避免每次滑动都改变，导致改变过快

    /**
     * playingTime and videoTotalTime are in seconds; playerWidth and playerHeight stay 0 until the
     * first layout pass measures root_layout.
     */
    private int playingTime, videoTotalTime, playerWidth, playerHeight;

    /**
     * Seconds counted by AsyncTimer, starting at 1; written on the background thread and read on
     * the UI thread.
     */
    public int curPlayTime = 1;

    public String oldTime = "";

    public boolean isRun = true;

    /**
     * Set by the info listener; while true the timer stops counting and the buffering update
     * listener shows its percentage.
     */
    public boolean isBuffering = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must be requested before setContentView, or Android throws when the title feature is
        // changed after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display on for as long as this window is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.newvideo_activity_videoview);

        init();

        // init returns before assigning mVideoView when no section exists, so gesture setup is
        // skipped for an activity that is already finishing.
        if (!isFinishing())
            initGesture();

    }

    /**
     * Must run after init because it reaches into mVideoView.mMediaController; it wires both touch
     * targets to onTouch and records the volume range.
     */
    private void initGesture() {
        mVideoView.mMediaController.setOnTouchListener(this);
        root_layout = (RelativeLayout) this.findViewById(R.id.root_layout);
        layout_video = (RelativeLayout) this.findViewById(R.id.layout_video2);
        gesture_volume_layout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
        gesture_bright_layout = (RelativeLayout) findViewById(R.id.gesture_bright_layout);
        gesture_progress_layout = (RelativeLayout) findViewById(R.id.gesture_progress_layout);
        geture_tv_progress_time = (TextView) findViewById(R.id.geture_tv_progress_time);

        geture_tv_volume_percentage = (TextView) findViewById(R.id.geture_tv_volume_percentage);

        geture_tv_bright_percentage = (TextView) findViewById(R.id.geture_tv_bright_percentage);
        gesture_iv_progress = (ImageView) findViewById(R.id.gesture_iv_progress);
        gesture_iv_player_volume = (ImageView) findViewById(R.id.gesture_iv_player_volume);
        gesture_iv_player_bright = (ImageView) findViewById(R.id.gesture_iv_player_bright);
        gestureDetector = new GestureDetector(this, this);
        // Being long-clickable makes the layout's own touch handling consume ACTION_DOWN, so move
        // and up events keep arriving even though onDown returns false.
        layout_video.setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
        layout_video.setOnTouchListener(this);

        audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Views have no size until laid out, so the size is read on the first global layout and
        // the listener removes itself to run once; before that, a vertical scroll starting at any
        // x above 0 counts as volume.
        ViewTreeObserver viewObserver = root_layout.getViewTreeObserver();
        viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                root_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                playerWidth = root_layout.getWidth();
                playerHeight = root_layout.getHeight();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean result = false;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            GESTURE_FLAG = 0;// 手势结束
            gesture_volume_layout.setVisibility(View.GONE);
            gesture_bright_layout.setVisibility(View.GONE);
            gesture_progress_layout.setVisibility(View.GONE);
        }
        // 解决事件冲突的问题
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            System.err.println("ACTION_UP");
            x2 = event.getX();
            y2 = event.getY();
            if (Math.abs(x1 - x2) < 60 && Math.abs(y1 - y2) < 60) {
                if (mVideoView.isInPlaybackState() && mVideoView.mMediaController != null) {
                    mVideoView.toggleMediaControlsVisiblity();
                }
            } else {
                result = true;
            }
        } else {
            result = gestureDetector.onTouchEvent(event);
        }

        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        firstScroll = true;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float mOldX = e1.getX();
        float mOldY = e1.getY();
        int y = (int) e2.getRawY();

        if (firstScroll) {// 以触摸屏幕的手势为准，初始化
            // Equal distances on both axes choose progress; the controller is shown for 5 seconds
            // and the seek start is taken from the player's current position.
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                gesture_progress_layout.setVisibility(View.VISIBLE);
                gesture_volume_layout.setVisibility(View.GONE);
                gesture_bright_layout.setVisibility(View.GONE);
                mVideoView.mMediaController.show(5000);
                playingTime = (int) mVideoView.getCurrentPosition() / 1000;
                videoTotalTime = (int) mVideoView.getDuration() / 1000;
                geture_tv_progress_time.setText(DateTools.getTimeStr(playingTime) + "/" + DateTools.getTimeStr(videoTotalTime));
                GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
            } else {
                // 音量
                if (mOldX > playerWidth * (2.5) / 5) {
                    gesture_volume_layout.setVisibility(View.VISIBLE);
                    gesture_bright_layout.setVisibility(View.GONE);
                    gesture_progress_layout.setVisibility(View.GONE);
                    GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
                }
                // 亮度
                else if (mOldX <= playerWidth * (2.5) / 5) {
                    gesture_bright_layout.setVisibility(View.VISIBLE);
                    gesture_volume_layout.setVisibility(View.GONE);
                    gesture_progress_layout.setVisibility(View.GONE);
                    GESTURE_FLAG = GESTURE_MODIFY_BRIGHT;
                }
            }
        }

        // 如果每次触摸屏幕后第一次scroll是调节进度，那之后的scroll事件都处理进度，直到离开屏幕执行下一次操作
        if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {// 横向移动大于纵向移动
                // Backward steps stop at 0; for example, playingTime 2 becomes 0 instead of -1.
                if (distanceX >= STEP_PROGRESS) {// 快退，用步长控制改变速度，可微调
                    gesture_iv_progress.setImageResource(R.drawable.souhu_player_backward);
                    if (playingTime > 3) {// 避免为负
                        playingTime -= 3;
                    } else {
                        playingTime = 0;
                    }
                } else if (distanceX <= -STEP_PROGRESS) {// 快进
                    gesture_iv_progress.setImageResource(R.drawable.souhu_player_forward);
                    // With a 600-second video, 583 moves to 586, but anything from 584 up is set
                    // to 590, ten seconds before the end.
                    if (playingTime < videoTotalTime - 16)// 避免超过总时长
                        playingTime += 3;
                    else
                        playingTime = videoTotalTime - 10;
                }
                // Catches the case where videoTotalTime minus 10 is negative; a 5-second video
                // would otherwise get -5.
                if (playingTime < 0) {
                    playingTime = 0;
                }
                // Every qualifying callback seeks the player straight away, which in turn fires
                // the seek-complete listener that resets the section's completion.
                mVideoView.seekTo(playingTime * 1000);
                geture_tv_progress_time.setText(DateTools.getTimeStr(playingTime) + "/" + DateTools.getTimeStr(videoTotalTime));
            }
        } else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
            currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (Math.abs(distanceY) > Math.abs(distanceX)) {// 当纵向移动大于横向移动时。注意，Y轴的坐标是以手机顶部为起点的，注意
                if (distanceY >= STEP_VOLUME) {// 音量调大,注意横屏时的坐标体系,尽管左上角是原点，但是横向向右滑动，y的值是负的
                    if (currentVolume < maxVolume) {
                        currentVolume++;
                    }
                    // The normal icon is restored only when raising; the silence icon is set when
                    // lowering reaches 0.
                    gesture_iv_player_volume.setImageResource(R.drawable.souhu_player_volume);
                } else if (distanceY <= -STEP_VOLUME) {// 音量调小
                    if (currentVolume > 0) {
                        currentVolume--;
                        if (currentVolume == 0) {// 静音，设定静音独有的图片
                            gesture_iv_player_volume.setImageResource(R.drawable.souhu_player_silence);
                        }
                    }
                }
                // Integer percentage of the stream range; with maxVolume 15 and currentVolume 7 it
                // shows 46%.
                int percentage = (currentVolume * 100) / maxVolume;
                geture_tv_volume_percentage.setText(percentage + "%");
                // Flag 0 changes the level without showing the system volume panel.
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
        } else if (GESTURE_FLAG == GESTURE_MODIFY_BRIGHT) {
            gesture_iv_player_bright.setImageResource(R.drawable.souhu_player_bright);
            // SCREEN_BRIGHTNESS runs from 0 to 255; 255 is used if the setting can't be read.
            if (mBrightness < 0) {
                // 从系统亮度开始，只调本窗口的亮度，系统设置不变
                mBrightness = android.provider.Settings.System.getInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
            }
            // The raw pixel distance is added directly, so a 30-pixel upward move raises the value
            // by 30 before clamping to 0..255.
            mBrightness += (int) distanceY;
            if (mBrightness < 0) {
                mBrightness = 0;
            } else if (mBrightness > 255) {
                mBrightness = 255;
            }

            WindowManager.LayoutParams wl = getWindow().getAttributes();
            // Converts to the window's 0 to 1 scale; 128 gives 0.50 and shows 50%. Only this
            // window changes, not the system setting.
            float tmpFloat = mBrightness / 255.0f;
            if (tmpFloat >= 0 && tmpFloat <= 1) {
                wl.screenBrightness = tmpFloat;
            }
            getWindow().setAttributes(wl);
            geture_tv_bright_percentage.setText((int) (wl.screenBrightness * 100) + "%");
        }
        // Returning false leaves the scroll unconsumed, so the event's outcome still rests on
        // onTouch.
        firstScroll = false;// 第一次scroll执行完成，修改标志
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Looks up the requested section in GlobalData.listSection, or uses the first entry when the
     * id equals UUID_EMPTY. It then builds the chapter list, attaches the media controller and
     * listeners, and starts loading the section's video at its saved location.
     */
    private void init() {
        // Later toasts and other code that reads Constant.mContext use this activity as their
        // context.
        Constant.mContext = VideoView2016_New.this;
        Bundle bundle = this.getIntent().getExtras();
        curSectionID = bundle.getString("sectionID");
        courseID = bundle.getString("courseID");
        if (curSectionID.equals(WebserviceMethodFactory.UUID_EMPTY)) {
            // With no sections, the activity shows a toast and ends before any view is looked up.
            if (GlobalData.listSection.size() == 0) {
                Util.createToast(Constant.mContext, R.string.video_msg_no_chapter, 3000).show();
                Util.finishActivity(VideoView2016_New.this);
                return;
            } else {
                curSectionID = GlobalData.listSection.get(0).getSectionID();
                curSection = GlobalData.listSection.get(0);
            }
        } else {
            if (GlobalData.listSection.size() != 0) {
                for (int i = 0; i < GlobalData.listSection.size(); i++) {
                    if (curSectionID.equals(GlobalData.listSection.get(i).getSectionID())) {
                        curSection = GlobalData.listSection.get(i);
                        break;
                    }
                }
            } else {
                Util.createToast(Constant.mContext, R.string.video_msg_no_chapter, 3000).show();
                Util.finishActivity(VideoView2016_New.this);
                return;
            }

        }

        // Only sections of type 1 become chapters; if the list's types are 2, 1, 1 and the current
        // section is the third entry, curChapterIndex becomes 1. The match uses reference equality
        // with curSection.
        ArrayList<org.json.JSONObject> jsonChapterList = new ArrayList<org.json.JSONObject>();
        for (int i = 0; i < GlobalData.listSection.size(); i++) {
            if (GlobalData.listSection.get(i).getSectionType() == 1) {
                if (GlobalData.listSection.get(i) == curSection) curChapterIndex = jsonChapterList.size();
                jsonChapterList.add(GlobalData.listSection.get(i).getJsonData());
            }
        }

        txtBufferSize = (TextView) this.findViewById(R.id.txtBufferSize);
        mVideoView = (VideoView) this.findViewById(R.id.vv);
        mVideoView.mContext = this;

        mVideoView.SDCARD_VIDEO_DIR = ConfigUtil.GetVideoNamePrefix();

        mVideoView.setChapterArrayList(jsonChapterList);

        // The controller must be set before its index and section id are written on the next
        // lines.
        mVideoView.setMediaController(new com.mirerio.videoview.MediaController(this));
        mVideoView.getMediaController().curChapterIndex = curChapterIndex;

        mVideoView.getMediaController().curSectionID = curSection.getSectionID();
        // Routes the view's chapter events to this activity: previous, next or reload, the exit
        // dialog, the progress bars, and the timer; chapter-end events are ignored.
        mVideoView.setOnChapterChangeListener(new OnChapterChangeListener() {
            @Override
            public void OnPlayChapter(int playType) {
                playChapter(playType);
            }

            @Override
            public void OnChapterEnd(int orderNum, int runTime, String sectionID, String courseID, boolean isComplete) {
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

        // Splits ScoHref at its last slash and encodes only the file name; URLEncoder turns spaces
        // into plus signs, which are replaced by %20 for a path, so "a b.mp4" becomes "a%20b.mp4".
        // With no slash the prefix is empty and the whole value is encoded.
        String url = curSection.getScoHref().substring(0, curSection.getScoHref().lastIndexOf("/") + 1);
        String fileName = curSection.getScoHref().substring(curSection.getScoHref().lastIndexOf("/") + 1);

        Util.LogD(url);
        Util.LogD(fileName);

        mVideoView.setVideoURI(Uri.parse(url + URLEncoder.encode(fileName).replaceAll("\\+", "%20")));

        // Resumes from the stored location in seconds unless the section is already marked
        // completed.
        if (curSection.getLocation() >= 0 && !curSection.getRunStatus().equals("completed")) {

            mVideoView.seekTo(curSection.getLocation() * 1000);
        }

        // Returning true marks the error handled, so MediaPlayer does not go on to call the
        // completion listener.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    mVideoView.stopPlayback();
                    VideoView.mPD.dismiss();
                    VideoView.mPD = null;
                    Toast.makeText(Constant.mContext, "", 3000).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // A normal end marks the section complete and advances to the next chapter; nothing
        // happens when the view has flagged a play error.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Util.LogD(mVideoView.mCurrentState + "");
                if (!VideoView.isPlayError) {
                    Util.LogD("");
                    updateComplete(1);
                    playChapter(1);
                }
            }
        });

        // Every finished seek marks the controller's current section as not complete in the
        // database.
        mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                CommonDAO dao = CommonDAO.getInstance(VideoView2016_New.this);
                dao.openWrite();
                dao.updateComplete(mVideoView.getMediaController().curSectionID, 0);
                dao.close();
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                txtBufferSize.setVisibility(View.GONE);
            }
        });

        // Playback is paused while the player buffers and restarted when buffering ends;
        // isBuffering also stops the timer from counting during that time.
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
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

        // Percent updates are shown only between buffering start and end; other updates are
        // ignored.
        mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (isBuffering) {
                    if (txtBufferSize.getVisibility() == View.GONE)
                        txtBufferSize.setVisibility(View.VISIBLE);
                    txtBufferSize.setText(String.format(getString(R.string.video_msg_buffer), percent));
                }
            }
        });
    }

    /**
     * Down and up coordinates shared between ACTION_DOWN and ACTION_UP in onTouch.
     */
    float x1 = 0;

    float x2 = 0;

    float y1 = 0;

    float y2 = 0;

    /**
     * 确定退出
     */
    public void ConfirmExit() {
        // Playback is paused while the dialog is open; cancelling resumes it unless a play error
        // was flagged.
        mVideoView.pause();

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.video_dialog_exit_title);

        ad.setPositiveButton(R.string.common_dialog_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                try {
                    // On confirm, progress is written and the timer stopped before finishing; with
                    // a play error only finish runs, so no progress is saved and no broadcast is
                    // sent.
                    if (!VideoView.isPlayError) {
                        UploadProgress(true);
                        stopTimer();
                        GlobalData.lastPlaySectionID = curSectionID;
                    }
                    finish();

                    if (!VideoView.isPlayError) {
                        // Sent through the application context because this activity has already
                        // been told to finish.
                        getApplicationContext().sendBroadcast(new Intent("uploadSection"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ad.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                if (!VideoView.isPlayError) {
                    mVideoView.start();
                }

            }
        });
        ad.show();
    }

    /**
     * 更新课件进度
     */
    public void updateChapterProgress() {

        // Walks the rows in the controller's chapter list, each tagged with its section's
        // JSONObject. The current section's percentage includes the unsaved curPlayTime, while
        // other sections pass 0.
        CommonDAO dao = CommonDAO.getInstance(this);
        try {
            dao.openRead();
            for (int i = 0; i < mVideoView.getMediaController().layoutScroll.getChildCount(); i++) {

                LinearLayout tmp = (LinearLayout) mVideoView.getMediaController().layoutScroll.getChildAt(i);
                ImageView imgProgressBlock1 = (ImageView) tmp.findViewById(R.id.imgProgressBlock1);
                LinearLayout layProgress = (LinearLayout) tmp.findViewById(R.id.imgProgress);
                ImageView imgProgressComplete = (ImageView) tmp.findViewById(R.id.imgProgressComplete);

                String secID = ((org.json.JSONObject) tmp.getTag()).optString("SectionID", "").toString();
                double percent = 0.0;
                if (curSectionID.equals(secID)) {
                    percent = dao.getChapterPercent(secID, curPlayTime);
                } else {
                    percent = dao.getChapterPercent(secID, 0);
                }

                // A percentage of 1 or more shows the completed mark; otherwise the bar width is
                // percent times 53 pixels, so 0.4 gives 21.
                if (percent >= 1.0) {
                    layProgress.setVisibility(View.GONE);
                    imgProgressComplete.setVisibility(View.VISIBLE);
                } else {
                    layProgress.setVisibility(View.VISIBLE);
                    imgProgressComplete.setVisibility(View.GONE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgProgressBlock1.getLayoutParams();
                    lp.width = (int) (100.0 * percent * 0.53);
                    imgProgressBlock1.setLayoutParams(lp);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the read handle is released even if a row lookup throws.
            dao.close();
        }
    }

    /**
     * Called with 1 when playback completes and with 0 when a new section starts; skipped after a
     * play error.
     */
    public void updateComplete(int isComplete) {
        if (!VideoView.isPlayError) {
            CommonDAO dao = CommonDAO.getInstance(this);
            dao.openWrite();
            dao.updateSectionComplete(curSectionID, isComplete);// 设置是否已经完成
            dao.close();
        }
    }

    /**
     * 提交当前的学习进度
     */
    public void UploadProgress(boolean isCloseActivity) {
        // Nothing is written for an empty section id, for example before init has picked a
        // section.
        if (curSectionID.equals("")) {
            return;
        }
        // 播放时长
        int runTime = curPlayTime;

        // 位置
        int location = (int) (mVideoView.getCurrentPosition() / 1000);

        // 总时长
        int playLength = (int) curSection.getSecLength();
        // 追加时长：总时长的3%，至少3秒
        int addSecond = 3;

        // Padding is 3% of the section length with a floor of 3 seconds: 600 gives 18, 60 gives 1
        // and so 3, and a length of 0 keeps 3.
        if (playLength > 0) {
            addSecond = (int) (playLength * 3 / 100);
            if (addSecond < 3) {
                addSecond = 3;
            }
            Util.LogD(addSecond + "");
        }

        Util.LogD(curSectionID + "," + location + "," + runTime);
        runTime = runTime + addSecond;
        Util.LogD(curSectionID + "," + location + "," + runTime);

        CommonDAO dao = CommonDAO.getInstance(this);
        List<EntityCourseSection> listSection = new ArrayList<EntityCourseSection>();
        try {

            dao.openWrite();

            // Stores the position in seconds and the padded run time, then calls
            // ListSectionRunTime for the course and section.
            dao.updateSectionLocationAndRunTime(curSectionID, location, runTime);
            dao.ListSectionRunTime(courseID, curSectionID);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dao.close();
        }
    }

    /**
     * 更新视频课程
     *
     * @param flag 0-上一节，1-下一节，-1-当前节
     */
    public void playChapter(int flag) {
        // flag 0 moves back and 1 moves forward, each only when the index is not already at that
        // end; -1 reloads the current chapter. Any other value, or an end of the list, does
        // nothing.
        if (!VideoView.isPlayError) {
            boolean isPrepared = false;

            if (flag == 0) {
                // 判断当前播放节点是否为第一节
                // 非第一节
                if (curChapterIndex > 0) {
                    curChapterIndex--;
                    mVideoView.getMediaController().curChapterIndex = curChapterIndex;
                    isPrepared = true;
                }
            } else if (flag == 1) {
                // Bounded by the video view's static chapter list.
                if (curChapterIndex < VideoView.curChapterList.size() - 1) {
                    curChapterIndex++;
                    mVideoView.getMediaController().curChapterIndex = curChapterIndex;
                    isPrepared = true;
                }
            } else if (flag == -1) {
                isPrepared = true;
            }
            // 跳转与继续播放
            if (isPrepared) {
                // Taken back from the controller so a reload uses the controller's index.
                curChapterIndex = mVideoView.getMediaController().curChapterIndex;

                // 提交当前进度
                UploadProgress(false);

                org.json.JSONObject jObj = VideoView.curChapterList.get(curChapterIndex);
                // The stored location is a double in seconds, truncated here.
                long m_Location = (long) jObj.optDouble("Location", 0);
                boolean m_IsComplete = "completed".equals(jObj.optString("RunStatus", ""));

                try {
                    mVideoView.stopPlayback();
                    Util.LogD("isvalid:" + mVideoView.isValid());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Constant.mContext, "", 5000).show();
                }
                try {
                    // Records in the view's static flag whether the chapter menu was open when the
                    // section changed.
                    VideoView.isShowChapterMenu = (mVideoView.getMediaController().layout_scroll_out.getVisibility() == View.VISIBLE);

                    curSectionID = jObj.optString("SectionID", "");
                    mVideoView.getMediaController().curSectionID = curSectionID;

                    // 更新完成状态
                    this.updateComplete(0);
                    mVideoView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    String allUrl = jObj.optString("ScoHref", "");
                    String url = allUrl.substring(0, allUrl.lastIndexOf("/") + 1);
                    String fileName = allUrl.substring(allUrl.lastIndexOf("/") + 1);

                    Util.LogD(url);
                    Util.LogD(fileName);

                    mVideoView.setVideoURI(Uri.parse(url + URLEncoder.encode(fileName).replaceAll("\\+", "%20")));

                    // Starts the new section's play count from 1, matching the timer's own
                    // starting value.
                    curPlayTime = 1;
                    if (m_Location >= 0 && !m_IsComplete) {
                        mVideoView.seekTo(m_Location * 1000);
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
            // Re-applies the video layout after rotation or another configuration change.
            mVideoView.setVideoLayout(1, 0);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Stops playback and the timer; progress is not written here, only in ConfirmExit and
        // playChapter.
        super.onDestroy();

        try {
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }

            stopTimer();

            System.gc();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopTimer() {
        try {
            Util.LogD("");
            // Clearing isRun lets the background loop end within about a second; cancel(false)
            // does not interrupt its sleep.
            this.isRun = false;

            if (timer != null && !timer.isCancelled())
                timer.cancel(false);

            // An AsyncTask can run only once, so the field is cleared and startTimer builds a new
            // instance.
            timer = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startTimer() {
        // Does nothing while a timer is still running, so repeated start events can't create two
        // counting loops.
        if (timer == null || timer.isCancelled()) {
            this.isRun = true;
            Util.LogD("");
            timer = new AsyncTimer();
            // Runs on the thread pool so the endless loop doesn't block AsyncTasks that use the
            // serial executor.
            timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private AsyncTimer timer = null;

    /**
     * 定时任务
     */
    class AsyncTimer extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the loop and resets the play count and buffering flag.
            super.onPreExecute();
            oldTime = "";
            curPlayTime = 1;
            isBuffering = false;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // 播放中且未缓冲时，每秒累计一次播放时长
            while (isRun && !isCancelled()) {
                try {
                    // Counts only while the video plays, a section id is set, and no buffering is
                    // under way; ten seconds with two of buffering leave curPlayTime at 9.
                    if (mVideoView.isPlaying() && !curSection.getSectionID().equals("") && !isBuffering) {
                        curPlayTime++;
                        Util.LogD(curPlayTime + "");
                    }
                    // Any exception, including an interrupt, is printed and the loop goes on to
                    // check isRun again.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            // AsyncTask calls this only when the loop ends without cancel; after stopTimer,
            // onCancelled runs instead and curPlayTime keeps its value.
            super.onPostExecute(result);
            curPlayTime = 1;
            Util.LogD("post");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Util.LogD("");
        }
    }

}
