/*
 * Pool backed by a container DataSource looked up through JNDI. Pooling is left to that
 * DataSource, so init does nothing and the counters report zero.
 */
package jvc.util.db;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import jvc.util.LogUtils;

public class JndiDB extends BaseDBPool {
	@Override
	public void init() {
	}

	@Override
	public Connection getConn(String dataBaseName) {
		try {
			// A new InitialContext is built for each call. Any lookup or connection failure is
			// logged, and null is returned.
			Context ctx = new InitialContext();
			// The name is prefixed with "java:", so "comp/env/jdbc/app" becomes
			// "java:comp/env/jdbc/app".
			Object datasourceRef = ctx.lookup("java:" + dataBaseName);
			DataSource ds = (DataSource) datasourceRef;
			return ds.getConnection();
		} catch (Exception e) {
			LogUtils.error(e);
			return null;
		}
	}

	@Override
	public int getUsedConnection(String dataBaseName) {
		return 0;
	}

	@Override
	public int getFreeConnection(String dataBaseName) {
		return 0;
	}

	@Override
	public int getMaxConnection(String dataBaseName) {
		return 0;
	}

	@Override
	public int getTimeout(String dataBaseName) {
		// Fixed value for every database name.
		return 60;
	}

	@Override
	public void close(String dataBaseName, Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	public void abort(String dataBaseName, Connection conn) {
		// Same as close: a non-null connection is closed, and errors are only logged.
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

}
