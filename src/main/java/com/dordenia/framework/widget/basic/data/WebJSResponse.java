/*
 * Immutable result: an integer code and an untyped payload, both fixed at construction.
 */
package com.dordenia.framework.widget.basic.data;

/**
 * 回复网页脚本请求的结果(JSON)：code为0表示成功，data为结果数据
 */
public class WebJSResponse {

	private int code;
	private Object data;

	public WebJSResponse(int code, Object data) {
		this.code = code;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public Object getData() {
		return data;
	}
}
