/*
 * Packs and unpacks a zipped page archive (".htmlx") for an editor panel. loadFile unzips the
 * archive into a temp folder named after it, finds the .html file there, wraps its body in a
 * margin-top-0 paragraph, and hands the text to the editor. createHtmlxFile does the reverse: it
 * wraps bare text in a page skeleton, copies local pictures into the folder under generated names,
 * rewrites their src to relative paths, writes the page and zips the folder. The fields srcTemp,
 * zipFilePath and tempHtmlFile carry state from load to save, so loadFile runs before
 * createHtmlxFile when an existing archive is edited; deleteTempFile removes the folders recorded
 * along the way.
 */
package com.dordenia.tool.html.util;

import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.OHtmlEditorPanel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.html.HTMLDocument;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlFileUtils {

	protected static Logger logger = OriLog
			.getLogger(HtmlFileUtils.class);

	/**
	 * Prefix of every packed picture's src, "./" or ".\" by platform; parseImgUri skips sources
	 * starting with it, so already packed pictures are not copied again.
	 */
	public static final String RELATIVE_PATH = "." + File.separator;

	private OHtmlEditorPanel editor;

	/**
	 * Folder of this instance, named by its construction time in milliseconds; it is used when no
	 * archive was loaded.
	 */
	private String tempFilePath;

	/**
	 * Page file that saveText overwrites; set by loadFile, otherwise created in tempFilePath on
	 * the first save.
	 */
	private File tempHtmlFile;

	/**
	 * Archive a save writes back to; null or empty makes createHtmlxFile build a new timestamped
	 * archive instead.
	 */
	private String zipFilePath;

	/**
	 * Folder that is zipped on save: the unpacked archive's folder, or tempFilePath when nothing
	 * was loaded.
	 */
	private String srcTemp;

	/**
	 * Folders for deleteTempFile; the same path may be added more than once, and later entries are
	 * skipped once it is gone.
	 */
	private List<String> tempFiles;

	// a picture already packed into srcTemp, by the path it was inserted from: a later save names it again
	private Map<String, String> packedImages = new HashMap<String, String>();

	public HtmlFileUtils(OHtmlEditorPanel editor) {
		this.editor = editor;
		init();
	}

	private void init() {
		tempFilePath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA
				+ String.valueOf(System.currentTimeMillis()) + File.separator;
		tempFiles = new ArrayList<String>();
	}

	public String loadFile(String filePath) {
		File htmlxFile = new File(filePath);
		if (!htmlxFile.exists()) {
			logger.error("loading file（.htmlx) is not exist!");
			return "";
		}
		zipFilePath = filePath;
		String htmlxName = htmlxFile.getName();
		// Folder name is the file name up to its first dot, so "notes.v2.htmlx" unpacks into
		// "notes".
		srcTemp = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA
				+ htmlxName.substring(0, htmlxName.indexOf("."));
		tempFiles.add(srcTemp);
		String htmlText = "";

		// Files left from an earlier unpack are removed first so they are not zipped back in;
		// File.delete does not remove a subfolder that still holds files.
		File files = new File(srcTemp);
		if (files.exists()) {
			for (File f : files.listFiles()) {
				f.delete();
			}
		}

		try {
			ZipUtils.unZipFiles(srcTemp + "/", filePath);
			// the page names its pictures relative to the folder it is unpacked into
			((HTMLDocument) editor.getTextPane().getDocument()).setBase(files.toURI().toURL());
		} catch (Exception ex) {
			// nothing is loaded, so a later save does not zip a blank page over the file
			logger.error("unzip file failed!", ex);
			zipFilePath = null;
			return "";
		}

		// An archive that unpacks to nothing gets a blank page with a millisecond name, which
		// becomes tempHtmlFile so a later save overwrites it.
		File[] listFiles = files.listFiles();
		if (listFiles.length == 0) {
			htmlText = "<html> <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"> <style type=\"text/css\"></style></head><body></body></html>";
			File newFile = new File(files.getAbsolutePath() + File.separator
					+ String.valueOf(System.currentTimeMillis()) + ".html");
			OutputStreamWriter out = null;
			try {
				out = new OutputStreamWriter(new FileOutputStream(newFile),
						"UTF-8");
				BufferedWriter buffer = new BufferedWriter(out);
				buffer.write(htmlText);
				buffer.flush();
				buffer.close();
			} catch (Exception ex) {
				logger.error("reading file failed!", ex);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ex) {
						logger.error("closed write file stream failed!", ex);
					}
				}
			}
			try {
				tempHtmlFile = newFile;
				editor.setDocumentText(htmlText);
			} catch (Exception ex) {
				logger.error("load file failed!", ex);
			}
		} else {
			// A file counts as the page when everything after its first dot is exactly "html":
			// "page.html" matches, "a.b.html" does not. If several match, the last one listed is
			// left in the editor and in tempHtmlFile.
			for (File file : listFiles) {
				String filename = file.getName();
				if (filename.substring(filename.indexOf(".") + 1,
						filename.length()).equals("html")) {
					htmlText = readText(file);
					// The marker check keeps the paragraph from being added twice, and the wrapped
					// text is written back so the unpacked copy matches the editor.
					if (!htmlText.contains("<p style=\"margin-top: 0\">")) {
						htmlText = htmlText.replace("<body>",
								"<body><p style=\"margin-top: 0\">");
						htmlText = htmlText.replace("</body>", "</p></body>");
						writeText(file, htmlText);
					}
					try {
						tempHtmlFile = file;
						editor.setDocumentText(htmlText);
					} catch (Exception ex) {
						logger.error("load file failed!", ex);
					}
				}
			}
		}
		return htmlText;
	}

	public String createHtmlxFile(String htmlText) {
		if (htmlText == null) {
			return null;
		}
		// The skeleton is added only when neither tag appears, so "hello" becomes a full page with
		// "hello" in a 12pt font inside the margin-top-0 paragraph.
		if (!htmlText.contains("<html>") && !htmlText.contains("</html>")) {
			htmlText = "<html> <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"> <style type=\"text/css\"></style></head><body><p style=\"margin-top: 0\"> <font style=\"fontSize:12pt\">"
					+ htmlText + "</font></p></body></html>";
		}
		if (!htmlText.contains("<p style=\"margin-top: 0\">")) {
			htmlText = htmlText.replace("<body>",
					"<body>\r\n<p style=\"margin-top: 0\">\r\n");
			htmlText = htmlText.replace("</body>", "\r\n</p>\r\n</body>");
		}
		// Without a loaded archive, the instance's own folder is created and becomes the folder to
		// zip.
		if (srcTemp == null || srcTemp.isEmpty()) {
			srcTemp = tempFilePath;
			File file = new File(srcTemp);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		// Sources are rewritten before the page is saved, so the archive holds every local picture
		// the page names.
		String text = parseImgUri(htmlText);

		saveText(text);
		String zippath = "";
		// A loaded archive is overwritten in place; a zip failure is only logged and the path is
		// still returned.
		if (zipFilePath != null && zipFilePath.length() > 0) {
			try {
				ZipUtils.zipFiles(srcTemp, zipFilePath);
			} catch (Exception ex) {
				logger.error("create zip file(xhtml)", ex);
			}
			zippath = zipFilePath;
		} else {
			// The new archive is "<temp dir>/<millis>.htmlx", built from tempFilePath.
			StringBuilder ret = new StringBuilder();
			ret.append(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
			ret.append(File.separator);
			ret.append(String.valueOf(System.currentTimeMillis()));
			ret.append(".htmlx");
			try {
				ZipUtils.zipFiles(tempFilePath, ret.toString());
			} catch (Exception ex) {
				logger.error("create zip file(xhtml)", ex);
			}
			zippath = ret.toString();
		}
		tempFiles.add(srcTemp);
		// The page file is removed after zipping; because tempHtmlFile keeps its path, the next
		// save recreates it at the same place.
		if (tempHtmlFile != null && tempHtmlFile.exists()) {
			tempHtmlFile.delete();
		}

		logger.log(Priority.INFO, "-------zip file path：" + zippath);
		return zippath;

	}

	/**
	 * Directories are removed with their contents and plain files on their own; null, empty or
	 * missing entries are skipped, and the list is kept.
	 */
	public void deleteTempFile() {
		if (tempFiles == null || tempFiles.isEmpty()) {
			return;
		}
		String tempfilepath;
		for (int i = 0; i < tempFiles.size(); i++) {
			tempfilepath = tempFiles.get(i);
			if (tempfilepath == null || tempfilepath.isEmpty()) {
				continue;
			}
			File tempfile = new File(tempfilepath);
			if (tempfile == null || !tempfile.exists()) {
				continue;
			}
			if (tempfile.isDirectory()) {
				logger.info("deleteTempFile path : " + tempfilepath);
				OFileTool.deleteDirectory(tempfilepath);
			} else {
				logger.info("deleteTempFile path : " + tempfilepath);
				OFileTool.deleteFile(tempfilepath);
			}
		}
	}

	private String parseImgUri(String text) {
		String content = text;
		Document doc = Jsoup.parse(content);
		Elements media = doc.select("img");

		if (media != null && !media.isEmpty()) {
			String filepath;
			for (int i = 0; i < media.size(); i++) {
				Element mediaElement = media.get(i);
				filepath = mediaElement.attr("src");
				if (filepath == null || filepath.trim().isEmpty()) {
					continue;
				}
				if (filepath.trim().contains("http://")
						|| filepath.trim().contains("https://")
						|| filepath.trim().startsWith("www.")) {
					continue;
				}
				// The trim applies only to this check; the replacement works on the untrimmed
				// source.
				if (filepath.trim().startsWith("file:/")) {
					// Only the first "file:/" is removed, so "file:/C:/a.png" becomes "C:/a.png";
					// where paths start with "/", that slash is kept.
					filepath = filepath.replaceFirst("file:/", File.separatorChar == '/' ? "/" : "");
				}
				if (filepath.startsWith(RELATIVE_PATH)) {
					continue;
				}
				File img = new File(filepath);
				// A picture this instance already packed keeps its earlier name instead of being
				// copied again, as long as that file is still in srcTemp.
				String packed = packedImages.get(filepath);
				if (packed != null && new File(srcTemp, packed).exists()) {
					mediaElement.attr("src", RELATIVE_PATH + packed);
				} else if (img != null && img.exists()) {
					// The name is the current time in milliseconds plus the original extension,
					// raised by one until it is free: if "500.png" exists, "501.png" is tried.
					long stamp = System.currentTimeMillis();
					String fileName = String.valueOf(stamp)
							+ "." + OFileTool.getExtensionName(filepath);
					while (new File(srcTemp, fileName).exists()) {
						fileName = String.valueOf(++stamp)
								+ "." + OFileTool.getExtensionName(filepath);
					}
					try {
						File tempfile = new File(srcTemp + File.separator
								+ fileName);
						OFileTool.copyFile(new File(filepath), tempfile);
						mediaElement.attr("src", RELATIVE_PATH + fileName);
						packedImages.put(filepath, fileName);
						// The copy is removed when the JVM exits; by then it has already been
						// zipped.
						tempfile.deleteOnExit();
					} catch (IOException ex) {
						logger.error("insert image failed", ex);
					}
				}
			}
			// jsoup serializes the whole page again, so its formatting replaces the input only
			// when the page has at least one img.
			content = doc.html();
		}
		return content;
	}

	private void saveText(String text) {
		// The first save without a loaded page creates "<millis>.html" in tempFilePath; mkdir
		// creates only that last folder.
		if (tempHtmlFile == null) {
			File dirFile = new File(tempFilePath);
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
			String htmlName = tempFilePath
					+ String.valueOf(System.currentTimeMillis()) + ".html";
			tempHtmlFile = new File(htmlName);
		}

		OutputStreamWriter out = null;
		try {
			if (!tempHtmlFile.exists()) {
				tempHtmlFile.createNewFile();
			}

			out = new OutputStreamWriter(new FileOutputStream(tempHtmlFile),
					"UTF-8");
			BufferedWriter buffer = new BufferedWriter(out);
			buffer.write(text);
			buffer.flush();
			buffer.close();
			tempHtmlFile.deleteOnExit();
		} catch (Exception ex) {
			logger.error("save file failed", ex);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					logger.error("close save file stream failed", ex);
				}
			}
		}
	}

	/**
	 * Overwrites the file with the text in UTF-8; a failure is only logged and the file may be
	 * left partly written.
	 */
	private void writeText(File file, String text) {
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			BufferedWriter buffer = new BufferedWriter(out);
			buffer.write(text);
			buffer.flush();
			buffer.close();
		} catch (Exception ex) {
			logger.error("write text to file error", ex);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					logger.error("close write text stream failed", ex);
				}
			}
		}
	}

	/**
	 * The text is returned with its line terminators. If reading fails,
	 * whatever was read so far is returned.
	 */
	private String readText(File file) {
		String line;
		StringBuilder ret = new StringBuilder();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in, "UTF-8"));
			char[] chars = new char[4096];
			int count;
			while ((count = reader.read(chars)) != -1) {
				ret.append(chars, 0, count);
			}
			reader.close();
		} catch (Exception ex) {
			logger.error("read text from file error", ex);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
					logger.error("close read text stream failed", ex);
				}
			}
		}
		return ret.toString();
	}
}
