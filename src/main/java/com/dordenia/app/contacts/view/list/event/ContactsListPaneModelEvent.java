/*
 * Carries one change notice from the contacts list model to its listeners: the source, an event
 * code from the constants below, and a payload whose type depends on the code, such as one
 * contact, a list of contacts, the new view or group type, a flag or a message string.
 */
package com.dordenia.app.contacts.view.list.event;

import javax.swing.event.ChangeEvent;

/**
 * @Title: ContactsListPaneModelEvent.java
 * @Package com.dordenia.app.contacts.view.list.event
 * @Description: listView数据更新事件
 */
public class ContactsListPaneModelEvent extends ChangeEvent {

    //添加数据
    public static final int VIEW_ADD = 0;
    //更新数据
    public static final int VIEW_UPDATE = 1;
    //删除数据
    public static final int VIEW_DELETE = 2;
    //切换显示类型
    public static final int LISTVIEW_CHANGE = 3;
    //切换分组类型
    public static final int LISTVIEW_GROUP = 4;
    //更新缩略图
    public static final int THUMBNAIL_UPDATE = 5;
    //单选多选切换
    public static final int MULTIPLE_CHOOSE = 6;
    //显示提示消息
    public static final int VIEW_SHOWMSG = 7;

    private int eventID;

    /**
     * Payload for the event; listeners cast it according to the event code.
     */
    private Object data;

    public ContactsListPaneModelEvent(Object source, int eventID, Object data) {
        super(source);
        this.eventID = eventID;
        this.data = data;
    }

    public int getEventID() {
        return eventID;
    }

    public Object getData() {
        return data;
    }

}
