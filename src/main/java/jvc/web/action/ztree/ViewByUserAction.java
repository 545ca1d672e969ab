/*
 * Lists the children of a parent id that a user may see, with optional icons and debug logging.
 * hasPrivilege climbs from the parent through sqlParent looking for a privilege row; if it finds
 * one, every child is shown. Otherwise a child is kept only if getChecked finds a grant on it or
 * below it. Kept rows can get an icon path taken from a configured column, and the kept list is
 * written as JSON under data.
 */
package jvc.web.action.ztree;

import jvc.module.JList;
import jvc.util.DBUtils;
import jvc.util.LogUtils;
import jvc.util.StringUtils;
import jvc.util.db.MyDB;
import jvc.web.action.ActionContent;
import jvc.web.action.BaseAction;

/**
 * 
 * @描述: 浏览--自上至下赋予操作权限。没权限找父类父类，再找，最后找儿子。
 *      由于树型结构，所以采用递归算法。还有一种算法，查看所有可以显示的表，进行优化一下。
 *      自上而下，自下而上，结合起来找。感觉应该可以再提高效率哦。感觉还是有不少要优化的地方。
 *      日后再优化。
 */
public class ViewByUserAction implements BaseAction {
	/**
	 * {@inheritDoc}
	 * 
	 * @描述: 由于是查询所有的条目，数目祥光，所以 hasParentPrivilage <br>
	 *      和 getChecked这两个方法，可以简化一下。<br>
	 */
	public String execute(ActionContent input, ActionContent output, MyDB mydb) {
		// The debug flag turns on LogUtils.fatal output for the ancestor result and for the query
		// inputs of each hidden node.
		boolean isDebug = input.getBoolean("debug");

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
		// 获取查询权限的sql语句
		String sqlPrivilege = QueryAction.getConfig(input, "sqlPrivilege");
		// 获取查询上层权限的sql语句
		String sqlParent = QueryAction.getConfig(input, "sqlParent");
		// 获取用户ID编号
		String userId = input.getParam("userId");
		// 一般用icon的赋值
		String icon = input.getParam("icon");
		// 获取所有中编号值
		String grouptype = input.getParam("grouptype");
		// 获取id,如果为空，默认为"0"，去其所有的子类
		String id = input.getParam("id");
		// Defaulting to "0" starts from the top level, where hasPrivilege also stops climbing.
		if (id == null || id.equals("")) {
			id = "0";
		}
		// 根据id,查找其所有的子类
		JList rs = DBUtils.getJList(sql, new String[] { id }, mydb);
		// Only accepted rows are added here, so hidden rows left in rs are not serialized.
		JList visibleNodes = new JList();

		// 由于是根据用户ID获取数据，所以有些数据有权限，有些数据没有权限。那么，有权限的数据，重点检查，没有权限的数据跳过即可。
		// 依据id找到其父权限是存在，不存在，如果存在，那么所有的都有权限。如果不存在，再依据操作权限进行筛选。
		boolean hasParentPrivilage = hasPrivilege(sqlPrivilege, sqlParent, userId, id, 0);
		// Logs whether an ancestor grant made every child visible.
		if (isDebug) {
			LogUtils.fatal("hasParentPrivilage" + hasParentPrivilage);
		}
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
			// 如果上面没权限，并且本身也没权限，那么跳过该节点。 否则，判断是否拥有其子节点
			if (hasParentPrivilage || getChecked(sql, sqlPrivilege, userId, rs.getField(1)) > 0) {
				// 设置树节点是否有孩子，还可以继续向下寻找
				rs.set("isParent", DBUtils.exists(sql, new String[] { rs.getField(1) }));

				// icon names a column of the row. Example: with icon "type", a row value of
				// "folder" and grouptype "leaf", the node gets "images/folder.gif". Rows whose
				// value equals grouptype get no icon field.
				if (!StringUtils.isBlank(icon) && !rs.getString(icon).equals(grouptype)) {
					rs.set("icon", "images/" + rs.getString(icon) + ".gif");
				}
				// The row is copied after isParent and icon are set, so both appear in the output.
				visibleNodes.addJObject(rs.getJObject());
			} else {
				// Each hidden node logs the queries, the user and its id, so a missing node can be
				// traced.
				if (isDebug) {
					LogUtils.fatal("sql" + sql);
				}
				if (isDebug) {
					LogUtils.fatal("sqlPrivilege" + sqlPrivilege);
				}
				if (isDebug) {
					LogUtils.fatal("userId" + userId);
				}
				if (isDebug) {
					LogUtils.fatal("rs.getField(1)" + rs.getField(1));
				}
			}
		}
		// 最后依据格式化写出Json属性
		output.setParam("data", visibleNodes.toJson(true), true);
		return "@data";
	}

	/**
	 * 
	 * 
	 * @描述:<br>
	 *      sqlPrivilege 选择sql语句<br>
	 *      sqlParent 父级的找id号<br>
	 *      userId 用户固有的ID <br>
	 *      id 调用的id号值，如果该id号值，有 sqlPrivilege 对应的项在中间表中。 则，说明其所有的孩子都有权限。<br>
	 *      如果没有权限，则需要再向上级找。如果都没有找到，那么，就只能向下继续寻找。<br>
	 *      count 向上找的定额数目为20个，超出定额数目，还没找到，则放弃。<br>
	 * @return<br>
	 */
	public static boolean hasPrivilege(String sqlPrivilege, String sqlParent, String userId, String id, int count) {
		// The node's own grant is tested before the stop ids, so a grant on "0" or "1" still
		// counts.
		if (DBUtils.exists(sqlPrivilege, new String[] { userId, id })) {
			return true;
		} else if (id == null || id.equals("0") || id.equals("1") || id.equals("")) {
			// null, "", "0" and "1" end the upward search without access.
			return false;
		}
		// count goes up by one per level, so the node and up to 21 ancestors are tested before the
		// search gives up.
		if (count > 20) {
			return false;
		}
		// sqlParent returns the parent id, which becomes the id of the next step.
		String storePreviou = DBUtils.getString(sqlParent, new String[] { id });
		return hasPrivilege(sqlPrivilege, sqlParent, userId, storePreviou, ++count);
	}

	// 这个方法是从上到下的，那么我们可以依据这种情况，优化一下，先判断上级情况。
	public static int getChecked(String sql, String sqlPrivilege, String userId, String id) {
		// 首先判断其自己是否有权限
		if (DBUtils.exists(sqlPrivilege, new String[] { userId, id })) {
			// 1 marks a direct grant and 2 a grant found only below the node; execute treats both
			// as visible.
			return 1;
		}
		// 再根据id获取其所有的孩子
		JList storeList = DBUtils.getJList(sql, new String[] { id });
		// Returns at the first granted child or descendant, so subtrees with no grant are searched
		// in full.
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
	 * Sample run for user 16 under node 2, with debug off.
	 */
	public static void main(String[] args) {
		ActionContent input = new ActionContent();
		input.setParam("sql", "select moduleId,parentModuleId,moduleName from SM_Module where parentModuleId=?");
		input.setParam("sqlPrivilege", "select * from SM_UserStore where userId=? and storeId=?");
		input.setParam("sqlParent", "select storePreviou from SE_Store where storeId=? ");
		input.setParam("userId", "16");
		input.setParam("id", "2");

		ActionContent output = new ActionContent();
		new ViewByUserAction().execute(input, output, new MyDB());
		System.out.println(output.toJson());
	}

}
