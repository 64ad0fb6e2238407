/*
 * Keeps the queue of pending channel messages and applies the user's choice for the current one:
 * save locally, overwrite an existing local item, store in the cloud, or discard. Additions and
 * removals notify each registered listener through TimeFlowNewMsgModelEvent, with 1 marking
 * additions and 2 marking removals. Local saves check the message's minimum supported version,
 * copy and convert its data through ShareVersionHandler, and then write it through CloudUtils.
 * Each successful handling records a handled state on the message (1 local, 2 cloud, 3 discarded)
 * and persists it with updateLocalCyChnlMessage.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.cloud.share.ShareVersionHandler;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class TimeFlowNewMsgModel
{
    private Logger logger = OriLog.getLogger(TimeFlowNewMsgModel.class);

    /**
     * Messages are kept in arrival order, so the last element is the latest one.
     */
    private CopyOnWriteArrayList<DordeniaChannelMessage>  msgList = new CopyOnWriteArrayList<DordeniaChannelMessage>();

    /**
     * Listeners are called in registration order, one by one on the thread that changed the model.
     */
    private List<TimeFlowNewMsgModelListener> listenerList = new ArrayList<TimeFlowNewMsgModelListener>();
    public void addMessage(DordeniaChannelMessage message)
    {
        msgList.add(message);

        fireModelStateChanged(new TimeFlowNewMsgModelEvent(1, message)); // 新增
    }

    /**
     * Any message whose id is already queued is skipped. Because the queue grows during the loop,
     * a second copy inside newMsgList is skipped as well. The event still carries the whole
     * newMsgList, skipped entries included.
     */
    public synchronized void addMessageList(List<DordeniaChannelMessage> newMsgList)
    {
        boolean  contains = false;
        for (int i = 0; i < newMsgList.size(); i++)
        {
            DordeniaChannelMessage newMsg = newMsgList.get(i);
            contains = false;
            for (int j = 0; j < msgList.size(); j++)
            {
                if (msgList.get(j).getId().equals(newMsg.getId()))
                {
                    contains = true;
                    break;
                }
            }
            if (!contains)
            {
                msgList.add(newMsg);
            }
        }

        fireModelStateChanged(new TimeFlowNewMsgModelEvent(1, newMsgList)); // 新增
    }

    public void removeMessage(DordeniaChannelMessage message)
    {
        msgList.remove(message);

        fireModelStateChanged(new TimeFlowNewMsgModelEvent(2, message)); // 删除
    }

    public void addTimeFlowNewMsgModelListener(TimeFlowNewMsgModelListener listener)
    {

        listenerList.add(listener);
    }

    public void removeTimeFlowNewMsgModelListener(TimeFlowNewMsgModelListener listener)
    {

        listenerList.remove(listener);
    }

    private void fireModelStateChanged(TimeFlowNewMsgModelEvent event)
    {
        for (int i = 0; i < listenerList.size(); i++)
        {
            listenerList.get(i).modelStateChanged(event);
        }
    }

    public int getMsgCount()
    {
        return msgList.size();
    }

    public void clear()
    {
        // Clearing does not notify listeners.
        msgList.clear();
    }

    public DordeniaChannelMessage getLatestMessage()
    {
        // With an empty queue the index is -1, so calling this on an empty queue throws.
        return msgList.get(msgList.size() - 1);
    }

    /**
     * 保存当前消息到本地
     */
    public String saveCurMsgToLocal(DordeniaChannelMessage curMessage, String localTitle)
    {
        // 删除当前信息
        removeMessage(curMessage);

        JSONObject version = curMessage.getBody().optJSONObject("version");
        if (version != null) // 说明版本对象是存在的，需要判断兼容性
        {
            // A present version object must pass the minimum-support check on its "min" value; a
            // message without a version object is accepted as is.
            boolean isSupport = ShareVersionHandler.checkMinSupport(version.optInt("min"));
            if (!isSupport)
            {
                logger.error("the version is too low to deal with!");

                return null;
            }

        }

        JSONObject bodyData = curMessage.getBody().optJSONObject("data");
        if (bodyData == null)
        {
            logger.error("the message body has no data!");
            return null;
        }
        JSONObject bodyDataTmp = null;
        try
        {
            // The data is copied through its string form, so handleReceiveData converts the copy
            // and the message body itself stays unchanged.
            bodyDataTmp = new JSONObject(bodyData.toString());   //改造前复制
        }
        catch (JSONException ex)
        {
            logger.error(OriLog.logStack(ex));
        }
        bodyData = ShareVersionHandler.handleReceiveData(bodyDataTmp);

        // 添加信息
        String isid = CloudUtils.addIS(localTitle, bodyData);

        if (isid != null && !isid.isEmpty())
        {
            // Handled state 1 is recorded only when addIS returned a non-empty id.
            curMessage.setHandleState(1);
            CloudUtils.updateLocalCyChnlMessage(curMessage);
        }
        return isid;
    }

    /**
     * 覆盖到本地相同IS
     */
    public String updCurMsgToLocal(DordeniaChannelMessage curMessage, String localTitle, PIPSObject localIs)
    {
        // 删除当前信息
        removeMessage(curMessage);

        JSONObject version = curMessage.getBody().optJSONObject("version");
        if (version != null)
        {
            // These are the same version and data checks as saveCurMsgToLocal, but the converted
            // data overwrites localIs through updIS instead of adding a new IS.
            boolean isSuuport = ShareVersionHandler.checkMinSupport(version.optInt("min"));
            if (!isSuuport)
            {
                logger.error("the version is too low to deal width!");
                return null;
            }
        }

        JSONObject bodyData = curMessage.getBody().optJSONObject("data");
        if (bodyData == null)
        {
            logger.error("the message body has no data!");
            return null;
        }
        JSONObject bodyDataTmp = null;
        try
        {
            bodyDataTmp = new JSONObject(bodyData.toString());   //改造前复制
        }
        catch (JSONException ex)
        {
            logger.error(OriLog.logStack(ex));
        }
        bodyData = ShareVersionHandler.handleReceiveData(bodyDataTmp);

        String isid = CloudUtils.updIS(localTitle, bodyData, localIs);

        if (isid != null && !isid.isEmpty())
        {
            curMessage.setHandleState(1);
            CloudUtils.updateLocalCyChnlMessage(curMessage);
        }
        return isid;
    }

    /**
     * 保存当前消息到云
     */
    public boolean saveCurMsgToCloud(DordeniaChannelMessage curMessage)
    {
        // The queue is changed only after the cloud store succeeds, so a failed store leaves the
        // message pending.
        boolean storeRet = CloudUtils.storeCyChnlMessageToCloud(curMessage);
        if(storeRet)
        {
            removeMessage(curMessage);
            
            curMessage.setHandleState(2);
            CloudUtils.updateLocalCyChnlMessage(curMessage);
        }

        return storeRet;
    }

    /**
     * 放弃当前消息
     */
    public void giveupCurMsg(DordeniaChannelMessage curMessage)
    {
        removeMessage(curMessage);
        // A discarded message gets handled state 3, which is persisted right after its removal.
        curMessage.setHandleState(3);
        CloudUtils.updateLocalCyChnlMessage(curMessage);
    }
}
