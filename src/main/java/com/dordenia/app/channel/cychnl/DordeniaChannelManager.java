/*
 * Gives the apps one shared entry point to send, update and query channel messages, combining a
 * local database adapter with a cloud accesser and posting message-center notices about sends.
 * Each public operation checks its argument, calls one back end and treats returncode 200 as
 * success. It logs anything else and turns every Throwable into a neutral result (null, false or
 * an empty list), so callers never see an exception. A successful send is stamped with its cloud
 * id, time and send type and stored locally. A local update that marks a message saved or given up
 * also removes it from the cloud cache.
 */
package com.dordenia.app.channel.cychnl;

import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.framework.internalframe.util.PrivateUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class DordeniaChannelManager
{
    /**
     * Log entries are filed under the message class's logger, not this class's.
     */
    private static Logger logger = OriLog.getLogger(DordeniaChannelMessage.class);
    
    private DordeniaChannelDbAdapter dbAdapter;
    
    private DordeniaChannelCloudAccesser cloudAccesser;
    
    /**
     * Built lazily by getInstance. The constructor is public, so an instance made directly has its
     * own adapters and listener map, separate from this one.
     */
    private static DordeniaChannelManager inst = null;
    
    private HashMap<String, DordeniaChannelListener> listenerMap;
    
    private DordeniaChannelMonitor monitor;
    
    /**
     * The monitor is made but not started: the desktop starts its successor, the transmit monitor
     * (framework.transmit), which fetches the same channels into the same tables and hands them to
     * the apps' listeners. This one, with no listener, took their messages first. The listener map
     * is passed to the monitor by reference, so later add and remove calls reach its loop.
     */
    public DordeniaChannelManager()
    {
        this.dbAdapter = new DordeniaChannelDbAdapter();
        this.cloudAccesser = new DordeniaChannelCloudAccesser();
        this.listenerMap = new HashMap<String, DordeniaChannelListener>();
        
        this.monitor = new DordeniaChannelMonitor(this.cloudAccesser,
            this.dbAdapter,
            this.listenerMap);
    }
    
    /**
     * Synchronized so concurrent first calls build only one instance; later calls just return it.
     */
    public static synchronized DordeniaChannelManager getInstance()
    {
        if (inst == null)
        {
            inst = new DordeniaChannelManager();
        }
        
        return inst;
    }
    
    /**
     * Returns the cloud-assigned id, or null when the message is null, the cloud answers with a
     * code other than 200, or anything throws.
     */
    public String sendCyChnlMessage(DordeniaChannelMessage message)
    {
        String retId = null;
        
        try
        {
            if (message == null)
            {
                logger.error("sendcychnlmessage message is null");
                return retId;
            }
            
            // Device type, OS and client version are set before sending, overwriting whatever the
            // caller put there.
            PrivateUtil.invoke(message, "setDeviceType",
                new Class[] {String.class}, new Object[] {"pc"});
            PrivateUtil.invoke(message, "setDeviceOs", new Class[] {String.class},
                new Object[] {"windows"});
            PrivateUtil.invoke(message, "setVersion", new Class[] {String.class},
                new Object[] {VersionManageService.getInstance().getVersion()});
            
            JSONObject sendRet = this.cloudAccesser.sendCyChnlMessage(message);
            if (sendRet.getInt("returncode") == 200)
            {
                // The success notice goes out before the id is read and the message stored, so if
                // a later step throws, the user has already been told it was shared while the
                // method returns null.
                notifyMessageCenter(message, true);
                
                retId = sendRet.optString("result");
                
                PrivateUtil.invoke(message, "setMsgid", new Class[] {String.class},
                    new Object[] {retId});
                
                PrivateUtil.invoke(message, "setSendTime", new Class[] {Date.class},
                    new Object[] {new Date()});
                
                PrivateUtil.invoke(message, "setTranstype", new Class[] {Integer.class},
                    new Object[] {ChannelConstants.CYDOWCHANNEL_TRANSTYPE_SEND});
                
                // The local id returned by the database is not written back to the message here,
                // unlike in the monitor.
                this.dbAdapter.addCyChnlMessage(message);
                
                return retId;
            }
            else
            {
                notifyMessageCenter(message, false);
                
                logger.error("sendcychnlmessage failed : "
                    + sendRet.getInt("returncode")
                    + " "
                    + sendRet.optString("returnmsg"));
                return retId;
            }
        }
        catch (Throwable ex)
        {
            logger.error("sendcychnlmessage throws exception");
            logger.error(OriLog.logStack(ex));
        }
        
        return retId;
    }
    
    /**
     * Needs the local database id, not the cloud msgid. Returns whether the database update
     * succeeded, whatever happens to the cloud delete that may follow.
     */
    public boolean updateLocalCyChnlMessage(DordeniaChannelMessage message)
    {
        boolean updRet = false;
        
        try
        {
            if (message == null)
            {
                logger.error("updatelocalcychnlmessage message is null");
                return updRet;
            }
            
            if (message.getId() == null || message.getId().isEmpty())
            {
                logger.error("updatelocalcychnlmessage message id is null");
                return updRet;
            }
            
            updRet = this.dbAdapter.updateCyChnlMessage(message);
            
            if (updRet)
            {
                // The result of the cloud cache delete is ignored, so a failed delete still leaves
                // this method returning true.
                if (message.getHandleState() == ChannelConstants.CYDOWCHANNEL_HANDLESTATE_SAVETOLOCAL
                    || message.getHandleState() == ChannelConstants.CYDOWCHANNEL_HANDLESTATE_GIVEUP)
                {
                    deleteCyChnlMessageFromCloudCache(message.getMsgid());
                }
            }
        }
        catch (Throwable ex)
        {
            logger.error("updatelocalcychnlmessage throws exception");
            logger.error(OriLog.logStack(ex));
        }
        
        return updRet;
    }
    
    /**
     * The condition goes straight to the database adapter; null or empty gives an empty list
     * without a database call.
     */
    public List<DordeniaChannelMessage> queryLocalCyChnlMessage(String condition)
    {
        List<DordeniaChannelMessage> retList = new ArrayList<DordeniaChannelMessage>();
        
        try
        {
            if (condition == null || condition.isEmpty())
            {
                logger.error("querylocalcychnlmessage condition is null");
                return retList;
            }
            
            retList = this.dbAdapter.queryCyChnlMessage(condition);
        }
        catch (Throwable ex)
        {
            logger.error("querylocalcychnlmessage throws exception");
            logger.error(OriLog.logStack(ex));
        }
        
        return retList;
    }
    
    /**
     * Returns true for 200 and also for 700001, though 700001 is still logged as a failure; any
     * other code or exception gives false.
     */
    public boolean deleteCyChnlMessageFromCloudCache(String msgid)
    {
        boolean delRet = false;
        
        try
        {
            if (msgid == null || msgid.isEmpty())
            {
                logger.error("deletecychnlmessagefromcloudcache message id is null");
                return delRet;
            }
            
            JSONObject sendRet = this.cloudAccesser.deleteCyChnlMessageFromCloudCache(msgid);
            if (sendRet.getInt("returncode") == 200)
            {
                delRet = true;
            }
            else
            {
                if (sendRet.getInt("returncode") == 700001)
                {
                    delRet = true;
                }
                logger.error("deletecychnlmessagefromcloudcache failed : "
                    + sendRet.getInt("returncode")
                    + " "
                    + sendRet.optString("returnmsg"));
            }
        }
        catch (Throwable ex)
        {
            logger.error("deletecychnlmessagefromcloudcache throws exception");
            logger.error(OriLog.logStack(ex));
        }
        
        return delRet;
    }
    
    /**
     * Same 200 and 700001 handling as deleteCyChnlMessageFromCloudCache.
     */
    public boolean storeCyChnlMessageToCloud(String msgid)
    {
        boolean updRet = false;
        
        try
        {
            if (msgid == null || msgid.isEmpty())
            {
                logger.error("storecychnlmessagetocloud message id is null");
                return updRet;
            }
            
            JSONObject sendRet = this.cloudAccesser.storeCyChnlMessageToCloud(msgid);
            if (sendRet.getInt("returncode") == 200)
            {
                updRet = true;
            }
            else
            {
                if (sendRet.getInt("returncode") == 700001)
                {
                    updRet = true;
                }
                logger.error("storecychnlmessagetocloud failed : "
                    + sendRet.getInt("returncode")
                    + " "
                    + sendRet.optString("returnmsg"));
            }
        }
        catch (Throwable ex)
        {
            logger.error("storecychnlmessagetocloud throws exception");
            logger.error(OriLog.logStack(ex));
        }
        
        return updRet;
    }
    
    /**
     * Same 200 and 700001 handling as deleteCyChnlMessageFromCloudCache.
     */
    public boolean deleteCyChnlMessageFromCloudStore(String msgid)
    {
        boolean delRet = false;
        
        try
        {
            if (msgid == null || msgid.isEmpty())
            {
                logger.error("deletecychnlmessagefromcloud message id is null");
                return delRet;
            }
            
            JSONObject sendRet = this.cloudAccesser.deleteCyChnlMessageFromCloudStore(msgid);
            if (sendRet.getInt("returncode") == 200)
            {
                delRet = true;
            }
            else
            {
                if (sendRet.getInt("returncode") == 700001)
                {
                    delRet = true;
                }
                logger.error("deletecychnlmessagefromcloud failed : "
                    + sendRet.getInt("returncode")
                    + " "
                    + sendRet.optString("returnmsg"));
            }
        }
        catch (Throwable ex)
        {
            logger.error("deletecychnlmessagefromcloud throws exception");
            logger.error(OriLog.logStack(ex));
        }
        
        return delRet;
    }
    
    /**
     * Only 200 counts here; 700001 is not accepted. The result is cast to JSONArray and its
     * getList elements are taken as messages.
     */
    public List<DordeniaChannelMessage> queryCyChnlMessageListFromCloud(String channel)
    {
        List<DordeniaChannelMessage> retList = new ArrayList<DordeniaChannelMessage>();
        
        try
        {
            if (channel == null || channel.isEmpty())
            {
                logger.error("querycychnlmessagelistfromcloud channel is null");
                return retList;
            }
            
            JSONObject sendRet = this.cloudAccesser.queryCyChnlMessageFromCloudStore(channel);
            if (sendRet.getInt("returncode") == 200)
            {
                JSONArray array = (JSONArray) sendRet.opt("result");
                retList = array.getList();
            }
            else
            {
                logger.error("querycychnlmessagelistfromcloud failed : "
                    + sendRet.getInt("returncode")
                    + " "
                    + sendRet.optString("returnmsg"));
            }
        }
        catch (Throwable ex)
        {
            logger.error("querycychnlmessagelistfromcloud throws exception");
            logger.error(OriLog.logStack(ex));
        }
        
        return retList;
    }
    
    /**
     * Null for a blank id, a code other than 200, or any exception.
     */
    public DordeniaChannelMessage getCyChnlMessageFromCloud(String msgid)
    {
        DordeniaChannelMessage retMessage = null;
        
        try
        {
            if (msgid == null || msgid.isEmpty())
            {
                logger.error("getcychnlmessagefromcloud msgid is null");
                return retMessage;
            }
            
            JSONObject sendRet = this.cloudAccesser.getCyChnlMessageFromCloudStore(msgid);
            if (sendRet.getInt("returncode") == 200)
            {
                retMessage = (DordeniaChannelMessage) sendRet.opt("result");
            }
            else
            {
                logger.error("getcychnlmessagefromcloud failed : "
                    + sendRet.getInt("returncode")
                    + " "
                    + sendRet.optString("returnmsg"));
            }
        }
        catch (Throwable ex)
        {
            logger.error("getcychnlmessagefromcloud throws exception");
            logger.error(OriLog.logStack(ex));
        }
        
        return retMessage;
    }
    
    /**
     * One listener per channel; adding again for the same channel replaces the earlier one.
     */
    public void addDordeniaChannelListener(String channel, DordeniaChannelListener listener)
    {
        this.listenerMap.put(channel, listener);
    }
    
    public void removeDordeniaChannelListener(String channel)
    {
        this.listenerMap.remove(channel);
    }
    
    /**
     * Group id is 1 for timeflow and 2 for every other channel; the same exact channel test picks
     * the content wording below.
     */
    private void notifyMessageCenter(DordeniaChannelMessage cychnlMsg, boolean isSuc)
    {
        Message message = new Message();
        message.setSource("OriChannel");
        message.setModuleId("System");
        message.setGroupId(cychnlMsg.getChannel().equals("timeflow") ? 1 : 2);
        
        String title = "";
        // The title reads share succeeded or share failed.
        if (isSuc)
        {
            title = "分享成功";
        }
        else
        {
            title = "分享失败";
        }
        message.setTitle(title);
        
        String content = "";
        if (cychnlMsg.getChannel().equals("timeflow"))
        {
            if (isSuc)
            {
                // The success text quotes the subject and lists the receiver names joined by
                // commas. An empty receiver object makes getNameFromJson throw, which the catch in
                // sendCyChnlMessage logs.
                content = "“" + cychnlMsg.getSubject() + "”已经成功分享给 "
                    + DordeniaChannelUtils.getNameFromJson(cychnlMsg.getReceiver()) + " ！";
            }
            else
            {
                content = "信息分享失败，请重新分享。";
            }
        }
        else
        {
            if (isSuc)
            {
                content = "联系人名片已成功分享给 "
                    + DordeniaChannelUtils.getNameFromJson(cychnlMsg.getReceiver()) + " ！";
            }
            else
            {
                content = "联系人名片分享失败，请重新分享。";
            }
        }
        
        message.setContent(content);
        
        message.setDestination("System");
        // This Message class comes from the message center's entity package, which uses
        // setBizType; the monitor's Message class from the core package uses setType.
        message.setBizType(0);
        message.getBroadcastPolicy().setType(0);
        message.getNotifyUserPolicy().setType(2);
        
        MessageCenter.getInstance().sendMessage(message);
    }
}
