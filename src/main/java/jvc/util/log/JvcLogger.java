/*
 * Filters messages below a configured priority, prefixes each with the current time and level
 * unless configured for bare messages, and passes the text and any throwable to a
 * DefaultLogWriter. init must run first, because cfgPriority and logWriter stay null until it
 * does. Every level method funnels into log(Priority, String, Throwable), and the int-level
 * variants convert through Priority.getPriority.
 */
package jvc.util.log;

import jvc.util.ConfigUtils;
import jvc.util.DateUtils;

public class JvcLogger extends Logger {

	// 日志对象默认是否只输出消息(即不输出时间和级别标签)，通过jvclogger.only-message控制(true为只输出消息，否则为时间+级别+消息)
	private boolean onlyMessge = false;
	// 默认日志输出的级别，低于此的日志不会被输出，通过jvclogger.priority控制(具体值可以是：DEBUG、INFO、WARN、ERROR、FATAL)
	private Priority cfgPriority;
	// 日志输出器
	private DefaultLogWriter logWriter;

	public void init(ConfigUtils config, String className) {
		this.logWriter = new DefaultLogWriter(config);

		// Without config the writer is still built, the level defaults to INFO and full formatting
		// stays on.
		if (config == null) {
			this.cfgPriority = Priority.INFO;
			return;
		} 
		
		// Only the text true, in any case, turns on message-only output.
		this.onlyMessge = config.getProperty("jvclogger.only-message").equalsIgnoreCase("true");

		String priorityStr = config.getProperty("jvclogger.priority");
		if (priorityStr.equalsIgnoreCase(Priority.DEBUG.getLevelString())) {
			cfgPriority = Priority.DEBUG;
		} else if (priorityStr.equalsIgnoreCase(Priority.INFO
				.getLevelString())) {
			cfgPriority = Priority.INFO;
		} else if (priorityStr.equalsIgnoreCase(Priority.WARN
				.getLevelString())) {
			cfgPriority = Priority.WARN;
		} else if (priorityStr.equalsIgnoreCase(Priority.ERROR
				.getLevelString())) {
			cfgPriority = Priority.ERROR;
		} else if (priorityStr.equalsIgnoreCase(Priority.FATAL
				.getLevelString())) {
			cfgPriority = Priority.FATAL;
		} else {
			// Unrecognised priority text falls back to INFO.
			cfgPriority = Priority.INFO;
		}

	}

	public void debug(String message) {
		log(Priority.DEBUG, message);
	}

	public void debug(String message, Throwable t) {
		log(Priority.DEBUG, message, t);
	}

	public void error(String message) {
		log(Priority.ERROR, message);
	}

	public void error(String message, Throwable t) {
		log(Priority.ERROR, message, t);
	}

	public void fatal(String message) {
		log(Priority.FATAL, message);
	}

	public void fatal(String message, Throwable t) {
		log(Priority.FATAL, message, t);
	}

	public void info(String message) {
		log(Priority.INFO, message);
	}

	public void info(String message, Throwable t) {
		log(Priority.INFO, message, t);
	}

	public void warn(String message) {
		log(Priority.WARN, message);

	}

	public void warn(String message, Throwable t) {
		log(Priority.WARN, message, t);
	}

	public void log(String message) {
		log(null, message, null);
	}

	public void log(String message, Throwable t) {
		log(null, message, t);
	}

	public void log(int level, String message) {
		log(Priority.getPriority(level), message);
	}

	public void log(int level, String message, Throwable t) {
		log(Priority.getPriority(level), message, t);
	}
	
	public void log(Priority priority, String message) {
		log(priority, message, null);
	}

	public void log(Priority priority, String message, Throwable t) {
		// A null priority, used by the log(String) variants, bypasses the filter and is labelled
		// LOG. With WARN configured, info is dropped because its level is lower.
		if (priority != null && priority.getLevel() < cfgPriority.getLevel()) {
			return;
		}

		StringBuffer sb = new StringBuffer();
		if (!onlyMessge) {
			// Gives lines shaped like [time] [WARN] message.
			sb.append("[" + DateUtils.now() + "]");
			sb.append(" [");
			sb.append(priority == null ? "LOG" : priority.toString());
			sb.append("] ");
		}

		if (message != null) {
			sb.append(message);
		} else {
			sb.append("null");
		}

		logWriter.write(priority, sb.toString(), t);
	}

	public void synchronize() {
		logWriter.synchronize();
	}

	public boolean isDebugEnabled() {
		// True only when the configured level is DEBUG or lower.
		if (cfgPriority.getLevel() <= Priority.DEBUG.getLevel()) {
			return true;
		}
		return false;
	}

	public boolean isInfoEnabled() {
		if (cfgPriority.getLevel() <= Priority.INFO.getLevel()) {
			return true;
		}
		return false;
	}

}
