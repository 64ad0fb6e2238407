/*
 * Opaque panel filled with the adapter's WHITE color; the given layout manager, which may be null,
 * is passed straight to JPanel.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * 带背景色的面板(功能区底板)
 */
public class OBackPanel extends JPanel {

	public OBackPanel(LayoutManager layout) {
		super(layout);
		setOpaque(true);
		setBackground(UIAdapterUtil.getInstance().getGlobalColor("WHITE"));
	}
}
