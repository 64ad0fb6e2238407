/*
 * Callback interface for notice list changes, with one method each for added, updated and deleted
 * messages.
 */
package com.dordenia.framework.msgcenter.listener;

/**
 * 公告列表变化事件监听器
 */
public interface MessageChangeListener {

	public void addMessage(MessageChangeEvent event);

	public void updateMessage(MessageChangeEvent event);
	
	public void deleteMessage(MessageChangeEvent event);
	
}
