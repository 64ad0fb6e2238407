package com.dordenia.sysplat.common.tool.date;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具: formats and parses with the patterns the callers pass, adds and subtracts in Calendar fields
 * (Calendar.YEAR, MONTH, DATE, HOUR, MINUTE, ...).
 */
public class OriDate {

    public static Date getDate(long time) {
        return new Date(time);
    }

    /** The date that text stands for in the pattern, or null when it does not read. */
    public static Date getDate(String text, String pattern) {
        if (text == null || pattern == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /** Whether the text is a real date written exactly in the pattern (no 2月30日). */
    public static boolean isValidDate(String text, String pattern) {
        if (text == null || pattern == null) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        return sdf.parse(text, pos) != null && pos.getIndex() == text.length();
    }

    /** The date amount units of the Calendar field later (earlier when amount is negative). */
    public static Date dateAdd(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    public static Date dateAdd(Date date, int field, Integer amount) {
        return dateAdd(date, field, amount.intValue());
    }

    /** The value of the Calendar field in the date (Calendar.MONTH counts from 0). */
    public static int getDatePart(Date date, int field) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(field);
    }

    /**
     * How many whole units of the Calendar field lie from start to end (negative when end is earlier).
     * Years and months count calendar steps; shorter fields count elapsed time.
     */
    public static long dateDiff(Date start, Date end, int field) {
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            Calendar a = Calendar.getInstance();
            a.setTime(start);
            Calendar b = Calendar.getInstance();
            b.setTime(end);
            long months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12L + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
            a.add(Calendar.MONTH, (int) months);
            if (months > 0 && a.after(b)) {
                months--;
            } else if (months < 0 && a.before(b)) {
                months++;
            }
            return field == Calendar.YEAR ? months / 12 : months;
        }
        long ms = end.getTime() - start.getTime();
        switch (field) {
        case Calendar.MILLISECOND:
            return ms;
        case Calendar.SECOND:
            return ms / 1000L;
        case Calendar.MINUTE:
            return ms / 60000L;
        case Calendar.HOUR:
        case Calendar.HOUR_OF_DAY:
            return ms / 3600000L;
        case Calendar.WEEK_OF_YEAR:
        case Calendar.WEEK_OF_MONTH:
            return ms / (7 * 86400000L);
        default:
            return ms / 86400000L;
        }
    }

    /** How many calendar days lie from start to end, the time of day left aside. */
    public static int dateDiffByPureDay(Date start, Date end) {
        ZoneId zone = ZoneId.systemDefault();
        return (int) ChronoUnit.DAYS.between(start.toInstant().atZone(zone).toLocalDate(), end.toInstant().atZone(zone).toLocalDate());
    }

    /** Whether the date is at 00:00:00.000. */
    public static boolean isZeroHour(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0
                && c.get(Calendar.MILLISECOND) == 0;
    }

    /**
     * The share (0..1) of the stretch between a slide bound and the period that lies inside the period
     * [periodStart, periodEnd]: type 0 measures from the front bound to periodEnd, other types from periodStart
     * to the back bound. 1 when nothing of it lies outside.
     */
    public static float calcFrameFactors(Date periodStart, Date periodEnd, Date bound, int type) {
        double s = periodStart.getTime();
        double e = periodEnd.getTime();
        double b = bound.getTime();
        double full;
        double inside;
        if (type == 0) {
            full = e - b;
            inside = e - Math.max(b, s);
        } else {
            full = b - s;
            inside = Math.min(b, e) - s;
        }
        if (full <= 0) {
            return 1f;
        }
        return (float) Math.max(0d, Math.min(1d, inside / full));
    }
    /** The date moved by amount steps of the Calendar field (the ruler's ticks). */
    public static Date getShiftDate(Date date, int field, int amount) {
        return dateAdd(date, field, amount);
    }

    /**
     * How many blocks of number units of the Calendar field lie from begin to date, with the fraction of
     * the last one: months and years by calendar steps, shorter fields by elapsed time.
     */
    public static double calcBlockNumber(Date begin, Date date, int field, int number) {
        if (field == Calendar.YEAR || field == Calendar.MONTH) {
            long whole = dateDiff(begin, date, Calendar.MONTH);
            Date from = dateAdd(begin, Calendar.MONTH, (int) whole);
            Date to = dateAdd(begin, Calendar.MONTH, (int) whole + 1);
            double months = whole + (double) (date.getTime() - from.getTime()) / (to.getTime() - from.getTime());
            return (field == Calendar.YEAR ? months / 12d : months) / number;
        }
        long unit;
        switch (field) {
        case Calendar.MINUTE:
            unit = 60000L;
            break;
        case Calendar.HOUR:
        case Calendar.HOUR_OF_DAY:
            unit = 3600000L;
            break;
        case Calendar.WEEK_OF_YEAR:
        case Calendar.WEEK_OF_MONTH:
            unit = 7 * 86400000L;
            break;
        default:
            unit = 86400000L;
        }
        return (double) (date.getTime() - begin.getTime()) / (unit * number);
    }
}
