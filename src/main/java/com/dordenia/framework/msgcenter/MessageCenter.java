/*
 * Serves as the single entry point for message producers and consumers. Sends go into a
 * MessageChannel, which stores and queues them for the broadcast thread, while add, delete,
 * update, query and count calls go straight to a MessageManager over the database table. The
 * singleton builds one manager and hands it to the channel, so queued sends and direct edits reach
 * the same store. Add and delete can fire MessageChangeListeners kept in a local list, which is
 * separate from the notify listeners held by the channel. The broadcast thread is wired to the
 * channel at construction, but only startMessageCenter starts it.
 */
package com.dordenia.framework.msgcenter;

import com.dordenia.framework.msgcenter.core.BroadCastThread;
import com.dordenia.framework.msgcenter.core.IMessageModuleAccessor;
import com.dordenia.framework.msgcenter.core.MessageChannel;
import com.dordenia.framework.msgcenter.core.MessageManager;
import com.dordenia.framework.msgcenter.core.MessageModuleManager;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.listener.MessageChangeEvent;
import com.dordenia.framework.msgcenter.listener.MessageChangeListener;
import com.dordenia.framework.msgcenter.listener.MessageNotifyListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 消息中心提供给消息管理者的接口。
 */
public class MessageCenter {
    /** 消息管理实例 */
    private MessageManager msgManager = new MessageManager();

    /** 消息通道实例 */
    private MessageChannel msgChannel;

    /** 消息播送线程 */
    private BroadCastThread bcThread;

    /** 单例实例 */
    private static MessageCenter inst = null;

    /** 消息中心运行状态 */
    private static boolean isRunning;

    /** 消息变更事件监听器 */
    private List<MessageChangeListener> listenerList;

    /** 消息模块管理器 */
    private MessageModuleManager moduleManager;

    /**
     * 得到消息中心实例。
     * 
     * @return 消息中心实例
     */
    public static synchronized MessageCenter getInstance() {
        // Lazy creation runs under the class lock, so concurrent first callers share one instance;
        // building it also creates the channel, which loads unnotified messages from the database.
        if (inst == null) {
            inst = new MessageCenter();
        }
        return inst;
    }

    /**
     * 构造函数，初始化消息通道、事件监听器和播送线程。
     */
    private MessageCenter() {
        moduleManager = MessageModuleManager.getInstance();
        // The channel gets this instance's manager, so messages it stores and later marks notified
        // go through the same database adapter as the direct calls below.
        msgChannel = new MessageChannel(msgManager);

        listenerList = new ArrayList<MessageChangeListener>();
        // The thread is created, wired to the channel and named here, but it is not started until
        // startMessageCenter runs.
        bcThread = new BroadCastThread();
        bcThread.setMsgChannel(msgChannel);
        bcThread.setName("MessageCenter_BroadCast");
        isRunning = false;
    }

    /**
     * 启动消息中心，同时也启动了播送线程。
     */
    public void startMessageCenter() {
        // The flag keeps Thread.start from being called a second time, which would throw
        // IllegalThreadStateException.
        if (!isRunning) {
            bcThread.start();
            isRunning = true;
        }
    }

    /**
     * 发送一个消息，这种发送消息的方式可能是阻塞的。
     * 
     * @param msg 消息
     */
    public void sendMessage(Message msg) {
        // Can block inside the channel while its pending queue is over its size limit; storing the
        // message and assigning its id also happen there.
        msgChannel.receiveMessage(msg);
    }

    /**
     * 发送旧版消息中心的消息：来源、目的、标题、内容、命令、分组与提醒策略照搬；旧版消息只有标题与正文，由系统消息存取器显示。
     *
     * @param msg 旧版消息
     */
    public void sendMessage(com.dordenia.framework.msgcenter.core.Message msg) {
        // The legacy message is copied field by field. Module id is forced to "System", so display
        // lookups resolve to the system accessor that MessageModuleManager registers by default.
        // Only the policy types are copied, so delay, cycle and the notify area keep whatever the
        // new Message starts with.
        Message message = new Message();
        message.setSource(msg.getSource());
        message.setDestination(msg.getDestination());
        message.setTitle(msg.getTitle());
        message.setContent(msg.getContent());
        message.setCommand(msg.getCommand());
        message.setGroupId(msg.getGroupId());
        message.setModuleId("System");
        message.getBroadcastPolicy().setType(msg.getBroadcastPolicy().getType());
        message.getNotifyUserPolicy().setType(msg.getNotifyUserPolicy().getType());
        sendMessage(message);
    }

    /**
     * 根据消息Id删除该消息，同时触发事件删除监听器。
     * 
     * @param msgId 消息Id
     * @param fireChange 是否触发事件监听器
     * @return 删除是否成功
     */
    public boolean deleteMessageById(String msgId, boolean fireChange) {
        // Listeners fire only when the delete succeeds and the caller asked for it; the event
        // carries a one-element id list.
        boolean ret = msgManager.deleteMessageById(msgId);

        if (ret == true && fireChange == true) {
            List<String> ids = new ArrayList<String>();
            ids.add(msgId);
            fireDeleteMessage(new MessageChangeEvent(this, ids, null));
        }
        return ret;
    }

    /**
     * 添加一个消息，同时触发事件添加监听器。
     * 
     * @param msg 消息
     * @param fireChange 是否触发事件监听器
     * @return 添加是否成功
     */
    public boolean addMessage(Message msg, boolean fireChange) {
        String id = msgManager.addMessage(msg);
        // Success means the adapter returned a non-empty id, either the message's own id or a
        // generated one; a null or empty id counts as failure and fires nothing.
        boolean ret = id != null && !id.isEmpty();
        if (ret == true && fireChange == true) {
            List<String> ids = new ArrayList<String>();
            ids.add(id);
            fireAddMessage(new MessageChangeEvent(this, ids, null));
        }
        return ret;
    }

    /**
     * 根据消息Id删除该消息。
     * 
     * @param msgId 消息Id
     * @return 删除是否成功
     */
    public boolean deleteMessageById(String msgId) {
        // Unlike the two-argument overload, this form never notifies change listeners.
        return msgManager.deleteMessageById(msgId);
    }

    /**
     * 根据SQL语句执行删除消息操作。
     * 
     * @param condition SQL语句删除条件
     * @return 删除是否成功
     */
    public boolean deleteMessageByCondition(String condition) {
        return msgManager.deleteMessageByCondition(condition);
    }

    /**
     * 根据消息Id列表删除该消息列表，同时触发事件删除监听器。
     * 
     * @param msgIdList 消息Id列表
     * @param fireChange 是否触发事件监听器
     * @return 删除是否成功
     */
    public boolean deleteMessageByIds(List<String> msgIdList, boolean fireChange) {
        // Delegates to the overload below, which joins the ids. The event gets a copy of the list,
        // so later changes to the caller's list do not reach listeners.
        boolean ret = deleteMessageByIds(msgIdList);

        if (ret == true && fireChange == true) {
            List<String> ids = new ArrayList<String>();
            ids.addAll(msgIdList);
            fireDeleteMessage(new MessageChangeEvent(this, ids, null));
        }
        return ret;
    }

    /**
     * 根据消息Id列表删除该消息列表。
     * 
     * @param msgIdList 消息Id列表
     * @return 删除是否成功
     */
    public boolean deleteMessageByIds(List<String> msgIdList) {
        // A null or empty list returns false without touching the database.
        if (msgIdList == null || msgIdList.isEmpty()) {
            return false;
        }
        // 拼接消息Id列表
        String msgIds = StringUtils.join(msgIdList, ",");
        // Example: ["a","b"] is joined to "a,b", which MessageManager quotes as 'a','b' for the IN
        // clause.
        return msgManager.deleteMessageById(msgIds);
    }

    /**
     * 根据消息Id更新一个消息。
     * 
     * @param msg 消息
     * @return 更新成功时为消息Id，失败时为null
     */
    public String updateMessage(Message msg) {
        return msgManager.updateMessage(msg);
    }

    /**
     * 根据SQL语句从数据库中查询消息。
     * 
     * @param condition SQL语句查询条件
     * @return 消息列表
     */
    /**
     * 查询命令中含有该数据（如交流室id）且为该类型（null：任何类型）的消息。
     */
    public List<Message> queryMessageByData(String data, Integer msgType) {
        // Single quotes in data are doubled, and a null data becomes the text "null" through
        // String.valueOf. Example: data x'1 with type 3 gives command like '%x''1%' and msgtype=3.
        return queryMessage("command like '%" + String.valueOf(data).replace("'", "''") + "%'" + (msgType == null ? "" : " and msgtype=" + msgType));
    }

    /**
     * 把消息标为已读（已查看）或未读。
     */
    public void setReadByMessageId(String msgId, boolean read) {
        // The message is read back by its quoted id, only its checked flag changes, and the whole
        // row is written again; if no row matches, nothing happens.
        List<Message> list = queryMessage("id='" + String.valueOf(msgId).replace("'", "''") + "'");
        if (list != null && !list.isEmpty()) {
            Message msg = list.get(0);
            msg.setChecked(read);
            updateMessage(msg);
        }
    }

    /**
     * The condition is used as raw SQL after WHERE; a null or empty condition returns every row.
     */
    public List<Message> queryMessage(String condition) {
        return msgManager.queryMessage(condition);
    }

    /**
     * 根据SQL语句从数据库中查询消息计数。
     * 
     * @param condition SQL语句查询条件
     * @return 消息计数
     */
    public int countMessage(String condition) {
        return msgManager.countMessage(condition);
    }

    /**
     * 注册消息通知监听器。
     * 
     * @param listener 消息通知监听器
     * @return 注册是否成功
     */
    public boolean registerMessageNotifyListener(MessageNotifyListener listener) {
        // Notify listeners are kept by the channel, not in listenerList.
        return msgChannel.addMessageNotifyListener(listener);
    }

    /**
     * 移除消息通知监听器。
     * 
     * @param listener 消息通知监听器
     * @return 移除是否成功
     */
    public boolean removeMessageNotifyListener(MessageNotifyListener listener) {
        return msgChannel.removeMessageNotifyListener(listener);
    }

    /**
     * 注册消息变更监听器。
     * 
     * @param listener 消息变更监听器
     * @return 注册是否成功
     */
    public boolean registerMessageChangeListener(MessageChangeListener listener) {
        // Duplicates are allowed, so a listener added twice is called twice per event.
        return listenerList.add(listener);
    }

    /**
     * 移除消息变更监听器。
     * 
     * @param listener 消息变更监听器
     * @return 移除是否成功
     */
    public boolean removeMessageChangeListener(MessageChangeListener listener) {
        return listenerList.remove(listener);
    }

    /**
     * 注册消息模块存取器。
     * 
     * @param moduleId 消息模块Id
     * @param accessor 消息模块存取器
     */
    public void registerMessageModuleAccessor(String moduleId, IMessageModuleAccessor accessor) {
        moduleManager.registerMessageModuleAccessor(moduleId, accessor);
    }

    /**
     * 移除消息模块存取器。
     * 
     * @param moduleId 消息模块Id
     */
    public void removeMessageModuleAccessor(String moduleId) {
        moduleManager.removeMessageModuleAccessor(moduleId);
    }

    /**
     * 得到消息模块管理器。
     * 
     * @return 消息模块管理器
     */
    public MessageModuleManager getMessageGroupManager() {
        return moduleManager;
    }

    /**
     * 通知消息变更监听器消息已删除。
     * 
     * @param event 消息变更事件
     */
    private void fireDeleteMessage(MessageChangeEvent event) {
        // The index loop skips null entries. A listener that throws stops the listeners after it
        // from being called for this event.
        for (int i = 0; i < listenerList.size(); i++) {
            if (listenerList.get(i) != null) {
                listenerList.get(i).deleteMessage(event);
            }
        }
    }

    /**
     * 通知消息变更监听器消息已添加。
     * 
     * @param event 消息变更事件
     */
    private void fireAddMessage(MessageChangeEvent event) {
        for (int i = 0; i < listenerList.size(); i++) {
            if (listenerList.get(i) != null) {
                listenerList.get(i).addMessage(event);
            }
        }
    }
}
