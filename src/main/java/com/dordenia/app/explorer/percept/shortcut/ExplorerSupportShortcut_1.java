/*
 * Support shortcut pane bound to entry 1 of the shared list; see ExplorerShortcutSupport.
 */
package com.dordenia.app.explorer.percept.shortcut;

/**
 * 星界信息采集图形窗
 * 
 */
public class ExplorerSupportShortcut_1 extends ExplorerShortcutSupport {
	public ExplorerSupportShortcut_1() {
		this(1);
	}

	public ExplorerSupportShortcut_1(int index) {
		super(index);
	}
}
