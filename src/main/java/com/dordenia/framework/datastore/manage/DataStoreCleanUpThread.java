/*
 * Runs a single check, not a loop, after a one-minute delay. It reads the stored clean-up records
 * and proceeds if none exist or the first one's clean time is at least seven calendar days old. It
 * then measures the garbage size through StorageManager, posts a message-center notice if the size
 * is above 1 GiB, and saves the current time as the new clean time. The stored record therefore
 * limits notices to about one per week across runs.
 */
package com.dordenia.framework.datastore.manage;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 数据存储管理清理线程
 */
public class DataStoreCleanUpThread extends Thread {
	private Logger logger = OriLog.getLogger(this.getClass());
	private StorageManager storageManager;
	private StorageManageDbAdapter dbAdapter;
	private UIAdapterUtil adapterUtil;
	/**
	 * Delay in milliseconds before the check (60000 is one minute); timeLength is the check
	 * interval in days.
	 */
	private long sleepTime = 60000;
	private int timeLength = 7;

	public DataStoreCleanUpThread(StorageManager storageManager) {
		this.storageManager = storageManager;
		dbAdapter = new StorageManageDbAdapter();
		adapterUtil=UIAdapterUtil.getInstance();
		setName("DataStoreCleanUpThread");
	}

	@Override
	public void run() {
		try {
			Thread.sleep(sleepTime);
			List<CleanUpRecord> records = dbAdapter.queryRecords("");
			if (records != null && !records.isEmpty()) {
				// Only the first returned row is used; because it has an id, the later save is an
				// update rather than an insert.
				CleanUpRecord record = records.get(0);
				boolean need = needCheckGarbage(record);
				if(need){
					long garSize = storageManager.getGarbageSize();
					// notify when garbage exceeds 1 GB
					if (garSize > 1073741824L) {
						notifyMsgCenter(garSize);
					}
					// The clean time advances even when no notice is sent, so a small garbage size
					// still puts off the next check by a week.
					record.setCleanTime(new Date());
					dbAdapter.addOrUpdateRecord(record);
				}
			} else {
				long garSize = storageManager.getGarbageSize();
				if (garSize > 1073741824L) {
					notifyMsgCenter(garSize);
				}
				// A new record has no id, so saving it inserts it under a generated id.
				CleanUpRecord record = new CleanUpRecord();
				record.setCleanTime(new Date());
				dbAdapter.addOrUpdateRecord(record);
			}
		} catch (Throwable ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Compares dates at midnight, so the time of day is ignored. A last clean at 23:00 on the 3rd
	 * becomes 00:00 on the 10th, and from 00:00 on the 10th onward today's midnight equals or
	 * passes it, giving true.
	 */
	private boolean needCheckGarbage(CleanUpRecord record) {
		boolean ret = false;
		Date lastTime = record.getCleanTime();
		Date nowTime = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(lastTime);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, timeLength);
		lastTime = c.getTime();
		c.setTime(nowTime);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		nowTime = c.getTime();
		ret = lastTime.compareTo(nowTime) <= 0;
		return ret;
	}
	
	private void notifyMsgCenter(long garSize){
		try{
			Message message = new Message();
			message.setSource("DataStoreCleanUpThread");
			message.setTitle(adapterUtil.getGlobalString("DataStore_StorageManage_CleanUp_Msg_Title"));
			String content = adapterUtil.getGlobalString("DataStore_StorageManage_CleanUp_Msg_Content");
			// The human-readable garbage size is inserted into the localized content template with
			// String.format.
			content=String.format(content, DataStoreUtil.byteCountToDisplaySize(garSize));
			message.setContent(content);
			message.setDestination("System");
			message.setModuleId("System");
			message.setGroupId(5);
			message.setDataType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			// The command reads {appname:OriSetting,
			// params:[{itemid:OriSetting.GarbageCleanPage}], action:selectLeftMenuItem,
			// openflag:true} and is stored on the message as a string.
			JSONObject command = new JSONObject();
			command.put("appname", "OriSetting");
			JSONObject param = new JSONObject();
			param.put("itemid", "OriSetting.GarbageCleanPage");
			JSONArray params = new JSONArray();
			params.put(param);
			command.put("params", params);
			command.put("action","selectLeftMenuItem");
			command.put("openflag", true);
			message.setCommand(command.toString());
			MessageCenter.getInstance().sendMessage(message);
		}catch(Exception ex){
			logger.error("notify messagecenter throws exception");
			logger.error(OriLog.logStack(ex));
		}
	}
}
