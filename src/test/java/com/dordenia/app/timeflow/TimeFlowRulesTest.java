/*
 * Checks the date rules behind the time line without starting any service: how TFCycleUtil expands
 * a repeating card into dated occurrences, how LunarTools names lunar days and places solar terms,
 * and which days the festival manager marks. The cycle helper prints each occurrence to the
 * minute, so a whole expansion can be compared as one list of strings. The last test changes the
 * default locale and restores it in a finally block.
 */
package com.dordenia.app.timeflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.service.core.FestivalsManager;
import com.dordenia.app.timeflow.service.util.TFCycleUtil;
import com.dordenia.framework.common.date.LunarTools;

/** The rules the time line rests on: repeating cards, lunar dates, solar terms and festivals. */
class TimeFlowRulesTest {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Used both to parse a card's start and to print each occurrence, so seconds and milliseconds
     * never enter the compared strings.
     */
    private static final SimpleDateFormat MINUTE = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Expands a card whose first occurrence is info and which repeats by cycleId, up to deadline;
     * the 2000 anchor and the trailing 0, 0 and null arguments are the same in every call.
     */
    private static List<String> cycle(String info, int cycleId, String deadline) throws Exception {
        List<Date> dates = TFCycleUtil.calcAllCycleTime(MINUTE.parse(info), DAY.parse("2000-01-01"), cycleId,
                DAY.parse(deadline), 0, 0, null);
        List<String> out = new ArrayList<>();
        for (Date d : dates) {
            out.add(MINUTE.format(d));
        }
        return out;
    }

    @Test
    void repeatingCardsExpandByDayMonthAndYearUpToTheirDeadline() throws Exception {
        // Cycle id 2 steps one day at a time: from the 30th of January to a deadline of the 2nd of
        // February gives four entries, and the deadline day itself is included.
        assertEquals(List.of("2025-01-30 09:00", "2025-01-31 09:00", "2025-02-01 09:00", "2025-02-02 09:00"),
                cycle("2025-01-30 09:00", 2, "2025-02-02"));
        // the 31st falls on the last day of the shorter months
        assertEquals(List.of("2025-01-31 09:00", "2025-02-28 09:00", "2025-03-31 09:00", "2025-04-30 09:00",
                "2025-05-31 09:00"), cycle("2025-01-31 09:00", 5, "2025-05-31"));
        // Cycle id 8 steps a year: the 29th of February falls back to the 28th in common years and
        // returns to the 29th in 2028, which the deadline of the 1st of March 2028 takes in.
        assertEquals(List.of("2024-02-29 08:00", "2025-02-28 08:00", "2026-02-28 08:00", "2027-02-28 08:00",
                "2028-02-29 08:00"), cycle("2024-02-29 08:00", 8, "2028-03-01"));
        // a card that does not repeat, or repeats without end, has no list
        assertNull(TFCycleUtil.calcAllCycleTime(new Date(), new Date(0), 1, new Date(), 0, 0, null));
        // A repeating id with a null deadline also yields null, so callers must handle null rather
        // than an empty list.
        assertNull(TFCycleUtil.calcAllCycleTime(new Date(), new Date(0), 2, null, 0, 0, null));
    }

    @Test
    void lunarDatesSolarTermsAndFestivalsFallOnTheirDays() throws Exception {
        assertEquals("正月初一", LunarTools.solarTolunar("2025-01-29"));
        assertEquals("腊月三十", LunarTools.solarTolunar("2024-02-09"));
        assertEquals("闰六月初一", LunarTools.solarTolunar("2025-07-25"));
        // An impossible date, the 30th of February, gives an empty string rather than an
        // exception.
        assertEquals("", LunarTools.solarTolunar("2025-02-30"));
        // sTerm takes a year and a term index and returns the day of the month on which that term
        // falls.
        assertEquals(4, LunarTools.sTerm(2025, 6)); // 清明 on April 4th
        assertEquals(21, LunarTools.sTerm(2025, 23)); // 冬至 on December 21st

        List<TimeFlowFestivals> festivals = FestivalsManager.getInstance().getAllFestivals(DAY.parse("2025-01-01"),
                DAY.parse("2025-12-31"));
        // Keyed by day, so a later festival on the same day overwrites an earlier one; the checks
        // only require the stored name to contain the festival's word.
        Map<String, String> byDay = new HashMap<>();
        for (TimeFlowFestivals f : festivals) {
            byDay.put(DAY.format(f.getDate()), f.getName());
        }
        assertTrue(byDay.get("2025-01-29").contains("春节"));
        assertTrue(byDay.get("2025-10-06").contains("中秋节"));
        assertTrue(byDay.get("2025-10-01").contains("国庆节"));
        assertTrue(byDay.get("2025-04-04").contains("清明"));
        assertTrue(byDay.get("2025-12-21").contains("冬至"));
        assertTrue(byDay.get("2025-05-11").contains("母亲节"));
        assertTrue(byDay.get("2025-12-25").contains("圣诞节"));
        assertFalse(byDay.containsKey("2025-03-03"));
        // The 31st of May 2025 counts as a lunar festival; the 1st of May does not.
        assertTrue(FestivalsManager.getInstance().isLunarFestival(DAY.parse("2025-05-31"))); // 端午节
        assertFalse(FestivalsManager.getInstance().isLunarFestival(DAY.parse("2025-05-01")));
    }

    @Test
    void aDailyCardAtMidnightStopsAtTheEndOfItsWindow() throws Exception {
        // the window of a running daily card ends at the midnight after 30 days from now, whatever
        // the clock's milliseconds
        List<Date> dates = new ArrayList<>();
        Date now = new Date();
        TFCycleUtil.calcCycleTime(dates, DAY.parse("2000-01-01"), now, 0, false, 2, null, 0, 0, null);
        // The expected last entry is the calendar day of now plus MONTH_SCOPE at 00:00; printing
        // to the minute ignores the clock's seconds and milliseconds.
        assertEquals(DAY.format(new Date(now.getTime() + TFCycleUtil.MONTH_SCOPE)) + " 00:00",
                MINUTE.format(dates.get(dates.size() - 1)));
    }

    @Test
    void weekdayFestivalsAreFoundWhereTheWeekStartsOnMonday() throws Exception {
        // Locale.UK makes Monday the first day of the week for calendars created after this call.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.UK);
        try {
            assertTrue(new com.dordenia.framework.common.date.FestivalsManager()
                    .getFestival(DAY.parse("2025-05-11"), false, false).getName().contains("母亲节"));
        } finally {
            // Restoring the default keeps the changed locale from reaching other tests in the same
            // JVM.
            Locale.setDefault(locale);
        }
    }
}
