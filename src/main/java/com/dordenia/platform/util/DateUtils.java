package com.dordenia.platform.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具 of the data layer: dates as the records write them ("yyyy-MM-dd HH:mm:ss.SSS").
 */
public class DateUtils {
    private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd" };

    /** The date the text stands for in one of the record formats (the longest that reads it whole), or null. */
    public static Date getDate(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        for (String p : PATTERNS) {
            ParsePosition pos = new ParsePosition(0);
            Date d = new SimpleDateFormat(p).parse(t, pos);
            if (d != null && pos.getIndex() == t.length()) {
                return d;
            }
        }
        return null;
    }

    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * How many units of the Calendar field the time from start to end takes, a begun unit counted whole (so a day
     * from 00:00 to 23:59:59.999 counts 1); months and years count calendar steps.
     */
    public static long dateDiff(Date start, Date end, int field) {
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            Calendar a = Calendar.getInstance();
            a.setTime(start);
            Calendar b = Calendar.getInstance();
            b.setTime(end);
            long months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12L + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
            return field == Calendar.YEAR ? (long) (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) : months;
        }
        long unit;
        switch (field) {
        case Calendar.MILLISECOND:
            unit = 1L;
            break;
        case Calendar.SECOND:
            unit = 1000L;
            break;
        case Calendar.MINUTE:
            unit = 60000L;
            break;
        case Calendar.HOUR:
        case Calendar.HOUR_OF_DAY:
            unit = 3600000L;
            break;
        default:
            unit = 86400000L;
        }
        long ms = end.getTime() - start.getTime();
        return ms >= 0 ? (ms + unit - 1) / unit : -((-ms + unit - 1) / unit);
    }
}
