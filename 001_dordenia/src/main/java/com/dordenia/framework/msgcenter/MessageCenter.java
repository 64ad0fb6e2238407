/*
 * Exposes the message center as one shared object. Sending queues a message on a MessageChannel,
 * whose broadcast thread later hands it to the registered listeners. Delete, update and query go
 * straight to the MessageManager store, which the channel shares. Until startMessageCenter is
 * called, sendMessage still stores and queues messages, but no listener is called, and sendMessage
 * blocks once more than 100 messages are waiting.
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
 * 消息中心的入口类，全部的操作均通过此类进行
 */
public class MessageCenter {
	private MessageManager msgManager = new MessageManager();
	private MessageChannel msgChannel = new MessageChannel(msgManager);
	private BroadCastThread bcThread = new BroadCastThread();
	private static MessageCenter inst = null;
	/**
	 * Static, so it is shared across instances, and each constructor call resets it to false.
	 */
	private static boolean isRunning;//消息中心是否已经启动

	/**
	 * 获得消息中心的实例
	 */
	public synchronized static MessageCenter getInstance(){
		if(inst==null){
			inst = new MessageCenter();
		}
		return inst;
	}
	
	public MessageCenter(){
		bcThread.setMsgChannel(msgChannel);
		bcThread.setName("MessageCenter_BroadCast");
		isRunning = false;
	}
	
	/**
	 * 启动消息中心广播线程
	 */
	public void startMessageCenter(){
		// Guards against a second Thread.start, which would throw IllegalThreadStateException.
		if(!isRunning){
			bcThread.start();
			isRunning = true;
		}
	}
	
	/**
	 * 发送消息
	 * @param msg
	 * 			消息实例
	 */	
	public void sendMessage(Message msg) {
		msgChannel.receiveMessage(msg);
	}

	/**
	 * 删除指定的消息
	 * @param msgId
	 * 			消息ID
	 */
	public boolean deleteMessage(String msgId) {
		return msgManager.deleteMessage(msgId);
	}
	
	/**
	 * 删除指定的消息
	 * @param msgIdList
	 * 			消息ID列表
	 */
	public boolean deleteMessage(List<String> msgIdList) {
		if(msgIdList==null || msgIdList.isEmpty()){
			return false;
		}
		// Joins the ids as comma text, so ["a","b"] becomes a,b, which MessageManager then quotes
		// id by id.
		String msgIds = StringUtils.join(msgIdList, ",");
		return msgManager.deleteMessage(msgIds);
	}

	/**
	 * 更新消息
	 * @param msg
	 * 			 消息实例
	 */	
	public String updateMessage(Message msg) {
		return msgManager.updateMessage(msg);
	}
	
	/**
	 * 查询已经保存的消息
	 * @param condition
	 * 			 查询条件
	 */	
	public List<Message> queryMessage(String condition) {
		return msgManager.queryMessage(condition);		
	}
	
	/**
	 * 注册消息中心监听器 <br>
	 * 注意： 被注册的监听器会被强引用，如果是被UI所引用为了保证UI还显示时UI不会被销毁，
	 * 除了在away方法中删除消息监听器外，还应该在所有方法中删除无效消息监听器
	 * @param listener
	 * 				消息监听器
	 */
	public boolean registerMessageListener(MessageCenterListener listener){
		return msgChannel.addMessageCenterListener(listener);
	}

	/**
	 * 删除消息中心监听器
	 * @param listener
	 * 				消息监听器
	 */
	public boolean removeMessageListener(MessageCenterListener listener){
		return msgChannel.removeMessageCenterListener(listener);
	}

}
