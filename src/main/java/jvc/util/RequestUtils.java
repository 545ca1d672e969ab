/*
 * Reads servlet request parameters and headers and turns them into typed values, checked strings,
 * client and server addresses, or a map. Most getters start from getString, so an absent parameter
 * becomes "" before any re-encoding or checking. A "jvc.encoding" parameter that is present but
 * empty marks the request so its values are not re-encoded to UTF-8. The numeric and date getters
 * instead pass the raw parameter, which may be null, to the StringUtils and DateUtils converters.
 */
package jvc.util;

import java.sql.Date;
import java.sql.Time;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class RequestUtils {
	/**
	 * 判断HttpServletRequest 是否存在指定的所有参数
	 * @param request
	 * @param arrParams
	 * @return
	 */
	public static boolean checkParams(HttpServletRequest request, String[] arrParams) {
		// Stops at the first missing name; an empty array gives true. A parameter sent with an
		// empty value still counts as present.
		for (int i = 0; i < arrParams.length; i++) {
			if (request.getParameter(arrParams[i]) == null) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 取得Request中制定变量并过滤非法字符
	 * @param request
	 * @param name
	 * @return
	 */
	public static String getStringSafe(HttpServletRequest request, String name) {
		String re = getString(request, name);
		// A value that fails CheckUtils.isUserId, including the "" for an absent parameter, is
		// replaced by "".
		if(!CheckUtils.isUserId(re)) {
			re = "";
		}
		return re;
	}
	/**
	 * 取得gbk数据并过滤非法字符
	 * @param request
	 * @param name - 数据的名字
	 * @return - gbk的字符串
	 */
	public static String getGBKSafe(HttpServletRequest request, String name) {
		String re = getGBK(request, name);
		if(!CheckUtils.isUserId(re)) {
			re = "";
		}
		return re;
	}
	/**
	 * 取得utf-8数据并过滤非法字符，不合法时返回null
	 * @param request
	 * @param name - 数据的名字
	 * @return - utf-8的字符串
	 */
	public static String getUTFSafe(HttpServletRequest request, String name) {
		String re = getUTF(request, name);
		if(!CheckUtils.isUserId(re)) {
			// Unlike the other checked getters, a rejected value here becomes null, so callers
			// must check for null rather than empty.
			re = null;
		}
		return re;
	}
	/**
	 * 取得指定变量
	 * @param request
	 * @param name
	 * @return
	 */
	public static String getString(HttpServletRequest request, String name) {
		String re = request.getParameter(name);
		if (re == null) return "";
		return re;
	}
	/**
	 * 取得指定变量并转换为GBK
	 * @param request
	 * @param name
	 * @return
	 */
	public static String getGBK(HttpServletRequest request, String name) {
		return StringUtils.toGBK(getString(request, name));
	}
	/**
	 * 取得指定变量并转换为utf-8
	 * @param request
	 * @param name
	 * @return
	 */
	public static String getUTF(HttpServletRequest request, String name) {
		String encode = request.getParameter("jvc.encoding");
		// The flag is set only when the parameter exists with an empty value; an absent parameter
		// leaves it false.
		boolean isFireFox = encode != null && encode.equals("");
		// Skipping re-encoding needs both the empty marker and the "jvc.ignoreFireFoxEncode"
		// setting; otherwise the value goes through StringUtils.getEncoding with "utf-8".
		if (isFireFox && AppUtils.getBoolean("jvc.ignoreFireFoxEncode")) {
			return getString(request, name);
		}
		return StringUtils.getEncoding(getString(request, name), "utf-8");
	}
	/**
	 * 取得指定变量并转换为int
	 * @param request
	 * @param name
	 * @return
	 */
	public static int getInt(HttpServletRequest request, String name) {
		return StringUtils.toInt(request.getParameter(name));
	}
	/**
	 * 取得指定变量并转换为乘以100的int
	 * @param request
	 * @param name
	 * @return
	 */
	public static int getInt100(HttpServletRequest request, String name) {
		return StringUtils.toInt100(request.getParameter(name));
	}
	/**
	 * 取得指定变量并转换为long
	 * @param request
	 * @param name
	 * @return
	 */
	public static long getLong(HttpServletRequest request, String name) {
		return StringUtils.toLong(request.getParameter(name));
	}
	/**
	 * 取得指定变量并转换为double
	 * @param request
	 * @param name
	 * @return
	 */
	public static double getDouble(HttpServletRequest request, String name) {
		return StringUtils.toDouble(request.getParameter(name));
	}
	/**
	 * 取得指定变量并转换为Date
	 * @param request
	 * @param name
	 * @return
	 */
	public static Date getDate(HttpServletRequest request, String name) {
		return StringUtils.toDate(request.getParameter(name));
	}
	/**
	 * 取得指定变量并转换为Time
	 * @param request
	 * @param name
	 * @return
	 */
	public static Time getTime(HttpServletRequest request, String name) {
		return DateUtils.toTime(request.getParameter(name));
	}
	public static String getIp(ServletRequest req) {
		return getIp((HttpServletRequest)req);
	}
	public static String getIp(HttpServletRequest req) {
		// A non-empty "x-forwarded-for" header is returned whole, and the socket address is used
		// only when it is absent or empty.
		String ip = req.getHeader("x-forwarded-for");
		if (ip == null || ip.length() == 0) {
			ip = req.getRemoteAddr();
		}
		return ip;
	}
	public static String getAddress(HttpServletRequest req) {
		String address = "";
		address = req.getScheme() + "://" + req.getServerName();
		if (req.getServerPort() != ("https".equalsIgnoreCase(req.getScheme()) ? 443 : 80)) {
			address += ":" + req.getServerPort();
		}
		address += req.getContextPath();
		return address;
	}
	/**
	 * 将HttpServletRequest参数转换为Map对象
	 * @param request
	 * @return
	 */
	public static Map<String, String> toMap(HttpServletRequest request) {
		Enumeration<String> names = request.getParameterNames();
		Map<String, String> map = new HashMap<String, String>();
		String encode = request.getParameter("jvc.encoding");
		boolean isFireFox = encode != null && encode.equals("");
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			// Here the empty marker alone sends raw values, without the config check getUTF
			// applies, so the setting affects only values that go through getUTF.
			if (isFireFox) {
				map.put(name, getString(request, name));
			} else {
				map.put(name, getUTF(request, name));
			}
		}
		return map;
	}
	/**
	 * 取得当前语言
	 * @param request
	 * @return
	 */
	public static String getLanguage(HttpServletRequest request) {
		// getSession() opens a session if the request has none. A language stored under
		// "jvc_language" takes priority over the request locale.
		String language = (String)request.getSession().getAttribute("jvc_language");
		if (language != null) return language;
		return request.getLocale().getLanguage();
	}
	public static boolean isFirefox(HttpServletRequest request) {
		String userAgent = request.getHeader("User-Agent");
		if (userAgent != null && userAgent.toLowerCase().indexOf("firefox") > -1) {
			return true;
		}
		return false;
	}
}
