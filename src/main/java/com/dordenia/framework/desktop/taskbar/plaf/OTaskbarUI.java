/*
 * Paints the taskbar background: a flat fill, a dark line over a white line along the top edge,
 * and a vertical line at each x position in the taskbar's separator list. The delegate is bound to
 * one OTaskbar at construction and reads its size and separators on every paint.
 */
package com.dordenia.framework.desktop.taskbar.plaf;

import com.dordenia.framework.desktop.taskbar.view.OTaskbar;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * TaskBar UI Class.
 * 
 */
public class OTaskbarUI extends BasicPanelUI {

	private OTaskbar comp;

	UIAdapterUtil adapter;

	public static ComponentUI createUI(final JComponent c) {

		return new OTaskbarUI(c);
	}

	/**
	 * Creates a new taskbar UI.
	 * 
	 * @param com
	 *            the taskbar to paint
	 */
	public OTaskbarUI(final JComponent com) {
		this.comp = (OTaskbar) com;
		adapter = UIAdapterUtil.getInstance();
	}

	@Override
	public void update(final Graphics g, final JComponent c) {
		// Replaces ComponentUI.update, so its opaque fill and call to paint are skipped and only
		// paintBackground draws.
		paintBackground(g);
	}

	protected void paintBackground(final Graphics g) {

		// Draws on a copy so the colors set here do not leak into the caller's Graphics; dispose
		// releases the copy at the end.
		Graphics2D g2d = (Graphics2D) g.create();

		// Fill background
		comp.getModel();
		g2d.setColor(adapter.getGlobalColor("SOFT_BLUE5"));
		g2d.fillRect(0, 0, comp.getWidth(), comp.getHeight());

		// Draw TopBar
		g2d.setColor(adapter.getGlobalColor("DARK_BLUE"));
		g2d.drawLine(0, 0, comp.getWidth(), 0);
		g2d.setColor(adapter.getGlobalColor("WHITE"));
		g2d.drawLine(0, 1, comp.getWidth(), 1);

		// Draw separators
		g2d.setColor(new Color(170, 178, 199));
		for (int i = 0; i < comp.getSeperator().size(); i++) {
			// Each line runs from y 4 to height minus 4, so a 40-pixel bar gets lines spanning y 4
			// to 36.
			g2d.drawLine(comp.getSeperator().get(i), 4, comp.getSeperator().get(i), comp.getHeight() - 4);
		}
		g2d.dispose();

	}

}
