/*
 * Sorts a date into a contact-list group relative to a reference date: today, yesterday, the day
 * before, a weekday earlier this week, one to three weeks ago, or history. Weeks run Monday to
 * Sunday through a day-number map, and isSameWeek walks back day by day to test membership.
 * getDateMarkType tries this week first, then steps back one Sunday at a time for the older
 * groups.
 */
package com.dordenia.app.channel.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;

public final class ContactDateUtil {

    /**
     * Each label is read from the localized strings once, when the enum class is initialized.
     */
    public enum DateMarkType {
        TODAY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Today")),
        YESTERDAY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Yesterday")),
        DAY_BEFORE_YESTERDAY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_DayBeforeYes")),
        THURSDAY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Thursday")),
        WEDNESDAY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Wednesday")),
        TUESDAY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Tuesday")),
        MONDAY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Monday")),
        LAST_WEEK(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Lastweek")),
        TWO_WEEKS_AGO(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Twoweeksago")),
        THREE_WEEKS_AGO(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_Threeweeksago")),
        HISTORY(UIAdapterUtil.getInstance().getLocalString("Channel_ContactList_DateMarkType_History"));

        private final String typeName;

        private DateMarkType(String typeName) {
            this.typeName = typeName;
        }

        public final String getTypeName() {
            return this.typeName;
        }

        /**
         * Returns the first constant, in declaration order, whose localized label equals the name,
         * or null when none does.
         */
        public static DateMarkType getTypeByName(String typeName) {
            DateMarkType[] values = DateMarkType.values();
            for (DateMarkType dateMarkType : values) {
                if(dateMarkType.getTypeName().equals(typeName)) {
                    return dateMarkType;
                }
            }

            return null;
        }
    }

    /**
     * Renumbers Calendar weekdays so the week runs Monday = 1 to Sunday = 7.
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

    /**
     * Only Monday to Thursday are needed: a same-week date with no name of its own is at least
     * three days older, so it falls on day 7 - 3 = 4 or earlier.
     */
    private static final Map<Integer, DateMarkType> DATE_MARK_TYPE_BY_DAY_OF_WEEK = new HashMap<Integer, DateMarkType>();
    static {
        DATE_MARK_TYPE_BY_DAY_OF_WEEK.put(1, DateMarkType.MONDAY);
        DATE_MARK_TYPE_BY_DAY_OF_WEEK.put(2, DateMarkType.TUESDAY);
        DATE_MARK_TYPE_BY_DAY_OF_WEEK.put(3, DateMarkType.WEDNESDAY);
        DATE_MARK_TYPE_BY_DAY_OF_WEEK.put(4, DateMarkType.THURSDAY);
    }

    private ContactDateUtil() {
    }

    public static DateMarkType getDateMarkType(Calendar current, Calendar distance) {
        if(current==null || distance==null) {
            return null;
        }
        // Dates later than the reference also count as today.
        if(DateUtils.isSameDay(current, distance) || distance.after(current)) {
            return DateMarkType.TODAY;
        } else if(isSameWeek(current, distance)) {
            {
                int dayOfWeekOfCurrent = CALENDAR_DAY_OF_WEEK_MAPPING.get(current.get(Calendar.DAY_OF_WEEK));
                int dayOfWeekOfDisatance = CALENDAR_DAY_OF_WEEK_MAPPING.get(distance.get(Calendar.DAY_OF_WEEK));
                // Example: reference Friday (5) and date Wednesday (3) give 2, the day before
                // yesterday; Thursday reference (4) and Monday (1) give 3, which falls through to
                // MONDAY.
                int difference = dayOfWeekOfCurrent - dayOfWeekOfDisatance;
                if(difference == 1) {
                    return DateMarkType.YESTERDAY;
                } else if(difference == 2) {
                    return DateMarkType.DAY_BEFORE_YESTERDAY;
                } else {
                    return DATE_MARK_TYPE_BY_DAY_OF_WEEK.get(dayOfWeekOfDisatance);
                }
            }
        } else {
            // 先回退到上周日，之后每次再回退一周
            Calendar calCloned = (Calendar) current.clone();
            {
                // Subtracting the reference's own day number lands on the previous Sunday, e.g.
                // Wednesday (3) minus 3 days; isSameWeek from that Sunday then covers the whole
                // prior Monday to Sunday.
                calCloned.add(Calendar.DAY_OF_WEEK, -1 * CALENDAR_DAY_OF_WEEK_MAPPING.get(calCloned.get(Calendar.DAY_OF_WEEK)));
                if(isSameWeek(calCloned, distance)) {
                    return DateMarkType.LAST_WEEK;
                }
            }
            {
                // Another seven days back reaches the Sunday two weeks back, so that week is
                // tested in the same way.
                calCloned.add(Calendar.DAY_OF_WEEK, -7);
                if(isSameWeek(calCloned, distance)) {
                    return DateMarkType.TWO_WEEKS_AGO;
                }
            }
            {
                calCloned.add(Calendar.DAY_OF_WEEK, -7);
                if(isSameWeek(calCloned, distance)) {
                    return DateMarkType.THREE_WEEKS_AGO;
                }
            }
            {
                // Anything before the three earlier weeks is grouped as history.
                return DateMarkType.HISTORY;
            }
        }
    }

    /**
     * Walks back from the reference's day to that week's Monday, comparing calendar days only.
     * Dates later in the same week after the reference are not matched, and the clone keeps the
     * caller's Calendar unchanged.
     */
    private static boolean isSameWeek(Calendar current, Calendar distance) {
        Calendar calCloned = (Calendar) current.clone();
        int dayOfWeek = CALENDAR_DAY_OF_WEEK_MAPPING.get(calCloned.get(Calendar.DAY_OF_WEEK));
        for (int i = dayOfWeek; i >= 1; i--) {
            if(DateUtils.isSameDay(calCloned, distance)) {
                return true;
            }
            calCloned.add(Calendar.DAY_OF_WEEK, -1);
        }

        return false;
    }

}
