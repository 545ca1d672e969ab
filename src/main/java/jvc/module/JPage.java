/*
 * Holds one page of results: page number, record and page totals, and the rows. It computes
 * nothing itself, so callers must set each field.
 */
package jvc.module;

/**
 * 分页结果
 */
public class JPage {
	private int curPage;
	private int recordsCount;
	private JList result;
	private int totalPageCount;

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getRecordsCount() {
		return recordsCount;
	}

	public void setRecordsCount(int recordsCount) {
		this.recordsCount = recordsCount;
	}

	public JList getResult() {
		return result;
	}

	public void setResult(JList result) {
		this.result = result;
	}

	public int getTotalPageCount() {
		return totalPageCount;
	}

	public void setTotalPageCount(int totalPageCount) {
		this.totalPageCount = totalPageCount;
	}
}
