package com.dordenia.app.timeflow.client.comp.messagelist.event;

import java.util.EventListener;

/**
 * Catches the events when a content folder is updated.
 */

public interface FolderUpdateListener extends EventListener {

	/**
	 * Called once for each folder update event.
	 */
	public void folderUpdate(FolderUpdateEvent event);

}
