/*
 * Offers one shared entry point for message transmission: every method forwards to a single
 * TransmitManager created with the service and adds only default arguments. Callers get the
 * instance through getInstance. Sending, status updates, local and cloud queries, attachment
 * loading, listener registration and the monitor all go through that same manager, so they share
 * whatever state it holds.
 */
package com.dordenia.framework.transmit.service;

import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.transmit.core.TransmitManager;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.event.TransmitListener;
import com.dordenia.platform.util.log.OriLog;

import com.dordenia.platform.json.JSONObject;

import java.util.List;

import org.apache.log4j.Logger;

public class TransmitService {
    private Logger logger = OriLog.getLogger(TransmitService.class);

    /**
     * Created lazily on the first getInstance call; because that method is synchronized,
     * concurrent first calls still produce one instance.
     */
    private static TransmitService inst = null;
    /**
     * There is one manager per service, and the service is a singleton, so every caller shares
     * this manager.
     */
    private TransmitManager transmitManager = null;

    private TransmitService() {
        transmitManager = new TransmitManager();
    }

    public static synchronized TransmitService getInstance() {
        if (inst == null)
            inst = new TransmitService();

        return inst;
    }

    /**
     * 获得最大发送信息的大小
     */

    public int getMaxSendSize() {
        // Nothing is cached, so each call asks the manager again.
        return transmitManager.getMaxSendSize();
    }

    /**
     * 发送信息
     *
     * @param message 要发送的信息
     */
    public String sendMessage(TransMessage message) {
        return transmitManager.sendMessage(message);
    }

    /**
     * 将消息标记为已处理，默认同步到云端。
     */
    public void setMessageHandled(String msgId) {
        setMessageHandled(msgId, true);
    }

    /**
     * 将消息标记为已处理（状态 2）。
     *
     * @param syncToCloud 是否同步到云端
     */
    public void setMessageHandled(String msgId, boolean syncToCloud) {
        // Equivalent to changeMessageStatus(msgId, 2, syncToCloud).
        transmitManager.updateMessageHandleStatus(msgId, 2, syncToCloud);
    }

    /** Sets the message's handle state, synced to the cloud when asked. */
    public void changeMessageStatus(String msgId, int status, boolean syncToCloud) {
        transmitManager.updateMessageHandleStatus(msgId, status, syncToCloud);
    }

    /** Keeps the app's business data with the received message. */
    public void updateMessageBizData(String msgId, JSONObject bizData) {
        transmitManager.updateMessageBizData(msgId, bizData);
    }

    /**
     * 从本地数据库查询消息
     *
     * @param condition 查询条件
     */
    public List<TransMessage> queryMessage(String condition) {
        // The condition string is passed on unchanged.
        return transmitManager.queryMessageFromLocal(condition);
    }

    /**
     * 从本地数据库删除指定msgId的消息
     */
    public boolean deleteMessage(String msgId) {
        return transmitManager.deleteMessageFromLocal(msgId);
    }


    /**
     * 从消息服务器删除消息
     */
    public boolean deleteMessageFromCloudStore(String msgId) {
        return transmitManager.deleteMessageFromCloudStore(msgId);
    }

    /**
     * 从消息服务器按照通道查询消息
     *
     * @param channel 信息通道
     */
    public List<TransMessage> queryMessageFromCloudStore(String channel) {
        return transmitManager.queryMessageFromCloudStore(channel);
    }

    /**
     * 从消息服务器查询消息
     */
    public TransMessage getMessageFromCloudStore(String msgId) {
        return transmitManager.getMessageFromCloudStore(msgId);
    }

    /**
     * 从消息服务器查询消息的状态
     */
    public int getMessageStatusFromCloud(String msgId) {
        // Returns the manager's int as it is; nothing here maps it to handle states.
        return transmitManager.getMessageStatusFromCloud(msgId);
    }

    /**
     * 加载消息的附件
     *
     * @param listener 传送附件的通知
     */
    public String loadMessageAttachment(String msgId, String attachId, CloudClientListener listener) throws Exception {
        // Same as the four-argument form with a null format.
        return loadMessageAttachment(msgId, attachId, null, listener);
    }

    /**
     * 加载消息的附件
     *
     * @param format   附件格式
     * @param listener 传送附件的通知
     */
    public String loadMessageAttachment(String msgId, String attachId, String format, CloudClientListener listener) throws Exception {
        // Exceptions from the manager propagate to the caller, and the returned string is whatever
        // the manager returns.
        return transmitManager.loadMessageAttachment(msgId, attachId, format, listener);
    }

    /**
     * 添加信息处理监听
     *
     * @param channel  需要监听的信息通道（使用通道名称）
     * @param listener 监听事件
     */

    public void addTransmitListener(String channel, TransmitListener listener) {
        // The listener goes to the manager together with its channel; removing it later needs only
        // the channel.
        transmitManager.addTransmitListener(channel, listener);
    }

    /**
     * 去除信息处理监听
     *
     * @param channel 信息通道
     */

    public void removeTransmitListener(String channel) {
        // Takes no listener argument, so removal is by channel alone.
        transmitManager.removeTransmitListener(channel);
    }

    /**
     * 启动监听线程
     */
    public void startTransMessageMonitor() {
        transmitManager.startTransMessageMonitor();
    }

}
