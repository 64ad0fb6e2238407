/*
 * Pairs an event source with the item whose details were requested, for handlers to read through
 * the getter.
 */
package com.dordenia.app.timeflow.client.comp.messagelist.event;

import com.dordenia.app.timeflow.cloud.cloudinfo.model.OItem;

import java.util.EventObject;

/**
 * Carries the item whose details were requested.
 */
public class DetailEvent extends EventObject {
	private OItem item;
	public DetailEvent(final Object source, OItem item) {
		super(source);
		this.item =item;
	}
	
	public OItem getItem() {
		return item;
	}

	/**
	 * Replaces the item after construction, so later readers of this same event see the new item.
	 */
	public void setItem(OItem item) {
		this.item = item;
	}
	

}
