/*
 * Builds system messages about cloud data sync and posts them to the message center. A lazily
 * created singleton holds a logger and a UI adapter that looks up localized text. Each send method
 * fills a Message and passes it to MessageCenter. Any exception is logged, not rethrown, so a
 * failed notice never reaches the sync caller.
 */
package com.dordenia.framework.datasync.cloud.access;

import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class MsgCenterAccessor {
	private Logger logger = OriLog.getLogger(MsgCenterAccessor.class);
	
	private static MsgCenterAccessor inst = null;
	
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	private MsgCenterAccessor(){
		
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized MsgCenterAccessor getInstance() {
        if (inst == null) {
        	inst = new MsgCenterAccessor();
        }
        return inst;
    }
	
	/**
	 * 发送同步执行过的消息
	 */
	public void sendSyncExecutedMsg(){
		try{
			Message message = new Message();
			message.setSource("CloudDataSync");
			message.setTitle("");
			message.setContent("");
			message.setDestination("System");
			message.setDataType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(0);
			// The command here is the plain string "sync_executed", unlike the JSON command that
			// the abort message carries.
			message.setCommand("sync_executed");
			message.setStorage(false);
			MessageCenter.getInstance().sendMessage(message);
		}catch (Exception ex) {
			logger.error("notify messagecenter throws exception");
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * 同步异常中止
	 */
	public void sendAbnormalAbortMsg(){
		try{
			Message message = new Message();
			//先删除同id的旧消息，再重新发送
			MessageCenter.getInstance().deleteMessageById("5f5095eb0aacc2d89cd45066", true);
			
			message.setId("5f5095eb0aacc2d89cd45066");
			message.setSource("DataSync");
			// The title and content are looked up by global string keys, so the text follows the
			// adapter's current language.
			message.setTitle(adapterUtil.getGlobalString("DataSync_MsgCenter_Title"));
			message.setContent(adapterUtil.getGlobalString("DataSync_MsgCenter_Abort_Exit"));
			message.setBizType(4);
			message.setGroupId(5);
			message.setModuleId("System");
			message.setDestination("System");
			message.setDataType(0);
			message.getBroadcastPolicy().setType(0);
			message.getNotifyUserPolicy().setType(2);
			// The command is JSON with the keys appname "OriSetting", params (a one-element array
			// holding itemid "OriSetting.SyncSettingPage"), action "selectLeftMenuItem" and
			// openflag true, which points the receiver at the sync settings page.
			JSONObject command = new JSONObject();
			command.put("appname", "OriSetting");
			JSONObject param = new JSONObject();
			param.put("itemid","OriSetting.SyncSettingPage");
			JSONArray params = new JSONArray();
			params.put(param);
			command.put("params", params);
			command.put("action", "selectLeftMenuItem");
			command.put("openflag", true);
			message.setCommand(command.toString());
			MessageCenter.getInstance().sendMessage(message);
		}catch (Exception ex) {
			logger.error("notify messagecenter throws exception");
			logger.error(OriLog.logStack(ex));
		}
	}
}
