/*
 * Draws an image button with a rounded white badge holding a red count, and keeps it hidden until
 * there is a count to show. setFutureCount sets the count, showing the button for any nonzero
 * value and hiding it at zero, unless setInPastTime(true) has frozen it hidden. The image is drawn
 * inset by a margin, and contains limits hits to the image so the margin ignores the mouse. The
 * mouse listener sets hover and repaints, which switches to a second image.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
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
	 * The margin on the top and left; it is also added to the button size and the badge width.
	 */
	private int space = UIAdapterUtil.getInstance().getLocalBaseSize("TF_SUM_CIRCLE_RADIUS");

	private boolean inPastTime;

	public FutureButton() {
		this.setVisible(false);

		backgroundImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
				"/timeflow/content/future/futureButton.png");
		hoverBackgroundImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
				"/timeflow/content/future/futureButton_hover.png");
		// The button size is the image size plus the margin. Both images are cast to
		// BufferedImage, so getLocalImage must return that type for these paths.
		this.setSize(backgroundImage.getWidth() + space, backgroundImage.getHeight() + space);
		this.setContentAreaFilled(false);

		this.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				hover = true;
				FutureButton.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				FutureButton.this.repaint();
			}

			public void mouseExited(MouseEvent e) {
				hover = false;
				FutureButton.this.repaint();
			}
		});
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		Color clr = g2d.getColor();
		g2d.getFont();

		Font newFont = UIAdapterUtil.getInstance().getGlobalFont("SMALL_TIP_FONT");

		if (hover) {
			g.drawImage(hoverBackgroundImage, space, space, this);
		} else {
			g.drawImage(backgroundImage, space, space, this);
		}

		String num = null;
		// limit to 99.
		if (count > 99) {
			num = "···";
		} else {
			num = count + "";
		}

		g2d.setFont(newFont);
		// rectangle background.
		int textHeight = g2d.getFontMetrics().getHeight();
		int textWidth = g2d.getFontMetrics().stringWidth(num);
		// The badge width is fixed from the wider of "99" and the dots, plus the margin, so it
		// doesn't resize as the count changes.
		int rectWidth = Math.max(g2d.getFontMetrics().stringWidth("99"),
				g2d.getFontMetrics().stringWidth("···"))
				+ space;
		int rectHeight = textHeight;
		g2d.setColor(Color.WHITE);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The badge is centred at two thirds of the image width and height, measured from the
		// component origin rather than from the image's inset position.
		int rectX = backgroundImage.getWidth() * 2 / 3 - rectWidth / 2;
		int rectY = backgroundImage.getHeight() * 2 / 3 - rectHeight / 2;
		g2d.fillRoundRect(rectX, rectY, rectWidth, rectHeight, rectHeight, rectHeight);

		// draw text.
		g2d.setColor(Color.RED);
		int x = rectX + (rectWidth - textWidth) / 2;
		// rectHeight equals textHeight, so the middle term is zero and the baseline sits at the
		// badge top plus the ascent, raised one pixel.
		int y = rectY + (rectHeight - textHeight) / 2 + g2d.getFontMetrics().getAscent() - 1;
		g2d.drawString(num, x, y);

		g2d.setColor(clr);
	}

	protected void paintBorder(Graphics g) {
		// do nothing.
	}

	/**
	 * The hit area is only the image rectangle, so the margin gets no hover or clicks.
	 */
	public boolean contains(int x, int y) {
		Rectangle rect = new Rectangle(space, space, backgroundImage.getWidth(), backgroundImage
				.getHeight());
		return rect.contains(x, y);
	}

	public int getCount() {
		return count;
	}

	/**
	 * Ignored entirely while inPastTime is set. Otherwise 0 hides the button, and any other value,
	 * including a negative one, shows it.
	 */
	public void setFutureCount(int count) {
		if (!inPastTime) {
			this.count = count;
			if (count == 0) {
				this.setVisible(false);
			} else {
				this.setVisible(true);
			}

			this.repaint();
		}
	}

	/**
	 * true hides the button. false leaves visibility as it is, so a button hidden earlier
	 * reappears only on the next nonzero setFutureCount.
	 */
	public void setInPastTime(boolean b) {
		this.inPastTime = b;
		if (b) {
			this.setVisible(!b);
		}
		this.repaint();
	}

}
