/*
 * Fixed-width zero padding for ints.
 */
package jvc.util;

public class FormatUtils {
	/**
	 * 补零到len位(只取右边len位)，如formatLen(5,3)为"005"，formatLen(0,0)为""
	 */
	public static String formatLen(int value, int len) {
		// The len leading zeros keep the substring start from going negative.
		String s = "0".repeat(len) + value;
		return s.substring(s.length() - len);
	}
}
