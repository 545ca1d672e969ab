/*
 * A HashMap whose single-key reads and writes, putAll and clear are synchronized on the map.
 * Iteration and the other inherited methods take no lock, and null keys and values are allowed.
 */
package jvc.web.module;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程安全且允许null值的Map
 */
public class ConcurrentHashMap<K, V> extends HashMap<K, V> {

	public synchronized V get(Object key) {
		return super.get(key);
	}

	public synchronized boolean containsKey(Object key) {
		return super.containsKey(key);
	}

	public synchronized V put(K key, V value) {
		return super.put(key, value);
	}

	public synchronized void putAll(Map<? extends K, ? extends V> m) {
		super.putAll(m);
	}

	public synchronized V remove(Object key) {
		return super.remove(key);
	}

	public synchronized void clear() {
		super.clear();
	}
}
