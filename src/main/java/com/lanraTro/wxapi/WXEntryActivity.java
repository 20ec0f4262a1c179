/*
 * Receives the result WeChat delivers to this screen, lets the OpenSDK parse it through
 * MixApplication.api, and closes at once in every case. Only a successful auth response leaves
 * anything behind: its code is stored in GlobalData.WECHAT_CODE and announced by a broadcast.
 */
package com.lanraTro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.wechat.MixApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts <package>.wxapi.WXEntryActivity with its answer. An auth response hands its
 * code to LoginActivity through GlobalData.WECHAT_CODE and the "action_weixin_code" broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleIntent dispatches to onReq or onResp. A false return means the intent could not be
		// handled, so the screen closes here instead.
		if (!MixApplication.api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			GlobalData.WECHAT_CODE = ((SendAuth.Resp) resp).code;
			sendBroadcast(new Intent(Constant.ACTION_WECHAT_CODE));
		}
		finish();
	}
}
