/*
 * Describes one change to TimeFlowListModel: an integer kind from the constants 0–8 and a payload
 * whose type depends on the kind, such as the row list for VIEW_ADD and DATA_RELOAD, an Integer
 * for VIEW_CHANGE and VIEW_GROUP, or a Boolean for MULTIPLE_CHOOSE.
 */
package com.dordenia.app.timeflow.client.comp.list;

import javax.swing.event.ChangeEvent;

/**
 * <p/>
 * 列表模型的数据结构的变更事件。
 */
public class TimeFlowListModelEvent extends ChangeEvent {

    //模型事件整型常量
    public static final int VIEW_ADD = 0;
    public static final int VIEW_UPDATE = 1;
    public static final int VIEW_DELETE = 2;
    public static final int VIEW_CHANGE = 3;

    //分组类型
    public static final int VIEW_GROUP = 4;

    //缩略图更新
    public static final int THUMBNAIL_UPDATE = 5;

    //是否多选 6
    public static final int MULTIPLE_CHOOSE = 6;

    //是否显示提示信息
    public static final int VIEW_SHOWMSG = 7;

    //重新刷新数据
    public static final int DATA_RELOAD = 8;

    private int eventID;
    private Object data;

    /**
     * Both fields are set only here and have no setters.
     */
    public TimeFlowListModelEvent(Object source, int eventID, Object data) {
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
