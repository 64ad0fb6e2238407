/*
 * Fans out message and task changes to registered MessageListener objects through one lazily
 * created shared instance. notifyDataChange puts messages in one of three MessageEvent slots
 * chosen by type; notifyTaskChange carries a task number; notifyRecvMsg and notifySendMsg carry
 * one string with fixed types 20 and 21. Every path ends in fireMessageEvent, which calls each
 * listener's change on the calling thread.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.event.IMessageEvent;
import com.dordenia.app.channel.data.event.MessageEvent;
import com.dordenia.app.channel.data.event.MessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * 数据事件管理(消息、任务)
 */
public class ChnlEventManager {
    private static final Logger logger = Logger.getLogger(ChnlMessageManager.class.getName());

    private static ChnlEventManager inst = null;
    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ChnlEventManager getInstance(){
        if(inst == null){
            inst = new ChnlEventManager();
        }
        return inst;
    }

    protected ChnlEventManager(){}


    /**
     * The type picks the event slot: 0 fills the first, 1 the second, 2 the third; any other type
     * builds no event and no listener is called.
     */
    protected void notifyDataChange(ChannelMessage[] chMsgs, int type){
        IMessageEvent evt = null;
        if (type == 0) {
            evt = new MessageEvent(type, chMsgs, null, null);
        }
        else if (type == 1) {
            evt = new MessageEvent(type, null, chMsgs, null);
        }
        else if (type == 2) {
            evt = new MessageEvent(type, null, null, chMsgs);
        }

        if(evt != null){
            this.fireMessageEvent(evt);
        }
    }

    /**
     * Wraps the single message in a one-element array and then follows the same type dispatch as
     * the array overload.
     */
    protected void notifyDataChange(ChannelMessage chMsg, int type){
        ChannelMessage[] cmsg = new ChannelMessage[1];
        cmsg[0] = chMsg;
        IMessageEvent evt = null;
        if (type == 0) {
            evt = new MessageEvent(type, cmsg, null, null);
        }
        else if (type == 1) {
            evt = new MessageEvent(type, null, cmsg, null);
        }
        else if (type == 2) {
            evt = new MessageEvent(type, null, null, cmsg);
        }

        if(evt != null){
            this.fireMessageEvent(evt);
        }
    }


    /**
     * The caller's type is passed through unchecked, so every call reaches the listeners.
     */
    protected void notifyTaskChange(String taskNo, int type){
        IMessageEvent evt = new MessageEvent(type,taskNo);
        if(evt != null){
            this.fireMessageEvent(evt);
        }
    }

    /**
     * 通知消息接收
     * @param notifyMsg
     */
    public void notifyRecvMsg(String notifyMsg){
        String[] notifyMsgs = new String[1];
        notifyMsgs[0] = notifyMsg;
        // Fixed type 20 lets listeners tell received notifications apart from the send
        // notifications of type 21.
        IMessageEvent evt = new MessageEvent(20,notifyMsgs);
        if(evt != null){
            this.fireMessageEvent(evt);
        }
    }

    /**
     * 通知消息发送
     * @param notifyMsg
     */
    public void notifySendMsg(String notifyMsg){
        String[] notifyMsgs = new String[1];
        notifyMsgs[0] = notifyMsg;
        IMessageEvent evt = new MessageEvent(21,notifyMsgs);
        if(evt != null){
            this.fireMessageEvent(evt);
        }
    }



    /**
     * Listeners run in registration order on the caller's thread; an exception from one stops the
     * ones after it.
     */
    protected void fireMessageEvent(IMessageEvent e) {
        for (MessageListener listener : listeners) {
            listener.change(e);
        }
    }

    /**
     * Copy-on-write iteration works on a snapshot, so adding or removing during a fire only
     * affects later events.
     */
    protected List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();


    /**
     * Duplicates are kept, so a listener added twice is called twice per event.
     */
    public void addMonitorListener(MessageListener listener) {
        listeners.add(listener);
    }


    public void removeMonitorListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public void clearMonitorListener() {
        if (listeners != null && !listeners.isEmpty()) {
            listeners.clear();
        }
    }
}
