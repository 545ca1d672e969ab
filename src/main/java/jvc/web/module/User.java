/*
 * Holds the state of one user: identity (ID, user ID, name, group), login and last-activity times,
 * client IP, the login flag, the last visited page and a session key. It is a plain mutable bean.
 * The constructor stamps both timestamps with the current time, and every other field stays null
 * or false until a setter is called.
 */
package jvc.web.module;

import java.util.Date;

public class User 
{ 
	private String ID;          //唯一编号 
	private String UserID;           //用户名 
	private String UserName;           //用户姓名 
	private String GroupID;           //组ID 
	private Date LoginTime;           //登录时间 
	private Date LastOperateTime;      //最后一次用户操作的时间 
	private String IP;            //登录IP地址 
	private  boolean Login;            //是否处于登录状态 
	private String LastVisitPage;    //最后一次访问的页面 
	private String SessionKey;   //用于登录的唯一标示符   

	public String getSessionKey() 
	{ 
		return SessionKey; 
	} 
	public void setSessionKey(String sessionKey) 
	{
		SessionKey = sessionKey; 
	}   
	/**
	 * Only UserID, UserName and the two timestamps are set here, so getID, getGroupID,
	 * getLastVisitPage and getSessionKey return null until set.
	 */
	public User(String UserID,String UserName) 
	{ 
		//初始化函数 
		this.UserID=UserID; 
		this.UserName=UserName; 
		// The two timestamps are separate Date objects, so replacing one through its setter leaves
		// the other untouched.
		LoginTime=new Date(); 
		LastOperateTime=new Date(); 
    }  
	/** 获得登录的时间 */ 
	public Date getLoginTime() 
	{
		return LoginTime;
	}  	
	public void setLoginTime(Date LoginTime)  
	{ 
		this.LoginTime=LoginTime; 
	} 
	public Date getLastOperateTime() 
	{ 
		return LastOperateTime; 
	} 
	public void setLastOperateTime(Date LastOperateTime) 
	{
		this.LastOperateTime=LastOperateTime;
	} 
	public String getID() 
	{ 
		return ID; 
	} 
	public void setID(String ID) 
	{
		this.ID=ID; 
	} 
	public String getUserName() 
	{ 
		return UserName; 
	} 
	public void setUserName(String UserName)
	{ 
		this.UserName=UserName; 
	} 
	public static void main(java.lang.String[] args) 
	{ 
		 
	} 
	public String getUserID() 
	{ 
		return UserID; 
	} 
	public void setUserID(String userID) 
	{ 
		UserID=userID;
	} 
	public String getIP() 
	{ 
		return IP == null ? "0.0.0.0" : IP; 
	} 
	public void setIP(String ip) 
	{ 
		IP=ip; 
	} 
	public boolean isLogin() 
	{ 
		return Login; 
	} 
	public void setLogin(boolean login) 
	{ 
		Login=login; 
	} 
	public String getLastVisitPage() 
	{ 
		return LastVisitPage; 
	} 
	public void setLastVisitPage(String lastVisitPage) 
	{ 
		LastVisitPage=lastVisitPage; 
	} 
	public String getGroupID() 
	{ 
		return GroupID; 
	} 
	public void setGroupID(String groupID) 
	{
		GroupID=groupID;
	} 
}
