/*
 * Paints the message-center item list and records, for each item, hit rectangles that the model
 * keeps for later lookups. update saves the antialiasing hint, draws all items and restores it.
 * drawItems shifts the graphics by the model's scroll position, so items are drawn from their own
 * content coordinates. For each item it fills a state colour and draws the icon, truncated text
 * lines, the delete icon, the time and date, and a bottom line. It then undoes the shift. The
 * rectangles it stores use the items' unshifted coordinates.
 */
package com.dordenia.framework.desktop.msgcenter.ui;

import com.dordenia.framework.desktop.msgcenter.ODrawerItemList;
import com.dordenia.framework.desktop.msgcenter.model.ODrawerItemListModel;
import com.dordenia.framework.desktop.msgcenter.model.OItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * <p>This is ODrawerItemListUI
 * 
 */
public class ODrawerItemListUI extends BasicPanelUI {
	
	// this is dordenia drawer item list.
	private ODrawerItemList comp;
	
	/**
	 * Taken from the component on the first paint and kept after that; a model set on the
	 * component later is not picked up.
	 */
	private ODrawerItemListModel model;
	
	private UIAdapterUtil adapterUtil;
	
	/**
	 * Returns an instance of ODrawerItemListUI.
	 * @param c	ODrawerItemList instance.
	 * @return ODrawerItemListUI instance.
	 */
	public static ComponentUI createUI(JComponent c){
		return new ODrawerItemListUI(c);
	}
	
	/**
	 * Constructor.
	 * @param component ODrawerItemList.
	 */
	public ODrawerItemListUI(JComponent component) {
		adapterUtil = UIAdapterUtil.getInstance();
		
		this.comp = (ODrawerItemList)component;
	}

	/**
	 * Overwrite BasicPanelUI#update(Graphics, JComponent) method.
	 * Paints all items. 
	 */
	@Override
	public void update(Graphics g, JComponent c) {
		
		super.update(g, c);
		
		if (model == null)
			model = comp.getModel();
		
		Graphics2D g2d = (Graphics2D)g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		
		this.drawItems(g2d);
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}
	
	
	/**
	 * Draw background for all items.
	 * 
	 * @param g2d	Graphics2D instance.
	 */
	private void drawBackground(Graphics2D g2d){
		int w = comp.getWidth();
		int h = comp.getHeight();
		
		Color clr = g2d.getColor();
		Font font = g2d.getFont();
		
		Rectangle rect = new Rectangle(0, 0, w-0, h);
		g2d.setColor(Color.WHITE);
		g2d.fill(rect);
		
		g2d.setColor(clr);
		g2d.setFont(font);
	}

	/**
	 * Draw ODrawerItem.
	 * 
	 * @param g2d	Graphics2D instance.
	 */
	private void drawItems(Graphics2D g2d){
		Font font = g2d.getFont();
		Color clr = g2d.getColor();
		
		Shape clip = g2d.getClip();
		
		g2d.setFont(model.getDescFont());
		FontMetrics fmt = g2d.getFontMetrics();
		
		// Scrolling is done only by this translation; it is reversed at the end so later painting
		// on the same Graphics is not shifted.
		g2d.translate(0, -model.getScrollPos());
		
		// clear the following list.
		model.getItemPosList().clear();
		
		String sDrawStr = "";
		
		for (OItem item : model.getItems()) {
			
			Rectangle rect = item.getArea();
			
			// draw background.
			Color bgColor = Color.WHITE;
			
			// Pressed takes priority over hover; an item in neither state stays white.
			if (item.getPressed()) {
				bgColor = new Color(172, 230, 255);
			} else if (item.getHover()) {
				bgColor = new Color(230, 250, 249);
			}
			
			if (bgColor != null) {
				OriPainter.fillAreaWithSingleColor(g2d, rect, bgColor);
			}
			
			// add itemPosInfo
			model.addItemPosInfo(
					item,
					new Rectangle(
							rect.x - item.getItemIcon().getWidth(comp), rect.y,
							rect.width - item.getDeleteIcon().getWidth(comp) * 3,
							rect.height));
			
			// draw item icon.
			Double offsety = rect.y + (rect.height - item.getItemIcon().getHeight(comp)) / 2.0 - 1;
			// Offsetx here is relative to the item's x, while the text and delete offsets below
			// are measured from 0.
			int offsetx = rect.x + model.getSpace() + 4;
			g2d.drawImage(item.getItemIcon(), offsetx, offsety.intValue(), comp);
			
			
			//draw item text.
			g2d.setColor(Color.BLACK);
			
			sDrawStr = "";
			// calculate text offsetX and offsetY.
			offsetx = model.getSpace() + item.getItemIcon().getWidth(comp)
					+ model.getSpace() * 8;
			
			if (item.isBold() == false) {
				// The metrics are fetched again after the font switch, so line height and
				// truncation use the font actually drawn.
				g2d.setFont(model.getBordyFont());
			} else {
				g2d.setFont(adapterUtil.getGlobalFont("SMALL_TIP_FONT_BOLD"));
			}
			fmt = g2d.getFontMetrics();
			// draw text lines.
			for (int i = 0; i < item.getItemTexts().size(); i++) {

				// Each line is cut through OPaintTool with a 450-pixel limit; lines advance by
				// font height plus 3 pixels from the icon's top edge.
				sDrawStr = OPaintTool.fetchReadStringInArea(
						item.getItemTexts().get(i), 450, fmt);
				OriPainter.drawString(g2d, sDrawStr, offsetx, offsety.intValue() - 5 + fmt.getAscent());
				offsety += fmt.getHeight() + 3;

			}
			
			// vertically center the delete icon against the item icon.
			offsety = rect.y + (rect.height - item.getItemIcon().getHeight(comp)) / 2.0 - 1;
			
			// Centres the delete icon on the item icon's centre: with a 32-pixel icon and a
			// 16-pixel delete icon it sits 8 pixels below the icon's top.
			offsety += item.getItemIcon().getHeight(comp) / 2.0 - item.getDeleteIcon().getHeight(comp) / 2.0;
			
			// draw delete button.
			int rwidth = item.getDeleteIcon().getWidth(comp);
			// Measured from the item's width, not its x; with width 600, space 4 and a 16-pixel
			// icon it lands at 544, and that rectangle is stored as the delete hit area.
			offsetx = rect.width - model.getSpace() * 2 - rwidth - 32;
			model.addDeleteInfo(
					item,
					new Rectangle(offsetx, offsety.intValue(),
							item.getDeleteIcon().getWidth(comp), item
									.getDeleteIcon().getHeight(comp)));
			g2d.drawImage(item.getDeleteIcon(), offsetx, offsety.intValue(), comp);
			
			// draw time.
			Date date = item.getMsgDate();
            // Formats in the default time zone, then splits on '@'. The time part is drawn first
            // and the date one line below, both 100 pixels left of the delete icon. A null message
            // date makes format throw.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd@HH:mm");
            String time = sdf.format(date);
            
            String[] strs = time.split("@");
            OriPainter.drawString(g2d, strs[1], offsetx - 100, offsety.intValue() - 5 + fmt.getAscent());
            OriPainter.drawString(g2d, strs[0], offsetx - 100, offsety.intValue() - 5 + fmt.getAscent() + fmt.getHeight() + 3);
			
            // draw separate line
            OriPainter.drawLine(g2d, new Point(rect.x, rect.y + rect.height - 1), new Point(rect.x + rect.width, rect.y + rect.height - 1), new Color(152, 152, 152), 0.3f);

		}
		
		g2d.translate(0, model.getScrollPos());
		
		g2d.setClip(clip);
		g2d.setColor(clr);
		g2d.setFont(font);
	}
	
	
	/**
	 * Fetch readable string to specified length.
	 * @param text		a String.
	 * @param cutLength		specified length.
	 * @param fm		FontMetrics instance.
	 * @return		a new String.
	 */
	private String fetchReadStringInArea(String text, int cutLength, FontMetrics fm){
		// Returns the text unchanged when it is null or fits. Otherwise it adds character widths
		// until the total passes cutLength at index i, keeps characters 0 to i-2 and appends an
		// ellipsis. If index 9 overflows, 8 characters are kept.
		if (text!=null && fm.stringWidth(text)>cutLength){
			int len = 0;
			for (int i=0;i<text.length();i++){
				len += fm.charWidth(text.charAt(i));
				
				if (len > cutLength){
					
					text = text.substring(0, i - 1) + "…";
					break;
				}
			}
		}
		
		return text;
	}
	
	
	
}
