package com.dordenia.app.channel.util;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

/**
 * What ChannelDrawUtil.drawSearchText draws: a text from (x, y) wrapped at width, with every match
 * of key (starting at the indexs) in searchColor and the rest in normalColor.
 */
public class SearchDrawObject {

	private String text;
	private String key;
	private Color normalColor;
	private Color searchColor;
	private Font font;
	private int x;
	private int y;
	private int width;
	private List<Integer> indexs;

	public SearchDrawObject(String text, String key, Color normalColor, Color searchColor, Font font, int x, int y, int width) {
		this.text = text;
		this.key = key;
		this.normalColor = normalColor;
		this.searchColor = searchColor;
		this.font = font;
		this.x = x;
		this.y = y;
		this.width = width;
	}

	public String getText() {
		return text;
	}

	public String getKey() {
		return key;
	}

	public Color getNormalColor() {
		return normalColor;
	}

	public Color getSearchColor() {
		return searchColor;
	}

	public Font getFont() {
		return font;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public List<Integer> getIndexs() {
		return indexs;
	}

	public void setIndexs(List<Integer> indexs) {
		this.indexs = indexs;
	}
}
