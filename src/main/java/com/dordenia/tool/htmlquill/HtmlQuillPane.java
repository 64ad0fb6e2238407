/*
 * Swing panel hosting a browser-based rich-text editor. Content comes from an .html file, a plain
 * string, a .txt file or a zipped .htmlx package, and it is saved back as an .htmlx archive.
 * Loaders validate the path, store the content and working file in the shared model, then queue a
 * load of the local editor page. getData and isDirty send a request to the script side and block
 * for up to five seconds until stateChanged, reached through the model's listener, reports the
 * reply. Saving copies local images beside the HTML, rewrites their src to relative paths and zips
 * the working folder.
 */
package com.dordenia.tool.htmlquill;

import com.dordenia.framework.tool.toolmanager.full.ToolActionEvent;
import com.dordenia.framework.tool.toolmanager.full.ToolActionListener;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.note.HtmlQuillModel;
import com.dordenia.tool.note.HtmlQuillWebPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlQuillPane extends JPanel implements ChangeListener, ToolActionListener {

	private Logger logger = OriLog.getLogger(HtmlQuillPane.class);

	/**
	 * Supplies the corner size, border colour and display level used by this pane.
	 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private HtmlQuillWebPane webPane;
	private HtmlQuillModel model;

	/**
	 * Prefix written into img src for images copied into the package folder. parseImgUri also
	 * skips sources that already start with it.
	 */
	public static final String RELATIVE_PATH = ".\\";
	// 圆角大小
	int cornersize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");

	/**
	 * The locks are static and shared by every pane, but the flags they guard belong to each
	 * instance. A pane woken by another pane's notifyAll rechecks its own flag and waits again.
	 */
	private static final Object saveLock = new Object();
	private static final Object dirtyLock = new Object();

	/**
	 * Set by stateChanged when the save or dirty reply arrives. Reset before each request so that
	 * an earlier reply is not taken for the new one.
	 */
	private boolean saveReplied;
	private boolean dirtyReplied;

	public HtmlQuillPane() {
		model = new HtmlQuillModel();
		webPane = new HtmlQuillWebPane(model);
		this.setLayout(new BorderLayout());
		this.add(webPane, BorderLayout.CENTER);
		// This registration is what lets the model's save and dirty events end the waits in
		// getData and isDirty.
		model.addChangeListener(this);

	}

	/**
	 * 加载本地的html文件
	 * 
	 * @param path
	 * @return
	 */
	public int loadHtml(String path) {

		// Return codes are 0 for valid, 2 for a null path or missing file and 3 for a wrong
		// extension. The code is passed back to the caller unchanged.
		int result = checkHtmlFile(path);

		if (result != 0) {
			logger.error("loading file（.html) is not exist! " + path);
			return result;
		}
		// Deletes the previous working HTML only when it lies in the default temp or unzip folder;
		// a file outside those folders is left in place.
		clearHtml();

		File newFile = new File(path);

		// Read as UTF-8 whatever charset the page itself declares.
		String data = FileUtils.readFromFile(newFile.getAbsolutePath(), "utf-8");

		model.setHtmlFile(newFile);
		model.setData(data);
		// Deferred to the event thread, so the model already holds the file and data when the
		// editor page starts loading.
		SwingUtilities.invokeLater(() -> initWebPane());
		return result;
	}

	/**
	 * 加载html类型的字符串
	 * 
	 * @param htmlText
	 * @return
	 */
	public int loadHtmlText(String htmlText) {
		if (htmlText == null) {
			htmlText = "";
		}
		// Text counts as a full page when it contains either tag; otherwise it is wrapped in a
		// minimal page with a 12pt font. A null string becomes an empty page. Unlike loadText, the
		// fragment is not escaped, so markup inside it stays markup.
		if (!htmlText.contains("<html>") && !htmlText.contains("</html>")) {
			htmlText = "<html> <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"> <style type=\"text/css\"></style></head><body><p style=\"margin-top: 0\"> <font style=\"fontSize:"
					+ 12 + "pt\">" + htmlText + "</font></p></body></html>";
		}

		model.setData(htmlText);
		SwingUtilities.invokeLater(() -> initWebPane());
		// Always reports success, since there is no file to check.
		return 0;
	}

	/**
	 * 加载htmlx
	 * 
	 * @param path
	 * @return
	 */
	public int loadHtmlx(String path) {
		// Uses the same codes as for .html. A code of 3 also covers invalid or split zips, and 5
		// means the archive is encrypted.
		int result = checkHtmlxFile(path);

		if (result != 0) {
			logger.error("loading file（.htmlx) is not exist! " + path);
			return result;
		}

		clearHtmlx();

		File htmlxFile = new File(path);
		String htmlxName = htmlxFile.getName();
		// The folder name is the file name up to its first dot; for notes.v2.htmlx that part is
		// notes.
		String htmlxUnzipDir = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + htmlxName.substring(0, htmlxName.indexOf("."));

		model.setHtmlxFilePath(path);
		model.setHtmlxUnzipDir(htmlxUnzipDir);
		model.getNeedClearFile().add(htmlxUnzipDir);

		String htmlText = "";
		File files = new File(htmlxUnzipDir);

		// A failed unzip is only logged. The folder is then missing or empty, so the branch below
		// starts a blank document.
		try {
			ZipUtils.unZipFiles(htmlxUnzipDir + "/", path);
		} catch (Exception ex) {
			logger.error("unzip file failed!", ex);
		}

		File[] listFiles = files.listFiles();
		// An empty or unreadable archive yields a blank page. It is saved under a
		// millisecond-stamped name inside the unzip folder and loaded like a normal .html file, so
		// a later save zips it into the package.
		if (listFiles == null || listFiles.length == 0) {
			htmlText = "<html> <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"> <style type=\"text/css\"></style></head><body></body></html>";
			File newFile = new File(
					files.getAbsolutePath() + File.separator + String.valueOf(System.currentTimeMillis()) + ".html");
			FileUtils.writeToFile(newFile.getAbsolutePath(), htmlText, "utf-8");

			try {
				loadHtml(newFile.getAbsolutePath());
			} catch (Exception ex) {
				logger.error("load file failed!", ex);
			}

		} else {
			// Loads every entry whose text after the first dot is exactly html, in turn. Names
			// such as a.b.html or x.HTML do not match.
			for (File file : listFiles) {
				String filename = file.getName();
				if (filename.substring(filename.indexOf(".") + 1, filename.length()).equals("html")) {
					htmlText = FileUtils.readFromFile(file.getAbsolutePath(), "UTF-8");

					try {
						// Files in the unzip folder count as temporary, so each loadHtml here
						// deletes the .html loaded before it, and the last one loaded remains.
						loadHtml(file.getAbsolutePath());
					} catch (Exception ex) {
						logger.error("load file failed!", ex);
					}
				}
			}
		}

		// Returns the check result, which is 0 here, even when unzipping or loading failed.
		return result;
	}

	/**
	 * 加载文本
	 * 
	 * @param path
	 * @return
	 */
	public int loadText(String path) {
		// Uses the same codes as for .html, with txt as the required extension.
		int result = checkTxtFile(path);

		if (result != 0) {
			logger.error("loading file（.txt) is not exist! " + path);
			return result;
		}

		clearText();

		File textFile = new File(path);

		// 识别文件编码
		String fileEncoding = "utf-8";
		try {
			// The detected charset replaces the UTF-8 default; if detection throws, the default is
			// kept.
			fileEncoding = OFileTool.detectEncoding(path);
		} catch (Exception ex) {
			logger.error(ex);
		}
		String data = FileUtils.readFromFile(textFile.getAbsolutePath(), fileEncoding);

		// Plain text is escaped before wrapping so characters such as < show as text. A file
		// already containing <html> or </html> is passed through as markup.
		if (!data.contains("<html>") && !data.contains("</html>")) {
			data = "<html> <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"> <style type=\"text/css\"></style></head><body><p style=\"margin-top: 0\"> <font style=\"fontSize:"
					+ 12 + "pt\">" + escapeText(data) + "</font></p></body></html>";
		}
		// The default temp folder is deleted before the converted page is written into it.
		OFileTool.deleteDirectory(model.getDefaultTempDir());
		File newHtmlFile = new File(
				model.getDefaultTempDir() + String.valueOf(System.currentTimeMillis()) + ".html");
		FileUtils.writeToFile(newHtmlFile.getAbsolutePath(), data, "utf-8");
		// The original .txt path stays in the model while editing works on the converted copy.
		model.setTextFilePath(path);

		model.setHtmlFile(newHtmlFile);
		model.setData(data);
		SwingUtilities.invokeLater(() -> initWebPane());
		return result;
	}

	// 初始化网页信息
	private void initWebPane() {
		// Relative path, resolved against the process working directory. The display level from
		// the adapter goes into the query string along with type=1.
		File indexFile = new File("lib\\quill\\public\\index.html");
		String url = "file:///" + indexFile.getAbsolutePath() + "?type=1&display_level=" + adapter.getLevel();
		webPane.loadUrl(url);
	}

	/**
	 * 告诉JS需要加载该方法,获得返回值
	 * 
	 * @return
	 */
	public synchronized String getData() {
		// The method is synchronized on the pane, so two save requests cannot overlap and reset
		// each other's flag. The focusowner system property is copied to focusowner_before_save on
		// every request.
		System.setProperty("focusowner_before_save", System.getProperty("focusowner"));
		synchronized (saveLock) {
			// Reset before the request is sent, so that only a reply to this request ends the
			// wait.
			saveReplied = false;
		}
		model.setSaving(true, false);
		// The reply arrives as an EVENT_SAVE change from the model, which sets saveReplied in
		// stateChanged.
		webPane.javaInvokeJs("user", "save", "");
		synchronized (saveLock) {
			// Waits at most five seconds in total. remaining is recomputed after each wake, so
			// spurious wakeups or notifications meant for other panes do not restart the timeout.
			long deadline = System.currentTimeMillis() + 5000;
			long remaining = 5000;
			try {
				while (!saveReplied && remaining > 0) {
					saveLock.wait(remaining);
					remaining = deadline - System.currentTimeMillis();
				}
			} catch (InterruptedException ex) {
				logger.error(OriLog.logStack(ex));
			}
			// No reply within the limit yields null, which createHtmlx treats as a failed save.
			if (!saveReplied) {
				return null;
			}
		}
		// Returns whatever data the model holds once the reply has arrived, which may be null.
		if (model.getData() != null) {
			return model.getData();
		} else {
			return null;
		}

	}

	/**
	 * 保存
	 * 
	 * @return
	 */
	public String createHtmlx() {
		// Blocks for up to five seconds while the script side replies.
		String htmlText = getData();
		if (htmlText == null) {
			return null;
		}

		if (!htmlText.contains("<html>") && !htmlText.contains("</html>")) {
			htmlText = "<html> <head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"> <style type=\"text/css\"></style></head><body><p style=\"margin-top: 0\"> <font style=\"fontSize:"
					+ 12 + "pt\">" + htmlText + "</font></p></body></html>";
		}

		// A document that did not come from an .htmlx package is assembled in the default temp
		// folder. That folder is emptied first so that files from an earlier save are not zipped
		// with it.
		if (model.getHtmlxUnzipDir() == null || model.getHtmlxUnzipDir().isEmpty()) {
			model.setHtmlxUnzipDir(model.getDefaultTempDir());
			FileUtils.clearDirectory(model.getDefaultTempDir());
		}

		// Images are copied into the package folder before the HTML is written, so the saved page
		// points only at files that go into the zip.
		String text = parseImgUri(htmlText);

		// An HTML file outside the temp and unzip folders, such as one opened with loadHtml, is
		// not overwritten. saveText then writes a new millisecond-named file in the default temp
		// folder instead.
		if (model.getHtmlFile() != null && !isTempFile(model.getHtmlFile())) {
			model.setHtmlFile(null);
		}

		saveText(text);

		String zippath = "";

		// An opened package is zipped again in place from its unzip folder. Otherwise a new
		// millisecond-named .htmlx is created under the temp data folder from the default temp
		// folder.
		if (model.getHtmlxFilePath() != null && model.getHtmlxFilePath().length() > 0) {
			try {
				ZipUtils.zipFiles(model.getHtmlxUnzipDir(), model.getHtmlxFilePath());
			} catch (Exception ex) {
				logger.error("create zip file(xhtml)", ex);
				return null;
			}

			zippath = model.getHtmlxFilePath();
		} else {
			StringBuilder ret = new StringBuilder();
			ret.append(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
			ret.append(File.separator);
			ret.append(String.valueOf(System.currentTimeMillis()));
			ret.append(".htmlx");
			try {
				ZipUtils.zipFiles(model.getDefaultTempDir(), ret.toString());
			} catch (Exception ex) {
				logger.error("create zip file(xhtml)", ex);
				return null;
			}
			zippath = ret.toString();
		}

		model.getNeedClearFile().add(model.getHtmlxUnzipDir());

		// The working HTML is deleted after zipping, since its content is now in the archive. For
		// a package, this removes it from the unzip folder as well.
		if (model.getHtmlFile() != null && model.getHtmlFile().exists()) {
			model.getHtmlFile().delete();
		}

		logger.log(Priority.INFO, "-------zip file path：" + zippath);
		// Returns the archive path, or null when the save request timed out or zipping failed.
		return zippath;
	}

	/**
	 * 关闭webPane, 清空内容
	 */
	public void close() {
		// The web view is shut before the temporary files are deleted.
		if (webPane != null) {
			webPane.close();
		}
		clear();
	}

	/**
	 * 判断是否修改过
	 * 
	 * @return
	 */
	public boolean isDirty() {
		// Uses the same request-and-wait pattern as getData, with the dirty lock and flag. On
		// timeout it does not fail; it returns the model's last known dirty state.
		synchronized (dirtyLock) {
			dirtyReplied = false;
		}
		webPane.javaInvokeJs("sys", "getDirtyStatus", "");
		synchronized (dirtyLock) {
			long deadline = System.currentTimeMillis() + 5000;
			long remaining = 5000;
			try {
				while (!dirtyReplied && remaining > 0) {
					dirtyLock.wait(remaining);
					remaining = deadline - System.currentTimeMillis();
				}
			} catch (InterruptedException ex) {
				logger.error(OriLog.logStack(ex));
			}
		}

		return model.isDirty();
	}

	/**
	 * 设置无改变
	 */
	public void cleanDirty() {
		// Clears only the model's flag; nothing is sent to the script side.
		model.setDirty(false, false);
	}

	/**
	 * 清空信息
	 * 
	 */
	public void clear() {
		// Deletes the unzip folder, then any temporary working HTML. Only the text path is reset;
		// the unzip folder and HTML file paths stay set in the model.
		clearHtmlx();
		clearHtml();
		clearText();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The model reports script replies with the event name as the event source. Any other
		// source is ignored.
		Object source = e.getSource();
		if (source instanceof String) {
			String type = (String) source;
			if (HtmlQuillModel.EVENT_SAVE.equals(type)) {
				// Setting the flag under the lock before notifyAll means a reply that comes before
				// the caller starts waiting is still seen, because the wait loop checks the flag
				// first.
				synchronized (saveLock) {
					saveReplied = true;
					saveLock.notifyAll();
				}
			} else if (HtmlQuillModel.EVENT_DIRTY.equals(type)) {
				synchronized (dirtyLock) {
					dirtyReplied = true;
					dirtyLock.notifyAll();
				}
			}
		}
	}

	@Override
	public void toolActionPerformed(ToolActionEvent e) {

	}

	/**
	 * 处理路径
	 * 
	 * @param text
	 * @return
	 */
	private String parseImgUri(String text) {
		String content = text;
		// Parses the page with jsoup. With no img tags the text is returned unchanged, so the page
		// is only serialised again when images exist.
		Document doc = Jsoup.parse(content);
		Elements media = doc.select("img");
		if (media != null && !media.isEmpty()) {
			for (int i = 0; i < media.size(); i++) {
				Element element = media.get(i);
				String filepath = element.attr("src");
				// Remote, empty and already relative sources are left alone.
				if (filepath == null || filepath.trim().isEmpty() || filepath.trim().contains("http://")
						|| filepath.trim().contains("https://") || filepath.trim().startsWith("www.")) {
					continue;
				}
				// Only the first file:/ is removed; file:/C:/x.png becomes C:/x.png, which is then
				// opened as a plain path.
				if (filepath.trim().startsWith("file:/")) {
					filepath = filepath.replaceFirst("file:/", "");
				}
				if (filepath.startsWith(RELATIVE_PATH)) {
					continue;
				}

				File img = new File(filepath);
				// Sources that do not name an existing file are skipped and keep their src.
				if (img == null || !img.exists()) {
					continue;
				}
				// 加入序号, 避免同一毫秒内的图像重名
				String fileName = String.valueOf(System.currentTimeMillis()) + "_" + i + "."
						+ OFileTool.getExtensionName(filepath);
				// The image is copied into the package folder and the tag is pointed at it. For
				// example, the third img, a PNG, gets a name such as <millis>_2.png and the src
				// .\<millis>_2.png.
				try {
					File tempfile = new File(model.getHtmlxUnzipDir() + File.separator + fileName);
					OFileTool.copyFile(new File(filepath), tempfile);
					element.attr("src", RELATIVE_PATH + fileName);
					// The copy is registered for deletion when the JVM exits, which comes after it
					// has been zipped.
					tempfile.deleteOnExit();
				} catch (IOException ex) {
					logger.error("insert image failed", ex);
				}

			}
			// Serialises the whole parsed document, so jsoup may normalise markup elsewhere in the
			// page too.
			content = doc.html();
		}

		return content;
	}

	/**
	 * 检测.htmlx类型文件
	 * 
	 * @param filePath
	 * @return
	 */
	private int checkHtmlxFile(String filePath) {

		// Return codes are 2 for a null path or missing file, 3 when the file is not .htmlx or not
		// a valid single-part zip, 5 when it is encrypted, and 0 otherwise.
		if (filePath == null) {
			return 2;
		}

		File zipFile = new File(filePath);
		if (!zipFile.exists()) {
			return 2;
		}

		String ext = OFileTool.getExtensionName(zipFile.getAbsolutePath());
		if (!"htmlx".equalsIgnoreCase(ext)) {
			return 3;
		}

		try {
			// zip4j only inspects the archive here; nothing is extracted.
			ZipFile zip = new ZipFile(zipFile);
			if (zip == null || !zip.isValidZipFile() || zip.isSplitArchive()) {
				return 3;
			}
			if (zip.isEncrypted()) {
				return 5;
			}
		} catch (ZipException ex) {
			logger.error("the file" + zipFile + " is not a zip file!");
			return 3;
		}

		return 0;
	}

	/**
	 * 检测.html类型文件
	 * 
	 * @param filePath
	 * @return
	 */
	private int checkHtmlFile(String filePath) {

		if (filePath == null) {
			return 2;
		}

		File htmlFile = new File(filePath);
		if (!htmlFile.exists()) {
			return 2;
		}

		String ext = OFileTool.getExtensionName(htmlFile.getAbsolutePath());
		if (!"html".equalsIgnoreCase(ext)) {
			return 3;
		}
		return 0;
	}

	/**
	 * 检测.txt类型文件
	 * 
	 * @param filePath
	 * @return
	 */
	private int checkTxtFile(String filePath) {

		if (filePath == null) {
			return 2;
		}

		File htmlFile = new File(filePath);
		if (!htmlFile.exists()) {
			return 2;
		}

		String ext = OFileTool.getExtensionName(htmlFile.getAbsolutePath());
		if (!"txt".equalsIgnoreCase(ext)) {
			return 3;
		}
		return 0;
	}

	/**
	 * 清除htmlx信息
	 * 
	 */
	private void clearHtmlx() {
		// Deletes the unpacked folder but keeps its path in the model.
		if (model.getHtmlxUnzipDir() != null) {
			File htmlUnzipDir = new File(model.getHtmlxUnzipDir());
			if (htmlUnzipDir.exists()) {
				OFileTool.deleteDirectory(model.getHtmlxUnzipDir());
			}
		}
	}

	/**
	 * 清除text信息
	 * 
	 */
	private void clearText() {
		if (model.getTextFilePath() != null) {
			model.setTextFilePath(null);
		}

		// The text mode's working file is a temp HTML, so it is removed the same way.
		clearHtml();
	}

	/**
	 * 清除html信息
	 * 
	 */
	private void clearHtml() {
		// Deletes the file only when it lies inside the default temp or unzip folder.
		if (model.getHtmlFile() != null && isTempFile(model.getHtmlFile())) {
			if (model.getHtmlFile().exists()) {
				OFileTool.deleteFile(model.getHtmlFile().getAbsolutePath());
			}
		}
	}

	private boolean isTempFile(File file) {
		// A file counts as temporary when its absolute path starts with the absolute path of the
		// default temp folder or of the current unzip folder.
		String path = file.getAbsolutePath();
		String unzipDir = model.getHtmlxUnzipDir();
		return path.startsWith(new File(model.getDefaultTempDir()).getAbsolutePath())
				|| (unzipDir != null && path.startsWith(new File(unzipDir).getAbsolutePath()));
	}

	private static String escapeText(String text) {
		// & is replaced first so that entities produced afterwards are not escaped again; a<b&c
		// becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void saveText(String text) {
		// Without a working file, one is named by the current millis in the default temp folder;
		// mkdir creates only the last folder level.
		if (model.getHtmlFile() == null) {
			File dirFile = new File(model.getDefaultTempDir());
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}

			String htmlName = model.getDefaultTempDir() + String.valueOf(System.currentTimeMillis()) + ".html";

			model.setHtmlFile(new File(htmlName));
		}

		OutputStreamWriter out = null;
		try {
			if (!model.getHtmlFile().exists()) {
				model.getHtmlFile().createNewFile();
			}

			// Written as UTF-8, matching how the loaders read and write their working files.
			out = new OutputStreamWriter(new FileOutputStream(model.getHtmlFile()), "UTF-8");
			BufferedWriter buffer = new BufferedWriter(out);
			buffer.write(text);
			buffer.flush();
			buffer.close();

			// The working file is also registered for deletion when the JVM exits.
			model.getHtmlFile().deleteOnExit();
		} catch (Exception ex) {
			// Failures are only logged, and createHtmlx still zips whatever is in the folder.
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

	// 绘制窗口背景
	@Override
	protected void paintComponent(Graphics g) {

		// Drawing goes through a copy of the graphics context.
		Graphics2D g2d = (Graphics2D) g.create();
		int width = this.getWidth();
		int height = this.getHeight();
		Shape shape;

		// Inset by one pixel so the 1.2-pixel border stays inside the panel. With a corner size of
		// zero or less nothing is painted, not even the white fill.
		RoundRectangle2D r2d = new RoundRectangle2D.Double(1, 1, width - 2, height - 2, cornersize, cornersize);
		if (cornersize > 0) {
			shape = r2d;
			// 填充
			OriPainter.fillAreaWithSingleColor(g2d, new Area(shape), Color.WHITE);
			OriPainter.drawAreaBorderWithSingleColor(g2d, new Area(shape),
					adapter.getGlobalColor("DEEP_BLUE"), 1.2f);

		}
	}
}
