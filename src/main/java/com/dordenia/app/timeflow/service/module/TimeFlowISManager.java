/*
 * Passes reads and one update of TimeFlowIS cards straight to the shared TimeFlowDBProxy, and
 * relays the proxy's data-change events to this manager's own listeners. The constructor registers
 * each new instance with the proxy, so every instance created keeps receiving those events.
 */
package com.dordenia.app.timeflow.service.module;

import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedEvent;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedListener;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedSource;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;

import java.util.Date;
import java.util.List;

public class TimeFlowISManager extends DataChangedSource implements DataChangedListener {
    
    TimeFlowDBProxy mTimeFlowDB = TimeFlowDBProxy.getInstance();
    
    public TimeFlowISManager() {
        
        mTimeFlowDB.addDataChangedListener(this);
    }
    
    public List<TimeFlowIS> getAllTimeFlowIS() {
        
        return mTimeFlowDB.getAllTimeFlowIS();
    }
    
    public List<TimeFlowIS> getTimeFlowISByDate(Date startTime, Date endTime, String labelAddress) {
        
        return mTimeFlowDB.getTimeFlowISByDate(startTime, endTime, labelAddress);
    }
    
    public TimeFlowIS getTimeFlowByISID(String iSID) {
        
    	// Returns only the first card for the ISID, or null when the lookup gives null or an empty
    	// list; getTimeFlowByID follows the same rule.
    	List<TimeFlowIS> tfisList = mTimeFlowDB.getTimeFlowISByISID(iSID);
        if(tfisList != null && tfisList.size()>0){
        	return tfisList.get(0);
        }else{
        	return null;
        }
    }
    
    public TimeFlowIS getTimeFlowByID(String iD) {
        
        List<TimeFlowIS> tfisList = mTimeFlowDB.getTimeFlowISByID(iD);
        if(tfisList != null && tfisList.size()>0){
        	return tfisList.get(0);
        }else{
        	return null;
        }
    }
    
    public List<TimeFlowIS> getVisibleTimeFlowIS(Date startTime, Date endTime) {
        
        return mTimeFlowDB.getVisibleTimeFlowIS(startTime, endTime);
    }
    
    public List<TimeFlowIS> getVisibleTimeFlowISByCond(String condition) {
        
        return mTimeFlowDB.getVisibleTimeFlowISByCond(condition);
    }
    
    /**
     * Saves the whole card through updateTimeFlowIS, not just a marked flag, and returns the
     * proxy's success result.
     */
    public boolean updateMarkedState(TimeFlowIS is) {
        
        return mTimeFlowDB.updateTimeFlowIS(is);
    }
    
    @Override
    public void dataChanged(DataChangedEvent dce) {
        
        // Forwards the same event object to the listeners registered on this manager.
        notifyListeners(dce);
    }
}
