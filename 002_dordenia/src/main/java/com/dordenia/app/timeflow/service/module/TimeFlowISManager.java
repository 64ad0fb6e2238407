/*
 * Wraps the shared TimeFlowDBProxy for time-flow items and mostly passes queries straight through.
 * ID lookups are reduced to a single item, and the proxy's change events are forwarded to this
 * object's own listeners. Each new manager subscribes itself to the proxy when it is constructed.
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
    TimeFlowDBProxy mTimeFlowDB;

    public TimeFlowISManager() {
        mTimeFlowDB = TimeFlowDBProxy.getInstance();
        // The class-keyed removal runs before this instance registers, so it can only drop
        // listeners added earlier and never the one added on the next line.
        mTimeFlowDB.removeDateChangeListener(TimeFlowISManager.class);
        mTimeFlowDB.addDataChangedListener(this);
    }

    public List<TimeFlowIS> getAllTimeFlowIS() {
        return mTimeFlowDB.getAllTimeFlowIS();
    }

    public List<TimeFlowIS> getTimeFlowISByDate(Date start, Date end,
            String label) {
        return mTimeFlowDB.getTimeFlowISByDate(start, end, label);
    }

    public TimeFlowIS getTimeFlowByISID(String isid) {
        // Several rows can share an ISID, and only the first one the proxy returns is used. A null
        // or empty result gives null rather than an exception.
        List<TimeFlowIS> tfiss = mTimeFlowDB.getTimeFlowISByISID(isid);
        if (tfiss != null && tfiss.size() > 0) {
            return tfiss.get(0);
        } else {
            return null;
        }
    }

    public List<TimeFlowIS> getTimeFlowsByISID(String isid) {
        return mTimeFlowDB.getTimeFlowISByISID(isid);
    }

    public TimeFlowIS getTimeFlowByID(String id) {
        // Follows the same first-or-null rule as the ISID lookup: an empty match list yields null.
        List<TimeFlowIS> tfiss = mTimeFlowDB.getTimeFlowISByID(id);
        if (tfiss != null && tfiss.size() > 0) {
            return tfiss.get(0);
        } else {
            return null;
        }
    }

    public List<TimeFlowIS> getVisibleTimeFlowIS(Date start, Date end) {
        return mTimeFlowDB.getVisibleTimeFlowIS(start, end);
    }

    public List<TimeFlowIS> getVisibleTimeFlowISByCond(String cond) {
        return mTimeFlowDB.getVisibleTimeFlowISByCond(cond);
    }

    public List<TimeFlowIS> executeSQL() {
        return null;
    }

    public List<TimeFlowIS> searchTimeFlowByCondition(String condition) {
        return mTimeFlowDB.searchTimeFlowISByCondition(condition);
    }

    public boolean updateMarkedState(TimeFlowIS tfis) {
        boolean flag = mTimeFlowDB.updateTimeFlowIS(tfis, true);
        return flag;
    }

    public List<TimeFlowIS> getAllMarkedTimeFlowIS() {
        return mTimeFlowDB.getAllMarkedTimeFlowIS();
    }

    public List<TimeFlowIS> getFutureTimeFlowIS(Date endDate) {
        return mTimeFlowDB.getFutureTimeFlowIS(endDate);
    }

    @Override
    public void dataChanged(DataChangedEvent dce) {
        // Re-announces the proxy's event unchanged, which is how TimeFlowBusiness hears of
        // database changes.
        super.notifyListeners(dce);
    }

}
