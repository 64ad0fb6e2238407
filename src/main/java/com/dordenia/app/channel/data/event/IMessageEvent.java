/*
 * Declares the contract for a channel message event: an int type code plus payloads of added,
 * removed and updated messages, a task number, or notification strings, each with a getter and
 * setter.
 */
package com.dordenia.app.channel.data.event;

import com.dordenia.app.channel.data.entity.ChannelMessage;

public interface IMessageEvent {
    /**
     * Codes fall in groups: 0 to 2 for message changes, 10 and 11 for tasks, 20 and 21 for
     * notifications. setType accepts any int.
     */
    int Type_Added = 0;
    int Type_Deleted = 1;
    int Type_RecvNotify = 20;
    int Type_SendNotify = 21;
    int Type_TaskCreated = 10;
    int Type_TaskHandled = 11;
    int Type_Updated = 2;

    ChannelMessage[] getAdded();

    String[] getNotifyMsgs();

    ChannelMessage[] getRemoved();

    String getTaskNo();

    int getType();

    ChannelMessage[] getUpdated();

    void setAdded(ChannelMessage[] channelMessageArr);

    void setNofityMsgs(String[] strArr);

    void setRemoved(ChannelMessage[] channelMessageArr);

    void setTaskNo(String str);

    void setType(int i);

    void setUpdated(ChannelMessage[] channelMessageArr);
}
