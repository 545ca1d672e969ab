/*
 * Wraps a DBPage and exposes its rows; they stay null until DBPage.init has fetched them.
 */
package jvc.util.db;

import jvc.module.JList;
import jvc.util.db.page.DBPage;

/**
 * 分页查询：当前页记录及分页信息
 */
public class Query {
	private DBPage dbPage;

	public Query(DBPage dbPage) {
		this.dbPage = dbPage;
	}

	public JList getResult() {
		return dbPage.getJList();
	}

	public DBPage getDbPage() {
		return dbPage;
	}
}
