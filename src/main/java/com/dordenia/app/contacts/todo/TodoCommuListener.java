package com.dordenia.app.contacts.todo;

import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.listener.CommuEvent;
import com.dordenia.framework.commu.listener.CommuListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TodoCommuListener implements CommuListener {

	@Override
	public void notifyCommuStateChanged(CommuEvent ce) {
		switch(ce.getEventType()) {
		case 1:
			Object data = ce.getData();
			if(data != null && data instanceof CommuMessage) {
				CommuMessage sendMsg = (CommuMessage)data;
				handleSendMessage(sendMsg);
			}
			break;
		case 2:
			data = ce.getData();
			// Only the list itself is checked; its items are cast to CommuMessage when read, so
			// every item must be a CommuMessage.
			if(data != null && data instanceof List<?>) {
				@SuppressWarnings("unchecked")
				List<CommuMessage> receiveMsgList = (List<CommuMessage>)data;
				handleReceiveMessage(receiveMsgList);
			}
			break;
		case 3:
			data = ce.getData();
			if(data != null && data instanceof CommuRoom) {
				CommuRoom room = (CommuRoom)data;
				handleRoomUpdate(room);
			}
			break;
		case 4:
			data = ce.getData();
			if(data != null && data instanceof List) {
				@SuppressWarnings("rawtypes")
				List onlineStateList = (List)data;
			}
			break;
		case 5:
			data = ce.getData();
			if(data != null && data instanceof List) {
				@SuppressWarnings("rawtypes")
				List roomStateList = (List)data;
			}
			break;
			
		case 6:
			data = ce.getData();
			if(data != null && data instanceof Integer) {
				int msgId = ((Integer)data).intValue();
			}
			
			break;
			
		default:
			break;
		}
	}
	
	void handleSendMessage(CommuMessage message) {
		if(message == null)
			return ;
		
		// A single sent message is wrapped in the same room-keyed map that handleReceiveMessage
		// builds, so both paths end in refreshEditor.
		Map<Integer, List<CommuMessage>> msgMap = new HashMap<Integer, List<CommuMessage>>();
		List<CommuMessage> messageList = new ArrayList<CommuMessage>();
		messageList.add(message);
		msgMap.put(message.getRoomId(), messageList);
		
		refreshEditor(msgMap);
	}
	
	void handleReceiveMessage(List<CommuMessage> messageList) {
		if(messageList == null || messageList.isEmpty())
			return ;
		
		List<CommuMessage> list;
		Integer roomId;
		Map<Integer, List<CommuMessage>> msgMap = new HashMap<Integer, List<CommuMessage>>();
		// Groups messages by room and keeps arrival order inside each room: messages in rooms 7, 7
		// and 9 give {7: [first, second], 9: [third]}.
		for(CommuMessage message : messageList) {
			roomId = message.getRoomId();
			list = msgMap.get(roomId);
			if(list == null) {
				list = new ArrayList<CommuMessage>();
				list.add(message);
				msgMap.put(roomId, list);
			} else {
				list.add(message);
			}
		}
		
		refreshEditor(msgMap);
	}
	
	private void refreshEditor(Map<Integer, List<CommuMessage>> messageMap) {
		Set<Integer> set = messageMap.keySet();
		
		Map<String, TodoEntityDetailPane> editors = ContactsCacheManager.getCommuEditors();
		// A null editor map from the cache ends the refresh with no effect.
		if(editors == null)
			return ;
		
		TodoEntityDetailPane editor;
		Set<Entry<String, TodoEntityDetailPane>> editorSet = editors.entrySet();
		for(Entry<String, TodoEntityDetailPane> entry : editorSet) {
			editor = entry.getValue();
			// Hidden editors are skipped; each visible editor is refreshed in full.
			if(editor.isVisible()) {
				editor.refreshCommuEditor();
			}
		}
	}
	
	private void refreshAppFrame(){
	}
	
	void handleRoomUpdate(CommuRoom room) {
		refreshAppFrame();
	}

	
}
