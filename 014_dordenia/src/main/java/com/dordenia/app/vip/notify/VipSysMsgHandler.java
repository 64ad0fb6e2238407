/*
 * Turns VIP system notifications into message center entries. After init registers this listener
 * for type 1001000, each event with id 1 becomes a Message whose command calls handleSysVipMsg
 * with the transmit message id. Five message types keep a single entry: each maps to a fixed
 * message id. A new notification of such a type first marks the previous entry's transmit message
 * as deleted (status 3), removes the entry and then reuses the id. changeMessageStatus updates a
 * transmit message's status off the calling thread.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 
 * Vip系统消息处理类.
 * <p>
 * 
 */
public class VipSysMsgHandler implements SystemNotificationListener {
    private static final Logger logger = OriLog.getLogger(VipSysMsgHandler.class);
    /**
     * 系统消息类型对应的唯一通知消息ID（只允许保留一条通知的类型）
     */
    private Map<VipSysMsgType, String> onlyOneNoticeMap = new HashMap<VipSysMsgType, String>();

    /**
     * Each id is fixed, so a later notification of the same type finds the stored entry by id and
     * replaces it.
     */
    public VipSysMsgHandler() {
        onlyOneNoticeMap = new HashMap<>();
        // 购买服务成功/补单成功
        onlyOneNoticeMap.put(VipSysMsgType.VIP_BUY_SUCCESS, "60cdbb47bc425a238b1ee3a3");
        // 同步消息-云用户服务即将到期过期类型消息
        onlyOneNoticeMap.put(VipSysMsgType.VIP_WILL_EXPIRE, "60cdbb51bc42fcc4081ad795");
        // 同步消息-云用户服务已经到期过期
        onlyOneNoticeMap.put(VipSysMsgType.VIP_EXPIRED, "60cdbb59bc424357ef4cecb4");
        // 同步消息-自动续期失败过期类型消息
        onlyOneNoticeMap.put(VipSysMsgType.VIP_AUTO_RENEW_FAILED, "60cdbb66bc4217100663ee5d");
        // 同步消息-时间优惠快到期类型消息
        onlyOneNoticeMap.put(VipSysMsgType.VIP_TIME_PREFERENCE, "617776466541029aee11a901");
    }

    public void init() {
        // The listener type equals SYS_MESSAGE_TYPE_ROOT; only notifications of that type reach
        // this handler.
        SystemNotificationManager.getInstance().addSystemNotificationListener(1001000, this);
    }

    @Override
    public void systemNotified(SystemNotificationEvent event) {
        // Only event id 1 is handled; any other event id is ignored.
        if (event.getId() == 1) {
            handleNotification((SystemNotification) event.getData());
        }
    }

    /**
     * Synchronized so that two notifications of a single-entry type cannot interleave the delete
     * of the old entry with the send of the new one.
     */
    public synchronized void handleNotification(SystemNotification notification) {
        try {
            Message message = new Message();
            message.setCreatetime(notification.getReceiveTime());
            message.setSource("OriVip");
            message.setModuleId("OriVip");
            message.setGroupId(6);
            message.setDestination("System");
            message.setDataType(0);
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);
            List<String> dataIdList = new ArrayList<String>();
            // The single data id is the transmit message id, which readNotified later uses to mark
            // the message read.
            dataIdList.add(notification.getMsgid());
            message.setDataIds(dataIdList);
            message.setTitle(StringUtils.isEmpty(notification.getSubject()) ? UIAdapterUtil.getInstance().getGlobalString(
                    "SysMessage_Title_Def") : notification.getSubject());
            // Only text/plain bodies are shown; any other data type gets a not-supported text
            // instead.
            if (notification.getBody().getDataType().equals("text/plain")) {
                message.setContent(notification.getBody().getData());
            }
            else {
                // 暂不支持的类型
                message.setContent(UIAdapterUtil.getInstance().getGlobalString("SysMessage_Content_NotSupport"));
            }
            // 点击消息后调handleSysVipMsg方法，处理消息
            JSONObject command = new JSONObject();
            // The command holds appname OriVip, action handleSysVipMsg, openflag false and params
            // as a one-element array whose object carries msgId.
            JSONArray params = new JSONArray();
            JSONObject param = new JSONObject();
            param.put("msgId", notification.getMsgid());
            params.put(param);
            command.put("appname", "OriVip");
            command.put("params", params);
            command.put("action", "handleSysVipMsg");
            command.put("openflag", false);
            message.setCommand(command.toString());
            // 保持只保留一条通知的类型
            VipSysMsgType msgType = VipSysMsgType.byValue(notification.getBody().getType());
            if (onlyOneNoticeMap.containsKey(msgType)) {
                String onlyNoticeId = onlyOneNoticeMap.get(msgType);
                // 本地已经存在，需要删除
                List<Message> queryMessage = MessageCenter.getInstance().queryMessage("id='" + onlyNoticeId + "'");
                if (queryMessage != null && !queryMessage.isEmpty()) {
                    // 删除前需要把原类型消息标记为已删除
                    try {
                        // Recovers the previous entry's transmit id from params[0].msgId of its
                        // stored command. A failure here is logged, and the old entry is still
                        // deleted.
                        JSONObject lastCommand = new JSONObject(queryMessage.get(0).getCommand());
                        String msgId = lastCommand.optJSONArray("params").optJSONObject(0).optString("msgId");
                        changeMessageStatus(msgId, 3, true);
                    }
                    catch (Exception e) {
                        logger.error("try delete msg.", e);
                    }

                    MessageCenter.getInstance().deleteMessageById(onlyNoticeId, true);
                }
                message.setId(onlyNoticeId);
            }
            else {
                message.setId(DataStoreUtil.createGlobalID());
            }
            // Handle states 1, 2 and 3 set the unread count to 0; any other state keeps the
            // Message's default.
            if (notification.getHandleState() == 1 ||
                    notification.getHandleState() == 3 ||
                    notification.getHandleState() == 2) {
                message.setUnReadCount(0);
            }
            MessageCenter.getInstance().sendMessage(message);
        }
        catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 改变系统消息状态
     * 
     * @param msgId
     * @param status
     * @param syncToCloud
     */
    public static void changeMessageStatus(final String msgId, final int status, final boolean syncToCloud) {
        // An empty or null id returns at once without scheduling any work.
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        // Runs on a pool thread and changes the status only if the transmit message is still
        // found.
        FixedThreadPool.getInstance().execute(() -> {
            TransMessage transMessage = VipProcessor.getTransMessage(msgId);
            if (transMessage != null) {
                TransmitService.getInstance().changeMessageStatus(msgId, status, syncToCloud);
            }
        });
    }

}
