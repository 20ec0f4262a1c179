/*
 * A VideoView that adds only setFileName, which hands the resource name to the attached controller
 * and does nothing while none is set.
 */
package com.mirerio.videoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The VideoView for one resource video (no chapters), with its MediaController99XB showing
 * the resource's name. The statics (mPD, isPlayError) are VideoView's.
 */
public class VideoView_99XB extends VideoView {

    public VideoView_99XB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFileName(String name) {
        if (mMediaController != null) {
            mMediaController.setFileName(name);
        }
    }
}
