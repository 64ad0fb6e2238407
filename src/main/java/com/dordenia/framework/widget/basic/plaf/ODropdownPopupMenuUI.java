package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.ODropdownPopupMenu;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

/**
 * This hands the painting to BasicPopupMenuUI first, then draws a rounded light-gray border over it.
 */
public class ODropdownPopupMenuUI extends BasicPopupMenuUI {
	
	private ODropdownPopupMenu comp;

	public static ComponentUI createUI(JComponent comp) 
	{
		return new ODropdownPopupMenuUI(comp);
	}

	

	public ODropdownPopupMenuUI(JComponent comp) 
	{
		this.comp=(ODropdownPopupMenu)comp;
	}


	@Override
	public void update(Graphics g, JComponent c) {

		// super.update comes first: ComponentUI.update fills the whole bounds when the component
		// is opaque, which would cover a border drawn before it.
		super.update(g, c);

		int width=comp.getWidth();
		int height=comp.getHeight();
		// This is the corner arc size in pixels for the border's rounded rectangle.
		int roundCornerSize=10;
		
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON));

		RoundRectangle2D.Double r2d=new RoundRectangle2D.Double(0d, 0d, width, height, roundCornerSize, roundCornerSize);
		
		OriPainter.drawAreaBorderWithSingleColor(g2d, new Area(r2d), Color.LIGHT_GRAY,2f);
 		
		g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF));
	}
}
