/*
 * Turns incoming system notifications for the cloud space module into message-center messages.
 * init registers the handler under code 1002000, and systemNotified passes events with id 1 to
 * notifyRecvMsg. That method builds a Message with a title, a text body and a JSON command that
 * carries the notification's msgId. Types listed in onlyOneNoticeMap reuse a fixed id: the earlier
 * message with that id is deleted, and its transmit message is marked handled through
 * CloudSpaceUtils.tryGiveupMsg, before the new one is sent. Every other type gets a fresh global
 * id.
 */
package com.dordenia.app.setting.msgcenter;

import com.dordenia.app.setting.constants.CloudSpaceSysMsgType;
import com.dordenia.app.setting.util.CloudSpaceUtils;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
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

public class CloudSpaceSysMsgHandler implements SystemNotificationListener {

    private static Logger logger = OriLog.getLogger(CloudSpaceSysMsgHandler.class);

    /**
     * Maps each type that keeps at most one message in the center to the id reused for it; types
     * not in the map get a new id for each notification.
     */
    private Map<CloudSpaceSysMsgType, String> onlyOneNoticeMap;

    public CloudSpaceSysMsgHandler() {
        onlyOneNoticeMap = new HashMap<>();
        onlyOneNoticeMap.put(CloudSpaceSysMsgType.SPACE_BUY_SUCCESS, "61b43b03cae27616d1aa4c64");
        onlyOneNoticeMap.put(CloudSpaceSysMsgType.SPACE_WILL_EXPIRE, "61b43bcdcae27616d1aa4c65");
        onlyOneNoticeMap.put(CloudSpaceSysMsgType.SPACE_EXPIRED, "61b43bcdcae27616d1aa4c66");
        onlyOneNoticeMap.put(CloudSpaceSysMsgType.SPACE_AUTO_RENEW_FAILED, "61b43bcdcae27616d1aa4c67");
        onlyOneNoticeMap.put(CloudSpaceSysMsgType.SPACE_WILL_CLEAR, "61b43bcdcae27616d1aa4c68");
        onlyOneNoticeMap.put(CloudSpaceSysMsgType.SPACE_CLEARED, "61b43bcdcae27616d1aa4c69");
    }

    public void init() {
        // Until this runs, systemNotified is never called, so it must follow construction.
        SystemNotificationManager.getInstance().addSystemNotificationListener(1002000, this);
    }

    @Override
    public void systemNotified(SystemNotificationEvent event) {
        // Only events with id 1 are handled, and the cast relies on their data being a
        // SystemNotification.
        if (event.getId() == 1) {
            notifyRecvMsg((SystemNotification) event.getData());
        }
    }

    /**
     * Synchronized so that the query, delete and send steps for a fixed id do not interleave
     * between two notifications of the same type. Any exception is logged and nothing is sent.
     */
    public synchronized void notifyRecvMsg(SystemNotification notification) {
        try {
            Message message = new Message();
            message.setCreatetime(notification.getReceiveTime());
            message.setSource("CloudSpace");
            message.setModuleId("CloudSpace");
            message.setGroupId(5);
            message.setDestination("System");
            message.setDataType(0);

            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);
            // A null or empty subject falls back to the global default title.
            message.setTitle(StringUtils.isEmpty(notification.getSubject()) ? UIAdapterUtil.getInstance().getGlobalString("SysMessage_Title_Def") : notification.getSubject());
            // Bodies that are not plain text get a fixed "not supported" string instead of their
            // data.
            if (notification.getBody().getDataType().equals("text/plain")) {   // 判断接收的消息内容是否为文本
                message.setContent(notification.getBody().getData());
            } else {
                message.setContent(UIAdapterUtil.getInstance().getGlobalString("SysMessage_Content_NotSupport"));
            }

            // The command has the shape {params:[{msgId}], action, appname, openflag}; the
            // replacement branch below reads msgId back from this same shape in the previous
            // message.
            JSONObject command = new JSONObject();
            JSONArray params = new JSONArray();
            JSONObject param = new JSONObject();
            param.put("msgId", notification.getMsgid());
            params.put(param);
            command.put("appname", "OriSetting");
            command.put("params", params);
            command.put("action", "handleCloudSpaceSysMsg");
            command.put("openflag", false);
            message.setCommand(command.toString());

            CloudSpaceSysMsgType msgType = CloudSpaceSysMsgType.byValue(notification.getBody().getType());
            // A type missing from the map, including a null from byValue, takes the fresh-id
            // branch.
            if (onlyOneNoticeMap.containsKey(msgType)) {
                String onlyNoticeId = onlyOneNoticeMap.get(msgType);
                List<Message> queryMessage = MessageCenter.getInstance().queryMessage("id='" + onlyNoticeId + "'");
                if (queryMessage != null && !queryMessage.isEmpty()) {

                    // A failure to read the old command is only logged, so deletion and sending
                    // still go ahead.
                    try {
                        JSONObject lastCommand = new JSONObject(queryMessage.get(0).getCommand());
                        String msgId = lastCommand.optJSONArray("params").optJSONObject(0).optString("msgId");
                        CloudSpaceUtils.tryGiveupMsg(msgId);
                    } catch (Exception e) {
                        logger.error("try giveup msg.", e);
                    }

                    // The old message must be removed first because the new one is stored under
                    // the same id.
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
}
