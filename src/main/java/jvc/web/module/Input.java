/*
 * Reads an input's name, value and set flag from the attributes of one XML element; set is true
 * only when its text is true, in any letter case.
 */
package jvc.web.module;

import org.jdom.Element;

public class Input {
	private String Name;
	private String Value;
	private boolean set;
	public Input(Element e){
		Name=e.getAttributeValue("name");	
		Value=e.getAttributeValue("value");	
		set=Boolean.valueOf(e.getAttributeValue("set")).booleanValue();
	}

	public static void main(String args[]){
		
	}

	public String getName() {
		return Name;
	}


	public String getValue() {
		return Value;
	}

	public boolean isSet() {
		return set;
	}
}
