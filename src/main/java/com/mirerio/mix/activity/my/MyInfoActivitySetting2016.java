/*
 * Settings screen that lets the user clear cached web data, log out, and check for and install a
 * newer build of the app. init binds the layout views once, and onClick dispatches taps, mostly by
 * showing or hiding overlay layouts that serve as in-page confirmation dialogs. AsyncCheckUpdate
 * runs the version check, and its success path shows the update overlay. Confirming that overlay
 * starts AsyncDownloadFile, which streams the package to Constant.UPDATE_APKNAME, compares its
 * signing certificates with the installed app's, and then calls updateAndInstall. The download
 * task is kept in a field so the download overlay's exit button can stop it.
 */
package com.mirerio.mix.activity.my;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lanraTro.R;
import com.mirerio.async.AsyncBindThirdPartyAccount;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.login.LoginActivity;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerLogin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Implements View.OnClickListener itself, so one onClick dispatches on view id for every button
 * and row that init registers with this.
 */
public class MyInfoActivitySetting2016 extends BaseActivity implements View.OnClickListener {

	private LinearLayout layout_widget_back;
	private TextView txt_widget_btn_back;
	private ImageView btn_widget_search;

	private Button btn_cancel_clear_cache, btn_submit_clear_cache;
	private RelativeLayout layout_my_clear_cache, layout_my_check_version;

	private LinearLayout layout_update, layout_update_info, layout_update_download, layout_alert, layout_cancel,
			layout_loading, layout_clear_cache;
	private TextView tv_update_title, tv_update_content, tv_progress, tv_alert_content, tv_check_version,
			tv_my_cancel_login;
	private CheckBox cb_clear, cb_clear_cache;
	private Button btn_update_exit, btn_update_submit, btn_update_download_exit, btn_alert_exit, btn_alert_submit,
			btn_cancel_exit, btn_cancel_submit;
	private ProgressBar pb_progress;
	/**
	 * Null until startDownloadApk runs; if the download exit button is tapped before that, the
	 * catch-all try in onClick swallows the resulting exception.
	 */
	public AsyncDownloadFile asyncDownloadFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main_my_2016_setting);
		// init has to come after setContentView because its findViewById calls resolve against the
		// inflated layout.
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		// Stores this activity in a shared static field, which AsyncDownloadFile later uses as the
		// context for its failure toast.
		Constant.mContext = this;
		layout_loading = (LinearLayout) findViewById(R.id.loading);
		this.layout_widget_back = (LinearLayout) this.findViewById(R.id.layout_widget_back);
		this.txt_widget_btn_back = (TextView) this.findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText(R.string.common_back_my_setting);
		this.btn_widget_search = (ImageView) this.findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);
		cb_clear_cache = (CheckBox) findViewById(R.id.cb_clear_cache);
		btn_cancel_clear_cache = (Button) findViewById(R.id.btn_cancel_clear_cache);
		btn_submit_clear_cache = (Button) findViewById(R.id.btn_submit_clear_cache);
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
		tv_my_cancel_login = (TextView) findViewById(R.id.tv_my_cancel_login);
		tv_my_cancel_login.setOnClickListener(this);
		btn_update_exit.setOnClickListener(this);
		btn_update_submit.setOnClickListener(this);
		btn_update_download_exit.setOnClickListener(this);

		layout_my_clear_cache = (RelativeLayout) findViewById(R.id.layout_my_clear_cache);
		layout_my_check_version = (RelativeLayout) findViewById(R.id.layout_my_check_version);
		tv_check_version = (TextView) findViewById(R.id.tv_check_version);
		layout_clear_cache = (LinearLayout) findViewById(R.id.layout_clear_cache);
		layout_cancel = (LinearLayout) findViewById(R.id.layout_cancel);
		cb_clear = (CheckBox) findViewById(R.id.cb_clear);
		btn_cancel_exit = (Button) findViewById(R.id.btn_cancel_exit);
		btn_cancel_submit = (Button) findViewById(R.id.btn_cancel_submit);
		layout_alert = (LinearLayout) findViewById(R.id.layout_alert);
		tv_alert_content = (TextView) findViewById(R.id.tv_alert_content);
		btn_alert_exit = (Button) findViewById(R.id.btn_alert_exit);
		btn_alert_submit = (Button) findViewById(R.id.btn_alert_submit);
		// The alert overlay's text is fixed here once and is not changed anywhere else in this
		// class.
		tv_alert_content.setText("即将解除微信绑定");
		btn_alert_exit.setOnClickListener(this);
		btn_alert_submit.setOnClickListener(this);
		btn_cancel_exit.setOnClickListener(this);
		btn_cancel_submit.setOnClickListener(this);
		layout_widget_back.setOnClickListener(this);
		layout_my_clear_cache.setOnClickListener(this);
		layout_my_check_version.setOnClickListener(this);
		btn_cancel_clear_cache.setOnClickListener(this);
		btn_submit_clear_cache.setOnClickListener(this);
		PackageManager packageManager;
		PackageInfo packInfo;
		// Reads this app's own versionName into the version label; on NameNotFoundException the
		// trace is only printed and the label keeps its layout text.
		try {
			packageManager = this.getPackageManager();
			packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			tv_check_version.setText(getResources().getString(R.string.user_tv_version, packInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause pass the same event id and label, so StatService can time how long
		// this screen stays in the foreground.
		StatService.onEventStart(this, "stay_my", "\u93b4\u6226\u3009\u95c8\u3220\u4ee0\u9423\u6b10\u6902\u95c0\ufffd");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onEventEnd(this, "stay_my", "\u93b4\u6226\u3009\u95c8\u3220\u4ee0\u9423\u6b10\u6902\u95c0\ufffd");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel_exit:
			layout_cancel.setVisibility(View.GONE);
			break;
		// Logout path: hides the confirmation, runs cancelClearCache with the checkbox choice,
		// broadcasts "finish", and only then opens LoginActivity.
		case R.id.btn_cancel_submit:
			layout_cancel.setVisibility(View.GONE);
			cancelClearCache(cb_clear.isChecked(), this);
			getApplicationContext().sendBroadcast(new Intent("finish"));
			Util.startActivity(this, LoginActivity.class, true);
			break;
		case R.id.layout_widget_back:
			this.finish();
			break;
		case R.id.layout_my_clear_cache:
			ConfirmClearCache();
			break;
		case R.id.layout_my_check_version:
			// Runs on the thread pool so the check is not queued behind other AsyncTasks on the
			// default serial executor.
			new AsyncCheckUpdate().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.tv_my_cancel_login:
			ConfirmCancel();
			break;
		case R.id.btn_cancel_clear_cache:
			layout_clear_cache.setVisibility(View.GONE);
			break;
		case R.id.btn_submit_clear_cache:
			layout_clear_cache.setVisibility(View.GONE);
			clearWebViewCache();
			break;
		case R.id.btn_update_download_exit:
			try {
				// stop must be set before cancel(true): the read loop exits on stop, and
				// onCancelled deletes the partial file and resets the overlays only when stop is
				// true.
				asyncDownloadFile.stop = true;
				asyncDownloadFile.cancel(true);
			} catch (Exception ex) {
			}
			break;
		case R.id.btn_update_exit:
			// A forced update leaves no way to dismiss the dialog: declining closes the activity
			// through Util.finishActivity instead of hiding the overlay.
			if (GlobalData.objLatestVersionInfo.IsForceUpdate)
				Util.finishActivity(this);
			else
				layout_update.setVisibility(View.GONE);
			break;
		case R.id.btn_update_submit:
			layout_update.setVisibility(View.GONE);
			startDownloadApk();
			break;

		}
	}

	private void ConfirmClearCache() {
		layout_clear_cache.setVisibility(View.VISIBLE);
	}

	private void ConfirmCancel() {
		layout_cancel.setVisibility(View.VISIBLE);
	}

	public void clearWebViewCache() {
		// Runs clearCache with the checkbox choice, deletes the two WebView databases by name,
		// then recursively removes the app's private "webview" directory before showing the toast.
		clearCache(cb_clear_cache.isChecked(), this);
		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		File appCacheDir = new File(getApplicationContext().getDir("webview", Context.MODE_PRIVATE).getPath());
		if (appCacheDir.exists())
			deleteFile(appCacheDir);
		Util.createToast(this, R.string.user_delete_cache, Toast.LENGTH_LONG).show();
	}

	/**
	 * Deletes depth-first: children go before their directory because File.delete fails on a
	 * non-empty directory, and the final delete then removes the emptied directory.
	 */
	public void deleteFile(File file) {

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		}

	}

	/**
	 * 
	 * @ClassName: AsyncCheckUpdate
	 * @Description: 异步获取最新版本信息
	 */
	class AsyncCheckUpdate extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			String serverVer;
			// With no connection it skips the server call and returns "-1", which onPostExecute
			// treats as a failed check.
			if (Util.hasInternet(MyInfoActivitySetting2016.this))
				serverVer = ManagerLogin.GetNewVersionInfo(MyInfoActivitySetting2016.this);
			else
				serverVer = "-1";
			return serverVer;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// GlobalData.objLatestVersionInfo is read only after a "success" result; any other
			// value, such as "-1" when offline, shows the check-failed toast.
			if (result.equals("success")) {
				if (!GlobalData.objLatestVersionInfo.IsLatest)
					showUpdateApkDialog();
				else
					Util.createToast(MyInfoActivitySetting2016.this, R.string.common_version_no_new, 1).show();
			} else
				Util.createToast(MyInfoActivitySetting2016.this, R.string.common_version_check_failed, 1).show();
		}

	}

	/**
	 * 
	 * @ClassName: AsyncDownloadFile
	 * @Description: 异步下载文件
	 */
	class AsyncDownloadFile extends AsyncTask<String, String, String> {
		/**
		 * Cooperative stop flag that the background read loop checks on each pass, set from the UI
		 * thread alongside cancel(true).
		 */
		boolean stop = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Switches the update overlay from the info view to the progress view before the
			// background work starts.
			layout_update_info.setVisibility(View.GONE);
			layout_update_download.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... aurl) {
			try {

				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();

				int lenghtOfFile = conexion.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(Constant.UPDATE_APKNAME);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				// The loop ends at end of stream or once stop is set; in the stop case the
				// signature check is skipped, and because cancel was also called, onCancelled runs
				// instead of onPostExecute.
				while ((count = input.read(data)) != -1 && stop == false) {
					total += count;
					// The percentage is computed in long arithmetic. For example, 512000 of
					// 2048000 bytes gives 51200000 / 2048000 = 25, published as "25". An int would
					// overflow on total * 100 once total passes about 21 MB.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				// A completed download must be a package with this app's name and identical
				// signing certificates; otherwise the file is deleted and "fail" is returned, so
				// nothing is installed.
				if (!stop && !hasMatchingSignature(Constant.UPDATE_APKNAME)) {
					File f = new File(Constant.UPDATE_APKNAME);
					if (f.exists()) {
						f.delete();
					}
					return "fail";
				}
				return "success";
			} catch (Exception e) {
				Log.e("error", String.valueOf(e.getMessage()));
				System.out.println(e.getMessage());
			}
			return "fail";
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
			// Values arrive as decimal strings from publishProgress and are parsed back to int for
			// both the bar and the percent label.
			pb_progress.setProgress(Integer.parseInt(progress[0]));
			tv_progress.setText(new StringBuilder(String.valueOf(Integer.parseInt(progress[0]))).append("%").toString());
		}

		@Override
		protected void onCancelled(String result) {
			// AsyncTask calls this instead of onPostExecute after cancel; when stop is set it
			// hides the overlay, restores the info view for the next attempt, and removes the
			// partial file.
			super.onCancelled(result);
			if (stop) {
				layout_update.setVisibility(View.GONE);
				layout_update_info.setVisibility(View.VISIBLE);
				layout_update_download.setVisibility(View.GONE);
				File f = new File(Constant.UPDATE_APKNAME);
				if (f.exists()) {
					f.delete();
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Success hands off to updateAndInstall; any other result shows a toast using the
			// Constant.mContext set in init.
			layout_update_download.setVisibility(View.GONE);
			if (result.equals("success"))
				updateAndInstall();
			else
				Toast.makeText(Constant.mContext, R.string.common_version_download_failed, 2000).show();
		}
	}

	/**
	 * @Title: showUpdateApkDialog
	 * @Description: 显示升级对话框
	 */
	private void showUpdateApkDialog() {
		// The title is formatted with LatestVersion; prefixing "" to UpdateInfo turns a null into
		// the text "null" instead of throwing.
		tv_update_title.setText(getResources().getString(R.string.common_version_find_new,
				GlobalData.objLatestVersionInfo.LatestVersion));
		tv_update_content.setText("" + GlobalData.objLatestVersionInfo.UpdateInfo);
		layout_update.setVisibility(View.VISIBLE);
	}

	private boolean hasMatchingSignature(String apkPath) {
		// Returns false when the archive cannot be parsed, has no signatures, or names a different
		// package; it returns true only when the installed and archive signature arrays are equal
		// element by element, in the same order.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName))
			return false;
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void startDownloadApk() {
		// Creates a new task each time because an AsyncTask instance can execute only once, and
		// replacing the field makes the exit button target the current download.
		asyncDownloadFile = new AsyncDownloadFile();
		asyncDownloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GlobalData.objLatestVersionInfo.DownloadUrl);
	}

	private void getWechatUserinfo() {
		// Starts the third-party account binding task with this activity and the loading layout.
		AsyncBindThirdPartyAccount asyncBind = new AsyncBindThirdPartyAccount(this, layout_loading);
		asyncBind.execute();
	}
}
