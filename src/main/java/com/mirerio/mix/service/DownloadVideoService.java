/*
 * Started service that keeps tools' receiver registered for DownloadManager completion broadcasts
 * while it runs. onStart registers the receiver and onDestroy unregisters it. tools must be
 * assigned before the service starts; errors from registering or unregistering are caught and
 * printed.
 */
package com.mirerio.mix.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.mirerio.mix.util.Util;

public class DownloadVideoService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("SERVICE", "onBind..............");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default onStartCommand calls onStart, which is where the receiver gets registered.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		Log.i("SERVICE", "onCreate..............");
		Util.LogE("打开服务");
	}

	@Override
	public void onDestroy() {
		Util.LogE("关闭服务");
		super.onDestroy();
		try {
			unregisterReceiver(tools.receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Util.LogE("开始服务");
		try {
			registerReceiver(tools.receiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DownloadTools tools;
	public static boolean stop = false;

}
