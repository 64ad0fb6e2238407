/*
 * Paints a progress bar as a rounded track in the model's background colour and a rounded bar in
 * the foreground colour. The bar's length is the data model's percentage of the width when
 * horizontal, or of the height when vertical, growing up from the bottom. The UI and data models
 * are read from the component again on each paint. The bar shape is intersected with the track
 * shape so its end stays inside the track's rounded corners. When the model asks for a border, the
 * fill is inset by one pixel and the outline is drawn last.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OProgressBar;
import com.dordenia.framework.widget.basic.model.OProgressBarDataModel;
import com.dordenia.framework.widget.basic.model.OProgressBarModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

/**
 * Extends PanelUI directly, so paint draws the whole look and no base painting runs.
 */
public class OProgresBarUI extends PanelUI {
	
	 private OProgressBar comp;
	 
	 private OProgressBarDataModel datamodel;
	 private OProgressBarModel uimodel;
	
	 public static ComponentUI createUI(JComponent c) {
	        return new OProgresBarUI(c);
	    }
	    
	    public OProgresBarUI(JComponent component) {
	            this.comp = (OProgressBar) component;
	    }
	    
	    /**
	     * Orientation 1 selects the horizontal layout; any other value is drawn vertically.
	     */
	    @Override
	    public void paint(Graphics g, JComponent c) {
	    	// 方向值 1 表示水平
	    	if(comp.getOrientation()==1) {
	    		drawHorizontal(g);
	    	}else {
	    		drawVertical(g);
	    	}
	    
	    }
	    
	    public void drawHorizontal(Graphics g) {
         	uimodel =  comp.getUIModel();
        	datamodel = comp.getDatamodel();

             int height = comp.getHeight();
             int width = comp.getWidth();
             
             // Percentage is used as a fraction: 0.4 of a width of 200 gives 80 pixels, truncated
             // toward zero.
             int length = (int)(datamodel.getPercentage()*width);
             
             int corner = uimodel.getCornersize();
             int barCorner = uimodel.getBarCorner();
             
        		RoundRectangle2D.Double backrect = new RoundRectangle2D.Double(0, 0,
        				width, height, corner,corner);
             Area backArea = new Area(backrect);
             OriPainter.fillAreaWithSingleColor(g, backArea, uimodel.getBackgroundColor());
             
        		if(uimodel.isHasBorder()) {

                  // The bar starts at (1,1) and is clipped by the track inset one pixel, so it
                  // stays off the one-pixel border.
                  RoundRectangle2D.Double barrect = new RoundRectangle2D.Double(1, 1,
                   		 length, height, barCorner,barCorner);
                  
                  Area barea = new Area(barrect);         
                  
                  RoundRectangle2D.Double rect = new RoundRectangle2D.Double(1, 1,
        				 width-2, height-2, corner,corner);   
                  
                  Area area = new Area(rect);
                  barea.intersect(area);
                  
        			// The horizontal layout passes 0 as the last fill argument, while the vertical
        			// layout passes the model's transparency.
        			OriPainter.fillAreaWithSingleColor(g, barea, uimodel.getForegroundColor(), 0);
                  
                  // The outline uses width-1 and height-1 so its stroked edge fits inside the
                  // component.
                  RoundRectangle2D.Double borderrect = new RoundRectangle2D.Double(0, 0,
             				 width-1, height-1, corner,corner);      
                  
                  Area border = new Area(borderrect);           

                  OriPainter.drawAreaBorderWithSingleColor(g, border, uimodel.getBorderColor(), 0);
             }else {
            	 RoundRectangle2D.Double barrect = new RoundRectangle2D.Double(0, 0,
                		 length, height, barCorner,barCorner); 
                 Area barea = new Area(barrect);  
                 
            	 RoundRectangle2D.Double rect = new RoundRectangle2D.Double(0, 0,
    				 width, height, corner,corner);         	

                 
                 Area area = new Area(rect);
                 barea.intersect(area);
                 
    			OriPainter.fillAreaWithSingleColor(g, barea, uimodel.getForegroundColor(), 0);
             }
	    }
	    
	    
	    public void drawVertical(Graphics g) {
	         	uimodel =  comp.getUIModel();
	        	datamodel = comp.getDatamodel();

	             int height = comp.getHeight();
	             int width = comp.getWidth();
	             
	             // The vertical bar's length comes from the height.
	             int length = (int)(datamodel.getPercentage()*height);

	             int corner = uimodel.getCornersize();
	             int barCorner = uimodel.getBarCorner();
	             
        		RoundRectangle2D.Double backrect = new RoundRectangle2D.Double(0, 0,
        				width, height, corner,corner);
             Area backArea = new Area(backrect);
             OriPainter.fillAreaWithSingleColor(g, backArea, uimodel.getBackgroundColor());
             
        		if(uimodel.isHasBorder()) {
        			RoundRectangle2D.Double rect = new RoundRectangle2D.Double(1, 1,
        					 width-2, height-2, corner,corner);          	
        			
        			Area area = new Area(rect);
        			
         // The bar is anchored at the bottom: height 100 at 0.25 gives length 25 and y = 100 - 25
         // - 1 = 74 with a border, or 75 without one.
         RoundRectangle2D.Double barrect = new RoundRectangle2D.Double(1, height-length-1,
                		 width, length, barCorner,barCorner); 
          Area barea = new Area(barrect);  
          barea.intersect(area);
          
        			OriPainter.fillAreaWithSingleColor(g, barea, uimodel.getForegroundColor(), uimodel.getTransparency());
            RoundRectangle2D.Double borderrect = new RoundRectangle2D.Double(0, 0,
         				 width-1, height-1, corner,corner);            
            Area border = new Area(borderrect);
             OriPainter.drawAreaBorderWithSingleColor(g, border, uimodel.getBorderColor(), 0);
             }else {
            	 
             	RoundRectangle2D.Double rect = new RoundRectangle2D.Double(0, 0,
         			 width, height, corner,corner);          	
             	
             	Area area = new Area(rect);
                 RoundRectangle2D.Double barrect = new RoundRectangle2D.Double(0, height-length,
                		 width, length, barCorner,barCorner); 
                 Area barea = new Area(barrect);  
                 // As with the border case, intersecting with the track rounds the bar's ends to
                 // the track's corners.
                 barea.intersect(area);
                 
    			OriPainter.fillAreaWithSingleColor(g, barea, uimodel.getForegroundColor(), uimodel.getTransparency());
             }
	    }
}
