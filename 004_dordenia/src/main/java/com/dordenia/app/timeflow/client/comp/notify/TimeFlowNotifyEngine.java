/*
 * Runs a background polling loop that turns due notify records into message-center notifications.
 * getInstance creates one shared engine and its low-priority thread, and startNotifyEngine starts
 * that thread. After each ten-second sleep, run queries records not yet notified whose
 * start-to-end window covers the current time and loads their time cards. For each card pipsid and
 * record type it keeps only the record with the latest start time. Each kept record becomes a
 * Message whose content is a TimeFlowNotifyFrame built by getContent, with getTitle, getBizType,
 * getTime and getTimeTypeTip supplying fields, and the sent records are then marked notified;
 * delayNotify reschedules a record so a later poll picks it up again.
 */
package com.dordenia.app.timeflow.client.comp.notify;

import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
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
import java.util.List;
import java.util.Map;

public class TimeFlowNotifyEngine implements Runnable {

    /**
     * Shared singleton state: these fields are static and are filled in getInstance, so every
     * caller sees the same engine, thread and UI adapter.
     */
    private static TimeFlowNotifyEngine process = null;
    private static Thread thread = null;
    private static UIAdapterUtil uIAdapterUtil;

    /**
     * Sleep between polls in milliseconds; set to 10000 in getInstance.
     */
    private static int interval;
    /**
     * Scan time chosen by the previous poll; null before the first poll.
     */
    private static Date preDate;

    /**
     * Synchronized so that concurrent first calls create only one engine and one thread; the
     * thread is created here but not started.
     */
    public static synchronized TimeFlowNotifyEngine getInstance() {
        if (process == null) {
            process = new TimeFlowNotifyEngine();
            thread = new Thread(process);
            thread.setName("TimeFlowNotifyEngineThread");
            thread.setPriority(Thread.MIN_PRIORITY);
            uIAdapterUtil = UIAdapterUtil.getInstance();
            interval = 10000;
        }

        return process;
    }

    /**
     * Starts the polling thread if it is not alive; this relies on getInstance having created the
     * thread, because an engine built directly with new leaves the static thread null until
     * getInstance runs.
     */
    public void startNotifyEngine() {
        if (thread.isAlive() == false) {
            thread.start();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Sleeping first means the first scan happens one interval after start, and a tick
                // that throws still waits a full interval before the next try.
                Thread.sleep(interval);
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                // Clearing milliseconds makes the scan time hold whole seconds only.
                cal.set(Calendar.MILLISECOND, 0);
                Date date = cal.getTime();
                
                if (preDate != null) {
                    cal.setTime(preDate);
                    cal.add(Calendar.SECOND, interval);
                    if (cal.before(date))
                        date = cal.getTime();
                }
                
                preDate = date;
                String curTime = Utils.getSDF().format(date);

                // Selects records still marked not notified whose stime-to-etime window includes
                // the scan time, with both ends inclusive.
                String condition = "notified = 0 and stime <= '" + curTime + "' and etime >= '" + curTime + "'";

                List<NotifyRecord> list = TimeFlowServiceUtils.getNotifyRecordByCondition(condition);
                // With no due records there is nothing to send or mark in this tick.
                if (list == null || list.isEmpty()) {
                    continue;
                }

                // Builds an id list such as id in ('c1','c2') from the records' time card ids and
                // closes the parenthesis after the last id; the list is non-empty here, so it is
                // always closed.
                StringBuilder selectSql = new StringBuilder("deleted = 0 and infodeleted =0 and id in (");
                // Filled later with the ids of the records actually sent, for the notified update.
                StringBuilder updateSql = new StringBuilder(" id in (");
                for (int i = 0; i < list.size(); i++) {
                    if (i < list.size() - 1) {
                        selectSql.append("'").append(list.get(i).getTimecardid()).append("',");
                    } else {
                        selectSql.append("'").append(list.get(i).getTimecardid()).append("') ");
                    }
                }

                List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition(selectSql.toString());

                Map<String, NotifyRecord> notifyRecordMap = new HashMap<String, NotifyRecord>();
                for (int i = 0; i < list.size(); i++) {
                    NotifyRecord record = list.get(i);
                    // A record is dropped if its card was not returned or is completed; because it
                    // never enters updateSql, it stays unnotified and later polls read it again
                    // while its window lasts.
                    TimeCard card = getTimeCardInList(cards, record.getTimecardid());
                    if (card == null || (card.getCompleted() != null && card.getCompleted() == true))
                        continue;
                    
                    // Collapses records per card pipsid and record type, keeping the latest stime.
                    // For example, records for pipsid p1 and type 0 starting at 09:00 and 09:30
                    // leave only the 09:30 one, and the 09:00 record is not marked notified.
                    NotifyRecord temp = notifyRecordMap.get(card.getPipsid() + "-" + record.getType());
                    if (temp == null) {
                        notifyRecordMap.put(card.getPipsid() + "-" + record.getType(), record);
                    } else {
                        if (record.getStime().after(temp.getStime())) {
                            notifyRecordMap.put(card.getPipsid() + "-" + record.getType(), record);
                        }
                    }
                }

                // Counts entries so that the last id appended to updateSql closes the list.
                int index = 0;
                for (Map.Entry<String, NotifyRecord> entry : notifyRecordMap.entrySet()) {
                    NotifyRecord record = entry.getValue();
                    // Cannot be null, because only records with a found card entered the map.
                    TimeCard card = getTimeCardInList(cards, record.getTimecardid());

                    Message message = new Message();
                    message.setSource("OriTimeFlow");
                    message.setDestination("System");
                    message.setGroupId(1);
                    message.setModuleId("OriTimeFlow");
                    message.setBizType(getBizType(record, card));
                    message.setTitle(getTitle(record, card));
                    message.setContent(getContent(record, card));
                    message.setDataType(4);
                    message.getBroadcastPolicy().setType(0);
                    message.getNotifyUserPolicy().setType(1);
                    // The command tells the OriTimeFlow app to run openTimeFlowInfo with the
                    // params false, the card id and the card pipsid.
                    JSONObject command = new JSONObject();
                    JSONArray params = new JSONArray();
                    params.put(Boolean.FALSE);
                    params.put(card.getId());
                    params.put(card.getPipsid());
                    command.put("appname", "OriTimeFlow");
                    command.put("params", params);
                    command.put("action", "openTimeFlowInfo");
                    command.put("openflag", true);
                    message.setCommand(command.toString());
                    // The message time is the record's scheduled start, not the moment of sending.
                    message.setCreatetime(record.getStime());
                    MessageCenter.getInstance().sendMessage(message); //发送通知

                    if (index < notifyRecordMap.size() - 1) {
                        updateSql.append("'").append(record.getId()).append("',");
                    } else {
                        updateSql.append("'").append(record.getId()).append("') ");
                    }
                    index++;
                }

                // The update runs only when something was sent, since updateSql stays unclosed for
                // an empty map.
                if (notifyRecordMap != null && !notifyRecordMap.isEmpty()) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("notified", 1);
                    TimeFlowServiceUtils.updateNotifyRecordByCondition(data, updateSql.toString());
                }
            } catch (Exception ex) {
                // A failure anywhere in a tick is logged, and the loop goes on, so the thread
                // keeps running.
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Linear search by id; returns null for a null or empty list or when no card matches.
     */
    private TimeCard getTimeCardInList(List<TimeCard> list, String id) {
        if (list != null && !list.isEmpty()) {
            for (TimeCard card : list) {
                if (card.getId().equals(id)) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * Type 2 records, which getTimeTypeTip labels as birthdays, get a localized suffix on the card
     * title. The suffix is left off only when infocat contains [2011] and lacks [1580]. A null
     * card yields a placeholder title.
     */
    private String getTitle(NotifyRecord record, TimeCard obj) {
        if (obj == null) {
            return uIAdapterUtil.getLocalString("TimeFlow_Notify_Title_Null");
        }
        if (record.getType() == 2) {
            if (obj.getInfocat().contains("[2011]") == false || obj.getInfocat().contains("[1580]") == true) {
                return obj.getTitle() + uIAdapterUtil.getLocalString("TimeFlow_Birthday_Rename_Suffix");
            }
        }
        return obj.getTitle();
    }

    /**
     * Maps record type and card type to a biz type. Record type 0 gives 5, 3 or 1 for card types
     * 1, 2 and 3, and record type 1 gives 4 or 2 for card types 2 and 3. Every other combination,
     * such as type 1 with card type 1, gives 5.
     */
    private int getBizType(NotifyRecord record, TimeCard obj) {
        if (record.getType() == 0) {
            if (obj.getType() == 1)
                return 5;
            else if (obj.getType() == 2)
                return 3;
            else if (obj.getType() == 3)
                return 1;
        } else if (record.getType() == 1) {
            if (obj.getType() == 2)
                return 4;
            else if (obj.getType() == 3)
                return 2;
        } else if (record.getType() == 2) {
            return 5;
        }
        return 5;
    }

    /**
     * Picks the date shown in the notification: the card end only for a type 1 record on a type 3
     * card, and the card start in every other case.
     */
    private Date getTime(NotifyRecord record, TimeCard obj) {
        if (record.getType() == 0) {
            return obj.getStart();
        } else if (record.getType() == 1) {
            if (obj.getType() == 2)
                return obj.getStart();
            else if (obj.getType() == 3)
                return obj.getEnd();
        } else if (record.getType() == 2) {
            return obj.getStart();
        }
        return obj.getStart();
    }

    /**
     * Builds notification UI rather than text: a TimeFlowNotifyFrame holding a TimeFlowNotifyPanel
     * of AlertData rows, registered with ContainerManager under TIMEFLOW_NOTIFY. A null card
     * yields a localized placeholder string instead.
     */
    private Object getContent(NotifyRecord record, TimeCard obj) {
        if (obj == null) {
            return uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Null");
        }
        int width = uIAdapterUtil.getLocalBaseSize("TF_NOTIFYDIALOG_WIDTH");
        int height = uIAdapterUtil.getLocalBaseSize("TF_NOTIFYDIALOG_HEIGHT");
        TimeFlowNotifyFrame nf = new TimeFlowNotifyFrame();
        nf.setSize(width, height);

        String title = "", timeStr = "", showTimeName = "";
        List<AlertData> listAlertData = new ArrayList<AlertData>();

        // Card type 5 gets a lesson layout: name, start time, weekday with section range, and
        // optional classroom and teacher rows.
        if (obj.getType() == 5) {
            AlertData data = new AlertData();
            data.setShowname(uIAdapterUtil.getLocalString("TimeFlow_Info_LessonName"));
            title = obj.getTitle();
            data.setValue(title);
            listAlertData.add(data);

            data = new AlertData();
            showTimeName = uIAdapterUtil.getLocalString("TimeFlow_Info_LessonTime");
            data.setShowname(showTimeName);
            timeStr = OriDate.formatDate(obj.getStart(), "yyyy/MM/dd HH:mm");
            data.setValue(timeStr);
            listAlertData.add(data);

            data = new AlertData();
            data.setShowname(uIAdapterUtil.getLocalString("TimeFlow_Info_LessonIndex"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(obj.getStart());
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the key suffix runs from 0
            // to 6.
            int weekIndex = calendar.get(Calendar.DAY_OF_WEEK);
            String weekDay = uIAdapterUtil.getLocalString("TimeFlow_DayOfWeek_" + (weekIndex - 1));
            String sectionStr = obj.getSection();
            if (sectionStr != null) {
                // A comma list of sections is shown by its first and last entries, so 3,4,5
                // becomes 3-5 while 2 or 2,2 stays 2; the result fills the localized section
                // format.
                String[] strArr = sectionStr.split(",");
                String section = "";
                if (strArr[0].equals(strArr[strArr.length - 1])) {
                    section = strArr[0];
                } else {
                    section = strArr[0] + "-" + strArr[strArr.length - 1];
                }
                String text = uIAdapterUtil.getLocalString("TimeFlow_Info_Section");
                sectionStr = String.format(text, section);
            }
            data.setValue(weekDay + " " + sectionStr);
            listAlertData.add(data);

            String classRoom = obj.getAddress();
            if (classRoom != null && classRoom.trim().isEmpty() == false) {
                data = new AlertData();
                data.setShowname(uIAdapterUtil.getLocalString("TimeFlow_Info_LessonAddress"));
                data.setValue(classRoom);
                listAlertData.add(data);
            }

            String teacher = obj.getLabelPersonName();
            if (teacher != null && teacher.trim().isEmpty() == false) {
                data = new AlertData();
                data.setShowname(uIAdapterUtil.getLocalString("TimeFlow_Info_LessonTeacher"));
                data.setValue(teacher);
                listAlertData.add(data);
            }
        } else {
            // Other card types show the title, a time labeled by getTimeTypeTip and, when present,
            // the address.
            title = getTitle(record, obj);
            timeStr = "";
            Date time = getTime(record, obj);
            showTimeName = getTimeTypeTip(record, obj);
            String address = obj.getAddress();

            AlertData data = new AlertData();
            data.setShowname(uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Title"));
            data.setValue(title);
            listAlertData.add(data);

            data = new AlertData();
            data.setShowname(showTimeName);
            String calendarType = obj.getCalendarType();
            // Calendar type 1 shows the date through solarToLunar; type 2 records omit the clock
            // time, and other records append HH:mm.
            if (calendarType != null && calendarType.trim().equals("1")) {
                if (record.getType() == 2) {
                    timeStr = ChineseCalendarUtils.solarToLunar(time);
                    data.setValue(timeStr);
                } else {
                    timeStr = ChineseCalendarUtils.solarToLunar(time) + " " + OriDate.formatDate(time, "HH:mm");
                    data.setValue(timeStr);
                }
            } else {
                // timeStr, which goes into the JSON summary, uses yyyy-MM-dd with dashes, while
                // the shown row uses yyyy/MM/dd with slashes.
                if (record.getType() == 2) {
                    timeStr = OriDate.formatDate(time, "yyyy-MM-dd");
                    data.setValue(OriDate.formatDate(time, "yyyy/MM/dd"));
                } else {
                    timeStr = OriDate.formatDate(time, "yyyy-MM-dd HH:mm");
                    data.setValue(OriDate.formatDate(time, "yyyy/MM/dd HH:mm"));
                }
            }
            listAlertData.add(data);

            if (address != null && address.isEmpty() == false) {
                data = new AlertData();
                data.setShowname(uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Address"));
                data.setValue(address);
                listAlertData.add(data);
            }
        }

        TimeFlowNotifyPanel alertPane = new TimeFlowNotifyPanel(listAlertData);
        JSONObject content = new JSONObject();
        try {
            content.put("title", title);
            // The summary time joins the label and timeStr with a full-width colon.
            content.put("time", showTimeName + "：" + timeStr);
        } catch (JSONException ex) {
            OriLog.getLogger(TimeFlowNotifyEngine.class).error(OriLog.logStack(ex));
        }

        alertPane.setContent(content);
        alertPane.setNotifyRecord(record);
        nf.setWorkPane(alertPane);
        nf.setNotifyPanel(alertPane);

        // Uses the location ContainerManager returns for TIMEFLOW_NOTIFY when it is non-null, then
        // registers this frame under the same key.
        Point containerLocation = ContainerManager.getInstance().getContainerLocation("TIMEFLOW_NOTIFY");
        if (containerLocation != null) {
            nf.setLocation(containerLocation);
        }

        ContainerManager.getInstance().addContainer("TIMEFLOW_NOTIFY", nf);
        return nf;
    }

    /**
     * Chooses the localized label for the time row from the record type and card type. For card
     * type 2, substring checks on infocat choose among the valid, expire and invalid labels; for
     * card type 3 they choose between ready-start and start. Combinations not covered return an
     * empty string.
     */
    public String getTimeTypeTip(NotifyRecord record, TimeCard timeCard) {
        int recordType = record.getType();
        String infocat = timeCard.getInfocat();
        if (recordType == 0) {
            // 开始
            if (timeCard.getType() == 1) {
                return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Memorial");
            } else if (timeCard.getType() == 2) {
                if (infocat.contains("2007")) {
                    // 立即失效
                    if (infocat.contains("1033")) {
                        return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Invalid");
                    } else {
                        return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Expire");
                    }
                } else {
                    return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Valid");
                }
            } else if (timeCard.getType() == 3) {
                // 即将开始
                if (timeCard.getInfocat().contains("1256")) {
                    return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_ReadyStart");
                } else {
                    return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Start");
                }
            }
        } else if (recordType == 1) {
            // 结束
            if (timeCard.getType() == 1) {
                return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Memorial");
            } else if (timeCard.getType() == 2) {
                // 失效
                if (infocat.contains("2007")) {
                    // 立即失效
                    if (infocat.contains("1033")) {
                        return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Invalid");
                    } else {
                        return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Expire");
                    }
                } else {
                    return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Invalid");
                }
            } else if (timeCard.getType() == 3) {
                return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_End");
            }
        } else if (recordType == 2) {
            // 生日
            return uIAdapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Birthday");
        }
        return "";
    }

    /**
     * 延迟提醒
     * 
     * @param record 提醒记录
     * @param delay  延迟分钟数
     */
    public void delayNotify(NotifyRecord record, int delay) {
        // Example: called at 14:37:25 with delay 5, the record gets stime 14:42:00 and etime
        // 14:42:10, a ten-second window for the poll query.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.MINUTE, delay);

        record.setStime(calendar.getTime());
        calendar.set(Calendar.SECOND, 10);
        calendar.set(Calendar.MILLISECOND, 0);
        record.setEtime(calendar.getTime());
        // Clearing notified lets the record match the poll condition again once its new window
        // arrives; updateNotifyRecord saves the change.
        record.setNotified(false);
        TimeFlowServiceUtils.updateNotifyRecord(record);
    }
}
