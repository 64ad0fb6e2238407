/*
 * Runs a single check, not a loop, of how long it has been since the last data cleanup and the
 * last reminder, and posts one message to the MessageCenter when both gaps reach 35 days. It first
 * merges any record left in the record file into the database record through StorageManager, then
 * either seeds a first record or waits one minute and compares day counts. Every failure is logged
 * and ends the run.
 */
package com.dordenia.framework.datastore.manage;

import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 检查数据清理通知线程
 * 
 *
 */
public class CleanUpNotifyThread extends Thread {
	// 日志
	private Logger logger = OriLog.getLogger(this.getClass());
	// 界面通信适配工具
	private UIAdapterUtil adapterUtil = null;
	// 存储管理器
	private StorageManager storageManager = null;
	// 睡眠时间1分钟
	private final long sleepTime = 60 * 1000;
	// 日期长度
	private final int dayLength = 35;

	/**
	 * The thread is only named here; StorageManager.startCheckNeedCleanUp starts it.
	 */
	public CleanUpNotifyThread(StorageManager storageManager) {
		this.storageManager = storageManager;
		adapterUtil = UIAdapterUtil.getInstance();
		this.setName("DataStoreCleanUpNotifyThread");
	}

	public void run() {
		try {
			Date curTime = new Date();
			CleanUpRecord record = storageManager.getRecord();
			CleanUpRecord recordFromFile = storageManager.getRecordFromFile();

			// Times from the file override those in the database row, and the merged record is
			// written back.
			if (recordFromFile != null) {
				if (record == null) {
					record = new CleanUpRecord();
				}
				record.setCleanTime(recordFromFile.getCleanTime());
				record.setNotifyTime(recordFromFile.getNotifyTime());
				storageManager.addOrUpdateRecord(record);

				// 记录没有ID（新增的记录），则重新从数据库获取记录
				if (record.getId() == null || record.getId().isEmpty()) {
					// An insert gives the stored row a generated id that the in-memory record does
					// not receive, so the row is read back to get it before any later update.
					record = storageManager.getRecord();
				}
			}

			if (record == null) {
				//记录为空，表示第一次执行检查，此时记录上次清理时间等于当前时间
				record = new CleanUpRecord();
				// A first run counts as a fresh cleanup, so no reminder can follow for 35 days.
				record.setCleanTime(curTime);
				record.setNotifyTime(curTime);
				storageManager.addOrUpdateRecord(record);
			} else {

				Thread.sleep(sleepTime);

				// curTime was taken before the one-minute sleep, so both counts are measured from
				// the start of the run.
				int daysOfUnclean = OriDate.dateDiffByPureDay(record.getCleanTime(), curTime);
				int daysOfUnnotify = OriDate.dateDiffByPureDay(record.getNotifyTime(), curTime);

				// Both gaps must qualify: with the cleanup 40 days ago and the last notice 36 days
				// ago a message with 40 is sent, but with the last notice 10 days ago nothing is
				// sent.
				if (daysOfUnclean >= dayLength && daysOfUnnotify >= dayLength) {
					// 距离上一次清理已达dayLength天并且距离上一次通知达dayLength天，则通知消息
					notifyMsgCenter(daysOfUnclean);

					// 更新通知记录信息
					record.setNotifyTime(curTime);
					storageManager.addOrUpdateRecord(record);
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 通知消息中心
	 * 
	 * @return void
	 * 
	 */
	private void notifyMsgCenter(int days) {
		try {
			Message message = new Message();
			message.setSource("DataStoreCleanUpThread");
			message.setTitle(adapterUtil.getGlobalString("DataStore_StorageManage_CleanUp_Msg_Title"));

			String content = adapterUtil.getGlobalString("DataStore_StorageManage_CleanUp_Msg_Content");
			// The localized content string is used as a format pattern with the day count as its
			// only argument.
			content = String.format(content, days);
			message.setContent(content);
			// 目标指定为系统
			message.setDestination("System");
			message.setModuleId("System");

			message.setDataType(0);
			message.setBizType(3);
			message.setGroupId(5);

			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);

			// 构造命令
			JSONObject command = new JSONObject();
			// The command is the serialized JSON of an app name, one parameter item, an action and
			// an open flag.
			command.put("appname", "OriSetting");

			JSONObject param = new JSONObject();
			param.put("itemid", "OriSetting.GarbageCleanPage");
			JSONArray params = new JSONArray();
			params.put(param);

			command.put("params", params);
			command.put("action", "selectLeftMenuItem");
			command.put("openflag", true);

			message.setCommand(command.toString());

			// 发送消息
			MessageCenter.getInstance().sendMessage(message);
		} catch (Exception ex) {
			logger.error("notify messagecenter throws exception");
			logger.error(OriLog.logStack(ex));
		}
	}
}
