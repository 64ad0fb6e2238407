/*
 * Callback receiving the field-less ChannelAccountRefreshEvent through chnlAccountRefresh.
 */
package com.dordenia.app.channel.event;

import java.util.EventListener;

public interface ChannelAccountRefreshListener extends EventListener{

    public void chnlAccountRefresh(ChannelAccountRefreshEvent e);
}
