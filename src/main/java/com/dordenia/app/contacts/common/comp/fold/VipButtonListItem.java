/*
 * Draws a clickable row with a fixed label centered in it and an icon overlapping the label's
 * right end. The whole row acts as the check rect, and it is flagged as having another function in
 * that rect.
 */
package com.dordenia.app.contacts.common.comp.fold;

import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class VipButtonListItem extends FoldListItem {
	public String text;
	private BufferedImage iconImage;
	private Font font;

	public VipButtonListItem() {
		text = "查看更多";
		iconImage = (BufferedImage) adapterUtil.getLocalImage("/contacts/content/vip_func.png");
		font = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
		// Together with the full-size checkRect set in paintComponent, this makes a click anywhere
		// on the row count.
		super.setHasOtherFuncInCheckRect(true);
		super.setPreferredSize(new Dimension(10, FoldListConstants.normalHeight));
	}

	@Override
	protected void paintComponent(Graphics g) {
		int width = this.getWidth();
		int height = this.getHeight();
		g.setFont(font);
		g.setColor(Color.BLACK);

		// Reset to the full bounds on each paint, so the rect follows any resize.
		checkRect = new Rectangle(0, 0, width, height);

		int textWidth = g.getFontMetrics().stringWidth(text);
		int textX = (width - textWidth) / 2;
		int textY = (height - g.getFontMetrics().getHeight()) / 2 + g.getFontMetrics().getAscent();
		OriPainter.drawString((Graphics2D) g, text, textX, textY);

		int iconWidth = iconImage.getWidth();
		// The icon starts half its width before the text ends, so it straddles the end, e.g. textX
		// 100, text width 60, icon 16 gives x = 152.
		int iconX = textX + textWidth - (iconWidth / 2);
		// Raised above the top of the text line box by a third of the icon width, e.g. 6 px for an
		// 18 px icon.
		int iconY = (height - g.getFontMetrics().getHeight()) / 2 - (iconWidth / 3);
		g.drawImage(iconImage, iconX, iconY, null);

	}

}
