/*
 * Date helpers on SimpleDateFormat and java.sql.Time; each call builds its own formatter, and the
 * parsers return null instead of throwing.
 */
package jvc.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * 今天，yyyy-MM-dd
	 */
	public static String date() {
		return toString(new Date());
	}

	/**
	 * 当前时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String formatDate(Timestamp time, String pattern) {
		if (time == null)
			return "";
		return new SimpleDateFormat(pattern).format(time);
	}

	public static String toString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 解析"yyyy-MM-dd HH:mm:ss"或"yyyy-MM-dd"，不能解析时返回null
	 */
	public static Date toDate(String str) {
		try {
			// Date-time is tried first; text with only the date part fails it and falls through to
			// the date-only pattern, giving midnight. Null input ends in null too.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
		} catch (Exception e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(str);
			} catch (Exception e1) {
				return null;
			}
		}
	}

	/**
	 * 解析"HH:mm:ss"，不能解析时返回null
	 */
	public static Time toTime(String str) {
		try {
			// Time.valueOf needs all three parts, so text such as 12:30 returns null.
			return Time.valueOf(str.trim());
		} catch (Exception e) {
			return null;
		}
	}
}
