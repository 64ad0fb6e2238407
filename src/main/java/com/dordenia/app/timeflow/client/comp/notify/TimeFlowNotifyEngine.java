/*
 * Runs a background polling loop that finds notification records whose time window covers the
 * current tick, sends one message per card and record type to the message center, and then marks
 * the handled records as notified. getInstance creates the single instance, its low-priority
 * thread and the shared UI adapter, so it must run before startNotifyEngine or any helper that
 * reads localized strings. Each message's content is a popup frame built by getContent, which
 * draws on getTitle, getTime and getTimeTypeTip for its rows. delayNotify moves a record's window
 * forward and clears its notified flag, so a later tick sends it again.
 */
package com.dordenia.app.timeflow.client.comp.notify;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.ContainerManager;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TimeFlowNotifyEngine implements Runnable {
    /**
     * The instance and its thread are created together in getInstance, and only there, so
     * startNotifyEngine relies on getInstance having run first.
     */
    private static TimeFlowNotifyEngine process = null;
    private static Thread thread = null;
    /**
     * Static and shared by every localized lookup below; it is assigned only in getInstance.
     */
    private static UIAdapterUtil uIAdapterUtil;

    /**
     * Synchronized, so concurrent first calls still create exactly one instance and one thread.
     */
    public static synchronized TimeFlowNotifyEngine getInstance() {
        if (process == null) {
            process = new TimeFlowNotifyEngine();
            thread = new Thread(process);
            thread.setName("TimeFlowNotifyEngineThread");
            thread.setPriority(Thread.MIN_PRIORITY);
            uIAdapterUtil = UIAdapterUtil.getInstance();
            // Resets the poll period to 10000 ms, the same value as the field initializer.
            interval = 10000;
        }
        return process;
    }

    public void startNotifyEngine() {
        // Starts the thread only while it is not alive, so repeated calls while it runs have no
        // effect.
        if (!thread.isAlive()) thread.start();
    }

    // 10s钟轮询一次，
    private static int interval = 10000;

    /**
     * Query time used by the previous tick, read and written only by the polling thread; it makes
     * successive query times advance by at most one interval.
     */
    private static Date preDate = null;

    public void run() {
        while (true) {
            try {
                // Each tick sleeps first, so the first poll comes one interval after start. Later
                // ticks wake one interval after the previous query time, at once while behind.
                long wait = preDate == null ? interval : preDate.getTime() + interval - System.currentTimeMillis();
                Thread.sleep(Math.max(0, Math.min(interval, wait)));
                // Milliseconds are dropped so the query time falls on a whole second.
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.set(Calendar.MILLISECOND, 0);
                // 考虑到误差
                Date date = cal.getTime();
                // If the previous tick plus the interval is still before now, the query time
                // is held back to that point. The next ticks then step forward from there instead
                // of jumping straight to now.
                if (preDate != null) {
                    cal.setTime(preDate);
                    cal.add(Calendar.MILLISECOND, interval);
                    if (cal.getTime().before(date)) {
                        date = cal.getTime();
                    }
                }
                // Example: preDate 10:00:00 and now 10:00:25 give a query time of 10:00:10; the
                // next wait is negative, so sleep is 0 and the query time becomes 10:00:20, then
                // 10:00:25 once caught up.
                preDate = date;
                String curTime = Utils.getSDF().format(date);
                // Selects unsent records whose inclusive [stime, etime] window contains the query
                // time; the time is compared as text formatted by Utils.getSDF.
                String condition = "notified = 0 and stime <= '" + curTime + "' and etime >= '" + curTime + "'";

                List<NotifyRecord> list = TimeFlowServiceUtils.getNotifyRecordByCondition(condition);
                // preDate has already advanced, so an empty tick still moves the query time
                // forward.
                if (list == null || list.isEmpty()) {
                    continue;
                }
                StringBuilder selectSql = new StringBuilder();
                selectSql.append("deleted = 0 and infodeleted =0 and id in (");
                StringBuilder updateSql = new StringBuilder();
                updateSql.append(" id in (");
                // Builds a quoted IN list of card ids; the list is non-empty here, so the last
                // element always closes the parenthesis.
                for (int i = 0; i < list.size(); i++) {
                    if (i < list.size() - 1) {
                        selectSql.append("'" + list.get(i).getTimecardid() + "',");
                    } else {
                        selectSql.append("'" + list.get(i).getTimecardid() + "') ");
                    }
                }
                // Deleted cards are excluded, so their records find no card below, are skipped,
                // are not marked, and are selected again while their window stays open.
                List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition(selectSql.toString());
                // 先做个过滤
                Map<String, NotifyRecord> notifyRecordMap = new HashMap<String, NotifyRecord>();
                for (int i = 0; i < list.size(); i++) {
                    NotifyRecord record = list.get(i);
                    TimeCard card = this.getTimeCardInList(cards, record.getTimecardid());
                    if (card == null) continue;
                    if (card.getCompleted() != null && card.getCompleted()) continue;
                    // Key is pipsid plus record type, giving at most one message per pair per
                    // tick. Example: two type-0 records for one pipsid with stime 9:00 and 9:05
                    // keep the 9:05 record, and the 9:00 id is marked notified without a message.
                    NotifyRecord temp = notifyRecordMap.get(card.getPipsid() + "-" + record.getType());
                    if (temp == null) {
                        notifyRecordMap.put(card.getPipsid() + "-" + record.getType(), record);
                    } else if (record.getStime().after(temp.getStime())) {// 重复信息则取最晚的stime
                        // Superseded ids get a trailing comma; the kept ids appended in the send
                        // loop below then close the list.
                        updateSql.append("'" + temp.getId() + "',");
                        notifyRecordMap.put(card.getPipsid() + "-" + record.getType(), record);
                    } else {
                        updateSql.append("'" + record.getId() + "',");
                    }
                }
                // index lets the last kept record close the parenthesis; the superseded ids are
                // appended only when the map already holds an entry, so the list is never left
                // open when it is used.
                int index = 0;
                Iterator<Map.Entry<String, NotifyRecord>> it = notifyRecordMap.entrySet().iterator();
                while (it.hasNext()) {
                    NotifyRecord record = it.next().getValue();
                    // Never null here, since only records whose card was found entered the map.
                    TimeCard card = this.getTimeCardInList(cards, record.getTimecardid());
                    Message message = new Message();
                    message.setSource("OriTimeFlow");
                    message.setDestination("System");
                    message.setGroupId(1);
                    message.setModuleId("OriTimeFlow");
                    message.setBizType(this.getBizType(record, card));
                    message.setTitle(this.getTitle(record, card));
                    message.setContent(this.getContent(record, card));
                    message.setDataType(4);
                    List<String> dataIds = new ArrayList<String>();
                    dataIds.add(card.getId());
                    message.setDataIds(dataIds);
                    message.setBizData(null);

                    message.getBroadcastPolicy().setType(0);
                    message.getNotifyUserPolicy().setType(1);
                    // The command asks the receiving app to run openTimeFlowInfo with params
                    // [false, card id, pipsid].
                    JSONObject command = new JSONObject();
                    JSONArray params = new JSONArray();
                    params.put(false);
                    params.put(card.getId());
                    params.put(card.getPipsid());
                    command.put("appname", "OriTimeFlow");
                    command.put("params", params);
                    command.put("action", "openTimeFlowInfo");
                    command.put("openflag", true);
                    message.setCommand(command.toString());
                    // The message is dated with the record's window start, not with the tick time.
                    message.setCreatetime(record.getStime());

                    MessageCenter.getInstance().sendMessage(message);
                    if (index < notifyRecordMap.size() - 1) {
                        updateSql.append("'" + record.getId() + "',");
                    } else {
                        updateSql.append("'" + record.getId() + "') ");
                    }
                    index++;
                }
                // The update runs only when at least one message was sent; it flags both the sent
                // ids and the superseded ids.
                if (notifyRecordMap != null && !notifyRecordMap.isEmpty()) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("notified", 1);
                    TimeFlowServiceUtils.updateNotifyRecordByCondition(data, updateSql.toString());
                }
            } catch (Exception ex) {
                // Any failure is logged and the loop goes on; records left unmarked are picked up
                // again on later ticks while their window still contains the query time.
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
        } // end while true
    }

    /**
     * Linear search by card id; returns null for a null or empty list or when no card matches.
     */
    private TimeCard getTimeCardInList(List<TimeCard> list, String id) {
        if (list == null || list.isEmpty()) return null;
        for (TimeCard card : list) {
            if (card.getId().equals(id)) return card;
        }
        return null;
    }

    /**
     * A null card gives a localized placeholder. For birthday records (type 2), a suffix string is
     * appended when infocat lacks "[2011]" or contains "[1580]". Otherwise card type 7, or type 2
     * or 6 in the Account_BaoXian category, has a localized prefix placed before the title.
     */
    private String getTitle(NotifyRecord record, TimeCard card) {
        if (card == null) return uIAdapterUtil.getLocalString("TimeFlow_Notify_Title_Null");
        if (record.getType() == 2) {
            if (!card.getInfocat().contains("[2011]") || (card.getInfocat().contains("[1580]")))
                return card.getTitle() + this.uIAdapterUtil.getLocalString("TimeFlow_Birthday_Rename_Suffix");
        }
        if (card.getType() == 7) {
            return uIAdapterUtil.getLocalString("TimeFlow_Insurance_Title_Suffix") + card.getTitle();
        } else if (card.getType() == 2
            && card.getInfocat().contains(TimeFlowConstants.Node.Account_BaoXian.getId())) {
            String title = uIAdapterUtil.getLocalString("TimeFlow_Insurance_Valid_EffectTitle_Suffix")
                + card.getTitle();
            return title;
        } else if (card.getType() == 6
            && card.getInfocat().contains(TimeFlowConstants.Node.Account_BaoXian.getId())) {
            String title = uIAdapterUtil.getLocalString("TimeFlow_Insurance_Valid_ExpireTitle_Suffix")
                + card.getTitle();
            return title;
        }
        return card.getTitle();
    }

    /**
     * Maps record type and card type to a business type, for example record 0 with card 2 gives 3
     * and record 1 with card 6 gives 4. Any pair not listed falls through to 5, such as record 1
     * with card 2.
     */
    private int getBizType(NotifyRecord record, TimeCard card) {
        if (record.getType() == 0) {
            if (card.getType() == 1) return 5;
            else if (card.getType() == 2) return 3;
            else if (card.getType() == 3) return 1;
        } else if (record.getType() == 1) {
            if (card.getType() == 6) return 4;
            else if (card.getType() == 3) return 2;
        } else {
            if (record.getType() == 2) return 5;
            else if (record.getType() == 3)
                return 12;
        }

        return 5;
    }

    /**
     * Returns the card start in every case except record type 1 with card type 3, which returns
     * the card end.
     */
    private Date getTime(NotifyRecord record, TimeCard card) {
        if (record.getType() == 0) {
            return card.getStart();
        } else if (record.getType() == 1) {
            if (card.getType() == 2 || card.getType() == 6) {
                return card.getStart();
            } else if (card.getType() == 3) {
                return card.getEnd();
            }
        } else if (record.getType() == 2) {
            return card.getStart();
        } else if (record.getType() == 3) {
            return card.getStart();
        }

        return card.getStart();
    }

    /**
     * Builds the popup frame used as message content: a list of label/value rows chosen by card
     * type, plus a JSON summary of title and time. The frame is registered with ContainerManager
     * under "TIMEFLOW_NOTIFY" on each call.
     */
    private Object getContent(NotifyRecord record, TimeCard card) {
        if (card == null) return uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Null");
        int width = uIAdapterUtil.getLocalBaseSize("TF_NOTIFYDIALOG_WIDTH");
        int height = uIAdapterUtil.getLocalBaseSize("TF_NOTIFYDIALOG_HEIGHT");
        TimeFlowNotifyFrame nf = new TimeFlowNotifyFrame();
        nf.setSize(width, height);
        String title = "";
        String timeStr = "";
        String showTimeName = "";
        List<AlertData> listAlertData = new ArrayList<AlertData>();
        // Card type 5 shows name, start time, weekday with section range, and then address and
        // teacher rows only when those values are non-blank.
        if (card.getType() == 5) {
            AlertData data = new AlertData();
            data.setShowname(this.uIAdapterUtil.getLocalString("TimeFlow_Info_LessonName"));
            title = card.getTitle();
            data.setValue(title);
            listAlertData.add(data);// 课程名称

            // 课程时间
            data = new AlertData();
            showTimeName = this.uIAdapterUtil.getLocalString("TimeFlow_Info_LessonTime");
            data.setShowname(showTimeName);
            timeStr = OriDate.formatDate(card.getStart(), "yyyy/MM/dd HH:mm");
            data.setValue(timeStr);
            listAlertData.add(data);

            // 课程安排
            data = new AlertData();
            data.setShowname(this.uIAdapterUtil.getLocalString("TimeFlow_Info_LessonIndex"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(card.getStart());
            int weekIndex = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the key suffix runs 0 to 6; a Monday gives
            // 2 and the key suffix "_1".
            String weekDay = this.uIAdapterUtil.getLocalString("TimeFlow_DayOfWeek_" + (weekIndex - 1));
            String sectionStr = card.getSection();
            if (sectionStr != null) {
                // The comma list collapses to its first and last entries: "3,4,5" becomes "3-5",
                // and "2" stays "2", before it is inserted into the localized section template.
                String[] strArr = sectionStr.split(",");
                String section = "";
                if (strArr[0].equals(strArr[strArr.length - 1])) section = strArr[0];
                else section = strArr[0] + "-" + strArr[strArr.length - 1];
                String text = this.uIAdapterUtil.getLocalString("TimeFlow_Info_Section");
                sectionStr = String.format(text, section);
            }
            data.setValue(weekDay + " " + sectionStr);
            listAlertData.add(data);

            // 上课地点
            String classRoom = card.getAddress();
            if (classRoom != null && !classRoom.trim().isEmpty()) {
                data = new AlertData();
                data.setShowname(this.uIAdapterUtil.getLocalString("TimeFlow_Info_LessonAddress"));
                data.setValue(classRoom);
                listAlertData.add(data);
            }

            // 任课老师
            String teacher = card.getLabelPersonName();
            if (teacher != null && !teacher.trim().isEmpty()) {
                data = new AlertData();
                data.setShowname(this.uIAdapterUtil.getLocalString("TimeFlow_Info_LessonTeacher"));
                data.setValue(teacher);
                listAlertData.add(data);
            }

        } else if (card.getType() == 7) {
            title = getTitle(record, card);
            AlertData data = new AlertData();
            data.setShowname(this.uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Title"));
            data.setValue(title);
            listAlertData.add(data);// 名称

            showTimeName = getTimeTypeTip(record, card);
            Date time = getTime(record, card);
            timeStr = OriDate.formatDate(time, "yyyy/MM/dd HH:mm");
            data = new AlertData();
            data.setShowname(showTimeName);
            data.setValue(timeStr);
            listAlertData.add(data);

            InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(card.getIsid(), null, false);
            String amount = (String) infoSnippet.getMainstruct().get("payment_amount");
            if (!StringUtils.isEmpty(amount)) {
                data = new AlertData();
                data.setShowname(this.uIAdapterUtil
                    .getLocalString("TimeFlow_MsgCenter_NoticeType_INSURANCE_PAYMENT_AMOUNT"));
                data.setValue(amount);
                listAlertData.add(data);
            }

        } else {
            // Other card types show title and time; the time row comes from the timeStr value set
            // in the branches below.
            title = getTitle(record, card);
            timeStr = "";
            Date time = getTime(record, card);
            showTimeName = getTimeTypeTip(record, card);
            String address = card.getAddress();
            AlertData data = new AlertData();
            data.setShowname(this.uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Title"));
            data.setValue(title);
            listAlertData.add(data);// 名称

            data = new AlertData();
            data.setShowname(showTimeName);
            String calendarType = card.getCalendarType();
            // A calendarType of "1" shows the lunar date via solarToLunar, with the date alone for
            // birthday records and with HH:mm appended otherwise.
            if (calendarType != null && calendarType.trim().equals("1")) {
                if (record.getType() == 2) {
                    timeStr = ChineseCalendarUtils.solarToLunar(time);
                    data.setValue(timeStr);
                } else {
                    timeStr = ChineseCalendarUtils.solarToLunar(time) + " " + OriDate.formatDate(time, "HH:mm");
                    data.setValue(timeStr);
                }
            } else {
                // Gregorian dates use dashes in the JSON summary and slashes in the visible row;
                // birthday records drop the time of day.
                if (record.getType() == 2) {
                    timeStr = OriDate.formatDate(time, "yyyy-MM-dd");
                    data.setValue(OriDate.formatDate(time, "yyyy/MM/dd"));
                } else {
                    timeStr = OriDate.formatDate(time, "yyyy-MM-dd HH:mm");
                    data.setValue(OriDate.formatDate(time, "yyyy/MM/dd HH:mm"));
                }

            }

            listAlertData.add(data);

            // The address row is left out for cards in the Account_BaoXian category.
            if (address != null && !address.isEmpty()
                && !card.getInfocat().contains(TimeFlowConstants.Node.Account_BaoXian.getId())) {
                data = new AlertData();
                data.setShowname(this.uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Address"));
                data.setValue(address);
                listAlertData.add(data);// 地点
            }
        }

        TimeFlowNotifyPanel alertPane = new TimeFlowNotifyPanel(listAlertData);
        JSONObject content = new JSONObject();
        try {
            content.put("title", title);
            // Joins the time label and value with a full-width colon, matching the rows' wording.
            content.put("time", showTimeName + "：" + timeStr);
        } catch (JSONException ex) {
            OriLog.getLogger(TimeFlowNotifyEngine.class).error(OriLog.logStack(ex));
        }
        alertPane.setContent(content);
        alertPane.setNotifyRecord(record);
        nf.setWorkPane(alertPane);
        nf.setNotifyPanel(alertPane);
        // Reuses a location stored under the same container key, when one exists, before
        // registering the new frame.
        Point containerLocation = ContainerManager.getInstance().getContainerLocation("TIMEFLOW_NOTIFY");
        if (containerLocation != null) nf.setLocation(containerLocation);
        ContainerManager.getInstance().addContainer("TIMEFLOW_NOTIFY", nf);
        return nf;
    }

    /**
     * Chooses the label for the time row. Record type 0 reads as a start or becomes-valid time and
     * type 1 as an end or becomes-invalid time, while types 2 and 3 have fixed labels. Any
     * unmatched combination returns an empty string.
     */
    public String getTimeTypeTip(NotifyRecord record, TimeCard card) {
        int recordType = record.getType();
        String infocat = card.getInfocat();
        if (recordType == 0) {
            if (card.getType() == 1) {
                return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Memorial");
            } else if (card.getType() == 2
                || card.getType() == 6) {
                // Inside the Account category, XiaoFeiKa and BaoXian cards read as Invalid and
                // other account cards as Expire, for both record types.
                if (infocat.contains(TimeFlowConstants.Node.Account.getId())) {
                    if (infocat.contains(TimeFlowConstants.Node.Account_XiaoFeiKa.getId())) {
                        return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Invalid");
                    } else if (infocat.contains(TimeFlowConstants.Node.Account_BaoXian.getId())) {
                        return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Invalid");
                    }
                    return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Expire");
                }
                return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Valid");
            } else if (card.getType() == 3) {
                if (card.getInfocat().contains(TimeFlowConstants.Node.Todo_WaiChuZhunBei.getId())) {
                    return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_ReadyStart");
                }
                return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Start");
            }
        } else if (recordType == 1) {
            if (card.getType() == 1) {
                return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Memorial");
            } else if (card.getType() == 2
                || card.getType() == 6) {
                if (infocat.contains(TimeFlowConstants.Node.Account.getId())) {
                    if (infocat.contains(TimeFlowConstants.Node.Account_XiaoFeiKa.getId())) {
                        return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Invalid");
                    } else if (infocat.contains(TimeFlowConstants.Node.Account_BaoXian.getId())) {
                        return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Invalid");
                    }
                    return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Expire");
                }
                return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Invalid");
            } else if (card.getType() == 3) {
                return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_End");
            }
        } else if (recordType == 2) {
            return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Birthday");
        } else if (recordType == 3) {
            return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_INSURANCE_PAYMENT_TIME");
        }
        return "";
    }

    /**
     * Example: at 14:03:47 with a delay of 5, stime becomes 14:08:00 and etime 14:08:10. Query
     * times step by at most the 10 s interval, so a window of this length that lies ahead of the
     * last query time is covered by at least one tick.
     */
    public void delayNotify(NotifyRecord record, int delay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // 先把秒数设置为0，更精确一点
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, delay);
        record.setStime(calendar.getTime());
        calendar.set(Calendar.SECOND, 10);
        calendar.set(Calendar.MILLISECOND, 0);
        record.setEtime(calendar.getTime());
        // Clearing the flag is what lets the poll condition notified = 0 select the record again.
        record.setNotified(false);
        TimeFlowServiceUtils.updateNotifyRecord(record);
    }
}
