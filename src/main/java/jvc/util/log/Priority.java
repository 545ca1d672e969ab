/*
 * Log levels with numeric values. getPriority needs an exact match, so 25000 returns null.
 */
package jvc.util.log;

/**
 * 日志级别，级别值与Logger一致
 */
public enum Priority {
	DEBUG(10000), INFO(20000), WARN(30000), ERROR(40000), FATAL(50000);

	private int level;

	Priority(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public String getLevelString() {
		return name();
	}

	public static Priority getPriority(int level) {
		for (Priority p : values()) {
			if (p.level == level)
				return p;
		}
		return null;
	}
}
