/*
 * Describes one festival day and is not changed after construction. The lunar date text is
 * computed once in the constructor from the solar date, and instances sort by that solar date.
 */
package com.dordenia.app.timeflow.data.entity;

import com.dordenia.framework.common.date.LunarTools;

import java.text.SimpleDateFormat;
import java.util.Date;

/*******************************************************************************************************************
 * 节日信息
 *****************************************************************************************************************
 */
public class TimeFlowFestivals implements Comparable {

    private Date date;// 节日公历的日期
    private String chineseDate;// 对应的农历日期
    private String name;
    private String description;
    private Boolean isWest;// 是否为西方节日
    private Boolean isLunarFestival;// 是否为农历节日

    public TimeFlowFestivals(Date date, String name, String description, Boolean isWest, Boolean isLunarFestival) {
        super();
        this.date = date;
        // The date is first formatted as yyyy-MM-dd because LunarTools.solarTolunar takes a
        // string; a null date fails here, so callers must supply one.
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
     * Orders by ascending date: a later date than the other's returns 1, an earlier one returns -2
     * and an equal one returns 0, and sorting uses only the sign. Passing an object of any other
     * class fails at the cast.
     */
    @Override
    public int compareTo(Object o) {
        TimeFlowFestivals node = (TimeFlowFestivals)o;
        int result =0;
        if(this.getDate().compareTo(node.getDate())!=0){
            result = node.getDate().compareTo(this.getDate())<0?1:-2;
        }
        return result;
    }
}
