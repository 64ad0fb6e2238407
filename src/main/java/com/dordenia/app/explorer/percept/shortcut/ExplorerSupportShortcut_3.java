/*
 * Support shortcut pane bound to entry 3 of the shared list; see ExplorerShortcutSupport.
 */
package com.dordenia.app.explorer.percept.shortcut;

/**
 * 星界信息采集图形窗
 * 
 */
public class ExplorerSupportShortcut_3 extends ExplorerShortcutSupport {
	public ExplorerSupportShortcut_3() {
		this(3);
	}

	public ExplorerSupportShortcut_3(int index) {
		super(index);
	}
}
