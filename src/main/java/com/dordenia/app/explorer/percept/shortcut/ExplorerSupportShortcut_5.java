/*
 * Support shortcut pane bound to entry 5 of the shared list; see ExplorerShortcutSupport.
 */
package com.dordenia.app.explorer.percept.shortcut;

/**
 * 星界信息采集图形窗
 * 
 */
public class ExplorerSupportShortcut_5 extends ExplorerShortcutSupport {
	public ExplorerSupportShortcut_5() {
		this(5);
	}

	public ExplorerSupportShortcut_5(int index) {
		super(index);
	}
}
