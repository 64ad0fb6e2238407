package com.dordenia.framework.msgcenter.core;

/**
 * 消息中心监听器接口类
 */
public interface MessageCenterListener {
	/** 
	 * 通知消息 
	 * 当消息中心广播消息时会调用本方法
	 * @param evt
	 * 			消息事件对象,包括消息的广播策略和处理策略
	 */
	public void notifyMessage(MessageCenterEvent evt);	
}
