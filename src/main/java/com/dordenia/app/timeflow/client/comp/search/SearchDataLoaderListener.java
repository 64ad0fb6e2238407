/*
 * Callback that SearchDataLoader calls on each listener after every load.
 */
package com.dordenia.app.timeflow.client.comp.search;

public interface SearchDataLoaderListener {

	void dataChange(SearchDataLoaderEvent e);
	
}
