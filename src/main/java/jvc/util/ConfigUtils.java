/*
 * Lookups never return null: a null Properties or a missing key both give "".
 */
package jvc.util;

import java.util.Properties;

public class ConfigUtils {
	private Properties properties;

	public ConfigUtils(Properties properties) {
		this.properties = properties;
	}

	/**
	 * 取配置值，没有时返回""
	 */
	public String getProperty(String key) {
		if (properties == null)
			return "";
		return properties.getProperty(key, "");
	}
}
