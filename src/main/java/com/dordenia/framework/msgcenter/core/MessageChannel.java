/*
 * Buffers messages between producers and the broadcast side. receiveMessage stores a message in
 * the database when it is marked for storage, then appends it to the immediate queue.
 * notifyMessage waits until that queue has entries, passes each one to every listener, marks it
 * notified and writes that state back. Both methods synchronize and wait/notify on nowMsgList, so
 * producers block while the queue is over MAX_SIZE and the consumer blocks while it is empty. At
 * construction, rows still flagged notified=0 are reloaded: broadcast type 0 goes to the immediate
 * queue, other types to the delayed list.
 */
package com.dordenia.framework.msgcenter.core;

import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.listener.MessageNotifyEvent;
import com.dordenia.framework.msgcenter.listener.MessageNotifyListener;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * 消息通道，用来缓存消息和通知消息。
 */
public class MessageChannel {

    /** 日志对象 */
    private Logger logger = OriLog.getLogger(MessageChannel.class);

    /** 消息管理对象 */
    private MessageManager msgManager;

    /** 待通知消息队列的最大长度 */
    private final int MAX_SIZE = 100;

    /** 当前即将可以通知的消息列表 */
    private LinkedList<Message> nowMsgList = new LinkedList<Message>();

    /** 当前即将延迟通知的消息列表 */
    private LinkedList<Message> delayMsgList = new LinkedList<Message>();

    /** 通知监听器列表 */
    private static List<MessageNotifyListener> listenerList;

    /***
     * 构造函数，初始化数据库中的消息。
     * 
     * @param msgManager 消息管理对象
     */
    public MessageChannel(MessageManager msgManager) {
        // listenerList is static, so this assignment replaces the list seen by every channel
        // instance.
        listenerList = new CopyOnWriteArrayList<MessageNotifyListener>();
        this.msgManager = msgManager;
        // 将未通知的消息装入缓存中等待通知
        List<Message> list = this.msgManager.queryMessage("notified=0");
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                // 播送策略类型0表示立即发送
                if (list.get(i).getBroadcastPolicy().getType() == 0) {
                    // 立即发送的消息
                    nowMsgList.add(list.get(i));
                } else {
                    // 延时发送的消息
                    delayMsgList.add(list.get(i));
                }
            }
        }
    }

    /***
     * 接受一个消息。
     * 
     * @param msg 消息
     */
    public void receiveMessage(Message msg) {
        synchronized (nowMsgList) {
            // The wait repeats while the size is greater than MAX_SIZE, so the queue can reach 101
            // entries before a producer blocks; an interrupt is logged and the loop checks again.
            while (nowMsgList.size() > MAX_SIZE) {
                try {
                    nowMsgList.wait();
                } catch (Exception ex) {
                    logger.error(ex);
                }
            }
            // 设置消息创建时间
            if (msg.getCreatetime() == null) {
                // A missing creation time is filled in before storage, so the stored row has one.
                msg.setCreatetime(new Date());
            }
            if (msg.getTitle() == null || msg.getTitle().isEmpty()) {
                msg.setTitle("");
            }
            if (msg.isStorage()) {
                // 将消息写入数据库
                String msgid = this.msgManager.addMessage(msg);
                if (msgid != null && !msgid.isEmpty()) {
                    // The adapter's id is copied back so that the update after notification
                    // targets the same row; if the insert fails, the message is still queued with
                    // whatever id it had.
                    msg.setId(msgid);
                }
            }
            // 写入消息队列
            nowMsgList.add(msg);
            nowMsgList.notifyAll();
        }
    }

    /***
     * 根据消息通道中的消息进行通知处理。
     */
    public void notifyMessage() {
        synchronized (nowMsgList) {
            while (nowMsgList.size() <= 0) {
                try {
                    nowMsgList.wait();
                } catch (Exception ex) {
                    logger.error(ex);
                }
            }
            // Every queued message is delivered in one pass; remove(i--) keeps the index pointing
            // at the next element.
            for (int i = 0; i < nowMsgList.size(); i++) {
                Message message = nowMsgList.get(i);
                message.setNotifytime(new Date());
                try {
                    // A listener exception is logged, but the message is still marked notified and
                    // removed, so it is not retried.
                    fireNotifyMessage(new MessageNotifyEvent(this, nowMsgList.get(i)));
                } catch (Exception ex) {
                    logger.error(ex);
                }
                message.setNotified(true);
                nowMsgList.remove(i--);
                if (message.isStorage()) {
                    // Only stored messages are updated; this persists notified=1 and the notify
                    // time so the row is not reloaded by a later constructor.
                    this.msgManager.updateMessage(message);
                }
            }
            // Wakes producers that are blocked on the size limit.
            nowMsgList.notifyAll();
        }
    }

    /**
     * 执行通知消息操作。
     * 
     * @param event 消息通知事件
     */
    private void fireNotifyMessage(MessageNotifyEvent event) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed during
        // delivery do not disturb this loop.
        for (MessageNotifyListener l : listenerList) {
            if (l != null) {
                l.notifyMessage(event);
            }
        }
    }

    /**
     * 添加消息通知事件监听器。
     * 
     * @param l 消息通知事件监听器
     * @return 添加是否成功
     */
    public boolean addMessageNotifyListener(MessageNotifyListener l) {
        return listenerList.add(l);
    }

    /**
     * 移除消息通知事件监听器。
     * 
     * @param l 消息通知事件监听器
     * @return 移除是否成功
     */
    public boolean removeMessageNotifyListener(MessageNotifyListener l) {
        return listenerList.remove(l);
    }

    /**
     * 得到消息管理对象。
     * 
     * @return 消息管理对象
     */
    public MessageManager getMsgManager() {
        return msgManager;
    }

    /**
     * 设置消息管理对象。
     * 
     * @param msgManager 消息管理对象
     */
    public void setMsgManager(MessageManager msgManager) {
        this.msgManager = msgManager;
    }
}
