/*
 * Checks two file filters against a temporary folder. DirectoryFilter keeps only directories, even
 * one named like a text file. FileNameFilter matches a name fragment anywhere in the name.
 */
package jvc.util.io;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFilterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void filters() throws Exception {
		tmp.newFolder("sub.txt");
		tmp.newFile("a.txt");
		tmp.newFile("b.log");
		tmp.newFile("report_a.txt");
		File[] dirs = tmp.getRoot().listFiles(new DirectoryFilter());
		assertEquals(1, dirs.length);
		assertEquals("sub.txt", dirs[0].getName());
		String[] names = tmp.getRoot().list(new FileNameFilter("a.t"));
		Arrays.sort(names);
		assertArrayEquals(new String[] { "a.txt", "report_a.txt" }, names);
	}
}
