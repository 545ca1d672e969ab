/*
 * Builds one-line JSON replies with a code plus either a message or a JObject under data.
 */
package jvc.util;

import jvc.module.JObject;

import org.json.JSONObject;

public class JsonUtils {

	public static String toJson(String code, String message) {
		return new JSONObject().put("code", code).put("message", message).toString();
	}

	public static String toJson(String code, JObject data) {
		return new JSONObject().put("code", code).put("data", data).toString();
	}
}
