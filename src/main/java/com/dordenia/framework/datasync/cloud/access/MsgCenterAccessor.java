/*
 * Singleton that posts data-sync notices to the message center. One notice announces that a sync
 * ran; two are user-facing alerts for an abnormal stop and for lack of cloud space. Both alerts
 * first delete any message with the same id, so repeated sends replace the old message instead of
 * adding another. Each alert carries a JSON command string for the app it names. Failures inside
 * the send methods are logged and not rethrown.
 */
package com.dordenia.framework.datasync.cloud.access;

import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MsgCenterAccessor {

    private Logger logger = OriLog.getLogger(MsgCenterAccessor.class) ;

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static MsgCenterAccessor inst = null;
    /**
     * Captured when the singleton is built and used to look up the localized message texts.
     */
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private MsgCenterAccessor() {

    }

    /**
     * Synchronized so that two threads calling this on first use cannot create two instances.
     */
    public static synchronized MsgCenterAccessor getInstance() {
        if (inst == null) {
            inst = new MsgCenterAccessor();
        }

        return inst ;
    }

    /**
     * Sends a non-stored message with empty title and content whose command is the plain string
     * sync_executed rather than a JSON command.
     */
    public void sendSyncExecutedMsg() {
        // message center
        try{
            Message msg = new Message();
            msg.setSource("CloudDataSync");
            msg.setTitle("");
            msg.setContent("");
            msg.setDestination("System");
            msg.setDataType(0);

            msg.getBroadcastPolicy().setType(0);

            msg.getNotifyUserPolicy().setType(0);
            msg.setCommand("sync_executed");
            msg.setStorage(false);

            MessageCenter.getInstance().sendMessage(msg);
        }catch(Exception ex){
            this.logger.error("notify messagecenter throws exception");

            this.logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 发送异常退出的消息
     * @param msgId 消息ID
     * @param title 消息标题
     */
    public void sendAbnormalAbortMsg(String msgId, String title) {
        try{
            //删除原有消息（如果有）
            this.deleteMessage(msgId);

            Message msg = new Message();
            msg.setId(msgId);
            msg.setSource("DataSync");
            msg.setTitle(title);
            // The body text is fetched by key from the global string table, so its wording depends
            // on that table.
            msg.setContent(adapterUtil.getGlobalString("DataSync_MsgCenter_Abort_Exit"));
            msg.setBizType(4);
            msg.setGroupId(5);
            msg.setModuleId("System");
            msg.setDestination("System");
            msg.setDataType(0);

            msg.getBroadcastPolicy().setType(0);

            msg.getNotifyUserPolicy().setType(2);

            //应用相关内容
            JSONObject command = new JSONObject();
            command.put("appname", "OriSetting");
            JSONObject param = new JSONObject();
            param.put("itemid", "OriSetting.SyncSettingPage");
            JSONArray params = new JSONArray();
            params.put(param);
            command.put("params", params);
            command.put("action", "selectLeftMenuItem");
            command.put("openflag", true);
            msg.setCommand(command.toString());

            MessageCenter.getInstance().sendMessage(msg);
        }catch(Exception ex){
            this.logger.error("notify messagecenter throws exception");

            this.logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 发送云空间不足的消息
     * @param msgId 消息ID
     * @param title 消息标题
     * @param showNeedSpace 是否显示需要多少空间
     * @param needSpace 需要的空间值
     */
    public void sendSpaceNotEnoughMsg(String msgId, String title, boolean showNeedSpace, long needSpace) {
        try{
            //删除原有消息（如果有）
            this.deleteMessage(msgId);

            Message msg = new Message();
            msg.setId(msgId);
            msg.setSource("DataSync");
            msg.setTitle(title);
            String content = adapterUtil.getGlobalString("DataSync_MsgCenter_CloudSpace_NotEnough");
            // When showNeedSpace is true, the plain text is replaced by a format string whose
            // placeholder takes the byte count rendered by byteCountToDisplaySize. Otherwise
            // needSpace is ignored.
            if(showNeedSpace){
                content = String.format(adapterUtil.getGlobalString("DataSync_MsgCenter_CloudSpace_NotEnough_NeedSpace"), OFileTool.byteCountToDisplaySize(needSpace, ""));
            }
            msg.setContent(content);
            msg.setBizType(4);
            msg.setGroupId(5);
            msg.setModuleId("System");
            msg.setDestination("System");
            msg.setDataType(0);

            msg.getBroadcastPolicy().setType(0);

            msg.getNotifyUserPolicy().setType(2);

            //应用相关内容
            JSONObject command = new JSONObject();
            // params stays an empty array, so the command names only the app, the action
            // showCloudSpace and openflag false.
            JSONArray params = new JSONArray();
            command.put("appname", "OriSetting");
            command.put("params", params);
            command.put("action", "showCloudSpace");
            command.put("openflag", false);
            msg.setCommand(command.toString());

            MessageCenter.getInstance().sendMessage(msg);
        }catch(Exception ex){
            this.logger.error("notify messagecenter throws exception");

            this.logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 删除消息
     * @param msgId 消息ID
     */
    public void deleteMessage(String msgId){
        // A null or empty id is skipped, which lets the send methods call this even when no id was
        // provided.
        if(!StringUtils.isEmpty(msgId)){
            MessageCenter.getInstance().deleteMessageById(msgId, true);
        }
    }

}
