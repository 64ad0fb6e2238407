/*
 * Draws an image button with a red count badge straddling the image's right edge, and a hover
 * image while the mouse is inside. setMarkedCount stores the count and shows the button only for
 * non-zero values. setCount stores a changed count and repaints but leaves visibility as it is.
 * Hit testing uses an ellipse fitted to the image rather than the whole bounds.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

public class MarkedButton extends JButton {
	private int count;

	private BufferedImage backgroundImage;

	private BufferedImage hoverBackgroundImage;

	private boolean hover;

	private int space = UIAdapterUtil.getInstance().getLocalBaseSize(
			"TF_SUM_CIRCLE_RADIUS");

	public MarkedButton() {
		super();
		setVisible(false);

		backgroundImage = (BufferedImage) UIAdapterUtil.getInstance()
				.getLocalImage("/timeflow/content/mark/markButton.png");
		hoverBackgroundImage = (BufferedImage) UIAdapterUtil.getInstance()
				.getLocalImage("/timeflow/content/mark/markButton_hover.png");
		// The extra radius makes room for the half of the badge that sticks out past the image's
		// right edge, and for the strip above the image, which is drawn at y = space.
		setSize((int) (backgroundImage.getWidth() + space),
				(int) (backgroundImage.getHeight() + space));
		setContentAreaFilled(false);

		// The hand cursor is set again on every mouse move inside the button.
		addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
		});

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				hover = true;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hover = false;
				repaint();
			}
		});
	}

	public void setMarkedCount(int count) {
		this.count = count;
		if (count == 0) {
			setVisible(false);
		} else {
			setVisible(true);
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Color clr = g2d.getColor();
		if (hover) {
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
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// The badge spans x from the image width minus space to the width plus space. With an
		// image 40 wide and space 8, that is 32 to 48, ending at the button's right edge.
		// Vertically it spans space to 3 * space.
		g2d.fillOval(backgroundImage.getWidth() - space, space, 2 * space, 2
				* space);
		g2d.setColor(Color.WHITE);
		g2d.setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TIP_FONT"));
		int textHeight = g2d.getFontMetrics().getHeight();
		int textWidth = g2d.getFontMetrics().stringWidth(num);
		// Text is centred in the badge horizontally, and vertically around y = 2 * space, the
		// badge centre.
		int x = backgroundImage.getWidth() - space + (2 * space - textWidth)
				/ 2;
		int y = g2d.getFontMetrics().getAscent() - textHeight / 2 + 2 * space;
		g2d.drawString(num, x, y);
		g2d.setColor(clr);
	}

	@Override
	protected void paintBorder(Graphics g) {

	}

	@Override
	public boolean contains(int x, int y) {
		Shape shape = null;
		if (shape == null) {
			// The ellipse covers exactly the image area, because width and height minus space
			// equal the image size, and it is offset down by space. The part of the badge outside
			// the image takes no clicks.
			shape = new Ellipse2D.Float(0, space, getWidth() - space,
					getHeight() - space);
		}
		return shape.contains(x, y);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		// An unchanged count skips the revalidate and repaint.
		if (count != this.count) {
			this.count = count;
			revalidate();
			repaint();
		}
	}
}
