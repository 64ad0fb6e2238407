/*
 * Carries one mouse action on a list view to IsListViewListener: an event code, the action's
 * position, a separate menu position and the view data involved. Codes 0 to 5 are left-button
 * actions and codes 20 to 25 are right-button ones, each being the matching left code plus 20,
 * split into single or double clicks on a cell, a group or a blank area.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.listView.BasicViewData;

import java.awt.Point;

import javax.swing.event.ChangeEvent;

public class IsListViewEvent extends ChangeEvent {
    public static final int LEFT_CLICK_CELL = 0;
    public static final int LEFT_CLICK_GROUP = 1;
    public static final int LEFT_CLICK_BLANK = 2;

    public static final int LEFT_DBLCLICK_CELL = 3;
    public static final int LEFT_DBLCLICK_GROUP = 4;
    public static final int LEFT_DBLCLICK_BLANK = 5;

    public static final int RIGHT_CLICK_CELL = 20;
    public static final int RIGHT_CLICK_GROUP = 21;
    public static final int RIGHT_CLICK_BLANK = 22;

    public static final int RIGHT_DBLCLICK_CELL = 23;
    public static final int RIGHT_DBLCLICK_GROUP = 24;
    public static final int RIGHT_DBLCLICK_BLANK = 25;

    /**
     * Expected to hold one of the constants above; neither the constructor nor the setter checks
     * the value.
     */
    private int eventID;            //事件ID

    private Point point;            //事件位置

    private Point menuPoint;

    private BasicViewData viewData;

    /**
     * The two Points come in the order action position, then menu position; passing them the other
     * way round still compiles but swaps them.
     */
    public IsListViewEvent(Object source, int eventId, Point point, Point p, BasicViewData vd) {
        super(source);
        this.eventID = eventId;
        this.point = point;
        this.menuPoint = p;
        this.viewData = vd;
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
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

    public Point getMenuPoint() {
        return menuPoint;
    }

    public void setMenuPoint(Point menuPoint) {
        this.menuPoint = menuPoint;
    }
}
