/*
 * Button look that fills a rounded background, switching to the click colour while an enabled
 * button is hovered or pressed, then lets the basic UI draw text and icon.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OSimpleButton;
import com.dordenia.framework.widget.basic.model.OSimpleButtonModel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * OSimpleButton的外观：圆角底色，鼠标经过或按下时换成模型的经过色，文字与图标按基本按钮绘制
 */
public class OSimpleButtonUI extends BasicButtonUI {

	public static ComponentUI createUI(JComponent c) {
		return new OSimpleButtonUI();
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		AbstractButton button = (AbstractButton) c;
		OSimpleButtonModel model = ((OSimpleButton) c).getModel();
		// Works on a copy so antialiasing and colour do not leak into the caller's Graphics.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// A disabled button always shows the normal background.
		boolean active = button.isEnabled() && (model.isRollover() || model.isPressed());
		g2d.setColor(active ? model.getButtonClickColor() : model.getButtonBackColor());
		// Corner arc is capped at 8 and never exceeds the height: height 30 gives 8, height 5
		// gives 5.
		int arc = Math.min(c.getHeight(), 8);
		g2d.fillRoundRect(0, 0, c.getWidth(), c.getHeight(), arc, arc);
		g2d.dispose();
		// Called last so the text and icon are drawn over the background.
		super.paint(g, c);
	}
}
