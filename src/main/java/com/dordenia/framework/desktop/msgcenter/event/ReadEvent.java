/*
 * Event object that carries only its source and is passed to ReadListener.ReadChanged.
 */
package com.dordenia.framework.desktop.msgcenter.event;

import java.util.EventObject;

public class ReadEvent extends EventObject {

	public ReadEvent(Object source) {
		super(source);
	}
}
