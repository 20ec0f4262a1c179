// Stand-in for the WeChat open SDK: the API object that plays the WeChat app on this machine.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

class StandInWXAPI implements IWXAPI {

    final Context context;
    String appId;

    StandInWXAPI(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return appId != null;
    }
}
