/*
 * Keeps all of MediaController's behaviour and swaps only the inflated layout, which still needs
 * the bar, button, seek and time ids.
 */
package com.mirerio.videoview;

import android.content.Context;

import com.lanraTro.R;

/**
 * The MediaController of VideoView_99XB, without chapter menu or previous/next; it shows
 * the resource's name.
 */
public class MediaController99XB extends MediaController {

    public MediaController99XB(Context context) {
        super(context, R.layout.mediacontroller_for99xb);
    }
}
