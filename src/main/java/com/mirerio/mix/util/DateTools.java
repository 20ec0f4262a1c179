/*
 * Formats a duration given in seconds, adding an hours field only from 3600 up: 3725 gives
 * 01:02:05, while 125 gives 02:05.
 */
package com.mirerio.mix.util;

/**
 * 时间显示工具类
 */
public class DateTools {

	/**
	 * 秒数显示为 mm:ss，满一小时显示为 HH:mm:ss
	 */
	public static String getTimeStr(int seconds) {
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}
}
