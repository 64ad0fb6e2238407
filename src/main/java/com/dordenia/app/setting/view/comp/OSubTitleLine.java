/*
 * Paints a subtitle: the title text in black at the left edge, bottom-aligned in the panel, then a
 * horizontal line from just past the text to the right edge, dashed by default or solid for
 * STRAIGHT.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JPanel;

/**
 * @title OSubtitleLine
 * @description 小标题绘制类
 */
public class OSubTitleLine extends JPanel
{

	String title;
	Font ft;
	int space;

	private TitleType titleType;

	public enum TitleType
	{
		STRAIGHT, DASHED
	}

	/**
	 * Uses the dashed line style.
	 */
	public OSubTitleLine(String title, Font ft, int space)
	{
		this.title = title;
		this.ft = ft;
		this.space = space;
		this.titleType = TitleType.DASHED;
	}

	public OSubTitleLine(String title, Font ft, int space, TitleType titleType)
	{
		this.title = title;
		this.ft = ft;
		this.space = space;
		this.titleType = titleType;
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// The antialias hint and font are saved so they can be put back after painting.
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		// 打开抗锯齿
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		Font oldfont = g2d.getFont();
		// 设置字体
		g2d.setFont(ft);
		FontMetrics fmt = g2d.getFontMetrics();

		// 设置前景色
		g2d.setColor(Color.BLACK);

		// The text line sits at the panel bottom. A 30-pixel panel with a 16-pixel font height
		// puts the text top at 14, and the line runs at 30 - 8 = 22, the middle of the text line.
		int height = getHeight() - fmt.getHeight();
		int width = fmt.stringWidth(title);
		// 绘制文字
		OriPainter.drawString(g2d,title, 0, height + fmt.getAscent());
		// 绘制线
		if (titleType.equals(TitleType.DASHED))
		{
			// Dash pattern of 3 pixels on, 3 off.
			Stroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL, 0.0f, new float[] {3.0f}, 0.0f); // 设置画笔虚度属性
			g2d.setStroke(dashed);
		}
		// The line starts two spaces past the title's width.
		g2d.drawLine(width + space * 2, getHeight() - fmt.getHeight() / 2,
				getWidth(), getHeight() - fmt.getHeight() / 2);
		g2d.setFont(oldfont);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}

}
