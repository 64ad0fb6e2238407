/*
 * Check box that paints its own square icon. The constructor pulls sizes, colors and font from the
 * shared adapter, CheckIcon draws from those fields on each paint, and the color setters repaint
 * so a change shows at once.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.base.view.DordeniaBaseCheckBox;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * 复选框：方形图标自绘，选中时用渐变色(clr到clrEnd)填充并画勾
 */
public class OCheckBox extends DordeniaBaseCheckBox {

	/**
	 * Fetched once when the class loads and shared by all instances.
	 */
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private int iconWidth;
	private Color clr;
	private Color clrEnd;
	private Color borderColor;

	public OCheckBox() {
		this("");
	}

	public OCheckBox(String text) {
		super();
		setText(text);
		iconWidth = adapter.getGlobalBaseSize("RDO_WIDTH");
		clr = adapter.getGlobalColor("DEEP_BLUE");
		// Both gradient ends start with the same color, so the fill is flat until setClr or
		// setClrEnd changes one.
		clrEnd = adapter.getGlobalColor("DEEP_BLUE");
		borderColor = adapter.getGlobalColor("TEXT_LIGHT_GRAY");
		setOpaque(false);
		setFocusPainted(false);
		setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		setForeground(adapter.getGlobalColor("TEXT_DEEP_GRAY"));
		setIconTextGap(adapter.getGlobalBaseSize("SPACING"));
		setIcon(new CheckIcon());
	}

	/**
	 * 图标加文字所需的尺寸
	 */
	public Dimension getDefaultDimension() {
		FontMetrics fm = getFontMetrics(getFont());
		int w = iconWidth + getIconTextGap() + fm.stringWidth(getText() == null ? "" : getText()) + getInsets().left + getInsets().right;
		// Adds 2 pixels each way; for example, icon 16, gap 4, text 50 and insets 2 and 2 give
		// width 76, and font height 17 gives height 19.
		return new Dimension(w + 2, Math.max(iconWidth, fm.getHeight()) + 2);
	}

	public void setClr(Color clr) {
		this.clr = clr;
		repaint();
	}

	public void setClrEnd(Color clrEnd) {
		this.clrEnd = clrEnd;
		repaint();
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		repaint();
	}

	/**
	 * 方形图标：未选中时白底加边框，选中时渐变填充并画白色勾
	 */
	class CheckIcon implements Icon {

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Works on a copy, so the antialiasing and stroke changes do not leak into the
			// caller's Graphics.
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// One less than the icon width, so the outline drawn from x to x+w spans iconWidth
			// pixels.
			int w = iconWidth - 1;
			if (isSelected()) {
				g2d.setPaint(new GradientPaint(x, y, clr, x, y + w, clrEnd));
				g2d.fillRoundRect(x, y, w, w, 3, 3);
				g2d.setColor(adapter.getGlobalColor("WHITE"));
				g2d.setStroke(new BasicStroke(Math.max(1.5f, iconWidth / 8f)));
				// Tick points scale with w; for iconWidth 16 (w 15), they are (3,7), (6,10) and
				// (11,5) from the corner, drawn with stroke 2.
				g2d.drawPolyline(new int[] { x + w / 4, x + w * 2 / 5, x + w * 3 / 4 }, new int[] { y + w / 2, y + w * 2 / 3, y + w / 3 }, 3);
			} else {
				g2d.setColor(adapter.getGlobalColor("WHITE"));
				g2d.fillRoundRect(x, y, w, w, 3, 3);
			}
			g2d.setColor(isEnabled() ? borderColor : adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
			g2d.setStroke(new BasicStroke(1f));
			g2d.drawRoundRect(x, y, w, w, 3, 3);
			g2d.dispose();
		}

		public int getIconWidth() {
			return iconWidth;
		}

		public int getIconHeight() {
			return iconWidth;
		}
	}
}
