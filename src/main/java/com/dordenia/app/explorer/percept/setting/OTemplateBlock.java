/*
 * Paints one template row onto a graphics context shifted to the row's rectangle, and shifts it
 * back at the end. The row has a striped background and a bottom line. The item's icon is drawn
 * with its name beneath it. The item's life fields flow in wrapped lines to the right of the icon,
 * active ones black and inactive ones light gray.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.percept.setting.model.TemplateIconItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.AbstractBlock;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.List;

public class OTemplateBlock extends AbstractBlock {
	
	private TemplateIconItem item;
	
	private UIAdapterUtil adapter;
	//间隔
	private int space;
	
	private int imageHeight;
	
	private Font descFont;
	
	private Color colorActive;
	private Color colorNoActive;

	public OTemplateBlock(TemplateIconItem item){
		this.item = item;
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");
		descFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		colorActive = adapter.getGlobalColor("BLACK");
		colorNoActive = adapter.getGlobalColor("TEXT_LIGHT_GRAY");
	}

	public void drawItem(Graphics2D g2d, Rectangle rect) {
		g2d.translate(rect.x, rect.y); 
	
		// Rows flagged odd get a white fill; the others get soft blue.
		if(getIsodd()){
			g2d.setColor(adapter.getGlobalColor("WHITE"));
		}
		else{
			g2d.setColor(adapter.getGlobalColor("SOFT_BLUE"));
		}
			
		g2d.fillRect(0, 0, rect.width, rect.height);
		
		g2d.setColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
		g2d.drawLine(0, rect.height-1, rect.width-1, rect.height-1);
		
		Image icon = item.getIcon();
		String showName = item.getShowName();
		int y = space;
		int x = space;
		
		
		
		g2d.drawImage(icon, x, y, null);

		FontMetrics fontMetrics = g2d.getFontMetrics(descFont);
		g2d.setFont(descFont);
		g2d.setColor(adapter.getGlobalColor("BLACK"));
		
		// The icon height is stored in a field as a side effect of painting.
		imageHeight = icon.getHeight(null);
		y+=imageHeight;
		// The name's baseline sits one spacing unit plus the font ascent below the icon.
		y+=fontMetrics.getAscent()+space;
		g2d.drawString(showName, x,  y);

		x+=icon.getWidth(null);
		x+=space * 4;
		// This takes y back to space plus ascent, so the first line of words lines up with the
		// icon's top. For example, space 4 and ascent 12 give baseline 16.
		y-=imageHeight;
		y-=space;
		int wordHeight = fontMetrics.getHeight();
		// Lines wrap at rect.width minus 4 spacing units: width 400 with space 4 gives 384. The
		// check runs after a word is drawn, so the word that crosses the limit stays on its line
		// and the next word starts a new line at startx.
		int rectWord = rect.width - 4*space;
		int startx = x;
		//画入词条
		List<Lifefield> listLife= item.getListLife();
		for (Lifefield lifefield : listLife) {
			String name = lifefield.getShowName();
			if(lifefield.isActive())
				g2d.setColor(colorActive);
			
			else{
				g2d.setColor(colorNoActive);
			}
			g2d.drawString(name, x, y);
			int wordWidth = fontMetrics.stringWidth(name);
			x+=wordWidth;
			x+=space*2;
			if(x>=rectWord){
				y+=wordHeight;
				x= startx;
			}
		}
		
		
		g2d.translate(-rect.x, -rect.y); 
	}
	public TemplateIconItem getItem() {
		return item;
	}
	

}
