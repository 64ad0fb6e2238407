/*
 * Pairs a message with its module's display parameters; MessageListModel keys and groups by the
 * message's id and creation time.
 */
package com.dordenia.framework.desktop.msgcenter.model;

import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.Message;

/**
 * 消息显示
 * 
 */
public class MessageView {
    /**
     * 消息
     */
    private Message message;
    /**
     * 显示参数
     */
    private ListDispParam param;

    public MessageView(Message message, ListDispParam param) {
        super();
        this.message = message;
        this.param = param;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Swapping the message after MessageListModel stores the view leaves its id and date entries
     * unchanged.
     */
    public void setMessage(Message message) {
        this.message = message;
    }

    public ListDispParam getParam() {
        return param;
    }

    public void setParam(ListDispParam param) {
        this.param = param;
    }
}
