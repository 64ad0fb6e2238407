/*
 * Event object that carries only its source and no other data.
 */
package com.dordenia.framework.desktop.msgcenter.event;

import java.util.EventObject;

public class FolderUpdateEvent extends EventObject {

	public FolderUpdateEvent(Object source) {
		super(source);
	}
}
