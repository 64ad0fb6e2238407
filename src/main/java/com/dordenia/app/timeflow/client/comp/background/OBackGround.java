/*
 * Panel that paints one background image stretched to its own size and faded by the hour of day,
 * while its child components are drawn normally.
 */
package com.dordenia.app.timeflow.client.comp.background;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Calendar;

import javax.swing.JPanel;

public class OBackGround extends JPanel {

	private BufferedImage background;
    public UIAdapterUtil adapter;

	public OBackGround(int width, int height) {	
		this.setLayout(null);
		this.setOpaque(false);
		adapter = UIAdapterUtil.getInstance();
		background = (BufferedImage) adapter.getLocalImage("/timeflow/background/background.png");
	}

	public void paintComponent(Graphics g) {
		
		int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		boolean night = false;
		// Hours 0 to 5 and 18 to 23 count as night. At night the image is drawn at 60% opacity,
		// and at other hours with alpha 0, which leaves it fully transparent.
		if (hours <= 5 || hours >= 18) night = true;
		
		float ratio = 0;
		
		if (night) {
			ratio = 0.6f;
		}
		Graphics2D g2d = (Graphics2D)g;
		Composite oldComposite = g2d.getComposite();
		
		// Set composite for the background image
		g2d.setComposite(AlphaComposite.SrcOver.derive(ratio));
		g2d.drawImage(background,
		               0, 0, getWidth(), getHeight(),
		               this);
		// Set composite for other component
		g2d.setComposite(oldComposite);
	}
}
