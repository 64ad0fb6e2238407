/*
 * Paints a popup menu's rounded frame before its items: a border-coloured rounded rectangle inset
 * by the model's space, a background-coloured copy shrunk by 1 that leaves a one-pixel border, and
 * an optional background image, after which the base popup menu painting runs.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.model.PopupMenuModel;
import com.dordenia.sysplat.common.paint.GeomOperator;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

public class OPopupMenuUI extends BasicPopupMenuUI {

    public static ComponentUI createUI(JComponent c) {
            return new OPopupMenuUI(c);
    }
	
    public OPopupMenuUI(JComponent component) {
    	
    }
    
    @Override
    public void update(Graphics g, JComponent c) {
        OPopupMenu comp = (OPopupMenu) c;
        PopupMenuModel model = comp.getModel();
        
			// Frame size comes from the preferred size, not the current bounds.
			int width = (int)comp.getPreferredSize().getWidth();
			int height = (int)comp.getPreferredSize().getHeight();
		// With an image the frame is one pixel shorter, and the image's bottom edge sits on the
		// component's bottom: height 200 and image height 40 put it at y=160.
		if(model.getBgImg()!=null){
			
			RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getSpace(),
					model.getSpace(),
					width-model.getSpace()*2,
					height-model.getSpace()*2-1,
					PopupMenuModel.CORNERRADIUS,
                    PopupMenuModel.CORNERRADIUS);
			Area area = new Area(r2d);
			OriPainter.fillAreaWithSingleColor(g, area, model.getBorderColor());
			Area inner = GeomOperator.centerFixShrinkCopy(area, 1);
			OriPainter.fillAreaWithSingleColor(g, inner, model.getBackgroundColor());
			g.drawImage(model.getBgImg(), model.getBgImgX(), c.getHeight() -model.getBgImg().getHeight(), null);
		}else {
			RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getSpace(),
					model.getSpace(),
					width-model.getSpace()*2,
					height-model.getSpace()*2,
					PopupMenuModel.CORNERRADIUS,
                    PopupMenuModel.CORNERRADIUS);
			Area area = new Area(r2d);
			OriPainter.fillAreaWithSingleColor(g, area, model.getBorderColor());
			Area inner = GeomOperator.centerFixShrinkCopy(area, 1);
			OriPainter.fillAreaWithSingleColor(g, inner, model.getBackgroundColor());
		}
		
        // Calling paint rather than update skips ComponentUI.update's opaque background fill,
        // which would cover the frame.
        super.paint(g, c);
    }
}
