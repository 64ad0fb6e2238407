/*
 * Polls a cloud cache for messages on two fixed channels, first after a ten-second delay and then
 * every five seconds, stores new ones locally and hands each channel's batch to that channel's
 * listener. For each channel, lastMsgIdMap holds a cursor that is loaded from the database on
 * first use and passed to the list query. msgIdCache holds the ids already stored, so a repeated
 * id only gets a receipt record. Each message is checked against the cache, fetched, filtered by
 * destination device code, saved and then batched for notification. Failed list queries are logged
 * at most once per run of the same error code, or once every 120 repeats.
 */
package com.dordenia.app.channel.cychnl;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.event.DordeniaChannelEvent;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.utils.PrivateUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * DordeniaChannel消息监听类
 *
 */
public class DordeniaChannelMonitor extends Thread {

    private Logger logger = OriLog.getLogger(getClass());
    private DordeniaChannelCloudAccesser cloudAccesser;
    private DordeniaChannelDbAdapter dbAdapter;
    /**
     * Keyed by channel name; a channel with no entry still has its messages stored but nobody is
     * notified.
     */
    private HashMap<String, DordeniaChannelListener> listenerMap;
    /**
     * Per-channel cursor; a missing entry makes the next pass reload it from the database.
     */
    private HashMap<String, String> lastMsgIdMap;
    private String[] channelArray;
    /**
     * Shared by both channels, so same-code failures on either channel advance one counter.
     */
    private int lastErrorCode = 0;
    private int lastErrorCount = 0;
    /**
     * Reused for every channel; the event gets this same list instance, which is cleared before
     * the next channel's batch is built.
     */
    private List<DordeniaChannelMessage> notifyMsgList;
    private Set<String> msgIdCache;

    public DordeniaChannelMonitor(DordeniaChannelCloudAccesser cloudAccesser,
                               DordeniaChannelDbAdapter dbAdapter,
                               HashMap<String, DordeniaChannelListener> listenerMap) {
        this.cloudAccesser = cloudAccesser;
        this.dbAdapter = dbAdapter;
        this.listenerMap = listenerMap;
        this.lastMsgIdMap = new HashMap<String, String>();
        // These names drive the poll order and are the keys of listenerMap and lastMsgIdMap.
        this.channelArray = new String[] { "timeflow", "contact" };
        this.notifyMsgList = new ArrayList<DordeniaChannelMessage>();
        this.msgIdCache = new HashSet<String>();
        this.setName("DordeniaChannelMonitor");
    }

    public void run() {
        try {
            // The loop catches its own errors, so only a failure before it, such as loading stored
            // ids, reaches this catch and ends the thread.
            Thread.sleep(1000 * 10);
            mainLoop();
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    private void mainLoop() {
        // Loaded once; entries are only added afterwards, never removed.
        msgIdCache.addAll(dbAdapter.getAllRecvMsgIds());
        while (true) {
            try {
                Thread.sleep(1000 * 5);

                //分主题获取消息并消费
                for (int i = 0; i < channelArray.length; i++) {
                    //1.获取消息
                    String lastMsgId = lastMsgIdMap.get(channelArray[i]);
                    if (lastMsgId == null) {
                        lastMsgId = getLastMessageId(channelArray[i]);
                        lastMsgIdMap.put(channelArray[i], lastMsgId);
                    }
                    JSONObject retList = cloudAccesser.queryCyChnlMessageFromCloudCache(channelArray[i], lastMsgId);

                    //2.消费消息
                    if (retList.optInt("returncode") == 200) {
                        JSONArray array = retList.optJSONArray("result");
                        notifyMsgList.clear();
                        for (int j = 0; j < array.length(); j++) {
                            try {
                                String msgId = array.optJSONObject(j).optString("msgid");
                                // A cached id was stored earlier, so only its receipt is refreshed
                                // and the message is not fetched again.
                                if (msgIdCache.contains(msgId)) {
                                    //msgid已经被处理过，只存入消息回执表
                                    dbAdapter.addOrUpdateCyChnlRcvRecord(channelArray[i], msgId);
                                } else {
                                    //msgid未被处理过，获取消息并处理
                                    JSONObject retObj = cloudAccesser.getCyChnlMessageFromCloudCache(msgId);
                                    if (retObj.optInt("returncode") == 200) {
                                        // The result is taken as a message object, not as JSON.
                                        DordeniaChannelMessage message = (DordeniaChannelMessage) retObj.opt("result");

                                        String ddcode = message.getDestDeviceCode();
                                        String channel = message.getChannel();
                                        // An empty destination counts as meant for every device;
                                        // otherwise only this device's temp code is kept, and
                                        // other messages only get a receipt.
                                        if (ddcode.isEmpty() || ddcode.equals(DeviceUtils.getTempDeviceCode())) {
                                            String id = dbAdapter.addCyChnlMessage(message);
                                            msgIdCache.add(msgId);
                                            // Copies the id returned by the database insert into
                                            // the message through a reflective setId call.
                                            PrivateUtil.invoke(message, "setId", new Class<?>[] { String.class }, new Object[] { id });
                                            dbAdapter.addOrUpdateCyChnlRcvRecord(channel, msgId);

                                            notifyMsgList.add(message);
                                        } else {
                                            dbAdapter.addOrUpdateCyChnlRcvRecord(channel, msgId);
                                        }
                                        // The cursor is keyed by the message's own channel and
                                        // moves past both kept and skipped messages.
                                        lastMsgIdMap.put(channel, msgId);
                                    } else {
                                        int retCode = retObj.optInt("returncode");
                                        String retMsg = retObj.optString("returnmsg");
                                        logger.error("mainLoop get cychnlmessage from cloudcache failed : " + retMsg);
                                        // Codes 106 and 500 stop the rest of this batch, while
                                        // other codes skip only this message; the cursor stays at
                                        // the last stored id, so those ids are listed again on the
                                        // next poll.
                                        if (retCode == 106 || retCode == 500) {
                                            break;
                                        }
                                    }
                                }
                            } catch (Throwable ex) {
                                // Per-message errors are logged and the loop goes on to the next
                                // id.
                                logger.error("mainLoop query and handle cychnlmessage throws exception");
                                logger.error(OriLog.logStack(ex));
                            }
                        }
                        if (!notifyMsgList.isEmpty()) {
                            notifyListener(channelArray[i], notifyMsgList);
                        }
                    } else {
                        int retCode = retList.optInt("returncode");
                        String retMsg = retList.optString("returnmsg");
                        String logMsg = "mainLoop query cychnlmessage from cloudcache failed : " + retMsg;
                        // Example: a first 500 is logged and the count is reset to 0; the next 120
                        // failures with 500 only count up, the 121st is logged and resets the
                        // count, and a different code is logged at once.
                        if (lastErrorCode != retCode) {
                            logger.error(logMsg);
                            lastErrorCode = retCode;
                            lastErrorCount = 0;
                        } else {
                            if (lastErrorCount < 10 * 12) {
                                lastErrorCount ++;
                            } else {
                                logger.error(logMsg);
                                lastErrorCount = 0;
                            }
                        }
                    }
                }
            } catch (Throwable ex) {
                // Clearing the cursors makes every channel reload them from the database;
                // msgIdCache is kept, so messages listed again only get receipts.
                lastMsgIdMap.clear();
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    private String getLastMessageId(String channel) {
        String lastMsgId = dbAdapter.getLastMsgId(channel);
        return lastMsgId;
    }

    private void notifyListener(String channel, List<DordeniaChannelMessage> msgList) {
        DordeniaChannelListener listener = listenerMap.get(channel);
        // Without a listener the batch is dropped.
        if (listener == null) {
            return;
        }

        listener.messageNotify(new DordeniaChannelEvent(msgList));
    }
}
