/*
 * Turns collaboration events into UI refreshes and message-center entries for time cards.
 * notifyCommuStateChanged dispatches by event type. A sent message is wrapped in a one-subject
 * map, and a received batch is grouped by subject id. Both maps go to open detail frames and
 * editors; received batches also refresh contact frames and the main view. Received subjects are
 * then split by whether a detail frame is open. For each subject the latest message from someone
 * else is picked and, on a worker thread, either added to the message center or raised as a
 * reminder.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.listener.CommuEvent;
import com.dordenia.framework.commu.listener.CommuListener;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * 任务协同模块，协同监听器的实现对象。主要负责用户反馈的消息的处理。
 *
 */
public class TimeFlowCommuListener implements CommuListener
{
    @Override
    public void notifyCommuStateChanged(CommuEvent ce)
    {
        Map<String, List<CommuMessage>> ret = null;
        // Type 1 carries one sent message, type 2 a list of received ones, and type 3 has no
        // payload and only reloads the main pane; other types, and payloads of the wrong class,
        // are ignored.
        if (ce.getEventType() == 1)
        {
            if (ce.getData() != null && ce.getData() instanceof CommuMessage)
            {
                this.handleSendMessage((CommuMessage) ce.getData());
            }
        }
        else if (ce.getEventType() == 2)
        {
            if (ce.getData() != null && ce.getData() instanceof List)
            {
                this.handleReceiveMessage((List<CommuMessage>) ce.getData());
            }
        }
        else if (ce.getEventType() == 3)
        {
            if (TimeFlowCacheManager.getAppFrame() != null)
            {
                // This reload runs on the calling thread, unlike the queued reload used for
                // received messages.
                TimeFlowCacheManager.getAppFrame().getMainPane().refreshData(false);
            }
        }
        
    }
    
    /**
     * Shows the user's own outgoing message in the matching detail frame and editors, then reloads
     * the main pane on this thread; no message-center entry is made on this path.
     */
    private void handleSendMessage(CommuMessage message)
    {
        if (message != null)
        {
            Map<String, List<CommuMessage>> cacheMap = new HashMap<String, List<CommuMessage>>();
            List<CommuMessage> messageList = new ArrayList<CommuMessage>();
            messageList.add(message);
            // The key is the subject id the message carries, so refreshCommuFrame and
            // refreshEditor only touch windows for that one subject.
            cacheMap.put(message.getSubjectId(), messageList);
            
            this.refreshCommuFrame(cacheMap);
            this.refreshEditor(cacheMap);
            if (TimeFlowCacheManager.getAppFrame() != null)
            {
                TimeFlowCacheManager.getAppFrame().getMainPane().refreshData(false);
            }
        }
    }
    
    /**
     * A null or empty list gives a null group map from groupBySubjectId, so nothing at all
     * happens. Otherwise the UI is refreshed first, then each subject is routed to at most one of
     * addMap or notifyMap.
     */
    private void handleReceiveMessage(List<CommuMessage> messageList)
    {
        Map<String, List<CommuMessage>> groupMap = this.groupBySubjectId(messageList);
        if (groupMap != null && !groupMap.isEmpty())
        {
            // Contact, editor and main-view refreshes are queued on executors, while
            // refreshCommuFrame appends to the detail frames on this thread.
            this.refreshMemberFrame(groupMap);
            this.refreshCommuFrame(groupMap);
            this.refreshEditor(groupMap);
            this.refreshTimeFlowAppFrame();
            
            Map<String, List<CommuMessage>> closeMap = new HashMap<String, List<CommuMessage>>();
            Map<String, List<CommuMessage>> openMap = new HashMap<String, List<CommuMessage>>();
            final Map<String, CommuMessage> addMap = new HashMap<String, CommuMessage>();
            final Map<String, CommuMessage> notifyMap = new HashMap<String, CommuMessage>();
            
            Map<String, CommuDetailsFrame> commus = TimeFlowCacheManager.getCommus();
            // With no detail frames cached, every received subject goes straight to closeMap.
            if (commus != null && !commus.isEmpty())
            {
                for (CommuDetailsFrame frame : commus.values())
                {
                    String subjectId = frame.getSubjectId();
                    // A subject counts as open only when a cached detail frame shows it; openMap
                    // and closeMap together cover every key of groupMap exactly once.
                    if (groupMap.keySet().contains(subjectId))
                    {
                        openMap.put(subjectId, groupMap.get(subjectId));
                    }
                }
                // 没有打开协同窗口的主题
                for (Map.Entry<String, List<CommuMessage>> entry : groupMap.entrySet())
                {
                    if (!openMap.containsKey(entry.getKey()))
                    {
                        closeMap.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            else
            {
                closeMap.putAll(groupMap);
            }
            
            // Used to drop messages the current user sent and join notices that name the current
            // user.
            String currUserId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
            if (!openMap.isEmpty())
            {
                for (Map.Entry<String, List<CommuMessage>> entry : openMap.entrySet())
                {
                    // Subjects with an open detail frame are only added to the message center,
                    // never raised as reminders; a subject whose messages are all filtered out
                    // gets no entry.
                    CommuMessage msg = this.getLastCommuMessage(entry.getValue(), currUserId);
                    if (msg != null)
                    {
                        addMap.put(entry.getKey(), msg);
                    }
                }
            }
            if (!closeMap.isEmpty())
            {
                for (Map.Entry<String, List<CommuMessage>> entry : closeMap.entrySet())
                {
                    CommuMessage msg = this.getLastCommuMessage(entry.getValue(), currUserId);
                    
                    // Closed subjects also need a room known to CommuService; an already-read
                    // subject is added quietly, an unread one goes to notifyMap to raise a
                    // reminder.
                    if (msg != null && CommuService.getInstance().getCommuRoomBySubjectId(entry.getKey()) != null)
                    {
                        boolean read = CommuService.getInstance().isSubjectAlRead(entry.getKey());
                        if (read)
                        {
                            addMap.put(entry.getKey(), msg);
                        }
                        else
                        {
                            notifyMap.put(entry.getKey(), msg);
                        }
                    }
                }
            }
            
            // Both maps are filled before this task is queued and are not changed afterwards, so
            // the worker only reads them; the time-card lookup in fetchTitleAndContent also runs
            // there, off the calling thread.
            FixedThreadPool.getInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!addMap.isEmpty())
                    {
                        for (Map.Entry<String, CommuMessage> entry : addMap.entrySet())
                        {
                            addMessageToMsgCenter(entry.getKey(), entry.getValue());
                        }
                    }
                    if (!notifyMap.isEmpty())
                    {
                        for (Map.Entry<String, CommuMessage> entry : notifyMap.entrySet())
                        {
                            notifyMessageToMsgCenter(entry.getKey(), entry.getValue());
                        }
                    }
                }
            });
            
        }
    }
    
    /**
     * Buckets messages by subject id, keeping list order within each bucket; for example [a1, b1,
     * a2] gives {a: [a1, a2], b: [b1]}. Returns null rather than an empty map for a null or empty
     * list, which handleReceiveMessage checks before doing anything.
     */
    private Map<String, List<CommuMessage>> groupBySubjectId(List<CommuMessage> messageList)
    {
        if (messageList != null && !messageList.isEmpty())
        {
            Map<String, List<CommuMessage>> returnMap = new HashMap<String, List<CommuMessage>>();
            for (CommuMessage message : messageList)
            {
                String subjectId = message.getSubjectId();
                List<CommuMessage> list = returnMap.get(subjectId);
                if (list == null)
                {
                    list = new ArrayList<CommuMessage>();
                    list.add(message);
                    returnMap.put(subjectId, list);
                }
                else
                {
                    list.add(message);
                }
            }
            return returnMap;
        }
        return null;
    }
    
    private void refreshEditor(Map<String, List<CommuMessage>> data)
    {
        // Only the keys matter here; each editor whose panel subject is among them reloads its
        // collaboration view as a separate task on the shared executor.
        Set<String> subjectIds = data.keySet();
        Map<String, TimeFlowEditor> editors = TimeFlowCacheManager.getEditors();
        if (editors != null)
        {
            for (final TimeFlowEditor editor : editors.values())
            {
                String subjectId = editor.getPanel().getSubjectId();
                if (subjectIds.contains(subjectId))
                {
                    DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            editor.getPanel().refreshCommuEditor();
                            
                        }
                    });
                    
                }
            }
        }
    }
    
    private void refreshCommuFrame(Map<String, List<CommuMessage>> data)
    {
        // Unlike the other refreshers this one runs on the caller's thread and hands each matching
        // frame only the messages for its own subject.
        Map<String, CommuDetailsFrame> commus = TimeFlowCacheManager.getCommus();
        if (commus != null)
        {
            for (CommuDetailsFrame frame : commus.values())
            {
                String subjectId = frame.getSubjectId();
                if (data.keySet().contains(subjectId))
                {
                    frame.addMessages(data.get(subjectId));
                }
            }
        }
    }
    
    private void refreshMemberFrame(Map<String, List<CommuMessage>> data)
    {
        Set<String> subjectIds = data.keySet();
        // Each contact frame showing an affected subject reloads its data as its own task on
        // FixedThreadPool.
        Map<String, CommuContactsFrame> members = TimeFlowCacheManager.getMembers();
        if (members != null)
        {
            for (final CommuContactsFrame frame : members.values())
            {
                String subjectId = frame.getPane().getSubjectId();
                if (subjectIds.contains(subjectId))
                {
                    FixedThreadPool.getInstance().execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            frame.getPane().refleshData();
                            
                        }
                        
                    });
                    
                }
            }
        }
    }
    
    private void refreshTimeFlowAppFrame()
    {
        // Queues a main-pane reload with the same false argument the other refresh paths pass.
        final TimeFlowView mainView = TimeFlowCacheManager.getAppFrame();
        if (mainView != null)
        {
            DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable()
            {
                
                @Override
                public void run()
                {
                    mainView.getMainPane().refreshData(false);
                }
            });
        }
    }
    
    /**
     * Picks the message to announce for one subject. Type 3 messages, messages from the current
     * user and join notices naming the current user are skipped; the rest are compared by send
     * time and the latest wins. For example, others' messages at times 1 and 3 plus the user's own
     * at time 5 give the one at time 3. Returns null for a null or empty list, or when every
     * message is skipped.
     */
    private CommuMessage getLastCommuMessage(List<CommuMessage> list, String currUserId)
    {
        CommuMessage last = null;
        if (list != null && !list.isEmpty())
        {
            for (CommuMessage msg : list)
            {
                if (msg.getBsnType() != 3)
                {
                    // 类型为3的消息不进行通知
                    if (!currUserId.equals(msg.getSender()) && !this.isSelfJoin(msg, currUserId))
                    {
                        if (last == null)
                        {
                            last = msg;
                        }
                        else
                        {
                            // The strict comparison keeps the earlier-listed message when two send
                            // times are equal.
                            if (last.getSendTime().before(msg.getSendTime()))
                            {
                                last = msg;
                            }
                        }
                    }
                }
            }
            return last;
        }
        else
        {
            return last;
        }
    }
    
    /**
     * True only for a type 2 join notice whose body data field equals the given user id, so the
     * user is not told about their own joining.
     */
    private boolean isSelfJoin(CommuMessage msg, String currUserId)
    {
        if (msg.getBsnType() == 2)
        {
            JSONObject body = msg.getContent().getBody();
            if (body != null && currUserId.equals(body.optString("data")))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * <pre>
     * 添加到消息中心
     * </pre>
     * 
     * @param subjectId subjectId
     * @param message message
     */
    private void addMessageToMsgCenter(String subjectId, CommuMessage message)
    {
        String[] retVal = this.fetchTitleAndContent(subjectId, message);
        if (retVal != null)
        {
            CloudUtils.addMCForCommuMsg(subjectId, retVal[0], retVal[1], message);
        }
    }
    
    /**
     * <pre>
     * 添加到消息中心-提醒
     * </pre>
     * 
     * @param subjectId subjectId
     * @param message message
     */
    private void notifyMessageToMsgCenter(String subjectId, CommuMessage message)
    {
        String[] retVal = this.fetchTitleAndContent(subjectId, message);
        if (retVal != null)
        {
            // 提醒
            CloudUtils.notifyMCForCommuMsg(subjectId, retVal[0], retVal[1], message);
        }
    }
    
    /**
     * Builds a two-element title/content pair for the message center. The title is the time card's
     * title; the content depends on the message type, and names are looked up as members of the
     * subject.
     */
    private String[] fetchTitleAndContent(String subjectId, CommuMessage message)
    {
        String[] retVal = new String[2];
        
        // No time card for the subject means no entry at all.
        TimeCard tfis = TimeFlowUtils.getTimeFlowISBySubjectId(subjectId);
        if (tfis == null)
        {
            return null;
        }
        String title = tfis.getTitle();
        String content = "";
        int bsnType = message.getBsnType();
        if (bsnType == 1)
        {
            CommuMember member = CommuService.getInstance().getMemberByUserId(subjectId, message.getSender());
            // Falls back to the raw sender id when the member or its full name is missing.
            String uName = (member == null || member.getFullName() == null) ? message.getSender() : member.getFullName();
            
            JSONObject body = message.getContent().getBody();
            
            String commuContent = (body != null) ? body.optString("data", "") : "";
            
            // Gives content such as "<name>：<text>", using a full-width colon; a missing body
            // leaves the text empty.
            content = uName + "：" + commuContent;
        }
        else if (bsnType == 2)
        {
            JSONObject body = message.getContent().getBody();
            
            // For join notices the body data holds the joining user's id, not text, and that user
            // is named instead of the sender.
            String joinUserId = (body != null) ? body.optString("data") : "";
            CommuMember member = CommuService.getInstance().getMemberByUserId(subjectId, joinUserId);
            String uName =
                    (member == null || member.getFullName() == null) ? joinUserId : member.getFullName();
            content =
                    UIAdapterUtil.getInstance().getLocalString("TimeFlow_MsgCenter_CommuMsg_SystemType") + uName
                            + UIAdapterUtil.getInstance().getLocalString("CommuDetails_MessageBox_JoinCommu");
        }
        else if (bsnType == 4)
        {
            CommuMember member = CommuService.getInstance().getMemberByUserId(subjectId, message.getSender());
            String uName = (member == null || member.getFullName() == null) ? message.getSender() : member.getFullName();
            
            JSONObject body = message.getContent().getBody();
            
            String commuContent = (body != null) ? body.optString("data", "") : "";

            // Comment notices put a plain space between the name and the localized tip, then
            // append the body text.
            content =
                    uName + " "
                            + UIAdapterUtil.getInstance().getLocalString("CommuDetails_MessageBox_Self_CommentTip")
                            + commuContent;
        }
        else if (bsnType == 5)
        {
            CommuMember member = CommuService.getInstance().getMemberByUserId(subjectId, message.getSender());
            String uName = (member == null || member.getFullName() == null) ? message.getSender() : member.getFullName();
            if (tfis.getType() == 3)
            {
                content =
                        UIAdapterUtil.getInstance().getLocalString("TimeFlow_MsgCenter_CommuMsg_SystemType")
                                + uName
                                + UIAdapterUtil.getInstance().getLocalString(
                                        "CommuDetails_MessageBox_Todo_ModifyInformTip");
            }
            else
            {
                content =
                        UIAdapterUtil.getInstance().getLocalString("TimeFlow_MsgCenter_CommuMsg_SystemType")
                                + uName
                                + UIAdapterUtil.getInstance().getLocalString(
                                        "CommuDetails_MessageBox_Memorail_ModifyInformTip");
            }
        }
        else
        {
            // Type 3 and any unlisted type yield null, so the caller adds nothing to the message
            // center.
            return null;
        }
        
        // Index 0 holds the title and index 1 the content, the order both message-center callers
        // read.
        retVal[0] = title;
        retVal[1] = content;
        
        return retVal;
        
    }
    
}
