/*
 * Unbinds the third-party account off the UI thread. When the removal returns "success",
 * ManagerLogin.login also runs on the worker thread, and its own result is ignored. The loading
 * layout is shown in onPreExecute and hidden in onPostExecute. Success shows a fixed toast and
 * broadcasts the remove-success action. Any other result string is shown verbatim as a toast
 * through Constant.mContext, and the failure action is broadcast.
 */
package com.mirerio.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanraTro.R;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.webservice.ManagerLogin;
import com.mirerio.mix.webservice.ManagerMain;

public class AsyncRemoveThirdPartyAccount extends AsyncTask<Void, Void, String>{

    LinearLayout layout_loading;
    Context ctx;

    public AsyncRemoveThirdPartyAccount(Context ctx, LinearLayout layout_loading){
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
        String result = ManagerMain.RemoveThirdPartyAccount(ctx);
        if(result.equals("success")){
            ManagerLogin.login(ctx);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        layout_loading.setVisibility(View.GONE);
        if(result.equals("success")){
            Toast.makeText(ctx, R.string.user_bind_wechat_off, Toast.LENGTH_SHORT).show();
            ctx.sendBroadcast(new Intent("action_weixin_remove_bind_success"));
        }else{
            Toast.makeText(Constant.mContext, result, Toast.LENGTH_SHORT).show();
            ctx.sendBroadcast(new Intent("action_weixin_remove_bind_failed"));
        }
    }

}
