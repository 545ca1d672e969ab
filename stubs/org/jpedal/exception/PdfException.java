// 替身：JPedal 的 PdfException（JPedal 无处可取），包装 PDFBox 打开 PDF 时的错误
package org.jpedal.exception;

public class PdfException extends Exception {
	public PdfException(Throwable cause) {
		super(cause);
	}
}
