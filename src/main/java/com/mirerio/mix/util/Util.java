/*
 * Stateless static helpers; logging goes through String.valueOf under Constant.LOGTAG, so a null
 * message is logged as "null" rather than throwing.
 */
package com.mirerio.mix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 通用工具类
 */
public class Util {

	public static void LogD(String msg) {
		Log.d(Constant.LOGTAG, String.valueOf(msg));
	}

	public static void LogE(String msg) {
		Log.e(Constant.LOGTAG, String.valueOf(msg));
	}

	/**
	 * 启动Activity，finishCurrent为true时关闭当前界面
	 */
	public static void startActivity(Context context, Class<?> cls, boolean finishCurrent) {
		startActivity(context, cls, null, finishCurrent);
	}

	public static void startActivity(Context context, Class<?> cls, Bundle extras, boolean finishCurrent) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// A Context that is not an activity has no task to start into, so Android requires
		// FLAG_ACTIVITY_NEW_TASK there.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// finishCurrent is ignored for a non-activity context, and the current activity closes
		// only after the new one has been requested.
		if (finishCurrent && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	public static Toast createToast(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}

	public static Toast createToast(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	/**
	 * 关闭界面
	 */
	public static void finishActivity(Activity activity) {
		activity.finish();
	}

	/**
	 * 是否有网络连接
	 */
	public static boolean hasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 32位小写MD5
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into a value from 0 to 255, which %02x
				// prints as exactly two digits: -1 becomes ff and 10 becomes 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// giving 5 rather than a truncated 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 文件大小，以M显示
	 */
	public static String GetFileSizeForMB(int size) {
		// size is in bytes: 1572864 gives 1.50M.
		return m2(size / 1048576d) + "M";
	}

	/**
	 * 文件大小，以K显示
	 */
	public static String GetFileSizeForKB(int size) {
		return m2(size / 1024d) + "K";
	}

	/**
	 * 保留两位小数
	 */
	public static String m2(double value) {
		// DecimalFormat rounds half-even and follows the default locale, so 0.125 prints 0.12 and
		// some locales use a comma separator.
		return new DecimalFormat("0.00").format(value);
	}

	/**
	 * 服务是否在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// On recent Android releases this list holds only the app's own services; className must
		// be the fully qualified name that getClassName returns.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		if (list != null) {
			for (ActivityManager.RunningServiceInfo info : list) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}
}
