/*
 * Checks that a FileListTableFilter limited to the csv format keeps folders and .csv files and
 * drops other files, whether it gets a FileItem or a plain File. The files are made in a JUnit
 * temporary folder, so each directory flag comes from the real disk.
 */
package com.dordenia.app.contacts;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.app.explorer.percept.apputil.FileListTableFilter;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;

/** The CSV import's file window (SelectCsvFileFrame) keeps folders and .csv files of the local disk. */
class ContactsCsvFileFilterTest {

	@Test
	void importWindowListsFoldersAndCsvFilesOnly(@TempDir Path dir) throws Exception {
		FileListTableFilter filter = new FileListTableFilter();
		// With csv as the only format, the .txt file in the same folder must be refused.
		filter.setDformat(Arrays.asList("csv"));
		File sub = Files.createDirectory(dir.resolve("sub")).toFile();
		File csv = Files.createFile(dir.resolve("imp.csv")).toFile();
		File txt = Files.createFile(dir.resolve("notes.txt")).toFile();
		assertTrue(filter.filterData(item(sub)), "a folder can be opened");
		assertTrue(filter.filterData(item(csv)));
		assertFalse(filter.filterData(item(txt)));
		// A bare File must be judged just as the FileItem that wraps it.
		assertTrue(filter.filterData(sub));
		assertFalse(filter.filterData(txt));
	}

	private static FileItem item(File f) {
		// The directory flag is read from disk, so the file must exist before this call.
		return new FileItem(f.getName(), null, f, f.getPath(), f.isDirectory(), DataSource.System, null, null);
	}
}
