/*
 * Transparent panel that paints a pair of cloud images chosen from eight loaded pictures, with the
 * second offset from the first by a small random amount. TravNumberRandom hands out the indices
 * without repeats until all eight are used, then starts over. Each call to reset picks a new pair
 * and a new offset.
 */
package com.dordenia.app.timeflow.client.comp.background;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class OCloud extends JPanel {
	private BufferedImage[] cloud;
	private int cloudBIndex, cloudEIndex;
	public UIAdapterUtil adapter;
	private Double xpos, ypos;
	private TravNumberRandom travNumbers;
	private int imgNum;

	public OCloud() {
		init();
	}

	private void init() {
		this.setOpaque(false);
		imgNum = 8;
		adapter = UIAdapterUtil.getInstance();
		travNumbers = new TravNumberRandom(imgNum - 1);
		loadImages();
		setDoubleBuffered(true);
		reset();
	}

	private void loadImages() {
		cloud = new BufferedImage[imgNum];
		for (int i = 0; i < imgNum; i++) {
			cloud[i] = (BufferedImage) adapter
					.getLocalImage(String.format("/timeflow/content/cloud/cloud%d.png", i + 1));
		}
	}

	public void reset() {
		// Each call takes two indices from a pool of eight, so the pool empties only right after a
		// second pick. Both indices in one call therefore come from the same pool and differ.
		if (travNumbers.hasNext()) {
			cloudBIndex = travNumbers.trav();
		} else {
			travNumbers.reset();
			cloudBIndex = travNumbers.trav();
		}
		if (travNumbers.hasNext()) { //futher减少重复的可能性
			cloudEIndex = travNumbers.trav();
		} else {
			travNumbers.reset();
			cloudEIndex = travNumbers.trav();
		}
		// xpos falls in [0, 20) and ypos falls in [0, 10).
		xpos = Math.random() * 300 % 20;
		ypos = Math.random() * 20 % 10;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		for (int i = 0; i < 2; i++) {
			g.drawImage(cloud[cloudBIndex], 0, 0, null);
			int pos = xpos.intValue() + cloud[cloudBIndex].getWidth() / 2;
			if (xpos.intValue() + cloud[cloudBIndex].getWidth() / 2 > this.getWidth()) {
				pos = this.getWidth() - cloud[cloudBIndex].getWidth();
			}
			g.drawImage(cloud[cloudEIndex], pos, ypos.intValue() + cloud[cloudBIndex].getHeight() / 2,
					null);
		}
	}
}
