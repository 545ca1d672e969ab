/*
 * Schedules background jobs on one shared daemon Timer. When the web application starts, it reads
 * the task list from config/task.xml under WEB-INF, builds a task object for each entry and
 * schedules it. addTask and cancleTask let other code register or cancel extra tasks by id while
 * the application runs. Intervals are given in minutes and converted to milliseconds. Destroying
 * the context cancels the timer, and with it every task it holds.
 */
package jvc.web.listener;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import jvc.util.AppUtils;
import jvc.util.DateUtils;
import jvc.web.module.TaskModule;
import jvc.web.module.TaskModules;
import jvc.web.task.JVCTask;
import jvc.web.task.TaskFactory;

public class TaskListener implements ServletContextListener {
	/**
	 * Daemon timer, so it does not keep the JVM alive on its own; both the startup tasks and
	 * addTask use it.
	 */
	private static Timer timer = new Timer(true);
	private static Map<String,TimerTask> taskMap=new HashMap();
	public void contextInitialized(ServletContextEvent event){	
		if(AppUtils.AppPath==null){
			// Sets the application path only when nothing set it earlier, turning backslashes into
			// forward slashes.
			AppUtils.AppPath=event.getServletContext().getRealPath("WEB-INF").replaceAll("\\\\", "/");
			AppUtils.reset();
		}
		event.getServletContext().log("定时器已启动");
		TaskModules tasks=new TaskModules(AppUtils.AppPath+"/config/task.xml");
		List listTask=tasks.getTaskList();
		Iterator it=listTask.iterator();
		while (it.hasNext()) {
			TaskModule task = (TaskModule) it.next();			
			// The class name is built from the task type, e.g. type Mail gives
			// jvc.web.task.MailTask.
			JVCTask jvctask=(JVCTask)TaskFactory.getInstance("jvc.web.task."+task.getTaskType()+"Task");
			jvctask.setPageName(task.getPageName());
			jvctask.setCommand(task.getCommand());
			jvctask.setProperties(task.getProperties());		
			jvctask.setName(task.getName());			
			if(task.getFirstTime()==null){
				// Without a first time, the task first runs Delay milliseconds after startup and
				// then runs with a fixed delay; 1000L keeps the minute-to-millisecond product in
				// long arithmetic.
				timer.schedule(jvctask,task.getDelay(),task.getInterval()*1000L*60);
			}else{
				timer.scheduleAtFixedRate(jvctask,task.getFirstTime(),task.getInterval()*1000L*60);	
			}
			event.getServletContext().log("增加任务:"+task.getName()+" 间隔:"+task.getInterval()+"分钟");
		}
		event.getServletContext().log("已经添加任务调度表");	
	}
	
	public static void addTask(String id,String sFirstTime,int iPeriod,TimerTask task){
		Date firstTime=DateUtils.toDate(sFirstTime);
		long period=iPeriod*1000L*60L;
		// Rolls a past start forward by whole periods, e.g. 08:00 with 60 minutes, when it is now
		// 10:30, becomes 11:00.
		while(period>0&&firstTime.getTime()<System.currentTimeMillis()){
			firstTime=new Date(firstTime.getTime()+period);
		}
		if(period<=0){
			System.out.println("addTask error period="+period+" task="+task );
			return;
		}
		System.out.println("add TimeTask " + task+" firstTime:" +firstTime+ " period:"+period);
		// Any task already stored under this id is cancelled before the new one is scheduled and
		// stored. A TimerTask cannot be scheduled twice, so each call needs a fresh task object.
		cancleTask(id);
		timer.scheduleAtFixedRate(task,firstTime,period);
		taskMap.put(id,task);
	}
	
	
	
	public static void cancleTask(String id){
		TimerTask task=taskMap.get(id);
		if(task==null){
			return;
		}
		// The entry stays in the map; a later addTask with the same id replaces it.
		task.cancel();
	}
	
	
	
	public void contextDestroyed(ServletContextEvent event){
		timer.cancel();
		event.getServletContext().log("定时器销毁");	
	}

}
