/*
 * Exposes the session and input objects to a script engine under those two names.
 */
package jvc.web.action;

import javax.script.ScriptEngine;

public class ActionUtils {

	// 脚本中可用 session 与 input
	public static void InitJEP(ScriptEngine engine, SessionMap session, ActionContent input) {
		engine.put("session", session);
		engine.put("input", input);
	}
}
