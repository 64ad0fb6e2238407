/*
 * Mutable event for ChannelCheckUpdateListener; the constructor takes only the source, while
 * contact IDs, message ID and both flags are set afterwards through setters, staying null or false
 * if never set.
 */
package com.dordenia.app.channel.event;

import java.util.EventObject;
import java.util.List;

public class ChannelCheckUpdateEvent extends EventObject{

	List<String> contactIds;
	
	boolean checkedAll;
	
	String msgId;
	
	boolean checked;
    
    public ChannelCheckUpdateEvent(Object source) {
	
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
	}

	public boolean isCheckedAll() {
		return checkedAll;
	}

	public void setCheckedAll(boolean checkedAll) {
		this.checkedAll = checkedAll;
	}

	public List<String> getContactIds() {
		return contactIds;
	}

	public void setContactIds(List<String> contactIds) {
		this.contactIds = contactIds;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}
    
}
