/*
 * Abstract base whose level methods map each level to a fixed numeric id and delegate to the two
 * abstract int-level log methods, which subclasses implement along with init; getLogger returns
 * the shared instance from LogManager.
 */
package jvc.util.log;

import jvc.util.ConfigUtils;

/**
 * <p>Title: Logger</p>
 * <p>Description: 日志记录器
 */

public abstract class Logger {
	/**
	 * Ids rise by 10000 from DEBUG to FATAL, so a higher number means a more severe level.
	 */
	private static final int DEBUG_ID = 10000;

	private static final int INFO_ID = 20000;

	private static final int WARN_ID = 30000;

	private static final int ERROR_ID = 40000;

	private static final int FATAL_ID = 50000;

	/**
	 * 初始化，目的是读取配置信息，如输入类型，输出位置等
	 * @param config ConfigUtils
	 */
	public abstract void init(ConfigUtils config, String className);

	public abstract void log(int level, String message);

	public abstract void log(int level, String message, Throwable t);

	/**
	 * 获取Logger对象
	 * @param className
	 * @return Logger对象
	 */
	public static Logger getLogger(String className) {
		return LogManager.getLogger(className);
	}

	public void debug(String message) {
		log(DEBUG_ID, message);
	}
	
	public void info(String message) {
		log(INFO_ID, message);
	}

	public void warn(String message) {
		log(WARN_ID, message);
	}

	public void error(String message) {
		log(ERROR_ID, message);

	}

	public void error(String message, Throwable t) {
		log(ERROR_ID, message, t);
	}
	
	/**
	 * Uses the throwable's message as the text, so t must not be null.
	 */
	public void error(Throwable t) {
		log(ERROR_ID, t.getMessage(), t);
	}

	public void fatal(String message) {
		log(FATAL_ID, message);
	}

	public void fatal(String message, Throwable t) {
		log(FATAL_ID, message, t);
	}
	/**
	 * 全局异常记录方法
	 * @param t
	 */
	public void fatal(Throwable t) {
		log(FATAL_ID, t.getMessage(), t);
	}

}
