/*
 * Paints a scrollable list of blocks. update lets the base class clear the background, turns on
 * antialiasing, and then draws an optional one-pixel border and every block, shifted up by the
 * model's scroll position. Each block's state sets its look in a fixed order, selected before
 * pressed before hovered before normal. That order decides both the rounded highlight behind the
 * block and which of the block's own draw methods paints its content. The model is fetched from
 * the component on the first update.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OMassListPane;
import com.dordenia.framework.widget.basic.element.AbstractBlock;
import com.dordenia.framework.widget.basic.model.OMassListPaneModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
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

/**
 * 类OMassListPaneUI.java的实现描述：OMassListPane组件的UI渲染实现类
 */
public class OMassListPaneUI extends BasicPanelUI{
	/** 受控组件 */
	private OMassListPane comp;
	/** 依赖模型 */
	private OMassListPaneModel model;
	
	/**
	 * 构造一个OMassListPaneUI类型的实例
	 * @param c OMassListPane组件实例
	 */
	public static ComponentUI createUI(final JComponent c){
		return new OMassListPaneUI(c);
	}
	
	/**
	 * The model is not fetched here; update fetches it on first use.
	 */
	public OMassListPaneUI(JComponent c){
		this.comp = (OMassListPane)c;
	}
	@Override
	public void update(Graphics g, JComponent c) {
		// The base update fills the background when the component is opaque, so the drawing below
		// goes over a cleared area.
		super.update(g, c);
		// The model is fetched lazily and kept for later updates.
		if(this.model == null){
			this.model = this.comp.getModel();
		}
		if(this.model == null){
			this.model = this.comp.getModel();
		}		
		Graphics2D g2d = (Graphics2D) g;
		// Only the antialiasing hint is saved and restored at the end; the text, LCD contrast,
		// fractional-metrics and rendering hints set here stay on the Graphics afterwards.
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, 140);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
		//绘制背景区域
		drawBackground(g2d);
		//绘制所有Item
		drawItems(g2d);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}
	/**
	 * 绘制组件边框
	 */
	private void drawBackground(Graphics2D g2d){
		if(!model.getShowBorder())
			return;;
		Color clr = g2d.getColor();		
		g2d.setColor(model.getDescColor());
		// Subtracting 1 keeps the right and bottom edges of the stroke inside the component.
		g2d.drawRect(0, 0, comp.getWidth()-1, comp.getHeight()-1);
		g2d.setColor(clr);
	}
	/**
	 * 绘制列表项
	 */
	private void drawItems(Graphics2D g2d){
		Font font = g2d.getFont();
		Color clr = g2d.getColor();
		// Shifting the origin up by the scroll position lets blocks keep their content
		// coordinates. The reverse translate after the loop must stay paired with this one, or
		// later painting on this Graphics is offset.
		g2d.translate(0, -this.model.getScrollpos());
		for(AbstractBlock block : model.getBlocks()){
			Rectangle rect = block.getArea();
			Color borderColor = null;
			Color bgColor = null;
			int borderSize = 0;
			int bgTransperecy = 0;
			if(block.getSelected()){
				borderColor = model.getItemSelectedBorderColor();
				bgColor = model.getItemSelectedBgColor();	
				borderSize = model.getItemSelectedBorderSize();
				bgTransperecy = model.getItemSelectedBgTransparency();
			}else if(block.getPressed()){
				borderColor = model.getItemPressedBorderColor();
				bgColor = model.getItemPressedBgColor();	
				borderSize = model.getItemPressedBorderSize();
				bgTransperecy = model.getItemPressedBgTransparency();
			}else if(block.getHover()){
				borderColor = model.getItemHoverBorderColor();
				bgColor = model.getItemHoverBgColor();	
				borderSize = model.getItemHoverBorderSize();
				bgTransperecy = model.getItemHoverBgTransparency();
			}else{
				// A block in no special state keeps null colours, so the highlight below is
				// skipped for it.
				borderSize = model.getItemHoverBorderSize();
			}	
			// The highlight is two rounded rectangles: an outer one in the border colour, then an
			// inner one inset by borderSize in the translucent background colour. Example: a
			// 100x40 block with border 2 gets a 96x36 inner fill at (x + 2, y + 2). It is drawn
			// only when the block's needEffect returns true.
			if(borderColor != null&&block.needEffect()){
				int cornersize = model.getBorderCornerSize();
					RoundRectangle2D r2d = new RoundRectangle2D.Double(rect.x,
							rect.y, rect.width, rect.height, cornersize, cornersize);
					Area area = new Area(r2d);
					OriPainter.fillAreaWithSingleColor(g2d, area, borderColor);
					r2d = new RoundRectangle2D.Double(rect.x+borderSize, 
							rect.y+borderSize, rect.width-borderSize*2, rect.height-borderSize*2, cornersize, cornersize);
					Area inner = new Area(r2d);
					OriPainter.fillAreaWithSingleColor(g2d, inner, bgColor,bgTransperecy);
			}
			if(block.getHascheckbox()){
				BufferedImage checkImg = model.createCheckIcon(block.getChecked());
				Rectangle chkarea = block.getChkarea();
				g2d.drawImage(checkImg,chkarea.x,chkarea.y, comp);
			}
			// Content is drawn last, over the highlight and the checkbox image.
			if(block.getSelected()){
				block.drawSelectedItem(g2d, block.getItemarea());
			}else if(block.getPressed()){
				block.drawPressedItem(g2d, block.getItemarea());
			}else if(block.getHover()){
				block.drawHoverItem(g2d, block.getItemarea());
			}else{
				block.drawNormalItem(g2d, block.getItemarea());
			}
		}
		g2d.translate(0, this.model.getScrollpos());
		// The colour and font saved before the loop are put back.
		g2d.setColor(clr);
		g2d.setFont(font);
	}
}
