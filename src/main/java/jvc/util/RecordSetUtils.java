package jvc.util;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jvc.util.cache.SerialNoCache;
import jvc.util.db.MyDB;
import jvc.web.component.Table;
import jvc.web.module.Field;
import jvc.web.module.JVCResult;

import org.jdom.Element;

public class RecordSetUtils {
	public static String strTableField;
	public static String strNumberField;
	public static String serialNumTable;
	public static int serialCount;
	private static Map<String, SerialNoCache> SerialNumMap;
	static {
		strTableField = AppUtils.getProperty("jvc.db.aotonum.tablenamefield");
		strNumberField = AppUtils.getProperty("jvc.db.aotonum.numberfield");
		serialNumTable = AppUtils.getProperty("jvc.db.aotonum.table");
		serialCount = AppUtils.getInt("jvc.db.aotonum.quantum");
		SerialNumMap = new ConcurrentHashMap<String,SerialNoCache>();
		if (strTableField == null) strTableField = "tablename";
		if (strNumberField == null) strNumberField = "SerialNumber";
		if (serialNumTable == null) serialNumTable = "SerialNumber";
		if (serialCount <= 0) serialCount = 1;
	}
	public static Table getTable(String sql) {
		return getTable(sql, null);
	}
	public static Table getTable(String sql, String dbname) {
		return new Table(getRS(sql, dbname));
	}
	public static String getString(String sql) {
		return getString(sql, null);
	}
	public static String getString(String sql, String dbname) {
		MyDB mydb = new MyDB(dbname);
		String re = mydb.getString(sql, "");
		mydb.close();
		return re;
	}

	public static JVCResult getRS(String sql) {
		return getRS(sql, "defaultdb");
	}

	/**
	 * 通过JDBC直接取到查询数据返回JVCResult
	 * @param sql -SQL查询语句
	 * @return
	 */
	public static JVCResult getRS(String sql, String dbname) {
		MyDB mydb = new MyDB(dbname);
		JVCResult re = getRS(sql, mydb);
		mydb.close();
		return re;
	}
	public static JVCResult getRS(String sql, MyDB mydb) {
		JVCResult PageContent = new JVCResult();
		ResultSet rs = null;
		try {
			rs = mydb.executeQuery(sql);
			PageContent = toJVCResult(rs);
		} catch (Exception e) {
			PageContent = null;
			LogUtils.error(e);
			LogUtils.error("error sql="+sql);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					LogUtils.error(e);
				}
			}
		}
		return PageContent;
	}

	public static JVCResult getRS(String sql, String dbname, Object[] args) {
		MyDB mydb = new MyDB(dbname);
		JVCResult re = getRS(sql, mydb, args);
		mydb.close();
		return re;
	}
	public static JVCResult getRS(String sql, MyDB mydb, Object[] args) {
		JVCResult PageContent = new JVCResult();
		try {
			mydb.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof Timestamp)
					mydb.setTimestamp(i + 1, StringUtils.toTimestamp(args[i]));
				else if (args[i] instanceof Integer)
					mydb.setInt(i + 1, StringUtils.toInt(args[i]));
				else if (args[i] instanceof Long)
					mydb.setLong(i + 1, StringUtils.toLong(args[i]));
				else if (args[i] instanceof Date)
					mydb.setDate(i + 1, StringUtils.toDate(args[i]));
				else if (args[i] instanceof Double)
					mydb.setDouble(i + 1, StringUtils.toDouble(args[i]));
				else
					mydb.setString(i + 1, args[i] == null ? null : String.valueOf(args[i]));
			}
			ResultSet rs = mydb.executeQuery();
			PageContent = toJVCResult(rs);
			rs.close();
		} catch (Exception e) {
			PageContent = null;
			e.printStackTrace();
		}
		return PageContent;
	}

	/**
	 * 将传入的结果集解释为JVCResult对象
	 * @param rs java.sql.ResultSet
	 * @return JVCResult
	 */
	public static JVCResult toJVCResult(ResultSet rs) {
		JVCResult PageContent = new JVCResult();
		boolean isfirst = true;
		try {
			int row = 1;
			String[] ColumnName = null;
			int columncount = 0;
			while (rs.next()) {
				Map<String, String> fs = new jvc.web.module.ConcurrentHashMap();
				fs.put("row",String.valueOf(row++));
				if (isfirst) {
					columncount = rs.getMetaData().getColumnCount();
					ColumnName = new String[columncount + 1];
					PageContent.AddColumn(new Field(1, "row", "序号"));
				}
				for (int i = 1; i < columncount + 1; i++) {
					if (isfirst) {
						ColumnName[i] = rs.getMetaData().getColumnName(i);
						PageContent.AddColumn(new Field(rs.getMetaData().getColumnType(i), ColumnName[i], ColumnName[i]));
						ColumnName[i] = ColumnName[i].toLowerCase();
					}
					String value = getString(rs, i);
					if (value == null) {
						value = "";
					}
					fs.put(ColumnName[i], value);
				}
				PageContent.AddResult(fs);
				isfirst = false;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return PageContent;
	}
	public static JVCResult toJVCResult(ResultSet rs, int step) {
		JVCResult PageContent = new JVCResult();
		boolean isfirst = true;
		try {
			int row = 1;
			int columncount = 0;
			if (step == 0) return PageContent;
			String[] ColumnName = null;
			while (rs.next()) {
				Map<String, String> fs = new jvc.web.module.ConcurrentHashMap();
				fs.put("row",String.valueOf(row++));
				if (isfirst) {
					columncount = rs.getMetaData().getColumnCount();
					ColumnName = new String[columncount + 1];
					PageContent.AddColumn(new Field(1, "row", "序号"));
				}
				for (int i = 1; i < columncount + 1; i++) {
					if (isfirst) {
						ColumnName[i] = rs.getMetaData().getColumnName(i);
						PageContent.AddColumn(new Field(rs.getMetaData().getColumnType(i), ColumnName[i], ColumnName[i]));
						ColumnName[i] = ColumnName[i].toLowerCase();
					}
					if (step == 1)
						fs.put(ColumnName[i], StringUtils.nulltoBlank(rs.getString(i)));
					if (step == 2)
						fs.put(ColumnName[i], "test");
					if (step == 3)
						fs.put(ColumnName[i], rs.getString(i));
					if (step == 4)
						fs.put("test", "");
					if (step == 5)
						rs.getString(i);
				}
				PageContent.AddResult(fs);
				isfirst = false;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return PageContent;
	}
	public static Element toXMLElement(String ElementName, ResultSet rs) {
		Element elChild = new Element(ElementName);
		try {
			if (rs.next()) {
				for (int i = 1; i < rs.getMetaData().getColumnCount() + 1; i++) {
					elChild.setAttribute(rs.getMetaData().getColumnName(i).toLowerCase(), getString(rs, i));
				}
			} else {
				return elChild;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return elChild;
	}
	public static Element toXMLElements(String ElementName, ResultSet rs) {
		Element e = new Element(ElementName);
		try {
			if (rs.next()) {
				for (int i = 1; i < rs.getMetaData().getColumnCount() + 1; i++) {
					e.addContent(new Element(rs.getMetaData().getColumnName(i).toLowerCase()).addContent(getString(rs, i)));
				}
			} else {
				return e;
			}
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		return e;
	}

	public static Element toXMLList(String ElementName, ResultSet rs) {
		Element el = new Element(ElementName + "s");
		try {
			while (rs.next()) {
				Element elChild = new Element(ElementName);
				for (int i = 1; i < rs.getMetaData().getColumnCount() + 1; i++) {
					elChild.setAttribute(rs.getMetaData().getColumnName(i).toLowerCase(), getString(rs, i));
				}
				el.addContent(elChild);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return el;
	}

	public static Element toXMLLists(String ElementName, ResultSet rs) {
		Element el = new Element(ElementName + "s");
		try {
			while (rs.next()) {
				Element elChild = new Element(ElementName);
				for (int i = 1; i < rs.getMetaData().getColumnCount() + 1; i++) {
					elChild.addContent(new Element(rs.getMetaData().getColumnName(i).toLowerCase()).addContent(getString(rs, i)));
				}
				el.addContent(elChild);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return el;
	}

	public static String getString(ResultSet rs, String strField) throws SQLException {
		String str = rs.getString(strField);
		str = StringUtils.getEncoding(str, AppUtils.getProperty("DBEncoding"));
		return str;
	}

	public static Timestamp getTimestamp(ResultSet rs, int index) {
		try {
			Timestamp timestamp = rs.getTimestamp(index);
			if (timestamp != null) return timestamp;
		} catch (Exception e) {}
		return null;
	}
	public static String getString(String dbName, ResultSet rs, int index) {
		String str = "";
		try {
			str = rs.getString(index);
			if (str == null) return "";
			if (AppUtils.getProperty("DBEncoding." + dbName) != null) {
				str = StringUtils.getEncoding(str, AppUtils.getProperty("DBEncoding." + dbName));
			} else {
				str = StringUtils.getEncoding(str, AppUtils.getProperty("DBEncoding"));
			}
		} catch (Exception e) {}
		return str;
	}
	public static String getString(ResultSet rs, int index) throws SQLException {
		// -101: vendor-specific timestamp column type
		if (rs.getMetaData().getColumnType(index) == java.sql.Types.TIMESTAMP 
			|| rs.getMetaData().getColumnType(index) == -101) {
			return DateUtils.formatDate(rs.getTimestamp(index), "yyyy-MM-dd HH:mm:ss");
		}
		String str = rs.getString(index);
		str = StringUtils.getEncoding(str, AppUtils.getProperty("DBEncoding"));
		return str;
	}
	public static boolean getBoolean(ResultSet rs, int index) throws SQLException {
		String str = rs.getString(index);
		if (str == null) return false;
		if (str.startsWith("1") || str.startsWith("\u0001")) // 文本1, 或BIT(1)列读出的字符1
			return true;
		else
			return false;
	}

	public static int getSerialNo(String tableName) {
		return getSerialNo(null, tableName, 0, 0);
	}
	public static int getSerialNo(String tableName, boolean isAdd) {
		return getSerialNo(null, tableName, 0, 0, isAdd);
	}
	public static int getSerialNo(MyDB mydb, String tableName) {
		return getSerialNo(mydb, tableName, 0, 0, true);
	}
	public static int getSerialNo(MyDB mydb, String tableName, boolean isAdd) {
		return getSerialNo(mydb, tableName, 0, 0, isAdd);
	}
	public static int getSerialNo(MyDB mydb, String tableName, int minNo, int maxNo) {
		return getSerialNo(mydb, tableName, minNo, maxNo, true);
	}
	/**
	 * 取得tableName对应的下一个自动增长的序列号，记录保存在序列号表中
	 * @param tableName
	 * @return int
	 */
	public static synchronized int getSerialNo(MyDB mydb, String tableName, int minNo, int maxNo, boolean isAdd) {
		SerialNoCache cache = SerialNumMap.get(tableName);
		if (cache == null) {
			cache = new SerialNoCache();
			SerialNumMap.put(tableName, cache);
		}
		int re = cache.getAppSerialNo(isAdd);
		if (re > 0) return re;
		int oldSerialNo = 0;
		int serialNo = minNo;
		int maxSerialNo;
		Statement stmt = null;
		ResultSet rs = null;
		boolean newDB = mydb == null;
		if (newDB) mydb = new MyDB();
		Connection conn = mydb.getConn();
		if (conn == null) throw new IllegalStateException("取序列号时没有数据库连接:" + tableName);
		String sql = "";
		String quotedName = String.valueOf(tableName).replace("'", "''");
		try {
			stmt = conn.prepareStatement("select " + strNumberField + " from " + serialNumTable + " where " + strTableField + "=?");
			((PreparedStatement) stmt).setString(1, tableName);
			for (int i = 0; i < 5; i++) {
				rs = ((PreparedStatement) stmt).executeQuery();
				if (rs.next()) {
					oldSerialNo = rs.getInt(1);
					serialNo = oldSerialNo + 1;
					if (maxNo > 0 && serialNo > maxNo) {
						serialNo = minNo;
					}
					if (serialNo < minNo) {
						serialNo = minNo;
					}
					maxSerialNo = maxNo > 0 ? Math.min(serialNo + serialCount, maxNo) : serialNo + serialCount;
					sql = "update " + serialNumTable + " set "
							+ strNumberField + "=" + maxSerialNo + " where "
							+ strNumberField + "=" + oldSerialNo
							+ " and " + strTableField + "='"
							+ quotedName + "'";
				} else {
					maxSerialNo = serialNo = Math.max(minNo, 1);
					sql = "insert into " + serialNumTable + "(" + strTableField + "," + strNumberField + ") values('" + quotedName + "'," + serialNo + ")";
				}
				rs.close();
				if (isAdd) try (Statement update = conn.createStatement()) {
					if (update.executeUpdate(sql) > 0) {
						cache.setAppSerialNo(serialNo, maxSerialNo); // 库中占下号段后才放入缓存
						break;
					}
				}
				if (isAdd && i == 4) throw new SQLException("序列号被同时修改, 5次都没有取到:" + tableName);
			}
			stmt.close();
		} catch (SQLException e) {
			System.out.println(sql);
			e.printStackTrace();
			if (rs != null) 
				try {
					rs.close();
				} catch (SQLException e1) {
				}
			if (stmt != null) try {
				stmt.close();
			} catch (SQLException e1) {
			}
			throw new IllegalStateException("取序列号失败:" + tableName, e);
		} finally {
			if (newDB) mydb.close();
		}
		return serialNo;
	}
	public static synchronized long getLongSerialNo(MyDB mydb, String tableName, boolean isAdd) {
		return getLongSerialNo(mydb, tableName, isAdd, 0);
	}
	/**
	 * 取得tableName对应的下一个自动增长的序列号，记录保存在序列号表中
	 * @param tableName
	 * @return long
	 */
	public static synchronized long getLongSerialNo(MyDB mydb, String tableName, boolean isAdd, long minNo) {
		long oldSerialNo = 0;
		long serialNo = minNo;
		long maxNo = Long.MAX_VALUE;
		Statement stmt = null;
		ResultSet rs = null;
		boolean newDB = mydb == null;
		if (newDB) mydb = new MyDB();
		Connection conn = mydb.getConn();
		if (conn == null) throw new IllegalStateException("取序列号时没有数据库连接:" + tableName);
		String sql = "";
		String strTableField = AppUtils.getProperty("jvc.db.aotonum.tablenamefield");
		if (strTableField == null) strTableField = "tablename";
		String strNumberField = AppUtils.getProperty("jvc.db.aotonum.numberfield");
		if (strNumberField == null) strNumberField = "SerialNumber";
		String serialNumTable = AppUtils.getProperty("jvc.db.aotonum.table");
		if (serialNumTable == null) serialNumTable = "SerialNumber";
		String quotedName = String.valueOf(tableName).replace("'", "''");
		try {
			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			stmt.setMaxRows(1);
			for (int i = 0; i < 5; i++) {
				rs = stmt.executeQuery("select " + strNumberField + " from " + serialNumTable
						+ " where " + strTableField + "='" + quotedName + "'");
				if (rs.next()) {
					oldSerialNo = rs.getLong(1);
					serialNo = oldSerialNo + 1;
					if (maxNo > 0 && serialNo > maxNo) {
						serialNo = minNo;
					}
					if (serialNo < minNo) {
						serialNo = minNo;
					}
					rs.close();
					sql = "update " + serialNumTable + " set "
							+ strNumberField + "=" + serialNo + " where "
							+ strNumberField + "=" + oldSerialNo
							+ " and " + strTableField + "='"
							+ quotedName + "'";
				} else {
					rs.close();
					serialNo = Math.max(minNo, 1);
					sql = "insert into " + serialNumTable + "(" + strTableField + "," + strNumberField + ") values('" + quotedName + "'," + serialNo + ")";
				}
				if (isAdd && stmt.executeUpdate(sql) > 0) break;
				if (isAdd && i == 4) throw new SQLException("序列号被同时修改, 5次都没有取到:" + tableName);
			}
			stmt.close();
		} catch (SQLException e) {
			System.out.println(sql);
			e.printStackTrace();
			if (rs != null) 
				try {
					rs.close();
				} catch (SQLException e1) {
				}
			if (stmt != null) try {
				stmt.close();
			} catch (SQLException e1) {
			}
			throw new IllegalStateException("取序列号失败:" + tableName, e);
		} finally {
			if (newDB) mydb.close();
		}
		return serialNo;
	}

	public static String getBillID(String preStr, String numFormat) {
		return getBillID(preStr, numFormat, true);
	}
	public static String getBillID(String preStr, String numFormat, boolean isAdd) {
		int serial = getSerialNo(preStr, isAdd);
		return preStr + StringUtils.format(serial, numFormat);
	}
	public static void main(String[] args) {
		Map<String, String> fs = new jvc.web.module.ConcurrentHashMap();
		fs.put("test", null);
	}
}
