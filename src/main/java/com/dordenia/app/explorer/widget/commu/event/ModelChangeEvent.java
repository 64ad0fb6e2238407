package com.dordenia.app.explorer.widget.commu.event;

import javax.swing.event.ChangeEvent;

/**
 * 数据变化事件
 */
public class ModelChangeEvent extends ChangeEvent {

  	/** 数据加载事件 */
	public static final int EVENT_DATA_LOAD=1;
  	/** 消息添加事件 */
	public static final int EVENT_MESSAGE_ADD=2;
  	/** 成员变化事件 */
	public static final int EVENT_MEMBER_CHANGE=3;
  	/** 组变化事件 */
	public static final int EVENT_ROOM_UPDATE=4;
  	/** 主题变化事件 */
	public static final int EVENT_SUBJECT_CHANGE=5;
  	/** 消息变化事件 */
	public static final int EVENT_MESSAGE_CHANGE=6;
  	
	/** 事件类型 */
	private int eventType;

	/**
	 * 构造函数
	 * 
	 * @param source 事件源
	 * @param eventType 事件类型
	 */
	public ModelChangeEvent(Object source, int eventType) {
		super(source);
		// Any int is stored as given with no range check, so the value is not guaranteed to be one
		// of the EVENT_ constants 1 to 6.
		this.eventType = eventType;
	}

	/**
	 * 获取事件发生的类型
	 * 
	 * @return 事件类型
	 */
	public int getEventType() {
		return eventType;
	}
}
