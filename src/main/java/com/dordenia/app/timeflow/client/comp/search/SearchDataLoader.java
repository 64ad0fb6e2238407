/*
 * Fetches to-do records that match a keyword string through the controller, converts them to nodes
 * and sorts them with the newest start date first. It then tells every registered listener that
 * the data changed. setController must be called before loadPage. Listeners are notified on
 * whichever thread called loadPage, including when the result is null or empty.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.timeflow.client.comp.interfaces.TAINController;
import com.dordenia.app.timeflow.client.util.ViewItemConvertor;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class SearchDataLoader {
	
	private List<SearchDataLoaderListener> dataLoaderListeners;
	
	private TAINController mController;
	
	/**
	 * loadPage replaces this list outright instead of refilling it, which is why the result is
	 * checked for null before sorting.
	 */
	private List<TimeFlowISNode> data=new ArrayList<TimeFlowISNode>();
	
	protected static Logger log = OriLog.getLogger(SearchDataLoader.class);
	
	public SearchDataLoader(){
		dataLoaderListeners = new ArrayList<SearchDataLoaderListener>();
	}
	
	public void setController(TAINController controller){
		mController = controller;
	}
	
	public void loadPage(String keywords) {
	    data = ViewItemConvertor.convertCardData(mController.doFetchToDoDataByCond(keywords));
	    if(data!=null&&!data.isEmpty()){
	    	// newest start date first
	    	Collections.sort(data, new Comparator<TimeFlowISNode>(){

				@Override
				public int compare(TimeFlowISNode o1, TimeFlowISNode o2) {
					// The arguments are reversed to get descending order: when o1 starts later,
					// o2.compareTo(o1) is negative, so o1 comes first.
					return o2.getStartDate().compareTo(o1.getStartDate());
				}
	    		
	    	});
	    	log.info("loadPage,data = "+data.size());
		}else{
			log.info("data is null");
		}
	    notifiyAll();
	  }
	
	public List<TimeFlowISNode> getData(){
		return data;
	}
	
	public void addDataLoaderListener(SearchDataLoaderListener listener){
		dataLoaderListeners.add(listener);
	}
	
	public void removeDataLoaderListener(SearchDataLoaderListener listener){
		dataLoaderListeners.remove(listener);
	}
	
	public void notifiyAll(){
		// All listeners share one event whose source is this loader, and they are called in the
		// order they were added.
		SearchDataLoaderEvent e = new SearchDataLoaderEvent(this);
		for(SearchDataLoaderListener listener:dataLoaderListeners){
			listener.dataChange(e);
		}
	}
}
