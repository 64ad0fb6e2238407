/*
 * Describes one named time period for a popup menu, with start and end dates and an enable flag
 * that starts false when built by createItem. Both date getters return text built with the pattern
 * yyyy/MM/dd.
 */
package com.dordenia.framework.widget.basic.element;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeperiodPopupMenuItem extends BaseItem {
    String tpName;
    Date startTime;
    Date endTime;
    /**
     * Each item has its own formatter, because SimpleDateFormat keeps mutable state between calls.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    Boolean enable;

    /**
     * Fields are assigned directly, without the setters; enable is set explicitly because the
     * Boolean field would otherwise stay null.
     */
    public static TimeperiodPopupMenuItem createItem(String tp, Date ts, Date te) {
        TimeperiodPopupMenuItem ret = new TimeperiodPopupMenuItem();
        ret.tpName = tp;
        ret.startTime = ts;
        ret.endTime = te;
        ret.enable = false;
        return ret;
    }

    public Boolean isEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public String getEndTime() {
        return sdf.format(endTime);
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return sdf.format(startTime);
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getTpName() {
        return tpName;
    }

    public void setTpName(String tpName) {
        this.tpName = tpName;
    }
}
