package com.dordenia.framework.cloud;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.httpclient.Header;

/**
 * Reply of the cloud: the HTTP status (or CloudClientUtil.RC_NETWORK_ERR when the cloud did not
 * answer), its message, headers and body. The body is read whole, so it can be had as text and as
 * a stream.
 */
public class CloudResponse {

	private int returnCode;
	private String returnMsg;
	private Header[] headers = new Header[0];
	private byte[] content;
	private String body;

	public CloudResponse(int returnCode, String returnMsg) {
		this.returnCode = returnCode;
		this.returnMsg = returnMsg;
	}

	public CloudResponse(int returnCode, String returnMsg, Header[] headers, byte[] content) {
		this(returnCode, returnMsg);
		this.headers = headers;
		this.content = content;
		if (content != null) {
			this.body = new String(content, StandardCharsets.UTF_8);
		}
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public Header[] getHeaders() {
		return headers;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public InputStream getInputstream() {
		return (content == null) ? null : new ByteArrayInputStream(content);
	}
}
