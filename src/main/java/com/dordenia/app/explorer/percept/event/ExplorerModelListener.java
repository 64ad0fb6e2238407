/*
 * Callback notified with an ExplorerModelEvent when the explorer model changes.
 */
package com.dordenia.app.explorer.percept.event;

public interface ExplorerModelListener {
	public void explorerModelChange(ExplorerModelEvent event);
}
