/*
 * Builds a named validator from an XML element, turning each child expression element, in document
 * order, into an Expression kept in a Vector that getExpressionList hands out directly.
 */
package jvc.web.module;

import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public class Validator {
	private String Name;
	private Vector<Expression> ExpressionList = new Vector<Expression>();

	public Validator(Element e)
	{ 
		Name = e.getAttributeValue("name");
		List<?> list = e.getChildren("expression");
		for(int i=0;i<list.size();i++)
		{
		   Element el = (Element)list.get(i); 
		   ExpressionList.add(new Expression(el));
		}
	}
	public Vector<Expression> getExpressionList() {
		return ExpressionList;
	}

	public String getName() {
		return Name;
	}

	public static void main(String[] args) {
	}
}
