/*
 * Drives the tree page through WebTest's get helper and checks the JSON node lists that each tree
 * command returns for users with known privileges. tree() flattens a reply into id,value...;
 * entries so a whole tree compares in one assertion. Further tests check that config rewrites a
 * role's rows in SM_Privilege. They also check that a page with no SQL settings ignores SQL sent
 * in the request.
 */
package jvc.web.action.ztree;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;

import jvc.WebTest;
import jvc.util.AppUtils;
import jvc.util.DBUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ZTreeTest extends WebTest {
	// tree.page 的命令, 每个节点写成 id,键值...;
	static String tree(String q, String... keys) throws Exception {
		// The reply is the status code, a space and the body, so the first 4 characters are
		// stripped before parsing.
		String r = get("/tree.html?cmd=" + q);
		assertTrue(r, r.startsWith("200 "));
		JSONArray a = new JSONArray(r.substring(4));
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			s.append(o.get("id"));
			for (String k : keys)
				s.append(',').append(o.opt(k));
			s.append(';');
		}
		return s.toString();
	}

	@Test
	public void query() throws Exception {
		assertEquals("1,0,系统管理,true,false,true;5,0,报表,false,false,false;",
				tree("query&userId=16", "pId", "name", "isParent", "checked", "halfCheck"));
		// With an id, only that node's children are listed; here node 4 under node 2.
		assertEquals("4,2,true,false;", tree("query&id=2&userId=16", "pId", "checked", "halfCheck"));
	}

	@Test
	public void choose() throws Exception {
		// Selected node 3 is checked, and node 2, parent of selected node 4, is half checked.
		assertEquals("2,false,true;3,true,false;", tree("choose&id=1&selected=3,4", "checked", "halfCheck"));
		assertEquals("1,false,true;5,false,false;", tree("choose&selected=4", "checked", "halfCheck"));
	}

	@Test
	public void findByUser() throws Exception {
		assertEquals("1,true;", tree("findByUser&userId=16", "isParent"));
		assertEquals("2;4;", tree("findByUser&id=1&userId=16"));
		assertEquals("3,2,上海店,false;", tree("findByUser&id=2&userId=16", "pId", "name", "isParent"));
		assertEquals("6;", tree("findByUser&id=4&userId=16"));
		// User 17 gets an empty list.
		assertEquals("", tree("findByUser&userId=17"));
	}

	@Test
	public void viewByUser() throws Exception {
		assertEquals("2,null;4,null;", tree("viewByUser&id=1&userId=16", "icon"));
		assertEquals("3,false,images/shop.gif;", tree("viewByUser&id=2&userId=16", "isParent", "icon"));
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			// debug=true makes the action print a trace to System.out, which is captured here and
			// searched for two markers.
			assertEquals("6,images/shop.gif;", tree("viewByUser&id=4&userId=16&debug=true", "icon"));
		} finally {
			System.setOut(out);
		}
		String s = log.toString("UTF-8");
		assertTrue(s, s.contains("hasParentPrivilagefalse") && s.contains("rs.getField(1)5"));
	}

	@Test
	public void config() throws Exception {
		String rows = "select group_concat(moduleId order by moduleId) from SM_Privilege where roleId=20";
		try {
			// Duplicate ids in check are stored once, and the reply carries returnvalue 0.
			assertTrue(get("/tree.html?cmd=config&userId=20&check=3,5,5").contains("\"returnvalue\":\"0\""));
			assertEquals("3,5", DBUtils.getString(rows));
			get("/tree.html?cmd=config&userId=20&check=4,5&unCheck=3,2");
			assertEquals("4,5", DBUtils.getString(rows));
			assertEquals("4", DBUtils.getString("select group_concat(moduleId) from SM_Privilege where roleId=16"));
		} finally {
			// Role 20's rows are deleted even when an assertion fails, so reruns start with none.
			DBUtils.execute("delete from SM_Privilege where roleId=20");
		}
	}

	@Test
	public void sqlOnlyFromPage() throws Exception {
		// 页面没有配置 sqlPrivilege 与中间表: 请求里的同名参数不用
		Files.writeString(Path.of(AppUtils.AppPath, "pages/tree2.page"), "<page><commands><command name=\"query\"><action name=\"ztree.QueryAction\">"
				+ "<input name=\"sql\" value=\"select moduleId,parentModuleId,moduleName from SM_Module where parentModuleId=?\"/></action></command>"
				+ "<command name=\"config\"><action name=\"ztree.ConfigAction\"/></command></commands></page>");
		String r = get("/tree2.html?cmd=query&id=2&userId=16&sqlPrivilege="
				+ URLEncoder.encode("select * from SM_Privilege where roleId=? and moduleId=?", "UTF-8"));
		// The absence of checked shows that the request's sqlPrivilege was not used.
		assertTrue(r, r.startsWith("200 [") && !r.contains("checked"));
		try {
			get("/tree2.html?cmd=config&userId=21&check=3&tableName=SM_Privilege&keyUser=roleId&keyName=moduleId");
			assertFalse(DBUtils.exists("select * from SM_Privilege where roleId=21"));
		} finally {
			DBUtils.execute("delete from SM_Privilege where roleId=21");
		}
	}
}
