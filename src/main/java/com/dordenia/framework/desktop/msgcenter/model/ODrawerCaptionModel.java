/*
 * Holds a folder caption's text and its expanded and hovered flags. It also holds a font, a color
 * and a spacing size, each read once from the global UI resources when the model is built. A new
 * caption starts expanded with empty text.
 */
package com.dordenia.framework.desktop.msgcenter.model;

import java.awt.Color;
import java.awt.Font;

import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * <p>
 * Description: [消息文件夹标题的模型: 文字、展开与悬停状态, 字体颜色与间距取全局资源]
 * </p>
 */
public class ODrawerCaptionModel {

	private String text = "";

	private boolean expanded = true;

	private boolean hovered;

	private Font descFont;

	private Color brightBlue;

	private int space;

	/**
	 * The font, color and spacing are read only here, and the class has no setters that replace
	 * them.
	 */
	public ODrawerCaptionModel() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		brightBlue = adapter.getGlobalColor("BRIGHT_BLUE");
		descFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		space = adapter.getGlobalBaseSize("SPACING");
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setHovered(boolean hovered) {
		this.hovered = hovered;
	}

	public Font getDescFont() {
		return descFont;
	}

	public Color getBrightBlue() {
		return brightBlue;
	}

	public int getSpace() {
		return space;
	}
}
