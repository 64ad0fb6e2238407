/*
 * Listener that receives an enable event paired with a callback for before and after handling.
 */
package com.dordenia.app.explorer.event;

public interface ExplorerEnableListener {
	
	public void explorerEnableEventChanged(
			ExplorerEnableEvent enableEvent, 
			ExplorerEnableCallbackListener callbackListener);
	
}
