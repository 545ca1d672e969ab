/*
 * Exercises the connection-pool bookkeeping exposed through DBUtils and the choice of pool
 * implementation. webkioskDB tracks used and free counts as MyDB instances take and return
 * connections. onPool reloads the library in a fresh class loader so that another pool class can
 * be selected. It then runs one query and reads that pool's maximum connection count.
 */
package jvc.util.db;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.InitialContext;

import jvc.util.DBUtils;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class PoolTest {
	static final String DB = "defaultdb";

	@Test
	public void webkioskDB() {
		MyDB a = new MyDB();
		Connection c = a.conn;
		// Counts are sampled while a holds one connection, so closing it moves exactly one
		// connection from used to free.
		int used = DBUtils.getUsedConnection(DB), free = DBUtils.getFreeConnection(DB);
		a.close();
		assertEquals(used - 1, DBUtils.getUsedConnection(DB));
		assertEquals(free + 1, DBUtils.getFreeConnection(DB));
		List<MyDB> out = new ArrayList<MyDB>();
		// Draining every free connection must hand back the one a released, which shows that
		// closed connections are reused.
		while (DBUtils.getFreeConnection(DB) > 0)
			out.add(new MyDB());
		assertTrue(out.stream().anyMatch(d -> d.conn == c));
		assertEquals(used + free, DBUtils.getUsedConnection(DB));
		for (MyDB d : out)
			d.close();
		assertEquals(used - 1, DBUtils.getUsedConnection(DB));
		// Opening by explicit name and closing at once leaves the used count where it was.
		new MyDB(DB).close();
		assertEquals(used - 1, DBUtils.getUsedConnection(DB));
		assertEquals(0, DBUtils.getMaxConnection("nosuchdb"));
		assertEquals(0, DBUtils.getUsedConnection("nosuchdb"));
	}

	// MyDB的连接池在类初始化时由jvc.db.pool选定: 在新的类加载器中按设置重新加载
	static Object[] onPool(String pool, String sql) throws Exception {
		List<URL> urls = new ArrayList<URL>();
		for (String p : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(p).toURI().toURL());
		// The parent is the platform loader, so no application class loaded by the test's own
		// loader is shared, and AppUtils and DBUtils start with fresh static state.
		try (URLClassLoader cl = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
			Class<?> app = cl.loadClass("jvc.util.AppUtils");
			// reset runs before the property is set, and DBUtils is loaded only afterwards, so its
			// class initialisation sees the chosen pool.
			app.getMethod("reset").invoke(null);
			((Properties) app.getField("Psys").get(null)).setProperty("jvc.db.pool", pool);
			Class<?> u = cl.loadClass("jvc.util.DBUtils");
			return new Object[] { u.getMethod("getString", String.class, String.class).invoke(null, sql, "?"),
					u.getMethod("getMaxConnection", String.class).invoke(null, DB) };
		}
	}

	@Test
	public void jvcDB() throws Exception {
		assertArrayEquals(new Object[] { "5", 0 }, onPool("jvc.util.db.JvcDB", "select count(*) from SM_Module"));
	}

	@Test
	public void jndiDB() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:testjndi");
		InitialContext ctx = new InitialContext();
		ctx.rebind("java:" + DB, ds);
		try {
			assertArrayEquals(new Object[] { "TESTJNDI", 0 }, onPool("jvc.util.db.JndiDB", "select database()"));
		} finally {
			ctx.unbind("java:" + DB);
		}
	}
}
