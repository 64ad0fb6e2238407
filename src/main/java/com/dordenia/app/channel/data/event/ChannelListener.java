/*
 * Callback through which an observer receives each ChannelEvent via dataChange.
 */
package com.dordenia.app.channel.data.event;

public interface ChannelListener {	
	public void dataChange(ChannelEvent event);
}
