/*
 * Paints an OTextField as a rounded box from its model, adds a placeholder tip while the field is
 * empty and an X-shaped clear button while it has editable text, then hands over to
 * BasicTextFieldUI to paint the text. The clear button's position, size, stroke width and three
 * state colours all come from the model. A change event triggers a repaint, so pressed and hover
 * states show.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.model.OTextFieldModel;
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

public class OTextFieldUI extends BasicTextFieldUI implements ChangeListener {
	private OTextField comp;
	private OTextFieldModel model;
	public static ComponentUI createUI(JComponent c) {
		return new OTextFieldUI(c);
	}
	public OTextFieldUI(JComponent component){
		comp = (OTextField) component;
		model = comp.getModel();
		area = new Area();
		contentArea = null;
		clrpath = null;
		stroke = null;
	}

	/*----------------------------------------------
	 * 重载主要的绘制方法
	----------------------------------------------*/
	// TextField 有可能有清除按钮
	Area area;
	Area contentArea;
	GeneralPath clrpath;
	BasicStroke stroke;
	public void update(Graphics g, JComponent c){
		int width = comp.getWidth();
		int height = comp.getHeight();
		if(model == null) model = comp.getModel();
		// The shape is rebuilt on every paint. Focus insets it by one pixel and shrinks it by
		// three, and otherwise width-1 by height-1 keeps the border inside the bounds.
		if(model.isIsFocus()){
			RoundRectangle2D r2d = new RoundRectangle2D.Double(
					1, 1, 
					width - 3, height - 3, 
					model.getRoundCornerSize(), model.getRoundCornerSize());
			area = new Area(r2d);
			r2d = null;
			if(area != null) {
				OriPainter.fillAreaWithSingleColor(
						g, area, model.getBackGroundColor());
				OriPainter.drawAreaBorderWithSingleColor(
						g, area, model.getBorderColor(), model.getBorderSize());
			}
		}else{
			RoundRectangle2D r2d = new RoundRectangle2D.Double(
					0, 0, 
					width - 1, height - 1, 
					model.getRoundCornerSize(), model.getRoundCornerSize());
			area = new Area(r2d);
			r2d = null;
			if(area != null) {
				OriPainter.fillAreaWithSingleColor(
						g, area, model.getBackGroundColor());
				OriPainter.drawAreaBorderWithSingleColor(
						g, area, model.getBorderColor(), model.getBorderSize());
			}
		}
		String tip = model.getTip();
		String val = comp.getText();
		// The tip box is built once: insets are removed, four more pixels come off each size, and
		// the box is centred vertically, e.g. height 30 with insets of 3 gives h 20 and y 5.
		if(contentArea == null){
			Insets bound = comp.getInsets();
			int w = comp.getWidth() - bound.left - bound.right - 4;
			int h = comp.getHeight() - bound.top - bound.bottom - 4;
			int x = bound.left;
			int y = (comp.getHeight() - h) / 2;
			contentArea = new Area(new Rectangle(x, y, w, h));
		}
		if(tip != null && !tip.isEmpty() && (val == null || val.isEmpty())){
			OriPainter.drawString(
					g, model.getTipFont(), contentArea, tip, model.getTipColor());
		}
		// The clear button appears only for non-empty, editable text, so it never shares a paint
		// with the tip.
		if(val != null && !val.isEmpty() && model.isCanEdited()){
			drawClearButton(g);
		}
		super.update(g, c);
	}
	/**
	 * 绘制清除按钮。
	 */
	private void drawClearButton(Graphics g){
		// A clear-button rectangle with zero or negative width or height means there is no button.
		if(model.getClrButtonArea().isEmpty()) return;
		if(clrpath == null) {
			Rectangle rect = model.getClrButtonArea();
			int offset = 2;
			int radius = model.getClrButtonSize();
			int x = rect.x;
			int y = rect.y;
			clrpath = new GeneralPath();
			clrpath.moveTo(x + offset, y + offset);
			clrpath.lineTo(x + radius - offset, y + radius - offset);
			clrpath.moveTo(x + radius - offset, y + offset);
			clrpath.lineTo(x + offset, y + radius - offset);
		}
		Graphics2D g2d = (Graphics2D) g;
		// Colour index 2 is used when pressed, 1 on hover and 0 otherwise. Pressed wins when both
		// flags are set.
		if(model.isPressClrButton()){
			g2d.setPaint(model.getGlobalColor()[2]);
		}else if(model.isHoverOnClrButton()){
			g2d.setPaint(model.getGlobalColor()[1]);
		}else{
			g2d.setPaint(model.getGlobalColor()[0]);
		}
		if(stroke == null) 
			stroke = new BasicStroke(model.getClrButtonBorderSize(),
					BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		g2d.setStroke(stroke);
		g2d.draw(clrpath);
		// Path and stroke are dropped after drawing, so each call rebuilds them from the current
		// model.
		clrpath = null;
		stroke = null;
	}
	// --------------------------------------------------------------
	
	/*----------------------------------------------
	 * 监听事件
	----------------------------------------------*/
	public void stateChanged(ChangeEvent e) {
		comp.repaint();
	}
	// --------------------------------------------------------------
}
