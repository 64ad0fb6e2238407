/*
 * Immutable change notice: the name of what changed and a WebJSChangedEvent, itself an immutable
 * pair of a type string and an untyped data payload.
 */
package com.dordenia.framework.widget.basic.data;

/**
 * 通知网页脚本的变化(JSON)：name为变化的对象，event为变化事件
 */
public class WebJSChanged {

	private String name;
	private WebJSChangedEvent event;

	public WebJSChanged(String name, WebJSChangedEvent event) {
		this.name = name;
		this.event = event;
	}

	public String getName() {
		return name;
	}

	public WebJSChangedEvent getEvent() {
		return event;
	}

	/**
	 * 变化事件：type为事件类型，data为事件数据
	 */
	public static class WebJSChangedEvent {

		private String type;
		private Object data;

		public WebJSChangedEvent(String type, Object data) {
			this.type = type;
			this.data = data;
		}

		public String getType() {
			return type;
		}

		public Object getData() {
			return data;
		}
	}
}
