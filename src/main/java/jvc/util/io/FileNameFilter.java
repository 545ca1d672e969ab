package jvc.util.io;

import java.io.File;
import java.io.FilenameFilter;

public class FileNameFilter implements FilenameFilter {
	String afn;

	public FileNameFilter(String afn) {
		this.afn = afn;
	}

	@Override
	public boolean accept(File dir, String name) {
		if (name.indexOf(afn) != (-1))
			return true;
		else
			return false;
	}
}
