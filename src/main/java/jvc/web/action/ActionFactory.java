/*
 * Creates actions by reflection through their no-argument constructor. The name is tried as given,
 * then under jvc.web.action. With cache set, one instance per name is kept in ObjectPool and
 * reused, so cached actions are shared across calls and threads.
 */
package jvc.web.action;

import jvc.util.cache.ObjectPool;

public class ActionFactory {

	// name 为类名，或 jvc.web.action 下的相对类名
	public static BaseAction getInstance(String name, boolean cache) {
		BaseAction action = cache ? (BaseAction) ObjectPool.get("Action:" + name) : null;
		if (action != null)
			return action;
		try {
			Class<?> c;
			try {
				c = Class.forName(name);
			} catch (ClassNotFoundException e) {
				c = Class.forName("jvc.web.action." + name);
			}
			action = (BaseAction) c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Action:" + name, e);
		}
		if (cache)
			ObjectPool.put("Action:" + name, action);
		return action;
	}
}
