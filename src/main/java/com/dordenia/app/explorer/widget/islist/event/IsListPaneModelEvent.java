/*
 * Carries a model change to IsListPaneModelListener objects as a ChangeEvent plus one of the ID
 * constants below and an untyped payload whose type depends on the ID.
 */
package com.dordenia.app.explorer.widget.islist.event;

import javax.swing.event.ChangeEvent;

public class IsListPaneModelEvent extends ChangeEvent
{
	public static final int ISVIEW_ADD = 0;//添加对象事件ID
	public static final int ISVIEW_UPDATE = 1;//更新对象事件ID
	public static final int ISVIEW_DELETE = 2;//删除对象事件ID
	public static final int LISTVIEW_CHANGE = 3;//清单改变事件ID
	public static final int LISTVIEW_GROUP = 4; //分组类型改变事件ID
	public static final int THUMBNAIL_UPDATE = 5; //缩略图改变事件ID
	public static final int MULTIPLE_CHOOSE = 6; //是否可以多选事件ID
	public static final int DATA_RELOAD = 7; //重新加载数据
	private int eventID;
	/**
	 * Payload, for example an IsView, a List of them, an Integer view type or the thumbnail map.
	 */
	private Object data;
	
	public IsListPaneModelEvent( Object source, int eventID, Object data )
	{
		super( source );
		this.eventID = eventID;
		this.data = data;
	}
	
	public int getEventID ()
	{
		return eventID;
	}
	
	public Object getData ()
	{
		return data;
	}
	
}
