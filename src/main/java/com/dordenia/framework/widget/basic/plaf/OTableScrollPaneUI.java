/*
 * Scroll pane UI whose paint forms a rounded rectangle one pixel smaller than the component, with
 * the corner diameter from the global ROUND_CORNER_SIZE. The border and corner sizes are read once
 * in the constructor, and createUI makes a new instance for each component.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

public class OTableScrollPaneUI extends BasicScrollPaneUI {
	public static ComponentUI createUI(JComponent c) {
		return new OTableScrollPaneUI();
	}

	private int border;
	private int corner;
	public OTableScrollPaneUI(){
		border = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_BORDER_SIZE");
		corner = UIAdapterUtil.getInstance().getGlobalBaseSize("ROUND_CORNER_SIZE");
	}
	
	@Override
	public void paint(Graphics g, JComponent c) {
		int width = c.getWidth();
		int height = c.getHeight();
		RoundRectangle2D rect = new RoundRectangle2D.Double(
				0, 0, width - 1, height - 1, corner, corner);
		Area area = new Area(rect);
		// 回收内存
		rect = null;
		area = null;
	}
}
