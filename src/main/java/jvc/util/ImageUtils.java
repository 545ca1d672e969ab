/*
 * Renders two kinds of images with ZXing and Java2D. createQRCode encodes text as a QR matrix,
 * draws it onto a white canvas that has a caption strip below it, and writes GIF bytes to the
 * caller's stream. createThumbnail reads an image file and shrinks it to fit a box without ever
 * enlarging it. It then writes the result in the format named by the destination's extension. The
 * two methods share only CAPTION_HEIGHT.
 */
package jvc.util;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

public class ImageUtils {
	// 二维码下方文字区的高度
	private static final int CAPTION_HEIGHT = 30;

	/**
	 * 生成二维码GIF图片，caption写在二维码下方
	 */
	public static void createQRCode(String content, String caption, int width, int height, OutputStream os)
			throws WriterException, IOException {
		// The UTF-8 hint lets non-ASCII content be encoded; the matrix is rendered at exactly
		// width by height pixels.
		BufferedImage qr = MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(content,
				BarcodeFormat.QR_CODE, width, height, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8")));
		// The canvas is CAPTION_HEIGHT pixels taller than the code, and TYPE_INT_RGB means it has
		// no transparency.
		BufferedImage img = new BufferedImage(width, height + CAPTION_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		// A new TYPE_INT_RGB image starts black, so it is filled white first, or the caption strip
		// would stay black.
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.drawImage(qr, 0, 0, null);
		g.setColor(Color.BLACK);
		FontMetrics fm = g.getFontMetrics();
		// The caption is centred horizontally by its measured width, and its ascent is centred in
		// the strip. For example, height 200 and ascent 12 give a baseline of 200 + (30 + 12) / 2
		// = 221. A caption wider than the code gets a negative x and is clipped at both sides.
		g.drawString(caption, (width - fm.stringWidth(caption)) / 2, height + (CAPTION_HEIGHT + fm.getAscent()) / 2);
		g.dispose();
		ImageIO.write(img, "gif", os);
	}

	/**
	 * 按比例缩小到width*height以内，按dest的扩展名保存；该格式不支持透明(如jpg)时去掉透明，没有该格式时抛出IOException
	 */
	public static void createThumbnail(String src, String dest, int width, int height) throws IOException {
		BufferedImage in = ImageIO.read(new File(src));
		// The scale is capped at 1 so small images keep their size. For example, 40x20 into 10x10
		// gives min(0.25, 0.5) = 0.25, which is 10x5.
		double scale = Math.min(1, Math.min((double) width / in.getWidth(), (double) height / in.getHeight()));
		// Each side is kept at least one pixel wide. For example, 1000x1 into 10x10 scales the
		// height to 0.01, which is raised to 1.
		int w = (int) Math.max(1, in.getWidth() * scale), h = (int) Math.max(1, in.getHeight() * scale);
		// ARGB is used only when the source has alpha and some writer for the extension accepts
		// ARGB images. Otherwise RGB is used, so that formats without alpha, such as jpg, can
		// still be written.
		BufferedImage out = new BufferedImage(w, h,
				in.getColorModel().hasAlpha() && ImageIO.getImageWriters(ImageTypeSpecifier.createFromBufferedImageType(
						BufferedImage.TYPE_INT_ARGB), FileUtils.getExtName(dest)).hasNext() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(in.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
		g.dispose();
		// ImageIO.write returns false when no writer matches the extension; this turns that into
		// an IOException.
		if (!ImageIO.write(out, FileUtils.getExtName(dest), new File(dest)))
			throw new IOException("no image writer for " + dest);
	}
}
