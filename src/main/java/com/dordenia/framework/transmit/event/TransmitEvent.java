/*
 * Carries the batch of messages handed to a TransmitListener; the list is stored as given and may
 * be null.
 */
package com.dordenia.framework.transmit.event;

import com.dordenia.framework.transmit.entity.TransMessage;

import java.util.List;

public class TransmitEvent {
    private List<TransMessage> msgList;

    public TransmitEvent(List<TransMessage> msgList){
        this.msgList = msgList;
    }

    public List<TransMessage> getMsgList() {
        return msgList;
    }
}
