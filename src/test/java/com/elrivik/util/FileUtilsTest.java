/*
 * Tests of the FileUtils helpers: listing a folder's tree into entries, building the relative name
 * that is sent, tidying paths, and formatting decimals. Listing returns folders before their
 * files, with type strings that must be the same String instances as the literals, because callers
 * compare them with ==. Decimal formatting is checked under a German default locale, so the result
 * must not depend on the locale.
 */
package com.elrivik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listFolderFilesGivesEachFolderBeforeItsFilesWithTheTypesMainActivityCompares() throws Exception {
		File root = tmp.newFolder("Pics");
		File sub = new File(root, "sub");
		sub.mkdir();
		new File(sub, "a.jpg").createNewFile();

		// Pics holds sub, which holds a.jpg, so the list has exactly two entries, and the folder
		// comes first.
		ArrayList<FileEntry> entries = FileUtils.listFolderFiles(root.getPath());

		assertEquals(2, entries.size());
		assertEquals(sub.getAbsolutePath(), entries.get(0).path);
		// MainActivity.refreshSelectedList compares with ==
		assertSame("0", entries.get(0).type);
		assertSame("1", entries.get(1).type);
		// the name sent is relative to the picked folder's parent
		String name = entries.get(1).path.replace(root.getParent(), "");
		// Removing the parent leaves "/Pics/sub/a.jpg"; toRelativeName drops the leading slash.
		assertEquals("Pics/sub/a.jpg", FileUtils.toRelativeName(name));
		// A folder that does not exist yields an empty list, not null or an exception.
		assertTrue(FileUtils.listFolderFiles(new File(root, "missing").getPath()).isEmpty());
	}

	@Test
	public void pathsAndDecimals() {
		// Double slashes are merged and a trailing slash is dropped, but the root "/" on its own
		// stays as it is.
		assertEquals("/sdcard/Music", FileUtils.normalizePath("/sdcard//Music/"));
		assertEquals("/", FileUtils.normalizePath("/"));
		assertEquals("/sdcard/ElriVik/", FileUtils.toDirectoryPath("/sdcard/ElriVik"));
		Locale before = Locale.getDefault();
		// German formatting would use a comma, so expecting "." shows formatDecimal ignores the
		// default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			// the choosers show "less than 1 MB" for exactly "0.00"
			assertEquals("0.00", FileUtils.formatDecimal(4000 / 1024.0 / 1024.0));
			assertEquals("1.50", FileUtils.formatDecimal(1.5));
		} finally {
			// Puts back the earlier locale so later tests are not affected by this change.
			Locale.setDefault(before);
		}
	}
}
