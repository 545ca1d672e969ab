/*
 * Drives the MVC servlet end to end through the WebTest helpers get and http, whose replies start
 * with the HTTP status and a space. It covers page rendering, the json, xml and data output
 * commands, load failures, session-timeout and check.action guards, and multipart form input.
 * Refuse and Fail are actions plugged in by class name, through check.action or a page file
 * written at run time. Tests that change settings swap AppUtils.Psys for a copy and restore it in
 * finally, so later tests see the original properties.
 */
package jvc.web.servlet;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import jvc.WebTest;
import jvc.util.AppUtils;
import jvc.util.cache.ObjectPool;
import jvc.util.db.MyDB;
import jvc.web.action.ActionContent;
import jvc.web.action.BaseAction;
import jvc.web.module.Page;

public class JVCControlTest extends WebTest {
	/**
	 * Stands in as check.action: it puts a message in the output and returns "0", which the guards
	 * test expects to block the command.
	 */
	public static class Refuse implements BaseAction {
		public String execute(ActionContent input, ActionContent output, MyDB mydb) {
			output.setParam("message", "请先登录");
			return "0";
		}
	}

	/**
	 * Keeps the MyDB it was given in a static field so the test can check, after the 500 reply,
	 * that the connection left the pool although the action threw.
	 */
	public static class Fail implements BaseAction {
		static MyDB db;

		public String execute(ActionContent input, ActionContent output, MyDB mydb) {
			mydb.check();
			db = mydb;
			throw new IllegalStateException("fail");
		}
	}

	@Test
	public void answers() throws Exception {
		String r = get("/home.html?name=%E5%BC%A0%E4%B8%89");
		assertTrue(r, r.startsWith("200 ") && r.contains("<h1>home</h1>") && r.contains("name: 张三"));
		r = get("/home.html?cmd=json&json_name=v&jvctransparam.name=%E5%BC%A0");
		assertTrue(r, r.startsWith("200 var v={") && r.contains("\"name\":\"张\""));
		assertTrue(get("/home.html?cmd=json&callback=cb&jvctransparam.name=abc").matches("(?s)200 cb\\(\\{.*\"name\":\"abc\".*\\}\\)"));
		r = get("/home.html?cmd=xml&jvctransparam.name=abc");
		assertTrue(r, r.startsWith("200 <?xml") && r.contains("<name type=\"string\">abc</name>"));
		assertEquals("200 abc", get("/home.html?cmd=data&jvctransparam.data=abc"));
		assertEquals("200 页面[nopage]加载失败", get("/nopage.html"));
		assertEquals("200 命令[nocmd]不存在", get("/home.html?cmd=nocmd"));
	}

	@Test
	public void pageInputExpression() throws Exception {
		// substring(4) drops the "200 " prefix so only the JSON array body is parsed.
		JSONObject n = new JSONArray(get("/tree.html?cmd=query&id=0&userId=16").substring(4)).getJSONObject(0);
		assertTrue(n.getString("name").equals("系统管理") && n.getBoolean("halfCheck"));
		n = new JSONArray(get("/tree.html?cmd=query&id=0").substring(4)).getJSONObject(0);
		assertFalse(n.getBoolean("halfCheck") || n.getBoolean("checked"));
	}

	@Test
	public void guards() throws Exception {
		base();
		Properties saved = AppUtils.Psys;
		AppUtils.Psys = new Properties();
		AppUtils.Psys.putAll(saved);
		try {
			AppUtils.Psys.setProperty("session.timeout", "true");
			AppUtils.Psys.setProperty("session.timeout.name", "User,jvcuser");
			AppUtils.Psys.setProperty("session.timeout.page", "/WEB-INF/views/home.jsp");
			// Replaces whatever Page is pooled under Page:home, here and again in finally, so the
			// page entry is rebuilt rather than reused across the changed settings.
			ObjectPool.put("Page:home", new Page("home"));
			// No User or jvcuser is in session, so the json command is answered by the
			// session.timeout.page view, which is why plain HTML with the name comes back.
			String r = get("/home.html?cmd=json&name=t1");
			assertTrue(r, r.contains("<h1>home</h1>") && r.contains("name: t1"));
			AppUtils.Psys.setProperty("check.action", Refuse.class.getName());
			assertEquals("200 请先登录<script> window.top.location='/home.html';</script>\n", get("/home.html?cmd=data&jvctransparam.data=x"));
			// With jvcram_temp set, the same refusal comes back as a jvc_json script variable
			// instead of text plus a redirect.
			r = get("/home.html?cmd=data&jvcram_temp=1");
			assertTrue(r, r.startsWith("200 var jvc_json={") && r.contains("\"message\":\"请先登录\""));
		} finally {
			AppUtils.Psys = saved;
			ObjectPool.put("Page:home", new Page("home"));
		}
	}

	@Test
	public void failingActionClosesDb() throws Exception {
		base();
		Files.writeString(Path.of(AppUtils.AppPath, "pages/fail.page"),
				"<page><commands><command name=\"x\"><action name=\"" + Fail.class.getName() + "\"/></command></commands></page>");
		// Cleared first so that a value left by an earlier run cannot pass the check; if the
		// action never runs, getId() throws instead.
		Fail.db = null;
		assertTrue(get("/fail.html").startsWith("500 "));
		assertFalse(MyDB.getPoolMap().containsKey(Fail.db.getId()));
		Properties saved = AppUtils.Psys;
		AppUtils.Psys = new Properties();
		AppUtils.Psys.putAll(saved);
		try {
			AppUtils.Psys.setProperty("check.action", Fail.class.getName());
			Fail.db = null;
			assertTrue(get("/home.html").startsWith("500 "));
			assertFalse(MyDB.getPoolMap().containsKey(Fail.db.getId()));
		} finally {
			AppUtils.Psys = saved;
		}
	}

	@Test
	public void multipart() throws Exception {
		// One UTF-8 form field framed by boundary xx with CRLF line ends, as multipart requires.
		String b = "--xx\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n李四\r\n--xx--\r\n";
		String r = http("/home.html?cmd=show", "multipart/form-data; boundary=xx", b.getBytes(StandardCharsets.UTF_8));
		assertTrue(r, r.contains("name: 李四"));
	}
}
