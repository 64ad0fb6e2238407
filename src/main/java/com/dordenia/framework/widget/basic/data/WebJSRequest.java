/*
 * Mutable bean with a type string and an untyped payload; it has setters, so it can be filled
 * field by field from JSON.
 */
package com.dordenia.framework.widget.basic.data;

/**
 * 网页脚本发来的请求(JSON)：type为请求类型，data为请求数据
 */
public class WebJSRequest {

	private String type;
	private Object data;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
