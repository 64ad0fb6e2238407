/*
 * Paints an OTipPanel over the standard panel background from three model images: top and bottom
 * images at their rectangles' corners, and a middle image repeated downward through the middle
 * rectangle.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OTipPanel;
import com.dordenia.framework.widget.basic.model.OTipPanelModel;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OTipPanelUI extends BasicPanelUI {
	private OTipPanel comp;
	private OTipPanelModel model;
	public OTipPanelUI(JComponent c){
		comp = (OTipPanel) c;
	}
	public static ComponentUI createUI(JComponent c) {
		return new OTipPanelUI(c);
	}
	
	/**
	 * When built this way comp stays null, so no model is found and update paints only the
	 * standard background.
	 */
	public OTipPanelUI(){}
	public void update(Graphics g, JComponent c){
		super.update(g, c);
		if(comp != null && model == null)
			model = comp.getModel();
		if(model == null) return;
		Graphics2D g2d = (Graphics2D) g;
		
		// 绘制上面的图片
		g2d.drawImage(model.getImageBgTop(), 
				model.getRectImageTop().x, 
				model.getRectImageTop().y, 
				null);
		
		// 绘制下面的图片
		g2d.drawImage(model.getImageBgBottom(), 
				model.getRectImageBottom().x, 
				model.getRectImageBottom().y, 
				null);
		
		// 绘制中间的图片
		int row = model.getRectImageMid().height / model.getImageBgMid().getHeight(null);
		for(int i = 0; i < row; i ++){
			g2d.drawImage(model.getImageBgMid(), 
					model.getRectImageMid().x, 
					model.getRectImageMid().y
					+ i * model.getImageBgMid().getHeight(null), 
					null);
		}
	}
}
