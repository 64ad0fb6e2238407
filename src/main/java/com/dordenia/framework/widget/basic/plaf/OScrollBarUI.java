/*
 * Minimal scroll bar look: the arrow buttons take no space, the track is not painted, and the
 * thumb is a rounded bar in the model's colour, thinner than the bar and centred across it.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * 滚动条外观：无箭头按钮，透明轨道，圆角滑块用模型的颜色绘制
 */
public class OScrollBarUI extends BasicScrollBarUI {

	public OScrollBarUI(JComponent c) {
	}

	public static ComponentUI createUI(JComponent c) {
		return new OScrollBarUI(c);
	}

	@Override
	protected JButton createDecreaseButton(int orientation) {
		return createZeroButton();
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
		return createZeroButton();
	}

	/**
	 * BasicScrollBarUI still needs arrow buttons; fixing all three sizes at zero keeps them out of
	 * the layout.
	 */
	private JButton createZeroButton() {
		JButton button = new JButton();
		Dimension zero = new Dimension(0, 0);
		button.setPreferredSize(zero);
		button.setMinimumSize(zero);
		button.setMaximumSize(zero);
		return button;
	}

	/**
	 * Left empty so the track stays transparent.
	 */
	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		// Nothing is drawn for a disabled bar or when the thumb has no area.
		if (!c.isEnabled() || thumbBounds.isEmpty()) {
			return;
		}
		OScrollBarModel model = ((OScrollBar) c).getModel();
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Thickness is at least 1 even if the model holds 0 or a negative value.
		int bar = Math.max(1, model.getBarwidth());
		RoundRectangle2D r2d;
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
			// Centred across the thumb with arc equal to thickness, so both ends are round: width
			// 12 and barwidth 6 give w 6, x offset 3.
			int w = Math.min(bar, thumbBounds.width);
			r2d = new RoundRectangle2D.Double(thumbBounds.x + (thumbBounds.width - w) / 2, thumbBounds.y, w, thumbBounds.height, w, w);
		} else {
			int h = Math.min(bar, thumbBounds.height);
			r2d = new RoundRectangle2D.Double(thumbBounds.x, thumbBounds.y + (thumbBounds.height - h) / 2, thumbBounds.width, h, h, h);
		}
		// Despite its name, trackColor is the thumb's fill colour.
		OriPainter.fillAreaWithSingleColor(g2d, new Area(r2d), model.getTrackColor());
	}
}
