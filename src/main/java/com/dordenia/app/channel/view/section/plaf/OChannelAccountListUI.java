/*
 * Paints a list of channel accounts: a title icon and caption, then a white rounded card per item
 * with user name, optional default marker, account name and three buttons built from the item's
 * delete, detail and default button models. update has the model lay out item areas for the
 * current width before drawing, and drawItems stores each button's painted rectangle back in its
 * item. Button backgrounds are tiled images cached per state in each button model.
 */
package com.dordenia.app.channel.view.section.plaf;

import com.dordenia.app.channel.view.section.OChannelAccountList;
import com.dordenia.app.channel.view.section.element.ChannelAccountItem;
import com.dordenia.app.channel.view.section.model.OChannelAccountListModel;
import com.dordenia.app.channel.view.section.model.OChannelButtonExModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OChannelAccountListUI extends BasicPanelUI{

	public static ComponentUI createUI(JComponent c) {		
		return new OChannelAccountListUI(c);
	}
	
	public OChannelAccountListUI(JComponent c){
		comp = (OChannelAccountList)c;
		model = comp.getModel();
	}
	
	private OChannelAccountList comp;
	private OChannelAccountListModel model;
	
	@Override
	public void update(Graphics g, JComponent c) {
		super.update(g, c);
		
		if(model==null)
			model = comp.getModel();
		
		// An empty list returns before any layout or hint change, so nothing needs restoring.
		if(model.getChnlActItems().isEmpty())
			return;
		
		// Item areas are recomputed from the component's current width on every paint, so the
		// rectangles below match the present size.
		model.resetItmeArea(comp.getWidth());
		
		Graphics2D g2d = (Graphics2D)g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		drawItems(g2d);
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}
	
	private void drawItems(Graphics2D g2d){
		g2d.setFont(model.getBaseFont());
		g2d.drawImage(model.getTitleIcon(), 0,0, comp);
		FontMetrics fmt = g2d.getFontMetrics();
		// The caption sits two spacings past the icon, with y = (icon height + font height)/2; a
		// 24 px icon and a 16 px font give 20.
		OriPainter.drawString(g2d, model.getTitle(), model.getTitleIcon().getWidth(comp)+model.getSpace()*2, (model.getTitleIcon().getHeight(comp)+fmt.getHeight())/2);
		for(ChannelAccountItem item : model.getChnlActItems()){
			Rectangle rect = item	.getArea();
			Color borderColor=null;
			Color bgColor=null;
			Color fontColor=null;
			Color softFontColor=null;
			// Pressed wins over hover. In the normal state border and background stay null, so no
			// frame is drawn.
			if(item.getPressed()){
				borderColor = model.getItemPressedBorderColor();
				bgColor = model.getItemPressedBgColor();
				fontColor = model.getItemTextPressedColor();
				softFontColor = model.getItemTextSoftPressedColor();
			}
			else if (item.getHover()){
				borderColor = model.getItemHoverBorderColor();
				bgColor = model.getItemHoverBgColor();
				fontColor = model.getItemTextHoverColor();
				softFontColor = model.getItemTextSoftHoverColor();
			}
			else {
				fontColor = model.getItemTextNormalColor();
				softFontColor = model.getItemTextSoftNormalColor();
			}
				
			int cornersize = model.getItemBorderCornerSize();
			
			// The border colour fills a shape 3 px wider on each side and 4 px taller at top and
			// bottom. The background then fills one 1 px smaller, leaving a 1 px ring, and the
			// white card is painted over the middle.
			if(borderColor!=null){
				RoundRectangle2D r2d = new RoundRectangle2D.Double(rect.x-3, rect.y-4, rect.width+6, rect.height+8, cornersize, cornersize);
				Area area = new Area(r2d);
				OriPainter.fillAreaWithSingleColor(g2d, area, borderColor);
				r2d = new RoundRectangle2D.Double(rect.x-2, rect.y-3, rect.width+4, rect.height+6, cornersize, cornersize);
				Area inner = new Area(r2d);
				OriPainter.fillAreaWithSingleColor(g2d, inner, bgColor);
			}
			
			RoundRectangle2D r2d = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, cornersize, cornersize);
			OriPainter.fillAreaWithSingleColor(g2d, new Area(r2d), Color.WHITE);
			
			int offsety = rect.y+fmt.getHeight();
			int offsetx = rect.x + model.getSpace();
			g2d.setColor(fontColor);
			String username = item.getUserName();
			// Both text lines are clipped to the card width less ten spacings, leaving room for
			// the buttons.
			int lwidth = rect.width-model.getSpace()*10;
			
			String sDrawTitle = fetchReadStringInArea(username, lwidth, fmt);
			OriPainter.drawString(g2d, sDrawTitle, offsetx, offsety);
			offsetx += fmt.stringWidth(sDrawTitle);
			offsetx += model.getSpace()*2;
			if(item.isDefault()){
				OriPainter.drawString(g2d, "（"+ UIAdapterUtil.getInstance().getGlobalString("Widget_State_Default")+"）", offsetx, offsety);
			}
			offsetx = rect.x + model.getSpace();
			offsety+=fmt.getHeight();
			offsety+=model.getSpace();
			g2d.setColor(softFontColor);
			
			sDrawTitle = fetchReadStringInArea(item.getAccountName(), lwidth, fmt);
			OriPainter.drawString(g2d, sDrawTitle, offsetx, offsety);
			
			
			Dimension btnSize = item.getDelBtnModel().getDefaultSize();
			int borderSize = item.getDelBtnModel().getBorderSize();
			int cornerSize = item.getDelBtnModel().getCornerSize();
			// Buttons step left from rect.width by one button width plus a spacing each, then
			// shift right six spacings. With width 300, spacing 4 and 40 px buttons, delete lands
			// at 280, detail at 236 and default at 192, each centred vertically.
			int posx = rect.width-model.getSpace()-btnSize.width + model.getSpace()*6;
			int posy = (rect.height - btnSize.height)/2+rect.y;
			drawButton(g2d, posx, posy , btnSize.width, btnSize.height,
					borderSize, cornerSize, item.getDelBtnModel());
			Rectangle rec = new Rectangle(posx, posy, btnSize.width, btnSize.height);
			// The item keeps the rectangle where this button was last painted.
			item.setDelArea(rec);
			
			btnSize = item.getDetailBtnModel().getDefaultSize();
			borderSize = item.getDetailBtnModel().getBorderSize();
			cornerSize = item.getDetailBtnModel().getCornerSize();
			posx = rect.width-(model.getSpace()+btnSize.width)*2 + model.getSpace()*6;
			posy = (rect.height - btnSize.height)/2+rect.y;
			drawButton(g2d, posx, posy , btnSize.width, btnSize.height,
					borderSize, cornerSize, item.getDetailBtnModel());
			rec = new Rectangle(posx, posy, btnSize.width, btnSize.height);
			item.setDetailArea(rec);
			btnSize = item.getDefaultBtnModel().getDefaultSize();
			borderSize = item.getDefaultBtnModel().getBorderSize();
			cornerSize = item.getDefaultBtnModel().getCornerSize();
			posx = rect.width-(model.getSpace()+btnSize.width)*3 + model.getSpace()*6;
			posy = (rect.height - btnSize.height)/2+rect.y;
			drawButton(g2d, posx, posy , btnSize.width, btnSize.height,
					borderSize, cornerSize, item.getDefaultBtnModel());
			rec = new Rectangle(posx, posy, btnSize.width, btnSize.height);
			item.setDefaultArea(rec);
		}
		
	}
	
	/**
	 * Disabled overrides every other state; otherwise pressed wins over rollover. The deep colour
	 * fills the outer shape and the soft colour fills the shape inset by borderSize. The cached
	 * background image is drawn at posx, posy, and the label is centred horizontally with its
	 * baseline at the vertical centre plus the ascent.
	 */
	protected void drawButton(Graphics2D g2d, 
			int posx, int posy , int w, int h,
			int borderSize, int cornerSize,
			OChannelButtonExModel btnModel){
		
		RoundRectangle2D outer = new RoundRectangle2D.Double(posx, posy, w, h, cornerSize, cornerSize);
		RoundRectangle2D inner = new RoundRectangle2D.Double(posx+borderSize, posy+borderSize, w-borderSize*2, h-borderSize*2, cornerSize, cornerSize);
		Color borderDeepColor = null;
		Color borderSoftColor = null;
		BufferedImage bgImg = null;
		Color fontColor = null;
		g2d.setFont(btnModel.getBtnFont());
		String type = null;
		
		if(btnModel.isEnabled()){
			if(btnModel.isPressed()){
				borderDeepColor = btnModel.getBorderPressedDeepColor();
				borderSoftColor = btnModel.getBorderPressedSoftColor();
				type = "press";
				fontColor = btnModel.getBtnPressedTxtColor();
			}
			else if (btnModel.isRollover()){
				borderDeepColor = btnModel.getBorderHoverDeepColor();
				borderSoftColor = btnModel.getBorderHoverSoftColor();
				type = "hover";
				fontColor = btnModel.getBtnHoverTxtColor();
			}
			else{
				borderDeepColor = btnModel.getBorderNormalDeepColor();
				borderSoftColor = btnModel.getBorderNormalSoftColor();
				type = "normal";
				fontColor = btnModel.getBtnNormalTxtColor();
			}
				
		}
		else{
			borderDeepColor = btnModel.getBorderDisabledDeepColor();
			borderSoftColor = btnModel.getBorderDisabledSoftColor();
			type = "disable";
			fontColor = btnModel.getBtnDisabledTxtColor();
		}
		g2d.setColor(borderDeepColor);
		g2d.fill(outer);
		g2d.setColor(borderSoftColor);
		g2d.fill(inner);
		int offsetx = 0;
		int offsety = 0;
		
		
		g2d.drawImage(getImage(inner, type, btnModel), offsetx+posx, offsety+posy, comp);
		FontMetrics fmt = g2d.getFontMetrics();
		int needWidth = fmt.stringWidth(btnModel.getText());
		offsetx = posx + (w - needWidth)/2;
		Double y = posy + (h-fmt.getHeight())/2 + fmt.getAscent()*1.0;
		
		g2d.setColor(fontColor);
		OriPainter.drawString(g2d, btnModel.getText(), offsetx, y.intValue());
		
	}
	
	/**
	 * Any type other than hover, press or normal uses the disabled slot. Each slot is built on
	 * first request from that state's source image and the inner shape passed then, and later
	 * calls reuse it whatever size inner has.
	 */
	private BufferedImage getImage(RoundRectangle2D inner, String type, OChannelButtonExModel btnModel){
		
		BufferedImage image = null;
		BufferedImage img = null;
		if(type.equals("hover")){
			if(btnModel.getBtnBgHoverImage()==null){
				img = btnModel.getBgHoverImage();
				btnModel.setBtnBgHoverImage(createImage(inner, img));
			}
			image = btnModel.getBtnBgHoverImage();
		}
		else if (type.equals("press")){
			if(btnModel.getBtnBgPressedImage()==null){
				img = btnModel.getBgPressedImage();
				btnModel.setBtnBgPressedImage(createImage(inner, img));
			}
			image = btnModel.getBtnBgPressedImage();
		}
		else if (type.equals("normal")){
			if(btnModel.getBtnBgNormalImage()==null){
				img = btnModel.getBgNormalImage();
				btnModel.setBtnBgNormalImage(createImage(inner, img));
			}
			image = btnModel.getBtnBgNormalImage();
		}
		else{
			if(btnModel.getBtnBgDisabledImage()==null){
				img = btnModel.getBgDisabledImage();
				btnModel.setBtnBgDisabledImage(createImage(inner, img));
			}
			image = btnModel.getBtnBgDisabledImage();
		}
		
		return image;
	}
	
	/**
	 * Makes an ARGB image one pixel larger than inner each way and tiles the source across it from
	 * x=1, y=1, stretching each tile to full height. A 10 px source with w=33 gives tiles at 1,
	 * 11, 21 and 31.
	 */
	private BufferedImage createImage(RoundRectangle2D inner, BufferedImage image){
		int w = (int)inner.getWidth()+1;
		int h = (int)inner.getHeight()+1;
		
		BufferedImage result = new BufferedImage(w,h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		int offsety = 1;
		
		for(int offsetx=1; offsetx<=w; offsetx+=image.getWidth()){
			g.drawImage(image, offsetx, offsety, image.getWidth(), h, comp);
		}
		g.dispose();
		return result;
	}
	
	/**
	 * Null returns "" and narrower text returns unchanged. Otherwise the start length is half the
	 * characters that fit at the average width, and the prefix grows one character at a time until
	 * it reaches width minus "..." minus one spacing, then steps back one. For 20 characters over
	 * 140 px, width 100, "..." 9 px and spacing 4, it starts at 7 characters, reaches 91 ≥ 87 at
	 * 13, and keeps 12.
	 */
	private String fetchReadStringInArea(String sText,int width, FontMetrics fmt){
		
		if(sText ==null)
			return "";
		
		int needWidth = fmt.stringWidth(sText);
		
		if(needWidth < width)
			return sText;
		
		int avgwidth = needWidth/sText.length();
		
		int scount = width/avgwidth;
		
		scount /=2;
		
		int leftWidth = width - fmt.stringWidth("...")-model.getSpace();
		
		String sTmp = sText.substring(0, scount);
		
		if(fmt.stringWidth(sTmp)<leftWidth){
			for(int i=scount+1; i< sText.length();i++){
				sTmp = sText.substring(0, i);
				if(fmt.stringWidth(sTmp)>=leftWidth){
					sTmp = sText.substring(0, i-1);
					break;
				}
					
			}
		}
		
		sTmp = sTmp.concat("...");
		
		return sTmp;
	}
}
