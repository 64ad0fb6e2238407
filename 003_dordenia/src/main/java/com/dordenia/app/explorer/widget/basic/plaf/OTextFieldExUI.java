/*
 * Draws a text field's rounded background and border, a placeholder tip while the text is empty,
 * an optional trailing icon and a clear cross, then leaves the text to the basic text field UI. A
 * read-only cut field whose text is too wide is the exception: update draws a shortened string
 * itself and skips the default text painting. The width returned by drawClearButtonAndIcon decides
 * whether shortening is needed.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OTextFieldEx;
import com.dordenia.framework.widget.basic.model.OTextFieldModel;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * Paints a rounded background and border, a placeholder tip, a trailing icon and a clear "x", then
 * the default text, or overlong text of a read-only cut field shortened. Repaints whenever the
 * model it listens to changes.
 */
public class OTextFieldExUI extends BasicTextFieldUI  implements
		ChangeListener {
	
	private OTextFieldEx comp;
	
	private OTextFieldModel model;
	
	Area area;

	Area contentArea;
	
	/**
	 * The cross shape of the clear button. It is set back to null after each draw, so it is
	 * rebuilt from the model's button area on every paint.
	 */
	GeneralPath clrpath;
	
	BasicStroke stroke;
	
	public static ComponentUI createUI(JComponent c) {
		return new OTextFieldExUI(c);
	}

	public OTextFieldExUI(JComponent component) {
		super();
		comp = (OTextFieldEx) component;
		model = comp.getModel();
		area = new Area();
		contentArea = null;

		clrpath = null;

		stroke = null;
	}
	
	@Override
	public void update(Graphics g, JComponent c) {
		int width = comp.getWidth();
		int height = comp.getHeight();
		
		if(model==null){
			model = comp.getModel();
		}
		
		// A focused outline starts at (1,1) and is 2 px smaller in each direction, so a 100x30
		// field gets 97x27 instead of 99x29.
		if(model.isIsFocus()){
			
			RoundRectangle2D r2d = new RoundRectangle2D.Double(1, 1,
					width - 3, height - 3, model.getRoundCornerSize(),
					model.getRoundCornerSize());
			area = new Area(r2d);
			r2d = null;
			
			if (area != null) {
				OriPainter.fillAreaWithSingleColor(g, area,
						model.getBackGroundColor());
				OriPainter.drawAreaBorderWithSingleColor(g, area,
						model.getBorderColor(), model.getBorderSize());
			}
		}else{
			RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0,
					width - 1, height - 1, model.getRoundCornerSize(),
					model.getRoundCornerSize());
			area = new Area(r2d);
			r2d = null;
			
			if (area != null) {
				OriPainter.fillAreaWithSingleColor(g, area,
						model.getBackGroundColor());
				OriPainter.drawAreaBorderWithSingleColor(g, area,
						model.getBorderColor(), model.getBorderSize());
			}
		}
		
		String tip = model.getTip();
		String val = comp.getText();

		// 设置绘制tip的onArea
		{
			// Computed on each paint from the current size and insets.
			Insets bound = comp.getInsets();

			// 4为边框，设置以保证onArea不侵入到边框内
			int w = comp.getWidth() - bound.left - bound.right - 4;
			int h = comp.getHeight() - bound.top - bound.bottom - 4;
			int x = (int) bound.left;
			// With height 30 and top and bottom insets of 2, h = 30 - 4 - 4 = 22 and y = (30 - 22)
			// / 2 = 4, which centres the region vertically.
			int y = (int) (comp.getHeight() - h) / 2;

			contentArea = new Area(new Rectangle(x, y, w, h));
		}

		// 显示文本框中显示tip
		if (tip != null && !tip.isEmpty()) {
			if (val == null || val.isEmpty()) {
				OriPainter.drawString(g, model.getTipFont(), contentArea, tip,
						model.getTipColor());
			}
		}
		
		// This is drawn before the text so that the space it returns can be taken off the field
		// width in the check below.
		int clearAndIconWidth = drawClearButtonAndIcon(g);

		if (!comp.isEditable() && comp.isCut()) {
			// 如果输入框长度不能完全显示内容，则根据能够显示的最大长度重新设置内容

			if ((width - clearAndIconWidth) < g.getFontMetrics().stringWidth(
					val)) {
				// A shortened version is drawn in place of the component's own text, which stays
				// whole. The width used is the field width minus the icon and clear space, minus 10.
				OriPainter.drawStringInArea(g, comp.getFont(), contentArea,
						OPaintTool.fetchReadStringInArea(val, width
								- clearAndIconWidth - 10, g.getFontMetrics()),
						comp.isEnabled() ? comp.getForeground() : comp.getDisabledTextColor());
				return;
			}
		}
		
		// This is reached by editable fields, uncut fields and text that fits, so the basic UI
		// paints the real text over the background drawn above.
		super.update(g, c);
		
	}
	
	/**
	 * 绘制清空按钮和图标
	 * 
	 * @param g
	 */
	private int drawClearButtonAndIcon(Graphics g) {
		// The result is the space used at the right: icon width plus a 10 px margin, plus the
		// button size when the cross is drawn. A 16 px icon and a 12 px button give 26 + 12 = 38.
		int len = 0;
		Graphics2D g2d = (Graphics2D) g; 
		if (comp.isIcon() && comp.getIconImage() != null) {
			int x = comp.getWidth() - comp.getIconImage().getWidth() - 10;
			int y = (comp.getHeight() - comp.getIconImage().getHeight()) / 2;
			OriPainter.drawImage(g2d, comp.getIconImage(), x, y);
			len = comp.getIconImage().getWidth() + 10;
		}

		String val = comp.getText();

		// The cross is drawn only when there is text, the model's edit flag is set and the button
		// rectangle is not empty. Otherwise only the icon width is returned.
		if (val != null && !val.isEmpty() && model.isCanEdited()) {
			if (model.getClrButtonArea().isEmpty()) {
				return len;
			}

			if (clrpath == null) {
				Rectangle rect = model.getClrButtonArea();
				int offset = 2;
				int radius = model.getClrButtonSize();
				int x = rect.x;
				int y = rect.y;

				clrpath = new GeneralPath();

				// The two diagonals are inset by 2 px inside a square whose side is the button
				// size, measured from the button area's top-left corner.
				clrpath.moveTo(x + offset, y + offset);
				clrpath.lineTo(x + radius - offset, y + radius - offset);

				clrpath.moveTo(x + radius - offset, y + offset);
				clrpath.lineTo(x + offset, y + radius - offset);
				
				len += radius;
			}

			// Pressed takes precedence over hover. Colour slots 2, 1 and 0 are used for pressed,
			// hover and idle.
			if (model.isPressClrButton()) {
				g2d.setPaint(model.getGlobalColor()[2]);
			} else {
				if (model.isHoverOnClrButton()) {
					g2d.setPaint(model.getGlobalColor()[1]);
				} else {
					g2d.setPaint(model.getGlobalColor()[0]);
				}
			}
			if (stroke == null) {
				stroke = new BasicStroke(model.getClrButtonBorderSize(),
						BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			}
			g2d.setStroke(stroke);

			g2d.draw(clrpath);

			clrpath = null;

			stroke = null;
		}
		return len;
	}
	

	@Override
	public void stateChanged(ChangeEvent e) {
		comp.repaint();
	}

}
