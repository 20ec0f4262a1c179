// Stand-in for ShareSDK (cn.sharesdk, a sharing service that can't be had here): only the members the app calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Does nothing here, whereas ShareSDK's initSDK sets the SDK up for the app.
     */
    public static void initSDK(Context context) {
    }
}
