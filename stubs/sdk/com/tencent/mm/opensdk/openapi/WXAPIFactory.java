// Stand-in for the WeChat open SDK (a sign-in service that can't be had here): only the members the app calls.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // appId and checkSignature are ignored here; the WeChat SDK's factory keeps the app id for
        // the API object.
        return new StandInWXAPI(context);
    }
}
