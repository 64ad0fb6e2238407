/*
 * Holds the state of one note editor session: the html file being edited and its text, the source
 * htmlx or txt path, temp folders, the dirty and saving flags, and a load lock. Attachments live
 * as image files in a "resources" folder beside the html file. setAttachment syncs that folder
 * with a JSON map of names to base64 data URLs, and getAttachmentData reads a file back as a data
 * URL. setSaving(..., true) first writes data to the html file and then sends a "save" event to
 * listeners, while setDirty(..., true) sends a "dirty" event.
 */
package com.dordenia.tool.note;

import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.base64.Base64;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;

public class HtmlQuillModel {

	public static final String FILE_RESOURCE = "resources";

	public static final String EVENT_DIRTY = "dirty";
	public static final String EVENT_SAVE = "save";

	private File htmlFile;
	private String data;

	private String defaultTempDir;
	private String htmlxFilePath;
	private String textFilePath;
	private String htmlxUnzipDir;
	private List<String> needClearFile;

	private boolean saving;
	private List<ChangeListener> listeners;
	private ChangeEvent event;
	private boolean dirty;

	// 有些cydow组件要等加载完成之后才能进行后续操作,这里需要一个对象来做同步的lock
	private Object loadLock;
	private boolean loadFinished;

	public HtmlQuillModel() {
		loadLock = new Object();
		loadFinished = false;
		listeners = new ArrayList<ChangeListener>();
		// A timestamped subfolder of the data temp dir (base + millis + separator); the trailing
		// separator lets callers append a file name directly.
		defaultTempDir = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis())
				+ File.separator;
		needClearFile = new ArrayList<String>();
	}

	/**
	 * Deletes the file on disk and drops the text but keeps the File reference, so a later
	 * updateData finds no file and writes nothing.
	 */
	public void clear() {
		if (htmlFile != null) {
			if (htmlFile.exists()) {
				FileUtils.deleteFile(htmlFile);
			}
		}
		data = null;
	}

	public File getHtmlFile() {
		return htmlFile;
	}

	public void setHtmlFile(File htmlFile) {
		this.htmlFile = htmlFile;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	
	/**
	 * Keys are relative names such as "resources/a.png". A file whose key is present is kept as is
	 * and its value is ignored. A key with no file is decoded and written. A file whose key is
	 * absent is deleted. Example: the folder holds a.png and b.png and the map has resources/a.png
	 * and resources/c.png, so a is kept, c is written and b is deleted. Needs htmlFile set,
	 * because the folder is resolved from its parent.
	 */
	public void setAttachment(JSONObject attachments) {
		if(attachments != null) {
			String attachDir = getResourceDir();
			File attachFolder = new File(attachDir);
			if(!attachFolder.exists()) {
				attachFolder.mkdirs();
			}else if(!attachFolder.isDirectory()) {
				attachFolder.delete();
				attachFolder.mkdirs();
			}
			if(attachFolder.exists()) {
				File[] files = attachFolder.listFiles();
				Map<String, File> fileMap = new HashMap<>();
				for (int i = 0; i < files.length; i++) {
					if(files[i].isFile()) {
						// Uses "/" rather than File.separator so the keys match the attachment
						// names on any platform.
						fileMap.put(FILE_RESOURCE + "/" + files[i].getName(), files[i]);
					}
				}
				Iterator keys = attachments.keys();
				while(keys.hasNext()) {
					String key = keys.next().toString();
					String value = attachments.optString(key);
					if(fileMap.containsKey(key)) {
						fileMap.remove(key);
						continue;
					}
					saveBase64ToImage(key, value);
				}
				for (Map.Entry<String, File> entry : fileMap.entrySet()) {
					FileUtils.deleteFile(entry.getValue());
				}
				// An emptied folder is removed so an html file without attachments leaves no
				// resources dir.
				String[] subFiles = attachFolder.list();
				if(subFiles == null || subFiles.length == 0) {
					attachFolder.delete();
				}
			}
		}
		
	}

	public boolean isSaving() {
		return saving;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty, boolean fire) {
		this.dirty = dirty;
		if(fire) {
			event = new ChangeEvent(EVENT_DIRTY);
			fireChangeEvent(event);
		}
	}

	/**
	 * With fire, data is written to the file before the event, so a listener woken by "save"
	 * already finds the file updated.
	 */
	public void setSaving(boolean saving, boolean fire) {
		this.saving = saving;
		if (fire) {
			updateData();
			event = new ChangeEvent(EVENT_SAVE);
			fireChangeEvent(event);
		}
	}

	/**
	 * Writes only into an existing file; a null or deleted htmlFile makes this a no-op.
	 */
	public void updateData() {
		if (htmlFile != null && htmlFile.exists()) {
			FileUtils.writeToFile(htmlFile.getAbsolutePath(), data, "utf-8");
		}
	}

	/**
	 * The same listener is never registered twice, so it gets each event once.
	 */
	public void addChangeListener(ChangeListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeChangeListener(ChangeListener l) {
		if (listeners.contains(l)) {
			listeners.remove(l);
		}
	}

	private void fireChangeEvent(ChangeEvent event) {
		for (ChangeListener l : listeners) {
			l.stateChanged(event);
		}
	}

	public String getHtmlxFilePath() {
		return htmlxFilePath;
	}

	public void setHtmlxFilePath(String htmlxFilePath) {
		this.htmlxFilePath = htmlxFilePath;
	}

	public String getTextFilePath() {
		return textFilePath;
	}

	public void setTextFilePath(String textFilePath) {
		this.textFilePath = textFilePath;
	}

	public String getHtmlxUnzipDir() {
		return htmlxUnzipDir;
	}

	public void setHtmlxUnzipDir(String htmlxUnzipDir) {
		this.htmlxUnzipDir = htmlxUnzipDir;
	}

	public List<String> getNeedClearFile() {
		return needClearFile;
	}

	public void setNeedClearFile(List<String> needClearFile) {
		this.needClearFile = needClearFile;
	}

	public String getDefaultTempDir() {
		return defaultTempDir;
	}

	/**
	 * Throws NullPointerException when no html file is set.
	 */
	public String getTempDir() {
		return getHtmlFile().getParentFile().getAbsolutePath();
	}

	public String getResourceDir() {
		String tempDir = getTempDir();
		File file = new File(tempDir + File.separator + FILE_RESOURCE);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	public String getAttachmentData(String attachmentId) {
		// 通过attachmentId 获取附件，返回图片的base64数据
		return getImageToBase64(attachmentId);
	}

	/**
	 * Returns "data:image/<lowercase extension>;base64,..." or null when the file is empty or any
	 * error occurs; errors are only logged.
	 */
	private String getImageToBase64(String imageName) {
		try {
			File resImageFile = resolveInTempDir(imageName);
			String format = OFileTool.getExtensionName(resImageFile.getName()).toLowerCase();
			byte[] data = FileUtils.readFileToByteArray(resImageFile);
			if (data != null && data.length > 0) {
				String base64Res = new String(Base64.encode(data));
				return "data:image/" + format + ";base64," + base64Res;
			} else {
				return null;
			}
		} catch (Exception ex) {
			OriLog.getLogger(HtmlQuillModel.class).error(OriLog.logStack(ex));
			return null;
		}
	}

	private void saveBase64ToImage(String imageName, String base64Res) {
		try {
			if (!StringUtils.isEmpty(base64Res)) {
				// For "data:image/png;base64,AAAA", "base64," starts at 15, so index is 15 + 7 =
				// 22 and the substring is "AAAA".
				int index = base64Res.indexOf("base64,") + "base64,".length();
				String base64ResData = base64Res.substring(index, base64Res.length());
				byte[] resData = Base64.decode(base64ResData.getBytes());
				File resImageFile = resolveInTempDir(imageName);
				FileUtils.writeToFile(resImageFile.getAbsolutePath(), new ByteArrayInputStream(resData));
			}
		} catch (Exception ex) {
			OriLog.getLogger(HtmlQuillModel.class).error(OriLog.logStack(ex));
		}
	}

	/**
	 * Both paths are made canonical before the prefix check, so a name such as "../x.png" throws
	 * IOException, which the callers catch and log.
	 */
	private File resolveInTempDir(String name) throws IOException {
		File base = new File(getTempDir()).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("path outside of temp directory: " + name);
		}
		return target;
	}

	public Object getLoadLock() {
		return loadLock;
	}

	public boolean hasLoadFinished() {
		return loadFinished;
	}

	public void setLoadFinished(boolean loadFinished) {
		this.loadFinished = loadFinished;
	}
}
