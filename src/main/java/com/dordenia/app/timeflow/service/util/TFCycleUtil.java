/*
 * Turns a repeat rule into concrete dates. The rule is either a preset cycleId or the custom
 * cycleId 11 with type, freq and a comma list in selection. Each of the three public methods maps
 * the rule the same way to a Calendar field, a step size and a normalized type, and parses
 * selection into a sorted int array. It then hands off to a day, week, month or year helper.
 * calcCycleTime and calcAllCycleTime step forward from the anchor time and keep dates strictly
 * after beginTime and strictly before an exclusive end, which is midnight after the limiting day.
 * calcMainCardTime steps back from an edited start time to the first point not after a given main
 * time, then snaps that point to the first selected weekday, day or month.
 */
package com.dordenia.app.timeflow.service.util;

import com.dordenia.platform.util.log.OriLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 循环日期工具类
 */
public class TFCycleUtil {
    /**
     * 一个月（30天）毫秒数
     */
    public static final long MONTH_SCOPE = 30 * 24 * 60 * 60 * 1000l;
    /**
     * 一年（365天）毫秒数
     */
    public static final long YEAR_SCOPE = 365 * 24 * 60 * 60 * 1000l;

    /**
     * 半年毫秒数
     */
    public static final long HALF_YEAR_SCOPE = 15768000000L;

    /**
     * 根据循环规则计算出循环日期 true 需要创建循环至deadline
     * @param list 输出的循环日期列表
     * @param infoTime 起始时间(包括时间)
     * @param beginTime 开始时间(开始补卡)
     * @param count 生成循环的数量
     * @param selectMore 当需要补充数据时，是否选多些列表
     * @param cycleId 循环ID
     * @param deadline 截止时间(包括时间)
     * @param type 循环类型(自定义时：1-天，2-周，3-月，4-年)
     * @param freq 步频(自定义时)
     * @param selection 星期，月份，天数集合，用逗号分隔(自定义时)
     * @return true 需要创建循环至deadline
     */
    public static boolean calcCycleTime(List<Date> list, Date infoTime, Date beginTime,
            int count,boolean selectMore, int cycleId, Date deadline, int type, int freq,
            String selection) {
        // Becomes the return value. It is set to true when the deadline falls inside the lookahead
        // window, and also when a positive count could not be filled within the bounds.
        boolean lWhile = false;
        // 是否限定数量
        boolean bCount = count>0;
        // Copy of the requested count, compared with the final list size. The helpers get count by
        // value, so their decrements never reach it.
        int sum = count;
        if (list == null) {
            list = new ArrayList<>();
        } else {
            // A list passed in is emptied first, so afterwards it holds only the dates from this
            // call.
            list.clear();
        }

        // 0-不重复
        if (cycleId == 1) {
            // The list has already been cleared, so a no-repeat rule leaves it empty and still
            // reports true.
            return true;
        }

        // 步频
        int amount = 0;
        // 递增字段
        int calendarField = 0;
        // 查询范围
        long scope = 0;
        // 1-每天，每天1步频
        if (cycleId == 2)
        {
            // 日频率
            amount = 1;
            // 日期增加
            calendarField = Calendar.DAY_OF_MONTH;
            // 查询范围一个月
            scope = MONTH_SCOPE;
            // 重置type类型
            type = 1;
        }
        // 2-每周，星期几，每周1步频
        else if (cycleId == 3)
        {
            // 周频率
            calendarField = Calendar.DAY_OF_MONTH;
            // Weekly steps are seven days added on DAY_OF_MONTH. Calendar.add carries the overflow
            // into the next month and year.
            amount = 1 * 7;
            // HALF_YEAR_SCOPE is 182.5 days in milliseconds, half of YEAR_SCOPE. YEAR_SCOPE and
            // MONTH_SCOPE get the long suffix on their last factor, so the final multiply by 1000
            // is done in long and cannot overflow int.
            scope = HALF_YEAR_SCOPE;
            type = 2;
            // Weekly presets keep a single weekday from 1 to 7. A comma list fails to parse inside
            // calcSelectionInWeek, which then falls back to the weekday of infoTime.
            selection = "" + calcSelectionInWeek(infoTime, selection);
        }
        // 3-每两周，星期几，每两周1步频
        else if (cycleId == 4)
        {
            // 周频率
            calendarField = Calendar.DAY_OF_MONTH;
            // Every-two-weeks uses a 14-day step and a one-year window, so the window still covers
            // many occurrences.
            amount = 2 * 7;
            scope = YEAR_SCOPE;
            type = 2;
            selection = "" + calcSelectionInWeek(infoTime, selection);
        }
        // 4-每月，天数，每月步频1
        else if (cycleId == 5)
        {
            // 月频率
            amount = 1;
            // Monthly presets step the MONTH field by 1, 3 or 6. The day within the month comes
            // from the selection, not from the step.
            calendarField = Calendar.MONTH;
            scope = YEAR_SCOPE;
            type = 3;
            // Reduced to a single day of month from 1 to 31, or to the day of infoTime when the
            // given value is blank, bad or out of range.
            selection = "" + calcSelectionInMonth(infoTime, selection);
        }
        // 5-每季度，天数，每季度步频1
        else if (cycleId == 6)
        {
            // Quarterly is a three-month step with the same single-day selection as monthly.
            amount = 3;
            calendarField = Calendar.MONTH;
            scope = YEAR_SCOPE;
            type = 3;
            selection = "" + calcSelectionInMonth(infoTime, selection);
        }
        // 6-每半年，天数，每半年步频1
        else if (cycleId == 7)
        {
            // 月频率
            amount = 6;
            // Half-yearly is a six-month step.
            calendarField = Calendar.MONTH;
            scope = YEAR_SCOPE;
            type = 3;
            selection = "" + calcSelectionInMonth(infoTime, selection);
        }
        // 7-每年，月份，每年步频1
        else if (cycleId == 8)
        {
            // 年频率
            amount = 1;
            // Yearly steps the YEAR field. Its selection is one month from 1 to 12, and the day
            // comes from infoTime.
            calendarField = Calendar.YEAR;
            scope = YEAR_SCOPE;
            type = 4;
            // 自定义输入是(1-12)月份
            selection = "" + calcSelectionInYear(infoTime, selection);
        }
        // 8(9)-每工作日，周，每周1步频
        else if (cycleId == 9 || cycleId == 10)
        {
            // 周
            calendarField = Calendar.DAY_OF_MONTH;
            // Weekday presets step one week, and each week expands into every selected weekday.
            amount = 1 * 7;
            scope = MONTH_SCOPE;
            type = 2;
            // 每工作日
            if (cycleId == 9)
            {
                // Cycle 9 forces Monday to Friday. Cycle 10 keeps the caller's selection
                // untouched, so it may list several weekdays.
                selection = "1,2,3,4,5";
            }
        }
        // 9-自定义，用type
        else if (cycleId == 11)
        {
            // 自定义的天数每freq 天
            if (type == 1)
            {
                // 日频率
                calendarField = Calendar.DAY_OF_MONTH;
                // Custom daily rule: one occurrence every freq days, and the selection is not
                // used.
                amount = freq;
                // 查询范围一个月
                scope = MONTH_SCOPE;
            }
            // 自定义的星期
            else if (type == 2)
            {
                // 周频率
                calendarField = Calendar.DAY_OF_MONTH;
                // Custom weekly rule: blocks of freq weeks, each expanded into the selected
                // weekdays. The window is half a year.
                amount = freq * 7;
                scope = HALF_YEAR_SCOPE;
            }
            // 自定义的日期每freq月
            else if (type == 3)
            {
                // 月频率
                calendarField = Calendar.MONTH;
                amount = freq;
                scope = YEAR_SCOPE;
            }
            // 自定义的月份每freq年
            else if (type == 4)
            {
                // 年频率
                calendarField = Calendar.YEAR;
                amount = freq;
                scope = YEAR_SCOPE;
            }
            else
            {
                // Unknown custom type: logs the error and returns false, with the list already
                // cleared.
                OriLog.getLogger(TFCycleUtil.class)
                        .error("calCardStartTimes parameter error! type =" + type);
                return false;
            }

        }
        else
        {
            // Unknown cycleId: same handling, an error log and false with an empty list.
            OriLog.getLogger(TFCycleUtil.class)
                    .error("calCardStartTimes parameter error! cycleId =" + cycleId);
            return false;
        }

        Date scopeTime = null;
        // 初始化循环补充的endTime
        Date endTime = null;
        Date currTime = new Date();
        // The window is measured from the later of now and infoTime. A past anchor still yields
        // dates up to one window beyond the current moment.
        if (infoTime.before(currTime))
        {
            endTime = new Date(currTime.getTime() + scope);
        }
        else
        {
            endTime = new Date(infoTime.getTime() + scope);
        }

        Calendar rangeCal = Calendar.getInstance() ;
        rangeCal.setTime(endTime);
        // Rounds up to midnight after the computed day, so every time on that day stays before
        // endTime. Example: 15:30 on the 12th becomes 00:00:00.000 on the 13th.
        rangeCal.set(rangeCal.get(Calendar.YEAR),rangeCal.get(Calendar.MONTH) , rangeCal.get(Calendar.DAY_OF_MONTH)+1,0, 0, 0);
        rangeCal.set(Calendar.MILLISECOND, 0);
        endTime = rangeCal.getTime();

        Date newDeadline =null;
        // newDeadline is midnight after the deadline day, so occurrences on the deadline day
        // itself count. It stays null when there is no deadline.
        if (deadline != null)
        {
            rangeCal.setTime(deadline);
            rangeCal.set(rangeCal.get(Calendar.YEAR),rangeCal.get(Calendar.MONTH) , rangeCal.get(Calendar.DAY_OF_MONTH)+1,0, 0, 0);
            newDeadline = rangeCal.getTime();

            // The raw deadline is compared with the rounded window end. Example: the window ends
            // at midnight starting the 13th and the deadline is 18:00 on the 5th; generation then
            // stops at midnight starting the 6th and the method will report true.
            if (deadline.before(endTime))
            {
                lWhile = true;

                // 截止时间在范围内，循环至截止时间
                endTime = newDeadline;
            }
        }

        // Snapshot of the effective window end, taken before a count may replace endTime. With
        // selectMore, the helpers extend to this time once count dates are found.
        scopeTime =(Date)endTime.clone();

        // 大于0 时，添加个完成后截止
        if(count>0){
            // With a positive count, the bound becomes the day after the deadline. Without a
            // deadline the bound is null, which the helpers treat as unbounded, so the count alone
            // ends generation.
            endTime = newDeadline ;
        }


        // 循环添加
        int[] selectArr = null;
        // Entries are parsed as they are, without trimming, so a non-numeric or space-padded entry
        // throws NumberFormatException out of this method.
        if (selection != null && !selection.trim().isEmpty())
        {
            String[] selects = selection.split(",");
            selectArr = new int[selects.length];
            for (int i = 0; i < selects.length; i++)
            {
                selectArr[i] = new Integer(selects[i]);
            }
            // Ascending order lets the month and year helpers stop at the first date past the end.
            // Later entries of the same period could only be later.
            Arrays.sort(selectArr);
        }
       List<Date> tmpList ;
        // Dispatches on the normalized type. The day helper takes no selection, and the other
        // three read selectArr.
        if (type == 1)
        {
            // 日频率
            tmpList = calcCustomDay(infoTime, beginTime, endTime, count, selectMore,calendarField, amount,scopeTime);
            list.addAll(tmpList);
        }
        else if (type == 2)
        {
            tmpList = calcCustomWeek(infoTime, beginTime, endTime, selectArr,count, selectMore, calendarField, amount ,scopeTime);
            list.addAll(tmpList);
        }
        else if (type == 3)
        {
            tmpList = calcCustomMonth(infoTime, beginTime, endTime, selectArr,count, selectMore, calendarField, amount,scopeTime);
            list.addAll(tmpList);

        }
        else if (type == 4)
        {
            tmpList = calcCustomYear(infoTime, beginTime, endTime, selectArr,count, selectMore, calendarField, amount,scopeTime);
            list.addAll(tmpList);
        }

        // The requested count was not reached inside the bounds. Example: count 10 but only 4
        // dates fit before the deadline, so true is returned.
        if(bCount && sum > list.size()){
            lWhile = true;
        }


        return lWhile;
    }

    /**
     * Produces infoTime + n·amount for n = 0, 1, 2 and so on, keeping infoTime's time of day. A
     * date is kept only if it is after beginTime. The loop stops at endTime, or after count kept
     * dates. With selectMore, reaching the count moves endTime to scopeTime instead, and the loop
     * continues to the window end.
     */
    private static List<Date> calcCustomDay(Date infoTime, Date beginTime, Date endTime, int count,boolean selectMore, int calendarField,
            int amount,Date scopeTime)
    {
        List<Date> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(infoTime);
        boolean bCount = count>0;
        int number = 0;
        // The end is exclusive, and a null endTime means no end. In that case only the count
        // branch can return.
        while (endTime == null || cal.getTime().before(endTime))
        {
            // 晚于起始补卡日期
            if (cal.getTime().after(beginTime))
            {
                list.add(cal.getTime());
                if(bCount){
                    count--;
                }
                if( bCount && count<=0){
                    if(selectMore){
                        // Once count is reached, selectMore widens or narrows the end to the
                        // window snapshot. If that time has already passed, the next loop check
                        // ends the loop.
                        endTime = scopeTime;
                    }else{
                        return list;
                    }
                }
            }
            number++;
            // Each date is recomputed from the anchor rather than added onto the previous one, so
            // the nth date is exactly n·amount fields away.
            cal.setTime(infoTime);
            cal.add(calendarField, number * amount);
        }
        return list;

    }

    /**
     * Works in blocks that start at startTime and advance by amount days. Within a block, each
     * selected weekday becomes an offset of 0 to 6 days from the anchor's weekday. The same
     * beginTime filter, count and selectMore handling as the daily helper apply. Example: anchor
     * on Wednesday (3) and selection {1,5} give offsets {2,5}, which fall on Friday and then the
     * following Monday.
     */
    private static List<Date> calcCustomWeek(Date startTime, Date beginTime, Date endTime,
            int[] selectArr,  int count, boolean selectMore, int calendarField,
            int amount, Date scopeTime)
    {

        boolean bCount = count>0;
        List<Date> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        calendar.setTime(startTime);
        cal.setTime(startTime);
        Date nextStart = startTime;

        // 初始化每周星期对应的天数
        int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1; // java的DAY_OF_WEEK是按周日--周六为1-7的
        // Converts Calendar's Sunday-first 1 to 7 into Monday = 1 up to Sunday = 7, the numbering
        // the selection uses.
        if (weekDay == 0)
        {
            weekDay = 7; // 星期天为7
        }

        // 与选中的星期和今天的差距
        int[] days = new int[selectArr.length];
        int day = 0;
        for (int i = 0; i < selectArr.length; i++)
        {
            int nextWeekDay = selectArr[i];
            // Forward distance to the selected weekday. When the selected day comes earlier in the
            // week, it wraps to the next week. Example: weekDay 5 and selection 2 give 7 − 5 + 2 =
            // 4.
            if (nextWeekDay >= weekDay)
            {
                day = nextWeekDay - weekDay;
            }
            else
            {
                day = 7 - weekDay + nextWeekDay;
            }
            days[i] = day;

        }
        // Offsets are sorted so dates in a block ascend. The first date at or past endTime can
        // then end the whole search.
        Arrays.sort(days);

        flag:
        while (true)
        {
            for(int i = 0; i < days.length; i++){
                cal.setTime(nextStart);
                // A day of month plus the offset may pass the month length. The lenient Calendar
                // rolls it into the next month: the 30th plus 5 in a 31-day month becomes the 4th.
                cal.set(calendarField, cal.get(calendarField) + days[i]);

                if (endTime == null || cal.getTime().before(endTime))
                {
                    // 晚于起始补卡日期
                    if (cal.getTime().after(beginTime))
                    {
                        list.add(cal.getTime());
                        if(bCount){
                            count--;
                        }
                        if( bCount && count<=0){
                            if(selectMore){
                                endTime = scopeTime;
                            }else{
                                break flag;
                            }
                        }

                    }
                } else {
                    // With a positive step, every date after this one is later still, so the outer
                    // loop ends here.
                    break flag;
                }
            }

            // calendar carries only the block start, separate from cal. The offsets are then
            // always applied to a clean block start and never accumulate.
            calendar.add(calendarField, amount);
            nextStart = calendar.getTime();
        }

        return list;
    }

    /**
     * For each period month starting at startTime's month, places a date on each selected day of
     * month, keeping startTime's time of day. A selected day equal to or past the month length
     * becomes the last day, and only once per month. Example: {15,30,31} in a 28-day February
     * gives the 15th and the 28th, and 31 is skipped.
     */
    private static List<Date> calcCustomMonth(Date startTime, Date beginTime,
            Date endTime, int[] selectArr, int count, boolean selectMore, int calendarField, int amount,
            Date scopeTime)
    {

        boolean bCount = count>0;
        List<Date> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        int number = 0;

        flag:
        while (true)
        {
            // Month length of the period being filled. The 1-based month is passed because
            // getDaysOfMonth expects that numbering.
            int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);

            // 是否已使用过当月最后一天
            boolean hasLastDay = false;
            // Entries are sorted ascending when parsed, because the loop stops at the first date
            // that is not before endTime.
            for (int i = 0; i < selectArr.length; i++) {
                int day = selectArr[i];

                // 如果日期大于月份的天数
                if (day >= daysOfMonth)
                {
                    if (hasLastDay)
                    {
                        continue;
                    }
                    else
                    {
                        hasLastDay = true;
                        day = daysOfMonth;
                    }
                }
                // Only the day changes. The year, month and time of day stay as this period's
                // anchor set them.
                cal.set(Calendar.DATE, day);

                if (endTime == null || cal.getTime().before(endTime))
                {
                    // 晚于起始补卡日期
                    if (cal.getTime().after(beginTime))
                    {
                        list.add(cal.getTime());
                        if(bCount){
                            count--;
                        }
                        if( bCount && count<=0){
                            if(selectMore){
                                endTime = scopeTime;
                            }else{
                                break flag;
                            }
                        }
                    }
                } else {
                    // A date at or past endTime ends the search. Because entries ascend, no later
                    // entry in this month could qualify.
                    break flag;
                }
            }

            number++;
            // The next period is recomputed from startTime. A day clamp by Calendar.add, such as
            // the 31st moving into a 30-day month, does no harm, because the loop above sets the
            // day again anyway.
            cal.setTime(startTime);
            cal.add(calendarField, number * amount);
        }

        return list;
    }

    /**
     * For each period year, places one date in each selected month from 1 to 12. The day is
     * startTime's day of month, clamped to that month's length. Example: an anchor on the 31st and
     * month 2 in a non-leap year give the 28th. The bounds, count and selectMore rules match the
     * other helpers.
     */
    private static List<Date> calcCustomYear(Date startTime, Date beginTime,
            Date endTime, int[] selectArr, int count,boolean selectMore, int calendarField, int amount,
            Date scopeTime)
    {

        boolean bCount = count > 0 ;
        List<Date> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        calendar.setTime(startTime);
        cal.setTime(startTime);
        int number = 0;

        flag: while(true)
        {

            for (int i = 0; i < selectArr.length; i++)
            {
                int month = selectArr[i];
                // The length comes from the period's year, so February gets 29 days in leap years.
                int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), month);
                // calendar is never moved, so this is always the anchor's day of month.
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // 如果日期大于月份的天数
                if (day >= daysOfMonth)
                {
                    day = daysOfMonth;
                }

                // Calendar months are 0-based, hence month − 1. The time of day from startTime is
                // kept.
                cal.set(cal.get(Calendar.YEAR), month - 1, day);

                if (endTime == null || cal.getTime().before(endTime))
                {
                    // 晚于起始补卡日期
                    if (cal.getTime().after(beginTime))
                    {
                        list.add(cal.getTime());
                        if(bCount){
                            count--;
                        }
                        if( bCount && count<=0){
                            if(selectMore){
                                endTime = scopeTime;
                            }else{
                                break flag;
                            }
                        }
                    }
                } else {
                    break flag;
                }
            }
            number++;
            cal.setTime(startTime);
            // Moves to startTime plus number·amount years, so the year read on the next pass is
            // the next period's.
            cal.add(calendarField, number * amount);

        }
        return list;
    }

    /**
     * 获取对应月份的天数
     * @param year 年份
     * @param month 月份
     * @return 获取对应月份的天数
     */
    private static int getDaysOfMonth(int year, int month)
    {
        Calendar c = Calendar.getInstance();
        // Day 0 of the 0-based month index month rolls back to the last day of the month before
        // it. With a 1-based month that is the requested month. Example: month 2 in a leap year
        // sets March day 0, which is February 29, giving 29.
        c.set(year, month, 0); // 输入类型为int类型
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 如果是第一次创建时，没有星期几时设置
     * @param date 对应当前时间 yyy-mm-dd
     * @param oldSelection 之前星期
     * @return 返回星期几(1-7)
     */
    private static int calcSelectionInWeek(Date date, String oldSelection)
    {

        // Accepts exactly one integer from 1 to 7. A comma list, other text or an out-of-range
        // value is logged and falls through to the date's weekday. A null or blank value falls
        // through without a log.
        if (oldSelection != null && !oldSelection.trim().isEmpty())
        {
            try
            {
                int intVal = Integer.parseInt(oldSelection);

                if (intVal >= 1 && intVal <= 7)
                {
                    return intVal;
                }
            }
            catch (NumberFormatException e)
            {
                OriLog.getLogger(TFCycleUtil.class).error(OriLog.logStack(e));
            }

            // Reached both after a parse failure and after an out-of-range number.
            OriLog.getLogger(TFCycleUtil.class).error("cycle is error! week cycle but selection is wrong!");
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1; // java的DAY_OF_WEEK是按周日--周六为1-7的
        // Maps Sunday from 0 to 7 so the result follows Monday = 1 up to Sunday = 7.
        if (weekDay == 0)
        {
            weekDay = 7; // 星期天为7
        }

        return weekDay;
    }

    /**
     * 每月的第几天
     * @param date 对应当前时间 yyy-mm-dd
     * @param oldSelection 每月的具体第几天
     * @return 返回每月的第几天(1-31)
     */
    private static int calcSelectionInMonth(Date date, String oldSelection)
    {
        // Accepts one integer from 1 to 31. Anything else falls back to the date's day of month,
        // and a non-blank value is logged as an error first.
        if (oldSelection != null && !oldSelection.trim().isEmpty())
        {
            try
            {
                int intVal = Integer.parseInt(oldSelection);
                if (intVal >= 1 && intVal <= 31)
                {
                    return intVal;
                }
            }
            catch (NumberFormatException e)
            {
                OriLog.getLogger(TFCycleUtil.class).error(OriLog.logStack(e));
            }
            OriLog.getLogger(TFCycleUtil.class)
                    .error("cycle is error! month cycle but selection is wrong!");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Fallback: the day of month of the given date, already 1-based.
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Accepts one month from 1 to 12. A null, blank, bad or out-of-range value falls back to the
     * date's month, and a non-blank one is logged first.
     */
    private static int calcSelectionInYear(Date date, String oldSelection)
    {
        if (oldSelection != null && !oldSelection.trim().isEmpty())
        {
            try
            {
                int intVal = Integer.parseInt(oldSelection);
                if (intVal >= 1 && intVal <= 12)
                {
                    return intVal;
                }
            }
            catch (NumberFormatException e)
            {
                OriLog.getLogger(TFCycleUtil.class).error(OriLog.logStack(e));
            }
            OriLog.getLogger(TFCycleUtil.class)
                    .error("cycle is error! year cycle but selection is wrong!");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is 0-based, so 1 is added to return 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     *  计算截止时间前的所有循环日期
     * @param infoTime 起始时间(包括时间)
     * @param beginTime 开始时间(开始补卡)
     * @param cycleId 循环ID
     * @param deadline 截止时间(包括时间)
     * @param type 循环类型(自定义时：1-天，2-周，3-月，4-年)
     * @param freq 步频(自定义时)
     * @param selection 星期，月份，天数集合，用逗号分隔(自定义时)
     * @return 循环日期列表，不重复、无截止时间或参数错误时为null
     */
    public static List<Date> calcAllCycleTime(Date infoTime, Date beginTime,int cycleId, Date deadline, int type,
            int freq, String selection) {
        // Has no count and no lookahead window. Every occurrence after beginTime up to the end of
        // the deadline day is produced. Null is returned for a no-repeat rule, a missing deadline
        // or an unknown cycleId or custom type. Otherwise a list comes back, possibly empty.
        List<Date> list = new ArrayList<>();
        // 0-不重复
        if (cycleId == 1) {
            // A no-repeat rule has no series, so null rather than an empty list.
            return null;
        }

        if (deadline == null ) {
            // Without a deadline there is no upper bound to stop the unbounded helpers, so null is
            // returned.
            return null;
        }

        // 步频
        int amount = 0;
        // 递增字段
        int calendarField = 0;

        // 1-每天，每天1步频
        if (cycleId == 2)
        {
            // 日频率
            amount = 1;
            // 日期增加
            calendarField = Calendar.DAY_OF_MONTH;
            // 重置type类型
            type = 1;
        }
        // 2-每周，星期几，每周1步频
        else if (cycleId == 3)
        {
            // 周频率
            calendarField = Calendar.DAY_OF_MONTH;
            amount = 1 * 7;
            type = 2;
            selection = "" + calcSelectionInWeek(infoTime, selection);
        }
        // 3-每两周，星期几，每两周1步频
        else if (cycleId == 4)
        {
            // 周频率
            calendarField = Calendar.DAY_OF_MONTH;
            amount = 2 * 7;
            type = 2;
            selection = "" + calcSelectionInWeek(infoTime, selection);
        }
        // 4-每月，天数，每月步频1
        else if (cycleId == 5)
        {
            // 月频率
            amount = 1;
            calendarField = Calendar.MONTH;
            type = 3;
            selection = "" + calcSelectionInMonth(infoTime, selection);
        }
        // 5-每季度，天数，每季度步频1
        else if (cycleId == 6)
        {
            amount = 3;
            calendarField = Calendar.MONTH;
            type = 3;
            selection = "" + calcSelectionInMonth(infoTime, selection);
        }
        // 6-每半年，天数，每半年步频1
        else if (cycleId == 7)
        {
            // 月频率
            amount = 6;
            calendarField = Calendar.MONTH;
            type = 3;
            selection = "" + calcSelectionInMonth(infoTime, selection);
        }
        // 7-每年，月份，每年步频1
        else if (cycleId == 8)
        {
            // 年频率
            amount = 1;
            calendarField = Calendar.YEAR;
            type = 4;
            // 自定义输入是(1-12)月份
            selection = "" + calcSelectionInYear(infoTime, selection);
        }
        // 8(9)-每工作日，周，每周1步频
        else if (cycleId == 9 || cycleId == 10)
        {
            // 周
            calendarField = Calendar.DAY_OF_MONTH;
            amount = 1 * 7;
            type = 2;
            // 每工作日
            if (cycleId == 9)
            {
                selection = "1,2,3,4,5";
            }
        }
        // 9-自定义，用type
        else if (cycleId == 11)
        {
            // 自定义的天数每freq 天
            if (type == 1)
            {
                // 日频率
                calendarField = Calendar.DAY_OF_MONTH;
                amount = freq;
            }
            // 自定义的星期
            else if (type == 2)
            {
                // 周频率
                calendarField = Calendar.DAY_OF_MONTH;
                amount = freq * 7;
            }
            // 自定义的日期每freq月
            else if (type == 3)
            {
                // 月频率
                calendarField = Calendar.MONTH;
                amount = freq;
            }
            // 自定义的月份每freq年
            else if (type == 4)
            {
                // 年频率
                calendarField = Calendar.YEAR;
                amount = freq;
            }
            else
            {
                return null;
            }

        }
        else
        {
            return null;
        }

        // 循环添加
        Calendar rangeCal = Calendar.getInstance() ;
        rangeCal.setTime(deadline);
        // The exclusive end is midnight after the deadline day, so every occurrence on the
        // deadline day is included.
        rangeCal.set(rangeCal.get(Calendar.YEAR),rangeCal.get(Calendar.MONTH) , rangeCal.get(Calendar.DAY_OF_MONTH)+1,0, 0, 0);
        Date endTime = rangeCal.getTime();

        int[] selectArr = null;
        if (selection != null && !selection.trim().isEmpty())
        {
            String[] selects = selection.split(",");
            selectArr = new int[selects.length];
            for (int i = 0; i < selects.length; i++)
            {
                selectArr[i] = new Integer(selects[i]);
            }
            Arrays.sort(selectArr);
        }
        List<Date> tmpList ;
        // Uses the overloads without count. Their results are bounded only by endTime.
        if (type == 1)
        {
            // 日频率
            tmpList = calcCustomDay(infoTime, beginTime, endTime, calendarField, amount);
            list.addAll(tmpList);
        }
        else if (type == 2)
        {
            tmpList = calcCustomWeek(infoTime, beginTime, endTime, selectArr, calendarField, amount );
            list.addAll(tmpList);
        }
        else if (type == 3)
        {
            tmpList = calcCustomMonth(infoTime, beginTime, endTime, selectArr, calendarField, amount);
            list.addAll(tmpList);

        }
        else if (type == 4)
        {
            tmpList = calcCustomYear(infoTime, beginTime, endTime, selectArr, calendarField, amount);
            list.addAll(tmpList);
        }

        return list;
    }

    /**
     * Same stepping as the counted daily helper: the anchor plus n·amount, kept when after
     * beginTime, until endTime (exclusive).
     */
    private static List<Date> calcCustomDay(Date infoTime, Date beginTime, Date endTime, int calendarField,
            int amount)
    {
        List<Date> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(infoTime);
        int number = 0;
        while (endTime == null || cal.getTime().before(endTime))
        {
            // 晚于起始补卡日期
            if (cal.getTime().after(beginTime))
            {
                list.add(cal.getTime());
            }
            number++;
            cal.setTime(infoTime);
            cal.add(calendarField, number * amount);
        }
        return list;

    }

    /**
     * Same block and offset logic as the counted weekly helper, without count or selectMore. Only
     * endTime ends the loop.
     */
    private static List<Date> calcCustomWeek(Date startTime, Date beginTime,  Date endTime,
            int[] selectArr, int calendarField, int amount )
    {
        List<Date> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        calendar.setTime(startTime);
        cal.setTime(startTime);
        Date nextStart = startTime;

        // 初始化每周星期对应的天数
        int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1; // java的DAY_OF_WEEK是按周日--周六为1-7的
        if (weekDay == 0)
        {
            weekDay = 7; // 星期天为7
        }

        // 与选中的星期和今天的差距
        int[] days = new int[selectArr.length];
        int day = 0;
        for (int i = 0; i < selectArr.length; i++)
        {
            int nextWeekDay = selectArr[i];
            if (nextWeekDay >= weekDay)
            {
                day = nextWeekDay - weekDay;
            }
            else
            {
                day = 7 - weekDay + nextWeekDay;
            }
            days[i] = day;

        }
        // Sorted so the first date past endTime can end the loop.
        Arrays.sort(days);

        flag:
        while (true)
        {
            for(int i = 0; i < days.length; i++){
                cal.setTime(nextStart);
                cal.set(calendarField, cal.get(calendarField) + days[i]);

                if (endTime == null || cal.getTime().before(endTime))
                {
                    // 晚于起始补卡日期
                    if (cal.getTime().after(beginTime))
                    {
                        list.add(cal.getTime());
                    }
                } else {
                    break flag;
                }
            }
            // Advances only the block start, so the offsets are applied afresh to each block.
            calendar.add(calendarField, amount);
            nextStart = calendar.getTime();
        }

        return list;
    }

    /**
     * Same per-month placement and last-day clamp as the counted monthly helper, bounded only by
     * endTime.
     */
    private static List<Date> calcCustomMonth(Date startTime, Date beginTime,
            Date endTime, int[] selectArr, int calendarField, int amount)
    {

        List<Date> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        int number = 0;
        flag:
        while (true)
        {
            int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);

            // 是否已使用过当月最后一天
            boolean hasLastDay = false;
            for (int i = 0; i < selectArr.length; i++) {
                int day = selectArr[i];

                // 如果日期大于月份的天数
                if (day >= daysOfMonth)
                {
                    if (hasLastDay)
                    {
                        continue;
                    }
                    else
                    {
                        hasLastDay = true;
                        day = daysOfMonth;
                    }
                }
                // Sets the day within the current period month, keeping its year, month and time
                // of day.
                cal.set(Calendar.DATE, day);

                if (endTime == null || cal.getTime().before(endTime))
                {
                    // 晚于起始补卡日期
                    if (cal.getTime().after(beginTime))
                    {
                        list.add(cal.getTime());
                    }
                } else {
                    break flag;
                }
            }

            number++;
            cal.setTime(startTime);
            cal.add(calendarField, number * amount);
        }

        return list;
    }

    /**
     * Same per-year placement as the counted yearly helper, with startTime's day clamped to each
     * month, bounded only by endTime.
     */
    private static List<Date> calcCustomYear(Date startTime, Date beginTime,
            Date endTime, int[] selectArr, int calendarField, int amount)
    {

        List<Date> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        calendar.setTime(startTime);
        cal.setTime(startTime);
        int number = 0;

        flag: while(true)
        {

            for (int i = 0; i < selectArr.length; i++)
            {
                int month = selectArr[i];
                int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), month);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // 如果日期大于月份的天数
                if (day >= daysOfMonth)
                {
                    day = daysOfMonth;
                }

                // Calendar months are 0-based, hence month − 1.
                cal.set(cal.get(Calendar.YEAR), month - 1, day);

                if (endTime == null || cal.getTime().before(endTime))
                {
                    // 晚于起始补卡日期
                    if (cal.getTime().after(beginTime))
                    {
                        list.add(cal.getTime());
                    }
                } else {
                    break flag;
                }
            }
            number++;
            cal.setTime(startTime);
            cal.add(calendarField, number * amount);

        }
        return list;

    }


    /**
     * 根据循环规则计算出修改后主流程项目家日期
     * @param editCardStart 所编辑循环开始时间
     * @param tempMainTime  原主流程项目加的一个重复时间
     * @param cycleId 循环ID
     * @param type 循环类型(自定义时：1-天，2-周，3-月，4-年)
     * @param freq 步频(自定义时)
     * @param selection 星期，月份，天数集合，用逗号分隔(自定义时)
     * @return 修改后主流程项目日期，无法计算时为null
     */
    public static Date calcMainCardTime(Date editCardStart, Date tempMainTime, int cycleId, int type,
            int freq, String selection) {

        // 0-不重复
        if (cycleId == 1 || tempMainTime == null) {
            // A no-repeat rule or a missing main time has no anchor to move, so null.
            return null;
        }

        // 编辑时间比tempMainTime时间早选其他
        if (editCardStart.before(tempMainTime)){
            // The edited start must not be earlier than the main time, because the helpers only
            // step backward from it.
            return null;
        }

        // 步频
        int amount = 0;
        // 递增字段
        int calendarField = 0;

        // 1-每天，每天1步频
        if (cycleId == 2)
        {
            // 日频率
            amount = 1;
            // 日期增加
            calendarField = Calendar.DAY_OF_MONTH;
            // 重置type类型
            type = 1;
        }
        // 2-每周，星期几，每周1步频
        else if (cycleId == 3)
        {
            // 周频率
            calendarField = Calendar.DAY_OF_MONTH;
            amount = 1 * 7;
            type = 2;
            // The single weekday, day or month defaults come from the edited start, not from the
            // original anchor.
            selection = "" + calcSelectionInWeek(editCardStart, selection);
        }
        // 3-每两周，星期几，每两周1步频
        else if (cycleId == 4)
        {
            // 周频率
            calendarField = Calendar.DAY_OF_MONTH;
            amount = 2 * 7;
            type = 2;
            selection = "" + calcSelectionInWeek(editCardStart, selection);
        }
        // 4-每月，天数，每月步频1
        else if (cycleId == 5)
        {
            // 月频率
            amount = 1;
            calendarField = Calendar.MONTH;
            type = 3;
            selection = "" + calcSelectionInMonth(editCardStart, selection);
        }
        // 5-每季度，天数，每季度步频1
        else if (cycleId == 6)
        {
            amount = 3;
            calendarField = Calendar.MONTH;
            type = 3;
            selection = "" + calcSelectionInMonth(editCardStart, selection);
        }
        // 6-每半年，天数，每半年步频1
        else if (cycleId == 7)
        {
            // 月频率
            amount = 6;
            calendarField = Calendar.MONTH;
            type = 3;
            selection = "" + calcSelectionInMonth(editCardStart, selection);
        }
        // 7-每年，月份，每年步频1
        else if (cycleId == 8)
        {
            // 年频率
            amount = 1;
            calendarField = Calendar.YEAR;
            type = 4;
            // 自定义输入是(1-12)月份
            selection = "" + calcSelectionInYear(editCardStart, selection);
        }
        // 8(9)-每工作日，周，每周1步频
        else if (cycleId == 9 || cycleId == 10)
        {
            // 周
            calendarField = Calendar.DAY_OF_MONTH;
            amount = 1 * 7;
            type = 2;
            // 每工作日
            if (cycleId == 9)
            {
                selection = "1,2,3,4,5";
            }
        }
        // 9-自定义，用type
        else if (cycleId == 11)
        {
            // 自定义的天数每freq 天
            if (type == 1)
            {
                // 日频率
                calendarField = Calendar.DAY_OF_MONTH;
                amount = freq;
            }
            // 自定义的星期
            else if (type == 2)
            {
                // 周频率
                calendarField = Calendar.DAY_OF_MONTH;
                amount = freq * 7;
            }
            // 自定义的日期每freq月
            else if (type == 3)
            {
                // 月频率
                calendarField = Calendar.MONTH;
                amount = freq;
            }
            // 自定义的月份每freq年
            else if (type == 4)
            {
                // 年频率
                calendarField = Calendar.YEAR;
                amount = freq;
            }
            else
            {
                return null;
            }

        }
        else
        {
            return null;
        }

        // Stays null only if no branch below matches. Every path that reaches here has type 1 to
        // 4.
        Date result = null;

        int[] selectArr = null;
        if (selection != null && !selection.trim().isEmpty())
        {
            String[] selects = selection.split(",");
            selectArr = new int[selects.length];
            for (int i = 0; i < selects.length; i++)
            {
                selectArr[i] = new Integer(selects[i]);
            }
            Arrays.sort(selectArr);
        }
        // Each helper steps back from editCardStart and then snaps the result to the rule's first
        // selected value.
        if (type == 1)
        {
            // 日频率
            result = calcMainCardTimeByDay(editCardStart, tempMainTime, calendarField, amount);
        }
        else if (type == 2)
        {
            result = calcMainCardTimeByWeek(editCardStart, tempMainTime, selectArr, calendarField, amount );
        }
        else if (type == 3)
        {
            result = calcMainCardTimeByMonth(editCardStart, tempMainTime, selectArr, calendarField, amount);

        }
        else if (type == 4)
        {
            result = calcMainCardTimeByYear(editCardStart, tempMainTime, selectArr, calendarField, amount);
        }

        return result;
    }

    /**
     * Returns the first value of startTime − n·amount that is not after endTime, keeping
     * startTime's time of day. Example: a start seven days after endTime at the same clock time,
     * with a one-day step, stops at n = 7 on endTime itself.
     */
    private static Date calcMainCardTimeByDay(Date startTime, Date endTime, int calendarField,
            int amount)
    {
        Date result = null;
        // Matches the caller's check, so the backward loop below always begins at or after
        // endTime.
        if(endTime == null || startTime.before(endTime) ){
            return  result;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        int number = 0;
        // Recomputed from startTime on each pass, so the result is an exact multiple of the step
        // away from it.
        while (cal.getTime().after(endTime))
        {

            number++;
            cal.setTime(startTime);
            cal.add(calendarField, -number * amount);
        }
        result = cal.getTime();
        return result;

    }

    /**
     * Steps back from startTime in whole blocks of amount days until not after endTime. It then
     * moves within that week to the smallest selected weekday. For weekday rules the chosen day
     * may lie before or after the landing point.
     */
    private static Date calcMainCardTimeByWeek(Date startTime, Date endTime,
            int[] selectArr, int calendarField, int amount )
    {

        Date result = null;
        if(endTime == null || startTime.before(endTime) ){
            return  result;
        }


        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        // amount is a day count for every week rule, so repeated add gives the same result as
        // recomputing from startTime.
        while (cal.getTime().after(endTime))
        {
            cal.add(calendarField, -amount);
        }

        // 初始化每周星期对应的天数
        int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1; // java的DAY_OF_WEEK是按周日--周六为1-7的
        // Sunday becomes 7 so it matches the Monday = 1 numbering of the selection.
        if (weekDay == 0)
        {
            weekDay = 7; // 星期天为7
        }

        //与选中的星期和今天的差距
        int weekDiff = weekDay - selectArr[0];
        // calendarField is DAY_OF_MONTH here, so this shifts the day by the weekday gap. Example:
        // landing on Friday (5) with selection 6 gives −1 and moves to Saturday; selection 1 gives
        // 4 and moves back to Monday. Lenient rollover handles month edges.
        cal.set(Calendar.DATE,cal.get(calendarField) - weekDiff);
        result = cal.getTime();
        return result;
    }

    /**
     * Steps back from startTime by whole multiples of amount months until not after endTime. It
     * then sets the day to the smallest selected day, clamped to that month's length. Example:
     * selection {31} landing in a 30-day month gives the 30th.
     */
    private static Date calcMainCardTimeByMonth(Date startTime, Date endTime,
            int[] selectArr, int calendarField, int amount)
    {

        Date result = null;
        if(endTime == null || startTime.before(endTime) ){
            return  result;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        int number = 0;

        // Recomputed from startTime on each pass. A day clamp from Calendar.add does not matter,
        // since the day is set again below.
        while (cal.getTime().after(endTime))
        {
            number++;
            cal.setTime(startTime);
            cal.add(calendarField, -number * amount);
        }
        //选中的第一个日期
        int minDay = selectArr[0];

        // Month length of the landing month, passed 1-based as getDaysOfMonth expects.
        int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);

        // 如果日期大于月份的天数
        if (minDay > daysOfMonth)
        {
            minDay = daysOfMonth;
        }
        cal.set(Calendar.DATE, minDay);
        result = cal.getTime();
        return result;
    }

    /**
     * Keeps startTime's day of month, read before any stepping, and steps back whole multiples of
     * amount years until not after endTime. It then moves to the smallest selected month in that
     * year, clamping the day. Example: day 29 and month 2 in a non-leap year give the 28th.
     */
    private static Date calcMainCardTimeByYear(Date startTime, Date endTime,
            int[] selectArr, int calendarField, int amount)
    {

        Date result = null;
        if(endTime == null || startTime.before(endTime) ){
            return  result;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);

        //现有日信息
        int date = cal.get(Calendar.DATE);
        // Counts the years stepped back. The offset is always recomputed from startTime.
        int number = 0;
        while (cal.getTime().after(endTime))
        {
            number++;
            cal.setTime(startTime);
            cal.add(calendarField, -number * amount);

        }

        //选中的第一个月份
        int minMonth = selectArr[0];
        // Month length of the selected month in the landing year, so leap years give February 29
        // days.
        int daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), minMonth);
        int day = date;
        // 如果日期大于月份的天数
        if (day > daysOfMonth)
        {
            day = daysOfMonth;
        }
        // Calendar months are 0-based, hence minMonth − 1. The time of day from startTime is kept.
        cal.set(cal.get(Calendar.YEAR), minMonth-1, day);

        result = cal.getTime();
        return result;


    }

    /**
     * Demo of calcMainCardTime. It shifts the main time by how far one occurrence moved, then
     * re-anchors a custom weekly rule on weekday 6 and prints the result.
     */
    public static void main(String[] args) throws ParseException {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String mainStr = "2021-11-01 12:12:12";
        String  oldStr = "2021-11-08 12:12:12";
        String  newStr =  "2021-11-12 12:12:12";

        Date mainTime = format.parse(mainStr);
        Date oldTime = format.parse(oldStr);
        Date newTime = format.parse(newStr);
        // The target is mainTime moved by the same distance the occurrence moved from oldTime to
        // newTime. Here that is four days later.
        Date endTime = new Date(mainTime.getTime() + (newTime.getTime() - oldTime.getTime()));
        int cycleId = 11;
        int type = 2;
        int freq = 1;
        String selection = "6";
        // newTime is one week after the shifted main time. One backward step of seven days lands
        // on it, and the landing point is then moved to weekday 6 of that week.
        Date result = calcMainCardTime(newTime, endTime, cycleId, type, freq, selection) ;

        System.out.println(format.format(result));

    }

}
