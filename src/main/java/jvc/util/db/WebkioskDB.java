/*
 * Keeps a pool of JDBC connections per alias, configured from config/db.properties in Proxool key
 * format and opened directly through DriverManager. init fills the static alias map. getConn hands
 * out a free open connection, or opens a new one below the maximum, or waits on the DB monitor
 * until close or abort notifies or the timeout runs out. close puts a connection back on the free
 * list, abort closes it, and both lower the in-use count.
 */
package jvc.util.db;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

import jvc.util.AppUtils;
import jvc.util.LogUtils;

/**
 * <b>说明</b>:
 * 
 * <pre>
 * 默认连接池,读取config/db.properties(Proxool格式),直接用DriverManager建连接
 * </pre>
 */
public class WebkioskDB extends BaseDBPool {
	// 一个数据库的设置和空闲连接
	private static class DB {
		String url, user, password;
		/**
		 * used counts connections handed out and not yet returned, and max caps it; timeout is in
		 * seconds.
		 */
		int max, timeout, used = 0;
		LinkedList<Connection> free = new LinkedList<Connection>();
	}

	/**
	 * This map is static, so it is shared by every instance; init adds entries and nothing removes
	 * them.
	 */
	private static Map<String, DB> dbs = new HashMap<String, DB>();

	public void init() {
		String fileName = AppUtils.AppPath + "/config/db.properties";
		LogUtils.info("loadding database config：" + fileName);
		try {
			Properties p = new Properties();
			try (FileInputStream in = new FileInputStream(fileName)) {
				p.load(in);
			}
			for (String key : p.stringPropertyNames()) {
				// Only alias keys start a database entry; the other keys are read through the
				// prefix taken from the alias key.
				if (!key.endsWith(".proxool.alias")) {
					continue;
				}
				// jdbc-0.
				String pre = key.substring(0, key.indexOf('.') + 1);
				// A missing driver class throws, and the single outer catch then stops loading the
				// remaining aliases.
				Class.forName(p.getProperty(pre + "proxool.driver-class"));
				DB db = new DB();
				db.url = p.getProperty(pre + "proxool.driver-url");
				db.user = p.getProperty(pre + "user");
				db.password = p.getProperty(pre + "password");
				// When the key is absent, the maximum defaults to 15 connections.
				db.max = Integer.parseInt(p.getProperty(pre + "proxool.maximum-connection-count", "15").trim());
				// 连接最长占用时间(毫秒)作为超时
				db.timeout = Integer.parseInt(p.getProperty(pre + "proxool.maximum-active-time", "60000").trim()) / 1000;
				// The trimmed alias value, not the key, is the name that getConn and the other
				// methods look up.
				dbs.put(p.getProperty(key).trim(), db);
			}
		} catch (Exception e) {
			// Any load or parse error is only logged, which leaves the entries read so far in
			// place.
			LogUtils.error(e);
		}
	}

	public Connection getConn(String dataBaseName) {
		DB db = dbs.get(dataBaseName);
		if (db == null) {
			return null;
		}
		// The deadline is fixed before the lock is taken, so time spent blocked on the monitor
		// also counts. A timeout of 60 allows 60000 ms in total across all wake-ups.
		long end = System.currentTimeMillis() + db.timeout * 1000L;
		synchronized (db) {
			try {
				while (true) {
					// Closed connections on the free list are dropped for good and never counted
					// in used.
					while (!db.free.isEmpty()) {
						Connection conn = db.free.removeFirst();
						if (!conn.isClosed()) {
							db.used++;
							return conn;
						}
					}
					// A new physical connection is opened only while fewer than max are handed
					// out.
					if (db.used < db.max) {
						Connection conn = DriverManager.getConnection(db.url, db.user, db.password);
						db.used++;
						return conn;
					}
					// 连接已用完,等待归还
					long wait = end - System.currentTimeMillis();
					if (wait <= 0) {
						LogUtils.error("[" + dataBaseName + "]等待连接超时");
						return null;
					}
					// wait releases the monitor; after a notify, a timeout or a spurious wake the
					// loop checks the free list again.
					db.wait(wait);
				}
			} catch (Exception e) {
				// used is incremented only after a successful open, so a failed DriverManager call
				// leaves the count unchanged.
				LogUtils.error(e);
				return null;
			}
		}
	}

	/**
	 * The name must be a configured alias; otherwise db is null and synchronized throws
	 * NullPointerException.
	 */
	public void close(String dataBaseName, Connection conn) {
		if (conn == null) {
			return;
		}
		DB db = dbs.get(dataBaseName);
		synchronized (db) {
			db.used--;
			db.free.add(conn);
			// One connection came back, so waking one waiter is enough.
			db.notify();
		}
	}

	/**
	 * Frees a slot without returning the connection, so the next getConn opens a fresh one.
	 */
	public void abort(String dataBaseName, Connection conn) {
		if (conn == null) {
			return;
		}
		DB db = dbs.get(dataBaseName);
		synchronized (db) {
			db.used--;
			db.notify();
		}
		// The connection is closed outside the lock, so a slow close does not block other callers.
		try {
			conn.close();
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	/**
	 * Unknown aliases report zero for each of these counters.
	 */
	public int getUsedConnection(String dataBaseName) {
		DB db = dbs.get(dataBaseName);
		return db == null ? 0 : db.used;
	}

	public int getMaxConnection(String dataBaseName) {
		DB db = dbs.get(dataBaseName);
		return db == null ? 0 : db.max;
	}

	public int getFreeConnection(String dataBaseName) {
		DB db = dbs.get(dataBaseName);
		return db == null ? 0 : db.free.size();
	}

	public int getTimeout(String dataBaseName) {
		DB db = dbs.get(dataBaseName);
		return db == null ? 0 : db.timeout;
	}
}
