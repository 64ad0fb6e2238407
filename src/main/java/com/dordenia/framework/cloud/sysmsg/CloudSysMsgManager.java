/*
 * Routes incoming system messages to listeners registered for a type family or, when that family
 * has no listener list, turns the message into a MessageCenter notification. Types are grouped by
 * thousands, so all types from 3000 to 3999 share the key 3000. The listener map is guarded by the
 * instance lock. Dispatch copies the list under the lock and calls listeners outside it, so a
 * listener may add or remove listeners while being called.
 */
package com.dordenia.framework.cloud.sysmsg;

import com.dordenia.framework.cloud.sysmsg.data.CloudSysMsg;
import com.dordenia.framework.cloud.sysmsg.event.CloudSysMsgEvent;
import com.dordenia.framework.cloud.sysmsg.event.CloudSysMsgListener;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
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

public class CloudSysMsgManager {

    private final Logger logger = OriLog.getLogger(CloudSysMsgManager.class);

    private static CloudSysMsgManager inst = null;
    public static synchronized CloudSysMsgManager getInstance() {
        if (null == inst) {
            inst = new CloudSysMsgManager();
        }
        return inst;
    }
    private CloudSysMsgManager() {
    }

    // 消息类型监听
    private final Map<Integer, List<CloudSysMsgListener>> typeListeners = new HashMap<>();

    /**
     * The list is created on first use; adding the same listener twice makes it run twice per
     * message.
     */
    public synchronized void addMsgListener(Integer type, CloudSysMsgListener listener) {
        List<CloudSysMsgListener> listeners = typeListeners.get(type);
        if (null == listeners) {
            listeners = new ArrayList<>();
            typeListeners.put(type, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Removes one occurrence; a list emptied here stays in the map, so messages of that family
     * reach no listener and also skip the notifyRecvMsg fallback.
     */
    public synchronized void removeMsgListener(Integer type, CloudSysMsgListener listener) {
        List<CloudSysMsgListener> listeners = typeListeners.get(type);
        if (null != listeners) {
            listeners.remove(listener);
        }
    }

    public void sysMessageReceived(CloudSysMsg sysMessage) {
        List<CloudSysMsgListener> typeSubs;
        synchronized (this) {
            List<CloudSysMsgListener> subs = typeListeners.get(getTypeRoot(sysMessage.getBody().getType()));
            typeSubs = null == subs ? null : new ArrayList<>(subs);
        }
        if (null != typeSubs) {
            typeSubs.forEach(l -> {
                try {
                    // Every listener gets a new event with code 1; an exception from one is logged
                    // and the others still run.
                    l.msgChanged(new CloudSysMsgEvent(1, sysMessage));
                } catch (Exception e) {
                    logger.error(OriLog.logStack(e));
                }
            });
        } else {
            // The fallback runs only when no list was ever registered for the type root, or when
            // the type is null and nothing is stored under a null key.
            notifyRecvMsg(sysMessage);
        }
    }

    private Integer getTypeRoot(Integer type) {
        if (null != type) {
            // Integer division truncates toward zero: 3042 gives 3000, 999 gives 0, and -1500
            // gives -1000.
            return type / 1000 * 1000;
        } else {
            return null;
        }
    }

    public void notifyRecvMsg(CloudSysMsg sysMessage) {
        try {
            // 通知收到新系统通知
            Message message = new Message();
            message.setCreatetime(sysMessage.getReceiveTime());
            message.setGroupId(5);
            message.setModuleId("System");
            message.setDestination("System");
            message.setSource("CloudSysMessageManager");
            message.setDataType(0);
            message.setBizType(1);
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);
            // An empty or null subject falls back to a localized default title.
            message.setTitle(StringUtils.isEmpty(sysMessage.getSubject()) ? UIAdapterUtil.getInstance().getGlobalString("SysMessage_Title_Def") : sysMessage.getSubject());
            if("text/plain".equals(sysMessage.getBody().getDataType())) {
                // The cast holds because CloudSysMsg parses text/plain bodies as
                // InnerBody<String>; other data types get a localized "not supported" text.
                message.setContent((String) sysMessage.getBody().getData());
            } else {
                message.setContent(UIAdapterUtil.getInstance().getGlobalString("SysMessage_Content_NotSupport"));
            }

            // Builds {"appname":"","params":[{"msgId":...}],"action":"","openflag":false} so the
            // notification carries the message id.
            JSONObject msgCmd = new JSONObject();
            JSONArray msgCmdArr = new JSONArray();
            JSONObject msgCmdParamsItem = new JSONObject();
            msgCmdParamsItem.put("msgId", sysMessage.getMsgid());
            msgCmdArr.put(msgCmdParamsItem);
            msgCmd.put("appname", "");
            msgCmd.put("params", msgCmdArr);
            msgCmd.put("action", "");
            msgCmd.put("openflag", false);
            message.setCommand(msgCmd.toString());

            MessageCenter.getInstance().sendMessage(message);

        } catch (Exception ex) {
            // Any failure, including a failed cast or send, is logged and swallowed.
            logger.error(OriLog.logStack(ex));
        }
    }
}
