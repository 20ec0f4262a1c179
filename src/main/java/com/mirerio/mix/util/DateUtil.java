/*
 * Parses server date strings by normalising separators and trying patterns in turn; each call
 * makes a fresh SimpleDateFormat, so none is shared across threads.
 */
package com.mirerio.mix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 服务器日期格式，如 2016/05/06 12:00:00、2016-05-06T12:00:00、2016-05-06
	 */
	private static final String[] SERVER_PATTERNS = new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private static Date parse(String src) throws ParseException {
		// Mapping '/' to '-' and 'T' to a space lets one list of dash patterns cover slashed and
		// ISO-style strings alike.
		String s = src.trim().replace('/', '-').replace('T', ' ');
		// Longest pattern first, because parse stops where its pattern ends: a date-only pattern
		// tried first would accept a full timestamp and drop the time.
		for (String pattern : SERVER_PATTERNS) {
			try {
				return new SimpleDateFormat(pattern).parse(s);
			} catch (ParseException e) {
			}
		}
		throw new ParseException(src, 0);
	}

	/**
	 * 将服务器返回的日期字符串按pattern格式化，无法解析时返回defaultValue
	 */
	public static String getDateAndTimeByString(String src, String pattern, String defaultValue) {
		try {
			return new SimpleDateFormat(pattern).format(parse(src));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 当前时间按pattern格式化
	 */
	public static String TimeParseNowToFormatString(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String getUserDate(String pattern) {
		return TimeParseNowToFormatString(pattern);
	}

	/**
	 * 今天，yyyy-MM-dd
	 */
	public static String getStringDateShort() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 从from到to相差的天数，to在from之前时为负数
	 */
	public static int daysBetween(String from, String to) throws ParseException {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = day.parse(day.format(parse(from)));
		Date d2 = day.parse(day.format(parse(to)));
		// Both dates were cut to local midnight above, and rounding absorbs a daylight-saving
		// hour, so the result counts calendar days.
		return (int) Math.round((d2.getTime() - d1.getTime()) / 86400000d);
	}
}
