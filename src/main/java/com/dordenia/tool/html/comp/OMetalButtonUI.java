/*
 * Metal button look in which a selected button is given the pressed background before the normal
 * update, so toggled toolbar buttons look held down.
 */
package com.dordenia.tool.html.comp;

import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * 工具条按钮的外观：选中的按钮（如当前文字为粗体时的“粗体”）画成按下状态
 */
public class OMetalButtonUI extends MetalButtonUI {

	/**
	 * Factory method that Swing's UI lookup calls on a delegate class; each call returns a new
	 * instance.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new OMetalButtonUI();
	}

	@Override
	public void update(Graphics g, JComponent c) {
		AbstractButton b = (AbstractButton) c;
		if (b.isSelected()) {
			paintButtonPressed(g, b);
		}
		super.update(g, c);
	}
}
