/*
 * Runs one command of a page definition. The Page comes from ObjectPool, or is rebuilt when absent
 * or in debug mode. The command is chosen by cmd, or is the first command when cmd is empty. Page
 * actions run first, then the command's actions, each with its nested actions. The last non-empty
 * action result, or else the command's view, decides what is returned.
 */
package jvc.web.action;

import java.util.List;

import jvc.util.AppUtils;
import jvc.util.cache.ObjectPool;
import jvc.util.db.MyDB;
import jvc.web.module.Action;
import jvc.web.module.Command;
import jvc.web.module.Input;
import jvc.web.module.Page;

public class PageAction implements BaseAction {

	public String execute(ActionContent input, ActionContent output, MyDB mydb) {
		String name = input.getParam("jvcpagename");
		String cmd = input.getParam("cmd");
		Page page = (Page) ObjectPool.get("Page:" + name);
		if (page == null || AppUtils.Debug) {
			page = new Page(name);
			ObjectPool.put("Page:" + name, page);
		}
		input.setCurPage(page);
		output.setCurPage(page);
		if (!page.isLoaded()) {
			output.setParam("message", "页面[" + name + "]加载失败");
			return "";
		}
		List<Command> commands = page.getCommandList();
		Command command = cmd.equals("") && commands.size() > 0 ? commands.get(0) : page.getContorl(cmd);
		if (command == null) {
			output.setParam("message", "命令[" + cmd + "]不存在");
			return "";
		}
		String re = run(page.getActionList(), input, output, mydb, null);
		// Starting from the page result lets a page action's result stand unless a later action
		// returns one.
		re = run(command.getActionList(), input, output, mydb, re);
		if (re == null)
			re = command.getView();
		// Null or @-prefixed results go back unchanged; anything else is looked up as a view name
		// and replaced by its path.
		if (re == null || re.startsWith("@"))
			return re;
		return page.getView(re).getPath();
	}

	// 依次执行action及其嵌套action，返回最后一个非空结果
	private String run(List<Action> actions, ActionContent input, ActionContent output, MyDB mydb, String re) {
		if (actions == null)
			return re;
		for (Action action : actions) {
			input.resetParams();
			for (Input in : action.getInputList())
				input.setParam(in.getName(), in.getValue(), in.isSet());
			input.setActionInput(action.getInputList());
			if (!input.checkCondition())
				continue;
			String dbname = action.getDBName() != null ? action.getDBName() : input.getCurPage().getDBName();
			// The caller's connection is reused only when the database names match; otherwise a
			// separate MyDB is opened here and closed in the finally.
			MyDB db = dbname.equals(mydb.getDatabaseName()) ? mydb : new MyDB(false);
			db.setDatabaseName(dbname);
			try {
				String r = ActionFactory.getInstance(action.getName(), true).execute(input, output, db);
				if (r != null && !r.equals(""))
					re = r;
			} finally {
				if (db != mydb)
					db.close();
			}
			// Nested actions run after their parent and get the outer mydb, not db.
			re = run(action.getActionList(), input, output, mydb, re);
		}
		return re;
	}
}
