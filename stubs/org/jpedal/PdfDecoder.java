// 替身：JPedal 的 PdfDecoder（JPedal 无处可取），只含 PDFUtils 调用的成员，交给 PDFBox 2.0 完成
package org.jpedal;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.jpedal.exception.PdfException;

public class PdfDecoder {
	private PDDocument doc;

	// render 是 JPedal 的显示模式开关，PDFBox 无此区分
	public PdfDecoder(boolean render) {
	}

	public void openPdfFile(String fileName) throws PdfException {
		openPdfFileFromURL(new File(fileName).toURI().toString(), false);
	}

	// linearized: JPedal 的分段读取，PDFBox 总是整份读入
	public void openPdfFileFromURL(String url, boolean linearized) throws PdfException {
		try (InputStream in = new URL(url).openStream()) {
			doc = PDDocument.load(in);
		} catch (IOException e) {
			throw new PdfException(e);
		}
	}

	public int getPageCount() {
		return doc.getNumberOfPages();
	}

	// 页码从1开始，72dpi
	public BufferedImage getPageAsImage(int page) throws IOException {
		return new PDFRenderer(doc).renderImage(page - 1);
	}

	// 未打开时不做任何事，与 JPedal 相同
	public void closePdfFile() throws IOException {
		if (doc != null)
			doc.close();
	}
}
