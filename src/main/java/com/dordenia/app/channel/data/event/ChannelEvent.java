/*
 * Pairs an integer event code with an untyped payload. The account codes are 0x00 to 0x02 and the
 * message codes are 0x03 to 0x08, and a receiver must cast the payload according to the code.
 */
package com.dordenia.app.channel.data.event;

public class ChannelEvent {
	
	public static int ACCOUNT_ADD = 0x00;
	public static int ACCOUNT_UPDATE = 0x01;
	public static int ACCOUNT_DEL = 0x02;
	
	public static int MSG_RECEIVE = 0x03;
	public static int MSG_ADD = 0x04;
	public static int MSG_UPDATE = 0x05;
	public static int MSG_DELETE = 0x06;
	public static int MSG_SEND = 0x07;
	public static int MSG_AUTOSAVE = 0x08;
	
	private int eventID;
	
	private Object data;
	
	public ChannelEvent(int eventID, Object data){
		this.eventID = eventID;
		this.data = data;
	}
	
	public int getEventID() {
		return eventID;
	}
	
	public Object getData() {
		return data;
	}
}
