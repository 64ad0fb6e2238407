/*
 * Event raised from a MessageCenter carrying the ids and Message objects a change affects; both
 * lists are kept as passed, without copying, so later changes to them show through the getters.
 */
package com.dordenia.framework.msgcenter.listener;

import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;

import java.util.EventObject;
import java.util.List;

public class MessageChangeEvent extends EventObject{

	private List<String> messageIds;

	private List<Message> messages;

	public MessageChangeEvent(MessageCenter source, List<String> messageIds, List<Message> messages) {
		super(source);
		this.messageIds = messageIds;
		this.messages = messages;
	}

	public List<String> getMessageIds() {
		return messageIds;
	}

	public List<Message> getMessages() {
		return messages;
	}
	
}
