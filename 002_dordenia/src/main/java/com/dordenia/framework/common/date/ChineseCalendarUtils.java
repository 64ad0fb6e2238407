/*
 * Converts between Gregorian dates and lunar dates by building a ChineseCalendar from either side,
 * then reading back its formatted lunar string or its Gregorian Date. Lunar input strings are
 * parsed by lunarTransform into year, month and day numbers, using the static transformMap of
 * Chinese numerals that is filled once at class load. The change methods apply add or set to the
 * calendar before reading the result.
 */
package com.dordenia.framework.common.date;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class ChineseCalendarUtils {

    /**
     * Numeral table shared by monthToNumber and dayToNumber. 初 maps to 0 so it adds nothing to a
     * day sum, and 闰 maps to -1 so a leap month comes out negative after multiplication.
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
        // 闰月以负数表示
        transformMap.put('闰', -1);
    }

    /**
     * 通过公历当前日期获取格式化的农历日期
     *
     * @param date 当前日期
     * @return 农历日期
     */
    public static String solarToLunar(Date date) {
        ChineseCalendar cc = new ChineseCalendar(date);
        return cc.getChineseDateString();
    }

    /**
     * 通过公历获取格式化的农历日期
     *
     * @param calendar 当前日期
     * @return 农历日期
     */
    public static String solarToLunar(Calendar calendar) {
        ChineseCalendar cc = new ChineseCalendar(calendar);
        return cc.getChineseDateString();
    }

    /**
     * 通过公历获取格式化的农历日期
     *
     * @param year  公历年
     * @param month 公历月
     * @param day   公历日
     * @return 农历日期
     */
    public static String solarToLunar(int year, int month, int day) {
        ChineseCalendar cc = new ChineseCalendar(year, month, day);
        return cc.getChineseDateString();
    }

    /**
     * 通过农历日期返回个gregorian日期
     *
     * @param lunar 农历日期字符串
     * @return 公历日期
     */
    public static Date lunarToSolar(String lunar) {
        int[] lunarArr = lunarTransform(lunar);
        // The parsed array goes straight to the boolean constructor as year, month and day, so a
        // leap month reaches it as a negative month number.
        ChineseCalendar cc = new ChineseCalendar(true, lunarArr[0], lunarArr[1], lunarArr[2]);

        return cc.getSimpleGregorianDate();
    }

    public static Date solarChange(Date solar, int field, int num) {
        ChineseCalendar cc = new ChineseCalendar(solar);
        // field and num are passed to ChineseCalendar.add unchanged, and the shifted calendar is
        // then read back as a Gregorian Date.
        cc.add(field, num);
        return cc.getSimpleGregorianDate();
    }

    public static String lunarChange(String lunar, int field, int num) {
        int[] lunarArr = lunarTransform(lunar);
        ChineseCalendar cc = new ChineseCalendar(true, lunarArr[0], lunarArr[1], lunarArr[2]);
        cc.add(field, num);
        return cc.getChineseDateString();
    }

    public static Date lunarChangeToSolar(String lunar, int field, int num) {
        int[] lunarArr = lunarTransform(lunar);
        ChineseCalendar cc = new ChineseCalendar(true, lunarArr[0], lunarArr[1], lunarArr[2]);
        cc.add(field, num);
        return cc.getSimpleGregorianDate();
    }

    /**
     * 获取农历年
     */
    public static int getLunarYear(Date date) {
        ChineseCalendar cc = new ChineseCalendar(date);
        // 801: 农历年字段
        return cc.get(801);

    }

    /**
     * 获取农历月
     */
    public static int getLunarMonth(Date date) {
        ChineseCalendar cc = new ChineseCalendar(date);
        // 802: 农历月字段
        return cc.get(802);
    }

    /**
     * 获取农历日
     */
    public static int getLunarDay(Date date) {
        ChineseCalendar cc = new ChineseCalendar(date);
        // 803: 农历日字段
        return cc.get(803);
    }

    /**
     * 改变农历部分字段
     *
     * @param date 公历日期
     * @param field 字段
     * @param value 字段值
     * @return 公历日期
     */
    public static Date lunarChangeFieldToSolar(Date date, int field, int value) {
        ChineseCalendar cc = new ChineseCalendar(date);
        // The value is written with set on a calendar built from the Gregorian date, and the
        // Gregorian date is read back afterwards.
        cc.set(field, value);
        Date ret = cc.getSimpleGregorianDate();
        return ret;
    }

    /**
     * Expects the form year年month月day, so 2020年闰四月初五 gives {2020, -4, 5}. A string without 年 or 月
     * fails with ArrayIndexOutOfBoundsException, and a non-numeric year fails with
     * NumberFormatException.
     */
    private static int[] lunarTransform(String string) {
        int[] ret = new int[3];
        String[] lunarDate = string.split("年");
        String year = lunarDate[0];
        lunarDate = lunarDate[1].split("月");
        String month = lunarDate[0];
        String day = lunarDate[1];

        ret[0] = new Integer(year);
        ret[1] = monthToNumber(month);
        ret[2] = dayToNumber(day);

        return ret;
    }

    private static int monthToNumber(String string) {
        char[] chars = string.toCharArray();
        int ret = 1;
        // Starts at 1 and multiplies each character's value: 冬 gives 11, 腊 gives 12, and 闰四 gives
        // 1 * -1 * 4 = -4. A character missing from transformMap makes get return null, and
        // unboxing that null throws NullPointerException.
        for(char s : chars) {
            int value = transformMap.get(s);
            ret = ret * value;
        }
        return ret;
    }

    private static int dayToNumber(String string) {
        if(string == null || string.isEmpty()) {
            return 0;
        }
        // Summing would turn 二十 into 2 + 10 = 12 and 三十 into 13, so these two are matched first.
        // trim applies only to this comparison, not to the loop below.
        if(string.trim().equals("二十")) {
            return 20;
        } else if(string.trim().equals("三十")) {
            return 30;
        }
        char[] chars = string.toCharArray();
        // Other days are summed: 初五 is 0 + 5 = 5, 十五 is 10 + 5 = 15, and 廿三 is 20 + 3 = 23. An
        // unknown character throws NullPointerException on unboxing.
        int ret = 0;
        for(char s : chars) {
            int value = transformMap.get(s);
            ret = ret + value;
        }
        return ret;
    }
}
