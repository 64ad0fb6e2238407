/*
 * Paints a toolbar button made of a state background, an icon and a caption. When the model is
 * enabled, hover draws an inner fill plus inner and outer borders, and press draws the inner fill
 * and outer border only. With no icon, the caption is centred. With an icon, the icon fills the
 * model's image rectangle and the caption follows it, either as one string or as two parts with
 * the second in red. A change event triggers a repaint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.model.OToolBarButtonModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicPanelUI;

public class OToolBarButtonUI extends BasicPanelUI implements ChangeListener {

	/**
	 * 组件
	 */
	private OToolBarButton comp;

	/**
	 * 组件数据模版
	 */
	private OToolBarButtonModel model;

	public static OToolBarButtonUI createUI(JComponent c) {
		return new OToolBarButtonUI(c);
	}

	public OToolBarButtonUI(JComponent component) {
		this.comp = (OToolBarButton) component;
		this.model = comp.getModel();
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		Graphics2D g2d = (Graphics2D) g;
		model = comp.getModel();
		int width = c.getWidth();
		// One pixel shorter than the component, and all shapes and the text baseline are based on
		// this height.
		int height = c.getHeight() - 1;
		RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width,
				height, model.getRoundCornerSize(), model.getRoundCornerSize());
		
		// r2dIn is the one-pixel-inset fill area, and r2dInBorder and r2dOutBorder are one pixel
		// smaller so their strokes stay inside.
		RoundRectangle2D r2dIn = new RoundRectangle2D.Double(1, 1, width-2,
				height-2, model.getRoundCornerSize(), model.getRoundCornerSize());
		RoundRectangle2D r2dInBorder = new RoundRectangle2D.Double(1, 1, width-3,
				height-3, model.getRoundCornerSize(), model.getRoundCornerSize());
		RoundRectangle2D r2dOutBorder = new RoundRectangle2D.Double(0, 0, width-1,
				height-1, model.getRoundCornerSize(), model.getRoundCornerSize());
		Area areain = new Area(r2dIn);
		
		if (model.isEnabled()) {
			// Hover and press are checked separately, so when both are set, the press fill is
			// drawn over the hover drawing.
			if (model.isHover()) {
				g.setColor(model.getBackgroundInnerColor());
				g.fillRoundRect(areain.getBounds().x, areain.getBounds().y,areain.getBounds().width,
						areain.getBounds().height, model.getRoundCornerSize(),
						model.getRoundCornerSize());
				OriPainter.drawAreaBorderWithSingleColor(g, new Area(r2dInBorder), model.getInBorderColor(), 1);
				OriPainter.drawAreaBorderWithSingleColor(g, new Area(r2dOutBorder), model.getBackgroundOutColor(), 1);
			}
			if (model.isPress()) {
				g.setColor(model.getBackgroundInnerColor());
				g.fillRoundRect(areain.getBounds().x, areain.getBounds().y,areain.getBounds().width,
						areain.getBounds().height, model.getRoundCornerSize(),model.getRoundCornerSize());
				OriPainter.drawAreaBorderWithSingleColor(g, new Area(r2dOutBorder), model.getBackgroundOutColor(), 1);
			}
		}
		r2d=null;
		
		g2d.setFont(model.getTextFont());
		g2d.setPaint(model.getTextColor());
		FontMetrics fontMetrics = g2d.getFontMetrics();
		// Adds a 5-pixel gap to a non-empty text width. The result is used only for img_x.
		int textWidth = fontMetrics.stringWidth(model.getText());
		if (textWidth > 0) {
			textWidth = textWidth + 5;
		}
		BufferedImage toolBarImg = (BufferedImage) model.getToolBarImg();
		if (toolBarImg == null) {
			// A button with text and no icon draws its text centred.
			if (model.getIsContent()) {
				// Centres the baseline vertically: height 23, ascent 12 and descent 3 give y = (23
				// + 12 - 3) / 2 = 16.
				OriPainter.drawString(g2d, model.getText(), (width - fontMetrics.stringWidth(model.getText())) / 2,
						(height + fontMetrics.getAscent() - fontMetrics.getDescent()) / 2);
			}
			return;
		}
		// With width 80, text 30 (35 with the gap) and a 16-pixel icon, img_x = (80 - 35 - 16) / 2
		// = 14. The icon itself is drawn in the model's rectangle, and only the text uses img_x,
		// starting at 14 + 16 = 30.
		int img_x = (width - textWidth - toolBarImg.getWidth()) / 2;
		Area areaToolBar = null;
		// With an empty image rectangle, paint stops here and no text is drawn.
		if (model.getToolBarImgRec().isEmpty()) {
			return;
		}
		if (areaToolBar == null) {
			areaToolBar = new Area(model.getToolBarImgRec());
		}
		// A disabled component draws the second entry of the model's button icons instead of the
		// toolbar image.
		if (comp.isEnabled()) {
			OriPainter.drawFitImageEx(g, toolBarImg, areaToolBar);
		} else {
			OriPainter.drawFitImageEx(g,(BufferedImage)model.getButtonIcons()[1] , areaToolBar);
		}
		// 画文本
		if (model.getIsContent()) {
			int y = (height + fontMetrics.getAscent() - fontMetrics.getDescent()) / 2;
			// A non-empty style list is read at indexes 0 and 1, so it needs at least two entries
			// or get throws IndexOutOfBoundsException.
			if(model.getStyleTextList().isEmpty()){
				g2d.setColor(model.getTextColor());
				OriPainter.drawString(g2d, model.getText(), img_x + toolBarImg.getWidth(), y);
			}else{
				g2d.setColor(model.getTextColor());
				String firstText = model.getStyleTextList().get(0);
				String lastText = model.getStyleTextList().get(1);
				OriPainter.drawString(g2d, firstText, img_x + toolBarImg.getWidth(), y);
				g2d.setColor(Color.RED);
				// The red second part starts where the first part's measured width ends.
				int firstTextWidth = fontMetrics.stringWidth(firstText);
				OriPainter.drawString(g2d, lastText, img_x + toolBarImg.getWidth()+firstTextWidth, y);
				
			}
		}
		
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Any model change schedules a repaint.
		comp.repaint();
	}

}
