package com.dordenia.framework.common.date;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 对象封装显示节日的实体内容
 *
 */
public class Festivals implements Comparable {
    /**
     * 公历日期
     */
    private Date date = null;
    /**
     * 公历转化为农历字符串
     */
    private String chineseDate = null;
    /**
     * 节假名称
     */
    private String name = null;
    /**
     * 节假描述
     */
    private String description = null;
    /**
     * 是否是外国的节假
     */
    private Boolean isWest = null;
    /**
     * 是否是阴历节假
     */
    private Boolean isLunarFestival = null;

    /**
     * @param date 公历日期
     * @param name 节假名字称
     * @param description 描述
     * @param isWest 是否是西方节假日
     * @param isLunarFestival 是否阴历节假日
     */
    public Festivals(Date date, String name, String description, Boolean isWest, Boolean isLunarFestival) {
        // The delegation has to run first. It sets chineseDate to "", and the next line replaces
        // it with the LunarTools result for the date as yyyy-MM-dd in the JVM default time zone.
        // The date must not be null.
        this(date, "", name, description, isWest, isLunarFestival);
        // A new SimpleDateFormat is built per call because that class is not thread-safe to share.
        this.chineseDate = LunarTools.solarTolunar(new SimpleDateFormat("yyyy-MM-dd").format(date));
    }

    /**
     * @param date 公历日期
     * @param chineseDate 农历日期字符串
     * @param name 节假名字称
     * @param description 描述
     * @param isWest 是否是西方节假日
     * @param isLunarFestival 是否阴历节假日
     */
    public Festivals(Date date, String chineseDate, String name, String description, Boolean isWest,
            Boolean isLunarFestival) {
        this.date = date;
        this.chineseDate = chineseDate;
        this.name = name;
        this.description = description;
        this.isWest = isWest;
        this.isLunarFestival = isLunarFestival;
    }

    /**
     * @return return the date
     */
    public Date getDate() {
        return date;
    }

    /**
     * @return return the chineseDate
     */
    public String getChineseDate() {
        return chineseDate;
    }

    /**
     * @return return the festival name
     */
    public String getName() {
        return name;
    }

    /**
     * @return return the festival description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return return the true-false
     */
    public Boolean getIsWest() {
        return isWest;
    }

    /**
     * @return return the true-false for LunarFestival
     */
    public Boolean getIsLunarFestival() {
        return isLunarFestival;
    }

    /**
     * 比较两个节日对象的公历日期
     *
     * @param o 节假日对象
     * @return int
     */
    @Override
    public int compareTo(Object o) {
        // Orders by date only. It returns 1 when this is later, -2 when earlier, and 0 for the
        // same instant even when names differ, so callers should test the sign, not the value. A
        // non-Festivals argument throws ClassCastException, and a null date throws
        // NullPointerException.
        Festivals node = (Festivals) o;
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
