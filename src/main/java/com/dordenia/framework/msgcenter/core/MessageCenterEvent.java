/*
 * Carries one broadcast message to listeners, with the firing MessageChannel as the event source.
 */
package com.dordenia.framework.msgcenter.core;

import java.util.EventObject;

/**
 * 消息中心事件类
 */
public class MessageCenterEvent extends EventObject {
	private Message message;

	public MessageCenterEvent(MessageChannel channel,Message msg) {
		super(channel);
		this.message = msg;
	}
	
	/**
	 * 返回本次广播的消息实例
	 */
	public Message getMessage(){
		return message;
	}
}
