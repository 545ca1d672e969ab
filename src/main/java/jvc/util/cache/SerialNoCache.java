/*
 * Hands out current+1 up to max, one number per call: after setAppSerialNo(10,12) it returns 11,
 * 12, then 0.
 */
package jvc.util.cache;

/**
 * 从序列号表一次取出的一段序列号
 */
public class SerialNoCache {
	private int current = 0;
	private int max = 0;

	public void setAppSerialNo(int current, int max) {
		this.current = current;
		this.max = max;
	}

	// 取下一个号(isAdd为false时只看不取),用完返回0
	public int getAppSerialNo(boolean isAdd) {
		if (current + 1 > max) {
			return 0;
		}
		return isAdd ? ++current : current + 1;
	}
}
