/*
 * An application-scoped name-value store.
 */
package jvc.web.action;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

// 有ServletContext时读写其属性，否则用自身的map
public class ApplicationMap {
	private ServletContext context;
	private Map<String, Object> map = new HashMap<String, Object>();

	public ApplicationMap(Object servletContext) {
		// Anything but a ServletContext or null throws ClassCastException here; null selects the
		// private map.
		context = (ServletContext) servletContext;
	}

	public Object get(String name) {
		return context == null ? map.get(name) : context.getAttribute(name);
	}

	public void put(String name, Object value) {
		if (context == null)
			map.put(name, value);
		else
			context.setAttribute(name, value);
	}
}
