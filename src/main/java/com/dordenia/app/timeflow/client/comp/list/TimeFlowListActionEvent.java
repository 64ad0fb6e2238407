/*
 * Carries one list interaction to a TimeFlowListActionListener, with the list as source: an
 * integer kind, the position where it happened, a separate position for a popup menu, and the
 * BasicViewData that was hit. The kinds are grouped by button: 0–5 are left single and double
 * clicks on a cell, group or blank area, 20–25 the same for the right button, and 30 is hover over
 * a cell. Every field stays mutable through setters after construction.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.framework.widget.basic.listView.BasicViewData;

import java.awt.Point;
import java.util.EventObject;

/**
 * <p/>
 * 响应局部事件
 */
public class TimeFlowListActionEvent extends EventObject {
    //左键事件整型常量 0-9
    public static final int LEFT_CLICK_CELL = 00;
    /**
     * The leading zero makes 00–05 octal literals, but below 8 they equal their decimal values, so
     * 05 is 5.
     */
    public static final int LEFT_CLICK_GROUP = 01;
    public static final int LEFT_CLICK_BLANK = 02;

    public static final int LEFT_DBLCLICK_CELL = 03;
    public static final int LEFT_DBLCLICK_GROUP = 04;
    public static final int LEFT_DBLCLICK_BLANK = 05;


    //右键事件整型常量20-29
    public static final int RIGHT_CLICK_CELL = 20;
    public static final int RIGHT_CLICK_GROUP = 21;
    public static final int RIGHT_CLICK_BLANK = 22;

    public static final int RIGHT_DBLCLICK_CELL = 23;
    public static final int RIGHT_DBLCLICK_GROUP = 24;
    public static final int RIGHT_DBLCLICK_BLANK = 25;

    //移动事件整型常量30
    public static final int HOVER_CELL = 30;

    private int eventID;
    private Point point;
    private Point menuPoint;

    private BasicViewData viewData;

    /**
     * menuPointr is stored as menuPoint, and no argument is checked, so null points or null view
     * data are kept as given.
     */
    public TimeFlowListActionEvent(Object source, int eventID, Point point, Point menuPointr, BasicViewData viewData) {
        super(source);
        this.eventID = eventID;
        this.point = point;
        this.menuPoint = menuPointr;
        this.viewData = viewData;
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public Point getMenuPoint() {
        return menuPoint;
    }

    public void setMenuPoint(Point menuPointr) {
        this.menuPoint = menuPointr;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public BasicViewData getViewData() {
        return viewData;
    }

    public void setViewData(BasicViewData viewData) {
        this.viewData = viewData;
    }
}
