/*
 * Scroll bar model adding thumb colour, thumb thickness and hover state to the base scrolling
 * model; the occupied width is fixed at the global scroll bar width.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.base.model.DordeniaBaseScrollBarModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;

/**
 * 滚动条模型：滚动范围之外还保存滑块颜色、宽度与鼠标悬停状态
 */
public class OScrollBarModel extends DordeniaBaseScrollBarModel {

	/** 滚动条缺省宽度 */
	public static final int DEFAULT_SIZE = UIAdapterUtil.getInstance().getGlobalBaseSize("SCROLLBARWIDTH");

	private Color trackColor;
	private int barwidth;
	/**
	 * Defaults to false until setMouseHover is called.
	 */
	private boolean mouseHover;
	/** 滚动条所占宽度 */
	private int width = DEFAULT_SIZE;

	/**
	 * OScrollBarUI fills the thumb with trackColor, and uses barwidth as its thickness, clamped to
	 * at least 1 and to the thumb bounds.
	 */
	public OScrollBarModel(Color trackColor, int barwidth) {
		this.trackColor = trackColor;
		this.barwidth = barwidth;
	}

	public Color getTrackColor() {
		return trackColor;
	}

	public void setTrackColor(Color trackColor) {
		this.trackColor = trackColor;
		fireStateChanged();
	}

	public int getBarwidth() {
		return barwidth;
	}

	public void setBarwidth(int barwidth) {
		this.barwidth = barwidth;
		fireStateChanged();
	}

	/**
	 * No setter exists, so this always returns DEFAULT_SIZE, read once when the class loads.
	 */
	public int getWidth() {
		return width;
	}

	public boolean getMouseHover() {
		return mouseHover;
	}

	public void setMouseHover(boolean mouseHover) {
		this.mouseHover = mouseHover;
		fireStateChanged();
	}
}
