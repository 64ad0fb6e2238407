/*
 * Paints an image-crop view with three layers: a light background fill, the whole source image at
 * half opacity, and the cut part at full opacity with an orange outline and filled control
 * squares. Every position comes from the model. The whole-image rectangle places the source, and
 * the clip area and control squares are drawn relative to it. The background Area is kept in a
 * field and rebuilt only when the component size changes. A change event triggers a repaint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OUploadIcon;
import com.dordenia.framework.widget.basic.model.OUploadIconModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OUploadIconUI extends BasicPanelUI implements ChangeListener {

	/**
	 * 组件
	 */
	private OUploadIcon comp;

	/**
	 * 组件数据模版
	 */
	private OUploadIconModel model;

	/**
	 * 设置背景的Area
	 */
	private Area panelArea;
	
	public static ComponentUI createUI(JComponent c) {
		return new OUploadIconUI(c);
	}
	
	public OUploadIconUI(JComponent component){
		this.comp = (OUploadIcon)component;
	}
	
	@Override
	public void paint(Graphics g, JComponent c) {
		model = comp.getModel();
		// 获取JPanel的宽和高
		int width = comp.getWidth();
		int height = comp.getHeight();
		
		Graphics2D g2d = (Graphics2D) g;
		// The background area is built on the first paint and rebuilt when the size changes, inset
		// 1 pixel on each side.
		if (panelArea == null || !panelArea.getBounds().equals(new Rectangle(1, 1, width - 2, height - 2))) {
			// 初始化Area
			RoundRectangle2D r2d = new RoundRectangle2D.Double(1, 1, width - 2, height - 2, 0, 0);
			panelArea = new Area(r2d);
			r2d = null;
		}
		// The fill is drawn even when there is no image, so an empty component still shows its
		// background.
		OriPainter.fillAreaWithSingleColor(g, panelArea, UIAdapterUtil.getInstance().getGlobalColor("WHITE_PER4"));
		
		// With no image, paint returns here, and super.paint is never reached.
		if(model.getOperImage()==null){
			return;
		}
		
		//画半透明的原图
		Composite defaultCom = g2d.getComposite();
		// Half alpha lets the full-opacity cut image stand out against the source.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		Rectangle imgrect = model.getWholeOperArea();
		g2d.drawImage(model.getOperImage(), imgrect.x, imgrect.y, comp);
		
		// The original composite must be restored before the cut image is drawn, or the cut image
		// would also be half transparent.
		g2d.setComposite(defaultCom);
		
		//画裁剪后的图片
		BufferedImage cutImage = model.getCutImage();
		if(cutImage!=null){
			Rectangle rect = model.getClipArea();
			// The clip and control rectangles are relative to the source image's corner, so the
			// origin moves there first.
			g2d.translate(imgrect.x, imgrect.y);
			g2d.drawImage(cutImage, rect.x, rect.y, comp);
			g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("LIGHT_ORANGE"));
			g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
			//画控制小方格
			Rectangle[] rects = model.getRectsA();
			for (int i = 0; i < rects.length; i++) {
				// The squares use the LIGHT_ORANGE colour set for the outline.
				g2d.fillRect(rects[i].x, rects[i].y, rects[i].width, rects[i].height);
			}
			// Undoes the translation so super.paint works in component coordinates.
			g2d.translate(-imgrect.x, -imgrect.y);
		}
		super.paint(g, c);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		this.comp.repaint();
	}

}
