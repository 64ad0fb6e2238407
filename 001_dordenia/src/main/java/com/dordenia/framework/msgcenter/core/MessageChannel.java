/*
 * Buffers outgoing messages and broadcasts them. Producers call receiveMessage, which stores the
 * message if needed and appends it to nowMsgList. The broadcast thread calls notifyMessage, which
 * waits on that same list, hands each message to every listener, marks it notified and writes the
 * change back. nowMsgList is both the shared queue and the monitor both sides wait on and notify.
 * The constructor reloads stored rows with notified=0 and splits them by broadcast policy type.
 */
package com.dordenia.framework.msgcenter.core;

import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * 消息中心通道类，消息中心的发布消息和广播消息都是通过本类实现
 */
public class MessageChannel {

	private MessageManager msgManager;
	private final int MAX_SIZE = 100;
	private LinkedList<Message> nowMsgList = new LinkedList<Message>();
	private LinkedList<Message> delayMsgList = new LinkedList<Message>();
	/**
	 * Static and replaced by each constructor; copy-on-write lets listeners be added or removed
	 * while a broadcast iterates it.
	 */
	private static List<MessageCenterListener> listenerList;
	
	protected static Logger log = OriLog.getLogger(MessageChannel.class);
	
	public MessageChannel(MessageManager msgManager){
		listenerList = new CopyOnWriteArrayList<MessageCenterListener>();
		this.msgManager = msgManager;
		List<Message> list = this.msgManager.queryMessage("notified=0");
		if(list!=null && !list.isEmpty()){
			for(int i=0,len=list.size();i<len;i++){
				if(list.get(i).getBroadcastPolicy().getType()==0){
					//将当前循环的消息根据消息的广播策略放在立即广播的消息列表中
					nowMsgList.add(list.get(i));
				}else{
					//将当前循环的消息根据消息的广播策略放在延迟或循环广播的消息列表中
					delayMsgList.add(list.get(i));
				}
			}
		}
	}
	
	/**
	 * 将接收到的消息实例放到消息列表中,广播时会从列表中获得
	 * @param msg 消息的实例
	 */
	public void receiveMessage(Message msg){
		synchronized (nowMsgList) {
			// Blocks producers while more than MAX_SIZE messages are queued, so the list can reach
			// 101 entries; an interrupt is printed and waiting resumes.
			while(nowMsgList.size()>MAX_SIZE){
				try {
					nowMsgList.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			msg.setCreatetime(new Date());
			if(msg.getTitle()==null || msg.getTitle().isEmpty()){
				msg.setTitle("");
			}
			if(msg.isStorage()){
				// Stored before queuing so listeners receive the message with its database id
				// already set.
				String msgid = msgManager.addMessage(msg);
				if(msgid!=null && !msgid.isEmpty()){
					msg.setId(msgid);
				}
			}
			nowMsgList.add(msg);
			nowMsgList.notifyAll();
		}
	}
	
	/**
	 * 触发消息的广播
	 * 本方法周期性的被线程广播线程调用
	 */	
	public void notifyMessage(){
		synchronized (nowMsgList) {
			while(nowMsgList.size()<=0){
				try {
					nowMsgList.wait();
				} catch (Exception ex) {
					log.error(ex);
				}
			}
			for(int i=0;i<nowMsgList.size();i++){
				Message message = nowMsgList.get(i);
				message.setNotifytime(new Date());
				try {
					fireNotifyMessage(new MessageCenterEvent(this, nowMsgList.get(i)));
				} catch (Exception ex) {
					log.error(ex);
				}
				message.setNotified(true);
				// Stepping i back after each removal keeps reading index 0, so one call drains
				// every queued message, including any that a listener adds meanwhile on this
				// thread.
				nowMsgList.remove(i--);
				if(message.isStorage()){
					msgManager.updateMessage(message);
				}
			}
			nowMsgList.notifyAll();
		}		
	}	
	
	/**
	 * 触发消息广播
	 */	
	private void fireNotifyMessage(MessageCenterEvent event){
		for(MessageCenterListener l : listenerList){
			if(l!=null)l.notifyMessage(event);
		}
	}

	
	/**
	 * 添加消息中心监听器
	 */	
	public boolean addMessageCenterListener(MessageCenterListener l){
		return listenerList.add(l);
	}
	
	/**
	 * 删除消息中心监听器
	 */	
	public boolean removeMessageCenterListener(MessageCenterListener l){
		return listenerList.remove(l);
	}	
	
	public MessageManager getMsgManager() {
		return msgManager;
	}

	public void setMsgManager(MessageManager msgManager) {
		this.msgManager = msgManager;
	}	
}
