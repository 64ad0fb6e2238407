/*
 * MessageListModel sends this event with type "delete" or "checked"; a delete carries the removed
 * messages and the dates whose groups emptied, and both lists are null for a check.
 */
package com.dordenia.framework.desktop.msgcenter.model;

import com.dordenia.framework.msgcenter.entity.Message;

import java.util.List;

import javax.swing.event.ChangeEvent;

/**
 * 消息中心模型改动事件
 *
 */
public class DataChangeEvent extends ChangeEvent {
    /**
     * 事件类型：删除/选中消息
     */
    private String type;
    /**
     * 事件携带消息：类型为删除时
     */
    private List<Message> msg;
    /**
     * 删除后的消息日期列表
     */
    private List<String> dateList;

    /**
     * The lists are stored as given, not copied.
     */
    public DataChangeEvent(Object source, String type, List<Message> msg, List<String> dateList) {
        super(source);
        this.type = type;
        this.msg = msg;
        this.dateList = dateList;
    }

    public List<Message> getMsg() {
        return msg;
    }

    public String getType() {
        return type;
    }
    
    public List<String> getDateList(){
        return this.dateList;
    }
}
