/*
 * Paints a dropdown menu header over its full bounds. An idle header gets the model background
 * with black text, while an armed or selected one gets a fixed dark gray with white text. It adds
 * an optional light-gray top line and a vertically centered arrow image at 90% of the width. The
 * model is read from the component at the first update and cast to the item model type.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropdownMenu;
import com.dordenia.framework.widget.basic.model.ODropdownMenuItemModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

public class ODropdownMenuUI extends BasicMenuUI {

	private ODropdownMenu comp;
	private ODropdownMenuItemModel model;
	
	public static ComponentUI createUI(JComponent comp)
	{
		return new ODropdownMenuUI(comp);
	}
	




	public ODropdownMenuUI(JComponent comp)
	{
		this.comp=(ODropdownMenu)comp;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		if(model==null)
		{
			// The model is cached after the first update and not read again.
			model=(ODropdownMenuItemModel)comp.getModel();
		}
		
		
		int width=comp.getWidth();
		int height=comp.getHeight();
		
		int roundCornerSize=0;

		Graphics2D g2d = (Graphics2D) g;
		// Replaces the whole hint map; antialiasing is switched off again at the end instead of
		// being restored.
		g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON));
		
		RoundRectangle2D.Double r2d=new RoundRectangle2D.Double(0d, 0d, width, height, roundCornerSize, roundCornerSize);
		
		//根据条件绘制子菜单项以及文字
		if(!model.isArmed()&&!model.isSelected())
 		{
			OriPainter.fillAreaWithSingleColor(g2d, r2d, model.getBackGroundColor());
			OriPainter.drawStringInAreaAlign(g2d, new Area(r2d), model.getMenutext(), model.getFont(), Color.BLACK, 0f, 10);
 		}else
 		{
 		    // Unlike the item UI, the highlight color here is fixed rather than taken from the
 		    // model.
 		    OriPainter.fillAreaWithSingleColor(g2d, r2d, new Color(90, 90, 90));
 		    OriPainter.drawStringInAreaAlign(g2d, new Area(r2d), model.getMenutext(), model.getFont(), Color.WHITE, 0f, 10);
 		}
		if(model.isTopLine())
		{
			OriPainter.drawLine(g2d, new Point(0,0), new Point(width,0), Color.LIGHT_GRAY, 1f);
		}
	
		//在条件允许的情况下，绘制子菜单项后面的三角形
		if(model.getArrowIcon()!=null&&model.isShowArrowIcon())
		{
			BufferedImage img_triangle = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage(model.getArrowIcon());
			
			OriPainter.drawImage(g2d, img_triangle, (int) (width*0.9), (height-img_triangle.getHeight())/2);
		}

		g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF));
	}
}
