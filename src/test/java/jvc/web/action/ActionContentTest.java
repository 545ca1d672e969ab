/*
 * Tests ActionContent, the request parameter container. It covers case-insensitive lookup with
 * defaults and expression evaluation for names starting with @. It also covers JSON and XML
 * serialisation, display-name lookups from option lists, and privilege and session-id checks
 * driven by the session map.
 */
package jvc.web.action;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import jvc.util.DBUtils;
import jvc.util.DateUtils;
import jvc.web.module.JVCResult;
import jvc.web.module.User;

import org.json.JSONObject;
import org.junit.Test;

public class ActionContentTest {

	@Test
	public void paramsAndExpressions() {
		ActionContent in = new ActionContent();
		in.setParam("Name", "张三");
		in.setParam("age", "x");
		in.setParam("user", "u_1");
		in.setParam("id", "a' or 1=1");
		in.setParam("key.resourceId", "1'2");
		in.setParam("@sum", "1+2");
		// Lookup ignores case: the value is stored as Name and found as NAME.
		assertEquals("张三", in.getParam("NAME"));
		assertEquals("d", in.getParam2("none", "d"));
		assertEquals("张三", in.getParam2("name", "d"));
		assertEquals(7, in.getInt2("none", 7));
		// A non-numeric value falls back to the default, as if the parameter were absent.
		assertEquals(5, in.getInt2("age", 5));
		// getParamSafe returns empty for a value containing a quote, yet keeps an ordinary
		// identifier such as u_1.
		assertEquals("", in.getParamSafe("id"));
		assertEquals("u_1", in.getParamSafe("user"));
		// A leading @ makes the name an expression, here the Name value joined with '!'.
		assertEquals("张三!", in.getParam("@Name+'!'"));
		assertEquals("1'2", in.getParam("@key.resourceId"));
		// Setting @sum stores the evaluated 1+2 under sum, so reading sum gives 3.
		assertEquals("3", in.getParam("sum"));
	}

	@Test
	public void toJson() throws Exception {
		ActionContent in = new ActionContent();
		JVCResult rs = new JVCResult("1,女|2,男");
		in.setParam("sex", rs);
		in.setParam("list", rs.toJList());
		in.setParam("page", DBUtils.getPage("select * from system_range(1,5)", 2, 2));
		in.setParam("file", new JSONObject().put("test", "1"));
		in.setParam("Title", "t");
		String s = in.toJson("data", null);
		assertTrue(s, s.startsWith("var data={"));
		// substring(9) drops the 9-character prefix var data=, leaving the JSON object.
		JSONObject j = new JSONObject(s.substring(9));
		assertEquals("男", j.getJSONArray("sex").getJSONObject(1).getString("name"));
		assertEquals("2", j.getJSONArray("list").getJSONObject(1).getString("id"));
		JSONObject p = j.getJSONObject("page");
		assertEquals(5, p.getInt("RecordsCount"));
		// Five records at two per page give three pages, so page 2 has both a next and a previous
		// page.
		assertEquals(3, p.getInt("TotalPageCount"));
		assertTrue(p.getBoolean("hasNextPage") && p.getBoolean("hasPreviousPage"));
		assertEquals("1", j.getJSONObject("file").getString("test"));
		assertEquals("t", j.getString("Title"));
		String c = in.toJson("x", "cb<script>");
		// The angle-bracket part of the callback name must not appear, since the output has to
		// start with cb({.
		assertTrue(c, c.startsWith("cb({") && c.endsWith("})"));
		assertTrue(in.toJson().startsWith("{"));
	}

	@Test
	public void xmlRoundTrip() throws Exception {
		ActionContent in = new ActionContent();
		in.setParam("sex", new JVCResult("1,女|2,男"));
		in.setParam("title", "标题");
		File f = File.createTempFile("acx", ".xml", new File("target"));
		// The XML text from toString is saved in GBK for LoadXML to parse back.
		Files.write(f.toPath(), in.toString().getBytes("GBK"));
		ActionContent out = new ActionContent();
		assertTrue(out.LoadXML(f.getPath()));
		f.delete();
		assertEquals("标题", out.getParam("title"));
		JVCResult rs = (JVCResult) out.getParamObj("sex");
		assertEquals(2, rs.getResult().size());
		assertEquals("男", rs.getValue("id", "2", "name"));
	}

	@Test
	public void selectNames() {
		ActionContent in = new ActionContent();
		in.setParam("sex", "2");
		in.setParam("sexes", "1,2");
		in.setParam("sex2", "1");
		in.setParam("opts", new JVCResult("1,女|2,男"));
		// An inline option list holds id,name pairs separated by semicolons; the parameter's value
		// selects one name, and a comma list selects several.
		assertEquals("男", in.getParamListS("1,女;2,男", "sex"));
		assertEquals("女,男", in.getParamList("1,女;2,男", "sexes"));
		assertEquals("男", in.getParamList("opts", "sex"));
		// With an array of names, absent ones are skipped, giving the names for sex and then sex2.
		assertEquals("男,女", in.getParamList("opts", new String[] {"sex", "none", "sex2"}));
	}

	@Test
	public void privilegeAndSession() {
		ActionContent in = new ActionContent();
		assertFalse(in.hasPrivilege("tree.query"));
		assertNull(in.getJVCSessionID());
		User u = new User("u1", "n");
		u.setSessionKey("k1");
		in.getSessionMap().put("User", u);
		in.setPrivilegeMap(Collections.singletonMap("tree.query", "1"));
		assertTrue(in.hasPrivilege("Tree.Query"));
		assertFalse(in.hasPrivilege("tree.config"));
		String id = in.getJVCSessionID();
		// The id is 32 hex digits, today's date and the user id joined by bars; changing the
		// session key changes it.
		assertTrue(id, id.matches("[0-9A-F]{32}\\|" + DateUtils.date() + "\\|u1"));
		u.setSessionKey("k2");
		assertNotEquals(id, in.getJVCSessionID());
		in.getSessionMap().put("User", new User("administrator", "a"));
		// The administrator user passes even a check with no entry in the privilege map.
		assertTrue(in.hasPrivilege("tree.config"));
	}
}
