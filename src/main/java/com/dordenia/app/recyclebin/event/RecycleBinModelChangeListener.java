package com.dordenia.app.recyclebin.event;

/**
 * Receives each event that RecycleBinModel dispatches to its registered listeners.
 */
public interface RecycleBinModelChangeListener {

	void fireRecycleBinModelChanged(RecycleBinModelChangeEvent event) ;
	
}
