/*
 * Holds a view's name and path, read once from the element's name and path attributes.
 */
package jvc.web.module;

import org.jdom.Element;

public class View {

	private String Name;
	private String Path;

	public View(Element e)
	{
		Name = e.getAttributeValue("name");
		Path = e.getAttributeValue("path");
	}

	 
	public static void main(String[] args)
	{
	}


	public String getName()
	{
		 return Name;
	}

	public String getPath() 
	{
	  return Path;
	} 
}
