/*
 * Event that carries only its source. ODrawerItemListModel creates it with itself as the source on
 * each item press.
 */
package com.dordenia.framework.desktop.msgcenter.event;

import java.util.EventObject;

public class SelectionEvent extends EventObject {

	public SelectionEvent(Object source) {
		super(source);
	}
}
