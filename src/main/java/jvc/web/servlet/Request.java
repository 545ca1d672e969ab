/*
 * Wraps a request without overriding anything, so each call reaches the wrapped request. It also
 * carries a DES key and IV as public constants.
 */
package jvc.web.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

// 数据同步请求，应答用 DES 加密
public class Request extends HttpServletRequestWrapper {
	public static final String DES_KEY = "jvcsyn16";
	public static final String DES_IV = "jvc20160";

	public Request(HttpServletRequest request) {
		super(request);
	}
}
