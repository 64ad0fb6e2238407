/*
 * Carries one mouse action on the member-removal list to its listeners. It holds an integer event
 * code from the constants below, the point of the action, a separate menu point and the view data
 * involved. All four are set in the constructor and can be replaced later through setters, and
 * nothing checks the code against the constants.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

import com.dordenia.framework.widget.basic.listView.BasicViewData;

import java.awt.Point;
import java.util.EventObject;

public class MemberRemoveListActionEvent extends EventObject {

    /**
     * Left-button codes run 0 to 5 and right-button codes 20 to 25, so the same offset names the
     * same target (cell, group, blank) and click kind; hover is 30.
     */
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

    public static final int HOVER_CELL = 30;

    private int eventID;
    private Point point;
    private Point menuPoint;
    private BasicViewData viewData;

    public MemberRemoveListActionEvent(Object source, int eventId, Point point, Point menuPoint, BasicViewData viewData) {
        super(source);
        this.eventID = eventId;
        this.point = point;
        this.menuPoint = menuPoint;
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

    public void setMenuPoint(Point menuPoint) {
        this.menuPoint = menuPoint;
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
