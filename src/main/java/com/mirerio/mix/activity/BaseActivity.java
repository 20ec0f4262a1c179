/*
 * Shared helpers for the app's screens: setting Constant.mContext, showing and hiding the
 * keyboard, opening downloaded files, installing an update, and clearing caches or the whole login
 * state. Logout in cancelClearCache runs in a fixed order. Preferences are wiped and the company
 * code is restored, downloads are optionally removed and the database is closed. Then a background
 * task stops push, reports this to the server, and only afterwards clears GlobalData.
 */
package com.mirerio.mix.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.PrefUtil;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerLogin;

import java.io.File;

/**
 * Base class of the screens. It registers no receiver by itself: a screen that should close on the "finish"
 * broadcast calls registerFinishReceiver and unregisters mFinishReceiver in onDestroy.
 */
public class BaseActivity extends Activity {

	/** 收到"finish"广播时关闭界面 */
	protected BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every screen that registered this receiver closes on a single "finish" broadcast, so
			// several screens can be closed together.
			if ("finish".equals(intent.getAction())) {
				finish();
			}
		}
	};

	protected BroadcastReceiver receiver;

	/**
	 * 初始化参数
	 */
	protected void initParam() {
		// Constant.mContext is one shared slot that each screen overwrites, so it holds whichever
		// screen set it last.
		Constant.mContext = this;
	}

	protected void registerFinishReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(mFinishReceiver, filter);
	}

	/**
	 * 强制隐藏键盘
	 */
	public void collapseSoftInputMethod(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * 显示键盘
	 */
	public void showSoftInputMethod(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 按扩展名选择程序打开已下载的文件
	 */
	public void openFiles(String filePath, boolean flag) {
		File file = new File(filePath);
		String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Util.LogE(e.getMessage());
		}
	}

	/**
	 * 清除缓存；deleteFiles为true时同时删除已下载的视频和文档
	 */
	public void clearCache(boolean deleteFiles, Context context) {
		FileUtil.deleteDirectory(new File(Constant.ROOT_IMG_SRC));
		FileUtil.deleteDirectory(new File(Constant.ROOT_CACHE_SRC));
		if (deleteFiles) {
			FileUtil.deleteDirectory(new File(ConfigUtil.GetVideoNamePrefix()));
			FileUtil.deleteDirectory(new File(ConfigUtil.GetDocumentAbsPath()));
		}
	}

	/**
	 * 注销：清除本地设置（保留企业编码），deleteFiles为true时删除已下载的文件，关闭数据库，注销推送并清除数据
	 */
	public void cancelClearCache(boolean deleteFiles, Context context) {
		SharedPreferences.Editor editor = PrefUtil.getEditor(context);
		// clear() runs before customercode is written back, so the company code is the one setting
		// kept across logout.
		editor.clear();
		editor.commit();
		PrefUtil.setPref(context, "customercode", GlobalData.curUser.CustomerCode);
		if (deleteFiles) {
			FileUtil.deleteDirectory(new File(ConfigUtil.GetVideoNamePrefix()));
			FileUtil.deleteDirectory(new File(ConfigUtil.GetDocumentAbsPath()));
		}
		// A failing database close is printed and skipped, so the push cancellation below still
		// runs.
		try {
			CommonDAO dao = CommonDAO.getInstance(context);
			dao.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		new AsyncCancelPushInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
	}

	/**
	 * 安装下载好的新版本
	 */
	public void updateAndInstall() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(Constant.UPDATE_APKNAME)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	class AsyncCancelPushInfo extends AsyncTask<Context, Void, String> {

		@Override
		protected String doInBackground(Context... params) {
			// Push is stopped and the server is told "false" using the ids still held in
			// GlobalData. clearData waits for onPostExecute, so those ids are not wiped before
			// this request uses them.
			PushManager.stopWork(params[0]);
			return ManagerLogin.RegistPushInfo(params[0], GlobalData.PUSH_USERID, GlobalData.PUSH_CHANNELID, "false");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			GlobalData.clearData();
		}
	}
}
