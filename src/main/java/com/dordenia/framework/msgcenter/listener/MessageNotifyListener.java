/*
 * Callback that receives a MessageNotifyEvent when a message notification is delivered.
 */
package com.dordenia.framework.msgcenter.listener;

/**
 * 消息通知事件监听器
 */
public interface MessageNotifyListener {
	
	public void notifyMessage(MessageNotifyEvent event);

}
