/*
 * Callback fired when a press lands on an item outside its check box.
 */
package com.dordenia.app.timeflow.client.comp.messagelist.event;

public interface DetailListener {
	public void detailChanged(DetailEvent event);
}
