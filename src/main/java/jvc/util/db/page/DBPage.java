/*
 * Runs paged queries. init counts rows by wrapping the SQL in a count(*) subquery, derives the
 * page count, clamps the requested page and fetches that page with limit/offset through DBUtils.
 * The getters and page checks read the fields init sets.
 */
package jvc.util.db.page;

import java.util.ArrayList;

import jvc.module.JList;
import jvc.util.DBUtils;
import jvc.util.LogUtils;
import jvc.util.db.MyDB;

/**
 * <b>说明</b>:通用JDBC分页(limit/offset)
 */
public class DBPage {
	private int curPage = 1;
	private int recordsCount = 0;
	private int recordsPerPage = 0;
	private int totalPageCount = 0;
	private JList jList;

	// recordsPerPage<=0时全部记录为一页
	public void init(MyDB mydb, String sql, ArrayList params, int recordsPerPage, int curPage) {
		this.recordsPerPage = recordsPerPage;
		try {
			recordsCount = mydb.getInt("select count(*) from (" + sql + ") t", params.toArray());
		} catch (Exception e) {
			LogUtils.error("error sql=" + sql, e);
			// Stops before any fetch, so jList stays null and the counts keep their defaults.
			return;
		}
		if (recordsPerPage <= 0) {
			totalPageCount = recordsCount > 0 ? 1 : 0;
		} else {
			// Ceiling division: 25 records at 10 per page give 3 pages.
			totalPageCount = (recordsCount + recordsPerPage - 1) / recordsPerPage;
		}
		// Page 5 of 3 becomes 3; with no pages the lower bound makes it 1.
		this.curPage = Math.max(Math.min(curPage, totalPageCount), 1);
		if (recordsPerPage > 0) {
			sql += " limit " + recordsPerPage + " offset " + (this.curPage - 1) * recordsPerPage;
		}
		jList = DBUtils.getJList(sql, params.toArray(), mydb);
	}

	public JList getJList() {
		return jList;
	}

	public int getCurPage() {
		return curPage;
	}

	public int getRecordsCount() {
		return recordsCount;
	}

	public int getRecordsPerPage() {
		return recordsPerPage;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public boolean hasNextPage() {
		return curPage < totalPageCount;
	}

	public boolean hasPreviousPage() {
		return curPage > 1;
	}
}
