/*
 * Conversion and formatting helpers. The to* converters read Numbers directly and parse anything
 * else from its trimmed text, falling back to a default, 0 or null. The date converters go through
 * DateUtils.toDate. format picks byte truncation, DecimalFormat or SimpleDateFormat from the
 * pattern. The encoding helpers re-decode ISO-8859-1 text, and md5, getGUID and des64 wrap MD5,
 * UUID and a JCE Cipher.
 */
package jvc.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jvc.util.security.MD5;

public class StringUtils {

	/**
	 * 格式化：format为空时不变；byteN截取N个字节(汉字算2个)；含0或#为数字格式；否则为日期格式。
	 * 不能格式化时原样返回
	 */
	public static String format(String value, String format) {
		if (value == null || format == null || format.equals(""))
			return value;
		if (format.startsWith("byte")) {
			// A non-numeric suffix gives 0, which cuts any non-empty value to "".
			int max = toInt(format.substring(4));
			int len = 0;
			for (int i = 0; i < value.length(); i++) {
				// E.g. byte5 on three Chinese characters: len runs 2, 4, 6, and 6 exceeds 5 at
				// i=2, keeping two characters.
				len += value.charAt(i) > 255 ? 2 : 1;
				if (len > max)
					return value.substring(0, i);
			}
			return value;
		}
		try {
			if (format.indexOf('0') >= 0 || format.indexOf('#') >= 0)
				return new DecimalFormat(format).format(Double.parseDouble(value.trim()));
			// Unparsable text gives null, format then throws, and the catch returns the value
			// unchanged.
			return new SimpleDateFormat(format).format(DateUtils.toDate(value));
		} catch (Exception e) {
			return value;
		}
	}

	public static String format(int value, String format) {
		return format(String.valueOf(value), format);
	}

	/**
	 * 左边用pad补足到len位
	 */
	public static String formatLen(String str, int len, String pad) {
		// A longer pad can overshoot: ("7",4,"00") gives "00007".
		while (str.length() < len)
			str = pad + str;
		return str;
	}

	/**
	 * 把按ISO-8859-1解码的字符串按enc重新解码；enc为空或字符串已含双字节字符时不变
	 */
	public static String getEncoding(String str, String enc) {
		if (str == null || enc == null || enc.equals("") || !str.matches("[\\x00-\\xff]*"))
			return str;
		try {
			// ISO-8859-1 maps chars 0-255 back to their bytes one to one, and those bytes are then
			// decoded with enc. An unknown enc returns the input.
			return new String(str.getBytes(StandardCharsets.ISO_8859_1), enc);
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static String toGBK(String str) {
		return getEncoding(str, "GBK");
	}

	public static String toGBK(String str, String enc) {
		// A blank enc means GBK rather than leaving the text unchanged.
		return getEncoding(str, isBlank(enc) ? "GBK" : enc);
	}

	/**
	 * 去掉script标签和尖括号
	 */
	public static String tripScript(String str) {
		if (str == null)
			return null;
		// E.g. "<Script src=x>a<b": the tag goes first, then the bare bracket, giving "ab".
		return str.replaceAll("(?i)</?script[^>]*>", "").replaceAll("[<>]", "");
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().equals("");
	}

	public static String nulltoBlank(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static int toInt(Object obj) {
		return toInt(obj, 0);
	}

	public static int toInt(Object obj, int defaultValue) {
		if (obj instanceof Number)
			return ((Number) obj).intValue();
		try {
			// Null fails in toString and gets the default, as does "1.5"; a Double 1.9 gives 1
			// above.
			return Integer.parseInt(obj.toString().trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 元转为分，如"12.34"为1234
	 */
	public static int toInt100(String str) {
		// Rounding absorbs binary error: 0.29*100 is 28.999999999999996 and becomes 29.
		return (int) Math.round(toDouble(str) * 100);
	}

	public static long toLong(Object obj) {
		return toLong(obj, 0L);
	}

	public static long toLong(Object obj, long defaultValue) {
		if (obj instanceof Number)
			return ((Number) obj).longValue();
		try {
			return Long.parseLong(obj.toString().trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double toDouble(Object obj) {
		if (obj instanceof Number)
			return ((Number) obj).doubleValue();
		return DoubleUtils.strToDouble(nulltoBlank(obj));
	}

	/**
	 * 转为java.sql.Date(yyyy-MM-dd)，不能解析时返回null
	 */
	public static Date toDate(Object obj) {
		java.util.Date d = obj instanceof java.util.Date ? (java.util.Date) obj : DateUtils.toDate(nulltoBlank(obj));
		return d == null ? null : new Date(d.getTime());
	}

	/**
	 * 转为Timestamp(yyyy-MM-dd HH:mm:ss或yyyy-MM-dd)，不能解析时返回null
	 */
	public static Timestamp toTimestamp(Object obj) {
		// Returned as is to keep nanoseconds, which the millisecond copy below would lose.
		if (obj instanceof Timestamp)
			return (Timestamp) obj;
		java.util.Date d = obj instanceof java.util.Date ? (java.util.Date) obj : DateUtils.toDate(nulltoBlank(obj));
		return d == null ? null : new Timestamp(d.getTime());
	}

	/**
	 * 当天的23:59:59，用于截止日期
	 */
	public static Timestamp toTimestamp2(String str) {
		Date d = toDate(str);
		// The date prints as yyyy-MM-dd, so the appended time makes text Timestamp.valueOf
		// accepts.
		return d == null ? null : Timestamp.valueOf(d + " 23:59:59");
	}

	public static String md5(String str) {
		return new MD5().getMD5ofStr(str);
	}

	public static String getGUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 忽略大小写替换
	 */
	public static String ignoreCaseReplace(String str, String find, String replace) {
		return Pattern.compile(Pattern.quote(find), Pattern.CASE_INSENSITIVE).matcher(str)
				.replaceAll(Matcher.quoteReplacement(replace));
	}

	/**
	 * DES/CBC/PKCS5Padding加密(UTF-8)后Base64编码
	 */
	public static String des64(String text, String key, String iv) {
		try {
			// DES needs an eight-byte IV, its block size; any failure is rethrown unchecked.
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"),
					new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
