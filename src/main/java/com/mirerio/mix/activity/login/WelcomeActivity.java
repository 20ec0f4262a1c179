/*
 * Runs the splash screen: it shows one of four background images, initializes version info,
 * database tables, preferences and directories, and then holds on a privacy-policy panel until the
 * user agrees. After agreement, which is stored as pref "private_policy" = 1, AsyncCheckUpdate
 * waits three seconds, logs in with stored credentials when online, and fetches the latest version
 * info. Its result either routes straight to an offline or login screen, shows the update panel,
 * or posts message 2 to sys_handler, whose doSomething picks the next screen from isLogin and
 * connectivity. The update panel can start AsyncDownloadFile, which streams the APK to a file with
 * progress and installs it on success.
 */
package com.mirerio.mix.activity.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.offline.OfflineMainActivity;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.PrefUtil;
import com.mirerio.mix.util.PushUtils;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.util.VersionUtil;
import com.mirerio.mix.webservice.ManagerLogin;
import com.mirerio.mix.webservice.ManagerMain;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    public static int nowApk_Code = 0;
    /**
     * Stays null until startDownloadApk runs, so the catch blocks in onDestroy and the
     * download-exit button absorb the NullPointerException when no download was started.
     */
    public AsyncDownloadFile asyncDownloadFile;
    private Button btn_update_download_exit;
    private Button btn_update_exit;
    private Button btn_update_submit;
    public Dialog dialog;
    private ImageView layout_welcome0;
    private LinearLayout layout_update;

    private LinearLayout layout_update_download;
    private LinearLayout layout_update_info;
    private ProgressBar pb_progress;
    private TextView tv_update_content;
    private TextView tv_update_title;

    private TextView tv_progress;
    public int isFirst = 0;
    /**
     * Written by AsyncCheckUpdate.doInBackground on a pool thread and read by doSomething once
     * message 2 arrives.
     */
    private boolean isLogin = false;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

    // Message 2: leave the welcome screen for the next activity
    Handler sys_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2:
                    doSomething();
                    // Drops any further queued message 2, so routing runs once even when more than
                    // one path posted it before this one was handled.
                    sys_handler.removeMessages(2);
                    break;

                default:
                    break;
            }
        }
    };
    public RelativeLayout layout_private_policy;
    public TextView tv_agree;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Installs the process-wide HTTPS defaults before any network task starts, so the login,
        // version-check and download connections all use them.
        handleSSLHandshake();
        initBaiduStatstics();
        init();
        getApplicationContext().sendBroadcast(new Intent("finish"));

        checkPermission();
    }

    private void checkPermission() {
        // Runtime permissions exist only from API 23. Only READ_PHONE_STATE is checked, but when
        // it is missing the whole PERMISSIONS array is requested with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_EXTERNAL_STORAGE);
            }
        }

    }

    /**
     * Routing table: logged in and online goes to WelcomeAdActivity through "main", which also
     * starts push; logged in and offline goes to OfflineMainActivity; not logged in and online
     * goes to LoginActivity; not logged in and offline shows a toast and closes. Any exception
     * takes the toast-and-close path.
     */
    private void doSomething() {
        try {
            boolean isConnectIntener;
            isConnectIntener = Util.hasInternet(this);
            if (isLogin) {
                if (isConnectIntener) {
                    HandlerTargetActivity("main", WelcomeAdActivity.class);
                } else
                    HandlerTargetActivity("offline", OfflineMainActivity.class);
            } else {
                if (isConnectIntener)
                    HandlerTargetActivity("login", LoginActivity.class);
                else {
                    Toast.makeText(this, getText(R.string.noLink), Toast.LENGTH_SHORT).show();
                    Util.finishActivity(this);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, getText(R.string.noLink), Toast.LENGTH_SHORT).show();
            Util.finishActivity(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            System.err.println("onDestroy");
            // Because stop is left false here, onCancelled neither posts message 2 nor deletes the
            // partial file while the activity is being destroyed.
            asyncDownloadFile.stop = false;
            asyncDownloadFile.cancel(true);
        } catch (Exception e) {
        }
        System.gc();
    }

    private void init() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // If the package lookup throws, these globals keep whatever values they already held.
            GlobalData.VERSION_CODE = packInfo.versionCode;
            GlobalData.VERSION_NAME = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Util.LogE("init");
        // A static context used later, for example by the download-failure toast inside
        // AsyncDownloadFile.
        Constant.mContext = this;
        layout_welcome0 = (ImageView) findViewById(R.id.layout_welcome0);
        try {
            // Releases the previous bitmap and requests a collection before the new image is
            // decoded.
            layout_welcome0.setImageBitmap(null);
            System.gc();
            Bitmap bitmap;
            // Uses the seconds field of the current time, modulo 4, to pick one of four images; at
            // 37 seconds, 37 % 4 = 1 selects welcome_bg_random_1.
            int random = (new Date()).getSeconds() % 4;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            int imageID;
            if (random == 0)
                imageID = R.drawable.welcome_bg_random_0;
            else if (random == 1)
                imageID = R.drawable.welcome_bg_random_1;
            else if (random == 2)
                imageID = R.drawable.welcome_bg_random_2;
            else
                imageID = R.drawable.welcome_bg_random_3;
            InputStream is = getResources().openRawResource(imageID);
            bitmap = BitmapFactory.decodeStream(is, null, opt);
            is.close();
            layout_welcome0.setImageBitmap(bitmap);
            // A failure in decoding or in any of these four init steps shows the exception message
            // and closes the activity, but the view lookups below still run because the catch does
            // not return.
            VersionUtil.InitVersionInfo(this);
            CommonDAO.InitDefaultSqlTables(this);
            PrefUtil.InitPreferences();
            FileUtil.InitDefaultDirs();
        } catch (Exception e) {
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
            Util.finishActivity(this);
        }

        layout_update = (LinearLayout) findViewById(R.id.layout_update);
        tv_update_title = (TextView) findViewById(R.id.tv_update_title);
        tv_update_content = (TextView) findViewById(R.id.tv_update_content);
        btn_update_exit = (Button) findViewById(R.id.btn_update_exit);
        btn_update_submit = (Button) findViewById(R.id.btn_update_submit);
        layout_update_download = (LinearLayout) findViewById(R.id.layout_update_download);
        layout_update_info = (LinearLayout) findViewById(R.id.layout_update_info);
        pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        btn_update_download_exit = (Button) findViewById(R.id.btn_update_download_exit);
        layout_private_policy = (RelativeLayout) findViewById(R.id.layout_private_policy);
        tv_agree = (TextView) findViewById(R.id.tv_agree);

        tv_agree.setOnClickListener(this);
        btn_update_exit.setOnClickListener(this);
        btn_update_submit.setOnClickListener(this);
        btn_update_download_exit.setOnClickListener(this);

        // The pref defaults to 0, so on first launch the panel shows and the update check, and
        // with it all routing, waits until tv_agree is tapped.
        if (PrefUtil.getPref(this, "private_policy", 0) == 0) {
            layout_private_policy.setVisibility(View.VISIBLE);
        } else {
            checkUpdateApk();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agree:
                // Persists the agreement so that later launches go straight to checkUpdateApk.
                PrefUtil.setPref(this, "private_policy", 1);
                layout_private_policy.setVisibility(View.GONE);
                checkUpdateApk();
                break;

            case R.id.btn_update_download_exit:
                try {
                    // Setting stop to true ends the read loop and makes onCancelled continue
                    // routing and delete the partial file.
                    asyncDownloadFile.stop = true;
                    asyncDownloadFile.cancel(true);
                } catch (Exception e) {
                }

                break;
            case R.id.btn_update_submit:
                startDownloadApk();
                break;
            case R.id.btn_update_exit:
                // For a forced update, declining closes the app; otherwise the panel hides and
                // routing continues through message 2.
                if (GlobalData.objLatestVersionInfo.IsForceUpdate)
                    Util.finishActivity(this);
                else {
                    layout_update.setVisibility(View.GONE);
                    sys_handler.sendEmptyMessage(2);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Configures the statistics library with an app key and channel, a 30-second session timeout
     * and an app-start send strategy, and turns debug output on.
     */
    private void initBaiduStatstics() {
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setAppChannel(this, "testmarket", true);
        StatService.setSessionTimeOut(30);
        StatService.setOn(this, 1);
        StatService.setLogSenderDelayed(1);
        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
        StatService.setDebugOn(true);

    }

    /**
     * Only HandlerTargetActivity calls this, and only for "main", so push starts only after an
     * online login.
     */
    private void initPush() {
        // 0: log in with the API key
        PushManager.startWork(getApplicationContext(), 0,
                PushUtils.getMetaValue(this, "BAIDU_PUSH_API_KEY"));

    }

    /**
     * Downloads the URL in its first argument to Constant.UPDATE_APKNAME and returns "success" or
     * "fail"; the stop flag lets the UI break off the transfer.
     */
    class AsyncDownloadFile extends AsyncTask<String, String, String> {
        /**
         * Checked after each chunk by the read loop, and by onCancelled to decide whether to route
         * onward and remove the file.
         */
        boolean stop = false;

        /**
         * Runs on the UI thread before the transfer starts and swaps the version-info view for the
         * progress view.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            layout_update_info.setVisibility(View.GONE);
            layout_update_download.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                // This first connection only supplies the content length; the bytes are then read
                // through a second stream from url.openStream.
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(Constant.UPDATE_APKNAME);

                byte[] data = new byte[1024];

                long total = 0;
                int count;
                // stop is tested after each read, so a chunk that arrives once stop is set is
                // discarded rather than written.
                while ((count = input.read(data)) != -1 && !stop) {
                    total += count;
                    // Multiplying in long before dividing keeps the percentage from truncating;
                    // 512000 of 2048000 bytes gives 51200000 / 2048000 = 25, published as "25".
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                return "success";
            } catch (Exception e) {
                Log.e("error", String.valueOf(e.getMessage()));
                System.out.println(e.getMessage());
            }
            return "fail";
        }

        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            // Parses the published string back into 0–100 for the bar.
            pb_progress.setProgress(Integer.parseInt(progress[0]));
            tv_progress.setText(progress[0] + "%");
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            // After cancel(true), AsyncTask calls this instead of onPostExecute; only a user stop
            // through the exit button routes onward and removes the partial file.
            if (stop) {
                sys_handler.sendEmptyMessage(2);
                File f = new File(Constant.UPDATE_APKNAME);
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            layout_update_download.setVisibility(View.GONE);
            // On success the activity finishes and the install starts; otherwise a toast appears
            // and routing continues.
            if (result.equals("success")) {
                finish();
                updateAndInstall();
            } else {
                Toast.makeText(Constant.mContext, R.string.common_version_download_failed, 2000).show();
                sys_handler.sendEmptyMessage(2);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.LogE("onresume");
    }

    private void checkUpdateApk() {
        // Runs on the thread pool instead of the default serial executor, so it does not queue
        // behind other AsyncTasks.
        new AsyncCheckUpdate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void showUpdateApkDialog() {
        // Reads objLatestVersionInfo, which is valid only after AsyncCheckUpdate returned
        // "success"; the "" prefix turns a null UpdateInfo into the text "null" instead of
        // throwing.
        tv_update_title.setText(
                getResources().getString(R.string.common_version_find_new, GlobalData.objLatestVersionInfo.LatestVersion));
        tv_update_content.setText("" + GlobalData.objLatestVersionInfo.UpdateInfo);
        layout_update.setVisibility(View.VISIBLE);
    }

    private void HandlerTargetActivity(String classType, Class classTarget) {
        boolean isFirstUseSystem = false;
        Log.i("isFirstUseSystem", "" + isFirstUseSystem);
        if (classType.equals("main")) {
            System.err.println("main");
            // Push starts before the next screen opens, and only for the logged-in online route.
            initPush();

        }

        Util.startActivity(this, classTarget, true);
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private void startDownloadApk() {
        asyncDownloadFile = new AsyncDownloadFile();
        // The URL comes from the version info fetched by AsyncCheckUpdate, so this runs only from
        // the update panel shown after that check.
        asyncDownloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GlobalData.objLatestVersionInfo.DownloadUrl);
    }

    class AsyncCheckUpdate extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Result codes: "-1" means no internet, "nologin" means login was skipped or failed,
            // and anything else is GetNewVersionInfo's return, where "success" means version info
            // is available.
            String result = "";
            try {
                // Keeps the splash visible for three seconds; an interruption is only logged.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (Util.hasInternet(WelcomeActivity.this)) {

                // Login is attempted only for a stored user with a non-empty customer code and
                // password; otherwise result stays "" and isLogin becomes false.
                if (GlobalData.curUser != null && !GlobalData.curUser.CustomerCode.isEmpty()
                        && !GlobalData.curUser.Password.isEmpty()) {
                    result = ManagerLogin.login(WelcomeActivity.this);
                }
                isLogin = result.equals("success") ? true : false;
                if (isLogin)
                    ManagerMain.GetWelcomeAd(WelcomeActivity.this);
                result = isLogin ? ManagerLogin.GetNewVersionInfo(WelcomeActivity.this) : "nologin";
            } else
                result = "-1";
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("-1"))
                HandlerTargetActivity("offline", OfflineMainActivity.class);
            else if (result.equals("nologin"))
                HandlerTargetActivity("offline", LoginActivity.class);
            else {
                if (result.equals("success")) {
                    // An outdated version shows the update panel and waits for a button; a current
                    // one routes on at once.
                    if (!GlobalData.objLatestVersionInfo.IsLatest)
                        showUpdateApkDialog();
                    else
                        sys_handler.sendEmptyMessage(2);
                } else {
                    // Any other version-check result skips the update step and continues routing.
                    sys_handler.sendEmptyMessage(2);
                }
            }

        }
    }

    /**
     * 证书与主机名按系统默认方法校验
     */
    public static void handleSSLHandshake() {
        try {
            // Passing a null KeyStore makes the factory use the system trust store; the first
            // trust manager is then cast to X509TrustManager.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            final X509TrustManager platformCerts = (X509TrustManager) factory.getTrustManagers()[0];
            final HostnameVerifier platformHosts = HttpsURLConnection.getDefaultHostnameVerifier();
            // A wrapper that passes every certificate check and the accepted-issuer list straight
            // to the platform trust manager.
            TrustManager[] trustCerts = new TrustManager[]{new X509TrustManager() {
                public X509Certificate[] getAcceptedIssuers() {
                    return platformCerts.getAcceptedIssuers();
                }

                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    platformCerts.checkClientTrusted(certs, authType);
                }

                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    platformCerts.checkServerTrusted(certs, authType);
                }
            }};

            // A new TLS context built on the wrapper and set as the default socket factory for
            // every HttpsURLConnection created afterwards; if any step throws, the catch leaves
            // the defaults unchanged.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            // 告诉主机验证方法
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    // 交给系统默认的主机名验证
                    return platformHosts.verify(hostname, session);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * checkPermission requests all five of these together when READ_PHONE_STATE is not granted.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES
    };
}
