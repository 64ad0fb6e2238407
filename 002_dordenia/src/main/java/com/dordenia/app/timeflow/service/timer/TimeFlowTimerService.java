/*
 * Runs the timeflow timer service: at construction it registers TimeFlowTimerListener for its
 * module id, registers timers for every flagged PIPSObject, then extends the cycle cards. Type 1
 * objects get repeating timers 30 days before their next start, and type 2 objects get one-off
 * timers 7 or 90 days before their end. fillTimeFlowCard adds the missing cards and reminders for
 * each cycle record and replaces the record. Two request handlers run the old-data upgrade and the
 * default vcard changes, reporting returncode 1 on success and -3 with the stack text on error.
 */
package com.dordenia.app.timeflow.service.timer;

import com.dordenia.app.timeflow.common.CycleRecord;
import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.app.timeflow.service.database.TimeFlowEnableConsumer;
import com.dordenia.app.timeflow.service.module.TimeFlowVcardManager;
import com.dordenia.app.timeflow.service.upgrade.OldDataHandler;
import com.dordenia.app.timeflow.service.util.TimeFlowDateUtil;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.service.TimerService;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class TimeFlowTimerService extends ServiceListenerBase
{		
	private static org.apache.log4j.Logger logger = OriLog.getLogger(TimeFlowTimerService.class);
	
	private static TimeFlowTimerService inst = null;
	private static DataSyncService syncService = null;

	/**
	 * The listener and every timer this class registers share this module id; RegisterTimer uses
	 * the same literal.
	 */
	private String moduleId = "a3447940-3682-1350-c354-47e751052";
	private TimeFlowDBProxy proxy;
	
    /**
     * The steps run in order: the proxy is set first because registerAllTimer and fillTimeFlowCard
     * read it, and the listener is registered before any timer for the module is registered.
     */
    public TimeFlowTimerService()
	{
        super("TimeFlowTimerService", "时间流服务管理");
		proxy = TimeFlowDBProxy.getInstance();
        syncService = DataSyncService.getInstance();

        TimeFlowTimerListener listener = new TimeFlowTimerListener();
        TimerService.getInstance().registerListener(moduleId, listener);
		//服务启动时注册循环和指定类型的Timer
		registerAllTimer();
		
        //补全循环卡片
        fillTimeFlowCard();
        
        
	}

    /**
     * Runs the upgrade handler for the request's version or patch number and appends a result with
     * returncode 1; any exception instead puts returncode -3 and the stack text on the reply
     * package.
     */
    public void handleOldData(JSONObject RetPackage, JSONObject Info)
	{
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");
			String versionNo = requestdata.optString("DORDENIA_VESION_NO");
            String patchNo = requestdata.optString("DORDENIA_PATCH_NO");
            JSONObject result = new JSONObject();
            result.put("returncode", 1);
            // A non-empty version number takes precedence; the patch number is used only when the
            // version is empty, and with neither set the handler is not called but success is
            // still reported.
            if(versionNo != null && !versionNo.isEmpty())
                OldDataHandler.getInstance().handleData(versionNo);
			else if(patchNo != null && !patchNo.isEmpty())
                OldDataHandler.getInstance().handleData(patchNo);
			
			result.put("result", true);
			RetPackage.append(result);
		} catch (Exception e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex)
			{
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}   
	}
	/**
	 * Registers timers for every object with timerFlag "1": type 1 gets a cycle timer, type 2 a
	 * specified timer, other types nothing. The returned ids are discarded.
	 */
	private void registerAllTimer()
	{
		List<PIPSObject> lists = proxy.getPIPSObjectByKeySet("timerFlag", "1");
        if(lists == null || lists.isEmpty())
            return;
        
        for(int i=0; i<lists.size();i++)
        {
            PIPSObject pipsobject = lists.get(i);
            int type = pipsobject.getType();
            if(type == 1)
            {
                // 自动顺延，重复提醒。
                registerCycleTimer(pipsobject);
            }else if(type == 2)
            {
                //一次性Timer
                registerSpecifiedTimer(pipsobject);
            }
        }
	}
    /**
     * Registers a type 1 timer 7 days before the end time when infocat contains "[2015]", else 90
     * days before. It returns the empty string when the end time is null or on any exception,
     * which is logged at info level.
     */
    public String  registerSpecifiedTimer(PIPSObject pipsobject){
        String timerId = "";
            try {
                Timer timer = new Timer();
                timer.setModuleId(moduleId);
                timer.setType(1);
                timer.setOverduePolicy(2);
                Calendar ca = Calendar.getInstance();
                Date endtime = pipsobject.getEndtime();
                
                //根据结束时间计算提前量
                if(endtime != null){
                    ca.setTime(endtime);
                    
                    // A null infocat throws here and the caught exception leaves the empty id.
                    if(pipsobject.getInfocat().contains("[2015]"))
                        ca.add(Calendar.DATE,-7);
                    else
                        ca.add(Calendar.DATE,-90);

                    Date nexttime = ca.getTime();
                    timer.setWishNotifyTime(nexttime);
                    JSONObject contentObj = new JSONObject();
                    contentObj.put("pipsobjectid", pipsobject.getID());
                    timer.setContent(contentObj.toString());
                    
                    timerId = TimerService.getInstance().registerTimer(timer);
                    logger.info("has been register specifiedTimer: "+timerId);
                }
            } catch (Exception ex) {
                Logger.getLogger(TimeFlowTimerService.class.getName()).info(ex);
            }
            return timerId;
    
    }
    /**
     * Like RegisterTimer.registerCycleTimer, but it always uses the first relation rather than one
     * matching the object's type.
     */
    public String  registerCycleTimer(PIPSObject pipsobject){
        String timerId = "";
        try {
            Timer timer = new Timer();
            timer.setModuleId(moduleId);
            timer.setType(2);
            timer.setCycleType(1);
            timer.setOverduePolicy(2);
            timer.setCycleNumber(1);
            Calendar ca = Calendar.getInstance();
            Date starttime = pipsobject.getStarttime();

            // 获取最后一次循环录入的日期。
            List<TimeCardRelation> tcRelations = proxy.getTimeCardRelationByISID(pipsobject.getISID());
            if (tcRelations != null && tcRelations.size() > 0) {
                // recentYear is the last cycle year minus 1900.
                int recentYear = tcRelations.get(0).getRecentYear();
                boolean flag = true;
                if (pipsobject.getInfoSource() != null && pipsobject.getInfoSource().getSrcData() != null) {
                    if (pipsobject.getInfoSource().getSrcData().get("calendartype") != null) {
                        if (pipsobject.getInfoSource().getSrcData().get("calendartype").equals("1")) {
                            flag = false;
                        }
                    }
                }

                if (flag) {
                    ca.setTime(starttime);
                    int _year = ca.get(Calendar.YEAR);
                    // Example: a start in 2020 with recentYear 124 passes 5 years to
                    // TimeFlowDateUtil.add, aiming at 2025.
                    starttime = TimeFlowDateUtil.add(starttime, Calendar.YEAR, 1900 + recentYear + 1 - _year);
                } else {
                    starttime = ChineseCalendarUtils.lunarChangeFieldToSolar(starttime, 801, 1900 + recentYear + 1);
                }

            }

            // Without relations the object's own start is used; the wish time is 30 days before
            // it.
            ca.setTime(starttime);
            ca.add(Calendar.DATE, -30);
            Date nexttime = ca.getTime();
            timer.setWishNotifyTime(nexttime);
            JSONObject contentObj = new JSONObject();
            contentObj.put("pipsobjectid", pipsobject.getID());
            timer.setContent(contentObj.toString());

            timerId = TimerService.getInstance().registerTimer(timer);
            logger.info("has been register cycleTimer: " + timerId);
        } catch (Exception ex) {
            Logger.getLogger(TimeFlowTimerService.class.getName()).info(ex);
        }
        return timerId;
    }
    
    /**
     * For each cycle record it finds the object with the record's ISID and loads its cards. It
     * generates and batch-stores fill cards and their reminders, then replaces the record with one
     * counting the new total. Records without a matching object are skipped.
     */
    public void  fillTimeFlowCard(){
     
        List<CycleRecord> cycleRecords = proxy.getAllCycleRecord();
        for (CycleRecord record : cycleRecords) {
            // Only the first object returned for the ISID is used.
            List<PIPSObject> pipsObjs = proxy.getPIPSObjectByKeySet("isid", record.getISID());
            PIPSObject pips = null;
            if (pipsObjs != null && !pipsObjs.isEmpty()) {
                pips = pipsObjs.get(0);
            }

            if (pips == null) {
                continue;
            }
            List<TimeFlowIS> list = proxy.getTimeFlowISASCByID("isid", pips.getISID());
            // When an object has no cards its record is skipped and the remaining records are
            // still filled.
            if (list != null && !list.isEmpty()) {
                // The first card is treated as the main card, and filling resumes from the start
                // of the last card in the list.
                TimeFlowIS mainCard = list.get(0);
                Date beginTime = list.get(list.size() - 1).getSTARTTIME();
                // list.size() - 1 is passed as the count of cards already generated after the main
                // card.
                List<TimeFlowIS> fillCards = TimeFlowEnableConsumer.fillTimeFlowIS(pips, beginTime, mainCard.getID(), list.size() - 1);
                String cycletype = null;
                //cycletype格式为：循环类型[-星期几]
                if (pips.getInfoSource() != null && pips.getInfoSource().getSrcData() != null
                        && pips.getInfoSource().getSrcData().containsKey("cycletype")) {
                    cycletype = (String) pips.getInfoSource().getSrcData().get("cycletype");
                }
                // The format is "type" or "type-weekday", defaulting to "1"; e.g. "2-3" gives
                // cycleId 2 and week "3", while more than two parts leaves cycleId 1.
                if (cycletype == null || cycletype.trim().isEmpty()) {
                    cycletype = "1";
                }
                String[] arrStr = cycletype.split("-");
                int cycleId = 1;
                String week = "";
                if (arrStr.length == 1) {
                    cycleId = Integer.parseInt(arrStr[0]);
                } else if (arrStr.length == 2) {
                    cycleId = Integer.parseInt(arrStr[0]);
                    week = arrStr[1];
                }
                // Cards are stored before their reminders are built, and reminders for which the
                // consumer returns null are dropped.
                proxy.batchAddTimeFlowIS(fillCards);
                //add notification
                List<NotifyRecord> notifyRecords = new ArrayList<>();
                for (TimeFlowIS is : fillCards) {
                    NotifyRecord notifyRecord = TimeFlowEnableConsumer.createNotifyRecord(pips, is, pips.getBeforetimelen(), cycleId);
                    if (notifyRecord != null) {
                        notifyRecords.add(notifyRecord);
                    }
                }
                proxy.batchAddNotifyRecord(notifyRecords);
               
            
                // With no fill cards the record keeps the previous begin time.
                if (!fillCards.isEmpty()) {
                    beginTime = fillCards.get(fillCards.size() - 1).getSTARTTIME();
                }
                // The old record is deleted and a new one saved; e.g. 4 existing cards plus 3 fill
                // cards give a count of 4 + 3 - 1 = 6.
                proxy.delCycleRecordObject(record.getID());
                CycleRecord cycleRecord = TimeFlowEnableConsumer.createCycleRecord(mainCard, (list.size() + fillCards.size() - 1), beginTime);
                TimeFlowEnableConsumer.saveCycleRecordObject(cycleRecord);
            }
            else
                continue;
        }
        // Called once after all records, even when nothing was filled.
        proxy.NotifyDataChanged();
    }
	
    
	/**
	 * Applies a vcard change for the request's INFOID: operate 1 or 2 modifies and 3 deletes,
	 * while any other value changes nothing yet still reports returncode 1 and result true.
	 */
	public void handleDefaultVcard(JSONObject RetPackage,JSONObject Info) {
		try
		{
			JSONObject requestdata = (JSONObject) Info.get("request");

			String infoId = requestdata.optString("INFOID");
			int operate = requestdata.optInt("OPERATE");

			JSONObject result = new JSONObject();
			result.put("returncode", 1);
			
			if(operate==1 || operate==2)
				TimeFlowVcardManager.getInstance().modifyTimeFlowVcard(infoId);
			else if(operate==3){
                TimeFlowVcardManager.getInstance().deleteTimeFlowVcard(infoId);
            }
			result.put("result", true);
			RetPackage.append(result);
		} catch (JSONException e)
		{
			try
			{
				RetPackage.put("returncode", -3);
				RetPackage.put("returnmsg", OriLog.logStack(e));
			} catch (Exception ex)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}
}
