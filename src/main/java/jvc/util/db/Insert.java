/*
 * Builds a single-row SQL INSERT from column values gathered in a map, then runs it on a MyDB
 * connection, or hands the object to QueueUtils. Each setter stores a Field keyed by column name.
 * executeEx turns the map into a parameterised statement, and each Field binds its own value.
 * execute wraps executeEx, logs failures and reports success as a boolean.
 */
package jvc.util.db;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jvc.util.DateUtils;
import jvc.util.LogUtils;
import jvc.util.QueueUtils;
import jvc.web.module.Field;

/**
 * <b>说明</b>:异步/同步插入数据库
 */
public class Insert {
	private String tableName;
	/**
	 * Keyed by column name, so setting the same name twice keeps only the last value.
	 */
	private Map<String,Field> map = new HashMap();
	/**
	 * When true, setters log each name and value at error level.
	 */
	private boolean debug = false;
	private String dbName;
	private String errorMessage = "";
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getDbname() {
		return dbName;
	}

	public void setDbname(String dbname) {
		this.dbName = dbname;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	public Insert(String TableName) {
		this.tableName = TableName;
	}

	/**
	 * Replaces the map reference itself, so later setters write into the caller's map.
	 */
	public void setParamMap(Map<String,Field> map) {
		this.map = map;
	}

	public void setValue(String name, int value) {
		map.put(name, new Field(Field.FT_INT, name,
				String.valueOf(value)));
	}

	public void setValue(String name, double value) {
		if (debug) {
			LogUtils.error(name + " =" + value);
		}
		map.put(name, new Field(Field.FT_DOUBLE, name, String
				.valueOf(value)));
	}

	public void setValue(String name, float value) {
		if (debug) {
			LogUtils.error(name + " =" + value);
		}
		map.put(name, new Field(Field.FT_FLOAT, name, String
				.valueOf(value)));
	}

	public void setValue(String name, String value) {
		if (debug) {
			LogUtils.error(name + " =" + value);
		}
		map.put(name, new Field(Field.FT_STRING,
		name, value));
	}
	public void setValue(String name, long value) {
		if (debug) {
			LogUtils.error(name + " =" + value);
		}
		map.put(name, new Field(Field.FT_LONG,
				name, String.valueOf(value)));
	}
	public void setValue(String name, Timestamp value) {
		if (debug) {
			LogUtils.error(name + " =" + value);
		}
		map.put(name, new Field(Field.FT_DATETIME,
				name, String.valueOf(value)));
	}
	public void setValue(String name, Date value) {
		if (debug) {
			LogUtils.error(name + " =" + value);
		}
		map.put(name, new Field(Field.FT_DATE, name,
				String.valueOf(value)));
	}
	public void setValue(String name, java.util.Date value) {
		if (debug) {
			LogUtils.error(name + " =" + value);
		}
		// The date is stored as text produced by DateUtils.toString and typed as FT_DATE.
		map.put(name, new Field(Field.FT_DATE, name,
				DateUtils.toString(value)));
	}
	public void setValue(String name, Time value) {
		if (debug) {
			LogUtils.error(name + " =" + value);
		}
		map.put(name, new Field(Field.FT_TIME, name,
				String.valueOf(value)));
	}
	public void setString(String name, String value) {
		if (debug) {
			LogUtils.error(name + " =" + value);
		}
		map.put(name, new Field(Field.FT_STRING,
				name, value));
	}

	public void AddField(Field f) {
		map.put(f.getFieldName(), f);
	}

	public boolean execute() {
		// Uses dbName as set by setDbname or executeAsync(String). It is null if neither was
		// called.
		return execute(dbName);
	}

	public boolean execute(String dbname) {
		MyDB mydb = new MyDB(dbname);
		boolean re = execute(mydb);
		// execute(MyDB) catches every Exception, so the connection is still closed after a failed
		// insert.
		mydb.close();
		return re;
	}

	public boolean execute(MyDB mydb) {
		try {
			executeEx(mydb);
			return true;
		} catch (Exception e) {
			// On failure the message is kept for getErrorMessage, and the SQL plus every field
			// value is logged.
			errorMessage = e.getMessage();
			LogUtils.error("sql=" + mydb.getSqlString(), e);
			Iterator<Field> it = map.values().iterator();
			while (it.hasNext()) {
				Field f = it.next();
				LogUtils.error(f.getFieldName() + "="
						+ f.getFieldValue());
			}
			return false;
		}
	}

	public void executeEx(MyDB mydb) throws Exception {
		// For fields a and b this yields "insert into t(a,b)values(?,?)". An empty map yields
		// "insert into t()values()".
		StringBuffer sb = new StringBuffer("insert into " + tableName
				+ "(");
		StringBuffer sv = new StringBuffer(")values(");

		Iterator<Field> it = map.values().iterator();
		while (it.hasNext()) {
			Field f = it.next();

			sb.append(f.getFieldName() + (it.hasNext() ? "," : ""));
			sv.append("?" + (it.hasNext() ? "," : ""));
		}
		sb.append(sv);
		sb.append(")");

		mydb.prepareStatement(sb.toString());

		int i = 1;

		// This walks the same unchanged map again, so the order matches the columns in the SQL and
		// the placeholders are bound 1, 2, and so on.
		Iterator<Field> it1 = map.values().iterator();
		while (it1.hasNext()) {
			Field f = it1.next();
			f.setWhere(mydb, i++);
		}
		mydb.executeUpdate();
	}

	public String getTableName() {
		return tableName;
	}
	
	/**
	 * 去掉当前设置的所有值,表名不需要修改
	 */
	public void clear(){
		map.clear();
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
		// Changing the table also drops every value set so far.
		map.clear();
	}
	
	public void executeAsync() {
		 QueueUtils.add(this);
	}
	
	public void executeAsync(String dbName) {
		 // dbName is stored first, so a later execute() on this object targets that database.
		 this.dbName=dbName;
		 QueueUtils.add(this);
	}

	public static void main(String[] arg) {
		Insert insert = new Insert("表名");
		insert.setString("字段名1", "字段值1");
		insert.setString("字段名2", "字段值2");
		insert.execute();
	}
}
