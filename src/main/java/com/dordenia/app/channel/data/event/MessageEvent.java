/*
 * Holds one channel message event as plain mutable state. Each constructor sets the type code and
 * one payload group: the three message arrays, a task number, or notification strings. The other
 * fields stay null, so a reader should use the getters that match the type. Setters can replace
 * any field afterwards.
 */
package com.dordenia.app.channel.data.event;

import com.dordenia.app.channel.data.entity.ChannelMessage;

public class MessageEvent implements IMessageEvent {
    private ChannelMessage[] added;
    private String[] notifyMsgs;
    private ChannelMessage[] removed;
    private String taskNo;
    private int type;
    private ChannelMessage[] updated;

    /**
     * The arrays are stored by reference, not copied, so later changes made by the caller show
     * through getAdded, getRemoved and getUpdated. Any of them may be null.
     */
    public MessageEvent(int type, ChannelMessage[] added, ChannelMessage[] removed, ChannelMessage[] updated) {
        this.type = type;
        this.added = added;
        this.removed = removed;
        this.updated = updated;
    }

    public MessageEvent(int type, String taskNo) {
        this.type = type;
        this.taskNo = taskNo;
    }

    /**
     * For example, new MessageEvent(Type_RecvNotify, msgs) leaves getAdded, getRemoved, getUpdated
     * and getTaskNo all returning null.
     */
    public MessageEvent(int type, String[] notifyMsgs) {
        this.type = type;
        this.notifyMsgs = notifyMsgs;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTaskNo() {
        return this.taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public ChannelMessage[] getAdded() {
        return this.added;
    }

    public void setAdded(ChannelMessage[] added) {
        this.added = added;
    }

    public ChannelMessage[] getRemoved() {
        return this.removed;
    }

    public void setRemoved(ChannelMessage[] removed) {
        this.removed = removed;
    }

    public ChannelMessage[] getUpdated() {
        return this.updated;
    }

    public void setUpdated(ChannelMessage[] updated) {
        this.updated = updated;
    }

    public String[] getNotifyMsgs() {
        return this.notifyMsgs;
    }

    public void setNofityMsgs(String[] notifyMsgs) {
        this.notifyMsgs = notifyMsgs;
    }
}
