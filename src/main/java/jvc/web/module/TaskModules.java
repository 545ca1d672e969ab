/*
 * Reads task definitions from an XML file into a list of TaskModule objects, once, when the object
 * is built. load always installs a fresh empty list before anything else. getTaskList therefore
 * returns a list, possibly empty, when the file does not exist, when the root has no tasks
 * element, or when parsing fails.
 */
package jvc.web.module;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jvc.util.AppUtils;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class TaskModules 
{
    private List<TaskModule> TaskList     = null;
	
	public TaskModules(String xmlFile)
	{
		load(xmlFile);
	}
	private void load(String FileName)
	{
		try
		{
			//存放所有的任务
			TaskList = new ArrayList();
	        File f = new File(FileName);
	        if(!f.exists())
	        	return;
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(f);
			Element root = doc.getRootElement();
			//---------任务模块---------//
			Element e = root.getChild("tasks");
			if(e == null) return;
			List<?> list = e.getChildren("task");
			Iterator<?> it = list.iterator();
			while(it.hasNext())
			{
				Element el = (Element)it.next();
				TaskList.add(new TaskModule(el));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
    public List<TaskModule> getTaskList()
	{
		return TaskList;
	}
	public static void main(String[] arg)
	{			 
		TaskModules taskModules = new TaskModules(AppUtils.AppPath + "/config/task.xml");
		System.out.println(taskModules.getTaskList().size());
	}
}
