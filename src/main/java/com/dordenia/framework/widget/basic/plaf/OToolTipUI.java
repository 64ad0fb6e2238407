/*
 * Paints the tooltip background with a one-pixel frame: a rectangle of the preferred size in the
 * border colour, then a rectangle inset one pixel in the background colour. When the tip text is
 * null or empty, nothing is drawn. The paint and antialias hint are restored afterwards.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OToolTip;
import com.dordenia.framework.widget.basic.model.OToolTipModel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

public class OToolTipUI extends BasicToolTipUI {

	/**
	 * 组件
	 */
	private OToolTip comp;

	/**
	 * 组件数据模型
	 */
	private OToolTipModel model;

	/**
	 * Swing factory hook; each tooltip gets its own delegate bound to it.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new OToolTipUI(c);
	}

	public OToolTipUI(JComponent component) {
		this.comp = (OToolTip) component;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		model = comp.getModel();
		// Returns before touching the Graphics, so an empty tip leaves the area unpainted.
		if (comp.getTipText() == null || "".equals(comp.getTipText())) {
			return;
		}
		Graphics2D g2dTmp = (Graphics2D) g;
		// Sizes come from the preferred size, not the component's current bounds.
		int width = (int) comp.getPreferredSize().getWidth();
		int height = (int) comp.getPreferredSize().getHeight();
		Object rendhints = g2dTmp.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2dTmp.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Paint oldPaint = g2dTmp.getPaint();
		g2dTmp.setPaint(model.getClrBorder());
		g2dTmp.fillRect(0, 0, width, height);
		g2dTmp.setPaint(model.getClrBackground());
		g2dTmp.fillRect(1, 1, width - 2, height - 2);
		// Restores the previous paint and antialias hint so later drawing on this Graphics is
		// unaffected.
		g2dTmp.setPaint(oldPaint);
		g2dTmp.setRenderingHint(RenderingHints.KEY_ANTIALIASING, rendhints);
	}
}
