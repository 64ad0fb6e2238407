/*
 * Paints an image-cropping panel: a light background, then the full working image at half opacity.
 * Over it the cut image is drawn at full opacity in the clip rectangle, with an orange outline and
 * small filled rectangles. The background shape is cached and only rebuilt when the component size
 * changes; all image geometry comes from the model on each paint.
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

/**
 * OUploadIcon对应UI
 */
public class OUploadIconUI extends BasicPanelUI implements ChangeListener {
	
	private OUploadIcon comp;                 //对应组件
	private OUploadIconModel model;           //对应model
	
	/**
	 * Built from the size at the first paint and rebuilt when the size changes.
	 */
	private Area panelArea;                   //面板区域
	
	/**
	 * 创建
	 * @param c
	 * @return
	 */
	public static ComponentUI createUI(JComponent c) {
        return new OUploadIconUI(c);
    }
	
	/**
	 * 构造函数
	 * @param component
	 */
	public OUploadIconUI(JComponent component){
		comp = (OUploadIcon)component;
	}
	
	/**
	 * 绘制
	 */
	public void paint(Graphics g, JComponent c) {
		model = comp.getModel();
		int width = comp.getWidth();
		int height = comp.getHeight();
		
		Graphics2D g2d = (Graphics2D)g;
		
		// The cached area is compared with the expected one-pixel-inset rectangle, and a size
		// change triggers a rebuild.
		if(panelArea == null || !panelArea.getBounds().equals(new Rectangle(1, 1, width - 2, height - 2))) {
			RoundRectangle2D r2d = new RoundRectangle2D.Double(1,1,width-2,height-2,0,0);
			panelArea = new Area(r2d);
			r2d = null;
		}
		
		OriPainter.fillAreaWithSingleColor(g,panelArea,UIAdapterUtil.getInstance().getGlobalColor("WHITE_PER4"));
		
		// Without a working image the method stops here, so the superclass painting below is
		// skipped as well.
		if (model.getOperImage() == null)
			return;
		
		Composite defaultCom = g2d.getComposite();
		// Half opacity applies only to the working image; the original composite is restored right
		// after, so the cut image is drawn opaque.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		Rectangle imgrect = model.getWholeOperArea();
		g2d.drawImage(model.getOperImage(), imgrect.x, imgrect.y, comp);
		g2d.setComposite(defaultCom);
		
		BufferedImage cutImage = model.getCutImage();
		if (cutImage != null) {
			Rectangle  rect = model.getClipArea();
			// The clip rectangle and the handle rectangles are relative to the working image's
			// origin, so drawing is shifted by it. The shift is undone below so that later
			// painting is not offset.
			g2d.translate(imgrect.x, imgrect.y);
			g2d.drawImage(cutImage, rect.x, rect.y,comp);
			g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("LIGHT_ORANGE"));
			g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
			// The same orange colour used for the outline fills each of these rectangles.
			Rectangle[] rects = model.getRectsA();
			for(int i=0;i<rects.length;i++) {
				g2d.fillRect(rects[i].x, rects[i].y, rects[i].width, rects[i].height);
			}
			g2d.translate(-imgrect.x, -imgrect.y);
		}
		
		super.paint(g,c);
	}

	/**
	 * 状态改变触发
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		comp.repaint();
	}

}
