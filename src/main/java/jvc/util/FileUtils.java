/*
 * Helpers for file names in paths.
 */
package jvc.util;

public class FileUtils {
	/**
	 * 去掉路径，只留文件名
	 */
	public static String getFileName(String path) {
		// Either separator counts; with neither, -1 + 1 keeps the whole string.
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/**
	 * 扩展名(不含.)，没有时为""
	 */
	public static String getExtName(String name) {
		// The last dot wins, so a.tar.gz gives gz.
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1);
	}
}
