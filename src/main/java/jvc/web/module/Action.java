/*
 * Builds an action from an XML element: its name and dbname attributes, one Input for each input
 * child, and nested actions built recursively from action children.
 */
package jvc.web.module;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class Action {
	private String Name;
	private List<Input> inputList= new ArrayList();
	private List<Action> actionList;
	private String DBName;
	


	public List<Action> getActionList() {
		return actionList;
	}



	public void setActionList(List<Action> actionList) {
		this.actionList = actionList;
	}



	public Action(Element e){
		Name=e.getAttributeValue("name");	
		
		DBName=e.getAttributeValue("dbname");
		List list=e.getChildren("input");
		Iterator it=list.iterator();
		while(it.hasNext()){
			Element el=(Element)it.next();
			inputList.add(new Input(el));
		}
		
		list=e.getChildren("action");
		// With no nested action elements, actionList stays null rather than empty, so callers must
		// check for null.
		if(list==null||list.size()==0){
			return ;
		}
		actionList=new ArrayList();
		it=list.iterator();
		while(it.hasNext()){
			Element el=(Element)it.next();
			actionList.add(new Action(el));			
		}
	}
	
	/**
	 * Returns the first input whose name equals InputName exactly, or null; every input must have
	 * a name.
	 */
	public Input  getInput(String  InputName){
		Iterator<Input> it=inputList.iterator();
		while(it.hasNext()){
			Input input=it.next();
			if(input.getName().equals(InputName)){
				return input;
			}
		}
		return null;
	}
	
	public List<Input>  getInputList(){
		return inputList;
	}
	
	public String getName(){
		return Name;
	}
	
	public static void main(String args[]){
		
	}



	public String getDBName() {
		return DBName;
	}
}
