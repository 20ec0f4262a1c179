/*
 * Started service that posts a notification on each start command. Tapping the notification opens
 * the main screen with the system message screen on top of it. Every start reuses the same
 * notification ID, so repeated starts replace the notification instead of stacking new ones.
 */
package com.mirerio.mix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.lanraTro.R;
import com.mirerio.mix.activity.main.MainActivity_V2;
import com.mirerio.mix.activity.my.SystemMessageActivity;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChangeService extends Service {
	DefaultHttpClient httpClient;
	HttpPost post;
	String username;
	String password;
	ChangeService act;
	public static int count = 0;
	/**
	 * 3600000 * 2 evaluates to 7,200,000, which is two hours when read as milliseconds.
	 */
	public static int TIME = 3600000 * 2;

	int current = 0;

	/**
	 * A message with what == 0 shows a short "net error" toast using act as the context; other
	 * codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(act, "net error", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null gives binders no interface, so this service works only as a started
		// service.
		return null;
	}

	@Override
	public int onStartCommand(Intent in, int flags, int startId) {
		doShowNotifi();
		return super.onStartCommand(in, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private void doShowNotifi() {
		Intent intent = new Intent(this, MainActivity_V2.class);
		Intent mintent = new Intent(this, SystemMessageActivity.class);
		// getActivities turns the array into a back stack, so a tap opens SystemMessageActivity
		// with MainActivity_V2 beneath it; NEW_TASK is needed because a service is not an activity
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The pending intent built here is attached to the notification below.
		PendingIntent pi = PendingIntent.getActivities(this, 0, new Intent[] {
				intent, mintent }, 0);

		Notification notify = new Notification();
		notify.icon = R.drawable.icon;
		notify.tickerText = "\u93c8\u590c\u90f4\u7f01\u71b8\u79f7\u93ad\ufffd";
		long when = System.currentTimeMillis();
		notify.when = when;
		// DEFAULT_ALL turns on the default sound, vibration and lights.
		notify.defaults = Notification.DEFAULT_ALL;
		notify.contentIntent = pi;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing this fixed ID makes each call replace the earlier notification.
		nm.notify(65670, notify);
	}
}
