/*
 * Routes system notifications to listeners registered per type root; it is a singleton shared by
 * all callers. Registration and lookup use one map guarded by the instance lock. Delivery copies
 * the matching list under that lock and calls the listeners outside it. When no list exists for a
 * root, the notification becomes a message-center message carrying its subject, its text and its
 * message id.
 */
package com.dordenia.framework.transmit.system;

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

public class SystemNotificationManager {
    private final Logger logger = OriLog.getLogger(SystemNotificationManager.class);

    private static SystemNotificationManager inst;

    /**
     * Keys must be roots in the form getTypeRoot computes, such as 2000, or the listeners are
     * never reached. Duplicates are not checked, so a listener added twice is called twice.
     */
    private final Map<Integer, List<SystemNotificationListener>> typeListeners = new HashMap<>();

    public static synchronized SystemNotificationManager getInstance(){
        if (inst == null){
            inst = new SystemNotificationManager();
        }
        return inst;
    }

    private SystemNotificationManager(){ }

    public synchronized void addSystemNotificationListener(Integer notifyTypeRoot, SystemNotificationListener listener){
        List<SystemNotificationListener> listeners = typeListeners.get(notifyTypeRoot);
        if (listeners == null){
            listeners = new ArrayList<>();
            typeListeners.put(notifyTypeRoot, listeners);
        }
        listeners.add(listener);
    }

    public synchronized void removeSystemNotificationListener(Integer notifyTypeRoot, SystemNotificationListener listener){
        List<SystemNotificationListener> listeners = typeListeners.get(notifyTypeRoot);
        if (listeners != null){
            // Removes one occurrence. An emptied list stays in the map and still counts as
            // registered, so notifications for that root reach nobody and also skip the message
            // center.
            listeners.remove(listener);
        }
    }

    public void notifyToListeners(SystemNotification systemNotify){
        List<SystemNotificationListener> listeners;
        synchronized (this){
            // A null type gives a null key, which HashMap accepts, so only listeners added under
            // null receive it.
            listeners = typeListeners.get(getTypeRoot(systemNotify.getBody().getType()));
            if (listeners != null){
                // Thanks to the copy, listeners can add or remove listeners during delivery
                // without disturbing this loop, and no listener runs under the lock.
                listeners = new ArrayList<>(listeners);
            }
        }
        if (listeners != null){
            listeners.forEach(l -> {
                // Each listener gets its own event; an exception from one is logged so the others
                // still run.
                try {
                    l.systemNotified(new SystemNotificationEvent(SystemNotificationEvent.EVENT_RECEIVED, systemNotify));
                }catch (Exception e){
                    logger.error(OriLog.logStack(e));
                }
            });
        }else{
            sendToMsgCenter(systemNotify);
        }
    }

    private Integer getTypeRoot(Integer type){
        if (type != null){
            // Integer division drops the last three digits: 2035 / 1000 = 2, and 2 * 1000 = 2000,
            // so types 2000 through 2999 share one root.
            return type / 1000 * 1000;
        }
        return null;
    }

    private void sendToMsgCenter(SystemNotification notify){
        try{
            Message msg = new Message();
            msg.setCreatetime(notify.getReceiveTime());
            msg.setGroupId(5);
            msg.setModuleId("System");
            msg.setDestination("System");
            msg.setSource("SystemNotificationManager");
            msg.setDataType(0);
            msg.setBizType(1);
            msg.getBroadcastPolicy().setType(0);
            msg.getNotifyUserPolicy().setType(2);
            // StringUtils.isEmpty treats null and "" alike; both fall back to the localized
            // default title.
            msg.setTitle(StringUtils.isEmpty(notify.getSubject())? UIAdapterUtil.getInstance().getGlobalString("SysMessage_Title_Def") : notify.getSubject());
            // Only text/plain data is shown; other types get a fixed not-supported text. A null
            // data type throws here, and the catch then drops the message.
            if (notify.getBody().getDataType().equals("text/plain")) {
                msg.setContent((String) notify.getBody().getData());
            }else{
                msg.setContent(UIAdapterUtil.getInstance().getGlobalString("SysMessage_Content_NotSupport"));
            }

            //命令格式:
            //      1.Command.action 留空
            //      2.Command.appname 留空
            //      3.Command.params 包含消息id的对象数组 {"msgId" : ""}
            //      4.Command.openflag 为false
            JSONObject command = new JSONObject();
            JSONArray params = new JSONArray();
            JSONObject param = new JSONObject();
            param.put("msgId", notify.getMsgid());
            params.put(param);
            command.put("appname", "");
            command.put("params", params);
            command.put("action", "");
            command.put("openflag", false);

            msg.setCommand(command.toString());
            MessageCenter.getInstance().sendMessage(msg);
        }catch (Exception ex){
            logger.error(OriLog.logStack(ex));
        }
    }
}
