/*
 * Square pixel sizes for system file icons, read by FileIconExtract2 through getSize.
 */
package com.dordenia.framework.common.file.icon2;

/**
 * <p>
 * Description: [系统文件图标的尺寸]
 * </p>
 */
public enum IconSize {

	SMALL(16), LARGE(32);

	private final int size;

	private IconSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}
}
