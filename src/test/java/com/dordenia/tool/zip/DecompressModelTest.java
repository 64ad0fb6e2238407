/*
 * Tests ODecompressModel on archives built in a temp directory: an encrypted zip made with zip4j,
 * small RAR files assembled byte by byte, and a zip cut short. Each test sets the file path first,
 * then calls openFile, and only then lists with getData or extracts with extractFile. For
 * extractFile, a null entry list means every entry and the last argument is the password. Results
 * are checked through the names and contents of the returned files.
 */
package com.dordenia.tool.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.tool.zip.model.ODecompressModel;

/**
 * The zip tool's model lists a password-protected zip and a rar and extracts all of them or
 * one entry; a wrong password and a damaged archive are refused.
 */
class DecompressModelTest {

	@TempDir
	Path dir;

	private File passwordZip() throws Exception {
		File a = dir.resolve("a.txt").toFile();
		Files.writeString(a.toPath(), "first");
		File b = dir.resolve("b.txt").toFile();
		Files.writeString(b.toPath(), "second");
		// Both files are deflated under zip4j's standard zip encryption with the password
		// "secret".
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
		// openFile is given an empty password and still returns 1, so the entries can be listed
		// before the password is known; the wrong-password test relies on this too.
		assertEquals(1, model.openFile(""));
		assertTrue(model.isIsEncrypted());
		assertEquals(2, model.getData().length);

		File all = dir.resolve("all").toFile();
		// A null entry list extracts everything, here a.txt and b.txt, into all/.
		List<File> files = model.extractFile(null, null, all.getPath(), "secret");
		assertEquals(2, files.size());
		assertTrue(files.stream().anyMatch(f -> f.getName().equals("b.txt")));

		File one = dir.resolve("one").toFile();
		// Naming "a.txt" extracts just that file, whose text reads back as "first".
		files = model.extractFile(null, Arrays.asList("a.txt"), one.getPath(), "secret");
		assertEquals(1, files.size());
		assertEquals("first", Files.readString(files.get(0).toPath()));
	}

	/** A RAR block: CRC16 (low half of the CRC32 of the rest), type, flags, size, body. */
	private static byte[] rarBlock(int type, int flags, byte[] body) {
		// The CRC covers type, flags, size and body, which is five bytes plus the body. The size
		// field counts the whole block including the 2 CRC bytes, so an empty body gives a 7-byte
		// block whose size field is 7.
		ByteBuffer rest = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		rest.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
		CRC32 crc = new CRC32();
		crc.update(rest.array());
		// Casting to short keeps the low 16 bits of the CRC32, which are written little-endian
		// ahead of the rest.
		return ByteBuffer.allocate(7 + body.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) crc.getValue())
				.put(rest.array()).array();
	}

	/** A RAR (2.0 format) holding the given files stored, uncompressed. */
	private File rar(String... nameAndText) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The fixed 7-byte signature comes first, then one block with a 6-byte zero body, before
		// any entry.
		out.write(new byte[] { 'R', 'a', 'r', '!', 0x1a, 0x07, 0x00 });
		out.write(rarBlock(0x73, 0, new byte[6]));
		for (int i = 0; i < nameAndText.length; i += 2) {
			// A name ending in "/" is a folder entry.
			int folder = nameAndText[i].endsWith("/") ? 0xE0 : 0;
			// The trailing slash is dropped, so "docs/" is stored as "docs" and only the flag
			// marks it as a folder.
			byte[] name = nameAndText[i].replaceAll("/$", "").getBytes(StandardCharsets.US_ASCII);
			byte[] data = nameAndText[i + 1].getBytes(StandardCharsets.US_ASCII);
			CRC32 crc = new CRC32();
			crc.update(data);
			// The nine fixed fields take 4+4+1+4+4+1+1+2+4 = 25 bytes, followed by the name. The
			// data length is written twice, and a zero byte comes before the CRC32 of the data.
			ByteBuffer head = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
			head.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue()).putInt(0x5A8E3100)
					.put((byte) 20).put((byte) 0x30).putShort((short) name.length).putInt(0x20).put(name);
			out.write(rarBlock(0x74, 0x8000 | folder, head.array()));
			// The entry's bytes follow its block unchanged, uncompressed.
			out.write(data);
		}
		// A closing block with an empty body ends the archive.
		out.write(rarBlock(0x7b, 0x4000, new byte[0]));
		File rar = dir.resolve("box.rar").toFile();
		Files.write(rar.toPath(), out.toByteArray());
		return rar;
	}

	@Test
	void rarIsListedAndExtracted() throws Exception {
		ODecompressModel model = new ODecompressModel();
		// The entries are given as name and text pairs, so the array always holds an even number
		// of strings.
		model.setFilepath(rar("readme.txt", "hello from the rar", "data.txt", "second").getPath());
		assertEquals(1, model.openFile(""));
		assertEquals(2, model.getData().length);
		// The RAR has no password, so null is passed.
		List<File> files = model.extractFile(null, Arrays.asList("data.txt"), dir.resolve("r").toString(), null);
		assertEquals(1, files.size());
		assertEquals("second", Files.readString(files.get(0).toPath()));
		files = model.extractFile(null, null, dir.resolve("r2").toString(), null);
		assertEquals(2, files.size());
	}

	@Test
	void rarFolderAndItsFileAreExtracted() throws Exception {
		ODecompressModel model = new ODecompressModel();
		model.setFilepath(rar("docs/", "", "docs/a.txt", "inside").getPath());
		assertEquals(1, model.openFile(""));
		// Extracting everything must return the folder's file first, with its text "inside".
		List<File> files = model.extractFile(null, null, dir.resolve("f").toString(), null);
		assertEquals("inside", Files.readString(files.get(0).toPath()));
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		ODecompressModel model = new ODecompressModel();
		model.setFilepath(passwordZip().getPath());
		assertEquals(1, model.openFile(""));
		// Opening succeeds, and the wrong password fails only at extraction, with zip4j's
		// ZipException.
		assertThrows(ZipException.class,
				() -> model.extractFile(null, null, dir.resolve("out").toString(), "wrong"));
	}

	@Test
	void damagedArchiveIsNotOpened() throws Exception {
		File zip = dir.resolve("damaged.zip").toFile();
		// Thirteen bytes that begin like a zip entry and then stop; openFile gives 4 instead of 1.
		Files.write(zip.toPath(), new byte[] { 'P', 'K', 3, 4, 20, 0, 0, 0, 8, 0, 1, 2, 3 });
		ODecompressModel model = new ODecompressModel();
		model.setFilepath(zip.getPath());
		assertEquals(4, model.openFile(""));
	}
}
