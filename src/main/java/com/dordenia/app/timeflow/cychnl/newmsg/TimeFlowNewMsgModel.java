/*
 * Holds the queue of channel messages waiting to be handled and notifies registered listeners when
 * messages are added or removed. Additions fire an event with code 1 and removals an event with
 * code 2, delivered synchronously to listeners in registration order. The local-save and give-up
 * methods each remove the message from the queue, which fires a removal event, then set a handle
 * state on it and persist it through TimeFlowCyChnlUtils. The cloud-save method does this only
 * after the cloud store succeeds.
 */
package com.dordenia.app.timeflow.cychnl.newmsg;

import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowNewMsgModelEvent;
import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.cychnl.TimeFlowCyChnlUtils;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * 时间流新消息模型。
 */
public class TimeFlowNewMsgModel {

	/** 日志。 */
	private Logger logger = OriLog.getLogger(TimeFlowNewMsgModel.class);
	
	/** 消息列表。 */
	private CopyOnWriteArrayList<DordeniaChannelMessage> msgList = new CopyOnWriteArrayList<DordeniaChannelMessage>();
	
	/**
	 * Listeners are called in the order they were added, and one added twice is called twice.
	 */
	private List<TimeFlowNewMsgModelListener> listenerList = new ArrayList<TimeFlowNewMsgModelListener>();
	
	/**
	 * 添加消息。
	 * 
	 * @param message 消息
	 */
	public void addMessage(DordeniaChannelMessage message) {
		// The list is updated before the event fires, so listeners that read getMsgCount see the
		// new size.
		msgList.add(message);
		TimeFlowNewMsgModelEvent msgevent = new TimeFlowNewMsgModelEvent(1, message);
		fireModelStateChanged(msgevent);
	}
	
	/**
	 * 添加消息列表。
	 * 
	 * @param newMsgList 消息列表
	 */
	public void addMessageList(List<DordeniaChannelMessage> newMsgList) {
		// Items are appended one by one, but only one event is fired, and it carries the whole
		// list; an empty list still fires an event.
		for(int i = 0; i < newMsgList.size(); i++) {
			msgList.add(newMsgList.get(i));
		}
		TimeFlowNewMsgModelEvent msgevent = new TimeFlowNewMsgModelEvent(1, newMsgList);
		fireModelStateChanged(msgevent);
	}
	
	/**
	 * 删除消息。
	 * 
	 * @param message 消息
	 */
	public void removeMessage(DordeniaChannelMessage message) {
		// Only the first equal element is removed, and the event fires even if the message was not
		// in the list.
		msgList.remove(message);
		TimeFlowNewMsgModelEvent msgevent = new TimeFlowNewMsgModelEvent(2, message);
		fireModelStateChanged(msgevent);
	}

	/**
	 * 添加时间流新消息模型事件监听器。
	 * 
	 * @param listener 监听器
	 */
	public void addTimeFlowNewMsgModelListener(
			TimeFlowNewMsgModelListener listener) {
		listenerList.add(listener);
	}

	/**
	 * 移除时间流新消息模型事件监听器。
	 * 
	 * @param listener 监听器
	 */
	public void removeTimeFlowNewMsgModelListener(
			TimeFlowNewMsgModelListener listener) {
		listenerList.remove(listener);
	}
	
	/**
	 * 触发事件。
	 * 
	 * @param modelevent 模型事件
	 */
	private void fireModelStateChanged(TimeFlowNewMsgModelEvent modelevent) {
		for(int i = 0; i < listenerList.size(); i++) {
			listenerList.get(i).modelStateChanged(modelevent);
		}
	}

	public int getMsgCount() {
		return msgList.size();
	}
	
	/**
	 * No event is fired here, so listeners are not told the queue was emptied.
	 */
	public void clear() {
		msgList.clear();
	}
	
	/**
	 * Returns the most recently appended message; on an empty list this calls get(-1) and throws.
	 */
	public DordeniaChannelMessage getLatestMessage() {
		return msgList.get(msgList.size() - 1);
	}

	public void saveCurMsgToLocal(DordeniaChannelMessage curMessage) {
		// Removal runs first, so listeners get the removal event before the handle state is
		// changed and saved.
		removeMessage(curMessage);
		
		String localTitle = curMessage.getSubject();
		JSONObject bodyData = curMessage.getBody().optJSONObject("data");
		TimeFlowCyChnlUtils.addIS(localTitle, bodyData);
		curMessage.setHandleState(1);
		TimeFlowCyChnlUtils.updateLocalCyChnlMessage(curMessage);
	}

	public boolean saveCurMsgToCloud(DordeniaChannelMessage curMessage) {
		// When the store fails, the message stays queued with its state unchanged and false is
		// returned.
		boolean storeRet = TimeFlowCyChnlUtils.storeCyChnlMessageToCloud(curMessage);
		if(storeRet) {
			removeMessage(curMessage);
			curMessage.setHandleState(2);
			TimeFlowCyChnlUtils.updateLocalCyChnlMessage(curMessage);
		}
		return storeRet;
	}

	public void giveupCurMsg(DordeniaChannelMessage curMessage) {
		removeMessage(curMessage);
		curMessage.setHandleState(3);
		TimeFlowCyChnlUtils.updateLocalCyChnlMessage(curMessage);
	}
	
}
