/*
 * Fetches search results through the controller for a keyword string, keeps the latest list, and
 * sends one change event to each registered listener so it can read the list back with getData.
 * setController must be called before loadPage, because loadPage calls the controller field
 * directly.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.timeflow.client.comp.interfaces.TAINController;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 数据加载器
 */
public class SearchDataLoader{

    private List<SearchDataLoaderListener> dataLoaderListeners;
    private TAINController mController;

    private List<TimeFlowIS> data = new ArrayList<TimeFlowIS>();

    protected static Logger log = OriLog.getLogger(SearchDataLoader.class);
    
    public SearchDataLoader() {
	dataLoaderListeners = new ArrayList<SearchDataLoaderListener>();

    }

    public void setController(TAINController controller) {
	mController = controller;
    }

    public void loadPage(String keywords) {
	// Replaces the stored list outright. A null result is stored as null and listeners are still
	// notified, so getData callers must handle null.
	data = mController.doFetchToDoDataByCond(keywords);
	if(data==null)
	    log.info("data is null");
	else
	    log.info("loadPage,data = "+data.size());
	notifiyAll();
    }

    public List<TimeFlowIS> getData() {
	return data;
    }

    public void addDataLoaderListener(SearchDataLoaderListener listener) {
	dataLoaderListeners.add(listener);
    }

    public void removeDataLoaderListener(SearchDataLoaderListener listener) {
	dataLoaderListeners.remove(listener);
    }

    public void notifiyAll() {
	SearchDataLoaderEvent e = new SearchDataLoaderEvent(this);
	for (SearchDataLoaderListener listener : dataLoaderListeners) {
	    listener.dataChange(e);
	}
    }

}
