/*
 * Builds the pool implementation named by the jvc.db.pool property, defaulting to
 * jvc.util.db.WebkioskDB.
 */
package jvc.util.db;

import jvc.util.AppUtils;

public class DBPoolFactory {
	public synchronized static BaseDBPool getInstance() {
		try {
			String poolName = AppUtils.getProperty("jvc.db.pool");
			if (poolName == null) {
				poolName = "jvc.util.db.WebkioskDB";
			}
			// Each call creates a new instance through reflection. Nothing is cached here.
			return (BaseDBPool) Class.forName(poolName).newInstance();
		} catch (Exception e) {
			// Any failure, such as a wrong class name or a failed cast, falls back to the default
			// class. Only if that also fails does the method return null.
			try {
				return (BaseDBPool) Class.forName("jvc.util.db.WebkioskDB")
						.newInstance();
			} catch (Exception e1) {
				return null;
			}
		}

	}
}
