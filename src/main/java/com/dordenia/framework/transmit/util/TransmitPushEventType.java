package com.dordenia.framework.transmit.util;

/**
 * Push event code. Keep it distinct from the codes in the other push event interfaces.
 */
public interface TransmitPushEventType {

	//7，*传输服务
	//0102，消息
    int MSG_RECEIVE_NEWMSG = 30102101;//有新消息

}
