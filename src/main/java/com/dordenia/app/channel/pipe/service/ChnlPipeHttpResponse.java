package com.dordenia.app.channel.pipe.service;

/**
 * The answer of one web request of a pipe: the text (or the bytes, for binary answers such as a
 * captcha image) and the cookies the site set.
 */
public class ChnlPipeHttpResponse {
	private String responseMessage;
	private byte[] responseData;
	private String cookie;

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
}
