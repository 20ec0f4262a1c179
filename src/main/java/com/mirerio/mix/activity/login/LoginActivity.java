/*
 * Runs the sign-in screen, which has two routes into the app. The form route writes the customer
 * code, account and password into GlobalData.curUser, then calls ManagerLogin.login on a pool
 * thread. The WeChat route sends an SDK auth request, waits for an "action_weixin_code" broadcast,
 * then chains token, user-info and third-party-login calls in the background. Both routes start
 * push work and open WelcomeAdActivity on success; an unlinked WeChat identity goes to the bind
 * screen instead. The receiver is registered in init and unregistered in onDestroy, and a "finish"
 * broadcast closes this screen.
 */
package com.mirerio.mix.activity.login;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.lanraTro.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.main.WebviewActivity;
import com.mirerio.mix.activity.wechat.ActivityWechatBindUser;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.PrefUtil;
import com.mirerio.mix.util.PushUtils;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerLogin;
import com.mirerio.mix.webservice.WebserviceMethodFactory;
import com.mirerio.mix.wechat.MixApplication;

/**
 * One onClick method serves every clickable view on the screen and picks the action by view id.
 */
public class LoginActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText txtCustomer;
    private EditText txtUserAccount;
    private EditText txtPwd;
    private Button btnLogin;
    private LinearLayout layout_loading;
    private TextView tv_findpassword;
    private ImageView iv_clear_customer;
    private ImageView iv_clear_account;
    private ImageView iv_clear_password;
    private TextView tv_wechat_login;
    private TextView tv_regist;
    private TextView tv_find_password;
    public RelativeLayout layout_private_policy;
    public TextView tv_agree;
    private TextView tv_yszc;


    private LinearLayout layout_login_error;
    private TextView txt_login_error;
    private RelativeLayout loginRoot;

    // 检查手机设备权限列表
    private static final String[] CRITICAL_PERMISSION_ARRAY = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, // 外部读
            Manifest.permission.CAMERA, // 相机
            Manifest.permission.WRITE_EXTERNAL_STORAGE, // 外部写
            Manifest.permission.READ_PHONE_STATE, // 读取手机状态
    };
    // 检查权限请求码
    private static final int REQUEST_CRITICAL_PERMISSIONS = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_login);
        init();

        hasCriticalPermission();
    }

    private boolean hasCriticalPermission() {

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This pairs with registerReceiver in init, which onCreate always calls, so the receiver
        // is registered by the time the activity is destroyed.
        unregisterReceiver(receiver);
    }

    private void init() {
        super.initParam();

        IntentFilter filter = new IntentFilter();
        // Both actions are plain strings and must match exactly what the senders put in their
        // broadcasts.
        filter.addAction("action_weixin_code");
        filter.addAction("finish");
        registerReceiver(receiver, filter);

        // The static context is read later by AsyncLogin for the network check and for
        // ManagerLogin.login, so it must be set before the login button can be pressed.
        Constant.mContext = this;

        loginRoot = (RelativeLayout) findViewById(R.id.loginRoot);

        txtCustomer = (EditText) findViewById(R.id.login_edit_customer);
        // The AllCaps filter uppercases the customer code as it is typed, so typing "ab1" stores
        // "AB1".
        txtCustomer.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        txtUserAccount = (EditText) findViewById(R.id.login_edit_account);
        txtPwd = (EditText) findViewById(R.id.login_edit_pwd);
        btnLogin = (Button) findViewById(R.id.login_btn_login);

        layout_login_error = (LinearLayout) findViewById(R.id.layout_login_error);
        txt_login_error = (TextView) findViewById(R.id.txt_login_error);

        layout_loading = (LinearLayout) findViewById(R.id.loading);

        tv_findpassword = (TextView) findViewById(R.id.tv_findpassword);
        iv_clear_customer = (ImageView) findViewById(R.id.iv_clear_customer);
        iv_clear_account = (ImageView) findViewById(R.id.iv_clear_account);
        iv_clear_password = (ImageView) findViewById(R.id.iv_clear_password);
        tv_wechat_login = (TextView) findViewById(R.id.tv_wechat_login);
        tv_regist = (TextView) findViewById(R.id.tv_regist);
        tv_find_password = (TextView) findViewById(R.id.tv_find_password);
        layout_private_policy = (RelativeLayout) findViewById(R.id.layout_private_policy);
        tv_agree = (TextView) findViewById(R.id.tv_agree);
        tv_yszc = (TextView) findViewById(R.id.tv_yszc);

        tv_agree.setOnClickListener(this);
        tv_yszc.setOnClickListener(this);

        initLoginStatus();

        tv_wechat_login.setOnClickListener(this);
        tv_findpassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        iv_clear_customer.setOnClickListener(this);
        iv_clear_account.setOnClickListener(this);
        iv_clear_password.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_find_password.setOnClickListener(this);

        // Each of the three watchers shows its field's clear icon only when the trimmed text is
        // non-empty, so a field holding only spaces keeps its icon hidden.
        txtCustomer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().trim().isEmpty()) {
                    iv_clear_customer.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_customer.setVisibility(View.GONE);
                }
            }
        });

        txtUserAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().trim().isEmpty()) {
                    iv_clear_account.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_account.setVisibility(View.GONE);
                }
            }
        });

        txtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().trim().isEmpty()) {
                    iv_clear_password.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_password.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_customer:
                txtCustomer.setText("");
                break;
            case R.id.iv_clear_account:
                txtUserAccount.setText("");
                break;
            case R.id.iv_clear_password:
                txtPwd.setText("");
                break;
            case R.id.login_btn_login:
                // THREAD_POOL_EXECUTOR runs the login in parallel, unlike plain execute(), so it
                // does not queue behind other AsyncTasks on the default serial executor.
                new AsyncLogin().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.tv_wechat_login:
                wechatLogin();
                break;
            // There are two find-password entry points: this one opens the native
            // FindPasswordActivity, while tv_find_password below opens a web page.
            case R.id.tv_findpassword:
                Util.startActivity(this, FindPasswordActivity.class, false);
                break;
            case R.id.tv_regist: {
                Bundle b = new Bundle();
                // The registration page is opened in portrait, not full screen, with the query
                // parameter client=android added to the configured URL.
                b.putString("url", ConfigUtil.URL_REGIST+"?client=android");
                b.putString("fullscreen", "0");
                b.putString("title", "用户注册");
                b.putString("orientation", "portrait");
                Util.startActivity(this, WebviewActivity.class, b, false);
            }
            break;
            case R.id.tv_find_password: {
                Bundle b = new Bundle();
                b.putString("url", ConfigUtil.URL_FIND_PASSWORD);
                b.putString("fullscreen", "0");
                b.putString("title", "找回密码");
                b.putString("orientation", "portrait");
                Util.startActivity(this, WebviewActivity.class, b, false);
            }
            break;
            // The privacy-policy overlay is only shown here, and only tv_agree hides it.
            case R.id.tv_yszc:
                layout_private_policy.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_agree:
                // Agreeing stores "private_policy" = 1 in preferences before the overlay is
                // hidden; nothing in this class reads that value.
                PrefUtil.setPref(this, "private_policy", 1);
                layout_private_policy.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Asks the WeChat SDK for user-info scope with a fixed state value. The loading overlay
     * appears only if sendReq reports that the request was dispatched. The answer comes back later
     * as the "action_weixin_code" broadcast, not from this call.
     */
    private void wechatLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "mix_wx_login";
        boolean result = MixApplication.api.sendReq(req);
        if (result) {
            layout_loading.setVisibility(View.VISIBLE);
        }
    }

    private void initLoginStatus() {
    }

    /**
     * Handles the two custom actions registered in init: a WeChat auth code starts the account
     * lookup, and "finish" lets another component close this screen.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_weixin_code")) {
                layout_loading.setVisibility(View.GONE);
                getWechatUserinfo();
            } else if(intent.getAction().equals("finish")) {
                LoginActivity.this.finish();
            }
        }
    };

    private void getWechatUserinfo() {
        new AsyncGetWechatAccessToken().execute();
    }

    /**
     * Runs three ManagerLogin calls in order, and each runs only if the one before it returned
     * "success". The first non-success string is returned as it is; for example, if the token step
     * succeeds but user info fails, memberThirdLogin is skipped and the user-info error is
     * returned.
     */
    class AsyncGetWechatAccessToken extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            layout_loading.setVisibility(View.VISIBLE);
            // The login form stays hidden during the lookup and comes back only when the user must
            // bind an account or the lookup fails.
            loginRoot.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String result = ManagerLogin.getWechatAccesstoken(LoginActivity.this);
            if (result.equals("success")) {
                result = ManagerLogin.getWechatUserinfo(LoginActivity.this);
                if (result.equals("success")) {
                    result = ManagerLogin.memberThirdLogin(LoginActivity.this);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            layout_loading.setVisibility(View.GONE);

            if (s.equals("success")) {
                // A MemberID equal to WebserviceMethodFactory.UUID_EMPTY means the WeChat identity
                // has no linked member yet, so the user is sent to bind or register, and the form
                // is shown again for when they come back.
                if (GlobalData.curUser.MemberID.equals(WebserviceMethodFactory.UUID_EMPTY)) {
                    Util.createToast(LoginActivity.this, "请绑定老用户或注册新用户", Toast.LENGTH_SHORT).show();
                    Util.startActivity(LoginActivity.this, ActivityWechatBindUser.class, false);
                    loginRoot.setVisibility(View.VISIBLE);
                } else {
                    // Push work starts only after a member is known, using the API key read from
                    // the app's meta-data.
                    PushManager.startWork(getApplicationContext(), 0, PushUtils.getMetaValue(LoginActivity.this, "BAIDU_PUSH_API_KEY"));
                    Util.startActivity(LoginActivity.this, WelcomeAdActivity.class, true);
                }
            } else {
                loginRoot.setVisibility(View.VISIBLE);
                Util.createToast(LoginActivity.this, R.string.common_wechat_auth_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks connectivity and empty fields on the main thread, then logs in with the entered
     * credentials in the background.
     */
    class AsyncLogin extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Calling cancel(true) inside onPreExecute stops AsyncTask from running doInBackground
            // and onPostExecute, so no request is made and the loading overlay never appears.
            if (!Util.hasInternet(Constant.mContext)) {
                Util.createToast(LoginActivity.this, R.string.noLogin_exception, 3000).show();

                this.cancel(true);
            } else if (txtCustomer.getText().toString().trim().equals("")

                    || txtUserAccount.getText().toString().trim().equals("")
                    || txtPwd.getText().toString().trim().equals("")) {
                Util.createToast(LoginActivity.this, R.string.noEmpty, 3000).show();
                this.cancel(true);
            } else {
                layout_loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            String customer = txtCustomer.getText().toString();
            String username = txtUserAccount.getText().toString();
            String password = txtPwd.getText().toString();

            // ManagerLogin.login is given only a context, so the entered values are placed in the
            // shared GlobalData.curUser first; they are taken untrimmed, even though the check
            // above trimmed them.
            GlobalData.curUser.CustomerCode = customer;
            GlobalData.curUser.UserAccount = username;
            GlobalData.curUser.Password = password;

            String result = ManagerLogin.login(Constant.mContext);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Any result other than "success" is shown to the user as toast text, exactly as
                // login returned it.
                if (result.equals("success")) {
                    Resources resource=getResources();
                    String pkgName=getPackageName();
                    PushManager.startWork(getApplicationContext(), 0, PushUtils.getMetaValue(LoginActivity.this, "BAIDU_PUSH_API_KEY"));
                    Util.startActivity(LoginActivity.this, WelcomeAdActivity.class, true);
                } else {
                    Util.LogD("result:" + result);

                    Util.createToast(LoginActivity.this, result, 3000).show();
                }
            } catch (Exception ex) {
                Util.createToast(LoginActivity.this, R.string.common_online_change_failed, 3000).show();
            }

            layout_loading.setVisibility(View.GONE);
        }
    }
}
