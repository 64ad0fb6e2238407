/*
 * Carries one HTTP reply as plain mutable fields: status code, status text, the body as text and
 * as bytes, the headers and a stream. No setter copies or checks its argument, so callers share
 * any array or stream they pass in.
 */
package com.dordenia.framework.pips.access;

import java.io.InputStream;
import org.apache.commons.httpclient.Header;

/**
 * <p>
 * Description: [PIPS服务的HTTP应答: 状态码、状态文字、应答体、应答头与应答流]
 * </p>
 */
public class PipsResponse {

	private int returnCode;

	private String returnMsg;

	private String body;

	private byte[] bodyAsBytes;

	private Header[] headers;

	/**
	 * The stream is kept as given; nothing in this class reads or closes it.
	 */
	private InputStream inputstream;

	public int getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public byte[] getBodyAsBytes() {
		return bodyAsBytes;
	}

	public void setBodyAsBytes(byte[] bodyAsBytes) {
		this.bodyAsBytes = bodyAsBytes;
	}

	public Header[] getHeaders() {
		return headers;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	public InputStream getInputstream() {
		return inputstream;
	}

	public void setInputstream(InputStream inputstream) {
		this.inputstream = inputstream;
	}
}
