/*
 * Writes messages and stack traces to standard output and ignores the priority. write is
 * synchronized so one message and its trace stay together.
 */
package jvc.util.log;

import jvc.util.ConfigUtils;

/**
 * 默认日志输出器：输出到标准输出
 */
public class DefaultLogWriter {

	public DefaultLogWriter(ConfigUtils config) {
		// 标准输出无需配置
	}

	public synchronized void write(Priority priority, String message, Throwable t) {
		System.out.println(message);
		if (t != null)
			t.printStackTrace(System.out);
	}

	public void synchronize() {
		System.out.flush();
	}
}
