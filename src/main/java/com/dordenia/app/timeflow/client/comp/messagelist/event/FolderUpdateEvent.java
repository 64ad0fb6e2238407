/*
 * Event for a folder update; ODrawerItemList passes the updated OItem as its source.
 */
package com.dordenia.app.timeflow.client.comp.messagelist.event;

import java.util.EventObject;

/**
 * Folder changed event.
 */

public class FolderUpdateEvent extends EventObject {
	public FolderUpdateEvent(final Object source) {
		super(source);

	}

}
