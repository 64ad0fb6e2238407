/*
 * Callback receiving ChannelTypeChangeEvent, which holds a type string or a SortCondition.
 */
package com.dordenia.app.channel.event;

import java.util.EventListener;

public interface ChannelTypeChangeListener extends EventListener{

    public void channelTypeChange(ChannelTypeChangeEvent e);
}
