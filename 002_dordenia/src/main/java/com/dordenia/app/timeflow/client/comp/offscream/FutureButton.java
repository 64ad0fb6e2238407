/*
 * Draws a clickable image with a red round badge over its top-left corner that shows a count, and
 * swaps to a hover image while the mouse is inside. The button starts hidden and appears only when
 * setFutureCount gives a non-zero count. Calling setInPastTime(true) hides it and makes later
 * count updates be ignored until it is set back to false.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

public class FutureButton extends JButton {
	private int count;

	private BufferedImage backgroundImage;

	private BufferedImage hoverBackgroundImage;

	private boolean hover;

	/**
	 * Badge radius in pixels. The image is drawn offset by this amount on both axes, so the badge,
	 * of diameter 2 * space, overlaps the image's top-left corner by one radius.
	 */
	private int space = UIAdapterUtil.getInstance().getLocalBaseSize(
			"TF_SUM_CIRCLE_RADIUS");

	private boolean inPastTime;

	public FutureButton() {
		super();
		setVisible(false);

		backgroundImage = (BufferedImage) UIAdapterUtil.getInstance()
				.getLocalImage("/timeflow/content/future/futureButton.png");
		hoverBackgroundImage = (BufferedImage) UIAdapterUtil.getInstance()
				.getLocalImage(
						"/timeflow/content/future/futureButton_hover.png");
		// Image size plus one radius, so the image drawn at (space, space) ends exactly at the
		// button's right and bottom edges.
		setSize((int) (backgroundImage.getWidth() + space),
				(int) (backgroundImage.getHeight() + space));
		setContentAreaFilled(false);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				hover = true;
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hover = false;
				repaint();
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Color clr = g2d.getColor();
		if (hover) {
			g.drawImage(hoverBackgroundImage, space, space, this);
		} else {
			g.drawImage(backgroundImage, space, space, this);
		}

		String num = null;
		// Counts above 99 become a fixed three-character string so the text stays inside the
		// badge.
		if (count > 99) {
			num = "···";
		} else {
			num = count + "";
		}

		g2d.setColor(Color.red);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.fillOval(0, 0, 2 * space, 2 * space);
		g2d.setColor(Color.WHITE);
		g2d.setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TIP_FONT"));
		int textHeight = g2d.getFontMetrics().getHeight();
		int textWidth = g2d.getFontMetrics().stringWidth(num);
		// Centres the text in the badge. With space 10 and a text width of 8, x is (20 - 8) / 2 =
		// 6. y places the middle of the glyphs near the badge centre, at height space.
		int x = (2 * space - textWidth) / 2;
		int y = space + (g2d.getFontMetrics().getAscent() - textHeight / 2);
		g2d.drawString(num, x, y);
		g2d.setColor(clr);
	}

	@Override
	protected void paintBorder(Graphics g) {

	}

	@Override
	public boolean contains(int x, int y) {
		// Only the image rectangle counts as a hit, so the corner of the badge above and left of
		// (space, space) takes no clicks.
		Rectangle rect = new Rectangle(space, space,
				backgroundImage.getWidth(), backgroundImage.getHeight());

		return rect.contains(x, y);
	}

	public int getCount() {
		return count;
	}

	public void setFutureCount(int count) {
		// While in past time the count is neither stored nor shown, and no repaint is done.
		if (!inPastTime) {
			this.count = count;
			if (count == 0) {
				setVisible(false);
			} else {
				setVisible(true);
			}

			repaint();
		}
	}

	public void setInPastTime(boolean b) {
		this.inPastTime = b;
		// Passing false does not show the button again; it stays hidden until the next
		// setFutureCount with a non-zero count.
		if (b) {
			setVisible(!b);
		}
		repaint();
	}
}
