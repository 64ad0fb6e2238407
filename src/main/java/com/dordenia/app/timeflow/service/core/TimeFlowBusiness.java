/*
 * Answers lunar-date, festival and time-card queries by handing each call, with its arguments
 * unchanged, to one of three managers held in fields and returning that manager's result as is.
 * None of the query methods add checks, caching or conversion, so null handling and ranges are the
 * managers' own. Change events take the reverse path: the time-card manager calls dataChanged,
 * which hands the event to this object's listeners through the inherited notifyListeners.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedEvent;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedListener;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedSource;
import com.dordenia.app.timeflow.service.core.FestivalsManager;
import com.dordenia.app.timeflow.service.module.MoonCalendarManager;
import com.dordenia.app.timeflow.service.module.TimeFlowISManager;

import java.util.Date;
import java.util.List;

/**
 * Facade over the moon-calendar, festival and time-card managers. It also passes data-changed
 * events from the time-card manager on to its own listeners.
 */
public class TimeFlowBusiness extends DataChangedSource implements DataChangedListener {
    
    private MoonCalendarManager  mMoonCalendarMgr = new MoonCalendarManager();
    
    /**
     * Obtained through getInstance rather than constructed here, unlike the other two managers,
     * which each instance builds itself.
     */
    private FestivalsManager     mFestivalsMgr     = FestivalsManager.getInstance();
    
    /**
     * The constructor registers this object on it, which is the link that lets its change events
     * reach dataChanged.
     */
    private TimeFlowISManager    mTimeFlowISMgr    = new TimeFlowISManager();
    
    public TimeFlowBusiness() {
        
        // This completes the chain from the shared database proxy through TimeFlowISManager to
        // listeners of this object. Each new instance builds its own manager, which adds another
        // listener to the shared proxy.
        mTimeFlowISMgr.addDataChangedListener(this);
    }
    
    public List<TimeFlowIS> getAllTimeFlowIS() {
        
        return mTimeFlowISMgr.getAllTimeFlowIS();
    }
    
    public List<TimeFlowIS> getTimeFlowISByDate(Date startTime, Date endTime, String labelAddress) {
        
        return mTimeFlowISMgr.getTimeFlowISByDate(startTime, endTime, labelAddress);
    }
    
    public List<TimeFlowIS> getVisibleTimeFlowIS(Date startTime, Date endTime) {
        
        return mTimeFlowISMgr.getVisibleTimeFlowIS(startTime, endTime);
    }
    
    public List<TimeFlowIS> getVisibleTimeFlowISByCond(String condition) {
        
        return mTimeFlowISMgr.getVisibleTimeFlowISByCond(condition);
    }
    
    public TimeFlowIS getTimeFlowByISID(String iSID) {
        
        return mTimeFlowISMgr.getTimeFlowByISID(iSID);
    }
    
    public TimeFlowIS getTimeFlowByID(String iD) {
        
        return mTimeFlowISMgr.getTimeFlowByID(iD);
    }
    
    /**
     * The boolean comes straight from the manager; this layer neither retries nor fires an event
     * of its own.
     */
    public boolean updateMarkedState(TimeFlowIS is) {
        
        return mTimeFlowISMgr.updateMarkedState(is);
    }
    
    public String getChinaDate(Date date) {
        
        return mMoonCalendarMgr.getChinaDate(date);
    }
    
    public TimeFlowFestivals getRecentFestivals() {
        
        return mFestivalsMgr.getRecentFestivals();
    }
    
    public TimeFlowFestivals checkOneDayIsFestivals(Date tag) {
        
        return mFestivalsMgr.checkOneDayIsFestivals(tag);
    }
    
    public String getToday() {
        
        return mFestivalsMgr.getToday();
    }
    
    /**
     * Both bounds go to the festival manager as given; whether they are inclusive is decided
     * there.
     */
    public List<TimeFlowFestivals> getAllFestivals(Date startTime, Date endTime) {
        
        return mFestivalsMgr.getAllFestivals(startTime, endTime);
    }
    
    public boolean isLunarFestival(Date date) {
        
        return mFestivalsMgr.isLunarFestival(date);
    }
    
    @Override
    public void dataChanged(DataChangedEvent dce) {
        
        // Sends on the same event object it received rather than building a new one.
        notifyListeners(dce);
    }
    
}
