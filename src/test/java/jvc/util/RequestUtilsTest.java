/*
 * Tests the RequestUtils parameter helpers and the Upload multipart parser with a dynamic-proxy
 * HttpServletRequest built from a map and a byte body. req answers only the methods the code under
 * test calls and returns null for all others. part writes one multipart section with boundary XyZ.
 * The upload test covers allow and deny lists, thumbnails, save names with subfolders, blank file
 * fields, transparent sources and a truncated body. It writes under a fresh folder in
 * AppUtils.WebPath.
 */
package jvc.util;

import static java.nio.charset.StandardCharsets.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import jvc.util.http.Upload;

import org.junit.Test;

public class RequestUtilsTest {
	// 测试用请求: 参数和请求头都取自 p, 正文为 body
	static HttpServletRequest req(Map<String, String> p, byte[] body) {
		// getParameter and getHeader both read p, so one key serves as either. The keys getScheme,
		// getServerName and getContextPath name the methods they answer, and port feeds
		// getServerPort. The method is always POST, and the content type is always multipart with
		// boundary XyZ.
		return (HttpServletRequest) Proxy.newProxyInstance(RequestUtilsTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (o, m, a) -> {
					switch (m.getName()) {
					case "getParameter":
					case "getHeader":
						return p.get(a[0]);
					case "getParameterNames":
						return Collections.enumeration(p.keySet());
					case "getRemoteAddr":
						return "127.0.0.1";
					case "getScheme":
					case "getServerName":
					case "getContextPath":
						return p.getOrDefault(m.getName(), "");
					case "getServerPort":
						// Integer.valueOf throws when p has no port entry, so only requests for
						// getAddress supply one.
						return Integer.valueOf(p.get("port"));
					case "getMethod":
						return "POST";
					case "getContentType":
						return "multipart/form-data; boundary=XyZ";
					case "getContentLength":
						// A null body throws here, so tests that pass null must not reach the body
						// methods.
						return body.length;
					case "getInputStream":
						ByteArrayInputStream in = new ByteArrayInputStream(body);
						return new ServletInputStream() {
							public int read() {
								return in.read();
							}
							public boolean isFinished() {
								// Reports finished once every body byte has been read.
								return in.available() == 0;
							}
							public boolean isReady() {
								return true;
							}
							public void setReadListener(ReadListener l) {
							}
						};
					}
					return null;
				});
	}

	static void part(ByteArrayOutputStream b, String name, String file, byte[] data) {
		// Each section is a boundary line, a Content-Disposition with the name and an optional
		// filename, a blank line, the data and a CRLF; the final --XyZ-- is written by the caller.
		b.writeBytes(("--XyZ\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (file == null ? "" : "; filename=\"" + file + "\"") + "\r\n\r\n").getBytes(UTF_8));
		b.writeBytes(data);
		b.writeBytes("\r\n".getBytes());
	}

	@Test
	public void helpers() throws Exception {
		// UTF-8 bytes are reread as ISO-8859-1, the form getUTF must turn back into Chinese text.
		// done already holds decoded text and must come back unchanged.
		String utf = new String("张三".getBytes(UTF_8), ISO_8859_1);
		Map<String, String> p = new HashMap<>(Map.of("name", utf, "done", "张三", "n", "12", "m", "12.34",
				"d", "2024-02-29", "bad", "x", "gbk", new String("李四".getBytes("GBK"), ISO_8859_1)));
		HttpServletRequest r = req(p, null);
		assertEquals("张三", RequestUtils.getUTF(r, "name"));
		assertEquals("张三", RequestUtils.getUTF(r, "done"));
		assertEquals("李四", RequestUtils.getGBK(r, "gbk"));
		assertEquals(12, RequestUtils.getInt(r, "n"));
		// Text that is not a number and a missing parameter both give 0.
		assertEquals(0, RequestUtils.getInt(r, "bad") + RequestUtils.getInt(r, "none"));
		// getInt100 scales by 100: 12.34 becomes 1234.
		assertEquals(1234, RequestUtils.getInt100(r, "m"));
		assertEquals("2024-02-29", RequestUtils.getDate(r, "d").toString());
		assertNull(RequestUtils.getDate(r, "bad"));
		assertTrue(RequestUtils.checkParams(r, new String[] { "n", "d" }));
		assertFalse(RequestUtils.checkParams(r, new String[] { "n", "zz" }));
		Map<String, String> m = RequestUtils.toMap(r);
		// All seven parameters come back, decoded as UTF-8.
		assertEquals(7, m.size());
		assertEquals("张三", m.get("name"));
		// An empty jvc.encoding turns decoding off, so the raw Latin-1 text is returned.
		p.put("jvc.encoding", ""); // Firefox: 不转码
		assertEquals(utf, RequestUtils.toMap(r).get("name"));
		// The x-forwarded-for header wins over the remote address.
		assertEquals("1.2.3.4", RequestUtils.getIp(req(Map.of("x-forwarded-for", "1.2.3.4"), null)));
		assertEquals("127.0.0.1", RequestUtils.getIp(req(Map.of(), null)));
		// Port 443 is left out for https; port 8443 and the context path are kept for http.
		assertEquals("https://a.cn", RequestUtils.getAddress(req(Map.of("getScheme", "https", "getServerName", "a.cn", "port", "443"), null)));
		assertEquals("http://a.cn:8443/app", RequestUtils.getAddress(req(Map.of("getScheme", "http", "getServerName", "a.cn", "port", "8443", "getContextPath", "/app"), null)));
	}

	@Test
	public void upload() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream(), b = new ByteArrayOutputStream();
		// One blank 40x20 RGB PNG is used as the content of every file part.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		part(b, "name", null, "张三".getBytes(UTF_8));
		part(b, "n", null, "12".getBytes());
		// Each field is named after the first character of its file name. The Windows-style path
		// a:\me\a.png must be saved as a.png.
		for (String f : new String[] { "a:\\me\\a.png", "b.png", "c.jsp", "d.txt" })
			part(b, f.substring(0, 1), f, png.toByteArray());
		b.writeBytes("--XyZ--\r\n".getBytes());
		// nanoTime gives each run its own upload folder.
		String dest = "upload" + System.nanoTime();
		Upload u = new Upload(req(Map.of(), b.toByteArray()), dest);
		assertEquals("张三", u.getString("name"));
		assertEquals(12, u.getInt("n"));
		// The deny list blocks a.png even though it is written in upper case, and an allow list
		// without png blocks it too. png,jsp lets it through.
		u.setUploadDeniedFilesList("PNG");
		assertFalse(u.upload("a"));
		u.setUploadDeniedFilesList("");
		u.setUploadAllowedFilesList("gif,jpg");
		assertFalse(u.upload("a"));
		u.setUploadAllowedFilesList("png,jsp");
		assertTrue(u.upload("a"));
		File dir = new File(AppUtils.WebPath, dest);
		// upload saves the file unchanged at its original 40 pixel width.
		assertEquals(40, ImageIO.read(new File(dir, "a.png")).getWidth());
		// jsp 总被拒绝, txt 不在允许列表中; 其余生成 10x10 以内的缩略图
		assertTrue(u.uploadAll(10, 10));
		String[] names = dir.list();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "a.png", "b.png" }, names);
		BufferedImage t = ImageIO.read(new File(dir, "b.png"));
		assertEquals("10x5", t.getWidth() + "x" + t.getHeight());
		// The save name may include a subfolder, and the field's filename value changes to that
		// name.
		assertTrue(u.upload("b", "sub/二.png")); // 保存名可含路径
		assertEquals("sub/二.png", u.getString("b.filename"));
		assertTrue(new File(dir, "sub/二.png").exists());
		// 默认类型列表: upload 同样拒绝 jsp; 留空的文件框不算失败; 透明图可生成 jpg 缩略图
		b.reset();
		part(b, "c", "c.jsp", png.toByteArray());
		// A file field left blank has an empty filename and empty data.
		part(b, "e", "", new byte[0]);
		b.writeBytes("--XyZ--\r\n".getBytes());
		u = new Upload(req(Map.of(), b.toByteArray()), dest);
		assertFalse(u.upload("c"));
		assertTrue(u.uploadAll());
		// The ARGB source gets an RGB thumbnail because the jpg writer does not take ARGB; 40x20
		// into 10x10 gives width 10.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "t.png"));
		ImageUtils.createThumbnail(dir + "/t.png", dir + "/t.jpg", 10, 10);
		assertEquals(10, ImageIO.read(new File(dir, "t.jpg")).getWidth());
		try { // 残缺的请求
			// A body that ends without its closing boundary must make the constructor throw
			// IllegalArgumentException.
			new Upload(req(Map.of(), "--XyZ\r\nContent-Disposition: form-data; name=\"n\"\r\n\r\n1".getBytes()), dest);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
