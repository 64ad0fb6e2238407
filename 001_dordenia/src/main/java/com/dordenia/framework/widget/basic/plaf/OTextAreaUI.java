/*
 * Paints an OTextArea as a rounded panel filled and bordered from its model, plus a placeholder
 * tip while the inner text area is empty, then lets BasicPanelUI finish. A change event only
 * repaints the component, so each paint reads the current model state.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.model.OTextAreaModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OTextAreaUI extends BasicPanelUI implements ChangeListener {
	private OTextArea comp;
	private OTextAreaModel model;
	public static ComponentUI createUI(JComponent c) {
		return new OTextAreaUI(c);
	}
	/**
	 * The model is taken at construction, and update fetches it again if it was null then.
	 */
	public OTextAreaUI(JComponent component){
		comp = (OTextArea) component;
		model = comp.getModel();
		area = null;
		contentArea = null;
		clrpath = null;
		stroke = null;
	}

	/*----------------------------------------------
	 * 重载主要的绘制方法
	----------------------------------------------*/
	// TextArea 只有绘制方法。
	Area area;
	Area contentArea;
	GeneralPath clrpath;
	BasicStroke stroke;
	public void update(Graphics g, JComponent c){
		int width = comp.getWidth();
		int height = comp.getHeight();
		if(model == null) model = comp.getModel();
		// area is cleared at the end of every update, so this branch runs on each paint and the
		// shape follows the current size and focus.
		if(area == null){
			// The focused shape is inset one pixel and made three pixels smaller, e.g. offset 0
			// and a 200x100 area give a box at 1,1 of 197x97. The unfocused shape uses width-1 and
			// height-1 so the border stroke stays inside the component.
			if(model.isFocus()){
				RoundRectangle2D r2d = new RoundRectangle2D.Double(
						model.getOffset()+1, model.getOffset()+1, 
						width - 3, height - 3, 
						model.getRoundCornerSize(), model.getRoundCornerSize());
				area = new Area(r2d);
				r2d = null;
			}else{
				RoundRectangle2D r2d = new RoundRectangle2D.Double(
						model.getOffset(), model.getOffset(), 
						width - 1, height - 1, 
						model.getRoundCornerSize(), model.getRoundCornerSize());
				area = new Area(r2d);
				r2d = null;
			}
		}
		if(area != null) OriPainter.fillAreaWithSingleColor(
				g, area, model.getBackGroundColor());
		if(area != null) OriPainter.drawAreaBorderWithSingleColor(
				g, area, model.getBorderColor(), model.getBorderSize());
		String tip = model.getTip();
		String val = model.getTxtArea().getText();
		// The tip shows only when it is non-empty and the text area holds no text.
		if(tip != null && !tip.isEmpty() && (val == null || val.isEmpty())){
			// The tip box is one tip-font line high at the inset top-left. It is built on first
			// need and then reused, so it keeps the width and insets from that first paint.
			if(contentArea == null) {
				Insets bound = comp.getInsets();
				int x = bound.left;
				int y = bound.top;
				int w = comp.getWidth() - bound.left - bound.right;
				FontMetrics fmt = g.getFontMetrics(model.getTipFont());
				int h = fmt.getHeight();
				contentArea = new Area(new Rectangle(x, y, w, h));
				fmt = null;
			}
			OriPainter.drawString(
					g, model.getTipFont(), contentArea, tip, model.getTipColor());
		}
		area = null;
		super.update(g, c);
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
