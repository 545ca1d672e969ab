/*
 * A process-wide map of named int values; names never put read as 0.
 */
package jvc.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheUtils {
	private static Map<String, Integer> map = new ConcurrentHashMap<String, Integer>();

	public static int getInt(String name) {
		Integer re = map.get(name);
		return re == null ? 0 : re;
	}

	public static void put(String name, int value) {
		map.put(name, value);
	}
}
