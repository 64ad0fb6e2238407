/*
 * Callback for objects that are notified when the cloud data channel's state changes.
 */
package com.dordenia.framework.datasync.event;

public interface CloudDataChannelListener {
	public void cdcStateChangedNotify(CloudDataChannelEvent cdce);
}
