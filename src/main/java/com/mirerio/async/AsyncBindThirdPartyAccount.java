/*
 * Binds a third-party account in the background through a chain of three ManagerLogin calls:
 * access token, then user info, then the bind itself. Each step runs only if the one before
 * returned "success", and the first result that is not "success" becomes the task's result. The
 * loading layout is shown in onPreExecute and hidden in onPostExecute. On success the current
 * user's WXNickName is set from GlobalData, the "bind_wechat" preference is stored, and a success
 * action is broadcast. Otherwise a long failure toast is shown and the failure action is
 * broadcast.
 */
package com.mirerio.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanraTro.R;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.PrefUtil;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerLogin;

public class AsyncBindThirdPartyAccount extends AsyncTask<Void, Void, String> {

	LinearLayout layout_loading;
	Context ctx;

	public AsyncBindThirdPartyAccount(Context ctx,
			LinearLayout layout_loading) {
		this.ctx = ctx;
		this.layout_loading = layout_loading;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		layout_loading.setVisibility(View.VISIBLE);
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = ManagerLogin.getWechatAccesstoken(ctx);

        if (result.equals("success")) {

            result = ManagerLogin.getWechatUserinfo(ctx);

            if (result.equals("success")) {

                result = ManagerLogin.BindThirdPartyAccount(ctx);

            }
        }

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		layout_loading.setVisibility(View.GONE);
		if (result.equals("success")) {
			GlobalData.curUser.WXNickName = GlobalData.wechatUserinfo.nickname;
			PrefUtil.setPref(ctx,"bind_wechat","true");
			Util.createToast(ctx, R.string.user_bind_wechat_on, Toast.LENGTH_SHORT).show();
			ctx.sendBroadcast(new Intent("action_weixin_bind_success"));
		} else {
			Util.createToast(ctx,
					R.string.common_wechat_auth_failed,
					Toast.LENGTH_LONG).show();
			ctx.sendBroadcast(new Intent("action_weixin_bind_failed"));
		}
	}

}
