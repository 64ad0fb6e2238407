/*
 * Serves as one shared entry point that owns a moon-calendar, festivals, time-flow item and
 * history manager, hands each call to the matching one and returns its result as is. The single
 * instance is built when the class loads. Its constructor subscribes it to the time-flow item
 * manager, so change events from there are passed on to anyone listening on this object. Only
 * searchByCondition adds logic of its own: a null or empty condition goes to the full listing
 * instead of a search.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.timeflow.common.HistoryRecord;
import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedEvent;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedListener;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedSource;
import com.dordenia.app.timeflow.service.module.FestivalsManager;
import com.dordenia.app.timeflow.service.module.HistoryManager;
import com.dordenia.app.timeflow.service.module.MoonCalendarManager;
import com.dordenia.app.timeflow.service.module.TimeFlowISManager;

import java.util.Date;
import java.util.List;

/**
 * Acts as a listener to receive the item manager's events, and as a source to re-announce them to
 * its own subscribers.
 */
public class TimeFlowBusiness extends DataChangedSource implements
        DataChangedListener {
    private MoonCalendarManager mMoonCalendarMgr;

    private FestivalsManager mFestivalsMgr;

    private TimeFlowISManager mTimeFlowISMgr;

    private HistoryManager mHistoryMgr;

    private static TimeFlowBusiness instance;
    static {
        instance = new TimeFlowBusiness();
    }

    private TimeFlowBusiness() {
        mMoonCalendarMgr = new MoonCalendarManager();
        mFestivalsMgr = new FestivalsManager();
        mTimeFlowISMgr = new TimeFlowISManager();
        mHistoryMgr = new HistoryManager();
        // Without this subscription dataChanged would never run, and listeners on this facade
        // would miss every item change. Only the item manager is subscribed, so only its events
        // are relayed.
        mTimeFlowISMgr.addDataChangedListener(this);
    }

    public static TimeFlowBusiness getInstance() {
        return instance;
    }

    public List<TimeFlowIS> getAllTimeFlowIS() {
        return mTimeFlowISMgr.getAllTimeFlowIS();
    }

    public List<TimeFlowIS> getTimeFlowISByDate(Date start, Date end,
            String label) {
        return mTimeFlowISMgr.getTimeFlowISByDate(start, end, label);
    }

    public List<TimeFlowIS> getVisibleTimeFlowIS(Date start, Date end) {
        return mTimeFlowISMgr.getVisibleTimeFlowIS(start, end);
    }

    public List<TimeFlowIS> getVisibleTimeFlowISByCond(String cond) {
        return mTimeFlowISMgr.getVisibleTimeFlowISByCond(cond);
    }

    public TimeFlowIS getTimeFlowByISID(String isid) {
        return mTimeFlowISMgr.getTimeFlowByISID(isid);
    }

    public List<TimeFlowIS> getTimeFlowsByISID(String isid) {
        return mTimeFlowISMgr.getTimeFlowsByISID(isid);
    }

    public TimeFlowIS getTimeFlowByID(String id) {
        return mTimeFlowISMgr.getTimeFlowByID(id);
    }

    public boolean updateMarkedState(TimeFlowIS tfis) {
        return mTimeFlowISMgr.updateMarkedState(tfis);
    }

    public String getChinaDate(Date date) {
        String result = mMoonCalendarMgr.getChinaDate(date);
        return result;
    }

    public TimeFlowFestivals getRecentFestivals() {
        return mFestivalsMgr.getRecentFestivals();
    }

    public TimeFlowFestivals checkOneDayIsFestivals(Date date) {
        return mFestivalsMgr.checkOneDayIsFestivals(date);
    }

    public String getToday() {
        return mFestivalsMgr.getToday();
    }

    public List<TimeFlowFestivals> getAllFestivals(Date startDate, Date endDate) {
        return mFestivalsMgr.getAllFestivals(startDate, endDate);
    }

    public boolean isLunarFestival(Date date) {
        return mFestivalsMgr.isLunarFestival(date);
    }

    public List<TimeFlowIS> getAllMarkedTimeFlowIS() {
        return mTimeFlowISMgr.getAllMarkedTimeFlowIS();
    }

    public List<TimeFlowIS> getFutureTimeFlowIS(Date endDate) {
        return mTimeFlowISMgr.getFutureTimeFlowIS(endDate);
    }

    @Override
    public void dataChanged(DataChangedEvent dce) {
        // Passes the same event object on unchanged, so subscribers see it exactly as the item
        // manager sent it.
        super.notifyListeners(dce);
    }

    public List<TimeFlowIS> searchByCondition(String condition) {
        // A null or empty condition lists every item instead of searching, so an empty condition
        // yields the same list as getAllTimeFlowIS.
        if (condition == null || condition.equals("")) {
            return getAllTimeFlowIS();
        } else {
            return mTimeFlowISMgr.searchTimeFlowByCondition(condition);
        }

    }

    public List<HistoryRecord> getHistoryRecords(String cond) {
        return mHistoryMgr.getHistoryRecord(cond);
    }

    public String addHistoryRecord(HistoryRecord record) {
        return mHistoryMgr.addHistoryRecord(record);
    }

    public boolean deleteHistoryRecord(String condition) {
        return mHistoryMgr.deleteHistoryRecord(condition);
    }

    public boolean updateHistoryRecord(HistoryRecord record, String condition) {
        return mHistoryMgr.updateHistoryRecord(record, condition);
    }
}
