/*
 * Reads every non-directory entry of a ZIP or JAR into memory, keyed by entry name, so that later
 * lookups return bytes or a stream without going back to the archive. Both constructors end in
 * init, which walks the entries one by one with ZipInputStream. The file-path constructor first
 * reads the central directory to record entry sizes, because a local header may report the size as
 * unknown. fileList keeps the entry names in stream order and is the only public listing of what
 * was loaded.
 */
package jvc.util.compress;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnZipUtils {
	private Map mapZipJarBytes = new HashMap(); // zip ,jar对应的字节
	/**
	 * Entry name to size, taken from the central directory. Only the file-path constructor fills
	 * it, so it stays empty when reading from a stream.
	 */
	private Map mapSizes = new HashMap();
	public List fileList = new ArrayList();
	private String zipJarFileName;
	private InputStream in;

	public UnZipUtils() {

	}

	private boolean debugOn = true;

	public UnZipUtils(String zipJarFileName) throws IOException {
		this.zipJarFileName = zipJarFileName;
		// Sizes are collected before init runs, because init falls back to this map when an
		// entry's local header gives -1.
		try (ZipFile zf = new ZipFile(zipJarFileName)) { // 未知大小的条目从中央目录取大小
			zf.stream().forEach(e -> mapSizes.put(e.getName(), (int) e.getSize()));
		}
		in = new FileInputStream(zipJarFileName);
		init();

	}

	/**
	 * 输入 ZIP或 JAR压缩类型文件,得到资源文件数据
	 * 
	 * @param in
	 * @throws IOException
	 */
	public UnZipUtils(InputStream in) throws IOException {
		this.in = in;
		init();
	}

	/**
	 * Returns null for names that were not in the archive and for directory entries, since init
	 * skips directories.
	 */
	public byte[] getResourceByte(String name) {
		return (byte[]) mapZipJarBytes.get(name); // 得到字节数组
	}

	/**
	 * 得到资源文件的流
	 * 
	 * @param name
	 *            eg. "com/oreilly/servlet/Base64Decoder.class"
	 * @return 没有该资源时为 null
	 */
	public InputStream getResourceStream(String name) {
		System.out.println("Resource filename:" + name);
		byte[] b = getResourceByte(name);
		return b == null ? null : new ByteArrayInputStream(b);
	}

	public String getZipFileName() {
		return this.zipJarFileName;
	}

	public InputStream getZipJarInputStream() {
		return in;
	}

	/**
	 * 初始化.
	 *
	 * @throws IOException
	 */
	private void init() throws IOException {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(in));
		ZipEntry ze = null;
		while ((ze = zis.getNextEntry()) != null) {
			if (ze.isDirectory()) {
				continue;
			}

			if (debugOn) {
				System.out.println("ze.getName()=" + ze.getName() + ","
						+ "getSize()=" + ze.getSize());
			}
			fileList.add(ze.getName());
			// The cast keeps the low 32 bits. getSize is -1 when the local header carries no size.
			int size = (int) ze.getSize();
			byte[] b = null;
			// -1 means unknown size: 取中央目录中的大小, 流构造时没有, 读到条目末尾.
			if (size == -1 && !mapSizes.containsKey(ze.getName())) {
				// With no size known from either source, the entry is read to its end. The read
				// loop below then gets -1 at once and leaves b as it is.
				b = zis.readAllBytes();
				size = b.length;
			}
			if (size == -1) {
				size = ((Integer) mapSizes.get(ze.getName())).intValue();
			}
			if (b == null)
				b = new byte[size];
			int rb = 0;
			int chunk = 0;
			// A single read may return fewer bytes than asked, so this loops until the buffer is
			// full. If the entry ends early, the tail of b stays zero.
			while ((size - rb) > 0) {
				chunk = zis.read(b, rb, size - rb);
				if (chunk == -1) {
					break;
				}
				rb += chunk;
			}
			mapZipJarBytes.put(ze.getName(), b);

			if (debugOn) {
				System.out.println(ze.getName() + ",size=" + size + ",csize="
						+ ze.getCompressedSize());
			}
		}
		// Closing the ZipInputStream also closes the wrapped BufferedInputStream and the stream
		// held in in.
		zis.close();
	}

	private void test(BufferedReader in) throws IOException {
		if (in != null) {
			String s = null;
			while ((s = in.readLine()) != null) {
				System.out.println(s);
			}
		} else {
			System.out.println("Could not find source");
		}
	}


	public static void main(String[] args) throws IOException {
		System.out.println(1);
		UnZipUtils jr = new UnZipUtils(new FileInputStream("D:\\eclipse3.2\\workspace\\game\\back/syn//data.zip"));
		System.out.println(jr.fileList.size());
		for(int i=0;i<jr.fileList.size();i++){
			System.out.println(jr.fileList.toArray()[i].toString());
			System.out.println(jr.getResourceByte(jr.fileList.toArray()[i].toString()));
			System.out.println("---------------------------------");
		}
	}
}
