/*
 * Holds one festival entry: its solar Date, a lunar date string worked out once when the entry is
 * built, a name, a description and two Boolean flags. No setters are shown, so the fields keep
 * their construction values. compareTo orders entries from the earliest date to the latest, so
 * sorting a list puts earlier festivals first.
 */
package com.dordenia.app.timeflow.common;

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
        // The date is formatted as yyyy-MM-dd and passed to LunarTools.solarTolunar, so a null
        // date throws here. The conversion runs once, and getChineseDate returns the stored
        // result.
        this.chineseDate = LunarTools.solarTolunar(new SimpleDateFormat("yyyy-MM-dd").format(date));
        this.name = name;
        this.description = description;
        this.isWest = isWest;
        this.isLunarFestival = isLunarFestival;
    }

    /**
     * @return the date
     */
    public Date getDate() {
        return date;
    }

    /**
     * @return the chineseDate
     */
    public String getChineseDate() {
        return chineseDate;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the isWest
     */
    public Boolean getIsWest() {
        return isWest;
    }

    /**
     * @return the isLunarFestival
     */
    public Boolean getIsLunarFestival() {
        return isLunarFestival;
    }

    @Override
    public int compareTo(Object o) {

        // The argument must be a TimeFlowFestivals; any other object throws ClassCastException.
        TimeFlowFestivals node = (TimeFlowFestivals) o;

        int result = 0;
        // Entries on the same instant compare as 0. Otherwise this returns 1 when node is earlier
        // than this entry and -2 when node is later. For example, an entry compared with one a day
        // earlier gives 1, so it sorts after that entry.
        if (this.getDate().compareTo(node.getDate()) != 0) {
            result = node.getDate().compareTo(this.getDate()) < 0 ? 1 : -2;
        }

        return result;
    }
}
