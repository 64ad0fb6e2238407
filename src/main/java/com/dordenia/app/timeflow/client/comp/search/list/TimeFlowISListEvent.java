/*
 * Change event that carries a click id, the pointer position, an optional menu position and the
 * view data under the pointer. Every field stays mutable through setters.
 */
package com.dordenia.app.timeflow.client.comp.search.list;

import com.dordenia.framework.widget.basic.listView.BasicViewData;

import java.awt.Point;

import javax.swing.event.ChangeEvent;

public class TimeFlowISListEvent extends ChangeEvent{

	/**
	 * Left-button ids are 0 to 5 and right-button ids are 20 to 25. The icon view also fires ids
	 * 26 and 27, which have no constant here.
	 */
	public final static int LEFT_CLICK_CELL = 0;
	public final static int LEFT_CLICK_GROUP = 1;
	public final static int LEFT_CLICK_BLANK = 2;
	public final static int LEFT_DBLCLICK_CELL = 3;
	public final static int LEFT_DBLCLICK_GROUP = 4;
	public final static int LEFT_DBLCLICK_BLANK = 5;
	public final static int RIGHT_CLICK_CELL = 20;
	public final static int RIGHT_CLICK_GROUP = 21;
	public final static int RIGHT_CLICK_BLANK = 22;
	public final static int RIGHT_DBLCLICK_CELL = 23;
	public final static int RIGHT_DBLCLICK_GROUP = 24;
	public final static int RIGHT_DBLCLICK_BLANK = 25;
	
	/**
	 * Nothing restricts this to the constants above.
	 */
	private int eventID;
	/**
	 * In TimeFlowISIconView events this point is relative to the cell for cell events and in view
	 * coordinates for blank ones.
	 */
	private Point point;
	private Point menuPoint;
	/**
	 * Null for blank-area events.
	 */
	private BasicViewData viewData;
	
	public TimeFlowISListEvent(Object source, int eventId, Point point, Point menuPoint, BasicViewData viewData) {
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
