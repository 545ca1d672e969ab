/*
 * Contract for actions: read input, write output, use the given database, and return a string that
 * PageAction treats as a result.
 */
package jvc.web.action;

import jvc.util.db.MyDB;

public interface BaseAction {
	String execute(ActionContent input, ActionContent output, MyDB mydb);
}
