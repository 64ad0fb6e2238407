/*
 * Callback for check-all changes; ODrawerItemList both fires and implements it.
 */
package com.dordenia.app.timeflow.client.comp.messagelist.event;

import com.dordenia.app.timeflow.cloud.cloudinfo.event.CheckEvent;

public interface CheckListener{
	public void checkChanged(CheckEvent event);
}
