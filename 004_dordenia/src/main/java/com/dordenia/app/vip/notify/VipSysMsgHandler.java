/*
 * Turns VIP system notifications into message-center entries. After init registers the handler,
 * each notification event with id 1 becomes a Message whose command names the handleSysVipMsg
 * action and carries the notification's msgId. For the types in onlyOneNoticeMap, the entry reuses
 * a fixed id, so a new notification replaces the previous one of that type and the older transfer
 * message is marked handled. tryGiveupMsg is shared with VipActionProvider and does its marking on
 * a pool thread.
 */
package com.dordenia.app.vip.notify;

import com.dordenia.app.vip.constants.VipSysMsgType;
import com.dordenia.app.vip.utils.VipProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.transmit.system.SystemNotification;
import com.dordenia.framework.transmit.system.SystemNotificationEvent;
import com.dordenia.framework.transmit.system.SystemNotificationListener;
import com.dordenia.framework.transmit.system.SystemNotificationManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class VipSysMsgHandler implements SystemNotificationListener {
    private static final Logger logger = OriLog.getLogger(VipSysMsgHandler.class);

    /**
     * Maps each single-entry notification type to the fixed message id under which its one entry
     * is stored. Types not listed get a new id for each notification.
     */
    private Map<VipSysMsgType, String> onlyOneNoticeMap = new HashMap<>();

    public VipSysMsgHandler() {
        onlyOneNoticeMap = new HashMap<>();
        onlyOneNoticeMap.put(VipSysMsgType.VIP_BUY_SUCCESS, "60cdbb47bc425a238b1ee3a3");
        onlyOneNoticeMap.put(VipSysMsgType.VIP_WILL_EXPIRE, "60cdbb51bc42fcc4081ad795");
        onlyOneNoticeMap.put(VipSysMsgType.VIP_EXPIRED, "60cdbb59bc424357ef4cecb4");
        onlyOneNoticeMap.put(VipSysMsgType.VIP_AUTO_RENEW_FAILED, "60cdbb66bc4217100663ee5d");
        onlyOneNoticeMap.put(VipSysMsgType.VIP_TIME_PREFERENCE, "617776466541029aee11a901");
    }

    public void init() {
        // Registers this object with the notification manager; systemNotified then filters the
        // events it receives by id.
        SystemNotificationManager.getInstance().addSystemNotificationListener(1001000, this);
    }

    @Override
    public void systemNotified(SystemNotificationEvent event) {
        if (event.getId() == 1) {
            handleNotification((SystemNotification) event.getData());
        }
    }

    /**
     * Synchronized so that two notifications of one single-entry type cannot interleave the
     * lookup, delete and send steps for the shared id. Any exception, such as a null body data
     * type, is logged and no message is sent.
     */
    public synchronized void handleNotification(SystemNotification notification) {
        try {
            Message message = new Message();
            message.setCreatetime(notification.getReceiveTime());
            message.setSource("OriVip");
            message.setModuleId("OriVip");
            message.setGroupId(5);
            message.setDestination("System");
            message.setDataType(0);
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);
            message.setTitle(StringUtils.isEmpty(notification.getSubject()) ? UIAdapterUtil.getInstance().getGlobalString("SysMessage_Title_Def") : notification
                    .getSubject());
            // Only "text/plain" bodies are shown as content; any other type gets a localized
            // not-supported text instead.
            if (notification.getBody().getDataType().equals("text/plain")) {
                message.setContent(notification.getBody().getData());
            } else {
                message.setContent(UIAdapterUtil.getInstance().getGlobalString("SysMessage_Content_NotSupport"));
            }

            // Builds
            // {"appname":"OriVip","params":[{"msgId":...}],"action":"handleSysVipMsg","openflag":false}.
            // The msgId stored here is read back below when this entry is later replaced.
            JSONObject command = new JSONObject();
            JSONArray params = new JSONArray();
            JSONObject param = new JSONObject();
            param.put("msgId", notification.getMsgid());
            params.put(param);

            command.put("appname", "OriVip");
            command.put("params", params);
            command.put("action", "handleSysVipMsg"); // active method
            command.put("openflag", false);
            message.setCommand(command.toString());

            VipSysMsgType msgType = VipSysMsgType.byValue(notification.getBody().getType());
            // A null or unlisted type misses this map, because HashMap.containsKey(null) is false
            // when no null key was put, and so takes a fresh global id.
            if (onlyOneNoticeMap.containsKey(msgType)) {
                //Vip只保留一条消息
                String onlyNoticeId = onlyOneNoticeMap.get(msgType);

                List<Message> queryMessage = MessageCenter.getInstance().queryMessage("id='" + onlyNoticeId + "'");
                if (queryMessage != null && ! queryMessage.isEmpty()) {
                    try {
                        // Reads params[0].msgId from the replaced entry's command so that entry's
                        // transfer message is released. A parse failure is only logged, and the
                        // old entry is still deleted.
                        JSONObject lastCommand = new JSONObject(queryMessage.get(0).getCommand());
                        String msgId = lastCommand.optJSONArray("params").optJSONObject(0).optString("msgId");
                        tryGiveupMsg(msgId);
                    } catch (Exception ex) {
                        logger.error("try giveup msg.", ex);
                    }
                    MessageCenter.getInstance().deleteMessageById(onlyNoticeId);
                }
                message.setId(onlyNoticeId);
            } else {
                message.setId(DataStoreUtil.createGlobalID());
            }

            MessageCenter.getInstance().sendMessage(message);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Null or empty ids are ignored. The lookup and marking run on the thread pool, so the caller
     * returns at once, and a message VipProcessor no longer finds is left unmarked.
     */
    public static void tryGiveupMsg(String msgId) {
        if (!StringUtils.isEmpty(msgId)) {
            FixedThreadPool.getInstance().execute(() -> {
                TransMessage transMessage = VipProcessor.getTransMessage(msgId);
                if (transMessage != null) {
                    TransmitService.getInstance().setMessageHandled(msgId);
                }
            });
        }
    }
}
