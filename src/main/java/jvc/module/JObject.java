/*
 * An insertion-ordered name-to-value map whose getters turn missing or odd values into "" or 0
 * through StringUtils.
 */
package jvc.module;

import java.util.LinkedHashMap;
import java.util.Map;

import jvc.util.StringUtils;

/**
 * 有序的名称-值对象
 */
public class JObject extends LinkedHashMap<String, Object> {

	public String getString(String name) {
		return StringUtils.nulltoBlank(get(name));
	}

	public long getLong(String name) {
		return StringUtils.toLong(get(name));
	}

	public void load(Map map) {
		putAll(map);
	}
}
