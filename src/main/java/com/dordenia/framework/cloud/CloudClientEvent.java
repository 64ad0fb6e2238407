package com.dordenia.framework.cloud;

import java.util.EventObject;

/**
 * Progress of a postBinary call: bytes sent so far of the whole request.
 */
public class CloudClientEvent extends EventObject {

	private long sentBytes;
	private long totalBytes;

	public CloudClientEvent(Object source, long sentBytes, long totalBytes) {
		super(source);
		this.sentBytes = sentBytes;
		this.totalBytes = totalBytes;
	}

	public long getSentBytes() {
		return sentBytes;
	}

	public long getTotalBytes() {
		return totalBytes;
	}
}
