package com.dordenia.app.timeflow.client.comp.messagelist.event;

import java.util.EventListener;

/*
 *catch the events when  Read or Unread
 * 
 */
public interface ReadListener extends EventListener {
	 /**
	  * Called with an event whose source is the list.
	  */
	 public void ReadChanged(ReadEvent event);
}
