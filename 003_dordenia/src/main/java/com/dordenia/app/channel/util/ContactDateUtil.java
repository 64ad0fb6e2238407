/*
 * Sorts a date into a relative label for the contact list, such as today, yesterday, a weekday of
 * this week, one to three weeks ago, or history. Weeks run Monday to Sunday, using the
 * Monday-based numbers 1 to 7 from the first map. isSameWeek checks whether a date lies between
 * the Monday of a reference day's week and that day. getDateMarkType uses it first for the current
 * week, then for the Sundays that end each of the three previous weeks.
 */
package com.dordenia.app.channel.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;

public final class ContactDateUtil {

    /**
     * Converts Calendar's day constants, which put Sunday first, into Monday-based numbers, with
     * Monday as 1 and Sunday as 7.
     */
    private static final Map<Integer, Integer> CALENDAR_DAY_OF_WEEK_MAPPING = new HashMap<Integer, Integer>();

    static {
        CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.MONDAY, 1);
        CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.TUESDAY, 2);
        CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.WEDNESDAY, 3);
        CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.THURSDAY, 4);
        CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.FRIDAY, 5);
        CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.SATURDAY, 6);
        CALENDAR_DAY_OF_WEEK_MAPPING.put(Calendar.SUNDAY, 7);
    }

    private ContactDateUtil() {
    }

    public static DateMarkType getDateMarkType(Date date) {
        final Calendar today = Calendar.getInstance();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        
        if (today == null || calendar == null) {
            return null;
        }

        // Any date later than now also counts as today.
        if (DateUtils.isSameDay(today, calendar) || calendar.after(today)) {
            return DateMarkType.TODAY;
        } else if (isSameWeek(today, calendar)) {
            final int todayDayOfWeek = CALENDAR_DAY_OF_WEEK_MAPPING.get(today.get(Calendar.DAY_OF_WEEK));
            final int dayOfWeek = CALENDAR_DAY_OF_WEEK_MAPPING.get(calendar.get(Calendar.DAY_OF_WEEK));
            // Only past days of the current week reach this point, and today itself was handled
            // above, so the interval is at least 1. For example, if today is Friday (5) and the
            // date is Tuesday (2), the interval is 3, so the weekday label is used.
            final int interval = todayDayOfWeek - dayOfWeek;
            if (interval == 1)
                return DateMarkType.YESTERDAY;
            if (interval == 2)
                return DateMarkType.DAY_BEFORE_YESTERDAY;
            // With interval 3 or more, the day number is at most 7 - 3 = 4. That is why the lookup
            // map needs only Monday to Thursday.
            return DATE_MARK_TYPE_BY_DAY_OF_WEEK.get(dayOfWeek);
        } else {
            // Going back by today's own Monday-based number lands on last week's Sunday. For
            // example, Wednesday (3) minus 3 days gives the previous Sunday, and a Sunday check
            // walks back over that whole week.
            final Calendar lastWeek = (Calendar) today.clone();
            lastWeek.add(Calendar.DAY_OF_WEEK,
                    -1 * CALENDAR_DAY_OF_WEEK_MAPPING.get(lastWeek.get(Calendar.DAY_OF_WEEK)));

            if (isSameWeek(lastWeek, calendar))
                return DateMarkType.LAST_WEEK;

            // Each further step of 7 days moves to the Sunday that ends the week before.
            lastWeek.add(Calendar.DAY_OF_WEEK, -7);
            if (isSameWeek(lastWeek, calendar))
                return DateMarkType.TWO_WEEKS_AGO;

            lastWeek.add(Calendar.DAY_OF_WEEK, -7);
            if (isSameWeek(lastWeek, calendar))
                return DateMarkType.THREE_WEEKS_AGO;
            return DateMarkType.HISTORY;
        }
    }

    private static boolean isSameWeek(Calendar today, Calendar calendar) {
        int todayDayOfWeek;
        Calendar cloneToday = (Calendar) today.clone();
        // The loop runs this many times, once for each day from the reference day back to Monday.
        // For a Sunday (7) that covers seven days, and for a Monday (1) only the day itself.
        todayDayOfWeek = CALENDAR_DAY_OF_WEEK_MAPPING.get(cloneToday.get(Calendar.DAY_OF_WEEK));

        for (int i = todayDayOfWeek; i >= 1; i--) {
            if (DateUtils.isSameDay(cloneToday, calendar))
                return true;
            cloneToday.add(Calendar.DAY_OF_WEEK, -1);
        }
        return false;
    }

    /**
     * Each label is looked up from localized strings when the enum is first used, so typeName
     * holds display text, not a key.
     */
    public enum DateMarkType {

        TODAY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Today")), 
        YESTERDAY(UIAdapterUtil.getInstance().getLocalString(
                "Channel_ContactList_DateMarkType_Yesterday")), DAY_BEFORE_YESTERDAY(UIAdapterUtil.getInstance()
                .getLocalString("Channel_ContactList_DateMarkType_DayBeforeYes")), 
        THURSDAY(UIAdapterUtil.getInstance()
                .getLocalString("Channel_ContactList_DateMarkType_Thursday")), WEDNESDAY(UIAdapterUtil.getInstance()
                .getLocalString("Channel_ContactList_DateMarkType_Wednesday")), TUESDAY(UIAdapterUtil.getInstance()
                .getLocalString("Channel_ContactList_DateMarkType_Tuesday")), MONDAY(UIAdapterUtil.getInstance()
                .getLocalString("Channel_ContactList_DateMarkType_Monday")), LAST_WEEK(UIAdapterUtil.getInstance()
                .getLocalString("Channel_ContactList_DateMarkType_Lastweek")), TWO_WEEKS_AGO(UIAdapterUtil
                .getInstance().getLocalString("Channel_ContactList_DateMarkType_Twoweeksago")), THREE_WEEKS_AGO(
                UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Threeweeksago")), 
                HISTORY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_History"));

        private final String typeName;

        private DateMarkType(String name) {
            this.typeName = name;
        }

        /**
         * Reverse lookup by the localized display text. It returns null when no label matches,
         * including for null input.
         */
        public static DateMarkType getTypeByName(String typeName) {
            for (DateMarkType type : DateMarkType.values()) {
                if (type.getTypeName().equals(typeName)) {
                    return type;
                }
            }
            return null;
        }

        public final String getTypeName() {
            return typeName;
        }
    }

    // keyed by the Monday-based day numbers of CALENDAR_DAY_OF_WEEK_MAPPING
    private static final Map<Integer, DateMarkType> DATE_MARK_TYPE_BY_DAY_OF_WEEK = new HashMap<Integer, DateMarkType>();
    static {
        // Only Monday to Thursday are mapped, because later days of the current week are always
        // covered by today, yesterday or the day before yesterday.
        DATE_MARK_TYPE_BY_DAY_OF_WEEK.put(1, DateMarkType.MONDAY);
        DATE_MARK_TYPE_BY_DAY_OF_WEEK.put(2, DateMarkType.TUESDAY);
        DATE_MARK_TYPE_BY_DAY_OF_WEEK.put(3, DateMarkType.WEDNESDAY);
        DATE_MARK_TYPE_BY_DAY_OF_WEEK.put(4, DateMarkType.THURSDAY);
    }
}
