// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare, a sharing service that can't be had here):
// show(Context) lets the app's customize callback run with a platform and its params, and shares nowhere.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    private ShareContentCustomizeCallback customizeCallback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    /**
     * No dialog appears here; ShareSDK's show first lets the user pick a platform.
     */
    public void show(Context context) {
        if (customizeCallback != null) {
            customizeCallback.onShare(new Platform(), new Platform.ShareParams());
        }
    }
}
