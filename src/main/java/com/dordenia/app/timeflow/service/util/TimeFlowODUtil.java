/*
 * Creates reminder records for every information item whose category contains "[2003]" and saves
 * them through the database proxy. Each record's window ends at the item's start time and begins
 * one week earlier.
 */
package com.dordenia.app.timeflow.service.util;

import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.platform.util.log.OriLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 一些提醒对象的实用方法
 */
public class TimeFlowODUtil
{
	protected static Logger log = OriLog.getLogger(TimeFlowODUtil.class);
	/**
	 * 为分类为[2003]的时光流资讯对象生成通知记录并写入数据库
	 * 
	 * @param mTimeFlowDB 时光流数据库
	 * @param syncService 同步服务
	 * @param moduleId 模块标识
	 */
	public static void addNotifyRecords(TimeFlowDBProxy mTimeFlowDB,DataSyncService syncService,String moduleId)
	{
		List<TimeFlowIS> lists = mTimeFlowDB.getAllTimeFlowIS();
		// A null or empty list returns without writing any record.
		if(lists == null || lists.isEmpty())
			return;
		for (int i = 0; i < lists.size(); i++)
		{
			TimeFlowIS tfis = lists.get(i);
			String infocat = tfis.getInfocat();
			if(infocat.contains("[2003]"))
			{
				NotifyRecord notifyRecord = new NotifyRecord();
				// 60*24*7 is 10080 minutes, which is one week.
				int timelen = 60*24*7;//默认一周前就提醒
				Date stime = tfis.getSTARTTIME();
				Calendar calendar  =  Calendar.getInstance();
				calendar.setTime(stime);
				notifyRecord.setEtime(tfis.getSTARTTIME());
				// Subtracting in minutes moves the window start back exactly one week, for example
				// from 10:00 on the 8th to 10:00 on the 1st.
				calendar.add(Calendar.MINUTE, -1*timelen);
				notifyRecord.setStime(calendar.getTime());
				notifyRecord.setISID(tfis.getISID());
				notifyRecord.setNotified(false);
				notifyRecord.setType(0);
				mTimeFlowDB.addNotifyRecord(notifyRecord);
			}
		}
	}
}
