/*
 * Popup menu appearance settings; the spacing and colours come from the global adapter at
 * construction. Setters store values without firing change events.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * 弹出菜单外观模型：圆角边框、背景色、底部背景图
 */
public class PopupMenuModel extends OBaseModel {

	/** 菜单外框的圆角 */
	public static final int CORNERRADIUS = 10;

	/**
	 * Read-only; fixed to the global SPACING value.
	 */
	private int space;
	private Color borderColor;
	private Color backgroundColor;
	/**
	 * Null by default, meaning no background image is set.
	 */
	private BufferedImage bgImg;
	/**
	 * Defaults to 0.
	 */
	private int bgImgX;

	public PopupMenuModel() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		borderColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
		backgroundColor = adapter.getGlobalColor("WHITE");
	}

	public int getSpace() {
		return space;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		// No listener is notified here, so a shown menu keeps its old look until it repaints.
		this.borderColor = borderColor;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public BufferedImage getBgImg() {
		return bgImg;
	}

	public void setBgImg(BufferedImage bgImg) {
		this.bgImg = bgImg;
	}

	public int getBgImgX() {
		return bgImgX;
	}

	public void setBgImgX(int bgImgX) {
		this.bgImgX = bgImgX;
	}
}
