/*
 * File filter that keeps only directories, for use with File.listFiles.
 */
package jvc.util.io;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFilter implements FileFilter {
	public DirectoryFilter()
	{
	}

	public boolean accept(File file)
	{
		return file.isDirectory();
	}
}
