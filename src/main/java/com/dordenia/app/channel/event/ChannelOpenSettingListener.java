/*
 * Callback receiving the field-less ChannelOpenSettingEvent through channelOpenSetting.
 */
package com.dordenia.app.channel.event;

import java.util.EventListener;

public interface ChannelOpenSettingListener extends EventListener{

    public void channelOpenSetting(ChannelOpenSettingEvent e);
}
