/*
 * Callback contract, not an EventListener subtype, receiving ChannelCheckUpdateEvent through
 * checkUpdated.
 */
package com.dordenia.app.channel.event;

public interface ChannelCheckUpdateListener {

	public void checkUpdated(ChannelCheckUpdateEvent event);
}
