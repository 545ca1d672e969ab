/*
 * Reads one task definition from an XML element: its name and type attributes, plus child elements
 * for page name, command, interval in minutes, delay and first run time. The trimmed text of every
 * child is also copied into properties under the child's element name, so a later duplicate
 * replaces an earlier one.
 */
package jvc.web.module;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import jvc.util.DateUtils;
import jvc.util.StringUtils;

import org.jdom.Element;

public class TaskModule {
	private String Name;
	private String PageName;
	private String Command;
	private String TaskType;
	private Properties properties=new Properties();
	private int Interval;
	private int Delay;
	private Date firstTime;
	public TaskModule(Element e){
		Name=e.getAttributeValue("name");
		TaskType=e.getAttributeValue("type");
		List l=e.getChildren();
		Iterator it=l.iterator();
		while(it.hasNext()){
			Element elm=(Element)it.next();
			if(elm.getName().equalsIgnoreCase("pagename")){
				PageName=elm.getTextTrim();
			}
			if(elm.getName().equalsIgnoreCase("command")){
				Command=elm.getTextTrim();
			}
			if(elm.getName().equalsIgnoreCase("interval")){
				// An interval element whose text does not convert uses 60 minutes; with no
				// interval element at all, Interval stays 0.
				Interval=StringUtils.toInt(elm.getTextTrim(),60);
			}
			if(elm.getName().equalsIgnoreCase("delay")){
				// Delay is given in minutes and stored in milliseconds, e.g. 5 becomes 300000.
				Delay=StringUtils.toInt(elm.getTextTrim(),0)*60*1000;
			}	
			if(elm.getName().equalsIgnoreCase("firsttime")){
				firstTime=DateUtils.toDate(elm.getTextTrim());
			}			
			properties.put(elm.getName(),elm.getTextTrim());
		}
		//interval 可以写在 firsttime 之后
		while(firstTime!=null&&Interval>0&&firstTime.getTime()<System.currentTimeMillis()){
			// Advances a past first time by whole intervals until it is no longer before now, e.g.
			// 09:00 with 30 minutes, when it is now 10:10, becomes 10:30. Without a positive
			// interval, a past time is kept.
			firstTime=new Date(firstTime.getTime()+Interval*1000L*60);
		}
	}
	public String getCommand() {
		return Command;
	}
	public void setCommand(String command) {
		Command = command;
	}
	public String getPageName() {
		return PageName;
	}
	public void setPageName(String pageName) {
		PageName = pageName;
	}
	public Properties getProperties() {
		return properties;
	}

	public String getTaskType() {
		return TaskType;
	}
	public void setTaskType(String taskType) {
		TaskType = taskType;
	}
	public int getInterval() {
		return Interval;
	}
	public void setInterval(int interval) {
		Interval = interval;
	}
	public int getDelay() {
		return Delay;
	}
	public void setDelay(int delay) {
		Delay = delay;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public Date getFirstTime() {
		return firstTime;
	}


}
