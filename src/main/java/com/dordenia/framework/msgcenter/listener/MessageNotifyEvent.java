/*
 * Event whose source is the MessageChannel involved; getSource returns it, and the event carries
 * one Message.
 */
package com.dordenia.framework.msgcenter.listener;

import com.dordenia.framework.msgcenter.core.MessageChannel;
import com.dordenia.framework.msgcenter.entity.Message;

import java.util.EventObject;

public class MessageNotifyEvent extends EventObject{

	private Message message;
	
	public MessageNotifyEvent(MessageChannel source, Message message) {
		super(source);
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}

}
