/*
 * A timer task that runs a page command outside any HTTP request. It copies its properties into a
 * new input, sets jvcpagename and cmd, and runs PageAction with its own MyDB, logging the result.
 * All setters must be called before scheduling, because run reads them without checks.
 */
package jvc.web.task;

import java.util.Properties;
import java.util.TimerTask;

import jvc.util.LogUtils;
import jvc.util.db.MyDB;
import jvc.web.action.ActionContent;
import jvc.web.action.PageAction;

// 定时执行页面命令
public class JVCTask extends TimerTask {
	private String Name;
	private String PageName;
	private String Command;
	private Properties properties;

	public void run() {
		ActionContent input = new ActionContent();
		ActionContent output = new ActionContent();
		for (String key : properties.stringPropertyNames())
			input.setParam(key, properties.getProperty(key), true);
		// Set after the properties so that properties of the same name cannot override them.
		input.setParam("jvcpagename", PageName, true);
		input.setParam("cmd", Command, true);
		MyDB mydb = new MyDB(false);
		try {
			String re = new PageAction().execute(input, output, mydb);
			LogUtils.info("任务[" + Name + "] " + PageName + "." + Command + " 结果:" + re + " " + output.getParam("message"));
		} catch (Exception e) {
			// 异常不能抛出，否则Timer线程终止
			LogUtils.error("任务[" + Name + "]执行失败", e);
		} finally {
			mydb.close();
		}
	}

	public void setName(String name) {
		Name = name;
	}

	public void setPageName(String pageName) {
		PageName = pageName;
	}

	public void setCommand(String command) {
		Command = command;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}
}
