/*
 * Opens Time Flow screens in response to actions that arrive as an Object[] of parameters, reading
 * ids and an optional parent frame from fixed positions in that array. Most methods launch the
 * "OriTimeFlow" application through OAppManager, then on the Swing event thread find the main
 * TimeFlowView and act on it: showing sync failures, opening editors, communication details, a
 * new-message frame, card details or a share dialog, or starting a data sync. When an id does not
 * resolve to data, a warning alert is shown instead, locked to the parent frame if one was passed.
 * Open editors, communication frames and the single new-message frame are reused through
 * TimeFlowCacheManager. openNewMessage does its cloud lookups on FixedThreadPool and hands every
 * frame change back to the event thread.
 */
package com.dordenia.app.timeflow.client.action;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.commu.CommuDetailsFrame;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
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
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class TimeFlowActionProvider {
    /**
     * Shared localization helper. Its getGlobalString results are the alert titles and texts, and
     * also the title used to find the Time Flow main frame.
     */
    UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * 打开同步失败详情
     */
    public void openSyncFailedDetail(Object[] params) {
        //打开时光流
        OAppManager.getInstance().execApplication("OriTimeFlow", params);
        //打开同步失败详情框
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The main view is the first frame with the Time Flow topic title that is an
                // OAppFrame. It is cast to TimeFlowView, and mainFrame stays null if no such frame
                // exists.
                List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
                TimeFlowView mainFrame = null;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof OAppFrame) {
                        mainFrame = (TimeFlowView) list.get(i);
                        break;
                    }
                }
                // Nothing is shown if the main view was not found or was already closed when this
                // event ran.
                if (mainFrame != null && !mainFrame.isClosed()) {
                    SyncFailedShower.getInstance().showFailedDetail(mainFrame);
                }
            }
        });
    }

    /**
     * Holds the handled/expired alert opened by openNewMessage. It is static, so all instances
     * share it, and its close executer sets it back to null.
     */
    private static OConfirmFrame alertFrame;

    /**
     * 打开沟通详情
     *
     * @param params params[1]为沟通主题id，最后一个参数可为父窗口
     */
    public void openCommuDetails(Object[] params) {
        String id = null;
        TimeCard timeCard = null;
        OBaseFrame parent = null;
        // params[1] must be a String subject id. For example, {x, "S1", frame} gives id "S1" and
        // parent frame.
        if (params != null && params.length >= 2 && params[1] instanceof String) {
            id = (String) params[1];
        }
        // The parent is taken from the last element, whatever the array length. With {x, "S1"} the
        // last element is the id string, so parent stays null.
        if (params != null && params.length > 0 && params[params.length - 1] instanceof OBaseFrame) {
            parent = (OBaseFrame) params[params.length - 1];
        }
        if (id != null && !id.isEmpty()) {
            // An empty or missing id skips the lookup, so timeCard stays null and the warning path
            // below runs.
            timeCard = TimeFlowUtils.getTimeFlowISBySubjectId(id);
        }
        if (timeCard != null) {
            // Effectively final copies so the anonymous Runnable can capture them.
            String subjectId = id;
            TimeCard timeFlowIS = timeCard;
            OAppManager.getInstance().execApplication("OriTimeFlow", params);

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    TimeFlowEditor editor = TimeFlowCacheManager.getEditor(timeFlowIS.getIsid());
                    if (editor != null) {
                        if (TimeFlowUtil.checkTodo(timeFlowIS.getInfocat())) {
                            editor.refleshData(timeFlowIS);
                        } else {
                            editor.active();
                        }
                    } else {
                        editor = TimeFlowEditorFactory.newProcessEditor(timeFlowIS);
                    }

                    // The details frame is cached by subject id, so a second call for the same
                    // subject only activates the existing frame. A new frame is locked to the
                    // editor found or created above.
                    CommuDetailsFrame detailsFrame = TimeFlowCacheManager.getCommuFrame(subjectId);
                    if (detailsFrame != null) {
                        detailsFrame.active();
                    } else {
                        detailsFrame = new CommuDetailsFrame(subjectId, timeFlowIS);
                        detailsFrame.open();
                        detailsFrame.lockFrame(editor);
                        detailsFrame.refleshData(true);
                    }
                }
            });
        } else {
            // Reached when the id is absent, empty or unknown. The application is not launched;
            // only the deleted-message warning is shown.
            OBaseFrame parentFrame = parent;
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

    /**
     * 打开新消息提示窗口
     *
     * @param params params[1]为消息id，params[2]为通知id，最后一个参数可为父窗口
     */
    public void openNewMessage(Object[] params) {
        String mId = null;
        String nId = null;
        OBaseFrame parent = null;
        // Both params[1] and params[2] must be Strings; if either is not, both ids stay null and
        // the method does nothing.
        if (params != null && params.length >= 3 && params[1] instanceof String && params[2] instanceof String) {
            mId = (String) params[1];
            nId = (String) params[2];
        }
        if (params != null && params.length > 0 && params[params.length - 1] instanceof OBaseFrame) {
            parent = (OBaseFrame) params[params.length - 1];
        }
        if (mId != null && !mId.isEmpty()) {
            String newMsgId = mId;
            String noticeId = nId;
            OBaseFrame parentFrame = parent;
            TimeFlowSingleNewMsgFrame newMsgs = TimeFlowCacheManager.getNewMessageFrame();
            // If the cached frame is locked or already shows this message id, it is only activated
            // and no lookup is started.
            if (newMsgs != null && (newMsgs.isFrameLocking() || newMsgs.isShowingMsg(newMsgId))) {
                newMsgs.active();
                return;
            }
            if (newMsgs != null && !newMsgs.isFrameLocking()) {
                // Puts the existing frame into its waiting state while the background lookup runs.
                // Each outcome below either closes this frame or replaces its content.
                newMsgs.showWaiting(true);
            }

            // The message and status lookups run on the pool thread. Frames are created and
            // changed only inside invokeLater.
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    TransMessage transMessage = CloudUtils.getTransMessage(newMsgId);
                    int status;
                    try {
                        // The status call may throw. Its failure is handled by the catch below,
                        // and the message fetched above is then ignored.
                        status = CloudUtils.getTransMessageStatus(newMsgId);
                        // 2：已处理，3：已过期
                        if (status == 2 || status == 3) {
                            // The local copy is marked handled only if the message was found, but
                            // the notice is deleted from MessageCenter in either case.
                            if (transMessage != null) {
                                CloudUtils.setTransMessageHandledToLocal(newMsgId);
                            }
                            MessageCenter.getInstance().deleteMessageById(noticeId, true);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (newMsgs != null) {
                                        newMsgs.close();
                                    }
                                    OConfirmFrame.ConfirmType icon = OConfirmFrame.ConfirmType.INFORMATION;
                                    // Status 2 selects the handled tip and status 3 the expired
                                    // tip, both shown with the information icon.
                                    String msg = status == 2 ? adapterUtil.getGlobalString("Transmit_Msg_Handled_Tip")
                                            : adapterUtil.getGlobalString("Transmit_Msg_Expired_Tip");
                                    // The alert is kept in the static field until the executer's
                                    // doAfterClose clears it.
                                    alertFrame = new OAlertFrame(
                                            UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, icon);
                                    alertFrame.open();
                                    if (parentFrame != null) {
                                        alertFrame.lockFrame(parentFrame);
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
                            // Returns so the message is not opened after a handled or expired
                            // status.
                            return;
                        }
                    } catch (Exception e) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (newMsgs != null) {
                                    newMsgs.close();
                                }
                                String msg = "";
                                OConfirmFrame.ConfirmType icon = null;
                                // The exception message is parsed as JSON. Only returncode 106
                                // gives the network-error tip with an information icon; a non-JSON
                                // message is swallowed by the inner catch.
                                try {
                                    JSONObject errJson = new JSONObject(e.getMessage());
                                    if (!errJson.isNull("returncode") && errJson.optInt("returncode") == 106) {
                                        icon = OConfirmFrame.ConfirmType.INFORMATION;
                                        msg = UIAdapterUtil.getInstance().getGlobalString("Transmit_Msg_NetWork_Err_Tip");
                                    }
                                } catch (Exception ex) {
                                    // nth to do
                                }
                                // Any other error leaves icon null and falls back to the warning
                                // icon with the unknown-error tip.
                                if (icon == null) {
                                    icon = OConfirmFrame.ConfirmType.WARN;
                                    msg = UIAdapterUtil.getInstance().getGlobalString("Transmit_Msg_Unknown_Err_Tip");
                                }
                                OAlertFrame alertdialog = new OAlertFrame(
                                        UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, icon);
                                alertdialog.open();
                                if (parentFrame != null) {
                                    alertdialog.lockFrame(parentFrame);
                                }
                            }
                        });
                        return;
                    }

                    // The status was neither 2 nor 3 but the message itself was not found, so the
                    // deleted warning is shown.
                    if (transMessage == null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (newMsgs != null) {
                                    newMsgs.close();
                                }
                                OConfirmFrame.ConfirmType icon = OConfirmFrame.ConfirmType.WARN;
                                String msg = UIAdapterUtil.getInstance().getGlobalString("Transmit_Msg_Deleted");
                                OAlertFrame alertdialog = new OAlertFrame(
                                        UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, icon);
                                alertdialog.open();
                                if (parentFrame != null) {
                                    alertdialog.lockFrame(parentFrame);
                                }
                            }
                        });
                        return;
                    }

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // The application is started with null params. The nested invokeLater
                            // runs the frame search as a separate, later event after
                            // execApplication returns.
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
                                    // The cache is read again here instead of using the frame
                                    // captured before the background work, since it may have been
                                    // opened or closed meanwhile.
                                    TimeFlowSingleNewMsgFrame newMsgs = TimeFlowCacheManager.getNewMessageFrame();
                                    if (newMsgs == null) {
                                        // A new message frame is created only when the main view
                                        // exists. It is locked to that view and registered in the
                                        // cache before the message is shown.
                                        if (mainFrame != null) {
                                            TimeFlowSingleNewMsgFrame messageFrame = new TimeFlowSingleNewMsgFrame();
                                            messageFrame.open();
                                            messageFrame.lockFrame(mainFrame);
                                            TimeFlowCacheManager.setNewMessageFrame(messageFrame);
                                            messageFrame.showMessage(transMessage, noticeId);
                                        }
                                    } else {
                                        newMsgs.active();
                                        // A locked existing frame is activated but keeps its
                                        // current content.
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
    }

    /**
     * 打开时光流详情界面
     *
     * @param params params[1]为时光卡片id，最后一个参数可为父窗口
     */
    public void openTimeFlowInfo(Object[] params) {
        String tfis = null;
        if (params != null && params.length >= 2 && params[1] instanceof String) {
            // Unlike openCommuDetails, params[1] is a card id looked up with getTimeCardById, and
            // an empty string is still looked up.
            tfis = (String) params[1];
        }
        TimeCard timeCard = null;
        if (tfis != null) {
            timeCard = TimeFlowServiceUtils.getTimeCardById(tfis);
        }
        if (timeCard != null) {
            TimeCard info = timeCard;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Both the launch and the main-view search are queued on the event thread, the
                    // search one event later.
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
                                // The card is shown through the main view's controller. If no main
                                // view is found, nothing happens.
                                mainFrame.getMainController().showTimeFlowIS(info);
                            }
                        }
                    });
                }
            });
        } else {
            // Without a card, the warning is shown only when the last parameter is a parent frame;
            // otherwise the call does nothing.
            if (params != null && params.length > 0 && params[params.length - 1] instanceof OBaseFrame) {
                OBaseFrame parent = (OBaseFrame) params[params.length - 1];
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
     * 执行时光流数据同步
     */
    public void startDataSync(Object[] params) {
        // The frame search runs on the calling thread, while the sync itself is queued on the
        // event thread.
        List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
        TimeFlowView mainFrame = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof OAppFrame) {
                mainFrame = (TimeFlowView) list.get(i);
                break;
            }
        }
        TimeFlowView frame = mainFrame;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The frame is checked again on the event thread because it may have closed
                // between the search and this run.
                if (frame != null && !frame.isClosed()) {
                    frame.doDataSync();
                }
            }
        });
    }

    /**
     * Opens a new process editor only when the Time Flow main view exists; params is not read.
     */
    public void newTodo(Object[] params) {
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
                    String nodeId = "1317";
                    // The first node id is used only if getPercNode finds it. The second id is
                    // passed to the factory without a lookup.
                    Percnode node = OISEditorProcessor.getPercNode(null, nodeId, false, false);
                    // 节点不存在时改用备用节点
                    if (node == null) {
                        nodeId = "1416";
                    }
                    TimeFlowEditorFactory.newProcessEditor(nodeId);
                }
            });
        }
    }

    /**
     * Same main-view check as newTodo, but with one fixed node id and no fallback lookup.
     */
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
                    String nodeId = "1316";
                    TimeFlowEditorFactory.newProcessEditor(nodeId);
                }
            });
        }
    }

    public void shareTimeFlowInfo(Object[] params) {
        List<String> infoIds = null;
        OBaseFrame parentFrame = null;
        // params[0] must be a List of info ids and params[1] the parent frame; otherwise nothing
        // is shared.
        if (params != null && params.length >= 2 && params[0] instanceof List && params[1] instanceof OBaseFrame) {
            infoIds = (List<String>) params[0];
            parentFrame = (OBaseFrame) params[1];
        }
        boolean hasTodo = false;
        Map<String, String> infoIdsMap = new HashMap<String, String>();
        if (infoIds != null && !infoIds.isEmpty() && parentFrame != null) {
            for (String isid : infoIds) {
                List<TimeCard> list = TimeFlowServiceUtils
                        .getTimeCardByCondition("isid='" + String.valueOf(isid).replace("'", "''") + "' order by starttime");
                String mainCardId = null;
                if (list == null || list.isEmpty()) {
                    continue;
                }
                mainCardId = list.get(0).getId();
                if (!hasTodo && TimeFlowUtil.checkTodo(list.get(0).getInfocat())) {
                    hasTodo = true;
                }
                // The first card flagged main overrides the default. For example, cards [c1
                // earliest, not main; c2 main] map the isid to c2.
                for (TimeCard card : list) {
                    if (card.getMain()) {
                        mainCardId = card.getId();
                        break;
                    }
                }
                // Keyed by isid, so duplicate ids in the input give one entry each.
                infoIdsMap.put(isid, mainCardId);
            }
            // Infos without any cards were skipped above, so an empty map means there is nothing
            // to share and no dialog opens.
            if (!infoIdsMap.isEmpty()) {
                OBaseFrame lockFrame = parentFrame;
                boolean tempHasTodo = hasTodo;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        List<String> ids = new ArrayList<String>();
                        // Ids come from HashMap values, so their order does not follow the input
                        // list.
                        ids.addAll(infoIdsMap.values());
                        ShareController shareController = new ShareController();
                        shareController.getModel().setTimecardIds(ids);
                        shareController.getModel().setHasTodo(tempHasTodo);
                        shareController.getModel().setJoinWay(2);
                        // For a single card, its info snippet is attached to the share model when
                        // one is found for that id.
                        if(ids.size() == 1){
                            InfoSnippet lookInfosnippets=OISEditorProcessor.getInfoSnippet(ids.get(0), null, false);
                            if(lookInfosnippets != null){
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
}
