/*
 * Draws a three-slot password-strength meter inside a bordered background, with equal slots for
 * weak, normal and strong from left to right. The slot for the current level is filled with the
 * select color and its name is drawn in the word color. The other two names are drawn in the
 * select color over the background. Colors, font and border width are loaded from UIAdapterUtil at
 * construction, and each setter replaces one value and repaints.
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.framework.init.constants.PasswordLevelEnum;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

public class OPasswordLevelPane extends JPanel {
	
	/**
	 * Starts at WEAK, so the first paint highlights the leftmost slot.
	 */
	private PasswordLevelEnum passLevel = PasswordLevelEnum.WEAK;
	
	private UIAdapterUtil adapterUtil;
	
	private Color backColor;
	
	private Color selectColor;
	
	private Color wordColor;
	
	private Font wordFont;
	
	/**
	 * Thickness of the outer border stroke. Each slot is inset from the edge by twice this value.
	 */
	private int border;
	
	public OPasswordLevelPane() {
		
		loadRes();
	}
	
	private void loadRes() {
		
		adapterUtil = UIAdapterUtil.getInstance();
		
		backColor = adapterUtil.getGlobalColor("BACKGROUND_BLUE");
		selectColor = adapterUtil.getGlobalColor("LIGHT_BLUE");
		wordColor = adapterUtil.getGlobalColor("WHITE");
		
		wordFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		
		border = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_BORDER_SIZE");
	}
	
	public void setPasswordLevel(PasswordLevelEnum passLevel) {
		this.passLevel = passLevel;
		
		repaint();
	}
	
	public void setBackColor(Color backColor) {
		this.backColor = backColor;
		
		repaint();
	}
	
	public void setSelectColor(Color selectColor) {
		this.selectColor = selectColor;
		
		repaint();
	}
	
	public void setWordColor(Color wordColor) {
		this.wordColor = wordColor;
		
		repaint();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		
		super.paintComponent(g);
		
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Drawing happens on a copy, so the added hints do not leak into the caller's Graphics;
		// the copy is disposed at the end.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.addRenderingHints(hints);
		
		int width = getWidth();
		int height = getHeight();
		
		RoundRectangle2D rect = new RoundRectangle2D.Double(0, 0, width, height, 0, 0);
		Area area = new Area(rect);
		
		OriPainter.fillAreaWithSingleColor(g2d, area, backColor);
		OriPainter.drawAreaBorderWithSingleColor(g2d, area, selectColor, border);
		
		// The inner width after a 2*border inset on each side is split into three equal slots;
		// normal and strong are placed next to weak using weak's integer bounds. For example,
		// width 306, height 40 and border 3 give slots of 98x28 at x=6, 104 and 202, all at y=6.
		RoundRectangle2D rectWeak = new RoundRectangle2D.Double(
				rect.getBounds().x + border * 2, rect.getBounds().y + border * 2,
				(rect.getWidth() - border * 4) / 3.0, rect.getHeight() - border * 4, 0, 0);
		RoundRectangle2D rectNormal = new RoundRectangle2D.Double(
				rectWeak.getBounds().x + rectWeak.getBounds().width, rectWeak.getBounds().y,
				rectWeak.getBounds().width, rectWeak.getBounds().height, 0, 0);
		RoundRectangle2D rectStrong = new RoundRectangle2D.Double(
				rectNormal.getBounds().x + rectWeak.getBounds().width, rectWeak.getBounds().y,
				rectWeak.getBounds().width, rectWeak.getBounds().height, 0, 0);
		
		// Any level other than STRONG or NORMAL, including WEAK, takes the last branch and fills
		// the weak slot.
		if (passLevel == PasswordLevelEnum.STRONG) {
			
			OriPainter.fillAreaWithSingleColor(g2d, rectStrong, selectColor);

			OriPainter.drawStringInAreaCenter(g2d, new Area(rectStrong), passLevel.getLevelName(),
					wordFont, wordColor);
			
			OriPainter.drawStringInAreaCenter(g2d, new Area(rectNormal),
					PasswordLevelEnum.NORMAL.getLevelName(), wordFont, selectColor);
			
			OriPainter.drawStringInAreaCenter(g2d, new Area(rectWeak),
					PasswordLevelEnum.WEAK.getLevelName(), wordFont, selectColor);
			
		} else if (passLevel == PasswordLevelEnum.NORMAL) {
			
			OriPainter.fillAreaWithSingleColor(g2d, rectNormal, selectColor);

			OriPainter.drawStringInAreaCenter(g2d, new Area(rectNormal), passLevel.getLevelName(),
					wordFont, wordColor);
			
			OriPainter.drawStringInAreaCenter(g2d, new Area(rectStrong),
					PasswordLevelEnum.STRONG.getLevelName(), wordFont, selectColor);
			
			OriPainter.drawStringInAreaCenter(g2d, new Area(rectWeak),
					PasswordLevelEnum.WEAK.getLevelName(), wordFont, selectColor);
		} else {
			
			OriPainter.fillAreaWithSingleColor(g2d, rectWeak, selectColor);

			OriPainter.drawStringInAreaCenter(g2d, new Area(rectWeak), passLevel.getLevelName(),
					wordFont, wordColor);
			
			OriPainter.drawStringInAreaCenter(g2d, new Area(rectStrong),
					PasswordLevelEnum.STRONG.getLevelName(), wordFont, selectColor);
			
			OriPainter.drawStringInAreaCenter(g2d, new Area(rectNormal),
					PasswordLevelEnum.NORMAL.getLevelName(), wordFont, selectColor);
		}
		
		
		
		g2d.dispose();
		paintChildren(g);
	}

}
