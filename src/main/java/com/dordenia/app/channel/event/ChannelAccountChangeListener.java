/*
 * Callback receiving ChannelAccountChangeEvent objects, each wrapping one ChannelAccount, through
 * channelAccountChange.
 */
package com.dordenia.app.channel.event;

import java.util.EventListener;

public interface ChannelAccountChangeListener extends EventListener{

    public void channelAccountChange(ChannelAccountChangeEvent e);  
}
