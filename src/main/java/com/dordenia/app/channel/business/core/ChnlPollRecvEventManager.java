/*
 * Broadcasts message-polling progress (total count, current count, account name) to registered
 * PollRecvListener objects through one lazily created shared instance. notifyChnlMsgPollRecv
 * builds a PollRecvEvent and firePollEvent passes it to each listener's pollRecv on the calling
 * thread.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.data.event.PollRecvEvent;
import com.dordenia.app.channel.data.event.PollRecvListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * 轮询接收事件功能点管理
 */
public class ChnlPollRecvEventManager {
    private static final Logger logger = Logger.getLogger(ChnlPollRecvEventManager.class.getName());

    private static ChnlPollRecvEventManager inst = null;
    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ChnlPollRecvEventManager getInstance(){
        if(inst == null){
            inst = new ChnlPollRecvEventManager();
        }
        return inst;
    }

    protected ChnlPollRecvEventManager(){}


    /**
     * 消息轮询收取信息
     * @param totalNum
     * @param currentNum
     * @param accountName
     */
    protected void notifyChnlMsgPollRecv(Integer totalNum, Integer currentNum, String accountName){
        PollRecvEvent evt = new PollRecvEvent(totalNum, currentNum, accountName);
        if (evt != null) {
            firePollEvent(evt);
        }
    }

    /**
     * 通知接收消息事件
     * @param e
     */
    protected void firePollEvent(PollRecvEvent e) {
        // Called in registration order; an exception from one listener skips the rest.
        for (PollRecvListener listener : listeners) {
            listener.pollRecv(e);
        }
    }

    /**
     * Copy-on-write, so changes made while firing apply from the next event on.
     */
    protected List<PollRecvListener> listeners = new CopyOnWriteArrayList<PollRecvListener>();

    public void addMonitorListener(PollRecvListener listener) {
        listeners.add(listener);
    }

    public void removeMonitorListener(PollRecvListener listener) {
        listeners.remove(listener);
    }

}
