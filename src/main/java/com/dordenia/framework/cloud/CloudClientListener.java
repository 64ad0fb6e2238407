package com.dordenia.framework.cloud;

/**
 * Watches one call of CloudClientUtil: the caller cancels it, the client reports the bytes sent
 * by postBinary.
 */
public abstract class CloudClientListener {

	private volatile boolean cancelled = false;

	public void cancel() {
		this.cancelled = true;
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	public abstract void notifyPostBinaryProcess(CloudClientEvent event);
}
