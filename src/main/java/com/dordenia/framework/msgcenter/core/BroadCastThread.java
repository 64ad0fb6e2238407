/*
 * Runs forever, calling MessageChannel.notifyMessage; each call blocks until messages are queued,
 * and the channel must be set before start.
 */
package com.dordenia.framework.msgcenter.core;

/**
 * 消息中心广播线程类
 */
public class BroadCastThread extends Thread {
	private MessageChannel msgChannel;
	
	public void run(){
		while (true) {
			msgChannel.notifyMessage();
		}
	};
	
	public MessageChannel getMsgChannel() {
		return msgChannel;
	}

	public void setMsgChannel(MessageChannel msgChannel) {
		this.msgChannel = msgChannel;
	}
}
