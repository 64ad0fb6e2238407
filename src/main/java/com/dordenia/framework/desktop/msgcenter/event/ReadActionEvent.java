/*
 * Carries a list of messages together with the unread count they had before being read, as an
 * ActionEvent whose source is an empty string, whose id is 0 and whose command is the one given.
 */
package com.dordenia.framework.desktop.msgcenter.event;

import com.dordenia.framework.msgcenter.entity.Message;

import java.awt.event.ActionEvent;
import java.util.List;

public class ReadActionEvent extends ActionEvent {
    private List<Message> msgList;

    /**
     * 旧的未读数量
     */
    private int oldUnreadCount;
    
	public ReadActionEvent(List<Message> msgList, int oldUnreadCount, String command) {
		super("", 0, command);
		this.msgList = msgList;
		this.oldUnreadCount = oldUnreadCount;
	}

	public List<Message> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<Message> msgList) {
		this.msgList = msgList;
	}

	public int getOldUnreadCount() {
		return oldUnreadCount;
	}

	public void setOldUnreadCount(int oldUnreadCount) {
		this.oldUnreadCount = oldUnreadCount;
	}
	

}
