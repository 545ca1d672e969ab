/*
 * Round-trips generated QR-code images through the zip writer and reader. Three images are added
 * to a ZipStream, written to a temporary file, and read back by UnZipUtils, both from a path and
 * from a stream. The test expects entry names in insertion order and byte-identical content. It
 * also expects that an extracted image still decodes to the text it was made from.
 */
package jvc.util.compress;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import jvc.util.ImageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ZipTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipQRCodes() throws Exception {
		ZipStream zip = new ZipStream();
		byte[][] gifs = new byte[3][];
		for (int i = 0; i < 3; i++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Each code holds a URL ending in its index, so entry 1 can be told apart when it is
			// decoded at the end.
			ImageUtils.createQRCode("http://www.baidu.com/" + i, i + "", 300, 300, out);
			gifs[i] = out.toByteArray();
			zip.addFile(new ByteArrayInputStream(gifs[i]), i + "二维码.gif");
		}
		File f = new File(tmp.getRoot(), "qr.zip");
		zip.zip(new FileOutputStream(f));
		UnZipUtils un = new UnZipUtils(f.getPath());
		assertEquals(Arrays.asList("0二维码.gif", "1二维码.gif", "2二维码.gif"), un.fileList);
		for (int i = 0; i < 3; i++)
			assertArrayEquals(gifs[i], un.getResourceByte(i + "二维码.gif"));
		// Reading from an input stream instead of a file path must give the same bytes.
		assertArrayEquals(gifs[2], new UnZipUtils(new FileInputStream(f)).getResourceByte("2二维码.gif"));
		BinaryBitmap bm = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(
				ImageIO.read(un.getResourceStream("1二维码.gif")))));
		assertEquals("http://www.baidu.com/1", new QRCodeReader().decode(bm).getText());
	}
}
