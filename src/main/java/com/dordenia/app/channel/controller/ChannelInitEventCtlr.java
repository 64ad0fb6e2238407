/*
 * Holds a lazily created single instance that keeps registered ChannelInitListener objects. When
 * notifyChnlInitComplete is called, it passes one new ChannelInitEvent to each listener in
 * registration order.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.event.ChannelInitEvent;
import com.dordenia.app.channel.event.ChannelInitListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道初始化事件控制器
 */
public class ChannelInitEventCtlr extends ChnlControllerAdapter{
    private static ChannelInitEventCtlr inst = null;

    public static synchronized ChannelInitEventCtlr getInstance(){
        if(inst == null){
            inst = new ChannelInitEventCtlr();
        }
        return inst;
    }

    /**
     * A listener added twice is called twice, and remove drops only its first occurrence.
     */
    private List<ChannelInitListener> listeners = new ArrayList<ChannelInitListener>();

    public void notifyChnlInitComplete(){
        fireChnlInitComplete(new ChannelInitEvent());
    }

    private void fireChnlInitComplete(ChannelInitEvent e) {
        for(ChannelInitListener listener : listeners){
            listener.channelInitComplete(e);
        }
    }

    public void addChannelInitListener(ChannelInitListener listener){
        listeners.add(listener);
    }

    public void removeChannelInitListener(ChannelInitListener listener){
        listeners.remove(listener);
    }
}
