/*
 * Polls a cloud cache for new messages on two fixed channels, every five seconds after a ten
 * second start delay. For each listed message it fetches the full message, stores it in the local
 * database, records it as received and hands it to that channel's listener. A per-channel last
 * message id is sent with every query; it is read from the database the first time and then
 * advanced in memory. The first stored message of each channel's query result also posts one
 * notice to the message center. All of this, including listener calls, runs on this one thread.
 */
package com.dordenia.app.channel.cychnl;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.event.DordeniaChannelEvent;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.framework.internalframe.util.PrivateUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class DordeniaChannelMonitor extends Thread
{
    private Logger logger = OriLog.getLogger(this.getClass());
    
    private DordeniaChannelCloudAccesser cloudAccesser;
    
    private DordeniaChannelDbAdapter dbAdapter;
    
    /**
     * Keyed by channel name and looked up on every handled message; a channel without an entry
     * still has its messages stored, only not delivered.
     */
    private HashMap<String, DordeniaChannelListener> listenerMap;
    
    /**
     * Newest handled message id per channel. A missing entry makes the loop read it from the
     * database, and if the database also gives null that read repeats every pass. The whole map is
     * cleared when a pass throws.
     */
    private HashMap<String, String> lastMsgIdMap;
    
    /**
     * Polled in this order. Index 0 is also the value notifyMessageCenter compares with to choose
     * the timeflow app, so reordering changes which app a notice opens.
     */
    private String[] channelArray;
    
    /**
     * Return code of the last failed query, shared by both channels, so different codes on the two
     * channels keep resetting each other's count; a successful query does not clear it.
     */
    private int lastErrorCode = 0;
    
    private int lastErrorCount = 0;
    
    public DordeniaChannelMonitor(DordeniaChannelCloudAccesser cloudAccesser,
        DordeniaChannelDbAdapter dbAdapter, HashMap<String, DordeniaChannelListener> listenerMap)
    {
        this.cloudAccesser = cloudAccesser;
        this.dbAdapter = dbAdapter;
        this.listenerMap = listenerMap;
        
        this.lastMsgIdMap = new HashMap<String, String>();
        this.channelArray = new String[] {"timeflow",
                                          "contact"};
    }
    
    /**
     * Any Throwable escaping, including an interrupt during the first ten second wait, is logged
     * and ends the thread; mainLoop only leaves its loop by throwing.
     */
    public void run()
    {
        try
        {
            Thread.sleep(10 * 1000);
            
            mainLoop();
        }
        catch (Throwable ex)
        {
            logger.error(OriLog.logStack(ex));
        }
    }
    
    /**
     * A Throwable anywhere in a pass, even an interrupt of the five second sleep, is logged,
     * clears the id cache and lets the next pass start, so interrupting the thread does not stop
     * it once polling has begun.
     */
    private void mainLoop()
    {
        while (true)
        {
            try
            {
                Thread.sleep(5 * 1000);
                
                for (int i = 0; i < this.channelArray.length; i++)
                {
                    String lastMsgId = this.lastMsgIdMap.get(this.channelArray[i]);
                    if (lastMsgId == null)
                    {
                        lastMsgId = getLastMessageId(this.channelArray[i]);
                        this.lastMsgIdMap.put(this.channelArray[i], lastMsgId);
                    }
                    
                    JSONObject retList = this.cloudAccesser
                        .queryCyChnlMessageFromCloudCache(this.channelArray[i], lastMsgId);
                    
                    // Any code other than 200 skips only this channel for this pass; the other
                    // channel is still polled.
                    if (retList.optInt("returncode") != 200)
                    {
                        int retCode = retList.optInt("returncode");
                        String retMsg = retList.optString("returnmsg");
                        
                        String logMsg = "mainLoop query cychnlmessage from cloudcache failed : "
                            + retMsg;
                        
                        // a repeated error code is logged only once every 120 polls
                        if (lastErrorCode != retCode)
                        {
                            this.logger.error(logMsg);
                            lastErrorCode = retCode;
                            lastErrorCount = 0;
                        }
                        else
                        {
                            // Example: code 500 first fails and is logged with the count set to 0;
                            // the next 120 identical failures raise the count to 120 silently, and
                            // the one after that is logged and resets it.
                            if (lastErrorCount >= 120)
                            {
                                this.logger.error(logMsg);
                                lastErrorCount = 0;
                            }
                            else
                            {
                                lastErrorCount++;
                            }
                        }
                        
                        continue;
                    }
                    
                    JSONArray array = retList.optJSONArray("result");
                    // Limits the message-center notice to one per channel per pass, however many
                    // messages arrive.
                    boolean hasNotified = false;
                    
                    for (int j = 0; j < array.length(); j++)
                    {
                        // Each message has its own try, so a failure on one is logged and the rest
                        // of the list is still handled.
                        try
                        {
                            String msgId = array.optJSONObject(j)
                                .optString("msgid");
                            
                            JSONObject retObj = this.cloudAccesser
                                .getCyChnlMessageFromCloudCache(msgId);
                            
                            if (retObj.optInt("returncode") != 200)
                            {
                                int retCode = retObj.optInt("returncode");
                                String retMsg = retObj
                                    .optString("returnmsg");
                                
                                this.logger.error(
                                    "mainLoop get cychnlmessage from cloudcache failed : "
                                        + retMsg);
                                
                                // Codes 1 and 2 abandon the rest of this channel's list for this
                                // pass; any other failure skips only this message.
                                if (retCode == 1
                                    || retCode == 2)
                                {
                                    break;
                                }
                                
                                continue;
                            }
                            
                            // The result holds a ready message object rather than JSON, so it is
                            // cast directly.
                            DordeniaChannelMessage message = (DordeniaChannelMessage) retObj
                                .opt("result");
                            
                            // Messages of any other level are neither stored nor announced, and
                            // the channel's cached last id is not moved past them.
                            if (message.getLevel() == 0)
                            {
                                String id = this.dbAdapter.addCyChnlMessage(message);
                                // The database-assigned id is written back through the reflective
                                // setter, so the listener receives the message with its local id
                                // set.
                                PrivateUtil.invoke(message, "setId", new Class[] {String.class},
                                    new Object[] {id});
                                
                                // The receive record, the cached id and the listener lookup all
                                // use the message's own channel field, not the channel being
                                // polled.
                                String channel = message.getChannel();
                                this.dbAdapter.addOrUpdateCyChnlRcvRecord(channel, msgId);
                                
                                this.lastMsgIdMap.put(channel, msgId);
                                
                                // If the listener throws, the message is already stored and
                                // recorded, but its notice is skipped and the next stored message
                                // in the list may post it instead.
                                notifyListener(channel, message);
                                
                                if (!hasNotified)
                                {
                                    notifyMessageCenter(channel);
                                    hasNotified = true;
                                }
                            }
                        }
                        catch (Throwable ex)
                        {
                            this.logger
                                .error("mainLoop query and handle cychnlmessage throws exception");
                            this.logger.error(OriLog.logStack(ex));
                        }
                    }
                }
            }
            catch (Throwable ex)
            {
                // Makes every channel reload its last id from the database on the next pass.
                this.lastMsgIdMap.clear();
                this.logger.error(OriLog.logStack(ex));
            }
        }
    }
    
    private String getLastMessageId(String channel)
    {
        return this.dbAdapter.getLastMsgId(channel);
    }
    
    private void notifyListener(String channel, DordeniaChannelMessage message)
    {
        DordeniaChannelListener listener = this.listenerMap.get(channel);
        
        if (listener != null)
        {
            listener.messageNotify(new DordeniaChannelEvent(message));
        }
    }
    
    /**
     * Builds a system notice whose command JSON names the app, the action openNewCyChnlMessage and
     * a one-element params array; the title and content are fixed text chosen by channel.
     */
    private void notifyMessageCenter(String channel) throws JSONException
    {
        Message message = new Message();
        message.setSource("OriChannel");
        
        message.setTitle("新消息");
        
        String content = "";
        
        JSONObject command = new JSONObject();
        JSONArray params = new JSONArray();
        params.put(false);
        
        // Exact comparison with the first polled channel; any other channel, not only contact,
        // gets the contacts text and app.
        if (channel.equals(this.channelArray[0]))
        {
            content = "您收到一条时间流消息，请在时间流应用中查看。";
            command.put("appname", "OriTimeFlow");
            command.put("params", params);
            command.put("action", "openNewCyChnlMessage");
            command.put("openflag", true);
        }
        else
        {
            content = "您收到一条联系人消息，请在联系人应用中查看。";
            command.put("appname", "OriContacts");
            command.put("params", params);
            command.put("action", "openNewCyChnlMessage");
            command.put("openflag", true);
        }
        
        message.setCommand(command.toString());
        
        message.setContent(content);
        
        message.setDestination("System");
        message.setType(0);
        message.getBroadcastPolicy().setType(0);
        message.getNotifyUserPolicy().setType(2);
        
        MessageCenter.getInstance().sendMessage(message);
    }
}
