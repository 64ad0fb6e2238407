/*
 * Holds a navigation bar's text, together with a color and a font read from the global UI
 * resources at construction and a fixed line height of 2.
 */
package com.dordenia.framework.init.view.widget.model;

import java.awt.Color;
import java.awt.Font;

import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * <p>
 * Description: [初始化导航条的模型: 文字, 文字与下方线条的颜色、字体、线高]
 * </p>
 */
public class InitNaviBarModel {

	/** 下方线条的高度 */
	private static final int LINE_HEIGHT = 2;

	private String text;

	private Color color;

	private Font font;

	public InitNaviBarModel() {
		// The color and font are read only here, and no setter replaces them.
		color = UIAdapterUtil.getInstance().getGlobalColor("BRIGHT_BLUE");
		font = UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT");
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Color getColor() {
		return color;
	}

	public Font getFont() {
		return font;
	}

	public int getLineHeight() {
		return LINE_HEIGHT;
	}
}
