/*
 * Returns one level of tree nodes under a parent id as JSON. When a privilege query is configured,
 * it also marks each node checked or half-checked for a user. getConfig is shared by the other
 * actions in this package: it reads sql and table settings only when the page configuration
 * declares them as inputs of the action.
 */
package jvc.web.action.ztree;

import jvc.module.JList;
import jvc.util.DBUtils;
import jvc.util.db.MyDB;
import jvc.web.action.ActionContent;
import jvc.web.action.BaseAction;
import jvc.web.module.Input;

/**
 * 
 * @描述: 查询
 */
public class QueryAction implements BaseAction {
	/**
	 * 
	 * {@inheritDoc}
	 * 
	 * @采用递归算法，向下一直查找到孩子节点<br>
	 *         前台需要展现的几个属性 <br>
	 *         Id: 操作的唯一标识<br>
	 *         pId: 父类Id<br>
	 *         name: 显示的名字<br>
	 *         title ：描述不一定用的到<br>
	 *         open 扩展树形节点是否打开<br>
	 *         checked 扩展树是否选中<br>
	 *         halfCheck 选中一半，就是只有部分孩子选中<br>
	 *         nocheck 扩展树形节点是否可选<br>
	 *         isParent 扩展树形节点是否拥有子节点<br>
	 *         icon 扩展树形节点自定义图标路径<br>
	 * @参数: 采用注释方式<br>
	 *      sql查询语句：主要用来查询pId下面的所有的子类<br>
	 *      id：查找其子类的孩子节点，如果为空，默认为‘0’<br>
	 * @return 返回json格式<br>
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
		// 获取查询sql语句
		String sql = getConfig(input, "sql");
		// 获取查询权限的sql语句
		String sqlPrivilege = getConfig(input, "sqlPrivilege");
		// 获取用户ID编号
		String userId = input.getParam("userId");
		// 获取id,如果为空，默认为"0"，去其所有的子类
		String id = input.getParam("id");
		// Defaulting to "0" loads the top level when no id is sent.
		if (id == null || id.equals("")) {
			id = "0";
		}
		// 根据id,查找其所有的子类
		JList rs = DBUtils.getJList(sql, new String[] { id }, mydb);
		// 遍历所有的子类
		while (rs.next()) {
			// 设置树节点ID
			rs.set("id", rs.getField(1));
			// 设置树节点父ID
			rs.set("pId", rs.getField(2));
			// 设置树节点名称
			rs.set("name", rs.getField(3));
			// 设置树节点 鼠标悬停提示
			rs.set("title", rs.getField(3));
			// 设置树节点是否展开
			rs.set("open", false);
			// 如果需要选中所有的子结点，时，需要所有有选中的子ID编号
			if (sqlPrivilege != null && sqlPrivilege.length() > 0) {
				// 设置树节点是否选中
				int check = getChecked(sql, sqlPrivilege, userId, rs.getField(1));
				// These flags are only set when sqlPrivilege is configured; otherwise the rows
				// carry neither field.
				rs.set("checked", check == 1);
				rs.set("halfCheck", check == 2);
			}
			// 设置树节点是否有孩子，还可以继续向下寻找
			rs.set("isParent", DBUtils.exists(sql, new String[] { rs.getField(1) }));
		}
		// 最后依据格式化写出Json属性
		output.setParam("data", rs.toJson(true), true);
		return "@data";
	}

	// sql语句与表名只取页面配置中本action的input，不取请求参数；不经页面调用时(如main)取调用者设置的参数
	public static String getConfig(ActionContent input, String name) {
		// With no action input list, as when called from main, the parameter is read directly.
		if (input.getActionInput() == null) {
			return input.getParam(name);
		}
		// A leading "@" is stripped and the name is compared ignoring case, so a declared input
		// "@SQL" matches "sql"; the value itself is still read through getParam(name).
		for (Object o : input.getActionInput()) {
			if (((Input) o).getName().replaceFirst("^@", "").equalsIgnoreCase(name)) {
				return input.getParam(name);
			}
		}
		// Callers treat the empty string as "not configured", for example the
		// sqlPrivilege.length() > 0 test in execute.
		return "";
	}

	/**
	 * Example: userId 16 has a privilege only on node 7, and node 2 has children 5 and 6, with 7
	 * under 6. getChecked(2) finds no grant on 5, recurses into 5 and gets 0. It then finds no
	 * grant on 6, recurses into 6, which sees grant 7 and returns 2, so node 2 returns 2.
	 */
	public static int getChecked(String sql, String sqlPrivilege, String userId, String id) {
		// 首先判断其自己是否选中
		if (DBUtils.exists(sqlPrivilege, new String[] { userId, id })) {
			return 1;
		}
		// 再根据id获取其所有的孩子
		JList storeList = DBUtils.getJList(sql, new String[] { id });
		// Each child is tested directly and then searched recursively, so a grant at any depth
		// yields 2.
		while (storeList.next()) {
			if (DBUtils.exists(sqlPrivilege, new String[] { userId, storeList.getField(1) })) {
				return 2;
			}
			if (getChecked(sql, sqlPrivilege, userId, storeList.getField(1)) > 0) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Sample run marking nodes under 2 against role privileges in SM_Privilege.
	 */
	public static void main(String[] args) {
		ActionContent input = new ActionContent();
		input.setParam("sql", "select moduleId,parentModuleId,moduleName from SM_Module where parentModuleId=?");
		input.setParam("sqlPrivilege", "select * from SM_Privilege where roleId=? and moduleId=?");
		input.setParam("userId", "16");
		input.setParam("id", "2");

		ActionContent output = new ActionContent();
		new QueryAction().execute(input, output, new MyDB());
		System.out.println(output.toJson());
	}

}
