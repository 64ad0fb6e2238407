/*
 * Paints a list of items: after the standard panel paint, each model item gets a rounded box
 * coloured by its state, an icon and its name fitted to the remaining width. Hover is tested
 * before pressed, so a hovered and pressed item uses hover colours; only the normal state uses the
 * blue icon. A dragged item that is not pressed also gets a line across its top edge. Item
 * rectangles and states come from the model, which is fetched on first paint.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.ODragItemListPane;
import com.dordenia.app.explorer.widget.basic.model.ODragItemListPaneModel;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class ODragItemListPaneUI extends BasicPanelUI {
	
	private ODragItemListPane comp;
	private ODragItemListPaneModel model;
	
	public static ComponentUI createUI(JComponent comp) {
		return new ODragItemListPaneUI(comp);
	}
	
	public ODragItemListPaneUI(JComponent c) {
		// Only the component is kept; the model is read lazily in update.
		comp = (ODragItemListPane) c;
	}

	public void update(Graphics g, JComponent c) {
		
		// The panel's own paint comes first so the items are drawn over it.
		super.update(g, c);
		
		if(model==null){
			model = comp.getModel();
		}
		
		Graphics2D g2d = (Graphics2D)g;
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        Area areaMark = null;

        for(ODragItemListPaneModel.ItemData item:model.getItems()){
        	RoundRectangle2D r2dMark ;
        	Rectangle rect ;

            rect = item.getArea();
            r2dMark = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, 4, 4);
            areaMark = new Area(r2dMark);
            Color bkColor,borderColor,textColor;
            Image icon;
            
            if(item.isHover()){
            	bkColor = model.getItemHoverBkColor();
                borderColor = model.getItemHoverBorderColor();
                textColor = model.getItemColor();
                icon = item.getImage();
            }else if(item.isPressed()){
            	bkColor = model.getItemPressBkColor();
                borderColor = model.getItemPressBorderColor();
                textColor = model.getItemColor();
                icon = item.getImage();
            }else{
            	bkColor = model.getItemNormalBkColor();
                borderColor = model.getItemNormalBorderColor();
                textColor = model.getItemColor();
                icon = item.getIconBlue();
            }
            OriPainter.fillAreaWithSingleColor(g2d, areaMark, bkColor);
            OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark,borderColor , 1);
            
            // Marks a dragged item with a 1.5 px line along its top edge in the pressed background
            // colour.
            if(!item.isPressed() && item.isDragged()){
            	OriPainter.drawLine(g2d, new Point(rect.x,rect.y), new Point(rect.x+rect.width, rect.y), model.getItemPressBkColor(), 1.5f);
            }
            
            areaMark = null;
            r2dMark = null;
           //icon 
            int offsety = rect.y+(rect.height-item.getImage().getHeight(comp))/2;
            g2d.drawImage(icon, rect.x+model.getSpace(), offsety, comp);
            
           
           
            //文字
            int offsetx = rect.x+model.getSpace()+item.getImage().getWidth(comp);
            offsetx+=model.getSpace();
            g2d.setColor(textColor);
            g2d.setFont(model.getItemFont());
            // g and g2d are the same object, so these metrics use the item font set just above;
            // row height 32 and font height 15 give 8.5 + 12 = 20.5, drawn at rect.y + 20.
            Double height = (rect.height-g.getFontMetrics().getHeight())/2.0 +g.getFontMetrics().getHeight()*0.8;
            // Width left for the name is rect.width minus offsetx, minus 10 more when a scroll bar
            // shows, e.g. x 0, width 200, space 6, icon 16 give 172, or 162 with a scroll bar.
            int textY =  rect.width-offsetx;
            if(comp.hasScrollBar()){
            	textY-=10;
            }
            // The name, that width and the metrics go to OPaintTool.fetchReadStringInArea, and its
            // result is what gets drawn.
            String showtext = OPaintTool.fetchReadStringInArea(item.getName(),textY, g2d.getFontMetrics());
            OriPainter.drawString(g2d, showtext, offsetx, rect.y+height.intValue());
		}
        // Restores the caller's antialiasing hint after all items are drawn.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
		
	}

}
