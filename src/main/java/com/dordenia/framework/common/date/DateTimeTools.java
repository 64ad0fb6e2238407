/*
 * Shared, lazily created object that answers two questions about a Gregorian date. Its formatted
 * lunar string comes from ChineseCalendarUtils, and its festival comes from the FestivalsManager
 * this object owns.
 */
package com.dordenia.framework.common.date;

import java.util.Date;

public class DateTimeTools {

    private FestivalsManager festivalsManager = new FestivalsManager();
    private LunarCalendar lunarCalendar = new LunarCalendar();
    private static DateTimeTools dateTimeTools = null;

    /**
     * synchronized ensures concurrent first calls create only one instance, and later calls return
     * the stored one.
     */
    public static synchronized DateTimeTools getInstance() {
        if (dateTimeTools == null) {
            dateTimeTools = new DateTimeTools();

        }
        return dateTimeTools;
    }

    /**
     * 获取格式化阴历显示
     *
     * @param dateTime 公历日期
     * @return 农历日期
     */
    public String getFormatLunarString(Date dateTime) {
        String showDateString = "";

        showDateString = ChineseCalendarUtils.solarToLunar(dateTime);
        return showDateString;
    }

    /**
     * 获取某天的节日对象
     *
     * @param dateTime 需要获取节日的日期
     * @return Festivals
     */
    public Festivals fetchFestival(Date dateTime) {
        Festivals f = null;
        // The two boolean flags are fixed here, so callers of fetchFestival cannot choose other
        // lookup options.
        f = festivalsManager.getFestival(dateTime, true, false);
        return f;
    }

}
