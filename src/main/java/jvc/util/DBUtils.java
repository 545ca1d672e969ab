package jvc.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import jvc.module.JList;
import jvc.module.JObject;
import jvc.module.JPage;
import jvc.util.cache.CachePool;
import jvc.util.db.BaseDBPool;
import jvc.util.db.DBPoolFactory;
import jvc.util.db.MyDB;
import jvc.util.db.page.DBPage;
import jvc.util.db.page.PageFactory;
import jvc.util.security.MD5;
import jvc.web.component.Table;
import jvc.web.module.JVCResult;

public class DBUtils {

    private static final int MAXROWS = 10000;//最大行数为一个一万

    public static String getString(String sql) {
        return getString(sql, "");
    }

    public static String getString(String sql, String defaultValue) {
        return getString(sql, defaultValue, null);
    }

    public static String getString(String sql, String defaultValue, String dbname) {
        String re = defaultValue;
        MyDB mydb = new MyDB(dbname);
        try {
            re = mydb.getString(sql, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mydb.close();
        return re;
    }

    public static String getString(String sql, Object[] args, MyDB mydb) {
        String re = null;
        ResultSet rs = null;
        try {
            rs = mydb.query(sql, args);
            if (rs.next()) {
                re = RecordSetUtils.getString(rs, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return re;
    }

    public static String getString(String sql, Object[] args) {
        return getString(sql, args, "defaultdb");
    }

    public static String getString(String sql, Object[] args, String dbname) {
        MyDB mydb = new MyDB(dbname);
        String re = getString(sql, args, mydb);
        mydb.close();
        return re;
    }

    public static ArrayList<JObject> getArrayList(String sql) {
        return getArrayList(sql, null);
    }

    public static ArrayList<JObject> getArrayList(String sql, String[] args) {
        return getArrayList(sql, args, "defaultdb");
    }

    public static ArrayList<JObject> getArrayList(String sql, String[] args, String dbname) {
        MyDB mydb = new MyDB(dbname);
        try {
            ArrayList<JObject> list = new ArrayList<JObject>();
            ResultSet rs = mydb.query(sql, args);
            while (rs.next()) {
                JObject map = new JObject();
                for (int i = 0; i < rs.getMetaData().getColumnCount(); i++) {
                    map.put(rs.getMetaData().getColumnName(i + 1), RecordSetUtils.getString(rs, i + 1));
                }
                list.add(map);
            }
            rs.close();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mydb.close();
        }
        return null;
    }

    public static int getInt(String sql, Object[] args) {
        return getInt(sql, args, "defaultdb");
    }

    public static int getInt(String sql, Object[] args, String dbname) {
        int re = 0;
        MyDB mydb = new MyDB(dbname);
        ResultSet rs = null;
        try {
            rs = mydb.query(sql, args);
            if (rs.next()) {
                re = rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        mydb.close();
        return re;
    }

    public static int getInt(String sql) {
        return getInt(sql, 0);
    }

    public static int getInt(String sql, int defaultValue) {
        return getInt(sql, defaultValue, null);
    }

    public static int getInt(String sql, String dbname) {
        return getInt(sql, 0, dbname);
    }

    public static int getInt(String sql, int defaultValue, String dbname) {
        int re = defaultValue;
        MyDB mydb = new MyDB(dbname);
        try {
            re = mydb.getInt(sql, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mydb.close();
        return re;
    }

    public static int[] getInts(String sql) {
        int[] re = null;
        MyDB mydb = new MyDB();
        ResultSet rs = null;
        try {
            rs = mydb.executeQuery(sql);
            if (rs.next()) {
                re = new int[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < rs.getMetaData().getColumnCount(); i++) {
                    re[i] = rs.getInt(i + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        mydb.close();
        return re;
    }

    public static Map getMap(String sql) {
        return getMap(sql, null);
    }

    public static Map getMap(String sql, String dbname) {
        Map map = new HashMap();
        MyDB mydb = new MyDB(dbname);
        ResultSet rs = null;
        try {
            rs = mydb.executeQuery(sql);
            if (rs.next()) {
                for (int i = 1; i < (rs.getMetaData().getColumnCount() + 1); i++) {
                    if ((rs.getMetaData().getColumnDisplaySize(i) == 1) && (rs.getMetaData().getColumnType(i) == java.sql.Types.VARCHAR)) {
                        map.put(rs.getMetaData().getColumnName(i), RecordSetUtils.getBoolean(rs, i) ? "1" : "0");
                    } else {
                        map.put(rs.getMetaData().getColumnName(i), RecordSetUtils.getString(mydb.getDatabaseName(), rs, i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        mydb.close();
        return map;
    }

    public static JObject getJObject(String sql, String[] args) {
        return getJObject(sql, args, "");
    }

    public static JObject getJObject(String sql, String[] args, String dbname) {
        MyDB mydb = new MyDB(dbname);
        JObject re = getJObject(sql, args, mydb);
        mydb.close();
        return re;
    }

    public static JObject getJObject(String sql, String[] args, MyDB mydb) {
        JObject map = null;
        ResultSet rs = null;
        try {
            mydb.prepareStatementFirst(sql);
            for (int i = 0; i < args.length; i++) {
                mydb.setString(i + 1, args[i]);
            }
            rs = mydb.executeQuery();
            map = resultSetToJObject(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    public static JObject getJObject(String sql) {
        return getJObject(sql, "defaultdb");
    }

    public static JObject getJObject(String sql, String dbname) {
        MyDB mydb = new MyDB(dbname);
        JObject re = getJObject(sql, mydb);
        mydb.close();
        return re;
    }

    public static JObject getJObject(String sql, MyDB mydb) {
        JObject map = null;
        ResultSet rs = null;
        try {
            rs = mydb.executeQueryFirst(sql);
            map = resultSetToJObject(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    private static JObject resultSetToJObject(ResultSet rs) {
        JObject map = null;
        try {
            if (rs.next()) {
                map = new JObject();
                for (int i = 0; i < rs.getMetaData().getColumnCount(); i++) {
                    map.put(rs.getMetaData().getColumnName(i + 1), RecordSetUtils.getString(rs, i + 1));
                }
                return map;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static JObject getJObjectCache(String sql) {
        return getJObjectCache(sql, null);
    }

    public static JObject getJObjectCache(String sql, String dbname) {
        return getJObjectCache(sql, dbname, 0);
    }

    public static JObject getJObjectCache(String sql, String dbname, long timeout) {
        String cacheName = "sql_" + dbname + "_" + new MD5().getMD5ofStr(sql);
        JObject jObj = (JObject) CachePool.getObject(cacheName);
        if (jObj != null) {
            return jObj;
        }
        jObj = getJObject(sql, dbname);
        CachePool.putObject(cacheName, jObj, timeout);
        return jObj;
    }

    public static Timestamp getTimestamp(String sql, String[] args) {
        return getTimestamp(sql, args, "defaultdb");
    }

    public static Timestamp getTimestamp(String sql, String[] args, String dbname) {
        Timestamp re = null;
        MyDB mydb = new MyDB(dbname);
        ResultSet rs = null;
        try {
            mydb.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                mydb.setString(i + 1, args[i]);
            }
            rs = mydb.executeQuery();
            if (rs.next()) {
                re = rs.getTimestamp(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        mydb.close();
        return re;
    }

    public static Timestamp getTimestamp(String sql) {
        Timestamp re = null;
        MyDB mydb = new MyDB();
        ResultSet rs = null;
        try {
            rs = mydb.executeQuery(sql);
            if (rs.next()) {
                re = rs.getTimestamp(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        mydb.close();
        return re;
    }

    public static double getDouble(String sql, Object[] args) {
        return getDouble(sql, args, "defaultdb");
    }

    public static double getDouble(String sql, Object[] args, String dbname) {
        double re = 0.0;
        MyDB mydb = new MyDB(dbname);
        ResultSet rs = null;
        try {
            rs = mydb.query(sql, args);
            if (rs.next()) {
                re = rs.getDouble(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        mydb.close();
        return re;
    }

    public static double getDouble(String sql) {
        return getDouble(sql, 0.0, null);
    }

    public static double getDouble(String sql, double defaultValue) {
        return getDouble(sql, defaultValue, null);
    }

    public static double getDouble(String sql, double defaultValue, String dbname) {
        double re = defaultValue;
        MyDB mydb = new MyDB(dbname);
        try {
            re = mydb.getDouble(sql, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mydb.close();
        return re;
    }

    public static long getLong(String sql, long defaultValue) {
        return getLong(sql, defaultValue, null);
    }

    public static long getLong(String sql, long defaultValue, String dbName) {
        long re = defaultValue;
        MyDB mydb = new MyDB(dbName);
        try {
            re = mydb.getLong(sql, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mydb.close();
        return re;
    }

    public static DBPage getPage(String sql, String dbname, int RecordsPerPage, int CurPage) {
        DBPage dbpage = PageFactory.getInstance("");
        MyDB mydb = new MyDB(dbname);
        dbpage.init(mydb, sql, new ArrayList(), RecordsPerPage, CurPage);
        mydb.close();
        return dbpage;
    }

    public static JPage getJPage(String sql, int RecordsPerPage, int CurPage) {
        DBPage page = getPage(sql, "", RecordsPerPage, CurPage);
        JPage jpage = new JPage();
        jpage.setCurPage(page.getCurPage());
        jpage.setRecordsCount(page.getRecordsCount());
        jpage.setResult(page.getJList());
        jpage.setTotalPageCount(page.getTotalPageCount());
        return jpage;
    }

    public static DBPage getPage(String sql, int RecordsPerPage, int CurPage) {
        return getPage(sql, "", RecordsPerPage, CurPage);
    }

    public static Table getTable(String sql) {
        return getTable(sql, null);
    }

    public static Table getTable(String sql, String dbname) {
        return RecordSetUtils.getTable(sql, dbname);
    }

    public static JList getJList(String sql) {
        return getJList(sql, "defaultdb");
    }

    public static JList getJListCache(String sql, String dbname, long timeout) {
        String cacheName = "sqllist_" + dbname + "_" + new MD5().getMD5ofStr(sql);
        JList jlist = (JList) CachePool.getObject(cacheName);
        if (jlist != null) {
            jlist.reset();
            return jlist;
        }
        jlist = getJList(sql, dbname);
        CachePool.putObject(cacheName, jlist, timeout);
        return jlist;
    }

    public static JList getJListCache(String sql, String dbname) {
        return getJListCache(sql, dbname, 0);
    }

    public static JList getJListCache(String sql) {
        return getJListCache(sql, null);
    }

    public static JList getJList(String sql, Object[] args, MyDB mydb) {
        JVCResult rs = RecordSetUtils.getRS(sql, mydb, args);
        if (rs != null) {
            return new JList(rs);
        }
        return null;
    }

    public static JList getJList(String sql, Object[] args, String dbname) {
        MyDB mydb = new MyDB(dbname);
        JList rs = getJList(sql, args, mydb);
        mydb.close();
        return rs;
    }

    public static JList getJList(String sql, Object[] args) {
        return getJList(sql, args, "defaultdb");
    }

    public static JList getJList(String sql, String dbname) {
        MyDB mydb = new MyDB(dbname);
        JList rs = getJList(sql, mydb);
        mydb.close();
        return rs;
    }

    public static JList getJList(String sql, MyDB mydb) {
        JVCResult rs = RecordSetUtils.getRS(sql, mydb);
        if (rs != null) {
            return new JList(rs);
        }
        return null;
    }

    public static int execute(String sql, Object[] args) {
        int re = -1;
        MyDB mydb = new MyDB();
        try {
            mydb.prepareStatement(sql);
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof Timestamp) {
                        mydb.setTimestamp(i + 1, StringUtils.toTimestamp(args[i]));
                    } else if (args[i] instanceof Integer) {
                        mydb.setInt(i + 1, StringUtils.toInt(args[i]));
                    } else if (args[i] instanceof Long) {
                        mydb.setLong(i + 1, StringUtils.toLong(args[i]));
                    } else if (args[i] instanceof Date) {
                        mydb.setDate(i + 1, StringUtils.toDate(args[i]));
                    } else if (args[i] instanceof Double) {
                        mydb.setDouble(i + 1, StringUtils.toDouble(args[i]));
                    } else {
                        mydb.setString(i + 1, args[i] == null ? null : String.valueOf(args[i]));
                    }
                }
            }
            re = mydb.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mydb.close();
        return re;
    }

    public static int execute(String sql) {
        return execute(sql, "defaultdb");
    }

    public static int execute(String sql, String dbname) {
        int re = -1;
        MyDB mydb = new MyDB(dbname);
        try {
            re = mydb.execute(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mydb.close();
        return re;
    }

    ///////////////////////////////////////结果联接到一个javabean上////////////////////////////
    public static ArrayList getResultSet(Class<?> clz, String sql, String dbname) {
        MyDB mydb = new MyDB(dbname);
        ArrayList list = getResultSet(clz, sql, 0, 0, mydb);
        mydb.close();
        return list;
    }

    public static ArrayList getResultSet(Class<?> clz, String sql) {
        return getResultSet(clz, sql, 0, 0);
    }

    public static ArrayList getResultSet(Class<?> clz, String sql, Object[] args) {
        return getResultSet(clz, sql, args, null);
    }

    public static ArrayList getResultSet(Class<?> clz, String sql, Object[] args, String dbname) {
        ArrayList list = new ArrayList();
        MyDB mydb = new MyDB(dbname);
        try {
            ResultSet rs = mydb.query(sql, args);
            Method[] methods = getMethods(clz, rs, 0);
            while (rs.next()) {
                Object obj = clz.newInstance();
                setFieldValue(methods, obj, rs);
                list.add(obj);
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mydb.close();
        return list;
    }

    public static ArrayList getResultSet(Class<?> clz, String sql, MyDB mydb) {
        return getResultSet(clz, sql, 0, 0, mydb);
    }

    public static ArrayList getResultSet(Class<?> clz, String sql, int beginIndex, int count) {
        return getResultSet(clz, sql, beginIndex, count, null);
    }

    /**
     * beginIndex是开始位置，0表示表示从第一个开始
     */
    public static ArrayList getResultSet(Class<?> clz, String sql, int beginIndex, int count, MyDB db) {
        MyDB mydb = db;
        if (mydb == null) {
            mydb = new MyDB();
        }
        if (beginIndex < 0) {
            beginIndex = 0;
        }
        if (count <= 0) {
            count = MAXROWS;
        }

        Connection conn = mydb.getConn();
        ArrayList list = new ArrayList();
        if (conn == null) {
            return list;
        }

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.setMaxRows(beginIndex + count);
            try {
                stmt.setFetchSize(Integer.MIN_VALUE);
            } catch (Exception e) {
            }
            rs = stmt.executeQuery(sql);
            Method[] methods = getMethods(clz, rs, 0);
            int i = 0;
            for (i = 0; i < beginIndex; i++) {
                if (!rs.next()) {
                    break;
                }
            }
            i = 0;
            while (rs.next()) {
                if ((i++) >= count) {//如果累计记录数超过记录数
                    break;
                }
                Object obj = clz.newInstance();
                setFieldValue(methods, obj, rs);
                list.add(obj);
            }
            rs.close();
            stmt.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(sql);
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e1) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e2) {
            }
        }
        if (db == null) {
            mydb.close();
        }
        return list;
    }

    public static void setFieldValue(Method[] methods, Object obj, ResultSet rs) throws SQLException {
        for (int j = 0; j < methods.length; j++) {
            if (methods[j] == null) {
                continue;
            }
            Object value = null;
            Class<?> fieldClass = methods[j].getParameterTypes()[0];
            if ((fieldClass == Byte.TYPE) || (fieldClass == Byte.class)) {
                value = new Byte(rs.getByte(j + 1));
            } else if ((fieldClass == Short.TYPE) || (fieldClass == Short.class)) {
                value = new Short(rs.getShort(j + 1));
            } else if ((fieldClass == Integer.TYPE) || (fieldClass == Integer.class)) {
                value = new Integer(rs.getInt(j + 1));
            } else if ((fieldClass == Long.TYPE) || (fieldClass == Long.class)) {
                value = new Long(rs.getLong(j + 1));
            } else if ((fieldClass == Float.TYPE) || (fieldClass == Float.class)) {
                value = new Float(rs.getFloat(j + 1));
            } else if ((fieldClass == Double.TYPE) || (fieldClass == Double.class)) {
                value = new Double(rs.getDouble(j + 1));
            } else if ((fieldClass == Boolean.TYPE) || (fieldClass == Boolean.class)) {
                value = rs.getString(j + 1);
                if (value == null) {
                    value = false;
                } else {
                    value = String.valueOf(value).startsWith("1") || String.valueOf(value).startsWith("\u0001");
                }
            } else if (fieldClass == String.class) {
                value = rs.getString(j + 1);
            } else if (fieldClass == java.sql.Date.class) {
                value = rs.getDate(j + 1);
            } else if (fieldClass == Time.class) {
                value = rs.getTime(j + 1);
            } else if (fieldClass == Timestamp.class) {
                value = rs.getTimestamp(j + 1);
            } else {
                value = rs.getObject(j + 1);
            }
            if (value != null) {
                try {
                    methods[j].invoke(obj, new Object[]{value});
                } catch (Exception e) {
                }
            }
        }
    }

    private static Method[] getMethods(Class<?> clz, ResultSet rs, int pos) throws SQLException {
        TreeMap<String, Object[]> map = getFieldMethodMap(clz);//javabean和字段的对应结果表
        ResultSetMetaData meta = rs.getMetaData();
        Method[] methods = new Method[meta.getColumnCount()];
        for (int i = 0; i < methods.length; i++) {
            String colName = meta.getColumnName(i + 1).toUpperCase();
            colName = colName.substring(colName.indexOf('.') + 1);
            Object[] objs = map.get(colName);
            if (objs != null) {
                methods[i] = (Method) objs[pos];
            }
        }
        return methods;
    }

    public static TreeMap<String, Object[]> getFieldMethodMap(Class<?> clz) {
        TreeMap<String, Object[]> map = new TreeMap<String, Object[]>();
        while (clz != Object.class) {
            Field[] fields = clz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                int mod = fields[i].getModifiers();
                if (Modifier.isFinal(mod) || Modifier.isStatic(mod)) {
                    continue;
                }
                String fieldName = fields[i].getName();
                Method setMethod = null;
                Method getMethod = null;
                try {
                    String capitalizedName = Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
                    setMethod = clz.getMethod("set" + capitalizedName, new Class[]{fields[i].getType()});
                    getMethod = clz.getMethod("get" + capitalizedName, new Class[]{});
                } catch (RuntimeException e) {
                } catch (Exception e) {
                }
                if ((getMethod == null) || (setMethod == null)) {
                    continue;
                }
                Object[] objs = new Object[3];
                objs[0] = setMethod;
                objs[1] = getMethod;
                objs[2] = fields[i];
                map.put(fieldName.toUpperCase(), objs);
            }
            clz = clz.getSuperclass();
        }
        return map;
    }

    public static Object getResultObject(Class<?> clz, String sql, String dbname) {
        MyDB mydb = new MyDB(dbname);
        Object re = getResultObject(clz, sql, mydb);
        mydb.close();
        return re;
    }

    public static Object getResultObject(Class<?> clz, String sql, MyDB mydb) {
        Object obj = null;
        try {
            ResultSet rs = mydb.executeQuery(sql);
            Method[] methods = getMethods(clz, rs, 0);
            if (rs.next()) {
                obj = clz.newInstance();
                setFieldValue(methods, obj, rs);
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static Object getResultObject(Class<?> clz, String sql, Object[] args) {
        return getResultObject(clz, sql, args, null);
    }

    public static Object getResultObject(Class<?> clz, String sql, Object[] args, String dbname) {
        ArrayList<?> list = getResultSet(clz, sql, args, dbname);
        return ((list != null) && (list.size() > 0)) ? list.get(0) : null;
    }

    public static Object getResultObject(Class<?> clz, String sql) {
        MyDB mydb = new MyDB();
        Object re = getResultSetFirst(clz, sql, true, mydb);
        mydb.close();
        return re;
    }

    public static Object getResultSetFirst(Class<?> clz, String sql) {
        MyDB mydb = new MyDB();
        Object re = getResultSetFirst(clz, sql, true, mydb);
        mydb.close();
        return re;
    }

    public static Object getResultSetFirst(Class<?> clz, String sql, boolean returnNull) {
        MyDB mydb = new MyDB();
        Object re = getResultSetFirst(clz, sql, returnNull, mydb);
        mydb.close();
        return re;
    }

    public static Object getResultSetFirst(Class<?> clz, String sql, boolean returnNull, String dbname) {
        MyDB mydb = new MyDB(dbname);
        Object re = getResultSetFirst(clz, sql, returnNull, mydb);
        mydb.close();
        return re;
    }

    public static Object getResultSetFirst(Class<?> clz, String sql, boolean returnNull, MyDB mydb) {
        ArrayList<?> list = getResultSet(clz, sql, 0, 1, mydb);
        Object obj = ((list != null) && (list.size() > 0)) ? list.get(0) : null;
        if ((obj == null) && (!returnNull)) {
            try {
                obj = clz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static long getLongSerialNo(String tableName) {
        return RecordSetUtils.getLongSerialNo(null, tableName, true);
    }

    public static long getLongSerialNo(String tableName, long minNo) {
        return RecordSetUtils.getLongSerialNo(null, tableName, true, minNo);
    }

    public static int getSerialNo(String tableName) {
        return RecordSetUtils.getSerialNo(null, tableName, 0, 0);
    }

    public static synchronized int getSerialNo(String tableName, int maxNo) {
        return RecordSetUtils.getSerialNo(null, tableName, 0, maxNo);
    }

    public static int getSerialNo(String tableName, int minNo, int maxNo) {
        return RecordSetUtils.getSerialNo(null, tableName, minNo, maxNo);
    }

    public static boolean exists(String sql) {
        return exists(sql, null, null);
    }

    public static boolean exists(String sql, Object[] args) {
        return exists(sql, args, null);
    }

    public static boolean exists(String sql, String dbname) {
        return exists(sql, null, dbname);
    }

    public static boolean exists(String sql, Object[] args, String dbname) {
        boolean hasRecord = false;
        MyDB mydb = new MyDB(dbname);
        try {
            ResultSet rs = mydb.query(sql, args);
            hasRecord = rs.next();
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mydb.close();
        return hasRecord;
    }

    public static synchronized int getUsedConnection(String dataBaseName) {
        BaseDBPool dbpool = DBPoolFactory.getInstance();
        if (dbpool == null) {
            return -1;
        }
        return dbpool.getUsedConnection(dataBaseName);
    }

    public static synchronized int getFreeConnection(String dataBaseName) {
        BaseDBPool dbpool = DBPoolFactory.getInstance();
        if (dbpool == null) {
            return -1;
        }
        return dbpool.getFreeConnection(dataBaseName);
    }

    public static synchronized int getMaxConnection(String dataBaseName) {
        BaseDBPool dbpool = DBPoolFactory.getInstance();
        if (dbpool == null) {
            return -1;
        }
        return dbpool.getMaxConnection(dataBaseName);
    }

    public static int getMaxId(String tablename, String fieldname) {
        MyDB mydb = new MyDB();
        int re = mydb.getInt("select max(" + fieldname + ")+1 from " + tablename, 1);
        mydb.close();
        return re;
    }

    public static void main(String[] args) {
        System.out.println("7.9.1.2");
    }
}
