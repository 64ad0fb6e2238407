/*
 * Progress bar appearance settings, read from global colours and sizes at construction. None of
 * its setters fire a change event, and corner sizes and transparency have no setters.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;

/**
 * 进度条外观模型
 */
public class OProgressBarModel extends OBaseModel {

	private Color backgroundColor;
	private Color foregroundColor;
	private Color borderColor;
	/**
	 * Defaults to false, so no border unless setHasBorder(true) is called.
	 */
	private boolean hasBorder;
	/** 外框圆角 */
	private int cornersize;
	/** 进度条圆角 */
	private int barCorner;
	/** 进度条的透明度(0为不透明) */
	private int transparency;

	public OProgressBarModel() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		backgroundColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
		foregroundColor = adapter.getGlobalColor("DEEP_BLUE");
		borderColor = adapter.getGlobalColor("DEEP_BLUE");
		cornersize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
		// The bar's corner starts equal to the outer corner size.
		barCorner = cornersize;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		// Unlike the label and button models, setters here do not call fireStateChanged.
		this.backgroundColor = backgroundColor;
	}

	public Color getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(Color foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public boolean isHasBorder() {
		return hasBorder;
	}

	public void setHasBorder(boolean hasBorder) {
		this.hasBorder = hasBorder;
	}

	public int getCornersize() {
		return cornersize;
	}

	/**
	 * Without setters, both corners keep the global ROUND_CORNER_SIZE read in the constructor.
	 */
	public int getBarCorner() {
		return barCorner;
	}

	/**
	 * Always 0 here, since nothing assigns the field.
	 */
	public int getTransparency() {
		return transparency;
	}
}
