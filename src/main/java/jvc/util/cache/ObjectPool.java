/*
 * A process-wide name-to-object registry with no expiry; as a ConcurrentHashMap it rejects null
 * names and values.
 */
package jvc.util.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectPool {
	private static Map<String, Object> pool = new ConcurrentHashMap<String, Object>();

	public static Object get(String name) {
		return pool.get(name);
	}

	public static void put(String name, Object obj) {
		pool.put(name, obj);
	}
}
