/*
 * Draws the border of internal frames. A frame that is not maximized gets a uniform inset of
 * FRAME_BORDER_SIZE and a one-pixel edge over a filled band, colored by selection; a maximized
 * frame gets no border.
 */
package com.dordenia.framework.internalframe.plaf;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class OBaseFrameBorder extends AbstractBorder{
	
	
	private OBaseFrame frame;
	
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	private Insets insets ;
	
	private Color selectedBgColor = adapter.getGlobalColor("FRAME_BORDER_BG_SELECTED_COLOR");
	private Color unSelectedBgColor = adapter.getGlobalColor("FRAME_BORDER_BG_UNSELECTED_COLOR");
	private Color selectedEdgeColor = adapter.getGlobalColor("FRAME_BORDER_EDGE_SELECTED_COLOR");
	private Color unSelectedEdgeColor =adapter.getGlobalColor("FRAME_BORDER_EDGE_UNSELECTED_COLOR");
	private int borderSize = adapter.getGlobalBaseSize("FRAME_BORDER_SIZE");
	
	
	
	public Insets getBorderInsets(Component c) {
		if(c instanceof OBaseFrame){
			// The frame is stored here and read by paintBorder, so getBorderInsets must be called
			// for a component before its border is painted.
			frame = (OBaseFrame)c;
			
			// Maximized frames and components that are not OBaseFrame get zero insets; each call
			// returns a new Insets.
			if(frame.isMaximum()){
				insets = new Insets(0,0,0,0);
			}else{
				insets = new Insets(borderSize,borderSize,borderSize,borderSize);
			}
		}else{
			
			insets = new Insets(0,0,0,0);
		}
		
		return insets;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width,
			int height) {
		
		if(frame.isMaximum())	return;

		boolean isSelectd = frame.isSelected();

		Color edgeColor = isSelectd?selectedEdgeColor:unSelectedEdgeColor;
		g.setColor(edgeColor );
		// The edge is drawn at width-1 and height-1 so the right and bottom lines fall inside the
		// area; the fill starts one pixel in.
		g.drawRect(x, y, width-1, height-1);
		
		Color bgColor= isSelectd?selectedBgColor:unSelectedBgColor;
		g.setColor(bgColor);
		g.fillRect(x+1, y+1, width-2, height-2);
	}
	
	/**
	 * These return the configured size even when the frame is maximized and its insets are zero.
	 */
	public int getTopBorderHeight(){
		return borderSize;
	}
	
	public int getLeftBorderWidth(){
		return borderSize;
	}

}
