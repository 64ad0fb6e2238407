/*
 * Draws the root element's topic centred below its image, using a font scaled to 0.8 for icon
 * elements and otherwise by current width over normalSize width. The text is drawn in black and
 * then in white, offset by one pixel.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/** 
 * 根元素
 */
public class RootElement extends PerceptElement {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public RootElement() {
	}

	@Override
	protected void drawString(Graphics2D gtd) {
		float scoal;
		if(isIcon()){//图标
			scoal = (float)0.8;
			gtd.setFont(getFont(scoal));
		}else{//普通
			// normalSize must be set for non-icon elements; a width of 60 against a normal width
			// of 80 gives a scale of 0.75.
			scoal = getWidth() * 1.0F / getNormalSize().width;
			gtd.setFont(getFont(scoal));
		}
		String text = getTopic();
		FontMetrics fmt = gtd.getFontMetrics();
		int fontWidth = fmt.stringWidth(text);
		int fontHeight = fmt.getHeight();
		float printx = getX().floatValue() - fontWidth / 2;
		// The baseline sits one font height below the image's bottom edge.
		float printy = getY().floatValue() + fontHeight + getHeight() / 2;
		gtd.setColor(Color.BLACK);
		OriPainter.drawString(gtd, getTopic(), printx, printy);
		gtd.setColor(Color.WHITE);
		OriPainter.drawString(gtd, getTopic(), printx + 1, printy + 1);
	}

}
