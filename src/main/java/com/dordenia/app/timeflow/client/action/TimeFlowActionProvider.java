package com.dordenia.app.timeflow.client.action;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.comp.editor.TodoHandler;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowReceiptMsgFrame;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowSingleNewMsgFrame;
import com.dordenia.app.timeflow.cloud.share.ShareController;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.datasync.cloud.faildetails.SyncFailedShower;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

@SuppressWarnings({"rawtypes", "unchecked"})
public class TimeFlowActionProvider {
    private Logger logger = OriLog.getLogger(TimeFlowActionProvider.class);
    // Source of every user-visible text, looked up by key through getGlobalString or
    // getLocalString.
    UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();


    // Static, so it is shared by all instances. The information alerts in openNewMessage and
    // openTimeFlowInfo assign it, and their doAfterClose executers set it back to null, so it
    // refers to the latest such alert until that alert closes.
    private static OConfirmFrame alertFrame;

    //open a failed detail info
    public void openSyncFailedDetail(Object[] params) {
        // The caller's params go unchanged to the launcher. The failure detail is shown in a later
        // event-thread task, and only when a main view is found that is not closed.
        OAppManager.getInstance().execApplication("OriTimeFlow", params);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The main view is the first frame whose title matches the localized time-flow
                // topic and that is an OAppFrame. The same loop is repeated in several methods
                // below, so any change to how the view is found must be made in all of them.
                List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
                TimeFlowView mainFrame = null;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof OAppFrame) {
                        mainFrame = (TimeFlowView) list.get(i);
                        break;
                    }
                }
                if (mainFrame != null&&!mainFrame.isClosed()) {
                    SyncFailedShower.getInstance().showFailedDetail(mainFrame);
                }
            }
        });
    }

    //打开消息详情,如果timeflow已经打开,则在timeflow里打开后最前显示,如果timeflow还未打开
    // ,则打开timeflow窗口,然后再切换到timeflow最前显示消息正文
    public void openCommuDetails(Object[] params) {
        String id = null;
        TimeCard timeCard = null;
        OBaseFrame parent = null;
        // Index 1 carries a composite id and index 0 is not read here.
        if (params != null && params.length >= 2 && params[1] instanceof String) {
            id = (String) params[1];
        }
        // Any trailing OBaseFrame becomes the frame the deleted-message alert locks onto.
        if (params != null && params.length > 0 && params[params.length - 1] instanceof OBaseFrame) {
            parent = (OBaseFrame) params[params.length - 1];
        }
        if (id != null && !id.isEmpty()) {
            // Only an id that splits on "_" into exactly two parts is looked up, using the second
            // part as the card id. For example, "x_abc" looks up "abc", while "abc" or "a_b_c"
            // leaves timeCard null and leads to the deleted-message alert.
            timeCard = id.split("_").length == 2 ? TimeFlowServiceUtils.getTimeCardById(id.split("_")[1]) : null;
        }
        if (timeCard != null) {
            final String subjectId = id;
            final TimeCard timeFlowIS = timeCard;
            // The application is launched before the editor step, which is deferred to a later
            // event-thread task.
            OAppManager.getInstance().execApplication("OriTimeFlow", params);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    TimeFlowEditor editor = TimeFlowCacheManager.getEditor(timeFlowIS.getIsid());
                    if (editor != null) {
                        if (TimeFlowUtil.isTodo(timeFlowIS.getInfocat())) {
                            editor.refleshData(timeFlowIS);
                        } else {
                            editor.active();
                        }
                    } else {
                        editor = TimeFlowEditorFactory.newProcessEditor(timeFlowIS);
                    }
                }
            });

        } else {
            // A missing id, a malformed id and an unknown card all end here, in a warning alert
            // that is locked to the caller's frame only when one was passed.
            final OBaseFrame parentFrame = parent;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    String msg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_CommuMessage_Deleted");
                    OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, OConfirmFrame.ConfirmType.WARN);
                    alertdialog.open();
                    if (parentFrame != null) {
                        alertdialog.lockFrame(parentFrame);
                    }
                }
            });
        }
    }

    //打开回执消息详情
    public void openReceiptMessage(final Object[] params) {
        String mId = null;
        String nId = null;
        OBaseFrame parent = null;
        // Index 1 must be the message id and index 2 a second string. Both must be strings, or mId
        // stays null.
        if (params != null && params.length >= 3 && params[1] instanceof String && params[2] instanceof String) {
            mId = (String) params[1];
            nId = (String) params[2];
        }
        if (params != null && params.length > 0 && params[params.length - 1] instanceof OBaseFrame) {
            parent = (OBaseFrame) params[params.length - 1];
        }
        // This method runs on the calling thread, with no invokeLater. A cached receipt frame that
        // is locked, or that already shows mId, is only brought to front, so it is never replaced
        // or duplicated.
        TimeFlowReceiptMsgFrame receiptFrame = TimeFlowCacheManager.getReceiptMessageFrame();
        if (receiptFrame != null && (receiptFrame.isFrameLocking() || receiptFrame.isShowingMsg(mId))) {
            receiptFrame.active();
            return;
        }
        // check transmessage is vaild
        TransMessage transMessage = CloudUtils.getTransMessage(mId);
        if (transMessage == null) {
            String alertMessage = adapterUtil.getGlobalString("Transmit_Msg_Deleted");
            OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
            // The alert is built on the calling thread, unlike the deferred alerts elsewhere in
            // this class.
            showAlertFrame(alertMessage, confirmType, parent);
            return;
        }
        // A fresh frame is filled before it opens. It is then stored in the cache, replacing any
        // earlier reference, so the next call tests against this frame.
        final TimeFlowReceiptMsgFrame receiptMsgFrame = new TimeFlowReceiptMsgFrame();
        receiptMsgFrame.refreshData(transMessage);
        receiptMsgFrame.open();
        if (parent != null) {
            receiptMsgFrame.lockFrame(parent);
        }
        TimeFlowCacheManager.setReceiptMessageFrame(receiptMsgFrame);

        // Only handle state 0 is moved to 1, and only after the frame is shown. Other states are
        // left unchanged.
        if (transMessage.getHandleState() == 0) {
            CloudUtils.changeTransMessageStatus(mId, 1);
        }
        
    }

    //for new message
    public void openNewMessage(Object[] params) {
        String mId = null;
        String nId = null;
        final OBaseFrame parent;
        // parent1 collects the trailing frame, so that parent can be assigned exactly once and be
        // captured by the anonymous Runnables below.
        OBaseFrame parent1 = null;
        if (params != null && params.length >= 3 && params[1] instanceof String && params[2] instanceof String) {
            mId = (String) params[1];
            nId = (String) params[2];
        }
        if (params != null && params.length > 0 && params[params.length - 1] instanceof OBaseFrame) {
            parent1 = (OBaseFrame) params[params.length - 1];
        }
        // With no message id, the method returns without any alert or fetch.
        if (mId == null || mId.isEmpty()) {
            return;
        }
        parent = parent1;
        final String newMsgId = mId;
        final String noticeId = nId;
        //判断是否已经有一个单独的消息界面
        final TimeFlowSingleNewMsgFrame newMsgs = TimeFlowCacheManager.getNewMessageFrame();
        if (newMsgs != null && (newMsgs.isFrameLocking() || newMsgs.isShowingMsg(newMsgId))) {
            newMsgs.active();
            return;
        }
        //如果没有加锁,则需要显示等待界面
        if (newMsgs != null && !newMsgs.isFrameLocking()) {
            // Every branch that ends in an alert either closes this frame or turns the indicator
            // back off. The success path reuses the cached frame instead.
            newMsgs.showWaiting(true);
        }
        // The message fetch and the cloud status query run on the pool thread. Frames are then
        // built on the event thread through invokeLater.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This runs on the pool thread. A null result means the message is gone, and the
                // frame and alert work is handed back to the event thread.
                TransMessage transMessage = CloudUtils.getTransMessage(newMsgId);
                if (transMessage == null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (newMsgs != null) {
                                newMsgs.close();
                            }
                            String alertMessage = adapterUtil.getGlobalString("Transmit_Msg_Deleted");
                            OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
                            showAlertFrame(alertMessage, confirmType, parent);
                        }
                    });
                    return;
                }
                JSONObject bizData = transMessage.getBizData();
                if (bizData == null) {
                    //说明离线消息中还未获取到
                    //这个时候如果云端状态是已处理或已过期,则同步相应状态到本地,并且提示.
                    try {
                        // The cloud is queried only when the local message has no biz data. A
                        // thrown exception goes to the catch block below, which closes the frame
                        // and alerts.
                        int cloudStatus = CloudUtils.getTransMessageStatusFromCloud(newMsgId);
                        // Status 2 or 3 is copied to the local store, and the notice is deleted
                        // from the message center. Any other value, for example 1, falls through
                        // to the normal open path with bizData still null.
                        if (cloudStatus == 2 || cloudStatus == 3) {
                            CloudUtils.changeTransMessageStatusToLocal(newMsgId, cloudStatus);
                            MessageCenter.getInstance().deleteMessageById(noticeId, true);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    String msg = "";
                                    OConfirmFrame.ConfirmType confirmType = null;
                                    if (newMsgs != null) {
                                        newMsgs.close();
                                    }
                                    // Status 2 selects the handled tip and status 3 the expired
                                    // tip. Both are shown as INFORMATION.
                                    msg = cloudStatus == 2 ? adapterUtil.getGlobalString("Transmit_Msg_Handled_Tip") : adapterUtil.getGlobalString("Transmit_Msg_Expired_Tip");
                                    confirmType = OConfirmFrame.ConfirmType.INFORMATION;
                                    // Stored in the static field, which the executer below clears
                                    // once the alert has closed.
                                    alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, confirmType);
                                    alertFrame.open();
                                    if (parent != null) {
                                        alertFrame.lockFrame(parent);
                                    }
                                    alertFrame.setFrameExecuter(new OBaseFrameExecuter() {
                                        @Override
                                        public void doBeforeClose() {

                                        }

                                        @Override
                                        public void doAfterClose() {
                                            alertFrame = null;
                                        }
                                    });
                                }
                            });
                        
                            return;
                        }

                    } catch (Exception e) {
                        //说明获取状态失败,大概率是网络异常或者服务器的问题
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                String msg = "";
                                OConfirmFrame.ConfirmType confirmType = null;
                                if (newMsgs != null) {
                                    newMsgs.close();
                                }
                                // The exception message is parsed as JSON. For example,
                                // {"returncode":106} selects the network-error tip as INFORMATION.
                                // A message such as "timeout" fails to parse, the failure is
                                // swallowed, and confirmType stays null, which leads to the
                                // unknown-error warning.
                                try {
                                    JSONObject errJson = new JSONObject(e.getMessage());
                                    if (!errJson.isNull("returncode") && errJson.optInt("returncode") == 106) {
                                        msg = UIAdapterUtil.getInstance().getGlobalString("Transmit_Msg_NetWork_Err_Tip");
                                        confirmType = OConfirmFrame.ConfirmType.INFORMATION;
                                    }
                                } catch (Exception e1) {

                                }
                                if (confirmType == null) {
                                    msg = UIAdapterUtil.getInstance().getGlobalString("Transmit_Msg_Unknown_Err_Tip");
                                    confirmType = OConfirmFrame.ConfirmType.WARN;
                                }
                                OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, confirmType);
                                alertdialog.open();
                                if (parent != null) {
                                    alertdialog.lockFrame(parent);
                                }
                            }
                        });
                        return;
                    }
                }
                //只要获取了信息,不管是否已删除,都可以将状态改成已读
                if (transMessage.getHandleState() == 0) {
                    // This runs on the pool thread before the network check, so the message is
                    // marked even when the no-network alert follows.
                    CloudUtils.changeTransMessageStatus(newMsgId, 1);
                }
                // When offline, any cached frame stays open with its waiting indicator turned off,
                // and the warning is locked to the caller's frame.
                boolean connect = NetWorkManager.isInternetReachable();
                if (!connect) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (newMsgs != null) {
                                newMsgs.showWaiting(false);
                            }
                            String alertMessage = adapterUtil.getGlobalString("Global_Tip_NoNetwork");
                            OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
                            showAlertFrame(alertMessage, confirmType, parent);
                        }
                    });
                    return;
                }
                // The launch runs on the event thread. The view lookup is nested in a further
                // invokeLater, so it runs only after execApplication has returned.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        OAppManager.getInstance().execApplication("OriTimeFlow", null);
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
                                TimeFlowView mainFrame = null;
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i) instanceof OAppFrame) {
                                        mainFrame = (TimeFlowView) list.get(i);
                                        break;
                                    }
                                }
                                // The cache is read again here and shadows the outer newMsgs,
                                // because other calls can store or replace the cached frame
                                // between the check at the start and this task.
                                TimeFlowSingleNewMsgFrame newMsgs = TimeFlowCacheManager.getNewMessageFrame();
                                if (newMsgs == null) {
                                    // A new frame is created only when the main view was found,
                                    // and it locks onto the main view rather than the caller's
                                    // frame. With no main view, nothing is shown.
                                    if (mainFrame != null) {
                                        TimeFlowSingleNewMsgFrame messageFrame = new TimeFlowSingleNewMsgFrame();
                                        messageFrame.open();
                                        messageFrame.lockFrame(mainFrame);
                                        TimeFlowCacheManager.setNewMessageFrame(messageFrame);
                                        messageFrame.showMessage(transMessage, noticeId);
                                    }
                                } else if (newMsgs != null) {
                                    // An existing frame is always brought to front, but its
                                    // content is replaced only when it is not locked.
                                    newMsgs.active();
                                    if (!newMsgs.isFrameLocking()) {
                                        newMsgs.showMessage(transMessage, noticeId);
                                    }
                                }
                            }
                        });
                    }
                });
            }

        });
    }

    // Opens an alert with the global alert title and locks it to parentFrame when one is given.
    // openReceiptMessage calls it on its own calling thread, while openNewMessage calls it from
    // event-thread tasks.
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type, OBaseFrame parentFrame) {
        OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, type);
        alertdialog.open();
        if (parentFrame != null) {
            alertdialog.lockFrame(parentFrame);
        }
    }

    public void openTimeFlowInfo(Object[] params) {
        String tfis = null;
        // Index 1 is a plain card id, looked up directly with no "_" split, unlike
        // openCommuDetails.
        if (params != null && params.length >= 2 && params[1] instanceof String) {
            tfis = (String) params[1];
        }
        TimeCard timeCard = null;
        if (tfis != null) {
            timeCard = TimeFlowServiceUtils.getTimeCardById(tfis);
        }

        if (timeCard != null) {
            final TimeCard info = timeCard;
            // The card counts as deleted when either flag is true. A null flag counts as not
            // deleted.
            if ((info.getInfoDeleted() != null && info.getInfoDeleted())
                    || (info.getDeleted() != null && info.getDeleted())) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        String msg = adapterUtil.getLocalString("TimeFlow_Info_Deleted");
                        // This alert is not locked to any frame, even when the caller passed one,
                        // and the static field keeps it until it closes.
                        alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, OConfirmFrame.ConfirmType.INFORMATION);
                        alertFrame.open();
                        alertFrame.setFrameExecuter(new OBaseFrameExecuter() {
                            @Override
                            public void doAfterClose() {
                                alertFrame = null;
                            }

                            @Override
                            public void doBeforeClose() {

                            }
                        });
                    }
                });
                return;
            }
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The caller's params go to the launcher, and the card is shown through the
                    // main view's controller in the nested task.
                    OAppManager.getInstance().execApplication("OriTimeFlow", params);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
                            TimeFlowView mainFrame = null;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i) instanceof OAppFrame) {
                                    mainFrame = (TimeFlowView) list.get(i);
                                    break;
                                }
                            }
                            if (mainFrame != null) {
                                mainFrame.getMainController().showTimeFlowIS(info);
                            }
                        }
                    });
                }
            });
        } else {
            // For an unknown card, the alert appears only when the last parameter is a frame.
            // Otherwise the call does nothing, whereas openCommuDetails alerts even without a
            // parent.
            if (params != null && params.length > 0 && params[params.length - 1] instanceof OBaseFrame) {
                final OBaseFrame parent = (OBaseFrame) params[params.length - 1];
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        String msg = UIAdapterUtil.getInstance().getLocalString("TimeFlow_CommuMessage_Deleted");
                        OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, OConfirmFrame.ConfirmType.WARN);
                        alertdialog.open();
                        alertdialog.lockFrame(parent);
                    }
                });
            }
        }
    }

    /**
     * 执行时光流数据同步 (the desktop's sync button and the sync setting page). The main view is looked up
     * on the calling thread; the sync is skipped if the view closed in between.
     */
    public void startDataSync(Object[] params) {
        List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
        TimeFlowView mainFrame = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof OAppFrame) {
                mainFrame = (TimeFlowView) list.get(i);
                break;
            }
        }
        // A final copy of the view, so the deferred task can capture it.
        TimeFlowView frame = mainFrame;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // If no main view was found, the sync is skipped and the application is not
                // launched.
                if (frame != null && !frame.isClosed()) {
                    frame.doDataSync();
                }
            }
        });
    }

    //新建待办
    public void newTodo(Object[] params) {
        List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
        TimeFlowView mainFrame = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof OAppFrame) {
                mainFrame = (TimeFlowView) list.get(i);
                break;
            }
        }
        // Works only while the main view is open. Unlike the message methods, this does not launch
        // the application.
        if (mainFrame != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Node "1317" is tried first, and when getPercNode returns null the editor is
                    // built for "1416" instead.
                    String nodeId = "1317";
                    Percnode node = OISEditorProcessor.getPercNode(null, nodeId, false, false);
                    if(node == null){
                    	nodeId = "1416";
                    }
                    TimeFlowEditorFactory.newProcessEditor(nodeId);
                }
            });
        }

    }

    //新建纪念日
    public void newMemorial(Object[] params) {
        List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
        TimeFlowView mainFrame = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof OAppFrame) {
                mainFrame = (TimeFlowView) list.get(i);
                break;
            }
        }
        if (mainFrame != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {

                    // A fixed node id with no fallback lookup, unlike newTodo.
                    String nodeId = "1316";
                    TimeFlowEditorFactory.newProcessEditor(nodeId);
                }
            });
        }

    }

    /**
     * 处理获取到的或者用户勾选的多条信息的分享
     */
    public void shareTimeFlowInfo(Object[] params) {
        List<String> infoIds = null;
        OBaseFrame parentFrame = null;
        // Index 0 must be the list of isids and index 1 the frame to lock onto. Without both,
        // nothing happens.
        if (params != null && params.length >= 2 && params[0] instanceof List && params[1] instanceof OBaseFrame) {
            infoIds = (List) params[0];
            parentFrame = (OBaseFrame) params[1];
        }
        boolean hasTodoOrMemo = false;
        boolean hasInfoShare = false;
        Map<String, String> infoIdsMap = new HashMap<String, String>();
        if (infoIds != null && !infoIds.isEmpty() && parentFrame != null) {

            for (String isid : infoIds) {
                // quotes are doubled so the id stays a single SQL string literal
                List<TimeCard> list = TimeFlowServiceUtils.getTimeCardByCondition("isid='" + (isid == null ? null : isid.replace("'", "''")) + "' order by starttime");
                String mainCardId = null;
                if (list != null && !list.isEmpty()) {
                    // The card with the earliest starttime is the default, and it is replaced by
                    // the first card in that order that is flagged as main.
                    mainCardId = list.get(0).getId();
                    if (!hasTodoOrMemo) {
                        if (TimeFlowUtil.isTodo(list.get(0).getInfocat())) {
                            hasTodoOrMemo = true;
                        } else if (TimeFlowUtil.isMemoDay(list.get(0).getInfocat())) {
                            hasTodoOrMemo = true;
                        }
                    }
                    if (!TimeFlowUtil.isTodo(list.get(0).getInfocat()) && !TimeFlowUtil.isMemoDay(list.get(0).getInfocat())) {
                        hasInfoShare = true;
                    }
                    for (TimeCard card : list) {
                        if (card.getMain()) {
                            mainCardId = card.getId();
                            break;
                        }
                    }
                    // Keyed by isid, so duplicate ids in the input collapse to one entry. Ids with
                    // no cards are left out, and if none remain, no share starts.
                    infoIdsMap.put(isid, mainCardId);
                }
            }
            if (!infoIdsMap.isEmpty()) {
                final OBaseFrame lockFrame = parentFrame;
                final boolean tempHasTodoOrMemo = hasTodoOrMemo;
                final boolean tempHasInfoShare = hasInfoShare;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        List<String> ids = new ArrayList<>();
                        // The order follows HashMap iteration, not the order of the input list.
                        ids.addAll(infoIdsMap.values());
                        ShareController shareController = new ShareController();
                        shareController.getModel().setTimecardIds(ids);
                        shareController.getModel().setHasInfoShare(tempHasInfoShare);
                        shareController.getModel().setHasTodoOrMemo(tempHasTodoOrMemo);
                        shareController.getModel().setJoinWay(2);
                        // Only when exactly one card is shared is its InfoSnippet preloaded as the
                        // share content.
                        if (ids.size() == 1) {
                            InfoSnippet lookInfosnippets = OISEditorProcessor.getInfoSnippet(ids.get(0), null, false);
                            if (lookInfosnippets != null) {
                                shareController.getModel().setShareInfo(lookInfosnippets);
                            }
                        }
                        shareController.setLockingFrame(lockFrame);
                        shareController.startShare();
                    }

                });

            }
        }
    }

    //创建待办
    public void createTodo(Object[] params) {
        OBaseFrame lockFrame = null;
        List contacts = null;
        int moveDay = 0;
        // Keys read are lockframe, contacts and moveday, each cast without a type check. Absent
        // keys keep the defaults of null, null and 0.
        if (params != null && params.length >= 1 && params[0] instanceof Map) {
            Map data = (Map) params[0];
            if (data.get("lockframe") != null) {
                lockFrame = (OBaseFrame) data.get("lockframe");
            }
            if (data.get("contacts") != null) {
                contacts = (List) data.get("contacts");
            }
            if (data.get("moveday") != null) {
            	moveDay = (Integer)data.get("moveday");
            }
        }
      //检查瞬时日志合法性
        String nodeId = "1317";
        Percnode node = OISEditorProcessor.getPercNode(null, nodeId, false, false);
        if(node == null){
        	nodeId = "1416";
        }
        TimeFlowEditor editor = TimeFlowEditorFactory.newProcessEditor(nodeId);
        // Only a positive moveday shifts the initial date. For example, 3 moves it by three days,
        // while 0 or a negative value leaves it unchanged.
        if(moveDay > 0) {
        	editor.moveDayInInitDate(moveDay);
        }
        if (contacts != null) {
            // The contacts list becomes the editor's destination persons.
            editor.getPanel().setDestPerson(contacts);
        }
        if (lockFrame != null) {
            editor.lockFrame(lockFrame);
        }

    }

    //打开待办
    public void openTodo(Object[] params) {
        OBaseFrame lockFrame = null;
        String tfis = null;
        if (params != null && params.length >= 1 && params[0] instanceof Map) {
            Map data = (Map) params[0];
            if (data.get("lockframe") != null) {
                lockFrame = (OBaseFrame) data.get("lockframe");
            }
            if (data.get("timecardid") != null) {
                tfis = (String) data.get("timecardid");
            }
        }
        TimeCard timeCard = null;
        if (tfis != null) {
            timeCard = TimeFlowServiceUtils.getTimeCardById(tfis);
        }
        TodoHandler.doOpen(timeCard, lockFrame);
    }

    //删除待办
    public void deleteTodo(Object[] params) {
        OBaseFrame lockFrame = null;
        TimeCard card = null;
        String operateType = null;
        // The timecard key holds a TimeCard object rather than an id. Any absent key is forwarded
        // as null.
        if (params != null && params.length >= 1 && params[0] instanceof Map) {
            Map data = (Map) params[0];
            if (data.get("lockframe") != null) {
                lockFrame = (OBaseFrame) data.get("lockframe");
            }
            if (data.get("timecard") != null) {
                card = (TimeCard) data.get("timecard");
            }

            if (data.get("operatetype") != null) {
                operateType = (String) data.get("operatetype");
            }
        }
        TodoHandler.doDelete(card, lockFrame, operateType);

    }

    //复制待办
    public void copyTodo(Object[] params) {
        OBaseFrame lockFrame = null;
        TimeCard card = null;
        String operateType = null;
        if (params != null && params.length >= 1 && params[0] instanceof Map) {
            Map data = (Map) params[0];
            if (data.get("lockframe") != null) {
                lockFrame = (OBaseFrame) data.get("lockframe");
            }
            if (data.get("timecard") != null) {
                card = (TimeCard) data.get("timecard");
            }
            if (data.get("operatetype") != null) {
                operateType = (String) data.get("operatetype");
            }
        }
        // Only "copyOne" copies the single card and only "copyAll" copies all of them. A null or
        // any other operatetype does nothing.
        if ("copyOne".equals(operateType)) {
            TodoHandler.doCopyOne(card, lockFrame);
        } else if ("copyAll".equals(operateType)) {
            TodoHandler.doCopyAll(card, lockFrame);
        }
    }

    //推迟待办
    public void postponeTodo(Object[] params) {
        OBaseFrame lockFrame = null;
        TimeCard card = null;
        if (params != null && params.length >= 1 && params[0] instanceof Map) {
            Map data = (Map) params[0];
            if (data.get("lockframe") != null) {
                lockFrame = (OBaseFrame) data.get("lockframe");
            }
            if (data.get("timecard") != null) {
                card = (TimeCard) data.get("timecard");
            }
        }
        TodoHandler.doPostpone(card, lockFrame);

    }

}
