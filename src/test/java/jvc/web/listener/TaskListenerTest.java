/*
 * Tests scheduled tasks. One test builds an application folder with a task.xml and checks that
 * TaskListener runs the task, which grants privileges through the tree page's config command. The
 * other two check how TaskModule computes the first run time from a past firsttime and an interval
 * in minutes.
 */
package jvc.web.listener;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import jvc.util.AppUtils;
import jvc.util.DBUtils;
import jvc.util.DateUtils;
import jvc.web.module.TaskModule;

import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TaskListenerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runsTaskFromTaskXml() throws Exception {
		String old = AppUtils.AppPath;
		// Only the config files and the tree page are copied from the real application path, so
		// the task runs with the same database settings.
		Path app = tmp.newFolder("WEB-INF").toPath(), src = new File(System.getProperty("jvc.AppPath")).toPath();
		for (String f : new String[] { "config/system.properties", "config/db.properties", "pages/tree.page" }) {
			Files.createDirectories(app.resolve(f).getParent());
			Files.copy(src.resolve(f), app.resolve(f));
		}
		Files.writeString(app.resolve("config/task.xml"), "<config><tasks><task name=\"grant\" type=\"JVC\"><pagename>tree</pagename>"
				+ "<command>config</command><interval>60</interval><delay>0</delay><userId>30</userId><check>3,5</check></task></tasks></config>");
		String rows = "select group_concat(moduleId order by moduleId) from SM_Privilege where roleId=30";
		ServletContext ctx = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, (p, m, a) -> null);
		try {
			AppUtils.AppPath = app.toString().replace('\\', '/');
			// reset after changing AppPath makes settings reload from the new folder; the finally
			// block restores both.
			AppUtils.reset();
			new TaskListener().contextInitialized(new ServletContextEvent(ctx));
			// The task runs on its own thread, so this polls up to 100 times at 100 ms, about ten
			// seconds, for the rows to appear.
			for (int i = 0; i < 100 && DBUtils.getString(rows) == null; i++)
				Thread.sleep(100);
			assertEquals("3,5", DBUtils.getString(rows));
		} finally {
			AppUtils.AppPath = old;
			AppUtils.reset();
			DBUtils.execute("delete from SM_Privilege where roleId=30");
		}
	}

	@Test
	public void firstTimeMovesByIntervals() {
		Date past = DateUtils.toDate("2020-01-01 08:00:00");
		Element task = new Element("task").addContent(new Element("interval").setText("7"))
				.addContent(new Element("firsttime").setText("2020-01-01 08:00:00"));
		long before = System.currentTimeMillis(), step = 7 * 60000;
		long t = new TaskModule(task).getFirstTime().getTime();
		assertTrue(t >= before && t - step < System.currentTimeMillis());
		// The first time lies a whole number of 7-minute steps after the start, and no more than
		// one step after now.
		assertEquals(0, (t - past.getTime()) % step);
	}

	@Test(timeout = 10000)
	public void firstTimeBeforeInterval() {
		for (int min : new int[] { 7, 43200 }) {
			Element task = new Element("task").addContent(new Element("firsttime").setText("2020-01-01 08:00:00"))
					.addContent(new Element("interval").setText("" + min));
			long t = new TaskModule(task).getFirstTime().getTime(), now = System.currentTimeMillis();
			// For both a 7-minute and a 30-day interval, the first time falls within one interval
			// from now; the timeout catches stepping that takes too long.
			assertTrue(t >= now - 1000 && t < now + min * 60000L);
		}
	}
}
