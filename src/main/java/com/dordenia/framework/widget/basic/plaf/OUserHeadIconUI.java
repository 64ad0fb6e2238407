/*
 * Paints a user head icon with the component's alpha value. In clickable mode it adds a
 * hover/press highlight and insets the background and image by the model spacing. Otherwise it
 * draws a filled and bordered rounded frame with the image one pixel inside it. Both branches set
 * the composite first and restore the original one at the end.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.model.OUserHeadIconModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * OUserHeadIcon对应UI
 */
public class OUserHeadIconUI extends BasicPanelUI implements ChangeListener {
	
	private OUserHeadIcon comp;
	private OUserHeadIconModel model;
	
	public static ComponentUI createUI(JComponent c) {
        return new OUserHeadIconUI(c);
    }
	
	public OUserHeadIconUI(JComponent component){
		comp = (OUserHeadIcon)component;
		// The model read here is replaced on every paint, which fetches it again.
		model = comp.getModel();
	}
	
	public void paint(Graphics g, JComponent c) {
		
		Graphics2D gtd = (Graphics2D) g;
		Composite orgComposite = gtd.getComposite();
		
		model = comp.getModel();
		// Sizes below 10 are raised to 10, so the inset shapes below keep some size on a tiny
		// component.
		int width = c.getWidth() <= 10 ? 10 : c.getWidth();
		int height = c.getHeight() <= 10 ? 10 : c.getHeight();
		
		//设置透明度
		if(model.getIsNeedClick()){
			// Transparency comes from the component, not the model, and covers the highlight, the
			// background and the image.
			gtd.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,comp.getComposite()));
		
			// The highlight fills the whole area from the offset, so the background drawn next
			// leaves it visible as a ring of width space.
			if(model.isMouseHover() || model.isMousePress()) {
				//画填充
				RoundRectangle2D r2dFore = new RoundRectangle2D.Double(model.getOffset(), model.getOffset(),width,height,model.getRoundCornerSize(),model.getRoundCornerSize());
				OriPainter.fillAreaWithSingleColor(g, new Area(r2dFore), model.getForeGroundColor());
			}
			//画背景
			RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getOffset() + model.getSpace(), model.getOffset() + model.getSpace(),width - 2 * model.getSpace(), height- 2 * model.getSpace(),model.getRoundCornerSize(),model.getRoundCornerSize());
			Area area = new Area(r2d);
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
			area = null;
			
			// The image sits one pixel inside the background; for example width 60, offset 0,
			// space 2 gives a background at (2,2) of size 56 and an image at (3,3) of size 54.
			r2d.setRoundRect(model.getOffset() + model.getSpace() + 1, model.getOffset() + model.getSpace() + 1, width - (model.getOffset() + model.getSpace() + 1) * 2,height - (model.getOffset() + model.getSpace() + 1) * 2,model.getRoundCornerSize(),model.getRoundCornerSize());
			Area DeskHeadIcon = new Area(r2d);
			BufferedImage headImg = (BufferedImage)model.getImage();
			OriPainter.drawFillImage(g, headImg, DeskHeadIcon);
			DeskHeadIcon = null;
			r2d = null;
			gtd.setComposite(orgComposite);
		}
		else{
			//设置透明度
			gtd.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,comp.getComposite()));
			//画填充
			RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getOffset(), model.getOffset(),width - 1,height - 1,model.getRoundCornerSize(),model.getRoundCornerSize());
			Area area = new Area(r2d);
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
			//画边框
			OriPainter.drawAreaBorderWithSingleColor(g, area,model.getBorderColor(), model.getBorderSize());
			area = null;
			// The image is inset one pixel inside the bordered frame; with offset 0 and width 60
			// it starts at (1,1) with size 58.
			r2d.setRoundRect(model.getOffset() + 1,model.getOffset() + 1,width - (model.getOffset() + 1) * 2,height - (model.getOffset() + 1) * 2,model.getRoundCornerSize(),model.getRoundCornerSize());
			Area DeskHeadIcon = new Area(r2d);
			BufferedImage headImg = (BufferedImage)model.getImage();
			OriPainter.drawFillImage(g, headImg, DeskHeadIcon);
			DeskHeadIcon = null;
			r2d = null;
			gtd.setComposite(orgComposite);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		comp.repaint();
	}

}
