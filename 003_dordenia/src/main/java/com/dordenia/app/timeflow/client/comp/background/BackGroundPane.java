/*
 * Paints the background as two stacked images, two different clouds picked at random, and a
 * translucent overlay during night hours. The constructor builds the images and positions once.
 * Each repaint reads the clouds and locations arrays, and clear() empties both the pieces and the
 * clouds so later repaints draw no clouds.
 */
package com.dordenia.app.timeflow.client.comp.background;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Calendar;

public class BackGroundPane extends OImagePanel {
	public UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	public Image[] clouds;
	public Point[] locations;

	public BackGroundPane() {
		initComps();
	}

	/**
	 * Init Component
	 */
	private void initComps() {
		BufferedImage img1 = (BufferedImage) adapter.getLocalImage("/timeflow/background/background_top.jpg");
		BufferedImage img2 = (BufferedImage) adapter.getLocalImage("/timeflow/background/background_bottom.jpg");
		if (img1 != null && img2 != null) {
			addImagePiece(img1, DisplayMode.STRETCH_HOR, Orientation.LEFT_TOP);
			addImagePiece(img2, DisplayMode.STRETCH, Orientation.LEFT_BOTTOM);
		}

		setWholeBgSize(new Dimension(adapter.getLocalBaseSize("TIMEFLOW_BACKGROUND_IMG_WIDTH"), adapter
				.getLocalBaseSize("TIMEFLOW_BACKGROUND_IMG_HEIGHT")));

		// Clouds
		int range = 8;
		clouds = new Image[2];
		locations = new Point[2];
		// Picks a cloud index from 1 to 8, since getRandom(8) yields 0 to 7.
		int tmp1 = getRandom(range) + 1;
		int tmp2 = getRandom(range) + 1;
		// Keeps the two clouds different by moving the second to the next index, wrapping after 8:
		// 3 and 3 become 3 and 4, while 8 and 8 become 8 and 1.
		if (tmp1 == tmp2) {
			tmp2 = tmp1 + 1 > range ? 1 : tmp1 + 1;
		}

		clouds[0] = adapter.getLocalImage(String.format("/timeflow/content/cloud/cloud%d.png", tmp1));
		clouds[1] = adapter.getLocalImage(String.format("/timeflow/content/cloud/cloud%d.png", tmp2));

		if (clouds[0] != null && clouds[1] != null) {
			// The offset is a random 0–19 pixels across and 0–9 down, plus half the cloud's size.
			int x = getRandom(20) + clouds[0].getWidth(null) / 2;
			int y = getRandom(10) + clouds[1].getHeight(null) / 2;
			Point loc = new Point(x, y);

			locations[0] = new Point(0, 0);
			locations[0] = loc;
		}
	}

	/**
	 * paint
	 * 
	 * @param g
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		for (int i = 0; clouds != null && i < clouds.length; i++) {
			if (clouds[i] != null) {
				// A cloud that has no stored location is drawn at the panel origin.
				Point p = (locations[i] != null) ? locations[i] : new Point(0, 0);
				g.drawImage(clouds[i], p.x, p.y, this);
			}
		}

		// Draw night
		Calendar c = Calendar.getInstance();
		int hours = c.get(Calendar.HOUR_OF_DAY);
		// Night covers hours 0–6 and 18–23 inclusive, so 6:59 is still dark and 7:00 is not.
		if (hours <= 6 || hours >= 18) {
			Graphics2D g2d = (Graphics2D) g;
			Composite aComposite = g2d.getComposite();
			// Fills the whole panel with the current Graphics colour at 20% opacity, which dims
			// the scene without hiding it.
			g2d.setComposite(AlphaComposite.SrcOver.derive(0.2f));
			g2d.fillRect(0, 0, getWidth(), getHeight());
			// Restores the saved composite so painting after this is not translucent.
			g2d.setComposite(aComposite);
		}

	}

	/**
	 * Random
	 * 
	 * @param scope
	 * @return
	 */
	private int getRandom(int scope) {
		// Rounds a value in 0–10000 and takes it modulo scope, giving 0 to scope−1; with scope 8,
		// 9999 gives 7.
		return (int) ((Math.round(Math.random() * 10000)) % scope);
	}

	/**
	 * Clear
	 */
	public void clear() {
		clearImagePiece();
		// paintComponent skips the cloud loop once clouds is null.
		clouds = null;
	}
}
