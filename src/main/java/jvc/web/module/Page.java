/*
 * Loads a page definition from an XML file and keeps its views, actions, commands and validators
 * in lists, with name lookups for views, validators and commands. The constructor maps a dotted
 * page name to a file under the pages folder. load reads the root attributes, applies defaults,
 * then builds one object for each child element of each section. A failure while loading is
 * printed and swallowed, leaving isLoaded false, so callers should check it before using the page.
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

public class Page {
	private List<View> ViewList;

	private List<Command> CommandList;

	private List<Action> ActionList;

	private List<Validator> ValidatorList;

	private boolean Loaded;

	private String DBName;
	private String TimeOutPage;
	private String Caption = "";

	public String getCaption() {
		return Caption;
	}

	public String getTimeOutPage() {
		return TimeOutPage;
	}

	public void setTimeOutPage(String timeOutPage) {
		TimeOutPage = timeOutPage;
	}

	/**
	 * Returns the first view whose name matches exactly, or null.
	 */
	public View getView(String ViewName) {
		Iterator<View> it = ViewList.iterator();
		while (it.hasNext()) {
			View view = it.next();
			if (view.getName().equals(ViewName)) {
				return view;
			}
		}
		return null;
	}

	public  Validator getValidator(String ValidatorName){
		Iterator<Validator> it=ValidatorList.iterator();
		while(it.hasNext()){
			Validator validator =it.next();
			if(validator.getName().equals(ValidatorName)){
				return validator;
			}			
		}
		return null;
	}

	public Command getContorl(String CommandName) {
		Iterator<Command> it = CommandList.iterator();
		while (it.hasNext()) {
			Command command = it.next();
			// Compares from the argument side, so a command without a name is skipped rather than
			// failing, while a null argument throws.
			if (CommandName.equals(command.getName())) {
				return command;
			}
		}
		return null;
	}

	public List<Command> getCommandList() {
		return CommandList;
	}

	public List<View> getViewList() {
		return ViewList;
	}

	public List<Validator> getValidatorList() {
		return ValidatorList;
	}

	/**
	 * Leaves every list null, so the list getters return null and the lookups would throw.
	 */
	public Page() {
	}

	public Page(String PageName) {
		if (AppUtils.AppPath == null) {
			AppUtils.reset();
		}
		// Dots become folders, e.g. admin.user is read from AppPath/pages/admin/user.page.
		load(AppUtils.AppPath + "/pages/"+ PageName.replaceAll("[.]", "/") + ".page");
	}

	private void load(String FileName) {
		try {
			// The lists are created before parsing, so after a failed load they exist and hold
			// only the elements built before the failure.
			ViewList = new ArrayList();
			CommandList = new ArrayList();
			ActionList = new ArrayList();
			ValidatorList = new ArrayList();
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new File(FileName));
			Element root = doc.getRootElement();
			DBName = root.getAttributeValue("dbname");
			Caption = root.getAttributeValue("caption");
			TimeOutPage = root.getAttributeValue("timeout");
			if (TimeOutPage == null) {
				// A page without a timeout attribute uses the session.timeout.page property; the
				// value none, from either source, turns the timeout page off.
				TimeOutPage = AppUtils.getProperty("session.timeout.page");
			}
			if (TimeOutPage != null && TimeOutPage.equals("none")) {
				TimeOutPage = null;
			}
			if (DBName == null) {
				DBName = "defaultdb";
			}			

			// Each section element is optional, and a missing one leaves its list empty.
			Element e = root.getChild("views");
			if (e != null) {
				List list = e.getChildren("view");
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Element el = (Element) it.next();
					ViewList.add(new View(el));
				}	
			}
			
			e = root.getChild("actions");
			if (e != null) {
				List list = e.getChildren("action");
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Element el = (Element) it.next();
					ActionList.add(new Action(el));
				}
			}
			
			e = root.getChild("commands");
			if (e != null) {
				List list = e.getChildren("command");		
				for(int i=0;i<list.size();i++){
					Element el = (Element) list.get(i);
					// Each command is built from both its own element and the enclosing commands
					// element.
					CommandList.add(new Command(el, e));
				}		
			}
			
			e = root.getChild("validators");
			if (e != null) {
				List list = e.getChildren("validator");
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Element el = (Element) it.next();
					ValidatorList.add(new Validator(el));
				}
			}			
			// Set only when every section has been parsed without an exception.
			Loaded = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String args[]) {

		Page p = new Page("simpledemo");
		for (int i = 0; i < p.getValidatorList().size(); i++) {
			Validator c = p.getValidatorList().get(i);
			System.out.println(c.getName() + "-----");
			for (int j = 0; j < c.getExpressionList().size(); j++) {
				System.out.println(c.getExpressionList().get(j)
						.getValue()
						+ "1");
			}
		}
	}

	public boolean isLoaded() {
		return Loaded;
	}

	public List<Action> getActionList() {
		return ActionList;
	}

	public String getDBName() {
		return DBName;
	}
}
