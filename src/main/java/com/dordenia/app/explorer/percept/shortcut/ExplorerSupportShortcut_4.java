/*
 * Support shortcut pane bound to entry 4 of the shared list; see ExplorerShortcutSupport.
 */
package com.dordenia.app.explorer.percept.shortcut;

/**
 * 星界信息采集图形窗
 * 
 */
public class ExplorerSupportShortcut_4 extends ExplorerShortcutSupport {
	public ExplorerSupportShortcut_4() {
		this(4);
	}

	public ExplorerSupportShortcut_4(int index) {
		super(index);
	}
}
