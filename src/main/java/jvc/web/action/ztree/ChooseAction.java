/*
 * Builds one level of a checkbox tree as JSON. The configured child query runs for the requested
 * parent id, and the first three columns of each row are copied into id, pId, name and title. Each
 * row is then flagged checked or half-checked against the selected request parameter. getChecked
 * walks down through the same query to find selected descendants.
 */
package jvc.web.action.ztree;

import jvc.module.JList;
import jvc.util.ArrayUtils;
import jvc.util.DBUtils;
import jvc.util.db.MyDB;
import jvc.web.action.ActionContent;
import jvc.web.action.BaseAction;

/**
 * 
 * @描述: 选择
 */
public class ChooseAction implements BaseAction {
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
		String sql = QueryAction.getConfig(input, "sql");
		// 获取所有选中的ID编号
		String selected = input.getParam("selected");
		// 获取id,如果为空，默认为"0"，去其所有的子类
		String id = input.getParam("id");
		// Defaulting to "0" lets the first request, which has no id, load the top level of the
		// tree; the sql must take exactly this one parameter.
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
			// 设置树节点是否选中
			int check = getChecked(sql, selected, rs.getField(1));
			// getChecked returns 1 for the node itself and 2 for a descendant only, so a node
			// never gets both flags; 0 leaves both false.
			rs.set("checked", check == 1);
			rs.set("halfCheck", check == 2);
			// 设置树节点是否有孩子，还可以继续向下寻找
			rs.set("isParent", DBUtils.exists(sql, new String[] { rs.getField(1) }));
		}
		// 最后依据格式化写出Json属性
		output.setParam("data", rs.toJson(true), true);
		return "@data";
	}

	/**
	 * Depth-first search over the children that sql returns. Example: with selected "5" and a
	 * chain 3 → 4 → 5, getChecked(3) finds 4 not selected, recurses into 4, finds child 5
	 * selected, and returns 2, so node 3 is half-checked.
	 */
	public static int getChecked(String sql, String selected, String id) {
		// 首先判断其自己是否选中
		if (ArrayUtils.isIn(id, selected)) {
			return 1;
		}
		// 再根据id获取其所有的孩子
		JList storeList = DBUtils.getJList(sql, new String[] { id });
		// Returns on the first hit, so the remaining children are not queried.
		while (storeList.next()) {
			if (ArrayUtils.isIn(storeList.getField(1), selected)) {
				return 2;
			}
			if (getChecked(sql, selected, storeList.getField(1)) > 0) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Sample run against SM_Module with ids 1 and 2 selected, starting at the top level.
	 */
	public static void main(String[] args) {
		ActionContent input = new ActionContent();
		input.setParam("sql", "select moduleId,parentModuleId,moduleName from SM_Module where parentModuleId=?");
		input.setParam("selected", "1,2");
		input.setParam("id", "0");

		ActionContent output = new ActionContent();
		new ChooseAction().execute(input, output, new MyDB());
		System.out.println(output.toJson());
	}

}
