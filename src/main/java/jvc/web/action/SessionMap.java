/*
 * A session-scoped name-value store. Until setRequest is given a request it uses its own map.
 * After that, each get or put calls getSession(), which creates an HttpSession if none exists.
 */
package jvc.web.action;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

// 有request时读写HttpSession属性，否则用自身的map
public class SessionMap {
	private HttpServletRequest request;
	private Map<String, Object> map = new HashMap<String, Object>();

	public void setRequest(Object request) {
		this.request = (HttpServletRequest) request;
	}

	public Object get(String name) {
		return request == null ? map.get(name) : request.getSession().getAttribute(name);
	}

	public void put(String name, Object value) {
		if (request == null)
			map.put(name, value);
		else
			request.getSession().setAttribute(name, value);
	}
}
