/*
 * Holds one run of message text with the font and color it is drawn in; all three are set at
 * construction and only read afterwards.
 */
package com.dordenia.app.explorer.widget.commu.view;

import java.awt.Color;
import java.awt.Font;

/**
 * 消息中以同一字体、颜色显示的一段文字
 */
public class SegmentView {

	private String string;
	private Font font;
	private Color color;

	public SegmentView(String string, Font font, Color color) {
		this.string = string;
		this.font = font;
		this.color = color;
	}

	public String getString() {
		return string;
	}

	public Font getFont() {
		return font;
	}

	public Color getColor() {
		return color;
	}
}
