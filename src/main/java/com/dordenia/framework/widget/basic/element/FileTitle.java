/*
 * Immutable pair of the icon image and file name shown together in a file list's title column.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Image;

/**
 * 文件列表中的标题列：文件图标与文件名
 */
public class FileTitle {

	private Image icon;
	private String fileName;

	public FileTitle(Image icon, String fileName) {
		this.icon = icon;
		this.fileName = fileName;
	}

	public Image getIcon() {
		return icon;
	}

	public String getFileName() {
		return fileName;
	}
}
