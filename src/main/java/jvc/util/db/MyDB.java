/*
 * Wraps one pooled JDBC connection with helpers for statements, typed parameter binding,
 * single-value queries, batches and transactions. Constructors either borrow a connection from the
 * shared pool through initConnection or adopt a caller's Connection; check() later acquires one
 * lazily when none is held. Each pool-acquired instance registers itself in the static poolMap,
 * and every registration first aborts entries older than their timeout. setSql accumulates a
 * capped trace of the SQL run, kept both on the instance and in its poolMap entry, so
 * close(boolean) can log slow work and printMap can list live connections. Callers are expected to
 * end with close() so the connection returns to the pool and the registry entry is removed.
 */
package jvc.util.db;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import jvc.module.JObject;
import jvc.util.AppUtils;
import jvc.util.CacheUtils;
import jvc.util.LogUtils;
import jvc.util.RecordSetUtils;
import jvc.util.StringUtils;

public class MyDB {
	//直接引用的连接
	public Connection conn;

	/**
	 * Shared plain statement reused by executeQueryFirst, executeUpdate(String), execute(String)
	 * and doBatch; all but executeQueryFirst close it and reset it to null afterwards, so each of
	 * those calls gets a fresh one.
	 */
	private Statement stmt = null;

	// 数据库名称
	String databaseName = "defaultdb";

	/**
	 * Most recently prepared statement, the target of every setXxx binder; prepareStatement
	 * replaces it, and executeUpdate() and execute() close it and set it to null, so binding again
	 * needs a new prepareStatement call.
	 */
	private PreparedStatement prepstmt = null;

	/**
	 * Static, so the pool's init() runs for the first instance only, until reset() clears it.
	 */
	private static boolean IsInited = false;

	// 是否创建过连接
	private boolean created = false;

	/**
	 * Filled only by initConnection; instances built from a caller's Connection keep the empty
	 * string, so toFirstSql and replaceSql leave their SQL unchanged.
	 */
	private String DatabaseProductName = "";

	private static final BaseDBPool dbpool = DBPoolFactory.getInstance();
	
	/**
	 * Set when the pool hands over a connection; close(boolean) measures elapsed time from here.
	 */
	private long beginTime;

	/**
	 * Running SQL trace, appended by setSql and capped near 300 characters.
	 */
	private StringBuffer sbSql = new StringBuffer("");

	/**
	 * Guards the slow-SQL log so it is written at most once per instance.
	 */
	private boolean isClosed = false;

	private long startTime = System.currentTimeMillis();

	private String stackTrace = null;

	/**
	 * Key of this instance in poolMap.
	 */
	private String id = StringUtils.getGUID();

	/**
	 * Every statement created by the query helpers is kept here so closeStmt and cancleStmt can
	 * reach those still open.
	 */
	private List<Statement> listStmt = new ArrayList();

	private List<PreparedStatement> listPreparedStatement = new ArrayList();

	/**
	 * Set only when beginTrans switched autocommit off; close() then rolls back unless commit
	 * cleared it.
	 */
	private boolean isTrans = false;

	/**
	 * Seconds a poolMap entry may live before the next registration aborts it; replaced in
	 * initConnection by the cached or pool value.
	 */
	private int timeout = 60; // 秒
	
	public int getTimeout() {
		return timeout;
	}

	public String getId() {
		return id;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public long getStartTime() {
		return startTime;
	}
	/**
	 * Registry keyed by instance id; each JObject holds id, db, stackTrace, databaseName, time
	 * (registration millis) and sql.
	 */
	public static final Map<String,JObject> poolMap = new ConcurrentHashMap<String,JObject>();
	public static synchronized Map<String,JObject> getPoolMap(){
		return poolMap; 
	}
	public String getSqlString(){
		return sbSql.toString();
	}
	public MyDB() {

		created = true;
		initConnection();
		setPool(id, printStackTrace().toString());
	}
	/**
	 * Two passes under the poolMap lock: first abort every stale entry, then register this
	 * instance. Example: with timeout 60, an entry registered 61000 ms ago is aborted (61000 >
	 * 60000); one at exactly 60000 ms survives.
	 */
	private synchronized void setPool(String id,String stackTrace){
		//逐出所有超时连接
		synchronized(poolMap){
			// The map is a ConcurrentHashMap, so its iterator tolerates abort() removing entries
			// during the loop.
			Iterator it = getPoolMap().values().iterator();
			while(it.hasNext()){
				JObject obj = (JObject)it.next();
				MyDB mydb = (MyDB)obj.get("db");
				if(System.currentTimeMillis()-obj.getLong("time")>mydb.getTimeout()*1000){
					LogUtils.error("timeout remove "+obj.getString("id"));
					LogUtils.error(obj.getString("sql"));
					LogUtils.error(obj.getString("stackTrace"));

					mydb.abort();
				}
			}
			
		}
		synchronized(poolMap){
			JObject obj = new JObject();
			obj.put("id", id);
			obj.put("db", this);
			obj.put("stackTrace",stackTrace);
			obj.put("databaseName", databaseName);
			obj.put("time",System.currentTimeMillis());
			obj.put("sql", "");
			poolMap.put(id, obj);
		}
	}
	/**
	 * Once the trace exceeds 300 characters further calls are ignored, so the final append can run
	 * past the cap: at 290 characters a 100-character entry makes 391 and then appending stops.
	 */
	private synchronized void setSql(String sql){
		synchronized(poolMap){
			if(sbSql.length()>300){
				return;
			}
			sbSql.append(sql+";");
			// Instances built from a caller's Connection are never registered, so only the local
			// trace is updated.
			if(poolMap.get(id)==null){
				return;
			}
			poolMap.get(id).put("sql",sbSql.toString());
		}
	}
	
	public MyDB(String dbName) {
		this.databaseName = dbName;
		created = true;
		initConnection();
		setPool(id, printStackTrace().toString());
	}

	/**
	 * With false, no connection is taken now; check() acquires one on first use.
	 */
	public MyDB(boolean created) {
		if (created) {
			initConnection();
			setPool(id, printStackTrace().toString());
			this.created = created;
		}
	}
	public void setDatabaseName(String dbName) {
		this.databaseName = dbName;
	}

	public String getDatabaseName() {
		return this.databaseName;
	}

	/**
	 * Lazy acquisition used by nearly every operation; an instance whose connection was closed or
	 * aborted registers again under the same id.
	 */
	public void check() {
		// 如果未初始化连接
		if (conn == null) {

			initConnection();
			setPool(id, printStackTrace().toString());
			created = true;
		}
	}

	/**
	 * Adopts the caller's connection without registering it in poolMap or setting created, so
	 * close() closes statements but never returns this connection to the pool.
	 */
	public MyDB(Connection conn) throws SQLException {
		this.conn = conn;

	}

	public MyDB(Connection conn, boolean isScrollSensitive) throws SQLException {
		this.conn = conn;
		if (!isScrollSensitive) {
			stmt = this.conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
		} else {
			stmt = this.conn.createStatement(
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
		}
	}

	public MyDB(Connection conn, String sql) throws SQLException {
		this.conn = conn;

		prepareStatement(sql);

	}

	public MyDB(Connection conn, String sql, boolean isScrollSensitive)
			throws SQLException {
		this.conn = conn;
		if (!isScrollSensitive) {
			prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
		} else {
			prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
		}
	}

	/**
	 * Clears the static flag for all instances, so the next initConnection runs the pool's init()
	 * again.
	 */
	public void reset() {
		this.IsInited = false;
	}

	/**
	 * Up to 10 attempts, 50 ms apart; a failure aborts any half-acquired connection and retries,
	 * and after ten failures conn stays null.
	 */
	private void initConnection() {

		if (databaseName == null || databaseName.equals("")) {
			databaseName = "defaultdb";
		}

		// Snapshot taken before the loop so the product name is logged only by the call that
		// initialises the pool.
		boolean isinited = this.IsInited;
		for (int i = 0; i < 10; i++) {
			try {
				if (conn == null) {
					if (!IsInited) {
						dbpool.init();
						IsInited = true;
					}
					// Per-database timeout is read from the cache first; a non-positive value
					// falls back to the pool and is cached for later instances.
					this.timeout = CacheUtils.getInt(this.databaseName+"_timeout");
					if(this.timeout<=0){
						this.timeout = dbpool.getTimeout(this.databaseName);
						CacheUtils.put(this.databaseName+"_timeout", this.timeout);
						
					}
					conn = dbpool.getConn(this.databaseName);
					beginTime = System.currentTimeMillis();
					if (conn.getMetaData() != null)
						DatabaseProductName = conn.getMetaData()
								.getDatabaseProductName();
					
					if(!isinited){
						LogUtils.info("JVCv3.4.4-20160126 数据库类型："+DatabaseProductName);
						
					}
				}

				// Runs even when conn already existed, so every successful pass leaves autocommit
				// on.
				conn.setAutoCommit(true);

			} catch (Exception e) {
				// abort() also removes this instance's poolMap entry.
				abort();
				e.printStackTrace();
				LogUtils.fatal("[" + this.databaseName + "]不能创建新的连接" + i
						+ " ", e);
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				continue;
			}
			break;
		}

	}

	public String getDatabaseProductName() {
		return DatabaseProductName;
	}

	public Connection getConn() {
		check();
		return conn;

	}

	/**
	 * Replaces insert with upsert when needed, then limits the query to one row before preparing
	 * it.
	 */
	public void prepareStatementFirst(String sql) throws SQLException {
		sql = replaceSql(sql);
		prepareStatement(toFirstSql(sql));
	}

	public void prepareStatement(String sql) throws SQLException {
		check();
		sql = replaceSql(sql);
		setSql("prepareStatement:" + sql);
		prepstmt = conn.prepareStatement(sql);
		listPreparedStatement.add(prepstmt);

	}

	public void prepareStatement(String sql, boolean isScrollSensitive)
			throws SQLException {
		check();
		sql = replaceSql(sql);
		setSql("prepareStatement:" + sql);
		if (!isScrollSensitive) {
			prepstmt = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} else {
			prepstmt = conn.prepareStatement(sql,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
		}
		listPreparedStatement.add(prepstmt);
	}

	public void prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		check();
		sql = replaceSql(sql);
		setSql("prepareStatement:" + sql);
		prepstmt = conn.prepareStatement(sql, resultSetType,
				resultSetConcurrency);

		listPreparedStatement.add(prepstmt);
	}

	/**
	 * The setXxx binders act on prepstmt, so a prepareStatement call must come first; indexes are
	 * 1-based as in JDBC.
	 */
	public void setString(int i, String s) throws SQLException {
		LogUtils.debug("[setString][" + i + "]" + s);
		prepstmt.setString(i, s);
	}

	public void setInt(int i, int s) throws SQLException {
		LogUtils.debug("[setInt][" + i + "]" + s);
		prepstmt.setInt(i, s);
	}

	public void setBoolean(int i, boolean s) throws SQLException {
		LogUtils.debug("[setBoolean][" + i + "]" + s);
		prepstmt.setBoolean(i, s);
	}

	public void setDate(int i, Date s) throws SQLException {
		LogUtils.debug("[setDate][" + i + "]" + s);
		prepstmt.setDate(i, s);
	}

	public void setTime(int i, Time s) throws SQLException {
		LogUtils.debug("[setTime][" + i + "]" + s);
		prepstmt.setTime(i, s);
	}

	public void setTimestamp(int i, Timestamp s) throws SQLException {
		LogUtils.debug("[setTimestamp][" + i + "]" + s);
		prepstmt.setTimestamp(i, s);
	}

	public void setLong(int i, long s) throws SQLException {
		LogUtils.debug("[setLong][" + i + "]" + s);
		prepstmt.setLong(i, s);
	}

	public void setFloat(int i, float s) throws SQLException {
		LogUtils.debug("[setFloat][" + i + "]" + s);
		prepstmt.setFloat(i, s);
	}

	public void setDouble(int i, double s) throws SQLException {
		LogUtils.debug("[setDouble][" + i + "]" + s);
		prepstmt.setDouble(i, s);
	}

	/**
	 * Unlike the other binders, this one writes no debug log.
	 */
	public void setBinaryStream(int i, InputStream in, int size)
			throws SQLException {
		prepstmt.setBinaryStream(i, in, size);
	}

	/**
	 * Switches autocommit off only when it is on, so nested calls leave isTrans as the first call
	 * set it.
	 */
	public void beginTrans() throws SQLException {
		setSql("beginTrans");
		try {
			check();
			if (this.conn.getAutoCommit()) {
				this.conn.setAutoCommit(false);
				this.isTrans = true;
			}
		} catch (SQLException e) {
			LogUtils.error(e);
			throw e;
		}
	}

	public void commit() throws SQLException {
		setSql("commit");
		try {
			this.conn.commit();
			this.isTrans = false;
		} catch (SQLException e) {
			LogUtils.error(e);
			throw e;
		}
	}

	/**
	 * Failures are only logged and isTrans stays set, so a later close() rolls back again.
	 */
	public void rollback() {
		setSql("rollback");
		try {
			this.conn.rollback();
		} catch (SQLException e) {
			LogUtils.error(e);
		}
	}

	/**
	 * Returns false both when no connection is held and when the driver call fails.
	 */
	public boolean getAutoCommit() {
		boolean result = false;
		if (this.conn == null)
			return result;
		try {
			result = conn.getAutoCommit();
		} catch (SQLException e) {
			LogUtils.error(e);
		}
		return result;
	}

	public void clearParameters() throws SQLException {
		prepstmt.clearParameters();
	}

	public PreparedStatement getPreparedStatement() {
		return prepstmt;
	}

	public Statement getStatement() {
		return stmt;
	}

	// 按数据库类型把查询限制为一条记录
	private String toFirstSql(String fromSql) {
		// Example: MySQL or DB2 with select a from t gets select a from t limit 1; a query already
		// containing limit anywhere, even in a name, is left alone.
		String sql = fromSql;
		String lSql = sql.toLowerCase();
		String lDatabaseProductName = DatabaseProductName.toLowerCase();

		if (lDatabaseProductName.toLowerCase().contains("mysql")
				&& !lSql.contains("limit")) {

			sql += " limit 1";

		} else if (lDatabaseProductName.toLowerCase().contains("db2")
				&& !lSql.contains("limit")) {
			sql += " limit 1";

		} else if (lDatabaseProductName.toLowerCase().contains("oracle")
				&& !lSql.contains("rownum")) {
			int iWhere = lSql.indexOf("where");
			// Oracle example: select a from t becomes select * from (select a from t) where
			// rownum=1.
			if (iWhere < 0) // 没有where时包一层子查询
				return "select * from (" + sql + ") where rownum=1";
			// With a where clause the first where is rewritten: select a from t where x=1 becomes
			// select a from t where rownum=1 and  x=1.
			sql = sql.substring(0, iWhere) + "where rownum=1 and "
					+ sql.substring(iWhere + 5);
		}
		return sql;
	}

	/**
	 * Leaves stmt open because the returned ResultSet belongs to it.
	 */
	public ResultSet executeQueryFirst(String sql) throws SQLException {
		check();
		if (stmt == null)
			stmt = conn.createStatement();
		sql = toFirstSql(sql);
		setSql("executeQueryFirst:" + sql);
		return stmt.executeQuery(sql);
	}

	/**
	 * args must not be null here, unlike in query.
	 */
	public int execute(String sql, Object[] args) throws SQLException {

		setSql("execute:" + sql);
		prepareStatement(sql);

		// Timestamp, Integer, Long, java.sql.Date and Double get typed setters; anything else,
		// including Float and Boolean, is bound as its String.valueOf text, and null as SQL NULL.
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof java.sql.Timestamp) {
				setTimestamp(i + 1, StringUtils.toTimestamp(args[i]));
			} else if (args[i] instanceof Integer) {
				setInt(i + 1, StringUtils.toInt(args[i]));
			} else if (args[i] instanceof Long) {
				setLong(i + 1, StringUtils.toLong(args[i]));
			} else if (args[i] instanceof java.sql.Date) {
				setDate(i + 1, StringUtils.toDate(args[i]));
			} else if (args[i] instanceof Double) {
				setDouble(i + 1, StringUtils.toDouble(args[i]));
			} else {
				setString(i + 1, args[i] == null ? null : String.valueOf(args[i]));
			}
		}
		return executeUpdate();
	}

	/**
	 * Returns 0 when the query yields no row.
	 */
	public int getInt(String sql, Object[] args) throws SQLException {
		ResultSet rs = null;
		int re = 0;
		rs = query(sql, args);
		if (rs.next()) {
			re = rs.getInt(1);
		}
		rs.close();
		return re;
	}

	/**
	 * A null args array runs the statement with no bindings.
	 */
	public ResultSet query(String sql, Object[] args) throws SQLException {
		setSql("query:" + sql);
		prepareStatement(sql);
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof java.sql.Timestamp) {
					setTimestamp(i + 1, StringUtils.toTimestamp(args[i]));
				} else if (args[i] instanceof Integer) {
					setInt(i + 1, StringUtils.toInt(args[i]));
				} else if (args[i] instanceof Long) {
					setLong(i + 1, StringUtils.toLong(args[i]));
				} else if (args[i] instanceof java.sql.Date) {
					setDate(i + 1, StringUtils.toDate(args[i]));
				} else if (args[i] instanceof Double) {
					setDouble(i + 1, StringUtils.toDouble(args[i]));
				} else {
					setString(i + 1, args[i] == null ? null : String.valueOf(args[i]));
				}
			}
		}
		return executeQuery();
	}

	/**
	 * Cancels every tracked statement plus the two current fields, which may also appear in the
	 * lists.
	 */
	public void cancleStmt() {
		for (int i = 0; i < listPreparedStatement.size(); i++) {
			cancleStmt(listPreparedStatement.get(i));
		}
		for (int i = 0; i < listStmt.size(); i++) {
			cancleStmt(listStmt.get(i));
		}
		cancleStmt(this.stmt);
		cancleStmt(this.prepstmt);
	}

	public void closeStmt() {
		for (int i = 0; i < listPreparedStatement.size(); i++) {
			closeStmt(listPreparedStatement.get(i));
		}
		for (int i = 0; i < listStmt.size(); i++) {
			closeStmt(listStmt.get(i));
		}
		closeStmt(this.stmt);
		closeStmt(this.prepstmt);
	}

	/**
	 * Each call creates a new statement left open for the returned ResultSet; it is released by
	 * closeStmt.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		check();

		Statement stmtTemp = conn.createStatement();
		listStmt.add(stmtTemp);

		setSql("executeQuery:" + sql);
		return stmtTemp.executeQuery(sql);

	}

	/**
	 * Any failure, including SQL errors, is logged and yields defaultValue.
	 */
	public int getInt(String sql, int defaultValue) {
		check();
		int re = defaultValue;
		try {
			setSql("getInts:" + sql);
			Statement stmtTemp = this.conn.createStatement();
			listStmt.add(stmtTemp);
			ResultSet rs = stmtTemp.executeQuery(sql);
			if (rs.next()) {
				re = rs.getInt(1);
			}
			rs.close();
			stmtTemp.close();
		} catch (Exception e) {
			LogUtils.error(e);
		}
		return re;
	}

	public int[] getInts(String sql) throws SQLException {
		check();
		int[] re = new int[0];
		setSql("getInts:" + sql);
		Statement stmtTemp = this.conn.createStatement();
		listStmt.add(stmtTemp);
		ResultSet rs = stmtTemp.executeQuery(sql);
		if (rs.next()) {

			// The array length equals the column count of the first row; with no row an empty
			// array is returned.
			re = new int[rs.getMetaData().getColumnCount()];
			for (int i = 1; i < rs.getMetaData().getColumnCount() + 1; i++) {
				re[i - 1] = rs.getInt(i);
			}
		}
		rs.close();
		stmtTemp.close();

		return re;
	}

	/**
	 * Returns defaultValue when there is no row; SQL errors propagate.
	 */
	public long getLong(String sql, long defaultValue) throws SQLException {

		check();
		long re = defaultValue;

		setSql("getLong:" + sql);
		Statement stmtTemp = this.conn.createStatement();
		listStmt.add(stmtTemp);
		ResultSet rs = stmtTemp.executeQuery(sql);
		if (rs.next()) {
			re = rs.getLong(1);
		}
		rs.close();
		stmtTemp.close();

		return re;
	}

	public double getDouble(String sql, double defaultValue)
			throws SQLException {
		check();

		double re = defaultValue;
		setSql("getDouble:" + sql);
		Statement stmtTemp = this.conn.createStatement();
		listStmt.add(stmtTemp);
		ResultSet rs = stmtTemp.executeQuery(sql);
		if (rs.next()) {
			re = rs.getDouble(1);
		}
		rs.close();
		stmtTemp.close();
		return re;
	}

	public String getString(String sql, String defaultValue) {
		setSql("getString:" + sql);
		check();
		String re = defaultValue;
		try {
			Statement stmtTemp = conn.createStatement();
			listStmt.add(stmtTemp);
			ResultSet rs = stmtTemp.executeQuery(sql);
			// The SQL is recorded a second time, without prefix, after the query runs.
			setSql(sql);
			if (rs.next()) {
				re = RecordSetUtils.getString(rs, 1);
			}
			rs.close();
			stmtTemp.close();
			stmtTemp = null;

		} catch (Exception e) {
			LogUtils.error(e);
		}
		return re;
	}

	/**
	 * Returns null when no statement has been prepared.
	 */
	public ResultSet executeQuery() throws SQLException {
		check();

		ResultSet re = null;
		if (prepstmt != null) {
			re = prepstmt.executeQuery();

		}
		return re;

	}

	public int executeUpdate(String sql) throws SQLException {
		sql = replaceSql(sql);
		setSql("executeUpdate:" + sql);
		check();

		int re;
		if (stmt == null)
			stmt = conn.createStatement();
		setSql(sql);
		re = stmt.executeUpdate(sql);
		stmt.close();
		stmt = null;

		return re;
	}

	/**
	 * Closes the prepared statement after running it, so bind-and-run cycles each need a fresh
	 * prepareStatement.
	 */
	public int executeUpdate() throws SQLException {

		check();
		int re;
		re = prepstmt.executeUpdate();
		prepstmt.close();
		prepstmt = null;

		return re;
	}

	/**
	 * Alias kept alongside execute(); both return -1 on failure instead of throwing.
	 */
	public int excute() {
		return execute();
	}

	public int excute(String sql) {
		return execute(sql);
	}

	public int execute() {
		check();

		try {
			int re;
			re = prepstmt.executeUpdate();
			prepstmt.close();
			prepstmt = null;

			return re;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	// Phoenix 只支持 upsert
	private String replaceSql(String sql) {
		// Exact, case-sensitive match on the reported product name; the insert-to-upsert
		// replacement ignores case.
		if (DatabaseProductName.equals("Phoenix")) {
			sql = StringUtils.ignoreCaseReplace(sql, "insert into",
					"upsert into");
		}
		return sql;
	}

	/**
	 * Errors are logged with the SQL formatted to a 500-byte limit and reported as -1.
	 */
	public int execute(String sql) {
		check();

		try {
			int re;
			sql = replaceSql(sql);
			setSql("execute:" + sql);
			if (stmt == null) {
				stmt = conn.createStatement();
			}

			re = stmt.executeUpdate(sql);
			stmt.close();
			stmt = null;
			return re;
		} catch (Exception e) {
			LogUtils.error("执行[" + StringUtils.format(sql, "byte500")
					+ "]错误!", e);
		}
		return -1;
	}

	public int[] doBatch(String sql) throws SQLException {
		check();

		int[] rowResult = null;

		try {
			if (stmt == null)
				stmt = conn.createStatement();
			sql = replaceSql(sql);
			// Splits at every semicolon, including any inside quoted literals; empty pieces are
			// skipped, so a;b;;c adds three batch entries.
			StringTokenizer st = new StringTokenizer(sql, ";");
			while (st.hasMoreElements()) {
				stmt.addBatch(st.nextToken());
			}
			rowResult = stmt.executeBatch();
			stmt.close();
			stmt = null;
			return rowResult;

		} catch (SQLException ex) {
			ex.printStackTrace();
			LogUtils.error("dbTrans.doBatch" + ex.getMessage());

			throw ex;
		}
	}

	/**
	 * Closes and reports errors only; the caller's reference is unaffected.
	 */
	private void closeStmt(Statement statement) {
		if (statement == null) {
			return;
		}
		try {
			statement.close();
		} catch (java.sql.SQLException e1) {
			e1.printStackTrace();
		}
		statement = null;
	}

	private void cancleStmt(Statement statement) {
		if (statement == null) {
			return;
		}
		try {
			statement.cancel();
		} catch (java.sql.SQLException e1) {
			e1.printStackTrace();
		}
		statement = null;
	}

	/**
	 * Drops the registry entry and hands the connection to the pool's abort path, then forgets it;
	 * created stays as it was.
	 */
	public void abort() {
		synchronized (poolMap) {
			poolMap.remove(id);
		}
		
		
		if (dbpool == null) {
			LogUtils.fatal("dbpool is null！");
			conn = null;
			return;
		} 
		dbpool.abort(databaseName, conn);
		conn = null;

		
	}

	/**
	 * Rolls back an open transaction begun with beginTrans before releasing anything.
	 */
	public void close() {
		if (isTrans)
			rollback();
		close(true);
	}

	public void close(boolean isCloseStmt) {
		synchronized (poolMap) {
			poolMap.remove(id);
		}
		
		// Connections supplied by the caller are not pool-managed, so only their statements are
		// closed.
		if (!this.created) {
			if (isCloseStmt)
				closeStmt();
			return;
		}
		try {

			if (isCloseStmt) {
				closeStmt();
			}
			if (dbpool == null) {
				LogUtils.fatal("dbpool is null！");
				return;
			}

			// The slow-SQL check below runs only after the connection has been returned.
			dbpool.close(databaseName, conn);

			if (!this.isClosed) {
				long endTime = System.currentTimeMillis();
				long maxExcuteTime = AppUtils.getPropertyLong(
						"db.excutetime.max", 500);
				// Logs when elapsed time reaches db.excutetime.max (default 500 ms) and some SQL
				// was recorded, e.g. 750 ms with trace text logs; 400 ms does not.
				if (((endTime - beginTime) >= maxExcuteTime)
						&& (sbSql.length() > 0)) {
					LogUtils.info("[" + databaseName + "]" + "execute time："
							+ (endTime - beginTime) + "\r\n" + sbSql + "\r\n"
							+ printStackTrace());
				}
			}
			this.isClosed = true;
			conn = null;
			this.created = false;
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public boolean exists(String sql) {
		return exists(sql, null);
	}

	/**
	 * Any error is printed and reported as false.
	 */
	public boolean exists(String sql, Object[] args) {
		setSql("exists:" + sql);
		ResultSet rs = null;
		boolean hasRecord = false;
		try {
			rs = query(sql, args);
			hasRecord = rs.next();
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasRecord;
	}

	/**
	 * Keeps only application frames: classes starting with jvc., java (which includes javax), org.
	 * or sun. are skipped; each kept frame is written as class.method(line).
	 */
	public StringBuffer printStackTrace() {
		StringBuffer sb = new StringBuffer("");
		Throwable t = new Throwable();
		StackTraceElement st[] = t.getStackTrace();
		for (int i = 0; i < st.length; i++) {

			if (!st[i].getClassName().startsWith("jvc.")
					&& !st[i].getClassName().startsWith("java")
					&& !st[i].getClassName().startsWith("org.")
					&& !st[i].getClassName().startsWith("sun.")) {
				sb.append(st[i].getClassName() + "." + st[i].getMethodName()
						+ "(" + st[i].getLineNumber() + ")" + "\r\n");
			}
		}

		return sb;
	}

	/**
	 * Runs each line as its own statement; a failing line is logged by execute(String) and the
	 * file continues.
	 */
	public void excuteFile(String fileName) throws Exception {

		FileReader reader = new FileReader(fileName);
		BufferedReader br = new BufferedReader(reader);
		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				execute(line);
			}
		} finally {
			br.close();
			reader.close();
		}
	}

	/**
	 * Builds an HTML-style listing: entry count first, then each instance's SQL trace and id.
	 */
	public static String printMap(){
		synchronized (poolMap) {
			String re = poolMap.entrySet().size()+"----------------------<br>";
			Iterator it = poolMap.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry e = (Map.Entry)it.next();
				MyDB mydb = (MyDB)((JObject)e.getValue()).get("db");
				
				re+=mydb.getSqlString()+"<br>";
				re+=e.getKey()+"<br>";
			}
			return re;
		}
	}
	/**
	 * Takes one connection from the pool and returns it at once.
	 */
	public static void main(String[] arg) throws Exception {

		MyDB mydb = new MyDB();

		mydb.close();

	}
}
