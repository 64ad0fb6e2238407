/*
 * Paints one line of text centred horizontally on a rounded, filled box, using fixed global
 * colours and font, and sizes itself from that font's height plus vertical insets.
 */
package com.dordenia.framework.desktop.msgcenter.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

/**
 * 文本cell
 * 
 */
public class TextComp extends JComponent {

	/**
	 * 默认文本颜色
	 */
	public static final Color D_TEXT_COLOR = UIAdapterUtil.getInstance().getGlobalColor("WHITE");

	/**
	 * 默认文本字体
	 */
	public static final Font D_TEXT_FONT = UIAdapterUtil.getInstance().getGlobalFont("MIN_FONT");

	/**
	 * 默认文本框背景颜色
	 */
	public static final Color D_TEXTBOX_COLOR = UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");

	/**
	 * 默认偏移量
	 */
	public static final Insets D_INSETS = new Insets(2, 5, 2, 5);

	private String text;

	public TextComp(String text) {
		this.text = text;

		initPreferredSize();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2d = (Graphics2D) g;
		Color color = g2d.getColor();
		Font font = g2d.getFont();

		int width = this.getWidth();
		int height = this.getHeight();

		// 计算基本参数
		FontMetrics fontMetrics = g.getFontMetrics(D_TEXT_FONT);
		int textWidth = fontMetrics.stringWidth(this.text);
		// With width 100 and text width 60, textX is 20; text wider than the component gives a
		// negative x and is clipped.
		int textX = (width - textWidth) / 2;
		int textY = fontMetrics.getAscent() + D_INSETS.top;

		// 绘制背景
		RoundRectangle2D textBoxRect = new RoundRectangle2D.Double(textX - D_INSETS.left, 0, textWidth + D_INSETS.left + D_INSETS.right, height, 10,
				10);

		// The box covers the text plus left and right insets (x 15, width 70 in that example),
		// fills the full height and has 10-pixel corners.
		OriPainter.fillAreaWithSingleColor(g2d, new Area(textBoxRect), D_TEXTBOX_COLOR);

		// 绘制文字
		g2d.setColor(TextComp.D_TEXT_COLOR);
		g2d.setFont(D_TEXT_FONT);

		OriPainter.drawString(g2d, this.text, textX, textY);

		// Restores the caller's font and colour so later painting with this Graphics is
		// unaffected.
		g2d.setFont(font);
		g2d.setColor(color);
	}

	private void initPreferredSize() {
		int width = 100;
		// Height is the font's line height plus top and bottom insets, matching the baseline
		// offset used in painting; the width is a fixed 100.
		int height = this.getFontMetrics(D_TEXT_FONT).getHeight() + D_INSETS.bottom + D_INSETS.top;

		this.setPreferredSize(new Dimension(width, height));
	}
}
