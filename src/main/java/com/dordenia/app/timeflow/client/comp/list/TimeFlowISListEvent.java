/*
 * Event passed from the list views to `TimeFlowISListListener`s, carrying an integer id, the
 * pointer position, an optional menu position and the bound row data. Left-button ids are 0 to 5
 * and right-button ids are 20 to 25. The icon view also fires 26 and 27 for hover, which have no
 * constants here. Every field has a setter, so a listener can change an event it receives.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.framework.widget.basic.listView.BasicViewData;

import java.awt.Point;

import javax.swing.event.ChangeEvent;

public class TimeFlowISListEvent extends ChangeEvent {

	/** 单击单元格触发事件 */
	public static final int LEFT_CLICK_CELL = 0;
	/** 单击组闭触发事件 */
	public static final int LEFT_CLICK_GROUP = 1;
	/** 单击空白处 */
	public static final int LEFT_CLICK_BLANK = 2;
	/** 双击单元格触发事件 */
	public static final int LEFT_DBLCLICK_CELL = 3;
	/** 双击组闭触发事件 */
	public static final int LEFT_DBLCLICK_GROUP = 4;
	/** 双击空白处触发事件 */
	public static final int LEFT_DBLCLICK_BLANK = 5;
	
	/** 单击单元格触发事件 */
	public static final int RIGHT_CLICK_CELL = 20;
	/** 单击组闭触发事件 */
	public static final int RIGHT_CLICK_GROUP = 21;
	/** 单击空白处 */
	public static final int RIGHT_CLICK_BLANK = 22;
	/** 双击单元格触发事件 */
	public static final int RIGHT_DBLCLICK_CELL = 23;
	/** 双击组闭触发事件 */
	public static final int RIGHT_DBLCLICK_GROUP = 24;
	/** 双击空白处触发事件 */
	public static final int RIGHT_DBLCLICK_BLANK = 25;

	/**
	 * Plain int with no range check; any value passed in, including 26 or 27, is kept.
	 */
	private int eventID;//事件ID
	private Point point;//事件位置
	/**
	 * May be null; the icon view always passes null.
	 */
	private Point menuPoint;
	private BasicViewData viewData;//该事件绑定的对象

	/**
	 * 构造函数.
	 * @param source 事件源
	 * @param eventId 事件id，与刊登者的eventId含义保持一致
	 * @param point 事件位置
	 * @param menuPoint 菜单位置
	 * @param viewData 该事件绑定的数据 
	 */
	public TimeFlowISListEvent(Object source, int eventId, Point point, Point menuPoint, BasicViewData viewData) {
		// The source is kept by `EventObject` and read back with `getSource()`.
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
