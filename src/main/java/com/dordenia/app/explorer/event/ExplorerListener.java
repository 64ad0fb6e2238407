/*
 * Single-method listener that receives an ExplorerEvent describing an explorer change.
 */
package com.dordenia.app.explorer.event;

public interface ExplorerListener {

	public void explorerStateChanged(ExplorerEvent event);
	
}
