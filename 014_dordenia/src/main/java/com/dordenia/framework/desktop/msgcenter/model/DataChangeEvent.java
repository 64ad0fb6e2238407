/*
 * Swing ChangeEvent that also carries a type string and a list of affected messages;
 * MessageListModel sends it typed "delete" with the removed messages, or typed "checked" with no
 * list.
 */
package com.dordenia.framework.desktop.msgcenter.model;

import com.dordenia.framework.msgcenter.entity.Message;

import java.util.List;

import javax.swing.event.ChangeEvent;

public class DataChangeEvent extends ChangeEvent{
	private String type;
	private List<Message> msg;
	public DataChangeEvent(Object source,String type,List<Message> msg){
		super(source);
		this.type = type;
		this.msg = msg;
	}
	public List<Message> getMsg() {
		return msg;
	}
	public String getType() {
		return type;
	}  
	
}
