/*
 * Carries a batch of channel messages as one event; the getter hands back the same list that was
 * passed to the constructor.
 */
package com.dordenia.app.channel.data.event;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;

import java.util.List;

public class DordeniaChannelEvent {
	
	private List<DordeniaChannelMessage> msgList;

	public DordeniaChannelEvent(List<DordeniaChannelMessage> msgList){
		this.msgList = msgList;
	}

	public List<DordeniaChannelMessage> getMsgList() {
		return msgList;
	}

}
