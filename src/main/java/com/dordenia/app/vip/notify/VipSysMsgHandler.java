/*
 * Receives cloud system messages of the VIP root type and republishes each one as a message-center
 * entry whose command calls handleSysVipMsg with the original message id. Each of the five known
 * types has a fixed notice id, so a newer message of that type replaces the previous entry. The
 * replaced message's stored channel record is marked as given up on a pool thread through the
 * channel service. init must be called before any messages arrive.
 */
package com.dordenia.app.vip.notify;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.vip.constants.VipConstants;
import com.dordenia.app.vip.constants.VipSysMsgType;
import com.dordenia.app.vip.utils.VipProcessor;
import com.dordenia.framework.cloud.sysmsg.CloudSysMsgManager;
import com.dordenia.framework.cloud.sysmsg.data.CloudSysMsg;
import com.dordenia.framework.cloud.sysmsg.event.CloudSysMsgEvent;
import com.dordenia.framework.cloud.sysmsg.event.CloudSysMsgListener;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class VipSysMsgHandler implements CloudSysMsgListener {


    private static final Logger logger = OriLog.getLogger(VipSysMsgHandler.class);

    /**
     * Fixed message-center ids per type; any type listed here keeps at most one entry, because its
     * old entry is deleted before the new one is sent under the same id.
     */
    private Map<VipSysMsgType, String> onlyOneNoticeMap = new HashMap<>();

    public VipSysMsgHandler(){
        onlyOneNoticeMap = new HashMap<>();
        onlyOneNoticeMap.put(VipSysMsgType.VIP_BUY_SUCCESS, "60cdbb47bc425a238b1ee3a3");
        onlyOneNoticeMap.put(VipSysMsgType.VIP_WILL_EXPIRE, "60cdbb51bc42fcc4081ad795");
        onlyOneNoticeMap.put(VipSysMsgType.VIP_EXPIRED, "60cdbb59bc424357ef4cecb4");
        onlyOneNoticeMap.put(VipSysMsgType.VIP_AUTO_RENEW_FAILED, "60cdbb66bc4217100663ee5d");
        onlyOneNoticeMap.put(VipSysMsgType.VIP_TIME_PREFERENCE, "617776466541029aee11a901");
    }



    public void init(){
        CloudSysMsgManager.getInstance().addMsgListener(VipConstants.SYS_MESSAGE_TYPE_ROOT, this);
    }

    @Override
    public void msgChanged(CloudSysMsgEvent event) {
        // Only events with id 1 are forwarded; events with any other id are ignored.
        if (event.getId() == 1){
            notifyRecvMsg((CloudSysMsg) event.getData());
        }
    }

    /**
     * 通知接收到了有效的系统消息，交给该功能模块处理
     *
     * @param sysMsg 系统消息
     */
    public synchronized void notifyRecvMsg(CloudSysMsg sysMsg){
        // The method is synchronized, so two messages of the same type cannot interleave their
        // query, delete and send steps on the shared notice id.
        try{
            Message message = new Message();
            message.setCreatetime(sysMsg.getReceiveTime());
            message.setSource("OriVip");
            message.setModuleId("OriVip");
            message.setGroupId(5);  //系统消息组
            message.setDestination("System");
            message.setDataType(0);
            //消息广播策略
            message.getBroadcastPolicy().setType(0);
            //消息通知策略
            message.getNotifyUserPolicy().setType(2);

            message.setTitle(StringUtils.isEmpty(sysMsg.getSubject()) ? UIAdapterUtil.getInstance().getGlobalString("SysMessage_Title_Def") : sysMsg.getSubject()); // 主题

            // Only text/plain bodies are shown as content; any other data type gets a localized
            // placeholder text.
            if (sysMsg.getBody().getDataType().equals("text/plain")) {
                message.setContent(sysMsg.getBody().getData());
            } else {
                message.setContent(UIAdapterUtil.getInstance().getGlobalString("SysMessage_Content_NotSupport"));
            }

            // 拼装需要执行的命令 js格式，放在传递过来的消息中去
            JSONObject command = new JSONObject();
            JSONArray params = new JSONArray();
            // handleSysVipMsg later reads msgId from this first params element to look up the
            // stored channel message.
            JSONObject param = new JSONObject();
            param.put("msgId", sysMsg.getMsgid());
            params.put(param);
            command.put("appname", "OriVip");//处理该消息的应用
            command.put("params", params);
            command.put("action", "handleSysVipMsg");//要执行的动作方法
            command.put("openflag", false);
            message.setCommand(command.toString());

            // An unknown type gives null, which is not a key of the map, so the message gets a
            // fresh global id and replaces nothing.
            VipSysMsgType msgType = VipSysMsgType.byValue(sysMsg.getBody().getType());

            // 自定义id 在只能存在一条的通知中
            if (onlyOneNoticeMap.containsKey(msgType)) {
                String onlyNoticeId = onlyOneNoticeMap.get(msgType);
                // 拥有相同的id的系统消息 删除 并且将之前的消息设置为放弃状态
                List<Message> queryMessage = MessageCenter.getInstance().queryMessage("id='"+ onlyNoticeId+"'");
                if(queryMessage != null && !queryMessage.isEmpty()) {
                    try {
                        // The old entry's command JSON is parsed to recover its msgId so that
                        // message can be given up. A parse failure is only logged, and the old
                        // entry is still deleted.
                        JSONObject lastCommand = new JSONObject(queryMessage.get(0).getCommand());
                        JSONArray paramArray = lastCommand.optJSONArray("params");
                        String msgId = paramArray.optJSONObject(0).optString("msgId");
                        tryGiveupMsg(msgId);
                    } catch (Exception e) {
                        logger.error("try giveup msg.", e);
                    }
                    // The old entry is deleted before sending, so the new message can reuse the
                    // same id.
                    MessageCenter.getInstance().deleteMessageById(onlyNoticeId);
                }
                message.setId(onlyNoticeId);
            }else {
                message.setId(DataStoreUtil.createGlobalID());// ID
            }
            MessageCenter.getInstance().sendMessage(message);
        }catch (Exception ex){
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Null or empty ids are ignored. The lookup and the update run on a pool thread, which sets
     * the handle state to 3 and saves it through the channel service with onlyLocal false.
     */
    public static void tryGiveupMsg(String msgId) {
        if (!StringUtils.isEmpty(msgId)) {
            FixedThreadPool.getInstance().execute(() -> {
                DordeniaChannelMessage ccm = VipProcessor.getMsg(msgId);
                if (ccm != null) {
                    ccm.setHandleState(3);
                    updateCyChnlMessageFromLocal(ccm, false);
                }
            });
        }
    }

    /**
     * Calls OriChannelService.updateCyChnlMessageFromLocal over the service bus with the message
     * and the onlyLocal flag. It returns the service's Boolean, or false when the call throws.
     */
    public static Boolean updateCyChnlMessageFromLocal(DordeniaChannelMessage message, boolean onlyLocal) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("message", message);
            Info.put("onlyLocal", onlyLocal);
            Boolean isOK = (Boolean) Service.execute("OriChannelService.updateCyChnlMessageFromLocal", Info, true);
            return isOK;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }
}
