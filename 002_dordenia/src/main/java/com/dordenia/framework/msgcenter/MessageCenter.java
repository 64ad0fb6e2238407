/*
 * Acts as the single entry point of the message center and wires together a MessageManager, a
 * MessageChannel built on that manager, and a BroadCastThread that is given that channel. Field
 * initializers run in declaration order, and the constructor body runs after them, so each object
 * is ready before the next one needs it. Sent messages go to the channel, while the delete,
 * update, query and count calls go to the manager, which passes them on to MessageDbAdapter. The
 * broadcast thread only runs after startMessageCenter has been called.
 */
package com.dordenia.framework.msgcenter;

import com.dordenia.framework.msgcenter.core.BroadCastThread;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.msgcenter.core.MessageCenterListener;
import com.dordenia.framework.msgcenter.core.MessageChannel;
import com.dordenia.framework.msgcenter.core.MessageManager;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * MessageCenter的外部访问类，系统内一个MessageCenter.java中要实例化以下各个核心类：
 * MessageManager；
 * MessageChannel；
 * BroadCastThread；
 * 以上各个类的实例化都放在本类中，主要基于内部类的初始化顺序的因素考虑:
 * MessageChannel子类依赖于MessageManager默认设置;
 * BroadCastThread子类依赖于MessageChannel
 * 在sendMessage方法中，将Message直接交给核心类MessageChannel.java来处理
 * 
 */
public class MessageCenter 
{
	private MessageManager       msgManager = new MessageManager();
	/**
	 * This works only because msgManager is declared, and so initialized, one line earlier;
	 * swapping the two lines would hand the channel a null manager.
	 */
	private MessageChannel       msgChannel = new MessageChannel(msgManager);
	private BroadCastThread        bcThread = new BroadCastThread();
	/**
	 * Both static fields are shared by every instance; because the constructor is public, a direct
	 * new resets isRunning to false.
	 */
	private static MessageCenter      inst = null;
	private static boolean     isRunning = false;

	/**
	 * 取得MessageCenter实例的唯一方法.
	 */
	public synchronized static MessageCenter getInstance()
	{
		// The method is synchronized, so concurrent first calls through getInstance create only
		// one instance.
		if (inst == null)
			inst = new MessageCenter();
		return inst;
	}
	
	
	/**
	 * MessageCenter初始化.
	 */
	public MessageCenter()
	{		
		//BroadCastThread初始化
		bcThread.setMsgChannel(msgChannel);
		bcThread.setName("MessageCenter_BroadCast"); 
		
		//MessageCenter系统状态初始化为停止状态
		isRunning = false;
	}
	
	/**
	 * MessageCenter从停止状态切换为启动状态.
	 */
	public void startMessageCenter()
	{
		// isRunning is set only after start returns; while it is true, later calls do nothing.
		if (!isRunning)
		{
			bcThread.start();
			isRunning = true;
		}
	}
	
	/**
	 * 投递一条消息(实际处理待异步处理).
	 */
	public void sendMessage(Message msg)
	{
		// The message is only handed to the channel; this call does not wait for storage or for
		// listeners to be notified.
		msgChannel.receiveMessage(msg);
	}
	
	/**
	 * 按消息ID删除消息.
	 */
	public boolean deleteMessageById(String msgId)
	{
		return msgManager.deleteMessageById(msgId);
	}
	
	/**
	 * 按查询条件删除消息.
	 */
	public boolean deleteMessageByCondition(String condition)
	{
		return msgManager.deleteMessageByCondition(condition);
	}	
	
	/**
	 * 按消息ID列表删除消息.
	 */
	public boolean deleteMessageByIds(List<String> msgIdList)
	{
		// A null or empty list returns false without touching storage.
		if (msgIdList == null || msgIdList.isEmpty())
			return false;
		// For the list ["a","b"] this gives "a,b", which MessageManager.deleteMessageById turns
		// into the quoted list 'a','b'.
		String msgIds =StringUtils.join(msgIdList,",");
		return msgManager.deleteMessageById(msgIds);
	}
	
	/**
	 * 更新消息(如果ID为空，则插入DB进行存储，否则按照ID进行更新处理)
	 * @param    msg    Message更新消息，如果能获取到ID，则根据ID更新;否则，用新消息ID作为Message实例ID插入
	 * @return          处理后的消息ID
	 */	
	public String updateMessage(Message msg)
	{
		return msgManager.updateMessage(msg);
	}
	
	/**
	 * 查询消息.
	 */
	public List<Message> queryMessage(String condition)
	{
		return msgManager.queryMessage(condition);
	}
	
	
	/**
	 * 统计查询条件下的消息个数.
	 */
	public int  countMessage(String condition)
	{
		return msgManager.countMessage(condition);
	}

	/**
	 * 注册消息事件监听器.
	 */
	public boolean registerMessageListener(MessageCenterListener listener)
	{
		// Listeners are held by the channel, not the manager, so they take part only in the
		// channel's side of message handling.
		return msgChannel.addMessageCenterListener(listener);
	}
	

	/** 
	 * 删除消息事件监听器
	 */
	public boolean removeMessageListener(MessageCenterListener listener)
	{
		return msgChannel.removeMessageCenterListener(listener);
	}
}
