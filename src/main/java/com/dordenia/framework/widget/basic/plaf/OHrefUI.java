/*
 * Draws a hyperlink-style button. Only the text painting is replaced: its colour comes from an
 * OHrefModel (the disabled colour when disabled, otherwise hover or normal), it is blended with
 * the component's alpha, and it is optionally underlined. The model is taken from the component on
 * the first text paint, so it must exist by then.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.model.OHrefModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * UI绘制类，该UI绘制之前必须先确保获取OHrefModel已经创建
 * @ClassName: OHrefUI
 */
public class OHrefUI extends BasicButtonUI {

	//Fields
	private OHref comp;
	private OHrefModel model;
	
	//Methods
	public OHrefUI(JComponent component){
		comp = (OHref)component;
	}
	
	public static ComponentUI createUI(JComponent component) {
		return new OHrefUI(component);
    }
	
	@Override
	protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
		if(model == null){
			model = comp.getHrefModel();
		}
		
		Graphics2D gtd = (Graphics2D)g;
		// The text anti-aliasing hint is set but, unlike the composite, it is not put back at the
		// end.
		gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Composite orgComposite = gtd.getComposite();
		// AlphaComposite.getInstance needs an alpha between 0 and 1, so comp.getComposite() must
		// stay in that range or painting throws.
		gtd.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, comp.getComposite()));
		gtd.setFont(comp.getFont());
		FontMetrics fontMetrics = gtd.getFontMetrics();
		
		Color textColor = model.getNormalColor();
		if(model.isEnable()){
			if(model.isHover()){
				textColor =model.getHoverColor();
			}else{
				textColor =model.getNormalColor();
			}
		}else{
			textColor = model.getDiabledColor();
		}
		gtd.setColor(textColor);
		String showText = comp.getText();
		if(showText != null){
			// The baseline centres the text's ascent plus descent vertically. For height 20,
			// ascent 11 and descent 3 it is (20 - 14) / 2 + 11 = 14, while x comes from the base
			// class's text layout.
			int y = (comp.getHeight() - fontMetrics.getAscent() - fontMetrics.getDescent())/2+fontMetrics.getAscent();
			OriPainter.drawString(gtd, showText, textRect.x, y);
			if(model.isShowLine()){
				int stringWidth = fontMetrics.stringWidth(showText);
				// The underline sits one pixel above the bottom of the descent, at 16 in the
				// example, and is as wide as the text.
				y +=fontMetrics.getDescent();
				gtd.drawLine(textRect.x, y-1, textRect.x + stringWidth, y-1);
			}
		}
		gtd.setComposite(orgComposite);
	}
	
	
	protected void installDefaults(AbstractButton b) {
		super.installDefaults(b);
        // Removing the border after the base defaults leaves only the text to be drawn.
        comp.setBorder(null);
    }


}
