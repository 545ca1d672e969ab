/*
 * Built from a command XML element: its name, its view, or else the parent element's view, and one
 * Action per child action element in document order.
 */
package jvc.web.module;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class Command {
	private String Name;
	private String View;
	private List<Action> ActionList = new ArrayList<Action>();

	public Command(Element command, Element commands) {
		Name = command.getAttributeValue("name");
		View = command.getAttributeValue("view");
		if (View == null)
			View = commands.getAttributeValue("view");
		List<?> list = command.getChildren("action");
		for (int i = 0; i < list.size(); i++)
			ActionList.add(new Action((Element) list.get(i)));
	}

	public String getName() {
		return Name;
	}

	public String getView() {
		return View;
	}

	public List<Action> getActionList() {
		return ActionList;
	}
}
