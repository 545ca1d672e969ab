/*
 * Pool backed by the Proxool JDBC proxy. init configures Proxool from config/db.properties under
 * AppUtils.AppPath. getConn then asks DriverManager for a connection through the proxool URL
 * prefix. The counters report zero, and close and abort both just close the connection.
 */
package jvc.util.db;

import java.sql.Connection;
import java.sql.DriverManager;

import jvc.util.AppUtils;
import jvc.util.LogUtils;
import org.logicalcobwebs.proxool.configuration.PropertyConfigurator;

/**
 * <b>说明</b>:
 * 
 * <pre>
 * JDBC代理连接池
 * </pre>
 * 
 */
public class JvcDB extends BaseDBPool {

	public void init() {
		try {
			LogUtils.info("loadding database config："+AppUtils.AppPath+"/config/db.properties");
			// The properties file is only loaded when AppUtils.isCheck is true. Otherwise only a
			// log line is written, and later getConn calls depend on Proxool having been set up
			// some other way.
			if (AppUtils.isCheck) {
				PropertyConfigurator.configure(AppUtils.AppPath
						+ "/config/db.properties");
			} else {
				LogUtils.info("loadding database config："+AppUtils.AppPath+"/config/db.properties error");
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	public Connection getConn(String dataBaseName) {
		try {
			// Loading the driver class registers it with DriverManager before the URL is resolved.
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
			// For database name "main" the URL is "proxool.main", which names a Proxool alias.
			return DriverManager.getConnection("proxool." + dataBaseName);
		} catch (Exception e) {
			LogUtils.error(e);
			// Failures are logged and return null, so callers must check for it.
			return null;
		}

	}

	public int getUsedConnection(String dataBaseName) {
		return 0;
	}

	public int getFreeConnection(String dataBaseName) {
		return 0;
	}

	public int getMaxConnection(String dataBaseName) {
		return 0;
	}

	public int getTimeout(String dataBaseName) {
		return 60;
	}

	public void close(String dataBaseName, Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}

	}

	public void abort(String dataBaseName, Connection conn) {
		try {
			// Behaves exactly like close. Null is ignored, and close errors are only logged.
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}
}
