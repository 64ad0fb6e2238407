/*
 * Classifies info records by the category codes found in their infocat text and decides whether a
 * PIPSObject is pushable yet. The category checks are substring tests against fixed node-id arrays
 * or TimeFlowConstants. getEnableTypes maps a snippet's MainStruct keys to the integers 1 to 3,
 * the same values checkCanPush branches on. The date helpers wrap Calendar.
 * getSubjectIdByInfoSnippet looks up a main TimeCard through TimeFlowObjectManager1 and builds a
 * "userid_cardid" string from it.
 */
package com.dordenia.app.timeflow.service.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager1;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFlowBusUtils {

    /**
     * These are colon-separated lists, split once at class load. The ids are stored without
     * brackets, so the checks match them anywhere in the infocat text.
     */
    public static String processNodes[] = "2005:2021".split(":");
    public static String memorialNodes[] = "2011:2002:1045:1068:1173:1228:1202:1019:1146:1163:1095:1261".split(":");
    public static String validNodes[] = "2015:1031:1032:1033:1034:1052:1087:1192:1221:1038:1580".split(":");

    public static List<Integer> getEnableTypes(String listSno, String templateId) {
        TimeFlowExplorerAccess.getInstance().getInfoSnippetTemplate(listSno, templateId);
        return null;
    }

    /**
     * Keys are tested, not values. Example: a MainStruct with procstarttime, procendtime and
     * birthday gives [3, 1]. procstarttime alone adds nothing, because code 3 needs both keys. A
     * null snippet yields an empty list; a snippet whose getMainstruct returns null throws.
     */
    public static List<Integer> getEnableTypes(InfoSnippet infoSnippet) {
        List<Integer> retVal = new ArrayList();
        if (infoSnippet != null) {
            MainStruct ms = infoSnippet.getMainstruct();
            if (ms.containsKey("procstarttime") && ms.containsKey("procendtime")) {
                retVal.add(3);
            }
            if (ms.containsKey("commemortime") || ms.containsKey("birthday")) {
                retVal.add(1);
            }
            if (ms.containsKey("effecttime") || ms.containsKey("expiretime")) {
                retVal.add(2);
            }
        }
        return retVal;
    }

    /**
     * The result depends on the current clock, so repeated calls on the same object can change
     * from false to true over time.
     */
    public static boolean checkCanPush(PIPSObject pobj) {
        Date curtime = new Date();
        Calendar calendar = Calendar.getInstance();
        // For type 1 the window opens 30 days before starttime and never closes, since only the
        // lower bound is checked. starttime must be non-null, or Calendar.setTime throws.
        if (pobj.getType() == 1) {
            Date birthday = pobj.getStarttime();
            calendar.setTime(birthday);
            calendar.add(Calendar.DAY_OF_MONTH, -30);
            Date beforeBirthday = calendar.getTime();
            return curtime.after(beforeBirthday);
        }
        if (pobj.getType() == 2) {
            Date expiretime = pobj.getEndtime();
            if (expiretime == null) {
                return false;
            }
            calendar.setTime(expiretime);
            // Example: endtime is 10 days ahead. With "[2015]" in infocat the window opens 7 days
            // before endtime, so the result is false; otherwise it opens 90 days before and the
            // result is true. infocat must be non-null here.
            if (pobj.getInfocat().contains("[2015]")) {
                calendar.add(Calendar.DAY_OF_MONTH, -7);
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, -90);
            }
            Date beforeExpiretime = calendar.getTime();
            boolean res1 = curtime.after(beforeExpiretime) && curtime.before(pobj.getEndtime());
            boolean res2 = curtime.after(pobj.getEndtime());
            // res2 keeps the result true after expiry. Both comparisons are strict, so exactly at
            // endtime, and exactly at the window start, the result is false.
            return res1 || res2;
        }
        // Type 3 is always pushable; any type other than 1, 2 or 3 returns false.
        if (pobj.getType() == 3) {
            return true;
        }
        return false;
    }

    /**
     * infocat must be non-null. "[2005]" is matched with its brackets, while the COMMEMORATE_ORDER
     * entries are matched exactly as given.
     */
    public static boolean isTodoOrMemorial(String infocat) {
        boolean retVal = false;
        if (infocat.contains("[2005]")) {
            //gtd
            return true;
        }
        for (String nodeid : TimeFlowConstants.COMMEMORATE_ORDER) {
            if (infocat.contains(nodeid)) {
                return true;
            }
        }
        return retVal;
    }

    /**
     * This check is null-safe and needs the brackets, unlike the array-based checks below.
     */
    public static boolean isContainBirthday(String path) {
        boolean retVal = false;
        if (path != null && (path.contains("[2002]") || path.contains("[2011]") || path.contains("[1580]"))) {
            return true;
        }
        return retVal;
    }

    /**
     * The three is...Info checks share one shape: null or empty input returns false; otherwise the
     * result is true on the first array id found anywhere in infocat.
     */
    public static boolean isProcessInfo(String infocat) {
        if (infocat != null && !infocat.isEmpty()) {
            for (String nodeid : processNodes) {
                if (infocat.contains(nodeid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMemorialInfo(String infocat) {
        if (infocat != null && !infocat.isEmpty()) {
            for (String nodeid : memorialNodes) {
                if (infocat.contains(nodeid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isValidInfo(String infocat) {
        if (infocat != null && !infocat.isEmpty()) {
            for (String nodeid : validNodes) {
                if (infocat.contains(nodeid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The Calendar uses the default time zone. Calendar.add carries into larger fields and clamps
     * smaller ones: adding one MONTH to the 31st of a month followed by a 30-day month gives the
     * 30th. A new Date is returned.
     */
    public static Date add(Date date, int field, int amount) { // 加
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * Calendar is lenient by default, so an out-of-range value rolls over. For example, setting
     * DAY_OF_MONTH to 32 in a 31-day month yields the 1st of the next month.
     */
    public static Date set(Date date, int field, int value) { // 设置
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(field, value);
        return calendar.getTime();
    }

    /**
     * @param viceId
     * @return java.lang.String
     * @Title: fetchViceNumber
     * @Description: 取副卡id的后6位数字
     */
    public static String fetchViceNumber(String viceId) {
        // viceId needs at least 6 characters; a shorter non-null id makes substring throw
        // StringIndexOutOfBoundsException. Example: "ab1234567" gives "234567".
        if (viceId != null) {
            return viceId.substring(viceId.length() - 6);
        }
        return null;
    }

    public static String getSubjectIdByInfoSnippet(InfoSnippet info) {
        if (info != null) {
            String infocat = (String) info.getMainstruct().get("infocat");
            List<TimeCard> timecards = null;
            // The "2005" test runs first, so an infocat containing both codes queries type 3 main
            // cards. If neither code is present, or infocat is null, timecards stays null and the
            // method returns null.
            if (infocat != null && infocat.contains("2005")) {
                timecards = TimeFlowObjectManager1.getInstance().getTimeCardByCondition("type = 3 and isid='" + info.getId() + "' and ismaincard = 1");
            } else if (infocat != null && infocat.contains("2003")) {
                timecards = TimeFlowObjectManager1.getInstance().getTimeCardByCondition("type = 1 and isid='" + info.getId() + "' and ismaincard = 1");
            }
            if (timecards != null && !timecards.isEmpty()) {
                // Only the first matching card is used. The prefix is the card origin's userid
                // when that is non-empty, otherwise the current cloud user's id; if neither is
                // available the result is null. Example: userid "u1" and card id "c9" give
                // "u1_c9".
                JSONObject origin = timecards.get(0).getOrigin();
                if (origin != null && origin.optString("userid") != null && !origin.optString("userid").isEmpty()) {
                    return origin.optString("userid") + "_" + timecards.get(0).getId();
                }
                DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
                if (cloudUser != null) {
                    return cloudUser.getUserId() + "_" + timecards.get(0).getId();
                }
            }
        }
        return null;
    }
}
