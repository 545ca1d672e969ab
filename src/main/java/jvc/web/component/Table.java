/*
 * Takes the column and row lists of a JVCResult; with null it keeps JVCResult's own initial
 * values.
 */
package jvc.web.component;

import jvc.web.module.JVCResult;

/**
 * 查询结果表
 */
public class Table extends JVCResult {

	public Table(JVCResult rs) {
		if (rs != null) {
			listColumn = rs.getColumn();
			listResult = rs.getResult();
		}
	}
}
