/*
 * Popup menu item that paints itself: a rounded background coloured by its state, an optional icon
 * on the left, and its text cut with a trailing ellipsis when wider than the room left. Size, body
 * font and a light-blue hover background are set once in the constructor. The paint method reads
 * the other colours, the spacing and the corner size from the item's OMenuItemModel.
 */
package com.dordenia.app.channel.component;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;

public class ToolMenueItem extends OMenuItem {

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	public ToolMenueItem(String text) {
		this(text, null, null, null);
	}
	
	
	public ToolMenueItem(String text, Icon icon, Icon hoverIcon, Icon disabledicon) {
		super(text, icon, hoverIcon, disabledicon);
		// The preferred size comes from fixed localized base sizes rather than from the text, so
		// paint has to shorten long text itself.
		setPreferredSize(new Dimension(adapterUtil.getLocalBaseSize("CHANNEL_POPU_ITEM_WIDTH"),adapterUtil.getLocalBaseSize("CHANNEL_POPU_ITEM_HEIGHT")));
		getCmodel().setGlobalFont(adapterUtil.getGlobalFont("BODY_FONT"));
		getCmodel().setBgHoverColor(adapterUtil.getGlobalColor("LIGHT_BLUE"));
	}

	
	@Override
	public void paint(Graphics g) {

		OMenuItemModel itemModel = (OMenuItemModel)getModel();
		
		int width = getWidth();
		int height = getHeight();

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
		g2d.setFont(itemModel.getGlobalFont());

		int space = itemModel.getSpace();
		int offsetx = space;
		int offsety = 0;
		int leftwidth = width - space*2;

		RoundRectangle2D.Double r2d = new RoundRectangle2D.Double(0, 0, width, height, itemModel.getCornerSize(), itemModel.getCornerSize());
		
		Color bgColor = null;
		Color txtColor = null;
		
		// Colour priority: selected beats pressed, pressed beats hover (armed), and only then is
		// enabled told apart from disabled.
		if (itemModel.isSelected()) {
			bgColor = itemModel.getBgSelectedColor();
			txtColor = itemModel.getTxtSelectedColor();
		} else if (itemModel.isPressed()) {
			bgColor = itemModel.getBgPressedColor();
			txtColor = itemModel.getTxtPressedColor();
		} else if (itemModel.isArmed()) {
			bgColor = itemModel.getBgHoverColor();
			txtColor = itemModel.getTxtHoverColor();
		} else if (isEnabled()) {
			bgColor = itemModel.getBgNormalColor();
			txtColor = itemModel.getTxtNormalColor();
		} else {
			bgColor = itemModel.getBgDisabledColor();
			txtColor = itemModel.getTxtDisabledColor();
		}
		
		if(bgColor!=null) {
			OriPainter.fillAreaWithSingleColor(g2d, r2d, bgColor);
		}
		
		if (getIcon() != null) {
			Icon icon = getIcon();
			// The hover icon replaces the normal one for armed, pressed, rollover or selected
			// states, but only when one is set.
			if ((itemModel.isArmed() || itemModel.isPressed()|| itemModel.isRollover() ||itemModel.isSelected()) && itemModel.getHoverIcon() != null) {
				icon = itemModel.getHoverIcon();
			}
			// The icon is centered vertically at the left padding.
			offsety = (height - icon.getIconHeight()) / 2;
			if (isEnabled()) {
				icon.paintIcon(this, g, offsetx, offsety);
			} else {
				getDisabledIcon().paintIcon(this, g, offsetx, offsety);
			}
			offsetx += icon.getIconWidth();
			offsetx += itemModel.getIconTxtSpace();
			// Text room shrinks by the icon width plus the gap; e.g. width 200, space 8, icon 16
			// and gap 4 leave 200-16-16-4 = 164.
			leftwidth = leftwidth - icon.getIconWidth() - itemModel.getIconTxtSpace();
		}
		
		String text = fetchReadStringInArea(getText(), leftwidth, g2d.getFontMetrics(), itemModel.getSpace());
		// The baseline sits half the free height below the top plus the ascent, which centers the
		// line of text vertically.
		offsety = (height - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
		
		g2d.setColor(txtColor);
		OriPainter.drawString(g2d, text, offsetx, offsety);
		// Antialiasing is switched off again on the passed Graphics.
		g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF));
	}
	
	//根据像素长度获取可阅读的字符串
	private String fetchReadStringInArea(String sText, int width, FontMetrics fmt, int space) {
		// A negative width, or null or empty text, is returned unchanged.
		if (width < 0 || sText == null || sText.isEmpty()) {
			return sText;
		}
		
		//计算文本占的总像素长度
		int needWidth = fmt.stringWidth(sText); 
		if (needWidth < width) {
			return sText;
		}
		
		//计算一个文字占的像素长度
        int avgwidth = needWidth / sText.length();	
		
		//计算开始文字的起始位置
		int scount = width / avgwidth;	
		
		// The estimated fitting count is halved to get a starting prefix; e.g. 40 chars measuring
		// 400 px in a 200 px area give an average of 10, so 20 chars, then 10.
		scount = scount / 2;
		
		// Prefix room leaves space for the ellipsis and the padding; with an ellipsis of 12 and
		// space 8 in 200 px that is 180.
		int leftWidth = width - fmt.stringWidth("...") - space;
		
		String sTmp = sText.substring(0, scount);
		// The prefix grows one character at a time, and the last one under leftWidth is kept. A
		// starting prefix that is already too wide is used as is. If no prefix reaches the limit,
		// the text minus its last character is kept.
		if (fmt.stringWidth(sTmp) < leftWidth) {
			for (int i = scount+ 1; i < sText.length(); i++) {
				sTmp = sText.substring(0, i);
				if (fmt.stringWidth(sTmp) >= leftWidth) {
					sTmp = sText.substring(0, i-1);
					break;
				}
			}
		}		
		// The ellipsis is always appended here, since text that fit was returned earlier.
		sTmp = sTmp.concat("...");
		return sTmp;
	}

}
