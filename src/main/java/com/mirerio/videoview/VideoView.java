/*
 * Owns one android.media.MediaPlayer at a time and tracks it in mCurrentState. setVideoURI picks a
 * downloaded copy when there is one and posts openVideo, which frees the old player, shows a
 * loading dialog and prepares asynchronously; on preparation a seek asked for early is applied,
 * playback starts, the screen's timer starts and the controller is told. The private listeners
 * registered with the player update state first and then forward to the screen's listeners.
 * Chapter list, loading dialog and both flags are static, so every instance, subclasses included,
 * shares them.
 */
package com.mirerio.videoview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanraTro.R;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A view that plays one video through android.media.MediaPlayer, with the chapter list of a
 * course shown in its MediaController. A chapter that was downloaded (SDCARD_VIDEO_DIR + its Md5FileName
 * exists) plays from that file instead of the URL. Playing starts once the video is prepared.
 */
public class VideoView extends SurfaceView {

    /**
     * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count for isInPlaybackState; the
     * player calls below are made only in those states.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /** 加载中的提示框, shown while a video is prepared */
    public static ProgressDialog mPD;
    /** true once the current video failed; false again when another video is set */
    public static boolean isPlayError = false;
    /** the chapters of the course being played */
    public static List<JSONObject> curChapterList = new ArrayList<JSONObject>();
    /** whether the chapter menu is to be open again when the next chapter plays */
    public static boolean isShowChapterMenu = false;

    public Context mContext;
    /** 本地视频目录: where downloaded chapters are saved */
    public String SDCARD_VIDEO_DIR = "";
    /**
     * Set through setMediaController, which also links the controller back; it must be set before
     * setVideoURI for localCopy to match curSectionID.
     */
    public MediaController mMediaController;
    public int mCurrentState = STATE_IDLE;

    /**
     * Package-private so the controller's buttons can call the screen directly.
     */
    OnChapterChangeListener mOnChapterChangeListener;

    private Uri mUri;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    /**
     * A seek in ms asked for before the player is playable; applied in onPrepared and cleared by
     * setVideoURI and by any seek made in a playback state.
     */
    private int mSeekWhenPrepared;
    /**
     * Video size reported by the player, 0 until known; onMeasure fits the view to it.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * The screen's listeners; the private listeners below are the ones registered with the player,
     * and they forward to these.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    // The video opens once the screen has set its listeners (they are set after setVideoURI).
    private final Runnable mOpen = new Runnable() {
        @Override
        public void run() {
            openVideo();
        }
    };

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The surface can come and go apart from the player; mSHCallback records it and attaches
        // or detaches the display.
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setChapterArrayList(ArrayList<JSONObject> list) {
        // An attached controller keeps its old rows until setVideoView runs again.
        curChapterList = list;
        isShowChapterMenu = false;
    }

    public void setMediaController(MediaController controller) {
        // The previous controller is only hidden; it stays where it was added in the view tree.
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        controller.setVideoView(this);
    }

    public MediaController getMediaController() {
        return mMediaController;
    }

    public void setOnChapterChangeListener(OnChapterChangeListener l) {
        mOnChapterChangeListener = l;
    }

    public void setVideoURI(Uri uri) {
        // Clears the error flag, resolves the local copy and drops any pending seek before
        // opening.
        isPlayError = false;
        mUri = localCopy(uri);
        mSeekWhenPrepared = 0;
        // A still-pending open is cancelled, so back-to-back calls open the video once, with the
        // last URI.
        removeCallbacks(mOpen);
        post(mOpen);
    }

    /** The downloaded file of the chapter being played, when there is one; else the uri itself. */
    private Uri localCopy(Uri uri) {
        // Without a controller there is no current section to match, so the URI is used as it is.
        if (mMediaController == null || SDCARD_VIDEO_DIR == null) {
            return uri;
        }
        // The first chapter whose SectionID matches and whose file exists wins; the directory is
        // joined to Md5FileName with no separator, e.g. "/x/" and "a.mp4" check "/x/a.mp4".
        for (JSONObject chapter : curChapterList) {
            if (chapter.optString("SectionID", "").equals(mMediaController.curSectionID)) {
                String name = chapter.optString("Md5FileName", "");
                File file = new File(SDCARD_VIDEO_DIR + name);
                if (!name.equals("") && file.isFile()) {
                    return Uri.fromFile(file);
                }
            }
        }
        return uri;
    }

    private void openVideo() {
        // Nothing to open until setVideoURI has run.
        if (mUri == null) {
            return;
        }
        // Any previous player is freed first, so only one exists at a time.
        release();
        showLoading();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mMediaPlayer.setDataSource(getContext(), mUri);
            // When the surface is not there yet, surfaceCreated attaches it later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation ends in mPreparedListener; the state becomes PREPARING only after
            // prepareAsync has returned.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (Exception e) {
            e.printStackTrace();
            // A setup failure takes the same path as a player error: the timer stops, the flag is
            // set and the dialog closes.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void showLoading() {
        dismissLoading();
        // The dialog needs an Activity that is not finishing; any other context gets none. It is
        // indeterminate and cancelable.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            mPD = ProgressDialog.show(mContext, null, mContext.getString(R.string.common_loading), true, true);
        }
    }

    /**
     * Static because mPD is shared by all instances; a failing dismiss is only logged, and the
     * field is cleared either way.
     */
    private static void dismissLoading() {
        try {
            if (mPD != null) {
                mPD.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPD = null;
    }

    /**
     * reset comes before release, then the reference is dropped; the state returns to IDLE even
     * when there was no player.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentState = STATE_IDLE;
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // State is set first so that start() below sees a playable view and the screen's
            // listener can use it.
            mCurrentState = STATE_PREPARED;
            dismissLoading();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // A seek asked for before preparation is applied now; seekTo clears it since the
            // player is playable.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            // Playback always starts on preparation, after the screen's own onPrepared has run.
            start();
            if (mOnChapterChangeListener != null) {
                mOnChapterChangeListener.OnStartTimer();
            }
            if (mMediaController != null) {
                mMediaController.onPrepared();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // PLAYBACK_COMPLETED still counts as a playback state, so start() can play the video
            // again.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) {
                mMediaController.updatePausePlay();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The state and the static flag are set before the screen hears of the error, so it
            // can read isPlayError.
            mCurrentState = STATE_ERROR;
            isPlayError = true;
            if (mOnChapterChangeListener != null) {
                mOnChapterChangeListener.OnStopTimer();
            }
            // The screen's listener dismisses mPD itself; whatever it leaves is closed here.
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mp, what, extra);
            }
            dismissLoading();
            // Returning true tells MediaPlayer the error is handled, so it does not also call the
            // completion listener.
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Unhandled unless the screen's listener says otherwise.
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private final MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Remembered for a player that openVideo creates later.
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player is kept while the surface is gone; with no display only its audio plays.
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public boolean isInPlaybackState() {
        // False with no player and while idle, preparing or after an error; start, pause, seekTo
        // and the getters then do nothing or return defaults.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public void start() {
        // Outside a playback state this only refreshes the button; onPrepared starts playback
        // anyway.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    public void stopPlayback() {
        // The posted open is removed first, so it cannot create a new player after playback was
        // stopped.
        removeCallbacks(mOpen);
        if (isInPlaybackState()) {
            mMediaPlayer.stop();
        }
        release();
    }

    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            // MediaPlayer takes an int, so msec is cast down.
            mMediaPlayer.seekTo((int) msec);
            mSeekWhenPrepared = 0;
        } else {
            // Kept for onPrepared; e.g. seekTo(30000) while preparing makes playback start at 30
            // s.
            mSeekWhenPrepared = (int) msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        // -1 outside a playback state; MediaController then leaves the seek bar as it is and shows
        // 0 as the total.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    public boolean isValid() {
        // True only while a surface exists and reports itself valid.
        return mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid();
    }

    public void toggleMediaControlsVisiblity() {
        // Needs a controller to have been set.
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        } else {
            mMediaController.show(MediaController.sDefaultTimeout);
        }
    }

    /** The video always fills the view as far as its aspect ratio allows (see onMeasure). */
    public void setVideoLayout(int layout, float aspectRatio) {
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec's size unless it is UNSPECIFIED, where the video size is
        // used.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Cross-multiplying compares aspect ratios and shrinks one side: a 1920x1080 video in
            // a 1080x1920 view gives 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 =
            // 607.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * height < width * mVideoHeight) {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Taking focus lets onKeyDown receive the back key.
        requestFocus();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes the shared dialog so it does not outlive the view's window.
        dismissLoading();
        super.onDetachedFromWindow();
    }

    /** Back asks the screen to confirm leaving, as the controller's exit button does. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mOnChapterChangeListener != null) {
            mOnChapterChangeListener.OnCancelConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
