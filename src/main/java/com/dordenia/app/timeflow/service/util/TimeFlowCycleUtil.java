/*
 * Computes the list of upcoming occurrence dates for a recurring schedule and reports whether the
 * schedule runs out before its window or count is met. Each entry point first builds an end bound:
 * the later of now and the start time, plus a fixed span, rounded up to the next midnight and
 * capped by a rounded deadline. A step size and calendar field are then chosen from the cycle or
 * type code. The dates are generated by stepping from the start time, keeping only those after the
 * begin time and before the bound, until the bound or the requested count is reached. The typed
 * overload hands generation to the per-unit helpers, which share the same stepping and counting
 * rules.
 */
package com.dordenia.app.timeflow.service.util;

import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFlowCycleUtil {

    /**
     * Fixed spans in milliseconds that are added to a timestamp, not calendar units: a month is 30
     * days, a year is 365 days, and a half year is 182.5 days.
     */
    public static final long MONTH_SCOPE = 1000L * 60L * 60L * 24L * 30L;
    public static final long YEAR_SCOPE = 1000L * 60L * 60L * 24L * 365L;
    public static final long HALF_YEAR_SCOPE = YEAR_SCOPE / 2;

    /**
     * Fills list with occurrences for a numbered cycle and returns true when the schedule is out
     * of date. Codes 2 to 8 step from startTime by 1, 7 or 14 days, or by 1, 3 or 6 months, or by
     * 1 year. Codes 9 and 10 pick weekdays (Monday=1 to Sunday=7) within each week. When count is
     * positive, generation stops after count dates and the deadline alone bounds it.
     */
    public static boolean calCardStartTimes(List<Date> list, Date startTime, Date beginTime, int count,
                                            Date deadline, int cycleId, String week){
        boolean outOfDate = false;
        //计算开始时间
        int sum = count;
        boolean bCount = count > 0;
        if(list == null){
            list = new ArrayList<Date>();
        }else{
            list.clear();
        }
        // Cycle 1 produces no dates and is reported as out of date straight away, after the list
        // has been cleared.
        if(cycleId == 1){
            return true;
        }
        Date rangeTime = null;
        int calendarField = 0;//Calendar.SECOND,MINUTE,HOUR,HOUR_OF_DAY,DAY_OF_MONTH,DAY_OF_WEEK,DAY_OF_YEAR,MONTH,YEAR;
        int amount = 0;
        long range = 0;//从当前时间（或开始时间）起向后计算的时间范围
        if(cycleId == 2){
            calendarField = Calendar.DAY_OF_MONTH;
            amount = 1;
            range = MONTH_SCOPE;
        }else if(cycleId == 3){
            calendarField = Calendar.DAY_OF_MONTH;
            amount = 7;
            range = HALF_YEAR_SCOPE;
        }else if(cycleId == 4){
            calendarField = Calendar.DAY_OF_MONTH;
            amount = 14;
            range = YEAR_SCOPE;
        }else if(cycleId == 5){
            calendarField = Calendar.MONTH;
            amount = 1;
            range = YEAR_SCOPE;
        }else if(cycleId == 6){
            calendarField = Calendar.MONTH;
            amount = 3;
            range = YEAR_SCOPE;
        }else if(cycleId == 7){
            calendarField = Calendar.MONTH;
            amount = 6;
            range = YEAR_SCOPE;
        }else if(cycleId == 8){
            calendarField = Calendar.YEAR;
            amount = 1;
            range = YEAR_SCOPE;
        }else if(cycleId == 9 || cycleId == 10){
            calendarField = Calendar.DAY_OF_MONTH;
            amount = 7;
            range = MONTH_SCOPE;
        }

        // Example for cycle 2 with startTime in the past and now at 10 Mar 15:20: adding 30 days
        // gives 9 Apr 15:20, and the rounding below turns it into 10 Apr 00:00, so 9 Apr is the
        // last day included.
        Date currTime = new Date();
        if (startTime.before(currTime)){
            rangeTime = new Date(currTime.getTime() + range);
        }else{
            rangeTime = new Date(startTime.getTime() + range);
        }
        Calendar rangeCal = Calendar.getInstance();
        rangeCal.setTime(rangeTime);
        rangeCal.set(rangeCal.get(Calendar.YEAR),
                rangeCal.get(Calendar.MONTH),
                rangeCal.get(Calendar.DAY_OF_MONTH) + 1,
                0,0,0);//rangeTime精确到天+1
        rangeCal.set(Calendar.MILLISECOND,0);
        rangeTime = rangeCal.getTime();
        Date newDeadline = null;
        // The deadline is rounded the same way, so every time on the deadline day stays inside the
        // window. If the deadline falls before the computed window end, it replaces that end and
        // the result is flagged out of date.
        if (deadline != null){
            rangeCal.setTime(deadline);
            rangeCal.set(rangeCal.get(Calendar.YEAR),
                    rangeCal.get(Calendar.MONTH),
                    rangeCal.get(Calendar.DAY_OF_MONTH) + 1,
                    0,0,0);//rangeTime精确到天+1
            rangeCal.set(Calendar.MILLISECOND,0);
            newDeadline = rangeCal.getTime();
            if (deadline.before(rangeTime)) {
                outOfDate = true;
                rangeTime = newDeadline;
            }
        }
        // With a count, only the rounded deadline limits the window, and that limit is null when
        // no deadline was given.
        if(count > 0){
            rangeTime = newDeadline;
        }

        Date nextStart = null;
        nextStart = startTime;
        // Cycle 9 ignores the passed week string and always uses Monday to Friday.
        if(cycleId == 9){
            week = "1,2,3,4,5";
        }
        String[] weeks = null;
        if(week != null && !week.trim().isEmpty()){
            // Each entry must be an integer string; a non-numeric entry makes new Integer throw
            // NumberFormatException.
            weeks = week.split(",");
        }
        Calendar cal = Calendar.getInstance();//每次增加1天
        Calendar  calendar = Calendar.getInstance();//每次增加1周

        if((cycleId == 9 || cycleId == 10) && weeks != null && weeks.length > 0){//工作日或每周指定星期
            cal.setTime(startTime);
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; subtracting 1 and mapping 0 to 7 gives
            // Monday=1 to Sunday=7, which matches the week entries.
            int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if(weekDay == 0){
                weekDay = 7;//周日记为7
            }
            // Turns each chosen weekday into a day offset from startTime within one 7-day span.
            // Example: startTime on Wednesday (3) with "1,5" gives Monday → 7-3+1=5 and Friday →
            // 2. Sorted, these are [2,5], so each week yields Friday and then the next Monday.
            int[] days = new int[weeks.length];
            int day = 0;
            for(int i=0;i<weeks.length;i++){
                int nextWeekDay = new Integer(weeks[i]);
                if(nextWeekDay >= weekDay){
                    day = nextWeekDay - weekDay;
                }else{
                    day = 7 - weekDay + nextWeekDay;
                }
                days[i] = day;
            }
            // Sorting keeps dates within a week in ascending order. This lets the first date at or
            // past rangeTime end the whole loop.
            Arrays.sort(days);
            calendar.setTime(nextStart);
            outer:
            while(true){
                for(int i=0;i<days.length;i++){
                    cal.setTime(nextStart);
                    // The calendar is lenient, so an offset past month end rolls over, e.g. 30 Apr
                    // + 2 becomes 2 May; startTime's time of day is kept.
                    cal.set(calendarField, cal.get(calendarField) + days[i]);
                    if(rangeTime != null && !cal.getTime().before(rangeTime)){
                        break outer;
                    }
                    // Dates not strictly after beginTime are skipped and do not use up the count.
                    if(cal.getTime().after(beginTime)){
                        list.add(cal.getTime());
                        if(bCount){
                            count--;
                            if(count <= 0){
                                break outer;
                            }
                        }
                    }
                }
                //更新下周开始时间
                calendar.add(calendarField, amount);
                nextStart = calendar.getTime();
            }
        }else if(cycleId == 2 || cycleId == 3 || cycleId == 4 || cycleId == 5 || cycleId == 6
                || cycleId == 7 || cycleId == 8){
            // Each step resets to startTime and adds number × amount. This avoids drift from
            // month-end clamping. Example: monthly from 31 Jan gives 28/29 Feb, then 31 Mar, where
            // adding one month at a time would give 28 Mar.
            cal.setTime(startTime);
            int number = 0;
            while(true){
                if(rangeTime != null && !cal.getTime().before(rangeTime)){
                    break;
                }
                if(cal.getTime().after(beginTime)){
                    list.add(cal.getTime());
                    if(bCount){
                        count--;
                        if(count <= 0){
                            break;
                        }
                    }
                }
                number++;
                cal.setTime(startTime);
                cal.add(calendarField, number * amount);
            }
        }else{
            OriLog.getLogger(TimeFlowCycleUtil.class).error("calCardStartTimes parameter error! cycletype ='"
                    + cycleId + "-" + week + "' cycleendtime=" + deadline);
        }
        //生成的次数少于要求的次数时视为已过期
        if(bCount && sum > list.size()){
            // A count-driven schedule that produced fewer dates than requested is also out of
            // date, even if the deadline check did not flag it.
            outOfDate = true;
        }
        return outOfDate;
    }

   /**
    * Typed variant: type 1 steps every freq days, and type 2 every freq weeks using selected
    * weekdays. Type 3 steps every freq months using selected days of month, and type 4 every freq
    * years using selected months. Window, deadline and count handling are the same as in the cycle
    * variant. The results are appended to the cleared list.
    */
   public static boolean calCardStartTimes(List<Date> list, Date startTime, Date beginTime, int count,
                                            Date deadline, int type, int freq, String selection){
        boolean outOfDate = false;
        //计算开始时间
        int sum = count;
        boolean bCount = count > 0;
        if(list == null){
            list = new ArrayList<Date>();
        }else{
            list.clear();
        }
        Date rangeTime = null;
        int calendarField = 0;//Calendar.SECOND,MINUTE,HOUR,HOUR_OF_DAY,DAY_OF_MONTH,DAY_OF_WEEK,DAY_OF_YEAR,MONTH,YEAR;
        int amount = 0;
        long range = 0;//从当前时间（或开始时间）起向后计算的时间范围
        if(type == 1){
            calendarField = Calendar.DAY_OF_MONTH;
            amount = freq;
            range = MONTH_SCOPE;
        }else if(type == 2){
            calendarField = Calendar.DAY_OF_MONTH;
            amount= 7 * freq;
            range = HALF_YEAR_SCOPE;
        }else if(type == 3){
            calendarField = Calendar.MONTH;
            amount = freq;
            range = YEAR_SCOPE;
        }else if(type == 4){
            calendarField = Calendar.YEAR;
            amount = freq;
            range = YEAR_SCOPE;
        }else{
            // An unknown type leaves the list empty and returns false without computing a window.
            OriLog.getLogger(TimeFlowCycleUtil.class).error("calCardStartTimes parameter error! type =" + type);
            return outOfDate;
        }
        Date currTime = new Date();
        if (startTime.before(currTime)){
            rangeTime = new Date(currTime.getTime() + range);
        }else{
            rangeTime = new Date(startTime.getTime() + range);
        }
        Calendar rangeCal = Calendar.getInstance();
        rangeCal.setTime(rangeTime);
        rangeCal.set(rangeCal.get(Calendar.YEAR),
                rangeCal.get(Calendar.MONTH),
                rangeCal.get(Calendar.DAY_OF_MONTH) + 1,
                0,0,0);//rangeTime精确到天+1
        rangeCal.set(Calendar.MILLISECOND,0);
        rangeTime = rangeCal.getTime();
        Date newDeadline = null;
        if (deadline != null){
            rangeCal.setTime(deadline);
            rangeCal.set(rangeCal.get(Calendar.YEAR),
                    rangeCal.get(Calendar.MONTH),
                    rangeCal.get(Calendar.DAY_OF_MONTH) + 1,
                    0,0,0);//rangeTime精确到天+1
            rangeCal.set(Calendar.MILLISECOND,0);
            newDeadline = rangeCal.getTime();
            if (deadline.before(rangeTime)) {
                outOfDate = true;
                rangeTime = newDeadline;
            }
        }
        if(count > 0){
            rangeTime = newDeadline;
        }

        int[] selectArr = null;
        if(selection != null && !selection.trim().isEmpty()){
            String[] selects = selection.split(",");
            selectArr = new int[selects.length];
            for(int i=0;i<selects.length;i++){
                // The comma-separated selection becomes int values. For types 2 to 4 the helpers
                // read this array directly, so a blank selection leaves it null for them.
                selectArr[i] = new Integer(selects[i]);
            }
        }

        if(type == 1){//每多少天
            List<Date> tmpList = calcCustomDay(startTime, beginTime, rangeTime,bCount,count,calendarField,amount);
            list.addAll(tmpList);
        }else if(type == 2){//每周（n）
            List<Date> tmpList = calcCustomWeek(startTime, beginTime, rangeTime, selectArr, bCount, count,
                    calendarField, amount);
            list.addAll(tmpList);

        }else if(type == 3){//每月第几天（n）
            List<Date> tmpList = calcCustomMonth(startTime, beginTime, rangeTime, selectArr, bCount, count,
                    calendarField, amount);
            list.addAll(tmpList);

        }else if(type == 4){//每年（n）
            List<Date> tmpList = calcCustomYear(startTime, beginTime, rangeTime, selectArr, bCount, count,
                    calendarField, amount);
            list.addAll(tmpList);
        }

        //生成的次数少于要求的次数时视为已过期
        if(bCount && sum > list.size()){
            outOfDate = true;
        }
        return outOfDate;
    }

    /**
     *  每多少天
     */
    public static List<Date> calcCustomDay(Date startTime, Date beginTime, Date rangeTime, boolean bCount,
                                           int count, int calendarField, int amount){
        // Returns dates every amount units of calendarField, starting at startTime. Each step is
        // startTime + number × amount, so a null rangeTime leaves only the count as a stop
        // condition.
        List<Date> list = new ArrayList<Date>();
        Calendar cal = Calendar.getInstance();//每次增加多少天
        cal.setTime(startTime);
        int number = 0;
        while(rangeTime == null || cal.getTime().before(rangeTime)){
            if(cal.getTime().after(beginTime)){
                list.add(cal.getTime());
                if(bCount){
                    count--;
                    if(count <= 0){
                        break;
                    }
                }
            }
            number++;
            cal.setTime(startTime);
            cal.add(calendarField, number * amount);
        }
        return  list;
    }

    /**
     *  每周n
     */
    public static List<Date> calcCustomWeek(Date startTime, Date beginTime, Date rangeTime, int[] selectArr,
                                            boolean bCount, int count, int calendarField, int amount){
        // Uses the same weekday-to-offset scheme as the cycle variant. calendar advances by amount
        // days per round (7 × freq), while cal marks the individual dates inside each round.
        List<Date> list = new ArrayList<Date>();
        //将周几转换为间隔天数的数组
        Calendar calendar = Calendar.getInstance();//每次增加1周
        Calendar cal = Calendar.getInstance();//每次增加1天
        calendar.setTime(startTime);
        cal.setTime(startTime);
        Date nextStart = startTime;
        int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if(weekDay == 0){
            weekDay = 7;//周日记为7
        }
        int[] days = new int[selectArr.length];
        int day = 0;
        for(int i=0;i<selectArr.length;i++){
            int nextWeekDay = selectArr[i];
            if(nextWeekDay >= weekDay){
                day = nextWeekDay - weekDay;
            }else{
                day = 7 - weekDay + nextWeekDay;
            }
            days[i] = day;
        }
        Arrays.sort(days);
        calendar.setTime(nextStart);
        while(true){
            for(int i=0;i<days.length;i++){
                cal.setTime(nextStart);
                cal.set(calendarField, cal.get(calendarField) + days[i]);
                // Returning here is enough because the offsets are sorted and every later round
                // starts further ahead.
                if(rangeTime != null && !cal.getTime().before(rangeTime)){
                    return list;
                }
                if(cal.getTime().after(beginTime)){
                    list.add(cal.getTime());
                    if(bCount){
                        count--;
                        if(count <= 0){
                            return list;
                        }
                    }
                }
            }
            calendar.add(calendarField, amount);
            nextStart = calendar.getTime();
        }
    }

    /**
     *  每月第n天
     */
    public static List<Date> calcCustomMonth(Date startTime, Date beginTime, Date rangeTime, int[] selectArr,
                                             boolean bCount, int count, int calendarField, int amount){
        // Works on a sorted copy of the selections so the caller's array order is kept. cal's day
        // of month is overwritten for each selection, while the time of day comes from startTime.
        List<Date> list = new ArrayList<Date>();
        Calendar cal = Calendar.getInstance();//每次增加多少月
        cal.setTime(startTime);
        int number = 0;
        int daysOfMonth;
        int day;
        boolean hasLastDay;
        selectArr = selectArr.clone();
        Arrays.sort(selectArr);
        while(true){
            // getDaysOfMonth takes a 1-based month, hence the +1 on Calendar's 0-based MONTH.
            daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            hasLastDay = false;
            for(int i=0;i<selectArr.length;i++){
                day = selectArr[i];
                // Any selection at or beyond the month's length maps to the last day, once per
                // month. Example: [15,30,31] in a 28-day February gives 15 Feb and 28 Feb, and 31
                // is skipped because hasLastDay is already set.
                if(day >= daysOfMonth){
                    if(hasLastDay){
                        continue;
                    }
                    hasLastDay = true;
                    day = daysOfMonth;
                }
                cal.set(Calendar.DAY_OF_MONTH, day);
                if(rangeTime == null || cal.getTime().before(rangeTime)){
                    if(cal.getTime().after(beginTime)){
                        list.add(cal.getTime());
                        if(bCount){
                            count--;
                            if(count <= 0){
                                return list;
                            }
                        }
                    }
                }else{
                    // Selections are sorted above, so the first one past rangeTime ends the
                    // whole calculation.
                    return list;
                }
            }
            number++;
            cal.setTime(startTime);
            cal.add(calendarField, number * amount);
        }
    }

    /**
     *  每年n月
     */
    private static List<Date> calcCustomYear(Date startTime, Date beginTime, Date rangeTime, int[] selectArr,
                                             boolean bCount, int count, int calendarField, int amount){
        // For each year step, every selected month (1 to 12) is visited with startTime's day of
        // month. That day is clamped to the month's length, e.g. startTime 31 Jan with [2,4] in
        // 2023 gives 28 Feb and 30 Apr. Unlike the month helper, it sorts selectArr in place.
        List<Date> list = new ArrayList<Date>();
        Calendar cal = Calendar.getInstance();//每次增加多少年
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        cal.setTime(startTime);

        int number = 0;
        int daysOfMonth;
        int day;
        int month;
        Arrays.sort(selectArr);
        while(true){
            for(int i=0;i<selectArr.length;i++){
                month = selectArr[i];
                daysOfMonth = getDaysOfMonth(cal.get(Calendar.YEAR), month);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                if(day >= daysOfMonth){
                    day = daysOfMonth;
                }
                // month - 1 converts the 1-based selection to Calendar's 0-based month; the time
                // of day is left as in startTime.
                cal.set(cal.get(Calendar.YEAR), month - 1, day);
                if(rangeTime == null || cal.getTime().before(rangeTime)){
                    if(cal.getTime().after(beginTime)){
                        list.add(cal.getTime());
                        if(bCount){
                            count--;
                            if(count <= 0){
                                return list;
                            }
                        }
                    }
                }else{
                    return list;
                }
            }
            number++;
            cal.setTime(startTime);
            cal.add(calendarField, number * amount);
        }
    }

    /**
     * Takes a 1-based month. Passing it as Calendar's 0-based month with day 0 lands on the last
     * day of the month before, which is the requested month. Example: (2024, 2) sets March day 0,
     * which is 29 Feb, so it returns 29.
     */
    public static int getDaysOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(year,month,0);
        return c.get(Calendar.DAY_OF_MONTH);
    }
}
