/*
 * Draws a festival tile: an icon chosen by festival type, with the festival title centred under
 * it. The pair is centred in the tile area left of the checkbox margin. Nodes of any other type
 * are ignored.
 */
package com.dordenia.app.timeflow.client.comp.tileview;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.view.vo.TFFestivalNode;
import com.dordenia.app.timeflow.client.view.vo.ViewItemRender;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class TileFestivalRender implements ViewItemRender {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private int space = adapter.getGlobalBaseSize("SPACING");

	/**
	 * Only its width is used, to size the left margin in drawFestival.
	 */
	private BufferedImage checkNormalImg = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/unchecked.png");

	private BufferedImage westFestivalImg = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tile/festival2.png");

	private BufferedImage chineseFestivalImg = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tile/festival1.png");

	private BufferedImage dordeniaFestivalImg = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tile/cydowfestival.png");

	public TileFestivalRender() {
		super();
	}

	@Override
	public void draw(Graphics2D g2d, OTimeAreaINode item, boolean hover, boolean check, boolean selection) {
		if (item instanceof TFFestivalNode) {
			TFFestivalNode festival = (TFFestivalNode) item;
			Color color = g2d.getColor();
			Font font = g2d.getFont();
			drawFestival(g2d, festival);
			g2d.setFont(font);
			g2d.setColor(color);
		}
	}

	private void drawFestival(Graphics2D g2d, TFFestivalNode festival) {
		// x is the checkbox margin: the image is centred within width - x. imgX does not add x, so
		// the column starts at 0.
		int x = space * 4 + checkNormalImg.getWidth(), y = space * 2;
		int width = festival.getWidth(), height = festival.getHeight();
		BufferedImage festivalImg = getFestivalImage(festival);

		String festivalName = festival.getTitle();

		g2d.setFont(TileViewUtil.headTitleFont);
		// h is the height of the block: the image, a gap of space, and one line of text. diff
		// centres that block in height - space*4. Example: height 200, space 2, image 60, text 20
		// gives h = 82, diff = 55, imgY = 59.
		int h = festivalImg.getHeight() + space + g2d.getFontMetrics().getHeight();
		int diff = ((height - space * 4) - h) / 2;
		int imgX = (width - x - festivalImg.getWidth()) / 2;
		int imgY = y + diff;
		OriPainter.drawImage(g2d, festivalImg, imgX, imgY);
		int nameX = (width - x - g2d.getFontMetrics().stringWidth(festivalName)) / 2;
		int nameY = imgY + festivalImg.getHeight() + space + g2d.getFontMetrics().getAscent();
		g2d.setColor(Color.WHITE);
		OriPainter.drawString(g2d, festivalName, nameX, nameY);
	}

	/**
	 * A null isWest counts as not western and falls back to the Chinese image. A name equal to the
	 * localized dordenia festival string overrides both choices.
	 */
	private BufferedImage getFestivalImage(TFFestivalNode festival) {
		BufferedImage festivalImg = chineseFestivalImg;

		if (festival.getFestivals().getIsWest() != null && festival.getFestivals().getIsWest()) {
			festivalImg = westFestivalImg;
		} else {
			festivalImg = chineseFestivalImg;
		}

		if (festival.getFestivals().getName().equals(adapter.getLocalString("TimeFlow_Festivals_dordeniaFestival"))) {
			festivalImg = dordeniaFestivalImg;
		}
		return festivalImg;
	}
}
