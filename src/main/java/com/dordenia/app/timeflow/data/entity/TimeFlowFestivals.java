/*
 * Holds one festival as read-only data, its date, a lunar-date string derived from it, a name, a
 * description and two flags, and orders festivals by date.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.framework.common.date.LunarTools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFlowFestivals implements Comparable {

    private Date date;
    private String chineseDate;
    private String name;
    private String description;
    private Boolean isWest;
    private Boolean isLunarFestival;

    public TimeFlowFestivals(Date date, String name, String description, Boolean isWest, Boolean isLunarFestival) {
        this.date = date;
        // The lunar string is computed once from the date formatted as yyyy-MM-dd; a null date
        // throws here, and the string does not follow later changes to the stored Date.
        this.chineseDate = LunarTools.solarTolunar(new SimpleDateFormat("yyyy-MM-dd").format(date));
        this.name = name;
        this.description = description;
        this.isWest = isWest;
        this.isLunarFestival = isLunarFestival;
    }

    public Date getDate() {
        return date;
    }

    public String getChineseDate() {
        return chineseDate;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getIsWest() {
        return isWest;
    }

    public Boolean getIsLunarFestival() {
        return isLunarFestival;
    }

    /**
     * Casts without checking, so other types throw ClassCastException; returns 0 for equal dates,
     * 1 when this date is later and -2 when earlier, e.g. March 2 against March 1 gives 1, so rely
     * only on the sign.
     */
    @Override
    public int compareTo(Object o) {
        TimeFlowFestivals node = (TimeFlowFestivals) o;
        int result = 0;

        if (this.getDate().compareTo(node.getDate()) != 0) {
            if (node.getDate().compareTo(this.getDate()) < 0) {
                result = 1;
            } else {
                result = -2;
            }
        }
        return result;
    }
}
