/*
 * Runs one pass of the backup reminder. It merges the record stored in the file into the manager's
 * record and saves it, and it creates a fresh record on first use. Otherwise it waits a minute,
 * then posts a message-center reminder when both the last backup and the last reminder are at
 * least 30 days old. Every error is logged and swallowed.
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

public class BackupAndRestoreRemindJob implements Runnable {
  private Logger logger = OriLog.getLogger(BackupAndRestoreRemindJob.class);
  private BackupAndRestoreManager manager;
  private UIAdapterUtil adapterUtil;
  /**
   * The delay comes before the check, but the day counts still use the time read at the start of
   * run.
   */
  private final long sleepTime = 60 * 1000;
  /**
   * Threshold in days for both the backup age and the reminder age.
   */
  private final int dayLength = 30;

  public BackupAndRestoreRemindJob(BackupAndRestoreManager _manager) {
    this.manager = _manager;
    adapterUtil = UIAdapterUtil.getInstance();
  }

  public void run() {
    try {
      Date curTime = new Date();
      BackupRecord record = manager.getRecord();
      BackupRecord recordFromFile = manager.getRecordFromFile();
      // The file copy wins: its backup and notify times overwrite the manager's record, and a
      // missing record is created to hold them.
      if (recordFromFile != null) {
        if (record == null) {
          record = new BackupRecord();
        }
        record.setBackupTime(recordFromFile.getBackupTime());
        record.setNotifyTime(recordFromFile.getNotifyTime());
        // save record
        manager.addOrUpdateRecord(record);
        // save after query again
        if (record.getId() == null || record.getId().isEmpty()) {
          // A record that still has no id after saving is read back from the manager, so later
          // saves use the stored one.
          record = manager.getRecord();
        }
      }
      // No record anywhere means first use: both times start now, and no reminder is sent on this
      // pass.
      if (record == null) {
        record = new BackupRecord();
        record.setBackupTime(curTime);
        record.setNotifyTime(curTime);
        manager.addOrUpdateRecord(record);
      } else {
        Thread.sleep(sleepTime);
        // check time and manager dialog call
        int daysOfUnBak = OriDate.dateDiffByPureDay(record.getBackupTime(),
            curTime);
        int daysOfUnnotify = OriDate.dateDiffByPureDay(record.getNotifyTime(),
            curTime);
        // Both ages must reach 30 days. A backup 40 days ago with a last reminder 35 days ago
        // sends one, while a reminder 10 days ago skips it. Setting notifyTime afterwards holds
        // the next reminder off for another 30 days.
        if (daysOfUnBak >= dayLength && daysOfUnnotify >= dayLength) {
          // manager alert
          notifyMsgCenter(daysOfUnBak);
          // notify later
          record.setNotifyTime(curTime);
          manager.addOrUpdateRecord(record);
        }
      }
    } catch (Throwable ex) {
      logger.error(OriLog.logStack(ex));
    }
  }

  /**
   * Builds a localized reminder whose content template takes the day count. It attaches a JSON
   * command asking OriSetting to select the PipsOperationSettingPage menu item, then sends the
   * message; failures are only logged.
   */
  private void notifyMsgCenter(int days) {
    try {
      Message message = new Message();
      message.setSource("BackupAndRestoreRemindJob");
      // the title
      message.setTitle(adapterUtil
          .getGlobalString("BackupAndRestore_Remind_Msg_Title"));
      // the content
      String content = adapterUtil
          .getGlobalString("BackupAndRestore_Remind_Msg_Content");
      content = String.format(content, days);
      message.setContent(content);
      message.setBizType(2);
      message.setGroupId(5);
      message.setModuleId("System");
      message.setDestination("System");
      message.setDataType(0);
      message.getBroadcastPolicy().setType(0);
      message.getNotifyUserPolicy().setType(2);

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
      logger.error("notify messagecenter throws exception");
      logger.error(OriLog.logStack(ex));
    }
  }

}
