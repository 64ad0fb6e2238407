/*
 * Round button model: background colour, text, text position, icon and scale. Every setter fires a
 * change event so the view can repaint.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Image;

/**
 * 圆形按钮模型：背景色、图标、文字与文字位置("top"、"left"或居中)，scale为悬停/按下时背景的不透明度
 */
public class ORoundButtonModel extends OBaseModel {

	private Color backColor;
	private String text;
	private String position;
	private Image icon;
	private int scale;

	public ORoundButtonModel() {
		backColor = UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE");
		text = "";
		position = "center";
		// Defaults: empty text, null icon, "center" position, scale 20.
		scale = 20;
	}

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
		// Each setter fires even if the value is unchanged.
		fireStateChanged();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		fireStateChanged();
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
		fireStateChanged();
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
		fireStateChanged();
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
		fireStateChanged();
	}
}
