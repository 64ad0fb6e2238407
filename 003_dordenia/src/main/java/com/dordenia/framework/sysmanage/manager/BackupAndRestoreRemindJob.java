/*
 * Runs a one-time check that decides whether to post a backup reminder to the message center,
 * using the manager for all record reads and writes. It first merges in backup and notify times
 * saved to a temp file before a restore. If no record exists, it stores the current time as both
 * backup and notify time and sends nothing. Otherwise it waits one minute and compares both times
 * with the start time in whole days. It sends a reminder only when both are at least 30 days old,
 * then stores the start time as the new notify time.
 */
package com.dordenia.framework.sysmanage.manager;

import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.sysmanage.entity.BackupRecord;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 备份恢复提醒任务
 */
public class BackupAndRestoreRemindJob implements Runnable {

	private Logger logger = OriLog.getLogger(
			BackupAndRestoreRemindJob.class);

	/**
	 * Supplies every record read and write, including the temp-file copy saved before a restore.
	 */
	private BackupAndRestoreManager manager;
	private UIAdapterUtil adapterUtil;
	// 提醒检查前等待1分钟
	private final long sleepTime = 60000;
	// 备份提醒周期天数
	private final int dayLength = 30;

	public BackupAndRestoreRemindJob(BackupAndRestoreManager manager) {
		this.manager = manager;
		// Used only to look up the localized title and content of the reminder message.
		this.adapterUtil = UIAdapterUtil.getInstance();
	}

	public void run() {
		try {
			// Taken before the one-minute sleep, so day counts and the stored notify time refer to
			// when the job began.
			Date curTime = new Date();
			// 根据备份记录与当前时间比较
			BackupRecord record = manager.getRecord();
			// The manager deletes the temp file once both values parse, so the pre-restore times
			// are merged on one run only.
			BackupRecord recordFromFile = manager.getRecordFromFile();
			// 读取恢复前保存的备份记录文件
			if (recordFromFile != null) {
				if (record == null) {
					record = new BackupRecord();
				}
				// The times saved before the restore replace whatever the database holds now.
				record.setBackupTime(recordFromFile.getBackupTime());
				record.setNotifyTime(recordFromFile.getNotifyTime());
				// The manager puts a generated ID only into the JSON row, so a freshly inserted
				// record still has an empty ID here.
				manager.addOrUpdateRecord(record);
				// 新增的记录没有ID，重新从数据库获取
				if (record.getId() == null || record.getId().isEmpty()) {
					record = manager.getRecord();
				}
			}
			// 数据库无记录时，存储当前时间为备份与通知时间
			if (record == null) {
				// Also reached when the re-read after inserting the file times finds no row; the
				// file times are then lost and the current time is stored instead.
				record = new BackupRecord();
				record.setBackupTime(curTime);
				record.setNotifyTime(curTime);
				manager.addOrUpdateRecord(record);
			} else {
				// 等待1分钟
				Thread.sleep(sleepTime);
				// 比较原备份时间和当前时间
				int daysOfUnBak = OriDate.dateDiffByPureDay(record
						.getBackupTime(), curTime);
				// 比较原通知时间和当前时间
				int daysOfUnnotify = OriDate.dateDiffByPureDay(record
						.getNotifyTime(), curTime);
				// 若已超过指定天数，则发送消息通知
				if (daysOfUnBak >= dayLength
						&& daysOfUnnotify >= dayLength) {
					// 发送消息通知
					notifyMsgCenter(daysOfUnBak);
					// 传入当前时间为通知时间
					record.setNotifyTime(curTime);
					// Example: a backup 40 days old and a last notice 35 days old both reach 30,
					// so the message reports 40 and the notice time becomes now. No message
					// follows for another 30 days. Had the last notice been 10 days old, nothing
					// would be sent.
					manager.addOrUpdateRecord(record);
				}
			}

		} catch (Throwable ex) {
			// Also catches an interrupt during the sleep, which ends the job without any update.
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 发送消息通知
	 * 
	 * @param days
	 */
	private void notifyMsgCenter(int days) {
		try {
			Message message = new Message();
			message.setSource("BackupAndRestoreRemindJob");
			message.setTitle(adapterUtil.getGlobalString(
					"BackupAndRestore_Remind_Msg_Title"));
			String content = adapterUtil.getGlobalString(
					"BackupAndRestore_Remind_Msg_Content");
			// The localized content acts as a format string, with the day count as its only
			// argument.
			content = String.format(content, days);
			message.setContent(content);

			// 业务类型:提醒
			message.setBizType(2);
			// 消息类型:系统消息
			message.setGroupId(5);
			// 所属模块
			message.setModuleId("System");
			message.setDestination("System");
			// 数据类型:应用类
			message.setDataType(0);
			// 广播策略:无需广播
			message.getBroadcastPolicy().setType(0);
			// 提醒用户策略:某用户
			message.getNotifyUserPolicy().setType(2);

			// 点击消息跳转至设置页面
			JSONObject command = new JSONObject();
			command.put("appname", "OriSetting");
			JSONObject param = new JSONObject();
			param.put("itemid", "OriSetting.PipsOperationSettingPage");
			JSONArray params = new JSONArray();
			params.put(param);
			command.put("params", params);
			command.put("action", "selectLeftMenuItem");
			command.put("openflag", true);

			message.setCommand(command.toString());

			MessageCenter.getInstance().sendMessage(message);

		} catch (Exception ex) {
			// Send failures stop here, so run still saves the new notify time and the next
			// reminder waits another full period.
			logger.error("notify messagecenter throws exception");
			logger.error(OriLog.logStack(ex));
		}
	}
}
