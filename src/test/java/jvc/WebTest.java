/*
 * A base class for tests that starts one Jetty server on a free port, serving the webapp at
 * AppUtils.WebPath with annotation scanning enabled, and sends real HTTP requests to it. base()
 * starts the server on its first call and caches its URL. http and get go through base(), so the
 * first request in a JVM pays the startup cost.
 */
package jvc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jvc.util.AppUtils;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * 测试用: 在 Jetty 中启动 target/webapp 这份 webapp, 发送真实的 HTTP 请求
 */
public abstract class WebTest {
	private static String base;

	/**
	 * Synchronized so concurrent tests start only one server; the server is never stopped.
	 */
	public static synchronized String base() throws Exception {
		if (base == null) {
			AppUtils.reset();
			// Port 0 lets the system choose a free port, which is read back from the connector
			// afterwards.
			Server server = new Server(0);
			// AnnotationConfiguration is inserted before JettyWebXmlConfiguration so that
			// annotated servlets and filters get registered.
			Configuration.ClassList.setServerDefault(server).addBefore(
					"org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
					"org.eclipse.jetty.annotations.AnnotationConfiguration");
			WebAppContext context = new WebAppContext(AppUtils.WebPath, "/");
			// Parent-first loading makes the webapp use the test classpath classes, so statics
			// such as AppUtils are shared with the test.
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base;
	}

	// 发送请求, 返回状态码和应答正文 ("200 ...")
	public static String http(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
		// Redirects are not followed, so tests see the 3xx code itself.
		c.setInstanceFollowRedirects(false);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		int code = c.getResponseCode();
		// Responses of 400 and above are read from the error stream, which can be null; the null
		// check below covers that case.
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null)
			in.transferTo(bytes);
		String type = c.getContentType() == null ? "" : c.getContentType().toLowerCase();
		// The body is decoded as GBK only when the content type mentions gbk, otherwise as UTF-8;
		// the result looks like "200 ok".
		return code + " " + bytes.toString(type.contains("gbk") ? "GBK" : "UTF-8");
	}

	public static String get(String path) throws Exception {
		return http(path, null, null);
	}
}
