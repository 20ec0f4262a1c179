/*
 * Plays a course's video sections full screen, building a playlist from the shared
 * GlobalData.listSection entries of section type 1 and moving through it when the user asks or
 * when a video ends. Chapter switches, progress refresh, the exit prompt and timer start and stop
 * all arrive through the video view's OnChapterChangeListener callbacks. A background AsyncTimer
 * adds one to curPlayTime each second while video plays and is not buffering. UploadProgress
 * stores that count and the playback position through CommonDAO, and each DAO use is wrapped in an
 * open/close pair.
 */
package com.mirerio.mix.activity.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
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
import com.mirerio.videoview.MediaController;
import com.mirerio.videoview.OnChapterChangeListener;
import com.mirerio.videoview.VideoView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 视频播放
 */
public class VideoView2016 extends Activity {

    private VideoView mVideoView;
    private TextView txtBufferSize;

    /**
     * Section found in GlobalData.listSection during init; it stays null when no entry matches the
     * requested ID, and then the player is never set up.
     */
    private EntityCourseSection curSection;
    private String courseID = "";
    /**
     * ID of the section now playing; it is replaced on every chapter switch and keys every
     * database write.
     */
    private String curSectionID = "";

    /**
     * Index into the filtered playlist of type 1 sections, not into GlobalData.listSection; it is
     * mirrored into the MediaController's own curChapterIndex.
     */
    private int curChapterIndex = 0;
    private AsyncTimer timer;
    /**
     * Seconds of real playback counted by AsyncTimer, starting at 1 and reset to 1 on each chapter
     * switch.
     */
    public int curPlayTime = 1;
    public String oldTime = "";
    /**
     * Loop flag read by the timer's background thread; stopTimer clears it so the loop ends at its
     * next check.
     */
    public boolean isRun = true;
    /**
     * Set while the player reports buffering; it stops the timer from counting and lets the buffer
     * percentage show.
     */
    public boolean isBuffering = false;

    /**
     * 设置是否开启屏幕锁定功能
     * @param enabled
     */
    public void setLockPatternEnabled(boolean enabled){
        // Passes the fixed system key through setBoolean; onCreate calls this with false.
        setBoolean("lock_pattern_autolock", enabled);
    }
 
    /**
     * Settings.System stores the flag as an integer, so true is written as 1 and false as 0.
     */
    private void setBoolean(String systemSettingKey, boolean enabled){
        Settings.System.putInt(getContentResolver(),
            systemSettingKey,
            enabled ? 1 : 0);
    }

	@Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keeps the screen from dimming or locking while the window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLockPatternEnabled(false);

		setContentView(R.layout.newvideo_activity_videoview);
        
        Window _window = getWindow();
        WindowManager.LayoutParams params = _window.getAttributes();
        
        //设置隐藏底部虚拟按键
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // The changed params only take effect once they are set back on the window.
        _window.setAttributes(params);
        
		// init runs after setContentView because it looks views up by ID.
		init();
	}
	
	/**
	 * Requires intent extras with sectionID and courseID; a missing sectionID would make the
	 * equals call below throw.
	 */
	private void init() {
        Constant.mContext = this;
        Bundle bundle = getIntent().getExtras();

        curSectionID = bundle.getString("sectionID");
        courseID = bundle.getString("courseID");
        // 1.取当前选择的章节
        if (curSectionID.equals(WebserviceMethodFactory.UUID_EMPTY)) {
            if (GlobalData.listSection.size() == 0) {
                Util.createToast(Constant.mContext, R.string.video_msg_no_chapter, 3000).show();
                Util.finishActivity(this);
                return;
            } else {
                // 默认播放第一个章节
                curSectionID = GlobalData.listSection.get(0).getSectionID();
                curSection = GlobalData.listSection.get(0);
            }

        } else {
            if (GlobalData.listSection.size() == 0) {
                Util.createToast(Constant.mContext, R.string.video_msg_no_chapter, 3000).show();
                Util.finishActivity(this);
                return;
            } else {
                // Linear search by ID; if nothing matches, curSection stays null and the else
                // branch at the end of init runs.
                for (int i = 0; i < GlobalData.listSection.size(); i++) {
                    if (curSectionID.equals(GlobalData.listSection.get(i).getSectionID())) {
                        curSection = GlobalData.listSection.get(i);
                        break;
                    }
                }
            }
        }

        if (curSection != null) {
            // 构造播放列表
            ArrayList<JSONObject> jsonChapterList = new ArrayList<JSONObject>();
            for (int i = 0; i < GlobalData.listSection.size(); i++) {
                if (GlobalData.listSection.get(i).getSectionType() == 1) {
                    // Reference comparison; the index is taken before the add, so for types
                    // [2,1,1] with curSection third, the list already holds one entry and
                    // curChapterIndex becomes 1.
                    if (GlobalData.listSection.get(i) == curSection) curChapterIndex = jsonChapterList.size();
                    jsonChapterList.add(GlobalData.listSection.get(i).getJsonData());
                }
            }


            txtBufferSize = (TextView) findViewById(R.id.txtBufferSize);
            mVideoView = (VideoView) findViewById(R.id.vv);
            mVideoView.mContext = this;
            mVideoView.SDCARD_VIDEO_DIR = ConfigUtil.GetVideoNamePrefix();
            mVideoView.setChapterArrayList(jsonChapterList);
            mVideoView.setMediaController(new MediaController(this));
            // The controller gets the same index and section ID, because playChapter and the DAO
            // callbacks read them back from the controller.
            mVideoView.getMediaController().curChapterIndex = curChapterIndex;
            mVideoView.getMediaController().curSectionID=curSection.getSectionID();


            mVideoView.setOnChapterChangeListener(new OnChapterChangeListener() {
                @Override
                public void OnPlayChapter(int type) {
                    playChapter(type);
                }

                @Override
                public void OnChapterEnd(int curLocation, int curPlayTime,
                                         String curSectionID, String curCourseID, boolean iscomplete) {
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

            // Splits scoHref at the last slash, so "a/b/c d.mp4" gives url "a/b/" and name "c
            // d.mp4"; with no slash, lastIndexOf is -1, url is empty and name is the whole string.
            String url = curSection.getScoHref().substring(0, curSection.getScoHref().lastIndexOf("/") + 1);
            String name = curSection.getScoHref().substring(curSection.getScoHref().lastIndexOf("/") + 1);
            Util.LogD(url);
            Util.LogD(name);
            // 编码文件名中的特殊字符
            mVideoView.setVideoURI(Uri.parse(url + URLEncoder.encode(name).replaceAll("\\+","%20")));
            // 是否从上次播放处开始播放，如果未完成，则设置播放位置
            if (curSection.getLocation()>=0 && !curSection.getRunStatus().equals("completed")) {
                // Location is stored in seconds and seekTo takes milliseconds, so a location of 90
                // seeks to 90000.
                mVideoView.seekTo(curSection.getLocation() * 1000);
            }

            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Stops playback and clears the shared progress dialog; if mPD is already null
                    // the exception is caught and printed.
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
            // 某一课程播放完成后播放下一节
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					Util.LogD(String.valueOf(mVideoView.mCurrentState));
					// Unless a play error was flagged, marks the finished section complete and
					// advances; on the last chapter playChapter changes nothing.
					if (!VideoView.isPlayError) {
						Util.LogD("");
						updateComplete(1);
						playChapter(1);
					}
				}
			});
            // 跳转完成后更新当前章节完成度
            mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    CommonDAO dao = CommonDAO.getInstance(VideoView2016.this);
                    // openWrite close配对使用，限定在一个块里
                    dao.openWrite();
                    // Writes completion 0 for the section the controller holds, which playChapter
                    // keeps equal to curSectionID.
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

            mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Buffering start pauses playback and buffering end resumes it and hides the
                    // percentage; every info code returns true.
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
            // 视频缓冲事件监听：MediaPlayer
            mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // Percent updates outside a buffering pause are ignored, so the label only
                    // appears while the player is stalled.
                    if (isBuffering) {
                        if (txtBufferSize.getVisibility() == View.GONE) {
                            txtBufferSize.setVisibility(View.VISIBLE);
                        }
                        txtBufferSize.setText(String.format(getString(
                                R.string.video_msg_buffer), percent));
                    }
                }
            });
        } else {
            Toast.makeText(Constant.mContext, "", 3000).show();
        }
    }
	
	/**
	 * Pauses first, so playback is held while the dialog is open; Cancel resumes it unless a play
	 * error was flagged.
	 */
	public void ConfirmExit() {
		mVideoView.pause();
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.video_dialog_exit_title);
		ad.setPositiveButton(R.string.common_dialog_confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							try {
                                if (!VideoView.isPlayError) {
                                    // Progress is saved before the timer stops and before finish,
                                    // so the last counted seconds are included.
                                    UploadProgress(true);
                                    stopTimer();
                                    GlobalData.lastPlaySectionID = curSectionID;
                                }
								// finish only schedules the close, so the broadcast below still
								// runs; it is sent only when no play error was flagged.
								finish();
                                if (!VideoView.isPlayError) {
                                    // 发送广播通知上传章节进度
                                    getApplicationContext().sendBroadcast(new Intent("uploadSection"));
                                }
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
        ad.setNegativeButton(R.string.common_dialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
                            if(!VideoView.isPlayError) {
                                mVideoView.start();
                            }
						}
					});
		
		ad.show();
	}

    /**
     * 刷新课程列表中每个任务的进度
     */
    public void updateChapterProgress() {
        // Walks each chapter row in the controller's scroll layout; each row's tag holds that
        // chapter's JSON, which supplies the section ID.
        CommonDAO dao = CommonDAO.getInstance(this);
        try {
            dao.openRead();
            for (int i = 0; i < mVideoView.getMediaController().layoutScroll
                    .getChildCount(); i++) {
                LinearLayout tmp = (LinearLayout) mVideoView.getMediaController().layoutScroll
                        .getChildAt(i);
                // 进度条和总体进度条
                ImageView imgProgress = (ImageView) tmp
                        .findViewById(R.id.imgProgressBlock1);
                LinearLayout layoutProgress = (LinearLayout) tmp
                        .findViewById(R.id.imgProgress);
                ImageView imgComplete = (ImageView) tmp
                        .findViewById(R.id.imgProgressComplete);

                double percent = 0;
                String sectionID = ((JSONObject) tmp.getTag()).optString(
                        "SectionID", "").toString();
                // 当前播放的章节使用当前计时
                if (curSectionID.equals(sectionID)) {
                    // The current chapter passes curPlayTime so seconds not yet saved still count;
                    // other chapters pass 0.
                    percent = dao.getChapterPercent(sectionID, curPlayTime);
                } else {
                    percent = dao.getChapterPercent(sectionID, 0);
                }

                if (percent >= 1) {
                    layoutProgress.setVisibility(View.GONE);
                    imgComplete.setVisibility(View.VISIBLE);
                } else {
                    layoutProgress.setVisibility(View.VISIBLE);
                    imgComplete.setVisibility(View.GONE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgProgress
                            .getLayoutParams();
                    // Bar width grows with the fraction, so 0.5 gives 100 × 0.5 × 0.53 = 26; a
                    // value of 1 or more shows the complete icon instead.
                    lp.width = (int) (100.0 * percent * 0.53);
                    imgProgress.setLayoutParams(lp);
                }

            }
        } catch (Exception e) {
            // An exception on any row ends the loop, but finally still closes the DAO.
            e.printStackTrace();
        } finally {
            dao.close();
        }
    }

    /**
     * 更新当前章节的完成状态
     *
     * @param isComplete
     */
    public void updateComplete(int isComplete) {
        // Skipped entirely when a play error was flagged.
        if (!VideoView.isPlayError) {
            CommonDAO dao = CommonDAO.getInstance(this);
            dao.openWrite();
            dao.updateSectionComplete(curSectionID, isComplete);
            dao.close();
        }
    }

    /**
     * 上传当前播放视频的进度到本地数据库
     */
    public void UploadProgress(boolean isCloseActivity) {
        // 当前章节不存在直接返回
        if (curSectionID.equals("")) {
            return;
        }

        int runTime = 0;
        // Milliseconds are truncated to whole seconds, so 65999 is stored as 65.
        int location = (int) (mVideoView.getCurrentPosition()/1000);
        runTime = curPlayTime;
        Util.LogD(""+curSectionID+","+location+","+runTime);
        CommonDAO dao = CommonDAO.getInstance(this);
        try {
            dao.openWrite();
            dao.updateSectionLocationAndRunTime(
                    curSectionID, location, runTime);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            dao.close();
        }
    }
	
	/**
	 * Type -1 replays the index the controller holds, 0 steps back and 1 steps forward within
	 * bounds; any other value, or a step past either end, changes nothing. For example, with three
	 * chapters at index 2, type 1 fails the bound check.
	 */
	public void playChapter(int type) {
        if(!VideoView.isPlayError) {
            boolean canPlay = false;
            if (type == -1) {
                canPlay = true;
            } else if (type == 0) {
                if (curChapterIndex > 0) {
                    curChapterIndex--;
                    mVideoView.getMediaController().curChapterIndex = curChapterIndex;
                    canPlay = true;
                }
            } else if (type == 1) {
                if (curChapterIndex < VideoView.curChapterList.size() - 1) {
                    curChapterIndex++;
                    mVideoView.getMediaController().curChapterIndex = curChapterIndex;
                    canPlay = true;
                }
            }
            if (canPlay) {
                // Takes the controller's index, since for type -1 it may differ from the local
                // one.
                curChapterIndex = mVideoView.getMediaController().curChapterIndex;

                // 切换视频前先保存本地进度
                UploadProgress(false);

                JSONObject jObj = VideoView.curChapterList.get(curChapterIndex);
                // Location and RunStatus come from the playlist JSON built in init.
                long position = (long) jObj.optDouble("Location", 0);
                boolean isComplete = "completed".equals(jObj.optString("RunStatus", ""));
                try {
                    mVideoView.stopPlayback();
                    Util.LogD("isvalid:" + mVideoView.isValid());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Constant.mContext, "", 5000).show();
                }
                try {
                    // Records in a static flag whether the chapter menu is open before the video
                    // is reloaded.
                    VideoView.isShowChapterMenu = mVideoView.getMediaController().layout_scroll_out
                            .getVisibility() == View.VISIBLE ? true : false;

                    curSectionID = jObj.optString("SectionID", "");
                    mVideoView.getMediaController().curSectionID=curSectionID;
                    // Marks the newly selected section as not complete.
                    updateComplete(0);
                    mVideoView.setVisibility(View.GONE);

                    mVideoView.setVisibility(View.VISIBLE);

                    String allUrl = jObj.optString("ScoHref", "");
                    String url = allUrl.substring(0, allUrl.lastIndexOf("/") + 1);
                    String name = allUrl.substring(allUrl.lastIndexOf("/") + 1);
                    Util.LogD(url);
                    Util.LogD(name);
                    mVideoView.setVideoURI(Uri.parse(url + URLEncoder.encode(name).replaceAll("\\+","%20")));
                    // Restarts the play counter for the new chapter after the old one was saved.
                    curPlayTime=1;

                    if (position >= 0 && !isComplete) {
                        // Resumes the new chapter at its stored second unless it is already
                        // completed.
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
		// mVideoView is null when init returned early, so rotation is ignored then.
		if (mVideoView != null) {
            // 屏幕旋转时的适配
			mVideoView.setVideoLayout(1, 0);
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Stops playback and the timer; any exception is printed and not rethrown.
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

    /**
     * 停止计时器
     */
    public void stopTimer() {
        try {
            Util.LogD("");
            // Clearing isRun lets the loop exit even if cancel is not reached.
            isRun = false;
            if (timer != null && !timer.isCancelled()) {
                // cancel(false) does not interrupt, so a sleeping background thread finishes its
                // current sleep of up to one second first.
                timer.cancel(false);
            }
            // Clearing the reference lets startTimer create a new task.
            timer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startTimer() {
        // Allows only one live timer; a second start while one runs does nothing.
        if (timer == null || timer.isCancelled()) {
            isRun = true;
            timer = new AsyncTimer();
            // Uses the thread pool so this long loop does not block other AsyncTasks on the
            // default serial executor.
            timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 定时器:播放中每秒+1
     */
    class AsyncTimer extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            oldTime = "";
            curPlayTime = 1;
            isBuffering = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (isRun && !isCancelled()) {
                try {
                    // Counts a second only while playing, with a non-empty section ID and no
                    // buffering, then sleeps one second either way.
                    if (mVideoView.isPlaying() && !curSection.getSectionID().equals("") && !isBuffering) {
                        curPlayTime++;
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
            // Runs only when the task ends without being cancelled; the counter goes back to 1.
            curPlayTime = 1;
            Util.LogD("post");
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel, and leaves curPlayTime unchanged.
            super.onCancelled();
            Util.LogD("");
        }
    }

}
