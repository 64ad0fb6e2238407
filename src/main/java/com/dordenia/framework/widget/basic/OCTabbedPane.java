/*
 * Tabbed pane using the adapter's DESCRIPTION_FONT, transparent so the parent shows through, and
 * not focusable, so clicking a tab does not take keyboard focus.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.JTabbedPane;

/**
 * 标签页面板：使用全局字体，透明背景
 */
public class OCTabbedPane extends JTabbedPane {

	public OCTabbedPane() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		setOpaque(false);
		setFocusable(false);
	}
}
