/*
 * Runs a local SMTP receiver on port 25 for the whole class and checks what it stores in the
 * jvc_email table. Messages come either from the Smtp client or from raw SMTP dialogue written to
 * a socket. Each test then reads the saved row by its title. Attachments of MIME mail are expected
 * on disk under the application path, in a folder named by the mail id.
 */
package jvc.util.net.mail;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import jvc.module.JObject;
import jvc.util.AppUtils;
import jvc.util.DBUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MailTest {
	static ServerSocket server;

	// 如 SmtpConnection.main: 在 25 端口接收, 每个连接一个 SmtpConnection
	@BeforeClass
	public static void listen() throws Exception {
		// If this bind fails, no test in the class can run.
		server = new ServerSocket(25);
		Thread t = new Thread(() -> {
			try {
				// The loop ends when close() shuts the socket and accept throws; the exception is
				// swallowed so the thread just exits.
				for (;;)
					new SmtpConnection(server.accept()).start();
			} catch (Exception e) {
			}
		});
		// A daemon thread, so the accept loop cannot keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	@AfterClass
	public static void close() throws Exception {
		server.close();
	}

	static JObject mail(String title) {
		// Tests use distinct titles, so each lookup finds the row of one message.
		return DBUtils.getJObject("select * from jvc_email where Title=?", new String[] { title });
	}

	@Test
	public void smtpSend() throws Exception {
		Smtp smtp = new Smtp();
		smtp.setFrom("sender@mail.example");
		smtp.addTo("admin@jvc.local");
		smtp.setTitle("smtp发送测试");
		smtp.setBody("你好");
		assertTrue(smtp.Send());
		JObject row = mail("smtp发送测试");
		assertEquals("admin", row.getString("userid"));
		assertEquals("sender@mail.example", row.getString("sender"));
		assertEquals("你好", row.getString("content").trim());
		// attachfiles is expected as 0 for a plain body and as 1 for the single attachment in
		// receiveMime.
		assertEquals("0", row.getString("attachfiles"));
		// 存不下的标题 (超过 200 字): 服务器不答 250, Send 为 false
		smtp.setTitle("x".repeat(201));
		assertFalse(smtp.Send());
	}

	@Test
	public void bareRecipient() throws Exception {
		// 收件人地址不带尖括号也照收
		String dialogue = "HELO t\r\nMAIL FROM:a@mail.example\r\nRCPT TO:admin@jvc.local\r\nDATA\r\nSubject: bare\r\n\r\nhi\r\n.\r\nQUIT\r\n";
		try (Socket s = new Socket("localhost", 25)) {
			s.setSoTimeout(5000);
			s.getOutputStream().write(dialogue.getBytes(StandardCharsets.UTF_8));
			// readAllBytes returns once the server closes the connection after QUIT; the 5-second
			// timeout stops a hang if it does not.
			assertTrue(new String(s.getInputStream().readAllBytes()).contains("221"));
		}
		assertEquals("hi", mail("bare").getString("content").trim());
	}

	@Test
	public void receiveMime() throws Exception {
		MimeMessage msg = new MimeMessage(Session.getInstance(System.getProperties()));
		msg.setFrom("a@mail.example");
		msg.setSubject("附件");
		MimeMultipart mp = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart(), file = new MimeBodyPart();
		text.setText("see file");
		file.setFileName("a.txt");
		file.setText("attached");
		mp.addBodyPart(text);
		mp.addBodyPart(file);
		msg.setContent(mp);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// The serialised MIME text becomes the DATA section of the dialogue below.
		msg.writeTo(data);
		// 未知用户和外域的收件人不保存, 只存 admin 的一封; 同一连接的下一封只给 bob
		DBUtils.execute("insert into jvc_user values('bob','Bob')");
		String dialogue = "HELO t\r\nMAIL FROM: <a@mail.example>\r\nRCPT TO: <nobody@jvc.local>\r\nRCPT TO: <admin@other.example>\r\n"
				+ "RCPT TO: <admin@jvc.local>\r\nDATA\r\n" + data + "\r\n.\r\nMAIL FROM: <a@mail.example>\r\nRCPT TO: <bob@jvc.local>\r\n"
				+ "DATA\r\nSubject: for bob\r\n\r\nbob only\r\n.\r\nQUIT\r\n";
		try (Socket s = new Socket("localhost", 25)) {
			s.getOutputStream().write(dialogue.getBytes(StandardCharsets.UTF_8));
			assertTrue(new String(s.getInputStream().readAllBytes()).contains("221"));
		}
		assertEquals(1, DBUtils.getInt("select count(*) from jvc_email where Title=?", new Object[] { "附件" }));
		// listagg over all rows with this title shows the mail went to bob alone, so recipients
		// from the first message did not carry over.
		assertEquals("bob", DBUtils.getString("select listagg(UserID) from jvc_email where Title='for bob'", ""));
		JObject row = mail("附件");
		assertEquals("admin", row.getString("userid"));
		assertEquals("see file", row.getString("content").trim());
		assertEquals("1", row.getString("attachfiles"));
		File saved = new File(AppUtils.AppPath + "/email_files/" + row.getString("emailid") + "/a.txt");
		assertEquals("attached", Files.readString(saved.toPath()));
	}
}
