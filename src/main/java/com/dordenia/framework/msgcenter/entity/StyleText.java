/*
 * Bundles a text with its color, font and maximum display line count; only maxLine can change
 * after construction.
 */
package com.dordenia.framework.msgcenter.entity;

import java.awt.Color;
import java.awt.Font;

/**
 * 消息中文本显示格式
 *
 */
public class StyleText {

	private String text;
	private Color color;
	private Font font;
	private int maxLine; // 最多行数
	
	/**
	 * Stores the values as given, with no null or range checks.
	 */
	public StyleText(String text,Color color,Font font,int maxLine){
		this.text = text;
		this.color = color;
		this.font = font;
		this.maxLine = maxLine;
	}

	public Color getColor() {
		return color;
	}

	public Font getFont() {
		return font;
	}

	public String getText() {
		return text;
	}

	public int getMaxLine() {
		return maxLine;
	}

	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}
	
}
