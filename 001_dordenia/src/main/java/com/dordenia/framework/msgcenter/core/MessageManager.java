/*
 * Thin layer between the message center and MessageDbAdapter. Add and update share one save call,
 * which inserts or updates depending on whether the message already has an id.
 */
package com.dordenia.framework.msgcenter.core;

import java.util.List;

public class MessageManager {
	private MessageDbAdapter dbAdapter = new MessageDbAdapter();

	public String addMessage(Message msg) {
		return dbAdapter.addOrUpdateMessage(msg);
	}
	
	public boolean deleteMessage(String msgId) {
		StringBuilder builder=new StringBuilder();
		// 转义单引号，再把逗号分隔的ID拼成 'a','b' 形式
		builder.append("'").append(String.valueOf(msgId).replace("'", "''")).append("'");
		String newids=builder.toString();		
		// For example, a,b becomes 'a,b' and then 'a','b'.
		newids=newids.replace(",", "','");
		return dbAdapter.deleteMessage(newids);
	}

	public String updateMessage(Message msg) {
		return dbAdapter.addOrUpdateMessage(msg);
	}
	
	public List<Message> queryMessage(String condition) {
		return dbAdapter.queryMessage(condition);		
	}
}
