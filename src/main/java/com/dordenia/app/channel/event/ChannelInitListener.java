/*
 * Callback receiving the field-less ChannelInitEvent through channelInitComplete.
 */
package com.dordenia.app.channel.event;

import java.util.EventListener;

public interface ChannelInitListener extends EventListener{

    public void channelInitComplete(ChannelInitEvent e);
}
