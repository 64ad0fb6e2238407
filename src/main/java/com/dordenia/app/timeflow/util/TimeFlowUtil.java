/*
 * Classifies info records by their infocat string and adjusts time data for them. Most checks are
 * null-safe substring tests of infocat against fixed numeric ids. The composite checks (checkPlan,
 * checkBirthDay, checkTimeInfoType, findRuleType) combine those tests in a fixed order, so an
 * infocat that matches several ids takes the kind of the first test that succeeds.
 * adjustTimeByType rewrites a start/end pair according to two type codes. handleCycleInfo fills an
 * empty selection of a CycleInfo through calcDefaultSelection. Every member is static and no state
 * is kept between calls.
 */
package com.dordenia.app.timeflow.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.CycleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFlowUtil {

    /**
     * Null gives false; otherwise this is a plain substring test on the whole infocat, so the id
     * may stand anywhere, bracketed or not, e.g. "[1][2005]" gives true. The single-id checks that
     * follow work the same way, each with its own id.
     */
    public static boolean checkTodo(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("2005"))
            return true;
        return false;
    }

    public static boolean checkGeRenTodo(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("1046"))
            return true;
        return false;
    }

    public static boolean checkGongZuoTodo(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("1069"))
            return true;
        return false;
    }

    public static boolean checkJianZhiTodo(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("1174"))
            return true;
        return false;
    }

    public static boolean checkXiaoYuanTodo(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("1229"))
            return true;
        return false;
    }

    public static boolean checkWaiChuTodo(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("1258"))
            return true;
        return false;
    }

    public static boolean checkJiaJuTodo(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("1020"))
            return true;
        return false;
    }

    public static boolean checkPengYouTodo(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("1099"))
            return true;
        return false;
    }

    public static boolean checkQinShuTodo(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("1164"))
            return true;
        return false;
    }

    public static boolean checkJiaZhangTodo(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("1148"))
            return true;
        return false;
    }

    public static boolean checkSheTuanTodo(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("1203"))
            return true;
        return false;
    }

    public static boolean checkWaiChuZhunBeiTodo(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("1256"))
            return true;
        return false;
    }

    public static boolean checkYiBanTodo(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("1138"))
            return true;
        return false;
    }

    /**
     * Its id 1583 is also the one checkPlan, checkActivityPlan, checkTimeInfoType and findRuleType
     * use to tell lessons apart.
     */
    public static boolean checkLesson(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("1583"))
            return true;
        return false;
    }

    /**
     * True only for an infocat holding 2021 but not 1583, e.g. "[2021]" gives true and
     * "[2021][1583]" gives false.
     */
    public static boolean checkPlan(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (!infocat.contains("2021"))
            return false;
        if (checkLesson(infocat))
            return false;
        return true;
    }

    /**
     * Gives the same answer as checkPlan for every input, testing 1583 inline instead of through
     * checkLesson.
     */
    public static boolean checkActivityPlan(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (!infocat.contains("2021"))
            return false;
        if (infocat.contains("1583"))
            return false;
        return true;
    }

    public static boolean checkAccountData(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("2007"))
            return true;
        return false;
    }

    /**
     * True when infocat holds 2005 or 2021, so every checkTodo match and every checkPlan match is
     * also a process type; an infocat holding both 2021 and 1583 matches as well.
     */
    public static boolean checkProcessType(String infocat) {
        if (infocat == null) {
            return false;
        }
        String process = "2005:2021";
        String[] processes = process.split(":");
        for (String node : processes) {
            if (infocat.contains(node)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkMemorialDay(String infocat) {
        if (infocat == null) {
            return false;
        }
        // The ids come from TimeFlowConstants.COMMEMORATE_ORDER; the first one found as a
        // substring ends the loop.
        for (String node : TimeFlowConstants.COMMEMORATE_ORDER) {
            if (infocat.contains(node)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null is handled because checkMemorialType returns false for it before checkMemorialDay is
     * asked.
     */
    public static boolean checkBirthDay(String infocat) {
        if (checkMemorialType(infocat) && !checkMemorialDay(infocat)) {
            return true;
        }
        return false;
    }

    public static boolean checkMemorialType(String infocat) {
        if (infocat == null) {
            return false;
        }
        // Any one of these twelve ids is enough; the string is split on ':' on each call.
        String memorial = "2011:2002:1045:1068:1173:1228:1202:1019:1146:1163:1095:1261";
        String[] memorials = memorial.split(":");
        for (String node : memorials) {
            if (infocat.contains(node)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkNotice(String infocat) {
        if (infocat == null) {
            return false;
        }
        if (infocat.contains("2015"))
            return true;
        return false;
    }

    public static boolean checkValidType(String infocat) {
        if (infocat == null) {
            return false;
        }
        // The list holds 1580 too, so any infocat containing 1580 counts as a valid type.
        String valid = "2015:1031:1032:1033:1034:1052:1087:1192:1221:1038:1580";
        String[] validArrays = valid.split(":");
        for (String node : validArrays) {
            if (infocat.contains(node)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new two-element list [start, end] adjusted by the pair of type codes, each 0, 1 or
     * 2; any other pair returns the inputs unchanged. Branches that read start or end need them
     * non-null, and all times use the default time zone of Calendar.getInstance().
     */
    public static List<Date> adjustTimeByType(Date start, int sType, Date end, int eType) {
        Calendar cal = Calendar.getInstance();
        if (sType == 0) {
            if (eType == 1) {
                // Only a span shorter than one hour (3600000 ms), including an end before the
                // start, is widened: end becomes end's calendar day at start's time of day plus
                // one hour. E.g. start 09:30 and end 09:50 on the same day give end 10:30.
                if (end.getTime() - start.getTime() < 3600000L) {
                    Calendar temp = Calendar.getInstance();
                    temp.setTime(end);
                    cal.setTime(start);
                    // set(year, month, day) changes only the date fields, so hour, minute, second
                    // and millisecond stay those of start.
                    cal.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH));
                    cal.add(Calendar.HOUR_OF_DAY, 1);
                    end = cal.getTime();
                }
            } else if (eType == 2) {
                // end is replaced by start plus one hour, whatever it held.
                cal.setTime(start);
                cal.add(Calendar.HOUR_OF_DAY, 1);
                end = cal.getTime();
            }
        } else if (sType == 1) {
            if (eType == 0) {
                // Mirror of the case above: start becomes start's calendar day at end's time of
                // day minus one hour, e.g. start 09:30 and end 10:00 give start 09:00.
                if (end.getTime() - start.getTime() < 3600000L) {
                    Calendar temp = Calendar.getInstance();
                    temp.setTime(start);
                    cal.setTime(end);
                    cal.set(temp.get(Calendar.YEAR), temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH));
                    cal.add(Calendar.HOUR_OF_DAY, -1);
                    start = cal.getTime();
                }
            } else if (eType == 1) {
                // start moves to 23:00 of its own day and end to 23:59 of its own day, with
                // seconds and milliseconds cleared.
                cal.setTime(start);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                start = cal.getTime();
                cal.setTime(end);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                end = cal.getTime();
            } else if (eType == 2) {
                cal.setTime(start);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                start = cal.getTime();
                // cal still holds start's day at 23:00, so end becomes that same day at 23:59.
                cal.set(Calendar.MINUTE, 59);
                end = cal.getTime();
            }
        } else if (sType == 2) {
            if (eType == 0) {
                // start becomes end minus one hour; end is kept.
                cal.setTime(end);
                cal.add(Calendar.HOUR_OF_DAY, -1);
                start = cal.getTime();
            } else if (eType == 1) {
                // Both values are taken from end's day: start at 23:00 and end at 23:59.
                cal.setTime(end);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                start = cal.getTime();
                cal.set(Calendar.MINUTE, 59);
                end = cal.getTime();
            } else if (eType == 2) {
                // cal was never set in this branch, so start is the current time and end is one
                // hour later; neither input is read.
                start = cal.getTime();
                cal.add(Calendar.HOUR_OF_DAY, 1);
                end = cal.getTime();
            }
        }
        List<Date> list = new ArrayList<>();
        list.add(start);
        list.add(end);
        return list;
    }


    /**
     * Returns 3, 5, 2 or 1 from the first branch that matches, or null when none does. A null
     * infocat also gives null, since contains is called on it only after checkMemorialType has
     * accepted it. Lesson ids outrank process ids: "[2021][1583]" gives 5 and "[2021]" gives 3.
     * "[2005][2015]" gives 3 because the process check comes before the valid-type check.
     */
    public static Integer checkTimeInfoType(String infocat){
        Integer it=null;
        if (TimeFlowUtil.checkProcessType(infocat) && !TimeFlowUtil.checkLesson(infocat)) {
            it= 3;
        } else if (TimeFlowUtil.checkLesson(infocat)) {
            it= 5;
        } else if (TimeFlowUtil.checkValidType(infocat)) {
            it= 2;
        } else {
            if (TimeFlowUtil.checkMemorialType(infocat)) {
                if (TimeFlowUtil.checkMemorialDay(infocat)) {
                    it= 1;
                } else {
                    if (!infocat.contains("1580")) {
                        it= 1;
                    }
                }
            }
        }
        return it;
    }


    /**
     * Changes cycle in place, and only when its selects are null or blank and its cycle id is 3 to
     * 8; a null cycle or an existing selection is left as it is.
     */
    public static void handleCycleInfo(Date infoStart, CycleInfo cycle) {
        if (cycle != null) {
            if (cycle.getSelects() == null || cycle.getSelects().trim().isEmpty()) {
                if (cycle.getCycleId() == 3 || cycle.getCycleId() == 4 || cycle.getCycleId() == 5
                    || cycle.getCycleId() == 6 || cycle.getCycleId() == 7 || cycle.getCycleId() == 8) {
                    int cycleId = cycle.getCycleId();
                    String select = calcDefaultSelection(infoStart, cycleId);
                    // An empty result is not written, so a null selects stays null.
                    if (select != null && !select.isEmpty()) {
                        cycle.setSelects(select);
                    }
                }
            }
        }
    }


    /**
     * Returns the default selection as a decimal string: day of week for ids 3 and 4, day of month
     * (1 to 31) for ids 5 to 7, month (1 to 12) for id 8, and "" for any other id. E.g. a start on
     * day 9 of the third month gives "9" for id 6 and "3" for id 8.
     */
    public static String calcDefaultSelection(Date infoStart, int cycleid) {
        String defaultSelection = "";
        if (cycleid == 3 || cycleid == 4) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(infoStart);
            // Monday = 1 ... Sunday = 7
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (dayOfWeek == 0) {
                dayOfWeek = 7;
            }

            defaultSelection += dayOfWeek;
        } else if (cycleid == 5 || cycleid == 6 || cycleid == 7) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(infoStart);
            int date = cal.get(Calendar.DAY_OF_MONTH);
            defaultSelection += date;

        } else if (cycleid == 8) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(infoStart);
            // Calendar.MONTH is zero-based, so January's 0 becomes 1.
            int month = cal.get(Calendar.MONTH) + 1;
            defaultSelection += month;
        }

        return defaultSelection;
    }

    /**
     * The names the service and cache code use for checkTodo, checkLesson and checkMemorialDay
     * (memorial days, not birthdays).
     */
    /** An infocat of the to-dos, or the node id of one of their groups (SetDefaultColorFrame asks by a group's id). */
    public static boolean isTodo(String infocat) {
        return checkTodo(infocat) || Arrays.asList(TimeFlowConstants.TODO_ORDER).contains(infocat);
    }

    public static boolean isLesson(String infocat) {
        return checkLesson(infocat);
    }

    public static boolean isMemoDay(String infocat) {
        return checkMemorialDay(infocat);
    }
    public static boolean isPlan(String infocat) {
        return checkPlan(infocat);
    }

    /** Birthdays: a memorial type that is no memorial day. */
    public static boolean isBirthDay(String infocat) {
        return checkBirthDay(infocat);
    }

    /** Own name cards (node 1580). */
    public static boolean isVcard(String infocat) {
        return infocat != null && infocat.contains(TimeFlowConstants.Node.Vcard.getId());
    }

    /**
     * Same substring test as isVcard, with the id of Node.Account_BaoXian.
     */
    public static boolean isInsurance(String infocat) {
        return infocat != null && infocat.contains(TimeFlowConstants.Node.Account_BaoXian.getId());
    }

    /**
     * Delegates to checkMemorialType, so memorial days and birthdays both match.
     */
    public static boolean checkMemoType(String infocat) {
        return checkMemorialType(infocat);
    }

    /** The node ids of an infocat such as "[1][2005][1046]", in order. */
    public static List<String> getInfocatNodes(String infocat) {
        // A fresh list is built on each call, and it stays empty for null.
        List<String> nodes = new ArrayList<String>();
        if (infocat == null) {
            return nodes;
        }
        // Splitting on ']' drops trailing empty pieces. Each piece then loses '[', '{' and '}',
        // and blank pieces are skipped, so "{[1]}[2]" gives 1 and 2.
        for (String part : infocat.split("\\]")) {
            String id = part.replace("[", "").replace("{", "").replace("}", "").trim();
            if (!id.isEmpty()) {
                nodes.add(id);
            }
        }
        return nodes;
    }

    /**
     * The kinds of time cards an info of the infocat makes: 3 process (to-dos, plans), 4 lessons (timetables),
     * 2 validity dates, 1 memorial days and birthdays (own name cards none); empty when none.
     */
    public static List<Integer> findRuleType(String infocat) {
        List<Integer> types = new ArrayList<Integer>();
        if (infocat == null) {
            return types;
        }
        // Lesson is asked before process, so an infocat holding both 1583 and 2021 yields 4 only;
        // 4 and 3 never appear together.
        if (checkLesson(infocat)) {
            types.add(4);
        } else if (checkProcessType(infocat)) {
            types.add(3);
        }
        // Valid and memorial types are added independently of each other and of the first entry.
        // The list may hold up to three values, in the order 4 or 3, then 2, then 1, e.g.
        // "[2005][2015]" gives [3, 2].
        if (checkValidType(infocat) && !isVcard(infocat)) {
            types.add(2);
        }
        if (checkMemorialType(infocat) && !isVcard(infocat)) {
            types.add(1);
        }
        return types;
    }

    /** An info another person shared in (its source is a share). */
    public static boolean isOutside(InfoSnippet info) {
        // Each link is null-checked, so a null info or an info without a source counts as not
        // shared.
        return info != null && info.getSource() != null && info.getSource().getSrcType() == InfoSource.TYPE_SHARE;
    }
}
