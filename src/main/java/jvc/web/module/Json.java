package jvc.web.module;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON对象，同名再加时转为数组追加
 */
public class Json extends JSONObject {

	/**
	 * accumulate would wrap a JSONArray on a new name, so it is stored directly.
	 */
	public void add(String name, Object value) {
		if (value instanceof JSONArray && !has(name)) {
			put(name, value);
		} else {
			accumulate(name, value);
		}
	}
}
