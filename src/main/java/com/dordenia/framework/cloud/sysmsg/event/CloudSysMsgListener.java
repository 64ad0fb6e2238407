/*
 * A one-method callback that is handed each CloudSysMsgEvent.
 */
package com.dordenia.framework.cloud.sysmsg.event;

public interface CloudSysMsgListener {

	void msgChanged(CloudSysMsgEvent event);
}
