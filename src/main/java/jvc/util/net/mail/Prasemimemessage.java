/*
 * Extracts the sender, subject, body text and attachments of a received MimeMessage by walking its
 * part tree recursively. getmailcontent appends unnamed text parts to a buffer that getbodytext
 * returns. saveattachment writes named parts under the folder given to setattachpath, which must
 * be called first, and counts them. Repeated walks keep adding to the buffer and to the count.
 */
package jvc.util.net.mail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * 解析收到的MIME邮件：发件人、主题、正文和附件
 */
public class Prasemimemessage {
	private MimeMessage Message;
	private StringBuffer BodyText = new StringBuffer();
	private String AttachPath;
	private int AttachFilesCount = 0;

	public Prasemimemessage(MimeMessage message) {
		Message = message;
	}

	// 收集正文：所有不带文件名的text部分
	public void getmailcontent(Part part) throws Exception {
		// Child parts are visited in order, so text is appended in the order it appears in the
		// message.
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++)
				getmailcontent(mp.getBodyPart(i));
		} else if (part.isMimeType("text/*") && part.getFileName() == null)
			BodyText.append(part.getContent());
	}

	public String getfrom() throws Exception {
		// toUnicodeString decodes encoded address text into readable form.
		return InternetAddress.toUnicodeString(Message.getFrom());
	}

	public String getsubject() throws Exception {
		return Message.getSubject();
	}

	public String getbodytext() {
		return BodyText.toString();
	}

	public void setattachpath(String attachPath) {
		AttachPath = attachPath;
	}

	// 保存所有带文件名的部分到AttachPath
	public void saveattachment(Part part) throws Exception {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++)
				saveattachment(mp.getBodyPart(i));
		} else if (part.getFileName() != null) {
			// The decoded file name is cut to its last path element as the platform splits it, so
			// the file is placed directly in AttachPath.
			File file = new File(AttachPath, new File(MimeUtility.decodeText(part.getFileName())).getName());
			// Creates AttachPath when it does not exist yet.
			file.getParentFile().mkdirs();
			try (InputStream in = part.getInputStream()) {
				// An existing file with the same name is replaced, so two attachments with one
				// name leave the later one on disk yet count twice.
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			AttachFilesCount++;
		}
	}

	public int getAttachFilesCount() {
		return AttachFilesCount;
	}
}
