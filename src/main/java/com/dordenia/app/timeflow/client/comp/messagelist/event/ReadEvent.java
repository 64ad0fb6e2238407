/*
 * Event for a read-state change; ODrawerItemList passes itself as source.
 */
package com.dordenia.app.timeflow.client.comp.messagelist.event;

import java.util.EventObject;

public class ReadEvent extends EventObject{
	public ReadEvent(final Object source){
		super(source);
		}

}
