/*
 * Draws a borderless button from a background image placed `space` pixels down, with a red round
 * badge at the image's top-right corner that shows a mark count. Moving the mouse over it sets a
 * hand cursor, and entering or leaving switches to the hover image and repaints. `setMarkedCount`
 * stores the count and shows the button only when the count is non-zero. Mouse hits count only
 * inside the ellipse that fits the image.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

/**
 * 离屏状态下显示标记数量的按钮
 */
public class MarkedButton extends JButton {
	private int count;

	private BufferedImage backgroundImage;
	private BufferedImage hoverBackgroundImage;

	private boolean hover;

	/**
	 * Badge radius; the image is shifted down by this amount and the component is this much wider
	 * than the image, to fit the badge.
	 */
	private int space = UIAdapterUtil.getInstance().getLocalBaseSize("TF_SUM_CIRCLE_RADIUS");

	public MarkedButton() {
		setVisible(false);
		backgroundImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
				"/timeflow/content/mark/markButton.png");
		hoverBackgroundImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
				"/timeflow/content/mark/markButton_hover.png");

		// With image width 40 and space 8 the badge spans x 32 to 48, so the extra 8 pixels of
		// width keep its right half visible.
		setSize(backgroundImage.getWidth() + space, backgroundImage.getHeight() + space);

		setContentAreaFilled(false);

		// The cursor is set again on every mouse move over the button; nothing here changes it
		// back.
		this.addMouseMotionListener(new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				MarkedButton.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
		});

		this.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				hover = true;
				repaint();
			}

			public void mouseExited(MouseEvent e) {
				hover = false;
				repaint();
			}
		});
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setMarkedCount(int count) {
		this.count = count;
		if (count == 0) {
			setVisible(false);
		} else {
			setVisible(true);
		}
		repaint();
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Color clr = g2d.getColor();
		g2d.getFont();
		Font newFont = UIAdapterUtil.getInstance().getGlobalFont("SMALL_TIP_FONT");

		if (hover) {
			// The image starts at x 0 and y space, so the badge centre (imageWidth, space) is its
			// top-right corner.
			g.drawImage(hoverBackgroundImage, 0, space, this);
		} else {
			g.drawImage(backgroundImage, 0, space, this);
		}

		String num = null;
		if (count > 99) {
			num = "···";
		} else {
			num = count + "";
		}
		g2d.setColor(Color.red);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// With image width 40 and space 8 the oval's box is (32, 0, 16, 16), centred on (40, 8).
		g2d.fillOval(backgroundImage.getWidth() - space, 0, 2 * space, 2 * space);

		g2d.setColor(Color.WHITE);
		g2d.setFont(newFont);
		int textHeight = g2d.getFontMetrics().getHeight();
		int textWidth = g2d.getFontMetrics().stringWidth(num);

		// Centres the text across the badge, e.g. image width 40, space 8 and text width 10 give x
		// = 32 + 3 = 35.
		int x = backgroundImage.getWidth() - space + (space * 2 - textWidth) / 2;
		// The badge centre is at y = space, so the baseline is shifted by the ascent minus half
		// the text height to centre the text vertically.
		int y = g2d.getFontMetrics().getAscent() - textHeight / 2
				+ space;
		g2d.drawString(num, x, y);
		g2d.setColor(clr);
	}

	protected void paintBorder(Graphics g) {
		// do not paint border
	}

	public boolean contains(int x, int y) {
		Shape shape = null;
		if (shape == null) {
			// The ellipse is rebuilt on each call from the current size; after setSize it matches
			// the image's box, so the badge and the image's corners are left out.
			shape = new Ellipse2D.Float(0, space, getWidth() - space, getHeight() - space);
		}
		return shape.contains(x, y);
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		// Unlike setMarkedCount this does not change visibility, and it skips revalidate and
		// repaint when the count is the same.
		if (count != this.count) {
			this.count = count;
			revalidate();
			repaint();
		}
	}

}
