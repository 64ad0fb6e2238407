/*
 * Support shortcut pane bound to entry 2 of the shared list; see ExplorerShortcutSupport.
 */
package com.dordenia.app.explorer.percept.shortcut;

/**
 * 星界信息采集图形窗
 * 
 */
public class ExplorerSupportShortcut_2 extends ExplorerShortcutSupport {
	public ExplorerSupportShortcut_2() {
		this(2);
	}

	public ExplorerSupportShortcut_2(int index) {
		super(index);
	}
}
