/*
 * Accepts only letters, digits and underscore; "" passes, null fails.
 */
package jvc.util;

public class CheckUtils {
	/**
	 * 只含字母、数字、下划线
	 */
	public static boolean isUserId(String str) {
		return str != null && str.matches("\\w*");
	}
}
