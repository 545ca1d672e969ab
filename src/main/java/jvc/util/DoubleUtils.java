/*
 * Trimmed text is parsed; null or unparsable input gives the default, 0 unless one is passed.
 */
package jvc.util;

public class DoubleUtils {

	public static double strToDouble(String str) {
		return strToDouble(str, 0);
	}

	public static double strToDouble(String str, double defaultValue) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
