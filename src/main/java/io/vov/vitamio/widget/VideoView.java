/*
 * Fits Vitamio's listener types onto the android-based view: each setter wraps the screen's
 * listener in an android.media.MediaPlayer listener that forwards the call with mVitamioPlayer in
 * place of the real player. The screen so receives a Vitamio MediaPlayer in callbacks, a separate
 * object that is never given a data source here, while the parent's android player does the
 * playing. The info wrapper also tracks buffering for isBuffering.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

/**
 * The view of the Vitamio player (VideoViewPlayer): com.mirerio.videoview.VideoView, which plays through
 * android.media.MediaPlayer, with Vitamio's listener types and settings. Buffer size and video quality are
 * Vitamio decoder settings that android.media.MediaPlayer has not; they are accepted and left alone.
 */
public class VideoView extends com.mirerio.videoview.VideoView {

    /**
     * Created once and passed to every callback, so the screen always sees the same player object.
     */
    private final MediaPlayer mVitamioPlayer;
    /**
     * Set by a buffering-start event and cleared by a buffering-end one; false until the first
     * such event.
     */
    private boolean mBuffering;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVitamioPlayer = new MediaPlayer(context);
    }

    public void setBufferSize(int bufSize) {
    }

    public void setVideoQuality(int quality) {
    }

    public boolean isBuffering() {
        return mBuffering;
    }

    @Override
    public MediaController getMediaController() {
        // Throws ClassCastException unless the controller set is an
        // io.vov.vitamio.widget.MediaController.
        return (MediaController) super.getMediaController();
    }

    /**
     * The wrapper forwards all six calls unchanged and calls l without a check, so l must not be
     * null.
     */
    public void setOnChapterChangeListener(final OnChapterChangeListener l) {
        super.setOnChapterChangeListener(new com.mirerio.videoview.OnChapterChangeListener() {
            @Override
            public void OnChapterEnd(int preChapterIndex, int nextChapterIndex, String preEncryptId,
                                     String nextEncryptId, boolean isPlayNextImmediately) {
                l.OnChapterEnd(preChapterIndex, nextChapterIndex, preEncryptId, nextEncryptId, isPlayNextImmediately);
            }

            @Override
            public void OnUpdateChapterProgress() {
                l.OnUpdateChapterProgress();
            }

            @Override
            public void OnPlayChapter(int chapterIndex) {
                l.OnPlayChapter(chapterIndex);
            }

            @Override
            public void OnCancelConfirm() {
                l.OnCancelConfirm();
            }

            @Override
            public void OnStartTimer() {
                l.OnStartTimer();
            }

            @Override
            public void OnStopTimer() {
                l.OnStopTimer();
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
        super.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                // The android player passed in is dropped and what and extra pass through as they
                // are; the parent returns true whatever the screen answers.
                return l.onError(mVitamioPlayer, what, extra);
            }
        });
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
        super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                l.onCompletion(mVitamioPlayer);
            }
        });
    }

    public void setOnSeekCompleteListener(final MediaPlayer.OnSeekCompleteListener l) {
        super.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                l.onSeekComplete(mVitamioPlayer);
            }
        });
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                l.onPrepared(mVitamioPlayer);
            }
        });
    }

    /** Vitamio's buffering events have android.media.MediaPlayer's codes; isBuffering follows them. */
    public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
        super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mBuffering = true;
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mBuffering = false;
                }
                // The screen's answer becomes the parent's onInfo result.
                return l.onInfo(mVitamioPlayer, what, extra);
            }
        });
    }

    public void setOnBufferingUpdateListener(final MediaPlayer.OnBufferingUpdateListener l) {
        super.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                l.onBufferingUpdate(mVitamioPlayer, percent);
            }
        });
    }
}
