/*
 * Sits between MessageCenter and MessageDbAdapter and mostly forwards calls unchanged. Both add
 * and update call addOrUpdateMessage, so whether the message has an id decides between insert and
 * update. Only deleteMessageById changes its input, turning a comma-separated id string into the
 * quoted list the adapter expects.
 */
package com.dordenia.framework.msgcenter.core;

import java.util.List;

/**
 * MessageCenter消息管理类.
 */
public class MessageManager 
{
	private MessageDbAdapter  dbAdapter = new MessageDbAdapter();

	/**
	 * 添加一条消息到DB存储.
	 */
	public String  addMessage(Message msg)
	{
		// This is the same call as updateMessage, so a message that already has an id is updated
		// rather than inserted.
		return dbAdapter.addOrUpdateMessage(msg);
	}
	
	/**
	 * 按消息ID删除消息(多个ID以逗号分隔).
	 */	
	public boolean deleteMessageById(String msgId)
	{
		StringBuilder builder = new StringBuilder();
		// The whole string is wrapped in quotes with any inner single quotes doubled; a null id
		// becomes "'null'" through String.valueOf, so the adapter's null check is not reached.
		builder.append("'").append(String.valueOf(msgId).replace("'", "''")).append("'");
		String newIds = builder.toString();
		// Each comma becomes ',' so that "a,b" turns into "'a','b'".
		newIds = newIds.replace(",", "','");
		return dbAdapter.deleteMessageById(newIds);
	}
	
	
	/**
	 * 按查询条件删除消息.
	 */
	public boolean deleteMessageByCondition(String condition)
	{
		return dbAdapter.deleteMessageByCondition(condition);
	}	
	
	
	/**
	 * 更新消息(如果ID为空，则插入DB进行存储，否则按照ID进行更新处理)
	 * @param    msg    Message更新消息，如果能获取到ID，则根据ID更新;否则，用新消息ID作为Message实例ID插入
	 * @return          处理后的消息ID
	 */	
	public String updateMessage(Message msg)
	{
		return  dbAdapter.addOrUpdateMessage(msg);
	}
	
	/**
	 * 查询消息.
	 */
	public List<Message> queryMessage(String condition)
	{
		return dbAdapter.queryMessage(condition);
	}
	
	
	/**
	 * 统计查询条件下的消息个数.
	 */
	public int  countMessage(String condition)
	{
		return dbAdapter.countMessage(condition);
	}

}
