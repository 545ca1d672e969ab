/*
 * Static application settings read from config/system.properties under AppPath. The static
 * initializer runs reset once; reset fills the typed public fields and Psys, and getProperty with
 * its typed variants read Psys afterwards. Calling reset again re-reads the file and replaces
 * every field, so edits to the file only take effect then.
 */
package jvc.util;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 应用配置：AppPath/config/system.properties
 */
public class AppUtils {
	// WEB-INF目录，以/分隔
	public static String AppPath;
	// WEB-INF的上级目录
	public static String WebPath;
	public static Properties Psys;
	public static boolean Debug;
	public static String ResponseContentType;
	public static String ParamCharacterEncoding = "";
	public static String LoginPage;
	public static boolean isUTF8;
	// 配置文件已找到并读取
	public static boolean isCheck;

	static {
		reset();
	}

	/**
	 * (重新)读取配置，AppPath为空时取系统属性jvc.AppPath
	 */
	public static synchronized void reset() {
		if (AppPath == null)
			AppPath = System.getProperty("jvc.AppPath");
		// Cuts at the last '/', e.g. /srv/app/WEB-INF gives /srv/app.
		WebPath = AppPath == null ? null : AppPath.substring(0, AppPath.lastIndexOf('/'));
		Properties p = new Properties();
		// A missing or unreadable file leaves p empty and isCheck false, so every field below
		// falls back to its default.
		try (Reader in = new FileReader(AppPath + "/config/system.properties", StandardCharsets.UTF_8)) {
			p.load(in);
			isCheck = true;
		} catch (IOException e) {
			isCheck = false;
		}
		Debug = "true".equalsIgnoreCase(p.getProperty("jvc.debug"));
		ResponseContentType = p.getProperty("ResponseContentType");
		ParamCharacterEncoding = p.getProperty("ParamCharacterEncoding", "");
		LoginPage = p.getProperty("LoginPage", "/");
		isUTF8 = "true".equalsIgnoreCase(p.getProperty("jvc.utf8"));
		Psys = p;
	}

	/**
	 * 取配置值，没有时为null
	 */
	public static String getProperty(String key) {
		if (Psys == null)
			reset();
		return Psys.getProperty(key);
	}

	public static boolean getPropertyBoolean(String key) {
		// Only the text true, in any case, counts; missing keys give false.
		return "true".equalsIgnoreCase(getProperty(key));
	}

	public static boolean getBoolean(String key) {
		return getPropertyBoolean(key);
	}

	public static long getPropertyLong(String key, long defaultValue) {
		return StringUtils.toLong(getProperty(key), defaultValue);
	}

	/**
	 * Missing or non-numeric values give 0.
	 */
	public static int getInt(String key) {
		return StringUtils.toInt(getProperty(key));
	}
}
