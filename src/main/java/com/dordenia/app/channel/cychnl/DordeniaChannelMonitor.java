/*
 * Background thread that polls a cloud cache for new messages on two fixed channels, "timeflow"
 * and "contact", and keeps the ones meant for this device. After a 10-second start delay it loops
 * every 5 seconds: for each channel it lists message ids after the last seen msgid, fetches each
 * one, stores it through the DB adapter when its destination device code is empty or matches this
 * device, and records the msgid as the channel's last received. The batch stored in a pass is then
 * handed to that channel's listener. Each channel's last seen msgid is cached in memory and
 * reloaded from the database when absent.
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
import java.util.List;

import org.apache.log4j.Logger;

public class DordeniaChannelMonitor extends Thread {
    private Logger logger = OriLog.getLogger(getClass());
    private DordeniaChannelCloudAccesser cloudAccesser;
    private DordeniaChannelDbAdapter dbAdapter;
    private HashMap<String, DordeniaChannelListener> listenerMap;
    /**
     * Per-channel cursor of the last handled msgid, filled lazily from the database and emptied
     * after an uncaught loop error.
     */
    private HashMap<String, String> lastMsgIdMap;
    private String[] channelArray;
    /**
     * Throttle repeated failure logs of the list query; shared by both channels.
     */
    private int lastErrorCode = 0;
    private int lastErrorCount = 0;
    /**
     * One list reused for every channel and pass, cleared before each successful list query and
     * passed to the listener.
     */
    private List<DordeniaChannelMessage> notifyMsgList;

    public DordeniaChannelMonitor(DordeniaChannelCloudAccesser cloudAccesser, DordeniaChannelDbAdapter dbAdapter,
            HashMap<String, DordeniaChannelListener> listenerMap) {
        this.cloudAccesser = cloudAccesser;
        this.dbAdapter = dbAdapter;
        this.listenerMap = listenerMap;
        this.lastMsgIdMap = new HashMap<String, String>();
        this.channelArray = new String[] { "timeflow", "contact" };
        this.notifyMsgList = new ArrayList<>();
        setName("DordeniaChannelMonitor");
    }

    @Override
    public void run() {
        try {
            sleep(10 * 1000);
            mainLoop();
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    private void mainLoop() {
        while (true) {
            try {
                sleep(5 * 1000);

                for (int i = 0; i < channelArray.length; i++) {
                    String lastMsgId = lastMsgIdMap.get(channelArray[i]);
                    if (lastMsgId == null) {
                        lastMsgId = getLastMessageId(channelArray[i]);
                        lastMsgIdMap.put(channelArray[i], lastMsgId);
                    }

                    // 从云端缓存中查询
                    JSONObject retList = cloudAccesser.queryCyChnlMessageFromCloudCache(channelArray[i],
                            lastMsgId);
                    // Only returncode 200 counts as success, for both the list and the fetch
                    // calls.
                    if (retList.optInt("returncode") == 200) {
                        JSONArray array = retList.optJSONArray("result");
                        notifyMsgList.clear();
                        for (int j = 0; j < array.length(); j++) {
                            try {
                                String msgId = array.optJSONObject(j).optString("msgid");

                                // 从云端缓存中取出
                                JSONObject retObj = cloudAccesser.getCyChnlMessageFromCloudCache(msgId);
                                if (retObj.optInt("returncode") == 200) {
                                    // The result is cast straight to a message object, not parsed
                                    // from JSON.
                                    DordeniaChannelMessage message = (DordeniaChannelMessage) retObj.opt("result");
                                    String ddcode = message.getDestDeviceCode();
                                    String channel = message.getChannel();
                                    // 判断是否本设备的消息
                                    if (ddcode.isEmpty() || ddcode.equals(DeviceUtils.getTempDeviceCode())) {
                                        String id = dbAdapter.addCyChnlMessage(message);
                                        // The local id from the insert (null if it failed) is set
                                        // on the message before listeners see it.
                                        PrivateUtil.invoke(message, "setId", new Class[] { String.class },
                                                new Object[] { id });
                                        dbAdapter.addOrUpdateCyChnlRcvRecord(channel, msgId);
                                        notifyMsgList.add(message);
                                    } else {
                                        // Messages for other devices still advance the receive
                                        // record, so later restarts skip them too.
                                        dbAdapter.addOrUpdateCyChnlRcvRecord(channel, msgId);
                                    }
                                    // The cursor is keyed by the message's own channel field, not
                                    // by the channel being polled.
                                    lastMsgIdMap.put(channel, msgId);
                                } else {
                                    int retCode = retObj.optInt("returncode");
                                    String retMsg = retObj.optString("returnmsg");
                                    logger.error("mainLoop get cychnlmessage from cloudcache failed : " + retMsg);
                                    // Codes 106 and 500 stop this channel's remaining list for
                                    // this pass; other failures move on to the next msgid.
                                    if (retCode == 106 || retCode == 500) {
                                        break;
                                    }
                                }
                            } catch (Throwable ex) {
                                // A failure on one message is logged and the loop continues with
                                // the next.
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
                        // A given error code is logged on its first occurrence, then counted: with
                        // code X repeating, failure 1 logs, failures 2 to 121 raise the count to
                        // 120, and failure 122 logs again and resets the count.
                        if (lastErrorCode != retCode) {
                            logger.error(logMsg);
                            lastErrorCode = retCode;
                            lastErrorCount = 0;
                        } else if (lastErrorCount >= 120) {
                            logger.error(logMsg);
                            lastErrorCount = 0;
                        } else {
                            lastErrorCount++;
                        }
                    }
                }
            } catch (Throwable ex) {
                // Forces every channel's cursor to be reloaded from the database on the next pass.
                lastMsgIdMap.clear();
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    private String getLastMessageId(String channel) {
        return dbAdapter.getLastMsgId(channel);
    }

    private void notifyListener(String channel, List<DordeniaChannelMessage> msgList) {
        DordeniaChannelListener listener = listenerMap.get(channel);
        // Channels with no registered listener are skipped; their messages are already stored by
        // then.
        if (listener != null) {
            listener.messageNotify(new DordeniaChannelEvent(msgList));
        }
    }
}
