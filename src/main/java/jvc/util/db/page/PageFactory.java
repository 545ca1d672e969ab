/*
 * Returns a new DBPage for any type.
 */
package jvc.util.db.page;

public class PageFactory {
	// 只有一种通用的JDBC分页,type不区分
	public static DBPage getInstance(String type) {
		return new DBPage();
	}
}
