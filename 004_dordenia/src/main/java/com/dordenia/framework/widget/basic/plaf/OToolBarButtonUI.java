/*
 * Paints a toolbar button from its model: when the model enables hover states, a rounded fill and
 * borders are drawn while enabled and hovered or pressed. After that come an optional image, the
 * text (a second part of it can be drawn in red), and an optional VIP badge next to whichever of
 * these was drawn last. The model is read again on every paint, and any change event only asks the
 * component to repaint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.model.OToolBarButtonModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * OToolBarButton对应UI
 */
public class OToolBarButtonUI extends BasicPanelUI implements ChangeListener {

	/**
	 * The component this UI paints; paint reads its model and its VIP flag from it.
	 */
	private OToolBarButton comp;                         //对应组件
	private OToolBarButtonModel model;                   //对应model
	
	/**
	 * 创建
	 * @param c
	 * @return
	 */
	public static OToolBarButtonUI createUI(JComponent c) {
		return new OToolBarButtonUI(c);
	}
	
	/**
	 * 构造函数
	 * @param component
	 */
	public OToolBarButtonUI(JComponent component) {
		// The cast requires the component to be an OToolBarButton; any other component fails here
		// with a ClassCastException.
		comp = (OToolBarButton) component;
		model = comp.getModel();
	}
	
	/**
	 * 绘制
	 */
	@Override
	public void paint(Graphics g, JComponent c) {
		
		Graphics2D g2d = (Graphics2D) g;
		// The model is fetched again on each paint, so a model set on the component after
		// construction is still used.
		model = comp.getModel();
		
		int width = c.getWidth();
		// One pixel is taken off the height before any shape or text position is derived from it.
		int height = c.getHeight() - 1;
		
		// The outer shape fields are only built when the model asks for hover styling; otherwise
		// no background is painted at all.
		if (model.isHasOutHoverState()) {
			RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width,height, model.getRoundCornerSize(), model.getRoundCornerSize());
			RoundRectangle2D r2dIn = new RoundRectangle2D.Double(1, 1, width - 2,height - 2, model.getRoundCornerSize(), model.getRoundCornerSize());
			RoundRectangle2D r2dInBorder = new RoundRectangle2D.Double(1, 1, width - 3,height - 3, model.getRoundCornerSize(), model.getRoundCornerSize());
			RoundRectangle2D r2dOutBorder = new RoundRectangle2D.Double(0, 0, width - 1,height - 1, model.getRoundCornerSize(), model.getRoundCornerSize());
			Area areain = new Area(r2dIn);
			
			if (model.isEnabled()) {
				if (model.isHover()) { // 鼠标经过
					g.setColor(model.getBackgroundInnerColor());
					g.fillRoundRect(areain.getBounds().x, areain.getBounds().y,areain.getBounds().width,areain.getBounds().height, model.getRoundCornerSize(),model.getRoundCornerSize());
					OriPainter.drawAreaBorderWithSingleColor(g, new Area(r2dInBorder), model.getInBorderColor(), 1);
					OriPainter.drawAreaBorderWithSingleColor(g, new Area(r2dOutBorder),model.getBackgroundOutColor(), 1);
				}
				// Hover and press are checked independently, so when both are set the inner fill
				// and outer border are painted twice.
				if (model.isPress()) { // 鼠标按压
					g.setColor(model.getBackgroundInnerColor());
					g.fillRoundRect(areain.getBounds().x, areain.getBounds().y,areain.getBounds().width, areain.getBounds().height, model.getRoundCornerSize(),model.getRoundCornerSize());
					OriPainter.drawAreaBorderWithSingleColor(g, new Area(r2dOutBorder),model.getBackgroundOutColor(), 1);
				}
			}
			r2d = null;
		}

		g2d.setFont(model.getTextFont());
		g2d.setPaint(model.getTextColor());
		FontMetrics localFontMetrics = g2d.getFontMetrics();
		int textWidth = localFontMetrics.stringWidth(model.getText());

		int imgW = 0;
		//图片起点
		int img_x = 0;
		
		// Half of the model spacing is used as the gap between image and text, and as the unit for
		// the badge offset.
		int space = model.getSpace() / 2;
		
		boolean needVip = false;
		int vipX = 0;
		int vipY = 0;
		
		BufferedImage toolBarImg = (BufferedImage) model.getToolBarImg();
		if (toolBarImg != null) {
			needVip = true;
			imgW += toolBarImg.getWidth();
			// Centres image plus text plus gap as one block; for example width 100, text 40, image
			// 20, gap 4 gives (100-40-20-4)/2 = 18, then 22 after the gap is added. The image
			// itself is drawn at the model's own rectangle, so img_x only places the text.
			img_x = (width - textWidth - imgW - space) / 2;
			Area areaToolBar = null;
			
			if (model.getToolBarImgRec().isEmpty()) {
				// With an empty image rectangle the method returns here, so neither the text nor
				// the badge is painted.
				return;
			}
			if (areaToolBar == null) {
				areaToolBar = new Area(model.getToolBarImgRec());
			}
			OriPainter.drawFitImageEx(g, toolBarImg, areaToolBar);
			
			Rectangle rect = model.getToolBarImgRec();
			// The badge anchor starts at the image's top-right corner; drawn text later moves it.
			vipX = rect.x + rect.width;
			vipY = rect.y;
			
			img_x += space;
		} else {
			img_x = (width - textWidth) / 2;
		}

		
		if (model.getIsContent()) {
			needVip = true;
			// Centres the baseline vertically; for example height 29, ascent 12, descent 3 gives
			// (29+12-3)/2 = 19.
			int y = (height + localFontMetrics.getAscent() - localFontMetrics.getDescent())/2;
			
			if (model.getStyleTextList().isEmpty()) {
				g2d.setColor(model.getTextColor());
				OriPainter.drawString(g2d, model.getText(), img_x + imgW, y);
				
				vipX = img_x + imgW + textWidth;
				vipY = y - localFontMetrics.getAscent();
			} else {
				g2d.setColor(model.getTextColor());
				String firstText = model.getStyleTextList().get(0);
				// A non-empty style list must hold at least two entries; only the first two are
				// used.
				String lastText = model.getStyleTextList().get(1);
				OriPainter.drawString(g2d, firstText, img_x + imgW, y);
				g2d.setColor(Color.RED);
				int firstTextWidth = localFontMetrics.stringWidth(firstText);
				OriPainter.drawString(g2d, lastText, img_x + imgW + firstTextWidth, y);
				
				vipX = img_x + imgW + firstTextWidth + localFontMetrics.stringWidth(lastText);
				vipY = y - localFontMetrics.getAscent();
			}
		}
		
		if (needVip && comp.isShowVip()) {
			BufferedImage vipImg = (BufferedImage)UIAdapterUtil.getInstance().getGlobalImage("/vip/vip_func.png");
			// The badge is placed left of the anchor by 2 gaps and above it by its own height less
			// 4 gaps.
			OriPainter.drawImage(g, vipImg, vipX - space * 2, vipY - vipImg.getHeight() + space * 4);
		}
	}
	
	/**
	 * 状态改变触发
	 */
	public void stateChanged(ChangeEvent e) {
		// Any model change only triggers a repaint; paint recomputes everything from the model.
		comp.repaint();
	}

}
