/*
 * Draws the tip pane's list of items. Each item from the model becomes a rounded box, filled and
 * outlined in hover or normal colors, with its name clipped to fit and centered vertically inside
 * it. Item bounds and hover flags come from the model's items, so they must be current before a
 * repaint.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.plaf;

import com.dordenia.app.explorer.widget.mainstruct.comp.OTextTipPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.OTextTipPaneModel;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 下拉框提示信息
 *
 */
public class OTextTipPaneUI extends BasicPanelUI {
    private OTextTipPane comp;
    private OTextTipPaneModel model;
    
    /**
     * 构建
     * @param comp 组件
     * @return UI
     */
    public static ComponentUI createUI(JComponent comp) {
        return new OTextTipPaneUI(comp);
    }
    
    /**
     * 构造方法
     * @param c 组件
     */
    public OTextTipPaneUI(JComponent c) {
        // Only OTextTipPane components are accepted; any other component fails this cast.
        comp = (OTextTipPane) c;
    }
    
	/**
	 * 更新界面
	 * @param g 画笔
	 * @param c 组件
	 */
	@Override
	public void update(Graphics g,JComponent c) {
		super.update(g, c);
		
		// The model is fetched once, on the first paint, and then kept; a model set on the
		// component afterwards is not picked up.
		if(model == null) {
			model = comp.getModel();
		}
		
		Graphics2D g2d = (Graphics2D) g;
		//抗锯齿
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		for(OTextTipPaneModel.ItemData item : model.getListItems()) {
			Rectangle rect = item.getArea();
			RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, 4,4);
			Area areaMark = new Area(r2dMark);
			
			Color bkColor;
			Color borderColor;
			Color textColor;
			
			if (item.isHover()) {
				bkColor = model.getItemHoverBkColor();
				borderColor = model.getItemHoverBorderColor();
				textColor = model.getItemNormalBkColor();
				item.getImage();
			} else {
				bkColor = model.getItemNormalBkColor();
				borderColor = model.getItemNormalBorderColor();
				textColor = model.getItemColor();
				item.getIconBlue();
			}
			
			OriPainter.fillAreaWithSingleColor(g2d, areaMark, bkColor);
			OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark, borderColor, 1);
			areaMark = null;
			r2dMark = null;
			
			// Text starts two spacings in from the box's left edge; for example, x 10 and spacing
			// 5 give 20.
			int offsetx = rect.x + model.getSpace();
			offsetx += model.getSpace();
			
			//名称
			g2d.setColor(textColor);
			g2d.setFont(model.getItemFont());
			// g and g2d are the same object, so these metrics already use the item font. For
			// example, a box height of 30 and a font height of 16 give 7 + 12.8 = 19.8, which is
			// truncated to 19 below rect.y.
			Double height = (rect.height - g.getFontMetrics().getHeight()) / 2.0 + g.getFontMetrics().getHeight()*0.8D;
			// The width left for the name is the box width minus two leading spacings and one
			// trailing spacing; a box 100 wide with spacing 5 leaves 85.
			String showtext = OPaintTool.cutTextForWidth(item.getName(), rect.width - (offsetx - rect.x) - model.getSpace(), g2d.getFontMetrics());
			OriPainter.drawString(g2d, showtext, offsetx, rect.y + height.intValue());
		}
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}
}
