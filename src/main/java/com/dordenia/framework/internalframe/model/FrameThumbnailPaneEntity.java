package com.dordenia.framework.internalframe.model;

import java.awt.Image;

/**
 * 任务栏缩略图面板中一个子窗体的显示数据：标题、缩略图、是否选中/悬停/可关闭
 */
public class FrameThumbnailPaneEntity {

	private String frameName;
	private Image thumbnailImage;
	private boolean selected;
	private boolean hover;
	private boolean canClose;

	public String getFrameName() {
		return frameName;
	}

	public void setFrameName(String frameName) {
		this.frameName = frameName;
	}

	public Image getThumbnailImage() {
		return thumbnailImage;
	}

	public void setThumbnailImage(Image thumbnailImage) {
		this.thumbnailImage = thumbnailImage;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}

	public boolean isCanClose() {
		return canClose;
	}

	public void setCanClose(boolean canClose) {
		this.canClose = canClose;
	}
}
