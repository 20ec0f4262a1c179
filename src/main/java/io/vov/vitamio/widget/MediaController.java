/*
 * Only the type differs: the Vitamio VideoView's getMediaController casts to it, so the controller
 * set there must be this one.
 */
package io.vov.vitamio.widget;

import android.content.Context;

/**
 * The control bar of the Vitamio player (VideoViewPlayer): the chapter controller of com.mirerio.videoview.
 */
public class MediaController extends com.mirerio.videoview.MediaController {

    public MediaController(Context context) {
        super(context);
    }
}
