/*
 * Hands out one shared JvcLogger, created on the first call under the class lock and configured
 * from AppUtils.Psys; later class names are ignored.
 */
package jvc.util.log;

import jvc.util.AppUtils;
import jvc.util.ConfigUtils;

public class LogManager {

	private static Logger logger = null;

	/**
	 * 获取日志实例
	 * 
	 * @param ClassName 需要调用日志类的名字
	 * @return 该类的日志实例
	 */
	public static synchronized Logger getLogger(String ClassName) {
		if (logger == null) {
			logger = new JvcLogger();
			logger.init(new ConfigUtils(AppUtils.Psys), ClassName);
		}
		return logger;
	}

}
