/*
 * Paints a user head image inside a rounded frame, with one of two layouts chosen by the model's
 * need-click flag. The clickable layout draws a foreground fill on hover or press, then a
 * background inset by the model's space, then the image inset one pixel further. The other layout
 * draws a filled and bordered background and the image inset by offset + 1. Both branches draw
 * with the component's alpha value and restore the original composite afterwards.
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
  * 头像组建UI
 */
public class OUserHeadIconUI extends BasicPanelUI implements ChangeListener {

	/**
	 * 组件
	 */
	private OUserHeadIcon comp;

	/**
	 * 复杂数据模型
	 */
	private OUserHeadIconModel model;

	public static ComponentUI createUI(JComponent c) {
		return new OUserHeadIconUI(c);
	}

	public OUserHeadIconUI(JComponent component) {
		this.comp = (OUserHeadIcon) component;
		// Also read in the constructor, but paint fetches the model again so a replaced model is
		// used.
		this.model = comp.getModel();
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		Graphics2D gtd = (Graphics2D) g;
		Composite orgComposite = gtd.getComposite();
		model = comp.getModel();
		// Sizes of 10 or less are raised to 10; a width of 8 is painted as 10.
		int width = c.getWidth() <= 10 ? 10 : c.getWidth();
		int height = c.getHeight() <= 10 ? 10 : c.getHeight();	
		if (model.getIsNeedClick()) {
			// The component's composite value is used as the alpha; AlphaComposite.getInstance
			// throws IllegalArgumentException outside 0.0–1.0.
			gtd.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					comp.getComposite()));
			if (model.isMouseHover() || model.isMousePress()) {
				RoundRectangle2D r2dFore = new RoundRectangle2D.Double(model.getOffset(),
						model.getOffset(), width, height, model.getRoundCornerSize(),
						model.getRoundCornerSize());
				OriPainter.fillAreaWithSingleColor(g, new Area(r2dFore), model.getForeGroundColor());
			}

			// The background is inset by space on each side: with offset 0, space 3 and width 50,
			// it starts at 3 and is 44 wide.
			RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getOffset() + model.getSpace(),
					model.getOffset() + model.getSpace(), width - 2 * model.getSpace(), height - 2
							* model.getSpace(), model.getRoundCornerSize(),
					model.getRoundCornerSize());
			Area area = new Area(r2d);
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
			area = null;

			// The image sits one more pixel inside: with offset 0 and space 3 it starts at 4 and
			// is 50 - 8 = 42 wide.
			r2d.setRoundRect(model.getOffset() + model.getSpace()+1, model.getOffset()
					+ model.getSpace()+1, width - (model.getOffset() + model.getSpace()+1)
					* 2, height - (model.getOffset() + model.getSpace()+1) * 2, model.getRoundCornerSize(),
					model.getRoundCornerSize());
			Area DeskHeadIcon = new Area(r2d);
			// The model image must be a BufferedImage, or the cast throws ClassCastException.
			BufferedImage headImg = (BufferedImage) model.getImage();
			OriPainter.drawFitImage(g, headImg, DeskHeadIcon);
			DeskHeadIcon = null;

			r2d = null;
			gtd.setComposite(orgComposite);
		} else {
			gtd.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,comp.getComposite()));

			// The width and height are one less so the border stroke stays within the component's
			// pixels.
			RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getOffset(), model.getOffset(),
					width - 1, height - 1, model.getRoundCornerSize(), model.getRoundCornerSize());
			Area area = new Area(r2d);
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
			OriPainter.drawAreaBorderWithSingleColor(g, area, model.getBorderColor(),
					model.getBorderSize());
			area = null;

			// With offset 2 and width 50, the image starts at 3 and is 50 - 6 = 44 wide, one pixel
			// inside the border.
			r2d.setRoundRect(model.getOffset() + 1, model.getOffset() + 1, width
					- (model.getOffset() + 1) * 2, height - (model.getOffset() + 1) * 2,
					model.getRoundCornerSize(), model.getRoundCornerSize());
			Area DeskHeadIcon = new Area(r2d);
			BufferedImage headImg = (BufferedImage) model.getImage();
			OriPainter.drawFitImage(g, headImg, DeskHeadIcon);
			DeskHeadIcon = null;

			r2d = null;
			
			gtd.setComposite(orgComposite);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		this.comp.repaint();
	}

}
