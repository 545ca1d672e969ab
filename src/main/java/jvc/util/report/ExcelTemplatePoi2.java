/*
 * Fills an .xlsx template workbook with values from an ActionContent and writes the result to an
 * output stream. Cells whose text starts with "$$" are placeholders: "$$name" becomes one
 * parameter value, while "$$list.field" marks a block of template rows that is repeated once per
 * record of a list. An optional last dot segment of that marker gives the block height. For each
 * repeated block, rows are inserted below, formulas in the copies are shifted, and chosen columns
 * are merged vertically at the end. The calls run in order: setOutputSream loads the template,
 * setInput supplies data (replaceSheet does nothing without it), addSheet makes optional copies,
 * write replaces every sheet and writes, and close releases both streams. The current sheet, a
 * table counter and per-table inserted-row counts live in fields shared by the insertion and merge
 * helpers.
 */
package jvc.util.report;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jvc.module.JList;
import jvc.module.JObject;
import jvc.util.LogUtils;
import jvc.util.RandomUtils;
import jvc.util.StringUtils;
import jvc.web.action.ActionContent;
import jvc.web.module.JVCResult;

import org.apache.poi.ss.formula.FormulaParser;
import org.apache.poi.ss.formula.FormulaRenderer;
import org.apache.poi.ss.formula.FormulaShifter;
import org.apache.poi.ss.formula.FormulaType;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFEvaluationWorkbook;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelTemplatePoi2 extends ExcelTemplatePoi {
	/**
	 * Sheet being processed, set by replaceSheet; getMergeCells, isMergeCells, mergetCol,
	 * repairMerge and the merge copying in insertRow all read it.
	 */
	private XSSFSheet sheet = null;
	private XSSFWorkbook workbook = null;
	private XSSFFont font = null;
	private XSSFFont headerFont = null;
	private XSSFCellStyle style = null;
	private XSSFCellStyle styleright = null;
	private XSSFCellStyle styleHeader = null;

	private ActionContent input = null;
	private OutputStream out;
	/**
	 * Next id handed to an expanded table; each id is a key in map.
	 */
	private int INDEX = 0;
	/**
	 * insertRow adds its row count to every entry, so an outer table's entry also counts rows
	 * inserted by nested tables expanded inside it. Entries are never removed.
	 */
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();// 每个表格插入的行数

	@Override
	public void setOutputSream(OutputStream os, InputStream is)
			throws Exception {
		// All styles and fonts created below and in later methods belong to this workbook, so it
		// must be loaded before anything else runs.
		workbook = new XSSFWorkbook(is);
		// 设置字体
		font = workbook.createFont();
		style = workbook.createCellStyle();
		font.setColor(XSSFFont.COLOR_RED);
		font.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD); // 是否粗体显示
		style.setFont(font);
		style.setAlignment(XSSFCellStyle.ALIGN_CENTER); // 居中
		
		headerFont = workbook.createFont();
		styleHeader = workbook.createCellStyle();
		headerFont.setColor(XSSFFont.COLOR_NORMAL);
		headerFont.setBoldweight(XSSFFont.BOLDWEIGHT_BOLD); // 是否粗体显示
		headerFont.setFontHeightInPoints((short) 24);
		styleHeader.setWrapText(false);
		styleHeader.setFont(headerFont); // 选择需要用到的字体格式
		styleHeader.setAlignment(XSSFCellStyle.ALIGN_CENTER); // 居中
		
		styleright = workbook.createCellStyle();
		styleright.setAlignment(XSSFCellStyle.ALIGN_RIGHT); // 右对齐
		// Kept for write and save; when it is null, both skip writing.
		out = os;
	}

	// 替换Sheet
	@Override
	public void replaceSheet(int index) {
		// Without input there is nothing to substitute, so the sheet is left as the template.
		if (input == null)
			return;

		sheet = workbook.getSheetAt(index);
		Map<String, XSSFRow> map = new HashMap<String, XSSFRow>();
		// Rows are listed before any replacement, because expanding a table inserts rows. Rows
		// created that way are not in this list, so the loop below never revisits them;
		// replaceTable fills them itself.
		List<XSSFRow> lsRow = new ArrayList<XSSFRow>();
		for (int i = sheet.getFirstRowNum(); i < sheet.getLastRowNum() + 1; i++) {
			XSSFRow hsrow = sheet.getRow(i);
			if (hsrow == null)
				continue;
			lsRow.add(hsrow);
		}
		int count = 0;
		for (XSSFRow row : lsRow) {
			// replaceRow returns the block height minus one after expanding a table, so the
			// remaining template rows of that block, already filled as the first record, are
			// skipped. Example: marker height 3 returns 2 and the next two listed rows are passed
			// over; a result of 0 or -1 skips nothing.
			if (count > 0) {
				count--;
				continue;
			}
			count = replaceRow(row);
		}
		// Runs after every table on the sheet is expanded, so overlapping regions from copied rows
		// and from mergetCol are resolved together.
		repairMerge();
	}

	// 针对Excel键值替换
	/**
	 * @param hsrow
	 * @return
	 */
	private String getGroupName(XSSFRow hsrow) {
		for (short j = hsrow.getFirstCellNum(); j < hsrow.getLastCellNum(); j++) {
			XSSFCell cell = hsrow.getCell(j);
			if (cell == null) {
				continue;
			}
			if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
				String value = cell.getStringCellValue();
				// Example: "$$goods.weight" loses "$$", is split at dots and yields "goods"; a row
				// without such a cell yields null.
				if (value.startsWith("$$") && value.indexOf(".") != -1) {
					String paramName = value.replaceFirst("[$][$]", "");
					return paramName.split("[.]")[0]; // 取例如：goods.weight中goods
				}
			}
		}
		return null;
	}

	/**
	 * @param hsrow
	 * @param listName
	 * @param table
	 * @param rows
	 */

	private void replaceTable(XSSFRow hsrow, String listName, JList table,
			int rows) {
		// A missing or empty list still clears its placeholders, using a height of at least one
		// row.
		if (table == null || table.size() == 0) {
			handleTableEmpty(hsrow, rows == 0 ? 1 : rows);
			return;
		}
		// Registered before any insertion so that map.get(curIndex) ends up as the total rows
		// inserted while this table, including nested ones, was expanded.
		int curIndex = INDEX++;
		map.put(curIndex, 0);
		List list = new ArrayList();// 不处理行数的Col
		List listAll = new ArrayList();

		for (short j = hsrow.getFirstCellNum(); j < hsrow.getLastCellNum(); j++) {
			XSSFCell cell = hsrow.getCell(j);
			if (cell == null || cell.getCellType() != XSSFCell.CELL_TYPE_STRING)
				continue;
			String value = cell.getStringCellValue();
			// Only non-empty strings without a dot are merge candidates, such as fixed labels or
			// single-value placeholders; list fields like "$$goods.x" are skipped.
			if (value == null || value.indexOf(".") != -1 || value.equals(""))
				continue;
			CellRangeAddress range = getMergeCells(cell.getRowIndex(),
					cell.getColumnIndex());
			if (range == null) {
				// 判断是否合并了
				if (rows <= 1 && !isMergeCells(cell.getRowIndex(), cell.getColumnIndex()))
					list.add(Integer.valueOf(j));// 不合并的
			} else {
				// A region that starts here and spans several columns is not merged again
				// vertically.
				if (range.getFirstColumn() != range.getLastColumn())
					continue; // 横向合并忽略
				// A region as tall as the block goes to listAll and is merged over the whole table
				// area; any other height is merged per record via list.
				if ((range.getLastRow() - range.getFirstRow()) == (rows - 1))
					listAll.add(Integer.valueOf(j));
				else
					list.add(Integer.valueOf(j));
			}
		}
		if (rows == 0) {
			rows = 1; // 非模板表格为一行
		}
		table.reset();
		int irow = 0;
		List<List<XSSFRow>> data = new ArrayList<List<XSSFRow>>();
		// First pass: make every copy from the untouched template before any placeholder is
		// filled, so each copy still holds the placeholders. Record k's block lives at hsrow row +
		// k*rows.
		while (table.next()) {
			// 整个记录拷贝一个空行rows
			List<XSSFRow> lsRows = new ArrayList<XSSFRow>();
			for (int i = 0; i < rows; i++) {
				lsRows.add(hsrow.getSheet().getRow(
						hsrow.getRowNum() + irow * rows + i));
			}
			data.add(lsRows);
			if (table.hasNext()) {
				// Inserts after the last row of the current block. Example: template at row 5 with
				// rows 2 and three records inserts after 6 (new rows 7,8), then after 8 (new rows
				// 9,10).
				insertRow(hsrow.getSheet(), hsrow.getRowNum(),
						hsrow.getRowNum() + rows * (irow + 1) - 1, rows);
				irow++;
			}
		}
		// Second pass: walk the records again in step with the collected blocks.
		table.reset();
		irow = 0;
		String key = RandomUtils.getNextRandomString(5);
		int totalRows = 0;
		for (List<XSSFRow> lsRows : data) {
			if (table.next()) {
				for (Object keys : table.getNameMap().keySet().toArray()) {
					Object value = table.get(keys + "");
					// Each field of the current record becomes an input parameter, numbers as
					// text, so "$$field" cells and nested lists resolve through input.
					input.setParam(keys + "", value instanceof Number ? value.toString() : value);
				}
			}
			irow++;
			// Strips the list prefix and fills the block; placeholders naming another list keep
			// their prefix and replaceRow expands them as nested tables.
			replaceArea(listName, hsrow.getSheet(), lsRows);
			// 合并记录的行数处理
			totalRows += lsRows.size();
		}
		mergetCol(list, hsrow.getRowNum(), hsrow.getRowNum() + totalRows);
		// map.get(curIndex) + rows reaches one past the last row of this table, nested insertions
		// included.
		mergetCol(listAll, hsrow.getRowNum(), hsrow.getRowNum() + map.get(curIndex) + rows);
	}

	private void printRow(XSSFRow hsrow) {
		for (short j = hsrow.getFirstCellNum(); j < hsrow.getLastCellNum(); j++) {
			XSSFCell cell = hsrow.getCell(j);
			if (cell == null)
				continue;
			if  (cell.getCellType() == XSSFCell.CELL_TYPE_STRING){
				System.out.print(cell.getStringCellValue() + ",");
			}
			if  (cell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC){
				System.out.print(cell.getNumericCellValue() + ",");
			}
		}
		System.out.println("");
	}

	/**
	 * Blanks the placeholders of the single template block; no rows are inserted.
	 */
	private void handleTableEmpty(XSSFRow hsrow, int rows) {
		List<List<XSSFRow>> data = new ArrayList<List<XSSFRow>>();
		// 整个记录拷贝一个空行rows
		List<XSSFRow> lsRows = new ArrayList<XSSFRow>();
		int irow = 0;
		for (int i = 0; i < rows; i++) {
			lsRows.add(hsrow.getSheet().getRow(
					hsrow.getRowNum() + irow * rows + i));
		}
		data.add(lsRows);
		for (List<XSSFRow> llsRows : data) {
			replaceBlank(llsRows);
		}
	}

	/**
	 * Every string cell beginning with "$$" becomes an empty string, whatever it names.
	 */
	private void replaceBlank(List<XSSFRow> rows) {
		for (XSSFRow hsrow : rows) {
			for (short j = hsrow.getFirstCellNum(); j < hsrow.getLastCellNum(); j++) {
				XSSFCell cell = hsrow.getCell(j);
				if (cell == null)
					continue;
				if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
					String value = cell.getStringCellValue();
					if (value.startsWith("$$")) {
						cell.setCellValue("");
					}
				}
			}
		}
	}
	
	private void replaceArea(String listName, XSSFSheet sheet, List<XSSFRow> rows) {
		for (XSSFRow hsrow : rows) {
			for (short j = hsrow.getFirstCellNum(); j < hsrow.getLastCellNum(); j++) {
				XSSFCell cell = hsrow.getCell(j);
				if (cell == null)
					continue;
				if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
					String value = cell.getStringCellValue();
					// Example with listName "goods": "$$goods.weight" becomes "$$weight" and
					// "$$#goods.w" becomes "$$#w", which replaceRow then fills as single values.
					if (value != null && (value.startsWith("$$" + listName) || value.startsWith("$$#" + listName))) {
						String ParamName = value.replaceFirst(listName
								+ "[.]", "");
						cell.setCellValue(ParamName);
					}
				}
			}
			replaceRow(hsrow);
		}
	}

	/**
	 * Same prefix stripping and filling as the list overload, but by row range, and only for the
	 * "$$list" form, not "$$#list".
	 */
	private void replaceArea(String listName, XSSFSheet sheet, int startRow, int rows) {
		for (int i = startRow; i < startRow + rows; i++) {
			XSSFRow hsrow = sheet.getRow(i);
			for (short j = hsrow.getFirstCellNum(); j < hsrow.getLastCellNum(); j++) {
				XSSFCell cell = hsrow.getCell(j);
				if (cell == null)
					continue;
				if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
					String value = cell.getStringCellValue();
					if (value != null && value.startsWith("$$" + listName)) {
						String ParamName = value.replaceFirst(listName
								+ "[.]", "");
						cell.setCellValue(ParamName);
					}
				}
			}
			replaceRow(hsrow); // 条件表达式处理
		}
	}
	
	/**
	 * Returns the number of following template rows the caller should skip. Only the first "$$"
	 * cell containing a dot is treated as a table marker; the rest of that row is then filled by
	 * replaceTable, not by the second loop.
	 */
	private int replaceRow(XSSFRow hsrow) {
		int copyRow = 0;
		JList table = null;
		boolean hasTable = false;
		String listName = null;
		for (short j = hsrow.getFirstCellNum(); j < hsrow.getLastCellNum(); j++) {
			XSSFCell cell = hsrow.getCell(j);
			if (cell == null) {
				continue;
			}
			if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
				String value = cell.getStringCellValue();
				if (value == null || !value.startsWith("$$"))
					continue;
				String ParamName = value.replaceFirst("[$][$]", "");
				String[] p = ParamName.split("[.]");
				if (p.length >= 2) {
					// Example: "$$goods.name.3" splits into goods, name, 3, so the block is 3 rows
					// and the marker cell is cleared before it is copied.
					copyRow = StringUtils.toInt(p[p.length - 1]);
					if (copyRow > 0)
						cell.setCellValue("");
					// 取例如：goods.weight中goods
					listName = p[0].replaceFirst("#", "");
					Object object = input.getParamObj(listName);
					if (object instanceof JVCResult) {
						table = ((JVCResult) object).toJList();
					}
					// Any other parameter type leaves table null, which replaceTable treats as an
					// empty list.
					if (object instanceof JList)
						table = ((JList) object);
					hasTable = true;
					replaceTable(hsrow, listName, table, copyRow);
					return copyRow-1;
				}
			}
		}
		// Without a table marker, each "$$name" cell is replaced by its value.
		for (short j = hsrow.getFirstCellNum(); j < hsrow.getLastCellNum(); j++) {
			XSSFCell cell = hsrow.getCell(j);
			if (cell == null) {
				continue;
			}
			if (cell.getCellType() == XSSFCell.CELL_TYPE_STRING) {
				String value = cell.getStringCellValue();
				if (value == null || !value.startsWith("$$"))
					continue;
				String ParamName = value.replaceFirst("[$][$]", "");
				replaceCellString(ParamName, cell);
			}
		}
		return 0;
	}

	/**
	 * Merges each column from firstRow to lastRow when both end cells are blank, otherwise to
	 * lastRow - 1. Empty or reversed ranges are skipped.
	 */
	private void mergetCol(List<Integer> list, int firstRow, int lastRow) {
		if (list == null)
			return;
		for (int col : list) {
			if (firstRow >= lastRow)
				continue;
			if (StringUtils.isBlank(getText(lastRow, col)) && StringUtils.isBlank(getText(firstRow, col))) {
				sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow,col, col));
			} else
				sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow - 1, col, col));
		}
	}

	/**
	 * Missing rows or cells read as ""; numeric cells come back as double text, for example 3.0.
	 */
	private String getText(int rownum, int cellnum) {
		XSSFRow row = sheet.getRow(rownum);
		if (row == null)
			return "";
		XSSFCell cell = row.getCell(cellnum);
		if (cell == null)
			return "";
		if (cell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC)
			return cell.getNumericCellValue() + "";
		return cell.getStringCellValue();
	}

	private void replaceCellString(String ParamName, XSSFCell cell) {
		String value = "";
		// "#name" is resolved through input.getParse, plain names through input.getParam.
		if (ParamName.startsWith("#")) {
			ParamName = ParamName.replaceFirst("#", "");
			value = input.getParse(ParamName);
		} else {
			value = input.getParam(ParamName);
		}

		try {
			// Text that parses as a number is stored numerically, for example "2.123" → 2.123.
			// Text that does not parse, and a null value, which makes parseDouble throw, fall to
			// the catch.
			cell.setCellValue(Double.parseDouble(value));
			LogUtils.error("value2=" + value);
			// Without a dot, for example "123", the cell gets a new style with format "0" that
			// copies alignment, font, fill and borders, so it shows as an integer.
			if (value.indexOf(".") == -1) {
				XSSFDataFormat format = workbook.createDataFormat();
				XSSFCellStyle cellstyle = workbook.createCellStyle();
				cellstyle.setDataFormat(format.getFormat("0"));

				cellstyle.setAlignment(cell.getCellStyle().getAlignment());
				cellstyle.setVerticalAlignment(cell.getCellStyle()
						.getVerticalAlignment());
				cellstyle.setFont(workbook.getFontAt(cell.getCellStyle()
						.getFontIndex()));
				// A foreground colour of 0 is not copied.
				if (cell.getCellStyle().getFillForegroundColor() != 0) {
					cellstyle.setFillForegroundColor(cell.getCellStyle()
							.getFillForegroundColor());
				}
				cellstyle.setFillPattern(cell.getCellStyle().getFillPattern());
				cellstyle.setBorderBottom(cell.getCellStyle().getBorderBottom());
				cellstyle.setBorderLeft(cell.getCellStyle().getBorderLeft());
				cellstyle.setBorderTop(cell.getCellStyle().getBorderTop());
				cellstyle.setBorderRight(cell.getCellStyle().getBorderRight());
				cell.setCellStyle(cellstyle);
			}
		} catch (Exception e) {
			// Non-numeric text is written as a string.
			cell.setCellValue(value);
		}

	}

	/*
	 * 在starRow之后插入rows行，复制自firstRow开始的rows行（索引从0开始）
	 */
	public void insertRow(XSSFSheet sheet2, int firstRow, int starRow, int rows) {
		/**
		 * 记录每个表格累计插入的行数
		 */
		for (Integer key : map.keySet()) {
			// Every registered table's count grows, not just the current one.
			map.put(key, map.get(key) + rows);
		}

		try {
			sheet2.shiftRows(starRow + 1, sheet2.getLastRowNum(), rows, true,
					false);
		} catch (Exception e) {
			// On any shift failure, an empty row is appended after the last row and the shift is
			// retried once; a second failure propagates.
			sheet2.createRow(sheet2.getLastRowNum() + 1);
			sheet2.shiftRows(starRow + 1, sheet2.getLastRowNum(), rows, true,
					false);
			e.printStackTrace();
		}

		// Starting one lower and adding one each pass writes copy i to row starRow + 1 + i from
		// source row firstRow + i. Example: firstRow 5, starRow 6, rows 2 copies row 5 → 7 and 6 →
		// 8.
		starRow = starRow - 1;
		for (int i = 0; i < rows; i++) {
			XSSFRow sourceRow = null;
			XSSFRow targetRow = null;
			XSSFCell sourceCell = null;
			XSSFCell targetCell = null;
			starRow = starRow + 1;
			sourceRow = sheet2.getRow(firstRow + i);
			targetRow = sheet2.createRow(starRow + 1);
			targetRow.setHeight(sourceRow.getHeight());
			for (short m = sourceRow.getFirstCellNum(); m < sourceRow
					.getLastCellNum(); m++) {
				sourceCell = sourceRow.getCell(m);
				targetCell = targetRow.createCell(m);
				if (sourceCell != null) {
					//合并处理
					CellRangeAddress range = getMergeCells(sourceRow.getRowNum(),
							m);
					// A merged region starting at the source cell is recreated on the target row
					// with the same columns but only one row tall.
					if (range != null)
						sheet.addMergedRegion(new CellRangeAddress(targetRow.getRowNum(),
								targetRow.getRowNum(), range.getFirstColumn(), range.getLastColumn()));

					XSSFCellStyle cellstyle = workbook.createCellStyle();
					cellstyle.setAlignment(sourceCell.getCellStyle()
							.getAlignment());
					cellstyle.setFont(workbook.getFontAt(sourceCell
							.getCellStyle().getFontIndex()));
					cellstyle.setFillBackgroundColor(sourceCell.getCellStyle()
							.getFillBackgroundColor());
					cellstyle.setFillForegroundColor(sourceCell.getCellStyle()
							.getFillForegroundColor());
					cellstyle.setFillPattern(sourceCell.getCellStyle()
							.getFillPattern());
					cellstyle.setBorderBottom(sourceCell.getCellStyle()
							.getBorderBottom());
					cellstyle.setBorderLeft(sourceCell.getCellStyle()
							.getBorderLeft());
					cellstyle.setBorderTop(sourceCell.getCellStyle()
							.getBorderTop());
					cellstyle.setBorderRight(sourceCell.getCellStyle()
							.getBorderRight());

					// The target ends up with the source cell's own style, so source and copy
					// share one style object.
					cellstyle = sourceCell.getCellStyle();
					targetCell.setCellStyle(cellstyle);
					targetCell.setCellType(sourceCell.getCellType());
					if (sourceCell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC)
						targetCell.setCellValue(sourceCell.getNumericCellValue());
					else if (sourceCell.getCellType() == XSSFCell.CELL_TYPE_BOOLEAN)
						targetCell.setCellValue(sourceCell.getBooleanCellValue());
					else if (sourceCell.getCellType() == XSSFCell.CELL_TYPE_FORMULA) {
						// 公式中指向被复制各行的引用随复制的行下移
						int si = workbook.getSheetIndex(sheet2);
						XSSFEvaluationWorkbook fpb = XSSFEvaluationWorkbook.create(workbook);
						Ptg[] ptgs = FormulaParser.parse(sourceCell.getCellFormula(), fpb, FormulaType.CELL, si);
						// References inside the copied rows move by the copy distance; others
						// stay. Example: source row 5, target row 7, so a formula on A6 becomes
						// A8.
						FormulaShifter.createForRowShift(si, sheet2.getSheetName(), firstRow, firstRow + rows - 1,
								targetRow.getRowNum() - sourceRow.getRowNum()).adjustFormula(ptgs, si);
						targetCell.setCellFormula(FormulaRenderer.toFormulaString(fpb, ptgs));
					} else
						targetCell.setCellValue(sourceCell.getStringCellValue());
				}
			}
		}
	}

	// 输入对象
	@Override
	public void setInput(ActionContent input) {
		LogUtils.error(input.toJson());
		// Must be called before write; replaceSheet returns at once while input is null.
		this.input = input;
	}

	// 添加Sheet
	@Override
	public void addSheet(String newSheetName) {
		try {
			// Copies sheet 0 into a new sheet appended last. Called before write, so the copy
			// still holds placeholders and write fills it like the other sheets.
			XSSFSheet oldsheet = workbook.getSheetAt(0);
			XSSFSheet newsheet = workbook.createSheet();
			CellRangeAddress region = null;
			XSSFRow row = null;
			XSSFRow newrow = null;
			XSSFCell oldcell = null;
			XSSFCell newcell = null;
			workbook.setSheetName(workbook.getNumberOfSheets() - 1, newSheetName);
			
			// Merged regions are copied with the same addresses.
			for (int i = 0; i < oldsheet.getNumMergedRegions(); i++) {
				region = oldsheet.getMergedRegion(i);
				newsheet.addMergedRegion(region);
			}
			
			// 标写每一行的每一列
			for (int rownum = -1; rownum < oldsheet.getLastRowNum(); rownum++) {
				// rownum runs from -1, so rows 0 through getLastRowNum are read; missing rows are
				// not created.
				row = oldsheet.getRow(rownum + 1);
				if (row != null) {
					newrow = newsheet.createRow(rownum + 1);
					newrow.setHeight(row.getHeight());
					for (int i = 0; i < row.getLastCellNum(); i++) {
						oldcell = row.getCell((short) i);

						// 设置列的宽
						int colnumwidth = oldsheet.getColumnWidth((short) i);
						// Width and hidden flag are set per column of each copied row, so columns
						// beyond every row's last cell keep their defaults.
						newsheet.setColumnWidth((short) i, (short) colnumwidth); // 列的大小
						newsheet.setColumnHidden(i, oldsheet.isColumnHidden(i));

						if (oldcell != null) {
							newcell = newrow.createCell((short) i);
							// 复制样式
							XSSFCellStyle cellstyle = workbook.createCellStyle();
							// Each copied cell gets its own new style cloned from the source
							// style.
							cellstyle.cloneStyleFrom(oldcell.getCellStyle());
							newcell.setCellStyle(cellstyle);

							// 填充数据
							copyCellValue(oldcell, newcell);

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从外部xlsx文档复制Sheet 到当前
	@Override
	public void addSheet(String FileName, String oldSheetName, int oldIndex,String newSheetName, int newIndex) {
		try {
			File f = new File(FileName);
			// A missing file silently adds no sheet.
			if (!f.exists())
				return;

			XSSFWorkbook oldWorkbook;
			try (InputStream in = new FileInputStream(f)) {
				oldWorkbook = new XSSFWorkbook(in);
			}
			if (oldSheetName == null)
				oldSheetName = oldWorkbook.getSheetName(oldIndex);
			XSSFSheet oldsheet = oldWorkbook.getSheet(oldSheetName);
			XSSFSheet newsheet = workbook.createSheet();
			CellRangeAddress region = null;
			XSSFRow row = null;
			XSSFRow newrow = null;
			XSSFCell oldcell = null;
			XSSFCell newcell = null;
			if (newSheetName == null)
				newSheetName = oldSheetName;
			workbook.setSheetName(workbook.getSheetIndex(newsheet), newSheetName);
			// Moves the new sheet to newIndex, shifting the following sheets right.
			workbook.setSheetOrder(newSheetName, newIndex);
			for (int i = 0; i < oldsheet.getNumMergedRegions(); i++) {
				region = oldsheet.getMergedRegion(i);
				newsheet.addMergedRegion(region);
			}

			// 标写每一行的每一列
			for (int rownum = -1; rownum < oldsheet.getLastRowNum(); rownum++) {
				row = oldsheet.getRow(rownum + 1);
				if (row != null) {
					newrow = newsheet.createRow(rownum + 1);
					newrow.setHeight(row.getHeight());
					for (int i = 0; i < row.getLastCellNum(); i++) {
						oldcell = row.getCell((short) i);

						// 设置列的宽
						if (rownum == 1) {
							// Widths are copied only while reading source row index 2, and only
							// for columns that row reaches.
							int colnumwidth = oldsheet.getColumnWidth((short) i);
							newsheet.setColumnWidth((short) i,
									(short) colnumwidth); // 列的大小
						}
						if (oldcell != null) {
							newcell = newrow.createCell((short) i);
							// 复制样式
							newcell.setCellType(XSSFCell.CELL_TYPE_STRING);
							XSSFCellStyle cellstyle = workbook.createCellStyle();
							cellstyle.setAlignment(oldcell.getCellStyle().getAlignment());
							cellstyle.setFillBackgroundColor(oldcell.getCellStyle().getFillBackgroundColor());
							cellstyle.setFillForegroundColor(oldcell.getCellStyle().getFillForegroundColor());
							// cloneStyleFrom copies the whole source style, overriding the three
							// settings above; fill pattern and borders are then set again from the
							// same source.
							cellstyle.cloneStyleFrom(oldcell.getCellStyle());
							cellstyle.setFillPattern(oldcell.getCellStyle().getFillPattern());
							cellstyle.setBorderBottom(oldcell.getCellStyle().getBorderBottom());
							cellstyle.setBorderLeft(oldcell.getCellStyle().getBorderLeft());
							cellstyle.setBorderTop(oldcell.getCellStyle().getBorderTop());
							cellstyle.setBorderRight(oldcell.getCellStyle().getBorderRight());
							newcell.setCellStyle(cellstyle);

							// 填充数据
							copyCellValue(oldcell, newcell);
						}
					}
				}
			}
			// The source workbook is only read, so closing it leaves the copied sheet intact.
			oldWorkbook.close();
		} catch (Exception e) {
			// Failures are rethrown unchecked, unlike the single-argument addSheet, which only
			// prints them.
			throw new RuntimeException(e);
		}
	}
	
	// 复制单元格的值
	private void copyCellValue(XSSFCell oldcell, XSSFCell newcell) {
		// Numeric, boolean and formula cells keep their type; the formula text is copied without
		// shifting. Any other type becomes a string, "" unless the source held text.
		String value = "";
		if (oldcell.getCellType() == XSSFCell.CELL_TYPE_STRING)
			value = oldcell.getStringCellValue();
		if (oldcell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC)
			newcell.setCellValue(oldcell.getNumericCellValue());
		else if (oldcell.getCellType() == XSSFCell.CELL_TYPE_BOOLEAN)
			newcell.setCellValue(oldcell.getBooleanCellValue());
		else if (oldcell.getCellType() == XSSFCell.CELL_TYPE_FORMULA)
			newcell.setCellFormula(oldcell.getCellFormula());
		else
			newcell.setCellValue(value);
	}

	/**
	 * Matches only a region whose top-left corner is the given cell; a cell inside a region but
	 * not at its corner yields null.
	 */
	private CellRangeAddress getMergeCells(int row, int col) {
		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			CellRangeAddress region = sheet.getMergedRegion(i);
			if (region.getFirstRow() == row && region.getFirstColumn() == col) {
				return region;
			}
		}
		return null;
	}

	/**
	 * True for any cell inside any merged region of the current sheet.
	 */
	private boolean isMergeCells(int row, int col) {
		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			CellRangeAddress region = sheet.getMergedRegion(i);
			if (region.isInRange(row, col)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void save() {
		// Writes the workbook as it stands, without any placeholder replacement.
		if (out == null)
			return;
		try {
			workbook.write(out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void write() {
		try {
			for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
				// Every sheet, including those added by addSheet, is replaced before the single
				// write.
				replaceSheet(i);
			}
			if (out != null)
				workbook.write(out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() {
		try {
			// Both the workbook and the output stream are closed; errors are printed, not thrown.
			workbook.close();
			if (out != null)
				out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void repairMerge() {
		// Walks backwards so that removing region i only shifts regions already checked. A region
		// is removed when a later one contains any of its corners. Example: A5:A6 followed by
		// A5:A8 drops A5:A6.
		for (int i = sheet.getNumMergedRegions() - 1; i > -1 ; i--) {
			CellRangeAddress region = sheet.getMergedRegion(i);
			if(isRepeat(i+1, region)){
				//判断是否重复，是则移除。
				sheet.removeMergedRegion(i);
			}
		}
	}

	private boolean isRepeat(int index, CellRangeAddress source){
		for (int i = index; i < sheet.getNumMergedRegions(); i++) {
			CellRangeAddress region = sheet.getMergedRegion(i);
			// Only the four corners are tested, so a later region covering just the middle of
			// source does not count.
			if (region.isInRange(source.getFirstRow(), source.getFirstColumn()))
				return true;
			if (region.isInRange(source.getFirstRow(), source.getLastColumn()))
				return true;
			if (region.isInRange(source.getLastRow(), source.getFirstColumn()))
				return true;
			if (region.isInRange(source.getLastRow(), source.getLastColumn()))
				return true;
		}
		return false;
	}
	
	/**
	 * Runs the template on a sample list of five records, each holding a nested list of three,
	 * plus single values. It also adds one sheet copy, then writes and closes.
	 */
	public static void main(String[] args) {
		try {
			ExcelTemplatePoi el = new ExcelTemplatePoi2();
			el.setInputFile("/Users/sampleuser/Desktop/出口货物报关单-带背景.xlsx");
			el.setOutputSream(new FileOutputStream(new File("/Users/sampleuser/Desktop/output.xlsx")));
			ActionContent input = new ActionContent();
			JList group = new JList();
			for (int i = 0; i < 5; i++) {
				JObject obj = new JObject();
				obj.put("title", "标题:" + i);
				obj.put("total", i);
				obj.put("goodsNameEN", "√");
				obj.put("distrApply", "2.123");
				
				JList rs = new JList();
				for (int j = 0; j < 3; j++) {
					JObject obj2 = new JObject();
					obj2.put("goodsSpec", "a:" + i);
					obj2.put("a", "a:" + i);
					obj2.put("b", "中文:" + i);
					rs.addJObject(obj2);
				}
				obj.put("rs", rs);
				group.addJObject(obj);
			}
			input.setParam("detail", group);
			input.setParam("companyName", "1.0000");
			input.setParam("companyNameEN", "sample& goods inc;");
			input.setParam("portNo", "123");
			input.setParam("title", "测试");
			el.setInput(input);
			el.addSheet("123");
			el.write();
			el.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
