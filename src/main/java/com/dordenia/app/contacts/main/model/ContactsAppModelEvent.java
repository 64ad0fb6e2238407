/*
 * Value object that pairs an integer event code with a payload and is passed to
 * ContactsAppModelListener.appModelChanged. The constants name the codes in use. The constructor
 * does not check that an ID is one of them.
 */
package com.dordenia.app.contacts.main.model;

/**
 * 模型事件
 */
public class ContactsAppModelEvent {

    //vcard信息添加
    public static final int VCARD_ADD = 0;

    //联系人的信息添加
    public static final int CONTACT_ADD = 1;

    //vcard信息更新
    public static final int VCARD_UPDATE = 2;

    //联系人信息更新
    public static final int CONTACT_UPDATE = 3;

    //vcard信息删除
    public static final int VCARD_DEL = 4;

    //联系人信息删除
    public static final int CONTACT_DEL = 5;

    //更新默认信息
    public static final int REFRESH_DEFAULT = 6;

    //联系人排序发生变化,（排序状态/排序规则）
    public static final int CONTACT_SORT = 7;

    //分组添加
    public static final int GROUP_ADD = 10;

    //分组更新
    public static final int GROUP_UPDATE = 11;

    //分组删除
    public static final int GROUP_DEL = 12;

    //刷新联系人的坛友标识，刷新联系人导航栏的八卦红点
    public static final int REFRESH_CYDOWID = 13;

    //待办状态改变
    public static final int TODO_CHANGE = 14;

    //文件状态改变
    public static final int FILE_CHANGE = 15;

    //动态状态改变
    public static final int SOCIALRECORD_CHANGE = 16;

    //刷新最近联系人
    public static final int REFRESH_LATEST_CONTACT = 17;

    //刷新时间过滤条件选择
    public static final int FILTER_TIME_CHANGE = 18;

    //刷新某一重要性过滤条件选择
    public static final int FILTER_IMPORTANCE_CHANGE = 19;

    //刷新所有
    public static final int REFRESH_ALL = 20;

    //添加初始化的VCARD
    public static final int INIT_VCARD_ADD = 21;

    //更新初始化的VCARD
    public static final int INIT_VCARD_UPDATE = 22;

    //联系人信息初始化删除
    public static final int INIT_VCARD_DEL = 23;

    //修改时间范围
    public static final int FILTER_TIME_INTERVAL_CHANGE = 24;

    /**
     * Set only in the constructor and never reassigned, since the class has no setters.
     */
    private int eventID;
    /**
     * Payload with no fixed type; null is accepted and returned as is.
     */
    private Object data;

    /**
     * Any int is accepted, including values that match none of the constants, such as 8 or 9.
     */
    public ContactsAppModelEvent(int eventID, Object data) {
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
