/*
 * Static helpers over the TransmitService singleton for the explorer channel. They query messages
 * that are unhandled (handlestate=0) and of transtype 1, look one up by id, read its status from
 * the cloud, load its attachments, and mark it handled either generally or only locally. The two
 * query methods catch and log failures, returning an empty list or null. Status and attachment
 * loading pass exceptions on to the caller.
 */
package com.dordenia.app.explorer.transmit;

import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExplorerTransmitUtils {
    private static Logger logger = OriLog.getLogger(ExplorerTransmitUtils.class);
    
    /**
     * 查询消息
     * 
     * @return
     */
    public static List<TransMessage> queryTransMessage() {
        // Starts as an empty list, so a failed query still returns an empty, non-null result.
        List<TransMessage> retList = new ArrayList<TransMessage>();
        try {
            String condition = "handlestate=0 and transtype=1 and channel='explorer'";
            retList = TransmitService.getInstance().queryMessage(condition);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return retList;
    }
    
    
    /**
     * 基于id获取消息
     * 
     * @param msgId
     * @return
     */
    public static TransMessage getTransMessage(String msgId) {
        try {
            // Single quotes in the id are doubled so the value stays inside its quoted literal;
            // the other terms match queryTransMessage, so only an unhandled explorer message with
            // this id is found.
            String condition = new StringBuilder()
                    .append("msgid='").append(msgId == null ? null : msgId.replace("'", "''")).append("'")
                    .append(" and handlestate=0 and transtype=1 and channel='").append("explorer").append("'")
                    .toString();
            List<TransMessage> list = TransmitService.getInstance().queryMessage(
                    condition);
            // When several rows match, only the first is returned; no match gives null.
            if (list.isEmpty()) { return null; }
            return list.get(0);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
    
    
    /**
     * 获取消息状态
     * 
     * @param msgId
     * @return
     * @throws Exception
     */
    public static int getTransMessageStatus(String msgId) throws Exception {
        return TransmitService.getInstance().getMessageStatusFromCloud(msgId);
    }

    /**
     * 获取消息附件
     * 
     * @param msgid
     * @param attachid
     * @param listener
     * @return
     * @throws Exception
     */
    public static String loadTransMessageAttachment(String msgid, String attachid, CloudClientListener listener) throws Exception {
        return TransmitService.getInstance().loadMessageAttachment(msgid, attachid, listener);
    }

    /**
     * 设置消息为已处理
     * 
     * @param msgId
     */
    public static void setTransMessageHandled(String msgId) {
        // Uses the one-argument overload, while the local-only variant below passes false as a
        // second argument.
        TransmitService.getInstance().setMessageHandled(msgId);
    }
    
    /**
     * 设置消息为已处理, 只更新本地消息处理状态
     * 
     * @param msgId
     */
    public static void setTransMessageHandledToLocal(String msgId) {
        TransmitService.getInstance().setMessageHandled(msgId, false);
    }
    
    /**
     * 获取消息传送最大长度
     * 
     * @return
     */
    public static int getMaxSendSize() {
        return TransmitService.getInstance().getMaxSendSize();
    }
}
