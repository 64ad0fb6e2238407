/*
 * Hand-cursor toolbar button with no filled content area that does not take focus when clicked. It
 * inherits from JToggleButtonNoFocus, itself a JButton, and shows the shared tooltip from
 * LocalResCache.
 */
package com.dordenia.tool.html.comp;

import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToolTip;

public class JButtonNoFocus extends JToggleButtonNoFocus {
	public JButtonNoFocus() {
		super();
		// Each constructor repeats these three settings after super, so an added constructor needs
		// them as well.
		setRequestFocusEnabled(false);
		setContentAreaFilled(false);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	public JButtonNoFocus(Action action) {
		super(action);
		setRequestFocusEnabled(false);
		setContentAreaFilled(false);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	public JButtonNoFocus(Icon icon) {
		super(icon);
		setRequestFocusEnabled(false);
		setContentAreaFilled(false);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	public JButtonNoFocus(String text) {
		super(text);
		setRequestFocusEnabled(false);
		setContentAreaFilled(false);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	public JButtonNoFocus(String text, Icon icon) {
		super(text, icon);
		setRequestFocusEnabled(false);
		setContentAreaFilled(false);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}

	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}

	/**
	 * Places the tooltip 22 pixels below the pointer: a hover at (10, 5) shows it at (10, 27).
	 */
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		return new Point(mpt.x, mpt.y + 22);
	}

	public void setSelectedIcon(Icon selectedIcon) {
		super.setSelectedIcon(selectedIcon);	
		System.out.println(selectedIcon);
	}	
}
