package com.dordenia.app.channel.event;

import java.util.EventObject;
import java.util.List;

/**
 * A contact folder (or its caption) was checked or unchecked; contactIds are the contacts it holds.
 */
public class ChannelCheckChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private boolean checked;
	private List<String> contactIds;

	public ChannelCheckChangeEvent(Object source) {
		super(source);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public List<String> getContactIds() {
		return contactIds;
	}

	public void setContactIds(List<String> contactIds) {
		this.contactIds = contactIds;
	}
}
