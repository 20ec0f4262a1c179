/*
 * Creates the shared WeChat API handle when the application starts and registers the app with it,
 * using the value PushUtils.getMetaValue returns for wechat_app_id.
 */
package com.mirerio.mix.wechat;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mirerio.mix.util.PushUtils;

public class MixApplication extends Application {

	public static IWXAPI api; // IWXAPI是第三方app和微信通信的openapi接口

	@Override
	public void onCreate() {
		// Because api is static, other classes reach it as MixApplication.api once onCreate has
		// run.
		api = WXAPIFactory.createWXAPI(this,
				PushUtils.getMetaValue(this, "wechat_app_id"), true);

		api.registerApp(PushUtils.getMetaValue(this, "wechat_app_id"));
	}
}
