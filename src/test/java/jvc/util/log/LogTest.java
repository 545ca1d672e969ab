/*
 * Tests JvcLogger's priority filtering and output format by capturing System.out while log calls
 * run. Each logger is built from properties giving a threshold and an only-message flag. With the
 * flag set, lines carry just the text; otherwise they carry a bracketed timestamp and the level.
 * LogUtils is checked with its default setup.
 */
package jvc.util.log;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import jvc.util.ConfigUtils;
import jvc.util.LogUtils;

import org.junit.Test;

public class LogTest {
	/**
	 * Matches the timestamp prefix in the form [yyyy-MM-dd HH:mm:ss] followed by one space.
	 */
	static final String TIME = "\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] ";

	static String out(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true, StandardCharsets.UTF_8));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		// The leading newline lets each pattern anchor every expected line on a preceding newline,
		// including the first.
		return "\n" + b.toString(StandardCharsets.UTF_8);
	}

	static JvcLogger logger(String priority, String onlyMessage) {
		Properties p = new Properties();
		p.setProperty("jvclogger.priority", priority);
		p.setProperty("jvclogger.only-message", onlyMessage);
		JvcLogger l = new JvcLogger();
		l.init(new ConfigUtils(p), "t");
		return l;
	}

	@Test
	public void priorityAndOnlyMessage() {
		JvcLogger l = logger("warn", "true");
		String s = out(() -> {
			l.info("m-info");
			l.debug("m-debug");
			l.warn("m-warn");
			l.log(Priority.ERROR.getLevel(), "m-error");
			l.error(new IllegalStateException("boom"));
		});
		assertFalse(s.contains("m-info") || s.contains("m-debug"));
		// An error given an exception prints the message, then the stack trace, whose first line
		// is the class name and message.
		assertTrue(s.startsWith("\nm-warn\nm-error\nboom\njava.lang.IllegalStateException: boom\n"));
		// 未知级别按 INFO; 非 only-message 时带时间和级别
		JvcLogger d = logger("x", "false");
		s = out(() -> {
			d.debug("m-debug");
			d.info("m-info");
			d.log("m-log");
		});
		// Only the info and log lines appear, so an unknown priority behaves as INFO and drops
		// debug.
		assertTrue(s, s.matches("\n" + TIME + "\\[INFO\\] m-info\n" + TIME + "\\[LOG\\] m-log\n"));
	}

	@Test
	public void logUtils() {
		String s = out(() -> {
			LogUtils.debug("u-debug");
			LogUtils.info("u-info");
			LogUtils.error("u-error", new RuntimeException("u-boom"));
		});
		assertFalse(s.contains("u-debug"));
		assertTrue(s, s.matches("(?s).*\n" + TIME + "\\[INFO\\] u-info\n" + TIME
				+ "\\[ERROR\\] u-error\njava.lang.RuntimeException: u-boom\n.*"));
	}
}
