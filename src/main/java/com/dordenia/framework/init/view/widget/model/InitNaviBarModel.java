package com.dordenia.framework.init.view.widget.model;

import java.awt.Color;
import java.awt.Font;

/**
 * 初始化向导导航栏的模型：居中显示的当前步骤文字，以及文字与下方线条的颜色、字体、线高
 */
public class InitNaviBarModel {

	private String text;

	private Color color = Color.WHITE;

	private Font font = new Font(Font.DIALOG, Font.PLAIN, 16);

	private int lineHeight = 2;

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
		return lineHeight;
	}
}
