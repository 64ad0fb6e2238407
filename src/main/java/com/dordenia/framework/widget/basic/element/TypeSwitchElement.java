/*
 * One entry in a type switcher: a name to draw, a command string, and a rectangle whose size comes
 * from the name's width and the font's height, while setX and setY place it. setFont recomputes
 * that size, so the rectangle always matches the current font. drawElement writes the name with
 * its top at rect.y.
 */
package com.dordenia.framework.widget.basic.element;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/**
 * 类型切换中的一项：显示的名称与对应的命令，区域大小由名称文字决定，click表示当前选中
 */
public class TypeSwitchElement {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private String name;
	private String command;
	private Font font;
	private Color fontColor;
	/**
	 * getRect returns this live object, so callers that change it move or resize the element.
	 */
	private Rectangle rect = new Rectangle();
	private boolean click;

	public TypeSwitchElement(String name, String command) {
		this.name = name;
		this.command = command;
		this.fontColor = adapter.getGlobalColor("BLACK");
		// Called after name is assigned, because sizing measures the name.
		setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
	}

	public String getName() {
		return name;
	}

	public String getCommand() {
		return command;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * 设置字体，区域大小随之改变
	 */
	public void setFont(Font font) {
		this.font = font;
		// Example: if the adapter reports width 48 and height 17 for this font, rect becomes 48 by
		// 17 and keeps its x and y.
		rect.setSize(adapter.getStringW(font, name), adapter.getStringH(font));
	}

	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
	}

	public Rectangle getRect() {
		return rect;
	}

	public int getHeight() {
		return rect.height;
	}

	public void setX(int x) {
		rect.x = x;
	}

	public void setY(int y) {
		rect.y = y;
	}

	public boolean isClick() {
		return click;
	}

	public void setClick(boolean click) {
		this.click = click;
	}

	/**
	 * 在区域内画出名称
	 */
	public void drawElement(Graphics g) {
		// Font, color and the text hint are set on the given Graphics and not restored, so later
		// drawing with the same g inherits them.
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setFont(font);
		g2d.setColor(fontColor);
		// The baseline sits one ascent below rect.y, so the glyph tops line up with the
		// rectangle's top edge.
		g2d.drawString(name, rect.x, rect.y + g2d.getFontMetrics().getAscent());
	}
}
