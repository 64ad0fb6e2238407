package com.dordenia.app.timeflow.client.comp.commu;

import java.awt.Color;
import java.awt.Font;

/**
 * A run of text of one comment line drawn in its own font and color.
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
