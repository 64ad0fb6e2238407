package com.dordenia.app.timeflow.client.comp.search;

import java.util.EventObject;

/**
 * Tells SearchDataListeners how a search load stands ("load start", "load end").
 */
public class SearchDataEvent extends EventObject {

	private String status;

	public SearchDataEvent(Object source, String status) {
		super(source);
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
