package com.dordenia.framework.widget.basic;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JToolBar;

/**
 *
 * <pre>
 * OToolBar
 * </pre>
 *
 * <pre>
 * 工具条
 * </pre>
 *
 *
 */
@SuppressWarnings("serial")
public class OToolBar extends JToolBar {

	public OToolBar() {
		init();
	}

	public void init() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
		setOpaque(false);
		setFloatable(false);
		setBorderPainted(false);
	}

	/**
	 * Any background color makes the bar opaque so the color is painted. init leaves the bar
	 * transparent.
	 */
	@Override
    public void setBackground(Color bg) {
        setOpaque(true);
        super.setBackground(bg);
    }

}
