/*
 * Support shortcut pane bound to entry 6 of the shared list; see ExplorerShortcutSupport.
 */
package com.dordenia.app.explorer.percept.shortcut;

/**
 * 星界信息采集图形窗
 * 
 */
public class ExplorerSupportShortcut_6 extends ExplorerShortcutSupport {
	public ExplorerSupportShortcut_6() {
		this(6);
	}

	public ExplorerSupportShortcut_6(int index) {
		super(index);
	}
}
