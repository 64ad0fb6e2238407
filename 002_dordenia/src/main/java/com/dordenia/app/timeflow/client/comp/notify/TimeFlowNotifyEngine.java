/*
 * Runs a background poller that turns due notify records into desktop alerts. Every 20 seconds it
 * queries records not yet notified whose stime lies in the last half hour. For each one it sends a
 * message through the message center, with a title string and, as content, a notify frame built
 * from the matching PIPS object. It then marks the record notified and writes it back. The shared
 * static state is set only inside getInstance, so getInstance must run before startNotifyEngine,
 * run or delayNotify. delayNotify reschedules a record so a later poll sends it again.
 */
package com.dordenia.app.timeflow.client.comp.notify;

import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.ContainerManager;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeFlowNotifyEngine implements Runnable
{
    /**
     * Single shared instance, created once under the getInstance lock.
     */
    private static TimeFlowNotifyEngine process;

    /**
     * Worker thread that getInstance creates but does not start; startNotifyEngine starts it.
     */
    private static Thread thread = null;

    private static TimeFlowDBProxy dBProxy;

    private static UIAdapterUtil uIAdapterUtil;

    private static int interval; // 提醒间隔(毫秒)

    /**
     * Lazily builds the instance, the database proxy, the UI adapter and a minimum-priority thread
     * in one synchronized block. Concurrent callers therefore get one instance and one thread
     * object. Later calls return the same instance without touching any of these fields.
     */
    public static synchronized TimeFlowNotifyEngine getInstance()
    {
        if (process == null)
        {
            process = new TimeFlowNotifyEngine();

            dBProxy = TimeFlowDBProxy.getInstance();

            thread = new Thread(process);
            thread.setName("TimeFlowNotifyEngineThread");
            thread.setPriority(Thread.MIN_PRIORITY);

            uIAdapterUtil = UIAdapterUtil.getInstance();

            interval = 20000;

        }

        return process;
    }

    /**
     * The isAlive check stops a second start call while the loop is running. Thread.start throws
     * IllegalThreadStateException if it is called twice on one running thread.
     */
    public void startNotifyEngine()
    {
        if (!thread.isAlive())
            thread.start();
    }

    /**
     * The loop never exits, and it sleeps before each query, so the first poll happens one
     * interval after start. An interrupt is logged and the loop simply waits again.
     */
    public void run()
    {
        while (true)
        {
            try
            {
                Thread.sleep(interval);
            }
            catch (InterruptedException e1)
            {
                OriLog.getLogger(getClass()).error(OriLog.logStack(e1));
                continue;
            }

            // 回溯半小时的待提醒记录
            Date date = new Date();
            String curTime = Utils.getSDF().format(date);
            // The window runs from now back 1800000 ms (30 minutes). At 10:30:00 it covers records
            // whose stime is between 10:00:00 and 10:30:00, so a record missed for longer than
            // that is never picked up.
            String endTime = Utils.getSDF().format(new Date(date.getTime() - 1800000L));
            String condition = "notified = 0 and stime <= '" + curTime + "' and stime >= '" + endTime
                    + "'";

            try
            {

                List<NotifyRecord> list = dBProxy.queryNotifyRecords(condition);

                // No due records means nothing to send; go back to sleeping.
                if (list == null || list.isEmpty())
                {
                    continue;
                }

                for (int i = 0; i < list.size(); i++)
                {
                    final NotifyRecord record = (NotifyRecord) list.get(i);

                    Message message = new Message();
                    message.setSource("OriTimeFlow");
                    message.setTitle(getTitle(record));
                    message.setContent(getContent(record));
                    message.setDestination("System");
                    message.setType(4); // 系统发送者
                    message.getBroadcastPolicy().setType(0);
                    message.getNotifyUserPolicy().setType(1);

                    // 设置message的command JSONObject
                    JSONObject command = new JSONObject();
                    command.put("appname", "OriTimeFlow");
                    command.put("params", new JSONArray());
                    command.put("action", "");
                    command.put("openflag", true);
                    message.setCommand(command.toString());

                    // 发送message
                    MessageCenter.getInstance().sendMessage(message);
                    // 更新已提醒的记录标志
                    record.setNotified(true);
                    dBProxy.updateNotifyRecord(record);
                }

            }
            catch (Exception ex)
            {
                // Any failure in the query, content building, sending or the update ends this
                // batch only; the loop carries on with the next sleep.
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * If no PIPS object exists for the ISID, returns a localized placeholder. Otherwise it uses
     * the first object, or the one whose ID equals the record's pipsID when that is set. Type-2
     * records get a localized suffix when infocat lacks "[2011]" or contains "[1580]".
     */
    private String getTitle(NotifyRecord record)
    {
        List<PIPSObject> objs = dBProxy.getPIPSObjectByKeySet("isid", record.getISID());

        if (objs == null || objs.isEmpty())
            return uIAdapterUtil.getLocalString("TimeFlow_Notify_Title_Null");

        PIPSObject obj = objs.get(0); // 周期项目默认显示第一个周期项目
        if (record.getPipsID() != null)
        {
            for (PIPSObject pips : objs)
            {
                if (pips.getID().equals(record.getPipsID()))
                {
                    obj = pips; // 如果点提醒有pipsID, 则显示pipsID对应的周期项目
                    break;
                }
            }
        }

        // 生日项目也可以提醒
        if (record.getType() == 2)
        {
            // 重名要加标注
            if (!obj.getInfocat().contains("[2011]")
                || obj.getInfocat().contains("[1580]"))
                return obj.getLocaltitle() + uIAdapterUtil.getLocalString("TimeFlow_Birthday_Rename_Suffix");
        }

        return obj.getLocaltitle();
    }

    /**
     * Returns either a placeholder string, when the ISID or its objects are missing, or a sized
     * TimeFlowNotifyFrame. The frame holds rows for the title, the time and an optional address.
     * It is registered with the container manager before being returned. getTitle repeats the same
     * object lookup.
     */
    private Object getContent(NotifyRecord record)
    {
        // 组装提醒面板中展示的数据，返回提醒窗口
        String isid = record.getISID();
        List<PIPSObject> objs = dBProxy.getPIPSObjectByKeySet("isid", isid);

        if (isid == null || isid.isEmpty() || objs == null || objs.isEmpty())
            return uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Null");

        PIPSObject obj = objs.get(0); //默认取第一条
        if (record.getPipsID() != null)
        {
            for (PIPSObject pips : objs)
            {
                if (pips.getID().equals(record.getPipsID()))
                {
                    obj = pips;
                    break;
                }
            }
        }
        String title = getTitle(record);
        Date time = new Date();
        String showTimeName = "";
        // Record type picks the time shown. Type 0 uses the start time, labelled by object type 1,
        // 2 or 3. Type 1 uses the end time, labelled for object type 2 or 3. Type 2 uses the start
        // time with the birthday label. Other combinations leave the label empty, and unknown
        // record types keep the current time.
        if (record.getType() == 0)
        {
            time = obj.getStarttime();
            if (obj.getType() == 1)
            {
                showTimeName = uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Memotime");
            }
            else if (obj.getType() == 2)
            {
                showTimeName = uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Effecttime");
            }
            else if (obj.getType() == 3)
            {
                showTimeName = uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Starttime");
            }
        }
        else if (record.getType() == 1)
        {
            time = obj.getEndtime();
            if (obj.getType() == 2)
            {
                showTimeName = uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Expiretime");
            }
            else if (obj.getType() == 3)
            {
                showTimeName = uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Endtime");
            }
        }
        else if (record.getType() == 2)
        {
            time = obj.getStarttime();
            showTimeName = uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Birthday");
        }

        String address = obj.getLabeladdress();

        // 窗口宽度和高度
        int width = uIAdapterUtil.getLocalBaseSize("TF_NOTIFYDIALOG_WIDTH");
        int height = uIAdapterUtil.getLocalBaseSize("TF_NOTIFYDIALOG_HEIGHT");

        final TimeFlowNotifyFrame nf = new TimeFlowNotifyFrame();

        nf.setSize(width, height);

        List<AlertData> listAlertData = new ArrayList<AlertData>();
        AlertData data = new AlertData();
        data.setShowname(uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Title"));
        data.setValue(title);
        listAlertData.add(data);

        data = new AlertData();
        data.setShowname(showTimeName);
        // value渲染
        if (dBProxy.queryCalendarTypeById(isid) != null
            && dBProxy.queryCalendarTypeById(isid).trim().equals("1"))
        {
            if (record.getType() == 2)
            {
                data.setValue(ChineseCalendarUtils.solarToLunar(time));
            }
            else
            {
                data.setValue(ChineseCalendarUtils.solarToLunar(time));
            }
        }
        else
        {
            if (record.getType() == 2)
            {
                data.setValue(OriDate.formatDate(time, "yyyy/MM/dd"));
            }
            else
            {
                data.setValue(OriDate.formatDate(time, "yyyy/MM/dd HH:mm"));
            }
        }
        listAlertData.add(data);

        // 地址可能不提供
        if (address != null && !address.isEmpty())
        {
            data = new AlertData();
            data.setShowname(uIAdapterUtil.getLocalString("TimeFlow_Notify_Content_Address"));
            data.setValue(address);
            listAlertData.add(data);
        }

        final TimeFlowNotifyPanel alertPane = new TimeFlowNotifyPanel(listAlertData);

        alertPane.setNotifyRecord(record);

        nf.setWorkPane(alertPane);
        nf.setNotifyPanel(alertPane);

        // 设置位置
        Point containerLocation = ContainerManager.getInstance().getContainerLocation(
                                                                                      "TIMEFLOW_NOTIFY");
        if (containerLocation != null)
        {
            nf.setLocation(containerLocation);
        }

        // 将当前提醒窗口加入容器管理队列
        ContainerManager.getInstance().addContainer("TIMEFLOW_NOTIFY", nf);

        return nf;
    }

    /**
     * Sets stime to now plus delay minutes and etime to stime plus delay again. With now at 10:00
     * and a delay of 15, stime is 10:15 and etime is 10:30. Clearing notified and saving lets the
     * first poll after 10:15 send the record again.
     */
    public void delayNotify(NotifyRecord record, int delay)
    {
        // 1. 开始结束时间记录的设置
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MINUTE, delay);
        record.setStime(calendar.getTime());
        calendar.setTime(record.getStime());
        calendar.add(Calendar.MINUTE, delay);
        record.setEtime(calendar.getTime());
        // 2. notified状态使之false
        record.setNotified(false);
        // 3. 回写数据库
        dBProxy.updateNotifyRecord(record);
    }

    /**
     * True when the path contains "[2002]" or "[2011]"; a null path gives false.
     */
    private static boolean isContainBirthday(String path)
    {
        boolean retVal = false;
        if (path != null)
        {
            if (path.contains("[2002]")
                || path.contains("[2011]"))
            {
                return true;
            }
        }
        return retVal;
    }

}
