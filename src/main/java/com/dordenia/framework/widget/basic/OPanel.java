/*
 * A JPanel that isn't opaque, so its container's background shows through.
 */
package com.dordenia.framework.widget.basic;

import javax.swing.JPanel;

/**
 * 透明面板
 */
public class OPanel extends JPanel {

	public OPanel() {
		setOpaque(false);
	}
}
