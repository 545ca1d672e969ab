/*
 * A process-wide cache whose entries may expire. Expiry is checked only when an entry is read: a
 * stale entry is removed then and reported as absent.
 */
package jvc.util.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 带过期时间的缓存
 */
public class CachePool {
	// 名称 -> {对象, 过期时刻(毫秒,0为不过期)}
	private static Map<String, Object[]> pool = new ConcurrentHashMap<String, Object[]>();

	public static Object getObject(String name) {
		Object[] o = pool.get(name);
		if (o == null) {
			return null;
		}
		long expire = (Long) o[1];
		if (expire > 0 && expire < System.currentTimeMillis()) {
			pool.remove(name);
			return null;
		}
		return o[0];
	}

	// timeout:秒,0为直到被替换
	public static void putObject(String name, Object obj, long timeout) {
		// E.g. 60 stores now + 60000 ms; zero or less stores 0, meaning no expiry.
		pool.put(name, new Object[] { obj,
				timeout > 0 ? System.currentTimeMillis() + timeout * 1000 : 0L });
	}
}
