// Stand-in for ShareSDK's one-key share (cn.sharesdk.onekeyshare): the app's hook to adapt a share per platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
