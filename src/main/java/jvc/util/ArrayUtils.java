/*
 * Membership tests against comma-separated lists.
 */
package jvc.util;

public class ArrayUtils {
	/**
	 * value是否在逗号分隔的列表list中
	 */
	public static boolean isIn(String value, String list) {
		// The added commas match whole items only: "2" is not in "1,12".
		return ("," + list + ",").contains("," + value + ",");
	}

	public static boolean isInIgnoreCase(String value, String list) {
		return isIn(value.toLowerCase(), list.toLowerCase());
	}
}
