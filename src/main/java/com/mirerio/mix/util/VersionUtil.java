/*
 * Fills the version statics from the package manager; if the lookup fails, the error is logged and
 * GlobalData and ConfigUtil keep their previous values.
 */
package com.mirerio.mix.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 版本信息
 */
public class VersionUtil {

	/**
	 * 读取本程序的版本号到ConfigUtil.APP_VERSIONCODE与GlobalData
	 */
	public static void InitVersionInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			GlobalData.VERSION_CODE = info.versionCode;
			GlobalData.VERSION_NAME = info.versionName;
			ConfigUtil.APP_VERSIONCODE = String.valueOf(info.versionCode);
		} catch (Exception e) {
			Util.LogE(e.getMessage());
		}
	}
}
