/*
 * Callback through which a list view delivers each TimeFlowISListEvent.
 */
package com.dordenia.app.timeflow.client.comp.search.list;

public interface TimeFlowISListListener {
	
	public void TimeFlowISListClicked(TimeFlowISListEvent ev);
	
}
