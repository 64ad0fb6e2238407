/*
 * Carries an event category and its JSON payload from a source. Both are fixed at construction,
 * since the class has no setters.
 */
package com.dordenia.app.explorer.event;

import com.dordenia.platform.json.JSONObject;

import java.util.EventObject;

/** 收集的激活事件：type 为事件类别（如 "4"），data 为事件内容（infoid、mode…） */
public class ExplorerEnableEvent extends EventObject {

	private String enableEventType;

	private JSONObject data;

	public ExplorerEnableEvent(Object source, String enableEventType, JSONObject data) {
		// EventObject throws IllegalArgumentException when source is null.
		super(source);
		this.enableEventType = enableEventType;
		this.data = data;
	}

	public String getEnableEventType() {
		return enableEventType;
	}

	public JSONObject getData() {
		return data;
	}
}
