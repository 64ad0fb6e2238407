/*
 * The look-and-feel delegate for the URL field. It paints a rounded background with a border, then
 * the popup button and, while the field has text, the clear and collect buttons, each drawn from a
 * pressed, hover or normal icon chosen by the model's flags. The text itself is then painted by
 * BasicTextFieldUI. Icons are loaded on first use and cached in fields. The shared area field is
 * scratch space that each step builds and then sets back to null, and any model change repaints
 * the field.
 */
package com.dordenia.app.webbrowser.widget.plaf;

import com.dordenia.app.webbrowser.widget.OWebBrowserUrl;
import com.dordenia.app.webbrowser.widget.model.OWebBrowserUrlModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

public class OWebBrowserUrlUI extends BasicTextFieldUI implements ChangeListener {

	private OWebBrowserUrl comp;
	private OWebBrowserUrlModel model;
	
	/**
	 * Scratch shapes for painting. update and each draw helper rebuild area when it is null and
	 * reset it afterwards.
	 */
	Area area,contentArea;
	GeneralPath clrpath;
	BasicStroke stroke;
	
	/**
	 * Icons are loaded lazily on first draw and kept for the life of this delegate.
	 */
	BufferedImage poputBtnIcon, poputBtnHoverIcon, poputBtnPressIcon;
	BufferedImage collectBtnIcon, collectBtnHoverIcon, collectBtnPressIcon;
	BufferedImage clearBtnIcon, clearBtnHoverIcon, clearBtnPressIcon;
	
	private UIAdapterUtil adapter;
	
	/**
	 * Factory that Swing's UIManager calls when it resolves the field's UI class ID.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new OWebBrowserUrlUI(c);
	}

	public OWebBrowserUrlUI(JComponent component) {
		
		comp = (OWebBrowserUrl) component;
		adapter = UIAdapterUtil.getInstance();
		
		// The field may not have created its model yet when its delegate is built, so this can be
		// null; update fetches it again in that case.
		model = comp.getModel();
		
		area = null;
		contentArea = null;
		clrpath = null;
		stroke = null;
		
		poputBtnIcon = null;
		poputBtnHoverIcon = null;
		poputBtnPressIcon = null;
		
		collectBtnIcon = null;
		collectBtnHoverIcon = null;
		collectBtnPressIcon = null;
		
		clearBtnIcon = null;
		clearBtnHoverIcon = null;
		clearBtnPressIcon = null;
	}

	
	@Override
	public void update(Graphics g, JComponent c) {
		
		int width = comp.getWidth();
		int height = comp.getHeight();
		
		if(model == null)
			model = comp.getModel();
		
		if(area == null){
			// The background is inset from the field edges. With width 400, height 30 and space 4
			// the rectangle is (1, 4, 398, 30 - 8 - 2 = 20).
			RoundRectangle2D r2d = new RoundRectangle2D.Double(
					1, model.getSpace(), width-2, height-2*model.getSpace()-model.getSpace()/2, 
					model.getRoundCornerSize(), model.getRoundCornerSize());
			area = new Area(r2d);
			
			r2d = null;
		}
		
		if(area!=null){
			OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
			OriPainter.drawAreaBorderWithSingleColor(g, area, model.getBorderColor(), model.getBorderSize());
		}
		
		// Reset so each draw helper builds its own area from its button rectangle, and the next
		// update rebuilds the background for the current size.
		area = null;
		
		drawPoputButton(g);
		
		String val = comp.getText();
		// Clear and collect are drawn only while there is text, matching the mouse handlers that
		// ignore them otherwise.
		if(val!=null && !val.isEmpty()){
			drawClearButton(g);
			drawCollectButton(g);
		}
		
		g.setColor(model.getContentColor());
		// The field is non-opaque, so ComponentUI.update does not fill its background and the
		// shape painted above stays visible under the text.
		super.update(g, c);
	}

	
	private void drawPoputButton(Graphics g){
		
		// Nothing is drawn while the popup rectangle is empty.
		if(model.getPopuBtnArea().isEmpty())
			return;
		
		if(poputBtnIcon== null)
			poputBtnIcon = (BufferedImage) adapter.getLocalImage(model.getPopuBtnIcon());
		if(poputBtnHoverIcon==null)
			poputBtnHoverIcon = (BufferedImage) adapter.getLocalImage(model.getPopuBtnHoverIcon());
		if(poputBtnPressIcon==null)
			poputBtnPressIcon = (BufferedImage) adapter.getLocalImage(model.getPopuBtnPressIcon());
		
		if(area==null)
			area = new Area(model.getPopuBtnArea());
		
		// Pressed wins over hover, and hover wins over normal. The icon is drawn at the top-left
		// corner of the button rectangle without scaling.
		if(model.isPressPopuBtn()){
			OriPainter.drawImage(g, poputBtnPressIcon, 
					area.getBounds().x, area.getBounds().y);
		}else if(model.isHoverOnPopuBtn()){
			OriPainter.drawImage(g, poputBtnHoverIcon, 
					area.getBounds().x, area.getBounds().y);
		}else{
			OriPainter.drawImage(g, poputBtnIcon, 
					area.getBounds().x, area.getBounds().y);
		}
		
		area = null;
	}
	
	private void drawClearButton(Graphics g){
		
		if(model.getClrButtonArea().isEmpty())
			return;
		
		if(clearBtnIcon== null)
			clearBtnIcon = (BufferedImage) adapter.getLocalImage(model.getClrBtnIcon());
		if(clearBtnHoverIcon==null)
			clearBtnHoverIcon = (BufferedImage) adapter.getLocalImage(model.getClrBtnHoverIcon());
		if(clearBtnPressIcon==null)
			clearBtnPressIcon = (BufferedImage) adapter.getLocalImage(model.getClrBtnPressIcon());
		
		if(area==null)
			area = new Area(model.getClrButtonArea());
		
		if(model.isPressClrButton()){
			OriPainter.drawImage(g, clearBtnPressIcon, 
					area.getBounds().x, area.getBounds().y);
		}else if(model.isHoverOnClrButton()){
			OriPainter.drawImage(g, clearBtnHoverIcon, 
					area.getBounds().x, area.getBounds().y);
		}else{
			OriPainter.drawImage(g, clearBtnIcon, 
					area.getBounds().x, area.getBounds().y);
		}
		
		area = null;
	}
	private void drawCollectButton(Graphics g){
		
		if(model.getCollectBtnArea().isEmpty())
			return;
		
		if(collectBtnIcon== null)
			collectBtnIcon = (BufferedImage) adapter.getLocalImage(model.getCollectBtnIcon());
		if(collectBtnHoverIcon==null)
			collectBtnHoverIcon = (BufferedImage) adapter.getLocalImage(model.getCollectBtnHoverIcon());
		if(collectBtnPressIcon==null)
			collectBtnPressIcon = (BufferedImage) adapter.getLocalImage(model.getCollectBtnPressIcon());
		
		if(area==null)
			area = new Area(model.getCollectBtnArea());
		
		if(model.isPressCollectBtn()){
			OriPainter.drawImage(g, collectBtnPressIcon, 
					area.getBounds().x, area.getBounds().y);
		}else if(model.isHoverOnCollectBtn()){
			OriPainter.drawImage(g, collectBtnHoverIcon, 
					area.getBounds().x, area.getBounds().y);
		}else{
			OriPainter.drawImage(g, collectBtnIcon, 
					area.getBounds().x, area.getBounds().y);
		}
		
		area = null;
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		
		// Any model change repaints the whole field, which is how press and hover flags set by the
		// mouse handlers become visible.
		comp.repaint();
	}
}
