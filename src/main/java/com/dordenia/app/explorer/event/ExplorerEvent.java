/*
 * Carries an explorer change as an integer event-type code plus a mutable string-keyed parameter
 * map, with the source kept by EventObject.
 */
package com.dordenia.app.explorer.event;

import java.util.EventObject;
import java.util.HashMap;

//ExploreNode和TimePeriod改变事件
public class ExplorerEvent extends EventObject{

	public static final int INFOSNIPPET_CREATE = 0;
	public static final int INFOSNIPPET_UPDATE = 1;
	//目前是逻辑删除
	public static final int INFOSNIPPET_DELETE = 2;
	/**
	 * The codes are not contiguous (the group codes are 12 to 17 and the physical-delete and
	 * restore codes are 21 and 22), so compare against the constants, not numeric ranges.
	 */
	public static final int INFOSNIPPET_DELETE_TRUE = 21;//物理删除
	public static final int INFOSNIPPET_RESTORE = 22;//恢复删除
	public static final int PERCNODE_CREATE = 3;
	public static final int PERCNODE_UPDATE = 4;
	public static final int PERCNODE_DELETE = 5;
	public static final int TIMEPERIOD_SWITCH = 10;
	public static final int INFOSNIPPET_CREATE_BATCH = 11; //汇集批量创建

	//群组相关事件
	public static final int GROUPINFO_SERIAL_CREATE = 12;
	public static final int GROUPINFO_SERIAL_UPDATE = 13;
	public static final int GROUPINFO_SERIAL_DELETE = 14;
	public static final int GROUPINFO_VERSION_CREATE = 15;
	public static final int GROUPINFO_VERSION_UPDATE = 16;
	public static final int GROUPINFO_VERSION_DELETE = 17;
	
	// 信息关系增加、删除
	public static final int INFO_RELATION_ADD = 30;
	public static final int INFO_RELATION_DELETE = 31;
	
	private int eventType;
	
	/**
	 * Stored by reference, not copied, so later changes to the caller's map show through
	 * getParams; it may also be null.
	 */
	private HashMap<String, Object> params;
	
	public ExplorerEvent(Object obj,
			int eventType, HashMap<String, Object> params) {
		// EventObject throws IllegalArgumentException on a null source, so obj must be non-null.
		super(obj);
		this.eventType = eventType;
		this.params = params;
	}

	public int getEventType() {
		return eventType;
	}
	/**
	 * The type and params stay mutable after construction, so any holder of the event can change
	 * them.
	 */
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
	public HashMap<String, Object> getParams() {
		return params;
	}

	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}
	
}
