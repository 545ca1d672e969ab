/*
 * Converts between document formats: HTML to PDF through Flying Saucer, each PDF page to a PNG
 * through jpedal, and the top-left block of an .xls sheet to a PDF table through POI and iText.
 * Each conversion is a standalone static method that reads from a path or URL and writes straight
 * to an output path. The HTML path takes its resource base URL and font from AppUtils, so those
 * paths must be set before it runs.
 */
package jvc.util;

import com.lowagie.text.Document;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.dom4j.DocumentException;
import org.jpedal.PdfDecoder;
import org.jpedal.exception.PdfException;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextOutputDevice;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.pdf.ITextUserAgent;

public class PDFUtils {

    /**
     * 将html文档转换为PDF格式 .
     * <p>
     * 使用Flying Saucer 框架
     * </p>
     * 
     * @param url
     *            :html文件地址
     * @param outputFile
     *            :输出的pdf文件地址
     */
    public static void html2Pdf(String url, String outputFile) throws IOException, DocumentException,
            com.lowagie.text.DocumentException {
        OutputStream os = new FileOutputStream(outputFile);
        ITextRenderer renderer = new ITextRenderer();
        // Relative links in the HTML, such as stylesheets and images, resolve against the
        // application's web path rather than against the document's own location.
        renderer.getSharedContext().setBaseURL(AppUtils.WebPath);
        // 解决中文支持问题
        ITextFontResolver fontResolver = renderer.getFontResolver();
        // IDENTITY_H addresses glyphs by Unicode ID so characters outside Latin-1 can be drawn,
        // and NOT_EMBEDDED keeps the font file itself out of the PDF.
        fontResolver.addFont(AppUtils.AppPath + "/fonts/ARIALUNI.TTF", BaseFont.IDENTITY_H, BaseFont.NOT_EMBEDDED);
        // Anything not starting with "http" is taken as a local path and turned into a file URL,
        // because setDocument expects a URL string; a relative name like "page.html" resolves
        // against the working directory.
        if (url.startsWith("http") == false) url = new File(url).toURI().toURL().toString();
        // 解析html生成pdf
        renderer.setDocument(url);
        // layout must run after setDocument and before createPDF, which paints the laid-out boxes
        // to the stream.
        renderer.layout();
        renderer.createPDF(os);
        // 关闭FileOutputStream
        os.close();
    }

    /**
     * Passes stream opening to ITextUserAgent unchanged and prints each requested URI to standard
     * output, which traces the resources a render fetches.
     */
    private static class ResourceLoaderUserAgent extends ITextUserAgent {
        public ResourceLoaderUserAgent(ITextOutputDevice outputDevice) {
            super(outputDevice);
        }

        @Override
        protected InputStream resolveAndOpenStream(String uri) {
            InputStream is = super.resolveAndOpenStream(uri);
            System.out.println("IN resolveAndOpenStream() " + uri);
            return is;
        }
    }

    /**
     * 将PDF文档转换为图片格式
     * <p>
     * 使用jpedal 框架
     * </p>
     * 
     * @param pdfFilePath
     *            :pdf文件地址
     * @param outputImgFilePath
     *            :输出的图片文件地址, 多页时第2页起写入"名称_页码.扩展名"
     * @throws IOException
     */
    public static void pdf2Image(String pdfFilePath, String outputImgFilePath) throws IOException {
        PdfDecoder decode_pdf = new PdfDecoder(true);
        try {
            // Only strings starting with "http:" go through the URL loader; everything else,
            // including "https:" strings, is opened as a file path.
            if (pdfFilePath.startsWith("http:")) {
                decode_pdf.openPdfFileFromURL(pdfFilePath, false);
            } else {
                decode_pdf.openPdfFile(pdfFilePath);
            }
            int start = 1;
            int end = decode_pdf.getPageCount(); // 总页数
            // jpedal numbers pages from 1, so the loop runs through the page count inclusive; a
            // PDF with no pages writes no image.
            for (int i = start; i < end + 1; i++) {
                BufferedImage img = decode_pdf.getPageAsImage(i);
                // Page 1 goes to the given path; later pages get "_" and the page number before
                // the extension, e.g. "out.png" page 3 becomes "out_3.png" and "out" becomes
                // "out_3". Every page is encoded as PNG whatever the extension says.
                ImageIO.write(img, "png", new File(i == start ? outputImgFilePath
                        : outputImgFilePath.replaceFirst("(\\.\\w+)?$", "_" + i + "$1")));
            }
        } catch (PdfException e) {
            // The jpedal exception is wrapped so callers handle only IOException.
            throw new IOException(e);
        } finally {
            // Runs even when opening or rendering fails, so the decoder always releases the PDF.
            decode_pdf.closePdfFile();
        }
    }

    /**
     * 将xls文档转换为pdf格式.
     * 
     * @param sourceFile
     *            - the file to be converted.
     * @param outFile
     *            - the target pdf file.
     */
    @SuppressWarnings("deprecation")
    public static void xls2pdf(String sourceFile, String outFile) throws Exception {
        FileInputStream input_document = new FileInputStream(new File(sourceFile));
        // Read workbook into HSSFWorkbook
        org.apache.poi.hssf.usermodel.HSSFWorkbook my_xls_workbook = new org.apache.poi.hssf.usermodel.HSSFWorkbook(
                input_document);
        // Read worksheet into HSSFSheet
        org.apache.poi.hssf.usermodel.HSSFSheet my_worksheet = my_xls_workbook.getSheetAt(0);
        Document iText_xls_2_pdf = new Document();
        // The writer has to be bound before open(), so everything added later lands in outFile.
        PdfWriter.getInstance(iText_xls_2_pdf, new FileOutputStream(outFile));
        iText_xls_2_pdf.open(); // open document
        // we will create table having 10 columns.
        PdfPTable my_table = new PdfPTable(10);
        // Now iterate. start when i = 0 i.e. from first row
        for (short i = 0; i < 20; i++) {
            int colIndex = 0;
            // Get one row
            org.apache.poi.hssf.usermodel.HSSFRow row = my_worksheet.getRow(i);
            short rowHeight = 10;
            LogUtils.info("rowHeight=" + rowHeight);
            for (short j = 0; j < 10; j++) { // iterate 10 times to make 10 columns.
                colIndex++;
                if (row == null || row.getCell(j) == null) {
                    my_table.addCell(new PdfPCell(new Phrase(" ")));
                    continue;
                }
                org.apache.poi.ss.usermodel.Cell cell = row.getCell(j);
                // 公式按其结果的类型取值, 布尔、错误、空白单元格取其文字
                switch (cell.getCellType() == org.apache.poi.ss.usermodel.Cell.CELL_TYPE_FORMULA
                        ? cell.getCachedFormulaResultType() : cell.getCellType()) {
                    // Values are concatenated as doubles, so 5 prints as "5.0" and a date shows
                    // its serial number.
                    case org.apache.poi.ss.usermodel.Cell.CELL_TYPE_NUMERIC:
                        my_table.addCell(new PdfPCell(
                                new Phrase("" + cell.getNumericCellValue())));
                        break;
                    case org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING:
                        my_table.addCell(new PdfPCell(new Phrase(cell.getStringCellValue())));
                        break;
                    // Boolean, error and blank cells, including formulas whose cached result is
                    // boolean or error, fall back to the cell's toString text.
                    default:
                        my_table.addCell(new PdfPCell(
                                new Phrase(cell.toString())));
                        break;
                }
            }
        }
        // finally add table to pdf document
        iText_xls_2_pdf.add(my_table);
        // Closing finishes the PDF; the table is added once after all 200 cells are built.
        iText_xls_2_pdf.close();
        input_document.close(); // close xls
    }

    public static void main(String[] args) throws Exception {
        // Runs the spreadsheet conversion on fixed local paths.
        xls2pdf("/Users/someuser/Desktop/output.xls", "/Users/someuser/Desktop/output.pdf");
    }

}
