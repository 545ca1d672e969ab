/*
 * Base for filling Excel templates. A caller sets the template path, then setOutputSream(os) opens
 * that file and passes the stream to the subclass's two-argument version. The file is closed as
 * soon as that call returns, so the subclass must finish reading the template inside it. The other
 * abstract methods take the input values and the sheet, write and save steps.
 */
package jvc.util.report;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jvc.web.action.ActionContent;

/**
 * Excel模板填充的基类：子类读模板、替换$$参数并写出
 */
public abstract class ExcelTemplatePoi {
	private String InputFile;

	public void setInputFile(String inputFile) {
		InputFile = inputFile;
	}

	// 打开模板文件，交给子类读入
	public void setOutputSream(OutputStream os) throws Exception {
		try (InputStream in = new FileInputStream(InputFile)) {
			setOutputSream(os, in);
		}
	}

	public abstract void setOutputSream(OutputStream os, InputStream is) throws Exception;

	public abstract void setInput(ActionContent input);

	public abstract void replaceSheet(int index);

	public abstract void addSheet(String newSheetName);

	// 从外部xlsx文档复制Sheet
	public abstract void addSheet(String FileName, String oldSheetName, int oldIndex, String newSheetName, int newIndex);

	public abstract void write();

	public abstract void save();

	public abstract void close();
}
