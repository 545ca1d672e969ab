/*
 * Lists the children of a parent id, keeping only the nodes a user may see. hasPrivilege first
 * climbs from the parent through sqlParent, testing the (userId, id) pair with sqlPrivilege at
 * each step. If any ancestor grants access, every child is shown. Otherwise a child is kept only
 * if getChecked finds a privilege on it or on some descendant. Kept rows are copied into a
 * separate list, and that list is written as JSON under data.
 */
package jvc.web.action.ztree;

import jvc.module.JList;
import jvc.util.DBUtils;
import jvc.util.db.MyDB;
import jvc.web.action.ActionContent;
import jvc.web.action.BaseAction;

/**
 * 
 * @描述: 根据用户所具有的权限，找出所拥有的权限。这是多层次，所以需要递归。<br>
 *      由于是查询所有的条目，数目祥光，所以 hasParentPrivilage 和 getChecked这两个方法，可以简化一下。<br>
 *      有 hasPrivilege 和 getChecked 方法之一来取代 hasParentPrivilage 和getChecked。
 */
public class FindByUserAction implements BaseAction {
	/**
	 * {@inheritDoc}
	 * 
	 * @描述: 由于是查询所有的条目，数目祥光，所以 hasParentPrivilage 和 getChecked这两个方法，可以简化一下。<br>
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
		String sql = QueryAction.getConfig(input, "sql");
		// 获取查询上层权限的sql语句
		String sqlParent = QueryAction.getConfig(input, "sqlParent");
		// 获取查询权限的sql语句
		String sqlPrivilege = QueryAction.getConfig(input, "sqlPrivilege");
		// 获取用户ID编号
		String userId = input.getParam("userId");
		// 获取id,如果为空，默认为"0"，去其所有的子类
		String id = input.getParam("id");
		// Defaulting to "0" starts from the top level, which is also where hasPrivilege stops
		// climbing.
		if (id == null || id.equals("")) {
			id = "0";
		}
		// 根据id,查找其所有的子类
		JList rs = DBUtils.getJList(sql, new String[] { id }, mydb);
		// Only accepted rows go into this list, so the filtered-out rows left in rs never reach
		// the output.
		JList visibleNodes = new JList();

		// 由于是根据用户ID获取数据，所以有些数据有权限，有些数据没有权限。那么，有权限的数据，重点检查，没有权限的数据跳过即可。
		boolean hasParentPrivilage = hasPrivilege(sqlPrivilege, sqlParent, userId, id, 0);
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
			// 如果上面没权限，并且本身也没权限，那么跳过该节点。
			if (hasParentPrivilage || getChecked(sql, sqlPrivilege, userId, rs.getField(1)) > 0) {
				// 设置树节点是否有孩子，还可以继续向下寻找
				rs.set("isParent", DBUtils.exists(sql, new String[] { rs.getField(1) }));
				// getJObject takes the current row after the tree fields above have been set on
				// it.
				visibleNodes.addJObject(rs.getJObject());
			}
		}
		// 最后依据格式化写出Json属性
		output.setParam("data", visibleNodes.toJson(true), true);
		return "@data";
	}

	// 这个方法，可以是查找其指定上层，有没有操作权限。
	public static boolean hasPrivilege(String sqlPrivilege, String sqlParent, String userId, String id, int count) {
		// The node's own privilege is checked before the stop conditions, so a privilege row for
		// "0" or "1" still grants access.
		if (DBUtils.exists(sqlPrivilege, new String[] { userId, id })) {
			return true;
		} else if (id == null || id.equals("0") || id.equals("1") || id.equals("")) {
			// null, "", "0" and "1" are treated as the top of the tree and end the climb without
			// access.
			return false;
		}
		// count starts at 0 and grows by one per step up, so at most 21 parent lookups run before
		// the search gives up.
		if (count > 20) {
			return false;
		}
		// sqlParent must return the parent id as a single value; a null result ends the next call
		// at the stop check.
		String storePreviou = DBUtils.getString(sqlParent, new String[] { id });
		return hasPrivilege(sqlPrivilege, sqlParent, userId, storePreviou, ++count);
	}

	// 这个方法是从上到下的，那么我们可以依据这种情况，优化一下，先判断上级情况。
	public static int getChecked(String sql, String sqlPrivilege, String userId, String id) {
		// 首先判断其自己是否选中
		if (DBUtils.exists(sqlPrivilege, new String[] { userId, id })) {
			// 1 means the node itself is granted and 2 means only a descendant is; the caller
			// treats either as visible.
			return 1;
		}
		// 再根据id获取其所有的孩子
		JList storeList = DBUtils.getJList(sql, new String[] { id });
		// The search stops at the first granted child or descendant, so a subtree with no grants
		// is walked in full.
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
	 * Sample run for user 16 under node 2, using store privilege and parent queries.
	 */
	public static void main(String[] args) {
		ActionContent input = new ActionContent();
		input.setParam("sql", "select moduleId,parentModuleId,moduleName from SM_Module where parentModuleId=?");
		input.setParam("sqlPrivilege", "select * from SM_UserStore where userId=? and storeId=?");
		input.setParam("sqlParent", "select storePreviou from SE_Store where storeId=? ");
		input.setParam("userId", "16");
		input.setParam("id", "2");

		ActionContent output = new ActionContent();
		new FindByUserAction().execute(input, output, new MyDB());
		System.out.println(output.toJson());
	}

}
