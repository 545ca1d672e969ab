/*
 * Adds and removes rows in a link table for one userId. Each id in the comma-separated check list
 * gets a (keyUser, keyName) row inserted unless one already exists. Each id in unCheck has its
 * matching row deleted. Table and column names come from page configuration through
 * QueryAction.getConfig, while the ids are bound as parameters. returnvalue starts at 0 and
 * becomes -1 when any insert or delete fails.
 */
package jvc.web.action.ztree;

import java.sql.SQLException;

import jvc.util.db.Insert;
import jvc.util.db.MyDB;
import jvc.web.action.ActionContent;
import jvc.web.action.BaseAction;

/**
 * 
 * @描述: 配置中间表
 */
public class ConfigAction implements BaseAction {
	/**
	 * {@inheritDoc}
	 * 
	 * @描述: 配置中间表<br>
	 */
	public String execute(ActionContent input, ActionContent output, MyDB mydb) {
		// 如果name为空，返回名字为res
		String resultname = input.getParam("name");
		if (resultname.equals("")) {
			resultname = "res";
		}
		// 默认返回值为0，表示执行成功
		output.setParam("returnvalue", 0);
		// 检查链接是否顺利，如果断开则自动重新连接
		mydb.check();
		// 要选中的ID编号
		String check = input.getParam("check");
		// 要不选中的ID编号
		String unCheck = input.getParam("unCheck");
		// 用户ID编号
		String userId = input.getParam("userId");
		// 需要更改的中间表名
		String tableName = QueryAction.getConfig(input, "tableName");
		// 主表键值
		String keyUser = QueryAction.getConfig(input, "keyUser");
		// 子表键值
		String keyName = QueryAction.getConfig(input, "keyName");
		// 将需要选中的ID编号遍历出来，在中间表中添加
		if (check != null && check.length() > 0) {
			// The split does no trimming, so spaces around commas stay part of each id.
			String[] arr = check.split(",");
			for (String s : arr) {
				// The existence check keeps this action from adding a second row for the same user
				// and id pair.
				if (!mydb.exists("select * from " + tableName + " where " + keyUser+ "=? and " + keyName + "=?",
						new String[] { userId, s })) {
					// 如果中间表中没有该条目，则添加该条目
					Insert insert = new Insert(tableName);
					insert.setString(keyUser, userId);
					insert.setString(keyName, s);
					// A failed insert does not stop the loop, and the -1 stays even if later ids
					// succeed.
					if (!insert.execute(mydb)) {
						output.setParam("returnvalue", -1);
					}
				}
			}
		}
		// 将需要取消选中的ID编号遍历出来，在中间表中删除
		if (unCheck != null && unCheck.length() > 0) {
			String[] arr = unCheck.split(",");
			for (String s : arr) {
				// A delete is only issued for pairs that are already present.
				if (mydb.exists("select * from " + tableName + " where " + keyUser + "=? and " + keyName + "=?",
						new String[] { userId, s })) {
					try {
						// 如果中间表有该条目，并且属性为本人，则删除该条目
						mydb.execute("delete  from " + tableName + " where " + keyUser + "=? and " + keyName + "=?",
								new String[] { userId, s });
					} catch (SQLException e) {
						// Catching the exception lets the remaining ids still be processed; the
						// failure shows only through returnvalue -1.
						e.printStackTrace();
						output.setParam("returnvalue", -1);
					}
				}
			}
		}
		// 返回json值

		return "@json";
	}

	/**
	 * Sample run that checks id 0 for user 1 in SM_Privilege.
	 */
	public static void main(String[] args) {
		ActionContent input = new ActionContent();
		input.setParam("tableName", "SM_Privilege");
		input.setParam("userId", "1");
		input.setParam("keyName", "1");
		input.setParam("keyUser", "1");
		input.setParam("check", "0");
		ActionContent output = new ActionContent();
		new ConfigAction().execute(input, output, new MyDB());
		System.out.println(output.toJson());
	}

}
