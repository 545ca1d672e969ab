/*
 * Builds a parameterized UPDATE from two insertion-ordered maps: value columns go in SET and key
 * columns in WHERE. It binds the values in that same order and can fall back to an Insert of keys
 * plus values when no row matched. The setters only record Fields. execute opens one MyDB, runs
 * everything on it and closes it in finally.
 */
package jvc.util.db;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jvc.util.LogUtils;
import jvc.web.module.Field;

/**
 * <b>说明</b>:按主键更新,无记录时可插入
 */
public class Update {
	private String tableName;
	/**
	 * LinkedHashMap keeps column order in the SQL aligned with parameter order. Setting the same
	 * name twice replaces the value but keeps its first position.
	 */
	private Map<String, Field> keys = new LinkedHashMap<String, Field>();
	private Map<String, Field> map = new LinkedHashMap<String, Field>();

	public Update(String tableName) {
		this.tableName = tableName;
	}

	public void setKey(String name, String value) {
		keys.put(name, new Field(Field.FT_STRING, name, value));
	}

	public void setValue(String name, String value) {
		map.put(name, new Field(Field.FT_STRING, name, value));
	}

	public void setValue(String name, int value) {
		map.put(name, new Field(Field.FT_INT, name, String.valueOf(value)));
	}

	public void setValue(String name, long value) {
		map.put(name, new Field(Field.FT_LONG, name, String.valueOf(value)));
	}

	// null写入NULL
	public void setValue(String name, Timestamp value) {
		// String.valueOf turns a null Timestamp into the text "null", which is what Field
		// receives.
		map.put(name, new Field(Field.FT_DATETIME, name, String.valueOf(value)));
	}

	public boolean execute() {
		return execute(false);
	}

	// insert:没有更新到记录时插入主键和值
	public boolean execute(boolean insert) {
		MyDB mydb = new MyDB();
		try {
			StringBuffer sb = new StringBuffer("update " + tableName + " set ");
			for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
				sb.append(it.next() + "=?" + (it.hasNext() ? "," : ""));
			}
			sb.append(" where ");
			for (Iterator<String> it = keys.keySet().iterator(); it.hasNext();) {
				sb.append(it.next() + "=?" + (it.hasNext() ? " and " : ""));
			}
			mydb.prepareStatement(sb.toString());
			// One counter spans both loops, so SET values take indexes 1..n and keys follow. For
			// example, one value and one key bind the value at 1 and the key at 2.
			int i = 1;
			for (Field f : map.values()) {
				f.setWhere(mydb, i++);
			}
			for (Field f : keys.values()) {
				f.setWhere(mydb, i++);
			}
			// The insert runs only when the caller asked for it and the update changed zero rows;
			// it reuses the same MyDB.
			if (mydb.executeUpdate() == 0 && insert) {
				Insert ins = new Insert(tableName);
				for (Field f : keys.values()) {
					ins.AddField(f);
				}
				for (Field f : map.values()) {
					ins.AddField(f);
				}
				ins.executeEx(mydb);
			}
			// True means no exception was thrown, not that a row changed; execute() on a missing
			// row still returns true.
			return true;
		} catch (Exception e) {
			// Any failure is logged together with the last prepared SQL text and reported as
			// false.
			LogUtils.error("sql=" + mydb.getSqlString(), e);
			return false;
		} finally {
			mydb.close();
		}
	}
}
