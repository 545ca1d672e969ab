/*
 * Tests template filling by ExcelTemplatePoi2. Each test writes a small .xlsx template with POI,
 * fills it from an ActionContent, and then reopens the output to check cells. A cell starting with
 * $$ names a parameter. A dotted name such as detail.name makes a repeating row that is filled
 * once per record of a JList, pushing later rows, merges and formula references down. addSheet
 * appends further sheets, either a copy of the template or a sheet from another file, and write
 * followed by close produces the workbook.
 */
package jvc.util.report;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jvc.module.JList;
import jvc.module.JObject;
import jvc.web.action.ActionContent;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelTemplatePoi2Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fillTemplate() throws Exception {
		File tpl = tmp.newFile("t.xlsx"), out = tmp.newFile("o.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream os = new FileOutputStream(tpl)) {
			XSSFSheet s = wb.createSheet("s1");
			s.createRow(0).createCell(0).setCellValue("$$title");
			// After $$, #title+'!' is evaluated as an expression, so the cell becomes the title
			// with an exclamation mark appended.
			s.getRow(0).createCell(2).setCellValue("$$#title+'!'");
			s.addMergedRegion(new CellRangeAddress(0, 0, 0, 1));
			s.createRow(1).createCell(0).setCellValue("$$detail.name");
			s.getRow(1).createCell(2).setCellValue("$$detail.total");
			// The formula sits on the repeated row and refers to its own row, so each copy should
			// point to its own C cell: C2, C3 and C4.
			s.getRow(1).createCell(3).setCellFormula("C2*2");
			s.addMergedRegion(new CellRangeAddress(1, 1, 0, 1));
			s.createRow(2).createCell(0).setCellValue("end");
			s.getRow(2).createCell(1).setCellValue(7);
			s.getRow(2).createCell(2).setCellValue(true);
			// Three records turn the single template row into rows 1 to 3, so this trailer moves
			// from row 2 to row 4, and its B3 reference must become B5.
			s.getRow(2).createCell(3).setCellFormula("B3*2");
			wb.write(os);
		}
		ActionContent in = new ActionContent();
		JList detail = new JList();
		for (int i = 1; i <= 3; i++) {
			JObject o = new JObject();
			o.put("name", "n" + i);
			o.put("total", String.valueOf(i * 10));
			detail.addJObject(o);
		}
		in.setParam("detail", detail);
		in.setParam("title", "报表");
		ExcelTemplatePoi el = new ExcelTemplatePoi2();
		el.setInputFile(tpl.getPath());
		el.setOutputSream(new FileOutputStream(out));
		el.setInput(in);
		// Adds a second sheet named copy, filled the same way, which is why the checks loop over
		// every sheet.
		el.addSheet("copy");
		el.write();
		el.close();
		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(out))) {
			assertEquals("copy", wb.getSheetName(1));
			for (Sheet s : wb) {
				for (int i = 1; i <= 3; i++) {
					assertEquals("n" + i, s.getRow(i).getCell(0).getStringCellValue());
					assertEquals(i * 10, s.getRow(i).getCell(2).getNumericCellValue(), 0);
					// Each filled row keeps the A:B merge of its template row.
					assertTrue(merged(s, i));
					assertEquals("C" + (i + 1) + "*2", s.getRow(i).getCell(3).getCellFormula());
				}
				assertEquals("end", s.getRow(4).getCell(0).getStringCellValue());
				assertEquals(7, s.getRow(4).getCell(1).getNumericCellValue(), 0);
				assertTrue(s.getRow(4).getCell(2).getBooleanCellValue());
				assertEquals("B5*2", s.getRow(4).getCell(3).getCellFormula());
				assertTrue(merged(s, 0));
				assertEquals("报表", s.getRow(0).getCell(0).getStringCellValue());
				assertEquals("报表!", s.getRow(0).getCell(2).getStringCellValue());
			}
		}
	}

	@Test
	public void blocks() throws Exception {
		File tpl = tmp.newFile("b.xlsx"), out = tmp.newFile("bo.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream os = new FileOutputStream(tpl)) {
			XSSFSheet s = wb.createSheet("s1");
			s.createRow(0).createCell(0).setCellValue("head");
			// Rows 1 and 2 form the block; with two records they become rows 1 to 4, with name on
			// the first row of each pair and total on the second.
			s.createRow(1).createCell(0).setCellValue("$$g.2"); // 两行一条记录
			s.getRow(1).createCell(1).setCellValue("$$g.name");
			s.getRow(1).createCell(2).setCellValue("c");
			s.createRow(2).createCell(1).setCellValue("$$g.total");
			// The C-column merge spans the block; after expansion the test expects a merge
			// covering C2:C5.
			s.addMergedRegion(new CellRangeAddress(1, 2, 2, 2));
			// No list named empty is supplied, so the row stays but its cell is expected empty,
			// pushed from row 3 to row 5 by the block's growth.
			s.createRow(3).createCell(0).setCellValue("$$empty.x");
			wb.write(os);
		}
		ActionContent in = new ActionContent();
		JList g = new JList();
		for (int i = 0; i < 2; i++) {
			JObject o = new JObject();
			o.put("name", "n" + i);
			o.put("total", i);
			g.addJObject(o);
		}
		in.setParam("g", g);
		ExcelTemplatePoi el = new ExcelTemplatePoi2();
		el.setInputFile(tpl.getPath());
		el.setOutputSream(new FileOutputStream(out));
		el.setInput(in);
		// Appends sheet 0 of the same template file as a sheet named ext, which the loop below
		// expects to be filled like the first sheet.
		el.addSheet(tpl.getPath(), null, 0, "ext", 1);
		el.write();
		el.close();
		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(out))) {
			for (Sheet s : wb) {
				assertEquals("head", s.getRow(0).getCell(0).getStringCellValue());
				for (int i = 0; i < 2; i++) {
					assertEquals("n" + i, s.getRow(1 + 2 * i).getCell(1).getStringCellValue());
					assertEquals(i, s.getRow(2 + 2 * i).getCell(1).getNumericCellValue(), 0);
				}
				assertEquals("", s.getRow(5).getCell(0).getStringCellValue());
				boolean c = false;
				for (int i = 0; i < s.getNumMergedRegions(); i++)
					c |= s.getMergedRegion(i).formatAsString().equals("C2:C5");
				assertTrue(c);
			}
			assertEquals("ext", wb.getSheetName(1));
		}
	}

	@Test
	public void styles() throws Exception {
		File tpl = tmp.newFile("s.xlsx"), ext = tmp.newFile("e.xlsx"), out = tmp.newFile("so.xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream os = new FileOutputStream(tpl)) {
			XSSFCellStyle st = wb.createCellStyle();
			st.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
			st.setFillPattern(CellStyle.SOLID_FOREGROUND);
			XSSFSheet s = wb.createSheet("s1");
			for (int i = 0; i < 3; i++) {
				// Each template cell gets the solid yellow fill, which the test expects to survive
				// the value replacement.
				s.createRow(i).createCell(0).setCellValue(new String[] { "$$qty", "$$price", "$$name" }[i]);
				s.getRow(i).getCell(0).setCellStyle(st);
			}
			wb.write(os);
		}
		try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream os = new FileOutputStream(ext)) {
			XSSFFont f = wb.createFont();
			f.setBold(true);
			f.setColor(IndexedColors.BLACK.getIndex());
			XSSFCellStyle st = wb.createCellStyle();
			st.setFont(f);
			XSSFSheet s = wb.createSheet("x");
			for (int i = 0; i < 4; i++) // 行间有空行
				s.createRow(2 * i).createCell(0).setCellValue(new String[] { "Head", "a", "b", "Footer" }[i]);
			s.getRow(0).getCell(0).setCellStyle(st);
			s.getRow(2).createCell(1).setCellValue(5);
			s.getRow(2).createCell(2).setCellValue(true);
			wb.write(os);
		}
		ActionContent in = new ActionContent();
		in.setParam("qty", "3");
		in.setParam("price", "2.5");
		in.setParam("name", "apple");
		ExcelTemplatePoi el = new ExcelTemplatePoi2();
		el.setInputFile(tpl.getPath());
		el.setOutputSream(new FileOutputStream(out));
		el.setInput(in);
		// The extra file's rows are 0, 2, 4 and 6 with blanks between them. The gap sheet must
		// keep those positions, the numeric and boolean cells, and the bold black font of the
		// head.
		el.addSheet(ext.getPath(), null, 0, "gap", 1);
		el.write();
		el.close();
		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(out))) {
			XSSFSheet s = wb.getSheetAt(0);
			// The parameter string 3 is written as a number, so numeric-looking values become
			// numeric cells.
			assertEquals(3, s.getRow(0).getCell(0).getNumericCellValue(), 0);
			assertEquals("apple", s.getRow(2).getCell(0).getStringCellValue());
			for (int i = 0; i < 3; i++)
				assertEquals(CellStyle.SOLID_FOREGROUND, s.getRow(i).getCell(0).getCellStyle().getFillPattern());
			s = wb.getSheet("gap");
			assertEquals("Footer", s.getRow(6).getCell(0).getStringCellValue());
			assertEquals(5, s.getRow(2).getCell(1).getNumericCellValue(), 0);
			assertTrue(s.getRow(2).getCell(2).getBooleanCellValue());
			XSSFFont f = s.getRow(0).getCell(0).getCellStyle().getFont();
			assertTrue(f.getBold());
			assertEquals(IndexedColors.BLACK.getIndex(), f.getColor());
		}
	}

	/**
	 * True if some merged region covers exactly columns A and B of the given row.
	 */
	private static boolean merged(Sheet s, int row) {
		for (int i = 0; i < s.getNumMergedRegions(); i++) {
			CellRangeAddress r = s.getMergedRegion(i);
			if (r.getFirstRow() == row && r.getLastRow() == row && r.getFirstColumn() == 0 && r.getLastColumn() == 1)
				return true;
		}
		return false;
	}
}
