/*
 * Event object that panes pass to fireToolListener, carrying an EventType, a ToolUtility event
 * name and a file path.
 */
package com.dordenia.framework.tool.toolmanager;

import java.util.EventObject;

public class ToolEvent extends EventObject {

	private EventType type; //事件类型
	/**
	 * ToolManager.stateChanged compares this with ToolUtility names and needs it non-null.
	 */
	private String toolEvent; //事件的说明
	private String path;
	private String toolData;

	public ToolEvent(Object source) {
		super(source);
	}

	public String getToolEvent() {
		return toolEvent;
	}

	public void setToolEvent(String toolEvent) {
		this.toolEvent = toolEvent;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public EventType getType() {
		return type;
	}

	public void setType(EventType type) {
		this.type = type;
	}

}
