/*
 * Gathers input streams paired with entry names, then writes them into one ZIP archive on a given
 * output stream. addFile calls must all come before zip. Each source stream is read to its end and
 * closed while its entry is written.
 */
package jvc.util.compress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jvc.util.ImageUtils;

public class ZipStream {
	private int k = 1;

	/**
	 * zipFileList and zipFileName are parallel lists. Index i of one matches index i of the other.
	 */
	private List zipFileList = new ArrayList();

	private List zipFileName = new ArrayList();

	public ZipStream() {

	}

	public void addFile(InputStream stream, String newFileName) {
		zipFileList.add(stream);
		zipFileName.add(newFileName);
	}

	public void zip(OutputStream outstream) throws Exception {
		System.out.println("\u0479\ufffd\ufffd\ufffd\ufffd...");
		ZipOutputStream out = new ZipOutputStream(outstream);
		// Entry bytes pass through this buffer into out. The flush after each entry is needed so
		// that buffered bytes reach the current entry before putNextEntry starts the next one.
		BufferedOutputStream bo = new BufferedOutputStream(out);

		for (int i = 0; i < zipFileList.size(); i++) {
			zip(out, (InputStream) zipFileList.get(i), (String) zipFileName
					.get(i), bo);
		}

		// Closing bo also closes out and the caller's outstream, which finishes the archive.
		bo.close();
		out.close(); // 输出流关闭
		System.out.println("\u0479\ufffd\ufffd\ufffd\ufffd\ufffd");
	}

	private void zip(ZipOutputStream out, InputStream in, String base,
			BufferedOutputStream bo) throws Exception { // 方法重载
		out.putNextEntry(new ZipEntry(base)); // 设置 ZipEntry 对象
		int b;
		BufferedInputStream bi = new BufferedInputStream(in);
		// Copies one byte at a time. The BufferedInputStream keeps each read call from reaching
		// the source stream directly.
		while ((b = bi.read()) != -1) {
			bo.write(b); // 将字节流写入当前 ZIP 条目
		}
		bi.close();
		in.close(); // 输入流关闭
		bo.flush();
	}

	public static void main(String[] args) {
		try {
			ZipStream zip = new ZipStream();

			for (int i = 0; i < 5; i++) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();

				ImageUtils.createQRCode("http://www.baidu.com", i + "", 300,
						300, out);
				System.out.println(out.toByteArray().length);
				ByteArrayInputStream in1 = new ByteArrayInputStream(out
						.toByteArray());

				zip.addFile(in1,i+"\ufffd\ufffd\ufffd\ufffd.gif");
			}

			zip.zip(new FileOutputStream(new File(
					"/Users/someuser/Downloads/input.zip")));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
