/*
 * Models one push event as an integer type plus data kept as JSON text; setData flattens a JSON
 * node into that text.
 */
package com.dordenia.framework.push.event;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * <p>
 * Description: [推送事件, 由推送消息(JSON: type, data)读出]
 * </p>
 */
public class PushEvent {

	/** 推送连接建立后的初始化事件 */
	public static final int EVENT_TYPE_INIT = 0;

	private Integer type;

	/** 事件数据, JSON文本 */
	private Object data;

	public PushEvent() {
	}

	public PushEvent(int type, Object data) {
		this.type = type;
		this.data = data;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	/**
	 * 描 述: [推送数据可为JSON对象或JSON文本, 均保存为JSON文本]
	 */
	public void setData(JsonNode data) {
		// For example, a text node "abc" stores abc without quotes, an object {"a":1} stores
		// {"a":1}, and a Java null or a JSON null stores null.
		this.data = data == null || data.isNull() ? null : data.isTextual() ? data.asText() : data.toString();
	}
}
