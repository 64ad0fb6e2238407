/*
 * Declares what the time-flow client asks of its controller: to-do items by date range or
 * condition, festivals for a range and year, single-day festival checks, and to-do modification.
 */
package com.dordenia.app.timeflow.client.comp.interfaces;

import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.common.TimeFlowIS;

import java.util.Date;
import java.util.List;

public interface TAINController {
    List<TimeFlowIS> doFetchToDoData(Date stDate, Date edDate);
    List<TimeFlowIS> doFetchToDoDataByCond(String condition);
    List<TimeFlowFestivals> doFetchFestivalsDate(Date stDate, Date edDate, int showYear);
    boolean doModifyToDo(OTimeAreaINode oTimeAreaINode);
    TimeFlowFestivals doCheckOneDayIsFestivals(Date date);
    boolean isLunarFestival(Date date);
}
