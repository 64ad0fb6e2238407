/*
 * A ChangeEvent for list view actions that carries an action code, the event point, an optional
 * menu point and the BasicViewData involved. Left-button codes run from 0 to 6 and right-button
 * codes from 20 to 25. In both ranges a double-click code is its single-click code plus 3, so cell
 * 0 pairs with 3 and 20 pairs with 23. Every field can be replaced through its setter after
 * construction.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.listView.BasicViewData;

import java.awt.Point;

import javax.swing.event.ChangeEvent;

/**
 * 用于列表事件,并且提供封装的鼠标event的变量
 *
 */
public class IsListViewEvent extends ChangeEvent{
	
	public static final int LEFT_CLICK_CELL		 	= 0;//鼠标左击单元项,加3为双击
	public static final int LEFT_CLICK_GROUP	 	= 1;//鼠标左击group组信息(组头像图标)
	public static final int LEFT_CLICK_BLANK 		= 2;
	public static final int LEFT_DBLCLICK_CELL 		= 3;
	public static final int LEFT_DBLCLICK_GROUP 	= 4;
	public static final int LEFT_DBLCLICK_BLANK 	= 5;
	/**
	 * Even though 6 equals 3 + 3, this code is not a double-click form of any other code.
	 */
	public static final int LEFT_SELECTALL = 6;  //ctrl+a事件
	
	//20-25 为鼠标右击事件
	public static final int RIGHT_CLICK_CELL		 	= 20;
	public static final int RIGHT_CLICK_GROUP		 	= 21;
	public static final int RIGHT_CLICK_BLANK 		= 22;
	public static final int RIGHT_DBLCLICK_CELL 	= 23;
	public static final int RIGHT_DBLCLICK_GROUP 	= 24;
	public static final int RIGHT_DBLCLICK_BLANK 	= 25;
	
	
	/** 当前事件ID */
	private int eventID;
	
	/**当前事件产生窗口的点位置  */
	private java.awt.Point point;
	
	/**当前事件产生窗口的点位置  （只与右键菜单有关)*/
	private java.awt.Point menuPoint;
	
	/**事件发生时候的数据对象 */
	private BasicViewData viewData;

	
	/**
	 * The points and data are stored as the given references, with no copy. menuPoint may be null
	 * for events that show no menu.
	 */
	public IsListViewEvent(Object source,int eventId, Point point,Point menuPoint,BasicViewData data) {
		super(source);
		this.eventID = eventId;
		this.point = point;
		this.menuPoint = menuPoint;
		this.viewData = data;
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
