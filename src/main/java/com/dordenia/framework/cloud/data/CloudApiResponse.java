package com.dordenia.framework.cloud.data;

/**
 * Envelope of the cloud's newer APIs: {"code": 0, "msg": "...", "data": ...}; code 0 is success.
 */
public class CloudApiResponse<T> {

	private int code;
	private String msg;
	private T data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
