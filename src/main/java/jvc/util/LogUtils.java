/*
 * Static logging shortcuts: each call fetches the Logger named after LogUtils and hands the
 * message and throwable on unchanged, so every entry is filed under that one logger name whatever
 * class made the call.
 */
package jvc.util;

import jvc.util.log.Logger;

public class LogUtils {

	private static Logger getLogger() {
		return Logger.getLogger(LogUtils.class.getName());
	}

	public static void debug(String message) {
		getLogger().debug(message);
	}

	public static void info(String message) {
		getLogger().info(message);
	}

	public static void error(String message) {
		getLogger().error(message);
	}

	public static void error(Throwable t) {
		getLogger().error(t);
	}

	public static void error(String message, Throwable t) {
		getLogger().error(message, t);
	}

	public static void fatal(String message) {
		getLogger().fatal(message);
	}

	public static void fatal(String message, Throwable t) {
		getLogger().fatal(message, t);
	}
}
