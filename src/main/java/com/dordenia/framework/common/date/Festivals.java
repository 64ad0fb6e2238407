/*
 * Holds one festival: its Gregorian date, lunar date text, name, description and flags for Western
 * and lunar festivals. Instances order by date.
 */
package com.dordenia.framework.common.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Festivals implements Comparable {

    private Date date;// 公历日期
    private String chineseDate;// 农历日期
    private String name;// 节日名称
    private String description;// 节日描述
    private Boolean isWest;// 是否是西方节日
    private Boolean isLunarFestival;// 是否是农历节日

    public Festivals(Date date, String name, String description, Boolean isWest, Boolean isLunarFestival) {

        this(date, "", name, description, isWest, isLunarFestival);
        // The lunar text can only be filled in after the delegating this(...) call, so "" is
        // passed first and then replaced with LunarTools' conversion of the date formatted as
        // yyyy-MM-dd in the default time zone.
        chineseDate = LunarTools.solarTolunar(new SimpleDateFormat("yyyy-MM-dd").format(date));
    }

    public Festivals(Date date, String chineseDate, String name, String description, Boolean isWest, Boolean isLunarFestival) {

        this.date = date;
        this.chineseDate = chineseDate;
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

    @Override
    public int compareTo(Object o) {

        Festivals node = (Festivals) o;
        int result = 0;
        if (getDate().compareTo(node.getDate()) != 0) {
            // Equal dates give 0, a later date than node gives 1 and an earlier one gives -2, so
            // sorting is ascending by date. A non-Festivals argument throws ClassCastException and
            // a null date throws NullPointerException.
            result = node.getDate().compareTo(getDate()) < 0 ? 1 : -2;
        }
        return result;
    }
}
