package com.dordenia.app.timeflow.cloud.newmsg;

/**
 * A change of the new-message model: type 1 messages added, 2 removed; data is the message or
 * the list of messages.
 */
public class TimeFlowNewMsgModelEvent {

	private int type;
	private Object data;

	public TimeFlowNewMsgModelEvent(int type, Object data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
