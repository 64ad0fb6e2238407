/*
 * A radio button with a self-drawn circular icon iconWidth across, and an optional VIP image after
 * the text. The button listens to its own mouse events to track hover. RadioIcon reads hover
 * together with isEnabled, isSelected and borderColor to pick the ring and dot colors.
 * getDefaultDimension adds up the same icon, gap and text widths that paintComponent uses to place
 * the VIP image.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * 单选按钮：圆形图标自绘，选中时画实心圆点，可在文字后显示VIP标志
 */
public class ORadioButton extends JRadioButton implements MouseListener {

	/**
	 * Static, so it is ready when field initializers such as borderColor run, and every instance
	 * shares it.
	 */
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	/** 圆形图标的直径 */
	private int iconWidth;
	private boolean hover;
	private boolean showVip;
	private Image vipImage;
	private Color borderColor = adapter.getGlobalColor("TEXT_LIGHT_GRAY");

	public ORadioButton() {
		this("");
	}

	public ORadioButton(String text) {
		this(text, adapter.getGlobalBaseSize("RDO_WIDTH"));
	}

	public ORadioButton(String text, int iconWidth) {
		super(text);
		this.iconWidth = iconWidth;
		setOpaque(false);
		setFocusPainted(false);
		setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		setForeground(adapter.getGlobalColor("TEXT_DEEP_GRAY"));
		setIcon(new RadioIcon());
		setIconTextGap(adapter.getGlobalBaseSize("SPACING"));
		addMouseListener(this);
	}

	/**
	 * 图标加文字所需的尺寸
	 */
	public Dimension getDefaultDimension() {
		FontMetrics fm = getFontMetrics(getFont());
		// Example: iconWidth 16, gap 4, text 40 wide and insets of 2 per side give 64. With a
		// 20-wide VIP image that becomes 88, and 90 is returned.
		int w = iconWidth + getIconTextGap() + fm.stringWidth(getText() == null ? "" : getText()) + getInsets().left + getInsets().right;
		if (showVip && vipImage != null) {
			w += getIconTextGap() + vipImage.getWidth(null);
		}
		return new Dimension(w + 2, Math.max(iconWidth, fm.getHeight()) + 2);
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		repaint();
	}

	/**
	 * 是否在文字后显示VIP标志
	 */
	public void setShowVip(boolean showVip) {
		this.showVip = showVip;
		// The image is fetched once, on the first enable, and kept. If the adapter returns null,
		// the image is left out of both sizing and painting.
		if (showVip && vipImage == null) {
			vipImage = adapter.getGlobalImage("/vip/vip_func.png");
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (showVip && vipImage != null) {
			FontMetrics fm = g.getFontMetrics(getFont());
			// The icon width plus one gap before the text and one after it. Example: 16 + 2 * 4 +
			// 40 = 64.
			int x = iconWidth + 2 * getIconTextGap() + fm.stringWidth(getText() == null ? "" : getText());
			// Centered vertically: with height 24 and an image 12 high, y is 6.
			g.drawImage(vipImage, x, (getHeight() - vipImage.getHeight(null)) / 2, this);
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		hover = true;
		repaint();
	}

	public void mouseExited(MouseEvent e) {
		hover = false;
		repaint();
	}

	/**
	 * 圆形图标：边框颜色随悬停变化，选中时中心画圆点
	 */
	class RadioIcon implements Icon {

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Disabled wins over hover; when enabled, hover gives DEEP_BLUE and otherwise
			// borderColor is used.
			Color border = isEnabled() ? (hover ? adapter.getGlobalColor("DEEP_BLUE") : borderColor)
					: adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
			// drawOval covers d + 1 pixels, so d = iconWidth - 1 keeps the ring inside the
			// iconWidth square.
			int d = iconWidth - 1;
			g2d.setColor(adapter.getGlobalColor("WHITE"));
			g2d.fillOval(x, y, d, d);
			g2d.setColor(border);
			g2d.drawOval(x, y, d, d);
			if (isSelected()) {
				// The dot is half the diameter and centered: iconWidth 16 gives a dot of 8 at
				// offset 4.
				int dot = iconWidth / 2;
				// A disabled but selected button draws its dot in the disabled ring color.
				g2d.setColor(isEnabled() ? adapter.getGlobalColor("DEEP_BLUE") : border);
				g2d.fillOval(x + (iconWidth - dot) / 2, y + (iconWidth - dot) / 2, dot, dot);
			}
			g2d.dispose();
		}

		/**
		 * Width and height are both iconWidth, so the button reserves a square that matches the
		 * drawn circle.
		 */
		public int getIconWidth() {
			return iconWidth;
		}

		public int getIconHeight() {
			return iconWidth;
		}
	}
}
