/*
 * Converts between Gregorian dates and Chinese lunar dates by building a ChineseCalendar for each
 * call and reading its text, date or numeric fields. Lunar input arrives as text such as
 * "2012年正月十二" and is turned into integers first: lunarTransform splits it into year, month and day
 * text, then monthToNumber and dayToNumber map each character through transformMap. Shifting
 * methods call add on the same calendar before reading the result. No state persists between calls
 * apart from the fixed lookup table.
 */
package com.dordenia.framework.common.date;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 农历工具类
 *
 */
public final class ChineseCalendarUtils {

    /**
     * Character values shared by the month and day parsers; '闰' maps to -1 so that a leap-month
     * prefix makes the parsed month negative, while '初' maps to 0 so that a day prefix adds
     * nothing.
     */
    private static final Map<Character, Integer> transformMap = new HashMap<Character, Integer>();

    static {
        transformMap.put('正', 1);
        transformMap.put('一', 1);
        transformMap.put('二', 2);
        transformMap.put('三', 3);
        transformMap.put('四', 4);
        transformMap.put('五', 5);
        transformMap.put('六', 6);
        transformMap.put('七', 7);
        transformMap.put('八', 8);
        transformMap.put('九', 9);
        transformMap.put('十', 10);
        transformMap.put('初', 0);
        transformMap.put('廿', 20);
        transformMap.put('冬', 11);
        transformMap.put('腊', 12);
        transformMap.put('闰', -1);
    }

    /**
     *
     * 通过公历日期，返回农历中文日期（例如二月初一）
     *
     * @param date
     * @return
     */
    public static String getChineseMonthAndDay(Date date) {

        ChineseCalendar cc = new ChineseCalendar(date);
        return cc.getChineseMonthAndDay();
    }

    /**
     *
     * 通过公历日期，返回农历中文日期（例如二零一二年年二月初一）
     *
     * @param date
     * @return
     */
    public static String solarToLunar(Date date) {

        ChineseCalendar cc = new ChineseCalendar(date);
        return cc.getChineseDateString();
    }

    /**
     *
     * 通过公历日期，返回农历中文日期（例如二零一二年年二月初一）
     *
     * @param calendar
     * @return
     */
    public static String solarToLunar(Calendar calendar) {

        ChineseCalendar cc = new ChineseCalendar(calendar);
        return cc.getChineseDateString();
    }

    /**
     *
     * 通过公历日期，返回农历中文日期（例如二零一二年年二月初一）
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static String solarToLunar(int year, int month, int day) {

        ChineseCalendar cc = new ChineseCalendar(year, month, day);
        return cc.getChineseDateString();
    }

    /**
     *
     * 通过农历日期字符串，返回公历日期 例如：2012年二月初一
     *
     * @param lunar
     * @return
     */
    public static Date lunarToSolar(String lunar) {

        int[] lunarArr = lunarTransform(lunar);
        // The parsed array always has three entries, year, month and day, and a negative month
        // passes a leap month on to the calendar unchanged.
        ChineseCalendar cc = new ChineseCalendar(true, lunarArr[0], lunarArr[1], lunarArr[2]);
        return cc.getSimpleGregorianDate();
    }

    /**
     *
     * 公历日期按指定字段向前/后推移后的日期
     *
     * @param solar
     * @param field
     * @param num
     * @return
     */
    public static Date solarChange(Date solar, int field, int num) {

        ChineseCalendar cc = new ChineseCalendar(solar);
        // The meaning of field and the direction of num are defined by ChineseCalendar.add; a
        // negative num moves backwards.
        cc.add(field, num);
        return cc.getSimpleGregorianDate();
    }

    /**
     *
     * 农历日期按指定字段向前/后推移后的农历日期
     *
     * @param lunar
     * @param field
     * @param num
     * @return
     */
    public static String lunarChange(String lunar, int field, int num) {

        int[] lunarArr = lunarTransform(lunar);
        ChineseCalendar cc = new ChineseCalendar(true, lunarArr[0], lunarArr[1], lunarArr[2]);
        cc.add(field, num);
        return cc.getChineseDateString();
    }

    /**
     *
     * 农历日期按指定字段向前/后推移后的公历日期
     *
     * @param lunar
     * @param field
     * @param num
     * @return
     */
    public static Date lunarChangeToSolar(String lunar, int field, int num) {

        int[] lunarArr = lunarTransform(lunar);
        ChineseCalendar cc = new ChineseCalendar(true, lunarArr[0], lunarArr[1], lunarArr[2]);
        cc.add(field, num);
        return cc.getSimpleGregorianDate();
    }

    /**
     *
     * 返回公历日期对应的农历年
     *
     * @param date
     * @return
     */
    public static int getLunarYear(Date date) {

        ChineseCalendar cc = new ChineseCalendar(date);
        return cc.get(801);
    }

    /**
     *
     * 返回公历日期对应的农历月
     *
     * @param date
     * @return
     */
    public static int getLunarMonth(Date date) {

        ChineseCalendar cc = new ChineseCalendar(date);
        return cc.get(802);
    }

    /**
     *
     * 返回公历日期对应的农历日
     *
     * @param date
     * @return
     */
    public static int getLunarDay(Date date) {

        ChineseCalendar cc = new ChineseCalendar(date);
        return cc.get(803);
    }

    /**
     *
     * 将原日期的年、月、日期农历字段设为新值，生成新的公历日期，保留原时间部分
     *
     * @param date
     * @param field
     * @param value
     * @return
     */
    public static Date lunarChangeFieldToSolar(Date date, int field, int value) {

        ChineseCalendar cc = new ChineseCalendar(date);
        // The new value is set on the lunar view, so for example setting a lunar field on a date
        // at 14:30 yields the Gregorian day that matches the changed lunar date.
        cc.set(field, value);

        Date ret = cc.getSimpleGregorianDate();

        // The hour, minute, second and millisecond of the input are copied onto the computed day,
        // so only the date part changes; both calendars use the default time zone.
        Calendar oldCal = Calendar.getInstance();
        oldCal.setTime(date);

        Calendar cal = Calendar.getInstance();
        cal.setTime(ret);
        cal.set(Calendar.HOUR_OF_DAY, oldCal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, oldCal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, oldCal.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, oldCal.get(Calendar.MILLISECOND));
        return cal.getTime();
    }

    /**
     *
     * 农历中文日期转换成阿拉伯数字
     * 如：2012年正月十二，
     *
     * @param string
     * @return []: int[0]：年, int[1]：阿拉伯数字月,int[2]：阿拉伯数字天
     */
    private static int[] lunarTransform(String string) {
        int[] ret = new int[3];

        // "2012年闰四月初八" splits into "2012" and "闰四月初八", then into "闰四" and "初八". Text without "年"
        // or "月" leaves too few parts and throws ArrayIndexOutOfBoundsException.
        String[] lunarDate = string.split("年");

        String year = lunarDate[0];
        lunarDate = lunarDate[1].split("月");
        String month = lunarDate[0];
        String day = lunarDate[1];

        // The year must be written in Arabic digits; "二零一二" throws NumberFormatException.
        ret[0] = new Integer(year);
        ret[1] = monthToNumber(month);
        ret[2] = dayToNumber(day);

        return ret;
    }

    /**
     * Returns the product of the mapped values, except that a value following 十 is added: "正" gives
     * 1, "十一" gives 11, "冬" gives 11 and "腊" gives 12. A
     * character missing from transformMap unboxes null and throws NullPointerException.
     */
    private static int monthToNumber(String string) {
        char[] chars = string.toCharArray();
        int ret = 1;

        // Leap months come out negative: "闰二" gives 1·-1 = -1, then -1·2 = -2. "闰十一" gives -1,
        // then -10, then -10 + -1 = -11.
        for (char s : chars) {
            int a = transformMap.get(s);
            if (Math.abs(ret) == 10) {
                ret += ret > 0 ? a : -a;
            } else {
                ret *= a;
            }
        }

        return ret;
    }

    private static int dayToNumber(String string) {

        // Other day text is a plain sum of its characters: "初一" gives 0 + 1 = 1, "十五" gives 10 + 5
        // = 15, "廿三" gives 20 + 3 = 23. Any character outside transformMap, including spaces,
        // unboxes null and throws NullPointerException.
        if (string == null || string.isEmpty()) {
            return 0;
        }
        // These two are special cases because the sum would be wrong: "二十" would give 2 + 10 = 12
        // and "三十" would give 13.
        if (string.trim().equals("二十")) {
            return 20;
        }
        if (string.trim().equals("三十")) {
            return 30;
        }
        char[] chars = string.toCharArray();
        int ret = 0;
        for (char s : chars) {
            int a = transformMap.get(s);
            ret += a;
        }

        return ret;
    }
}
