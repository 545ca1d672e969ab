/*
 * Filename filter accepting any name that contains the given text anywhere, case-sensitively; an
 * empty text matches every name.
 */
package jvc.util.io;

import java.io.File;
import java.io.FilenameFilter;

public class FileNameFilter implements FilenameFilter {
	String namePart;

	public FileNameFilter(String namePart) {
		this.namePart = namePart;
	}

	@Override
	public boolean accept(File dir, String name) {
		if (name.indexOf(namePart) != (-1))
			return true;
		else
			return false;
	}
}
