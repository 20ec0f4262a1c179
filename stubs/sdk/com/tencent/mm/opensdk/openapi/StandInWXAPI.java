// Stand-in for the WeChat open SDK: the API object that plays the WeChat app on this machine.
//
// sendReq with a SendAuth.Req answers as WeChat does after the user agrees: it starts the app's
// <package>.wxapi.WXEntryActivity with an auth response (errCode 0 and a code) for
// the WeChat user whose openid the system property mix.wechat.user names (unset: "wx-openid-1").
// The code is "wxcode_" followed by that openid, URL-encoded (UTF-8) so that it can go into a URL as
// it is: the stand-in server takes the code parameter of sns/oauth2/access_token, drops the "wxcode_"
// prefix and has the openid of the WeChat user who signed in. handleIntent hands that response on.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class StandInWXAPI implements IWXAPI {

    static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
    static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";

    final Context context;

    StandInWXAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean registerApp(String appId) {
        return appId != null;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof SendAuth.Req)) {
            return false;
        }
        String code;
        try {
            code = "wxcode_" + URLEncoder.encode(System.getProperty("mix.wechat.user", "wx-openid-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_ERRCODE, 0);
        intent.putExtra(EXTRA_CODE, code);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        handler.onResp(resp);
        return true;
    }
}
