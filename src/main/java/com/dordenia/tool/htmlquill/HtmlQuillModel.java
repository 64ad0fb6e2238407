/*
 * Holds the state of one HTML editing session: the current text, the file it is mirrored to, the
 * source paths, and the dirty and saving flags. Listeners get a ChangeEvent whose source is
 * EVENT_DIRTY or EVENT_SAVE. With fire true, setSaving first writes the text to the HTML file and
 * only then notifies, so listeners see the file already updated.
 */
package com.dordenia.tool.htmlquill;

import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HtmlQuillModel {

	/**
	 * These strings are used as the ChangeEvent source, so listeners tell the two notifications
	 * apart by comparing the source.
	 */
	public static final String EVENT_DIRTY = "dirty";
	public static final String EVENT_SAVE = "save";

	// htmlx文件解压缩目录
	private String htmlxUnzipDir;
	// 默认临时文件目录
	private String defaultTempDir;
	// 需要清理目录
	private List<String> needClearFile;

	// 可以设置此, 也可以不设.
	private String htmlxFilePath;
	// htmlx文本路径, 直接打开文本文件时有值
	private String textFilePath;

	// 在保存或者读取内容的时候转换的文件
	private File htmlFile;

	private String data;
	private boolean saving;
	private boolean dirty;

	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private ChangeEvent event;

	public HtmlQuillModel() {
		// Each instance gets its own subdirectory, named by its creation time in milliseconds,
		// under the shared temp base.
		defaultTempDir = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA + String.valueOf(System.currentTimeMillis())
				+ File.separator;
		needClearFile = new ArrayList<String>();
	}

	public void clear() {
		// The exists check skips deletion when no file was set or it is already gone; the data is
		// cleared either way.
		if (htmlFile != null && htmlFile.exists()) {
			FileUtils.deleteFile(htmlFile);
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

	public boolean isSaving() {
		return saving;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty, boolean fire) {
		this.dirty = dirty;
		// With fire false only the flag changes and no listener is called.
		if (fire) {
			event = new ChangeEvent(EVENT_DIRTY);
			fireChangeEvent(event);
		}
	}

	public void setSaving(boolean saving, boolean fire) {
		this.saving = saving;
		if (fire) {
			// The text is written before the event so a save listener reads the current content
			// from the file.
			updateData();// 执行数据更新
			event = new ChangeEvent(EVENT_SAVE);
			fireChangeEvent(event);
		}
	}

	public void updateData() {
		// Nothing is written when the file does not exist, so it must be created before saving for
		// the data to reach disk.
		if (htmlFile != null && htmlFile.exists()) {
			FileUtils.writeToFile(htmlFile.getAbsolutePath(), data, "utf-8");
		}
	}

	public void addChangeListener(ChangeListener listener) {
		// A listener added twice is kept once, so it gets one call per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeChangeListener(ChangeListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	private void fireChangeEvent(ChangeEvent event) {
		// Listeners run on the calling thread in the order they were added.
		for (ChangeListener listener : listeners) {
			listener.stateChanged(event);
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

	/**
	 * The list itself is returned, so changes made by callers change this model's list.
	 */
	public List<String> getNeedClearFile() {
		return needClearFile;
	}

	public void setNeedClearFile(List<String> needClearFile) {
		this.needClearFile = needClearFile;
	}

	public String getDefaultTempDir() {
		return defaultTempDir;
	}

}
