/*
 * Panel that scales the first size it receives by WidgetUtils.getScale and passes later sizes
 * through unchanged. Whichever of setPreferredSize or setBounds runs first while resizable is true
 * applies the scale and sets hasResized, so the other call gets raw values; setResized(false)
 * turns scaling back on.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.utils.WidgetUtils;

import java.awt.Dimension;

public class OTaskbarPanel extends DordeniaBasePanel{
	private static final long serialVersionUID = -8940702811723867396L;
	private boolean resizable = true;

	private boolean hasResized = false;

	public void setPreferredSize(Dimension preferredSize) {
		if (hasResized || resizable == false) {
			super.setPreferredSize(preferredSize);
		} else {
			// With a scale of 1.5, 100x40 becomes 150x60; the int cast truncates, so 33 at 1.25
			// gives 41.
			super.setPreferredSize(new Dimension(
					(int) (preferredSize.width * WidgetUtils.getScale()),
					(int) (preferredSize.height * WidgetUtils.getScale())));
			hasResized = true;
		}
	}
	public void setBounds(int x, int y, int width, int height) {
		if (hasResized || resizable == false) {
			super.setBounds(x, y, width, height);
		} else {
			super.setBounds(x, y, (int) (width * WidgetUtils.getScale()),
					(int) (height * WidgetUtils.getScale()));
			hasResized = true;
		}
	}
	/**
	 * 是否已按缩放比例调整过大小
	 */
	public boolean hasResized() {
		return hasResized;
	}
	/**
	 * 设置是否已按缩放比例调整过大小
	 * 
	 * @param hasResized
	 *            the hasResized to set
	 */
	public void setResized(boolean hasResized) {
		this.hasResized = hasResized;
	}
	/**
	 * @return the resizable
	 */
	public boolean isResizable() {
		return resizable;
	}

	/**
	 * @param resizable
	 *            the resizable to set
	 */
	public void setResizable(boolean resizable) {
		// False makes both setters pass sizes through with no scaling.
		this.resizable = resizable;
	}
}
