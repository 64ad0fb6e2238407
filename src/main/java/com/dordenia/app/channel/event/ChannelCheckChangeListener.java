/*
 * Callback contract with one method, checkChanged, taking a ChannelCheckChangeEvent.
 */
package com.dordenia.app.channel.event;

import java.util.EventListener;

public interface ChannelCheckChangeListener extends EventListener{

    public void checkChanged(ChannelCheckChangeEvent e);  
}
