/*
 * Saves the info attached to a received cloud message into the local store. The work runs on
 * FixedThreadPool, while dialogs and frame changes run on the Swing thread. saveInfo checks the
 * category and target node, loads the first attachment, resolves it into an InfoSnippet and runs a
 * save check. A conflict opens a resolution dialog whose callback saves on the pool again;
 * otherwise createInfoSnippet runs at once. Every failure reaches handleSaverExcetion, which shows
 * an alert and clears the waiting indicator. saveInfo sets srcInfoId before createInfoSnippet
 * reads it, and adapterUtil is assigned only when a SaverException is built.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.explorer.data.constant.InfoResolutionType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.cloud.util.InfoShareUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class TimeFlowNewMsgSaver {

    private Logger log = OriLog.getLogger(TimeFlowNewMsgSaver.class);
    private TransMessage message;
    /**
     * Holds the waiting indicator, is closed after a successful save, and every dialog here is
     * locked to it.
     */
    private ONormalFrame msgFrame;
    /**
     * Message-center notice deleted after a successful save when thenGiveupMessage is set; null
     * skips the deletion.
     */
    private String noticeId;
    /**
     * When true, a successful save also marks the transmitted message as handled.
     */
    private boolean thenGiveupMessage;
    private UIAdapterUtil adapterUtil;
    /**
     * Written on the worker thread from data.infoid and read by createInfoSnippet as the source
     * id.
     */
    private String srcInfoId;

    /**
     * UNSUPPORTED and NODEDISABLED get their own dialogs in handleSaverExcetion; the other three
     * share the generic save-failed alert.
     */
    private enum SaverErrType {
        UNSUPPORTED, NODEDISABLED, NOATTACHMENTS, LOADFAILED, CREATEFAILED
    }

    /**
     * For NODEDISABLED, data is a String[] of node id, node name part and type display name, which
     * handleSaverExcetion reads by index.
     */
    private class SaverException extends Exception {
        SaverErrType errType;
        Object data;

        public SaverException(SaverErrType errType, String message) {
            this(errType, message, null);
        }

        public SaverException(SaverErrType errType, String message, Object data) {
            super(message);
            this.errType = errType;
            this.data = data;
            // The only place the outer adapterUtil field is assigned, which the SaverException
            // branches of handleSaverExcetion rely on.
            adapterUtil = UIAdapterUtil.getInstance();
        }
    }

    public TimeFlowNewMsgSaver(TransMessage message, ONormalFrame msgFrame, String noticeId, boolean thenGiveupMessage) {
        this.message = message;
        this.msgFrame = msgFrame;
        this.noticeId = noticeId;
        this.thenGiveupMessage = thenGiveupMessage;
    }

    /**
     * Only a TimeFlowSingleNewMsgFrame has a waiting indicator; for any other frame this does
     * nothing.
     */
    private void showWaiting(boolean show) {
        if (msgFrame instanceof TimeFlowSingleNewMsgFrame)
            ((TimeFlowSingleNewMsgFrame) msgFrame).showWaiting(show);
    }

    /**
     * Returns right after showing the waiting indicator. The result arrives later on the Swing
     * thread, either by closing msgFrame or through handleSaverExcetion.
     */
    public void saveInfo() {
        showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    srcInfoId = message.getBody().optJSONObject("data").optString("infoid");

                    String infocat = message.getBody().optJSONObject("data").optString("infocat");
                    // Only categories containing the "[1583]" marker are handled; anything else is
                    // rejected before any loading.
                    if (!infocat.contains("[1583]")) {
                        throw new SaverException(SaverErrType.UNSUPPORTED, "Unsupported infocat : " + infocat);
                    }

                    // needCheckNode is the node id of infocat's parent path. It is used in error
                    // texts and passed as data[0] for a disabled node.
                    String needCheckNode = PercNodeHelper.getNodeidByPath(PercNodeHelper.getParentPath(infocat));
                    // The target node is fetched by the fixed id "1584", the same id used below to
                    // resolve the attachment.
                    Percnode percNode = OISEditorProcessor.getPercNode("", "1584", false, true);
                    if (percNode == null) {
                        throw new SaverException(SaverErrType.CREATEFAILED, "Get Percnode failed : " + needCheckNode);
                    }
                    String nodeName = percNode.getName();
                    String typeDispName = InfoShareUtils.getShareInfoTypeDispname(percNode, message);
                    try {
                        // A "typedispname" in the body overrides the computed display name;
                        // optString keeps the computed one when the key is absent.
                        typeDispName = message.getBody().optString("typedispname", typeDispName);
                    } catch (Exception e) {
                        //ignore
                    }
                    if (percNode == null) {
                        throw new SaverException(SaverErrType.CREATEFAILED, "Get Percnode failed : " + needCheckNode);
                    } else if (percNode.isIsDisabled()) {
                        String inhertitleName = percNode.getInhertitleName();
                        // The shown node name is the text between the first and last '-' of the
                        // inherited title, so "a-Work-b" gives "Work".
                        throw new SaverException(SaverErrType.NODEDISABLED, "Node is disabled : " + needCheckNode, new String[] { needCheckNode, inhertitleName.substring(inhertitleName.indexOf("-") + 1, inhertitleName.lastIndexOf("-")), typeDispName });
                    }

                    if (message.getAttachments() == null || message.getAttachments().isEmpty()) {
                        throw new SaverException(SaverErrType.NOATTACHMENTS, "DordeniaChannelMessage attachments is empty : " + message.getMsgid());
                    }
                    // Only the first attachment is loaded; a null or empty path counts as a load
                    // failure.
                    String attachmentPath = CloudUtils.loadTransMessageAttachment(message.getMsgid(), message.getAttachments().get(0).getAttachId(), null);
                    if (attachmentPath == null || attachmentPath.isEmpty()) {
                        throw new SaverException(SaverErrType.LOADFAILED, "Attachment load failed : " + message.getMsgid());
                    }

                    IsFileResolverData isFileResolverData = OISEditorProcessor.resolveToInfoSnippetByNodeid("1584", attachmentPath);
                    InfoSnippet willSaveInfo = isFileResolverData.getInfo();
                    InfoSaveChecker infoSaveChecker = OISEditorProcessor.getInfoSaveChecker(willSaveInfo, willSaveInfo.getNodeid(), null);
                    // A true result means the info conflicts with stored data, so the user picks a
                    // resolution before anything is saved.
                    if (infoSaveChecker.startCheck()) {
                        showConflict(isFileResolverData.getInfo(), infoSaveChecker, nodeName, typeDispName);
                    } else {
                        if (!createInfoSnippet(willSaveInfo)) {
                            throw new SaverException(SaverErrType.CREATEFAILED, "CreateInfoSnippet failed : " + message.getMsgid());
                        } else {
                            // Closing is posted to the Swing thread because this code runs on the
                            // pool.
                            SwingUtilities.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    msgFrame.close();
                                }
                            });
                        }
                    }
                } catch (Exception e1) {
                    // Every exception, checked or runtime, ends here and is reported on the Swing
                    // thread.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            handleSaverExcetion(e1);
                        }
                    });
                }
            }
        });

    }

    /**
     * SaverExceptions map to their own alerts, and only their message is logged. Other exceptions
     * are parsed as JSON: returncode 106 shows the load-failed tip, and anything else shows the
     * generic alert and logs the full stack. The waiting indicator is cleared on every path.
     */
    private void handleSaverExcetion(Exception e) {
        if (e instanceof SaverException) {
            switch (((SaverException) e).errType) {
                case UNSUPPORTED:
                    showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_Tip_UnsupportInfocat"), OConfirmFrame.ConfirmType.WARN);
                    break;
                case NODEDISABLED:
                    final String[] data = (String[]) ((SaverException) e).data;
                    // The text is formatted with data[1] and data[2], and the yes button is
                    // relabelled as skip.
                    OConfirmFrame confirmFrame = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", String.format(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_Tip_NodeDisabled"), data[1], data[2]), OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }) {

                        @Override
                        public void btnOkClick() {
                            super.btnOkClick();
                            // OK opens the settings page for node data[0]. The first parent id
                            // starting with "1" is sent as a refresh request with contentType 4;
                            // with no such parent, the page opens without one.
                            HashMap<String, Object> msg = new HashMap<>();
                            msg.put("itemid", "OriExplorer.PipsSettingPage");
                            Percnode percNode = OISEditorProcessor.getPercNode("1", data[0], false, true);
                            for (String pId : percNode.getParentIdList()) {
                                if (!pId.startsWith("1")) continue;
                                HashMap<String, Object> refreshData = new HashMap<>();
                                refreshData.put("contentType", 4);
                                refreshData.put("parentId", pId);
                                msg.put("refreshPage", refreshData);
                                break;
                            }
                            OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] { msg }, true);
                        }
                    };
                    confirmFrame.getBtnYes().setText(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_Btn_Skip"));
                    confirmFrame.open();
                    confirmFrame.lockFrame(msgFrame);
                    break;
                default:
                    showAlertFrame(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Cloud_NewMsg_Tip_SaveInfoFailed"), OConfirmFrame.ConfirmType.WARN);
                    break;
            }
            log.error(e.getMessage());
        } else {
            try {
                // A message that is not JSON throws here; the exception is ignored and control
                // falls through to the generic alert.
                JSONObject errJson = new JSONObject(e.getMessage());
                if (!errJson.isNull("returncode") && errJson.optInt("returncode") == 106) {
                    showAlertFrame(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Cloud_NewMsg_Tip_LoadFailed"), OConfirmFrame.ConfirmType.WARN);
                    showWaiting(false);
                    return;
                }
            } catch (Exception ex) {
            }

            showAlertFrame(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Cloud_NewMsg_Tip_SaveInfoFailed"), OConfirmFrame.ConfirmType.WARN);
            log.error(OriLog.logStack(e));
        }
        showWaiting(false);
    }

    /**
     * Every alert uses the global alert title and is locked to msgFrame.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
        OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, type);
        alertdialog.open();
        alertdialog.lockFrame(msgFrame);
    }

    /**
     * On the Swing thread, hides the waiting indicator and opens the conflict dialog on a clone,
     * so edits in the dialog leave willSaveInfo untouched. The callback saves on the pool
     * according to resolveType. 0 applies MERGE2GROUP if the checker allows it, otherwise VERSION
     * if allowed, then saves the original. 1 saves the dialog's edited copy. 2, like any other
     * value that leaves ret false, is reported as a failed save.
     */
    private void showConflict(final InfoSnippet willSaveInfo, final InfoSaveChecker infoSaveChecker, final String nodeName, final String typeDispName) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                try {
                    showWaiting(false);
                    ConflictResolveDialogForInfo dialog = new ConflictResolveDialogForInfo((InfoSnippet) willSaveInfo.clone(), nodeName, typeDispName, new ConflictResolveDialogForInfo.ConflictCallBack() {

                        @Override
                        public void excute(final InfoSnippet newInfo, final int resolveType) {
                            FixedThreadPool.getInstance().execute(new Runnable() {

                                @Override
                                public void run() {
                                    showWaiting(true);
                                    boolean ret = false;
                                    if (resolveType == 0) {
                                        Boolean merge = infoSaveChecker.getMapResolutionType().get(InfoResolutionType.MERGE2GROUP);
                                        if (merge != null && merge) {
                                            infoSaveChecker.resolutionConflict(InfoResolutionType.MERGE2GROUP);
                                        } else {
                                            merge = infoSaveChecker.getMapResolutionType().get(InfoResolutionType.VERSION);
                                            if (merge != null && merge) {
                                                infoSaveChecker.resolutionConflict(InfoResolutionType.VERSION);
                                            }
                                        }
                                        ret = createInfoSnippet(willSaveInfo);
                                    } else if (resolveType == 1) {
                                        ret = createInfoSnippet(newInfo);
                                    } else if (resolveType == 2) {
                                        final SaverException resolveEx = new SaverException(SaverErrType.CREATEFAILED, "ConflictResolve failed : " + message.getMsgid());
                                        SwingUtilities.invokeLater(new Runnable() {

                                            @Override
                                            public void run() {
                                                handleSaverExcetion(resolveEx);
                                            }
                                        });
                                        showWaiting(false);
                                        return;
                                    }
                                    if (!ret) {
                                        final SaverException createEx = new SaverException(SaverErrType.CREATEFAILED, "CreateInfoSnippet failed : " + message.getMsgid());
                                        SwingUtilities.invokeLater(new Runnable() {

                                            @Override
                                            public void run() {
                                                handleSaverExcetion(createEx);
                                            }
                                        });
                                        return;
                                    }

                                    SwingUtilities.invokeLater(new Runnable() {

                                        @Override
                                        public void run() {
                                            msgFrame.close();
                                        }
                                    });
                                }
                            });
                        }
                    });
                    dialog.open();
                    dialog.lockFrame(msgFrame);
                } catch (CloneNotSupportedException e) {
                    handleSaverExcetion(e);
                }
            }
        });
    }

    /**
     * Tags the info with its source (srcInfoId, "OriTimeFlow", 3) and with the cloud channel and
     * sender, then creates it. Returns true only when an id comes back.
     */
    private boolean createInfoSnippet(InfoSnippet infoSnippet) {
        InfoSource source = new InfoSource(srcInfoId, "OriTimeFlow", 3);
        infoSnippet.setSource(source);
        infoSnippet.setArchivedChannelType(ChannelType.CYDOWCLOUD);
        infoSnippet.setArchivedChannelAccount(message.getSenderId());
        String infoId = OISEditorProcessor.createInfoSnippet(infoSnippet);
        if (infoId != null && !infoId.isEmpty()) {
            // Only with thenGiveupMessage is the message marked handled and, when noticeId is set,
            // its notice deleted; the return value does not depend on this flag.
            if (thenGiveupMessage) {
                CloudUtils.setTransMessageHandled(message.getMsgid());
                if (noticeId != null) {
                    MessageCenter.getInstance().deleteMessageById(noticeId, true);
                }
            }
            return true;
        } else {
            return false;
        }
    }

}
