/*
 * Integration tests for DBUtils, MyDB, Insert, Update, paging and serial numbers against an H2
 * database. tables() recreates test_item with seven rows and empties test_w once per class. The
 * tests share test_w and keep to separate id ranges so they don't collide. They also check that
 * QueueUtils frees worker threads, that the serial number methods report conflicts and missing
 * tables, and that MyDB works on a caller's own connection.
 */
package jvc.util;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import jvc.module.JList;
import jvc.module.JObject;
import jvc.module.JPage;
import jvc.queue.BaseTask;
import jvc.util.db.Insert;
import jvc.util.db.InsertDB;
import jvc.util.db.MyDB;
import jvc.util.db.Update;
import jvc.util.db.page.DBPage;
import jvc.web.module.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBUtilsTest {
	/**
	 * A bean that getResultSet fills through its setters from the id and name columns.
	 */
	public static class Item {
		private int id;
		private String name;
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	@BeforeClass
	public static void tables() {
		// IF NOT EXISTS plus DELETE lets the tests rerun against a database that persists.
		DBUtils.execute("CREATE TABLE IF NOT EXISTS test_item(id INT PRIMARY KEY, name VARCHAR(20), made TIMESTAMP)");
		DBUtils.execute("DELETE FROM test_item");
		for (int i = 1; i <= 7; i++)
			DBUtils.execute("insert into test_item values(?,?,?)", new Object[] { i, "n" + i, Timestamp.valueOf("2024-05-0" + i + " 08:09:10") });
		DBUtils.execute("CREATE TABLE IF NOT EXISTS test_w(id INT PRIMARY KEY, s VARCHAR(64), i INT, d DATE, dt TIMESTAMP, m VARCHAR(40), u VARCHAR(40), a INT, c INT)");
		DBUtils.execute("DELETE FROM test_w");
	}

	/**
	 * Returns null when test_w has no row with that id.
	 */
	static JObject row(int id) {
		return DBUtils.getJObject("select * from test_w where id=?", new String[] { "" + id });
	}

	/**
	 * Polls up to 100 times at 50 ms intervals, about 5 s, until the row exists and no queue
	 * thread is busy.
	 */
	static void await(int id) throws InterruptedException {
		for (int i = 0; i < 100 && (row(id) == null || QueueUtils.getUsedCount() > 0); i++)
			Thread.sleep(50);
		assertNotNull(row(id));
	}

	@Test
	public void queue() throws Exception {
		// 任务抛出异常也释放线程
		QueueUtils.add((BaseTask) () -> { throw new IllegalStateException("task fails"); });
		for (int i = 0; i < 40 && QueueUtils.getUsedCount() > 0; i++)
			Thread.sleep(50);
		assertEquals(0, QueueUtils.getUsedCount());
		// 线程全忙时入队的任务, 入队慢到忙着的线程都已结束, 也要执行
		java.lang.reflect.Field f = QueueUtils.class.getDeclaredField("queue");
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, new ConcurrentLinkedQueue<Object>() {
			public boolean add(Object o) {
				for (int i = 0; i < 20 && QueueUtils.getUsedCount() > 0; i++)
					LockSupport.parkNanos(50_000_000L);
				return super.add(o);
			}
		});
		try {
			// Eleven tasks that each park for 200 ms keep the workers busy; the latch task after
			// them has 5 s to run.
			for (int i = 0; i < 11; i++)
				QueueUtils.add((BaseTask) () -> LockSupport.parkNanos(200_000_000L));
			CountDownLatch done = new CountDownLatch(1);
			QueueUtils.add((BaseTask) done::countDown);
			assertTrue(done.await(5, TimeUnit.SECONDS));
		} finally {
			// The original queue is restored even if the test fails, because it is static.
			f.set(null, old);
		}
	}

	@Test
	public void queries() throws Exception {
		assertEquals("n2", DBUtils.getString("select name from test_item where id=?", new Object[] { 2 }));
		// With no matching row, the supplied default comes back.
		assertEquals("none", DBUtils.getString("select name from test_item where id=99", "none"));
		assertEquals(2, DBUtils.getInt("select count(*) from test_item where id>?", new Object[] { 5 }));
		assertEquals(-1, DBUtils.getInt("select id from test_item where id=99", -1));
		JObject o = DBUtils.getJObject("select * from test_item where id=?", new String[] { "3" });
		assertEquals("n3", o.getString("name"));
		// A timestamp column is read as text with no fractional seconds.
		assertEquals("2024-05-03 08:09:10", o.getString("made"));
		JList l = DBUtils.getJList("select id,name from test_item where id<? order by id", new Object[] { 3 });
		assertEquals(2, l.size());
		assertTrue(l.next());
		assertEquals("n1", l.getString("name"));
		ArrayList<JObject> a = DBUtils.getArrayList("select name from test_item where id>=? order by id", new String[] { "6" });
		assertEquals("[{name=n6}, {name=n7}]", a.toString());
		assertTrue(DBUtils.exists("select 1 from test_item where name=?", new Object[] { "n4" }));
		assertFalse(DBUtils.exists("select 1 from test_item where name=?", new Object[] { "x" }));
		ArrayList<Item> items = DBUtils.getResultSet(Item.class, "select id,name from test_item where id>? order by id", new Object[] { 5 });
		assertEquals(2, items.size());
		assertEquals(7, items.get(1).getId());
		assertEquals("n7", items.get(1).getName());

		assertEquals(1, DBUtils.execute("insert into test_w(id,s) values(?,?)", new Object[] { 100, "c1" }));
		// The second call returns the same cached object still holding c1 after the update, so the
		// cache is not refreshed by writes.
		JObject c = DBUtils.getJObjectCache("select s from test_w where id=100");
		DBUtils.execute("update test_w set s='c2' where id=100");
		assertSame(c, DBUtils.getJObjectCache("select s from test_w where id=100"));
		assertEquals("c1", c.getString("s"));

		MyDB db = new MyDB();
		try {
			// Row 101 is visible inside the transaction and gone after rollback.
			db.beginTrans();
			db.execute("insert into test_w(id) values(?)", new Object[] { 101 });
			assertTrue(db.exists("select 1 from test_w where id=101"));
			db.rollback();
		} finally {
			db.close();
		}
		assertFalse(DBUtils.exists("select 1 from test_w where id=101"));
		db = new MyDB();
		try { // 遍历查询结果时更新
			// Updates run on the same MyDB while its ResultSet is being read; ids 1 to 3 give rows
			// 201 to 203.
			ResultSet rs = db.executeQuery("select id from test_item where id<4 order by id");
			while (rs.next())
				db.executeUpdate("insert into test_w(id) values(" + (200 + rs.getInt(1)) + ")");
		} finally {
			db.close();
		}
		assertEquals(3, DBUtils.getInt("select count(*) from test_w where id>200", -1));
		// Column names are given as ID and Name against lower-case SQL, and the lookup finds the
		// row whose ID is 2.
		assertEquals("n2", RecordSetUtils.getRS("select id,name from test_item order by id").getValue("ID", "2", "Name"));
	}

	@Test
	public void pages() {
		String sql = "select id from test_item order by id";
		// Page size 3, page 2: seven rows make ceil(7/3) = 3 pages, and page 2 holds ids 4 to 6.
		DBPage p = DBUtils.getPage(sql, 3, 2);
		assertEquals(7, p.getRecordsCount());
		assertEquals(3, p.getTotalPageCount());
		assertTrue(p.hasNextPage() && p.hasPreviousPage());
		JList l = p.getJList();
		assertEquals(3, l.size());
		assertEquals("4", l.get(0).getString("id"));
		assertEquals("6", l.get(2).getString("id"));
		p = DBUtils.getPage(sql, 3, 1);
		assertTrue(p.hasNextPage());
		assertFalse(p.hasPreviousPage());
		// Page 9 is clamped to the last page, 3, which holds only id 7.
		JPage j = DBUtils.getJPage(sql, 3, 9);
		assertEquals(3, j.getCurPage());
		assertEquals(7, j.getRecordsCount());
		assertEquals("7", j.getResult().get(0).getString("id"));
		assertEquals(1, j.getResult().size());
		assertFalse(DBUtils.getPage(sql, 3, 3).hasNextPage());
		// A page size of 0 gives a single page containing every row.
		p = DBUtils.getPage(sql, 0, 2);
		assertEquals(1, p.getTotalPageCount());
		assertEquals(7, p.getJList().size());
	}

	@Test
	public void inserts() throws Exception {
		// Each Field type converts its text before storing. int100 turns 12.34 into 1234, md5
		// stores a 32-character upper-case hex digest, autoid stores 32 lower-case hex characters,
		// and arr turns 1|3 into the expected 5.
		Insert ins = new Insert("test_w");
		ins.setValue("id", 1);
		ins.AddField(new Field("int", "i", "12"));
		ins.AddField(new Field("date", "d", "2024-05-06"));
		ins.AddField(new Field("datetime", "dt", "2024-05-06 07:08:09"));
		ins.AddField(new Field("md5", "m", "pw"));
		ins.AddField(new Field("autoid", "u", ""));
		ins.AddField(new Field("arr", "a", "1|3"));
		ins.AddField(new Field("int100", "c", "12.34"));
		assertTrue(ins.execute());
		JObject o = row(1);
		assertEquals("12", o.getString("i"));
		assertEquals("2024-05-06", o.getString("d"));
		assertEquals("2024-05-06 07:08:09", o.getString("dt"));
		assertEquals("8FE4C11451281C094A6578E6DDBF5EED", o.getString("m"));
		assertTrue(o.getString("u").matches("[0-9a-f]{32}"));
		assertEquals("5", o.getString("a"));
		assertEquals("1234", o.getString("c"));
		// Running the same insert again hits the primary key, so it returns false and sets an
		// error message.
		assertFalse(ins.execute());
		assertFalse(ins.getErrorMessage().isEmpty());

		Insert async = new Insert("test_w");
		async.setValue("id", 2);
		// The async insert and the queued task run on queue threads, so await polls for their
		// rows.
		async.executeAsync();
		await(2);
		QueueUtils.add((BaseTask) () -> DBUtils.execute("insert into test_w(id,s) values(3,'task')"));
		await(3);
		assertEquals("task", row(3).getString("s"));

		InsertDB idb = new InsertDB("test_w");
		idb.setInt("id", 4);
		idb.setString("s", "idb");
		assertTrue(idb.ExcuteInsert());
		assertEquals("idb", row(4).getString("s"));

		// With no row for id 5, execute() returns true but adds nothing; execute(true) inserts the
		// key together with the values.
		Update u = new Update("test_w");
		u.setKey("id", "5");
		u.setValue("s", "new");
		assertTrue(u.execute());
		assertNull(row(5));
		u.setValue("dt", Timestamp.valueOf("2024-01-02 03:04:05"));
		assertTrue(u.execute(true));
		assertEquals("2024-01-02 03:04:05", row(5).getString("dt"));
		u.setValue("s", "upd");
		// A null Timestamp is stored as NULL and read back as an empty string, and the count shows
		// no duplicate row.
		u.setValue("dt", (Timestamp) null);
		assertTrue(u.execute(true));
		assertEquals("upd", row(5).getString("s"));
		assertEquals("", row(5).getString("dt"));
		assertEquals(1, DBUtils.getInt("select count(*) from test_w where id=?", new Object[] { 5 }));
	}

	@Test
	public void serialNumbers() {
		// New serial names start at 1 and go up by one.
		for (int i = 1; i <= 4; i++)
			assertEquals(i, DBUtils.getSerialNo("test_s"));
		for (int i = 1; i <= 3; i++)
			assertEquals(i, DBUtils.getLongSerialNo("test_l"));
		assertEquals("TESTB0001", RecordSetUtils.getBillID("TESTB", "0000"));
		assertEquals("TESTB0002", RecordSetUtils.getBillID("TESTB", "0000"));
		int[] wrap = new int[8];
		for (int i = 0; i < 8; i++)
			wrap[i] = DBUtils.getSerialNo("test_r", 1, 3);
		assertArrayEquals(new int[] { 1, 2, 3, 1, 2, 3, 1, 2 }, wrap);
		for (int i = 100; i <= 102; i++)
			assertEquals(i, DBUtils.getSerialNo("test_m", 100, 0)); // 新名字从minNo开始
		assertEquals(1000, DBUtils.getLongSerialNo("test_lm", 1000));
		assertEquals(1001, DBUtils.getLongSerialNo("test_lm", 1000));
		for (boolean add : new boolean[] { false, false, true }) // isAdd为false时只看不取
			assertEquals("TESTH01", RecordSetUtils.getBillID("TESTH", "00", add));
		// true takes the next number and false only peeks, so the peek and the following take both
		// give 3.
		assertEquals(2, RecordSetUtils.getSerialNo("TESTH", true)); // 号段缓存中的下一个
		assertEquals(3, RecordSetUtils.getSerialNo("TESTH", false));
		assertEquals(3, RecordSetUtils.getSerialNo("TESTH", true));
		// serialCount is static, so it is restored in finally. With a value of 3, six numbers
		// leave 9 in the table.
		int old = RecordSetUtils.serialCount;
		RecordSetUtils.serialCount = 3;
		try {
			for (int i = 1; i <= 6; i++)
				assertEquals(i, DBUtils.getSerialNo("test_q"));
			assertEquals(9, DBUtils.getInt("select SerialNumber from SerialNumber where tablename='test_q'"));
		} finally {
			RecordSetUtils.serialCount = old;
		}
	}

	@Test
	public void myDBOnConnection() throws Exception {
		// MyDB(c) works on the caller's connection. Its close leaves the pool's free count
		// unchanged, and the caller's rollback undoes row 300.
		MyDB outer = new MyDB();
		try { // 调用者自己的连接与事务
			java.sql.Connection c = outer.getConn();
			c.setAutoCommit(false);
			int free = DBUtils.getFreeConnection("defaultdb");
			MyDB db = new MyDB(c);
			db.execute("insert into test_w(id,s) values(?,?)", new Object[] { 300, null });
			assertTrue(db.exists("select 1 from test_w where id=? and s is null", new Object[] { 300 }));
			db.close();
			assertEquals(free, DBUtils.getFreeConnection("defaultdb"));
			c.rollback();
			c.setAutoCommit(true);
		} finally {
			outer.close();
		}
		assertFalse(DBUtils.exists("select 1 from test_w where id=300"));
		MyDB db = new MyDB();
		try { // Oracle: 没有where的第一条记录
			// Setting DatabaseProductName to Oracle selects executeQueryFirst's path for a query
			// without WHERE, which must return only the first row, id 7.
			java.lang.reflect.Field f = MyDB.class.getDeclaredField("DatabaseProductName");
			f.setAccessible(true);
			f.set(db, "Oracle");
			ResultSet rs = db.executeQueryFirst("select id from test_item order by id desc");
			assertTrue(rs.next());
			assertEquals(7, rs.getInt(1));
			assertFalse(rs.next());
		} finally {
			db.close();
		}
	}

	@Test
	public void readErrors() {
		// Expected values: a cast of '1' reads as "1", an empty varchar reads as "0", and plain
		// text is unchanged.
		Map<?, ?> m = DBUtils.getMap("select cast('1' as varchar(1)) t, cast('' as varchar(1)) e, 'ab' s");
		assertEquals("1", m.get("t"));
		assertEquals("0", m.get("e"));
		assertEquals("ab", m.get("s"));
		MyDB db = new MyDB();
		try { // 逐行读出, 第3行转换失败
			// Lazy execution makes H2 convert rows while they are read, so the cast fails on the
			// third row during reading; getRS returns null instead of throwing.
			db.execute("SET LAZY_QUERY_EXECUTION TRUE");
			assertNull(RecordSetUtils.getRS("select cast(case when id<3 then '1' else 'x' end as int) from test_item", db));
		} finally {
			// The setting is reset before close because it stays on the session of a pooled
			// connection.
			db.execute("SET LAZY_QUERY_EXECUTION FALSE");
			db.close();
		}
		// After the failed read, an insert with a null parameter still works.
		DBUtils.execute("insert into test_w(id,s) values(?,?)", new Object[] { 102, null });
		assertTrue(DBUtils.exists("select 1 from test_w where id=102 and s is null"));
	}

	// 另一进程: 每次更新序列号表之前先把test_race的号码改掉
	public static class Race implements org.h2.api.Trigger {
		/**
		 * busy stops the trigger from firing again for its own update.
		 */
		static boolean busy;
		/**
		 * Before each SerialNumber update, adds 10 to test_race on another connection, acting as a
		 * concurrent writer.
		 */
		public void fire(Connection c, Object[] o, Object[] n) {
			if (busy) return;
			busy = true;
			DBUtils.execute("update SerialNumber set SerialNumber=SerialNumber+10 where tablename='test_race'");
			busy = false;
		}
	}

	@Test
	public void serialErrors() {
		assertEquals(1, DBUtils.getSerialNo("test_race"));
		DBUtils.execute("CREATE TRIGGER test_race BEFORE UPDATE ON SerialNumber CALL 'jvc.util.DBUtilsTest$Race'");
		try {
			// With the counter moved underneath them, both serial methods throw
			// IllegalStateException.
			assertThrows(IllegalStateException.class, () -> DBUtils.getSerialNo("test_race"));
			assertThrows(IllegalStateException.class, () -> DBUtils.getLongSerialNo("test_race"));
		} finally {
			DBUtils.execute("DROP TRIGGER test_race");
		}
		assertEquals(102, DBUtils.getSerialNo("test_race")); // 库中已是101, 没有占下的号段不进缓存
		String table = RecordSetUtils.serialNumTable;
		// A serial table that does not exist also yields IllegalStateException; the static name is
		// restored afterwards.
		RecordSetUtils.serialNumTable = "test_none";
		try {
			assertThrows(IllegalStateException.class, () -> DBUtils.getSerialNo("test_n"));
		} finally {
			RecordSetUtils.serialNumTable = table;
		}
	}
}
