/*
 * Builds strings of the requested length from 62 digits and ASCII letters, drawn from one shared
 * Random; a length of zero or less gives an empty string.
 */
package jvc.util;

import java.util.Random;

public class RandomUtils {
	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static Random random = new Random();

	/**
	 * 由字母和数字组成的随机串
	 */
	public static String getNextRandomString(int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++)
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		return sb.toString();
	}
}
