/*
 * Contract for a connection pool addressed by database name. Callers get a connection with getConn
 * and return it with close or abort. The counters and timeout report per-database figures.
 */
package jvc.util.db;

import java.sql.Connection;

public abstract class BaseDBPool {
	public abstract void init();

	public abstract Connection getConn(String dataBaseName);

	public abstract void close(String dataBaseName, Connection conn);

	public abstract void abort(String dataBaseName, Connection conn);

	public abstract int getUsedConnection(String dataBaseName);

	public abstract int getMaxConnection(String dataBaseName);

	public abstract int getFreeConnection(String dataBaseName);

	public abstract int getTimeout(String dataBaseName);
}
