// Stand-in for Vitamio's core (io.vov.vitamio, a native player library not served here): the constants and
// listener interfaces the app names. The playing itself is done by android.media.MediaPlayer in
// com.mirerio.videoview.VideoView, on which io.vov.vitamio.widget.VideoView is built.
package io.vov.vitamio;

import android.content.Context;

public class MediaPlayer {

    public static final int VIDEOQUALITY_LOW = -16;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * Creates no player here, whereas Vitamio's MediaPlayer(Context) sets up its native player.
     */
    public MediaPlayer(Context context) {
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }
}
