/*
 * Holds an element's value attribute, or null when it is absent.
 */
package jvc.web.module;

import org.jdom.Element;

public class Expression {
	private String Value;

	public Expression(Element e) {
		Value = e.getAttributeValue("value");
	}

	public String getValue() {
		return Value;
	}
}
