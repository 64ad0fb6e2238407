package com.dordenia.tool.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.tool.zip.model.ODecompressModel;

/**
 * Z1: the zip tool's model lists a password-protected zip and extracts all of it or one entry
 * with the password; a wrong password and a damaged archive are refused.
 */
class DecompressModelTest {

	@TempDir
	Path dir;

	private File passwordZip() throws Exception {
		File a = dir.resolve("a.txt").toFile();
		Files.writeString(a.toPath(), "first");
		File b = dir.resolve("b.txt").toFile();
		Files.writeString(b.toPath(), "second");
		ZipParameters params = new ZipParameters();
		params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		params.setEncryptFiles(true);
		params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		params.setPassword("secret");
		File zip = dir.resolve("locked.zip").toFile();
		new ZipFile(zip).addFiles(new ArrayList<File>(Arrays.asList(a, b)), params);
		return zip;
	}

	@Test
	void passwordZipIsListedAndExtracted() throws Exception {
		ODecompressModel model = new ODecompressModel();
		model.setFilepath(passwordZip().getPath());
		assertEquals(1, model.openFile(""));
		assertTrue(model.isIsEncrypted());
		assertEquals(2, model.getData().length);

		File all = dir.resolve("all").toFile();
		List<File> files = model.extractFile(null, null, all.getPath(), "secret");
		assertEquals(2, files.size());
		assertTrue(files.stream().anyMatch(f -> f.getName().equals("b.txt")));

		File one = dir.resolve("one").toFile();
		files = model.extractFile(null, Arrays.asList("a.txt"), one.getPath(), "secret");
		assertEquals(1, files.size());
		assertEquals("first", Files.readString(files.get(0).toPath()));
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		ODecompressModel model = new ODecompressModel();
		model.setFilepath(passwordZip().getPath());
		assertEquals(1, model.openFile(""));
		assertThrows(ZipException.class,
				() -> model.extractFile(null, null, dir.resolve("out").toString(), "wrong"));
	}

	@Test
	void damagedArchiveIsNotOpened() throws Exception {
		File zip = dir.resolve("damaged.zip").toFile();
		Files.write(zip.toPath(), new byte[] { 'P', 'K', 3, 4, 20, 0, 0, 0, 8, 0, 1, 2, 3 });
		ODecompressModel model = new ODecompressModel();
		model.setFilepath(zip.getPath());
		assertEquals(4, model.openFile(""));
	}
}
