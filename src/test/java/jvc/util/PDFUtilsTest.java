/*
 * Tests the PDFUtils conversions on temporary files and checks the text PDFBox extracts. HTML to
 * PDF is run with AppPath pointed at the temp root, where a font has been copied in as
 * ARIALUNI.TTF. PDF to PNG is checked for one and two pages, and XLS to PDF for string, number,
 * boolean and error cells. AppPath is restored and AppUtils.reset is called even when the
 * conversion fails.
 */
package jvc.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FormulaError;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDFUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns all text of the PDF, used to check what was rendered.
	 */
	private static String text(File pdf) throws Exception {
		try (PDDocument d = PDDocument.load(pdf)) {
			return new PDFTextStripper().getText(d);
		}
	}

	@Test
	public void html2PdfAndImage() throws Exception {
		File fonts = tmp.newFolder("fonts"), html = tmp.newFile("a.html");
		File pdf = new File(tmp.getRoot(), "a.pdf"), png = new File(tmp.getRoot(), "a.png");
		// Copies the system DejaVu Sans font under the name ARIALUNI.TTF, so the test needs that
		// font file at this path.
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), new File(fonts, "ARIALUNI.TTF").toPath());
		Files.write(html.toPath(), "<html><body style=\"font-family:'DejaVu Sans'\"><p>Hello PDF Ωmega</p></body></html>".getBytes("UTF-8"));
		String old = AppUtils.AppPath;
		// AppPath points at the temp root, where the fonts folder has just been created.
		AppUtils.AppPath = tmp.getRoot().getPath();
		try {
			PDFUtils.html2Pdf(html.getPath(), pdf.getPath());
		} finally {
			AppUtils.AppPath = old;
			AppUtils.reset();
		}
		// The extracted text is the failure message, and the Greek letter checks that non-Latin
		// glyphs survive.
		assertTrue(text(pdf), text(pdf).contains("Hello PDF Ωmega"));
		PDFUtils.pdf2Image(pdf.getPath(), png.getPath());
		// A rendered page must be wider than 100 pixels.
		assertTrue(ImageIO.read(png).getWidth() > 100);
	}

	@Test
	public void pdf2ImagePages() throws Exception {
		File pdf = tmp.newFile("p.pdf");
		try (PDDocument d = new PDDocument()) {
			d.addPage(new PDPage());
			d.addPage(new PDPage());
			d.save(pdf);
		}
		// With two pages the first keeps the name p.png and the second becomes p_2.png.
		PDFUtils.pdf2Image(pdf.getPath(), new File(tmp.getRoot(), "p.png").getPath());
		assertNotNull(ImageIO.read(new File(tmp.getRoot(), "p.png")));
		assertNotNull(ImageIO.read(new File(tmp.getRoot(), "p_2.png")));
	}

	@Test
	public void xls2pdf() throws Exception {
		File xls = tmp.newFile("b.xls"), pdf = new File(tmp.getRoot(), "b.pdf");
		try (HSSFWorkbook wb = new HSSFWorkbook(); OutputStream os = new FileOutputStream(xls)) {
			// Row index 1 with gaps at cells 1 and 2. The result must show the string, the number
			// 12.5, the boolean as TRUE and the division error as #DIV/0.
			HSSFRow r = wb.createSheet().createRow(1);
			r.createCell(0).setCellValue("name");
			r.createCell(3).setCellValue(12.5);
			r.createCell(4).setCellValue(true);
			r.createCell(5).setCellErrorValue(FormulaError.DIV0.getCode());
			wb.write(os);
		}
		PDFUtils.xls2pdf(xls.getPath(), pdf.getPath());
		String t = text(pdf);
		assertTrue(t, t.contains("name") && t.contains("12.5") && t.contains("TRUE") && t.contains("#DIV/0"));
	}
}
