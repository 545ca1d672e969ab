/*
 * Turns text into spellings character by character, using a table in config/py.properties that
 * maps single characters to their spellings. The table loads once at class initialisation, and a
 * missing file is created empty. Characters with no entry pass through unchanged. getFirstSpell
 * keeps only the first letter of each spelling, and getFullSpell keeps the whole spelling.
 */
package jvc.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class SpellUtils {
	private static Properties Props = new Properties();
	static {
		try {
	    	File f = new File(AppUtils.AppPath + "/config/py.properties");
	        // A missing file becomes an empty table, so every character maps to itself.
	        if (!f.exists()) {
	            f.createNewFile();
	        }
        	try (FileInputStream in = new FileInputStream(f)) {
        		Props.load(in);
        	}
		} catch (Exception e) {
			System.out.println("拼音文件读取错误！");
		  e.printStackTrace();
		}
	}
	private SpellUtils() {}

	/**
	 * 取得字符串的拼音
	 * @param cnStr 要取得的字符串
	 * @param onlyFirst 是否只返回第一个字符：true仅返回第一个字符的拼音
	 * @return 返回字符串拼音
	 */
	public static String getSpell(String cnStr, boolean onlyFirst) {
		// Null, empty or blank input comes back unchanged, not converted.
		if (cnStr == null || "".equals(cnStr.trim()))
		  return cnStr;
		char[] chars = cnStr.toCharArray();
		StringBuffer retuBuf = new StringBuffer();
		int Len = chars.length;
		for (int i = 0; i < Len; i++) {
			String py = Props.getProperty(String.valueOf(chars[i]));
			if (py == null) {
				py = String.valueOf(chars[i]);
			}
			// With a mapping of "shen", first-only mode adds "s", while full mode adds "shen".
			if (onlyFirst)
			  retuBuf.append(py.charAt(0));
			else
			  retuBuf.append(py);
		}
		return retuBuf.toString();
	}
	public static String getFirstSpell(String cnStr) {
		return getSpell(cnStr, true);
	}
	public static String getFullSpell(String cnStr) {
		return getSpell(cnStr, false);
	}

	public static void main(String[] args) {
	  String str = null;
	  str = "深圳市";
	  System.out.println("Spell=" + SpellUtils.getFirstSpell(str));
	  str = "张牙舞爪》。，";
	  System.out.println("Spell=" + getFullSpell(str));
	  str = "猪油，猪八戒。";
	  System.out.println("Spell=" + SpellUtils.getFullSpell(str));
	}
}
