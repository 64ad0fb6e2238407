/*
 * Runs the sharing of the selected time cards, either as cloud messages or as a single email, from
 * choosing the channel to writing the share history. startShare checks the card selection and the
 * network, then opens a chooser whose Yes button calls back into actionPerformed. That path leads
 * to shareByType, which validates the channel and opens a ShareFrame whose buttons are also routed
 * to actionPerformed by action command. DoShare, RETRY and continieShare each post a START event
 * on the shared ShareModel and run a fresh ShareJob on a thread pool. The job reads ids, contacts,
 * note and flags from the model and fills its success and fail lists and tips; on success it
 * writes share, social and usage records. lockingFrame must be set first, because every frame
 * copies its class and icon and locks it.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.explorer.data.constant.SocialRecordEventType;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.SocialRecordManager;
import com.dordenia.app.explorer.widget.iseditor.view.share.InfoDataTransUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.cloud.util.InfoShareUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.ClipboardUtils;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Registered as the listener on the buttons of both frames; actionPerformed tells them apart only
 * by the action command strings set in startShare and shareByType.
 */
public class ShareController implements ActionListener {

    private Logger logger = OriLog.getLogger(getClass());

    /**
     * State shared by this controller, the frames and each ShareJob; the job reads and writes it
     * from a pool thread.
     */
    private ShareModel model;
    /**
     * Stays null when sharing starts through startShareByCloud, which is why shareByType,
     * canShareByType and the GoChooseShareType branch all test it before use.
     */
    private ChooseShareTypeFrame chooseShareTypeFrame;
    private SharePanel page;
    private ShareFrame shareFrame;
    /**
     * Dereferenced without a check in shareByType and showAlertFrame, so it must be set before any
     * share starts.
     */
    private OBaseFrame lockingFrame;
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Ends with a separator so exportInfoToLocal can append a per-snippet folder name directly.
     */
    public static final String TEMP_DIR = DordeniaDataUtils.DIR_DORDENIA_TEMP + "timeflow" + File.separator;

    public ShareController() {
        this.model = new ShareModel();
    }

    /**
     * Skips the chooser: true goes straight to the cloud checks and false to the email checks. The
     * missing-card warning is shown before the network is probed.
     */
    public void startShareByCloud(boolean cloudType) {
        if (model.getTimecardIds() != null && !model.getTimecardIds().isEmpty()) {
            boolean connect = NetWorkManager.isInternetReachable();
            if (!connect) {
                showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"), OConfirmFrame.ConfirmType.WARN);
                return;
            }
            shareByType(cloudType);
        } else {
            showAlertFrame(adapterUtil.getLocalString("TimeFlow_Share_Tip_NoCard"), OConfirmFrame.ConfirmType.WARN);
        }
    }

    /**
     * Builds a new chooser on every call, so listeners never pile up on an old Yes button. Any
     * failure while building it is only logged, and no frame appears.
     */
    public void startShare() {
        if (model.getTimecardIds() != null && !model.getTimecardIds().isEmpty()) {
            boolean connect = NetWorkManager.isInternetReachable();
            if (!connect) {
                showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"), OConfirmFrame.ConfirmType.WARN);
                return;
            }
            try {
                chooseShareTypeFrame = new ChooseShareTypeFrame(adapterUtil.getLocalString("TimeFlow_Share_Type_ChooseType"),
                        adapterUtil.getLocalString("TimeFlow_Share_Type_ChooseTypeTip"), model.isHasInfoShare());
                chooseShareTypeFrame.setFrameClass(lockingFrame.getFrameClass());
                chooseShareTypeFrame.setFrameIcon(lockingFrame.getFrameIcon());
                chooseShareTypeFrame.getBtnYes().setActionCommand("ChooseShareType");
                chooseShareTypeFrame.getBtnYes().addActionListener(this);
                chooseShareTypeFrame.open();
                chooseShareTypeFrame.lockFrame(this.lockingFrame);
            } catch (Throwable ex) {
                logger.error(OriLog.logStack(ex));
            }
        } else {
            showAlertFrame(adapterUtil.getLocalString("TimeFlow_Share_Tip_NoCard"), OConfirmFrame.ConfirmType.WARN);
        }
    }

    /**
     * The chooser is closed only after validation passes, so on a failed check it stays open
     * behind the alert. The model's type is set before ShareFrame is built so the frame is built
     * from the current channel. Ok goes back to the chooser, Cancel carries DoShare, and Close
     * carries CloseShareFrame.
     */
    public void shareByType(boolean shareType) {
        if (canShareByType(shareType)) {
            if (chooseShareTypeFrame != null)
                chooseShareTypeFrame.close();
            model.setIsDordeniaCloudType(shareType);
            shareFrame = new ShareFrame(model, this);
            shareFrame.setFrameClass(this.lockingFrame.getFrameClass());
            shareFrame.setFrameIcon(lockingFrame.getFrameIcon());
            this.setPage(shareFrame.getSharePanel());
            shareFrame.getBtnOk().setActionCommand("GoChooseShareType");
            shareFrame.getBtnOk().addActionListener(this);
            shareFrame.getBtnCancel().setActionCommand("DoShare");
            shareFrame.getBtnClose().setActionCommand("CloseShareFrame");
            shareFrame.getBtnCancel().addActionListener(this);
            shareFrame.getBtnClose().addActionListener(this);
            shareFrame.open();
            shareFrame.lockFrame(this.lockingFrame);
        }
    }

    /**
     * Cloud needs only the user check. Email needs a default mail account, then a size check over
     * the distinct snippets behind the cards. A missing account opens a confirm dialog whose Yes
     * button jumps to the channel settings page, and the method returns false.
     */
    private boolean canShareByType(boolean shareType) {
        boolean canShare = false;
        if (shareType) {
            canShare = true;

            // The chooser passed here may be null when the flow started from startShareByCloud.
            if (!TimeFlowUtils.checkUser(chooseShareTypeFrame)) {
                canShare = false;
            }
        } else {
            canShare = OISEditorProcessor.hasDefaultEMailAccount();
            if (!canShare) {
                OConfirmFrame alertFrame = new OConfirmFrame(adapterUtil.getLocalString("TimeFlow_Share_AlertTitle"), "TimeFlowFrame",
                        adapterUtil.getLocalString("TimeFlow_Share_Tip_NoDefaultEmail"), OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true, false, true}) {
                    @Override
                    public void btnOkClick() {
                        close();
                        HashMap<String, Object> msg = new HashMap<>();
                        msg.put("itemid", "OriChannel.ChannelSettingPage");
                        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
                    }
                };

                alertFrame.getBtnYes().setText(adapterUtil.getLocalString("TimeFlow_Share_Btn_AddEmail"));
                alertFrame.getBtnClose().setText(adapterUtil.getLocalString("TimeFlow_Share_Btn_Cancel"));
                alertFrame.open();
                if (chooseShareTypeFrame != null){
                    alertFrame.lockFrame(chooseShareTypeFrame);
                }

                return false;
            } else {
                List<String> timecardIds = model.getTimecardIds();

                // Holds snippet ids already sized; e.g. three cards that point at two snippets add
                // only two snippets to the total.
                Set<String> checkedCache = new HashSet<>();
                if (timecardIds != null) {
                    long totalSize = 0;
                    // 50 * 1024 * 1024 = 52,428,800 bytes; the alert text is formatted with the
                    // matching 50.
                    long allowSize = 50 * 1024 * 1024;
                    LDataConverter lDataConverter = new LDataConverter();
                    for (String id : timecardIds) {
                        TimeCard tis = TimeFlowServiceUtils.getTimeCardById(id);
                        String isid = tis.getIsid();
                        if (checkedCache.contains(isid)) {
                            continue;
                        }
                        InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);
                        // A snippet that cannot be loaded is skipped, not counted and not cached,
                        // so a later card with the same id tries it again.
                        if (infoSnippet == null) {
                            continue;
                        }

                        boolean isEnableUnsc = InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate());
                        if (isEnableUnsc) {
                            Object dsize = infoSnippet.getMainstruct().get("dsize");
                            // Only a Long value counts; any other stored type adds nothing for the
                            // unstructured part.
                            if (dsize != null && dsize instanceof Long) {
                                totalSize += ((Long) dsize).longValue();
                            }
                        }
                        // Every snippet also adds the byte length of its JSON form, measured with
                        // the platform default charset, so the total can differ between machines.
                        totalSize += lDataConverter.EntityToJson(infoSnippet).toString().getBytes().length;
                        if (totalSize > allowSize) {
                            // The alert is queued on the event thread, and the method returns
                            // false at once, on the first snippet that crosses the limit.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    showAlertFrame(String.format(adapterUtil.getLocalString("TimeFlow_Share_Tip_EmailShare_OutSize"), 50), OConfirmFrame.ConfirmType.WARN);
                                }
                            });

                            return false;
                        }

                        checkedCache.add(isid);
                    }
                }
            }
        }

        return canShare;
    }

    public void actionPerformed(ActionEvent e) {
        // Coming back from the share frame leaves init false. If the channel then changes, the
        // note and contact list kept by keepValue are cleared so the other channel's form starts
        // empty.
        if (e.getActionCommand().equals("ChooseShareType")) {
            boolean shareType = chooseShareTypeFrame.isDordeniaCloudType();
            if (!this.model.isInit() && shareType != model.isIsDordeniaCloudType()) {
                this.model.setShareNote("");
                this.model.getListContact().clear();
            }

            this.shareByType(shareType);
        } else if (e.getActionCommand().equals("GoChooseShareType")) {
            // Marks that the share frame was already used, which the ChooseShareType branch reads
            // to decide whether to reset the note and contacts.
            this.model.setInit(false);
            shareFrame.getSharePanel().keepValue();
            shareFrame.close();
            // No chooser exists when the share frame was opened by startShareByCloud, so a full
            // startShare builds one.
            if (chooseShareTypeFrame == null) {
                startShare();
            } else {
                chooseShareTypeFrame.open();
                chooseShareTypeFrame.lockFrame(this.lockingFrame);
            }
        } else if (e.getActionCommand().equals("DoShare")) {
            // Nothing happens unless the panel's getValue returns true.
            if (shareFrame.getSharePanel().getValue()) {
                if (this.model.isHasTodoOrMemo()) {
                    int checkShareMaxSize = InfoShareUtils.checkShareMaxSize(model.getTimecardIds(), model.isIsAttachImage());
                    if (checkShareMaxSize == -1) {
                        showAlertFrame(adapterUtil.getLocalString("Cloud_Msg_Unknown_Err_Tip"), OConfirmFrame.ConfirmType.WARN);
                        return;
                    } else if (checkShareMaxSize != 0) {
                        showAlertFrame(String.format(adapterUtil.getLocalString("TimeFlow_Share_Btn_UnsupportSize"), checkShareMaxSize), OConfirmFrame.ConfirmType.WARN);
                        return;
                    }
                }

                this.model.setReturnmsg(adapterUtil.getLocalString("TimeFlow_Share_Tip_Waiting"));
                // START is fired before the job is queued so listeners can show the waiting
                // message while the pool thread runs.
                this.model.fireShareModelChanged(new ShareModelChangeEvent(ShareModelChangeEvent.START, this));
                FixedThreadPool.getInstance().execute(new ShareJob());
            }
        } else if (e.getActionCommand().equals("CloseShareFrame")) {
            this.shareFrame.close();
        } else if (e.getActionCommand().equals("RETRY")) {
            this.model.setReturnmsg(adapterUtil.getLocalString("TimeFlow_Share_Tip_Waiting"));
            this.model.fireShareModelChanged(new ShareModelChangeEvent(ShareModelChangeEvent.START, this));
            // The id list is changed in place, so the model must hold a mutable list. The failed
            // ids are copied here, before the job runs, because run clears the fail list first
            // thing.
            this.model.getTimecardIds().clear();
            this.model.getTimecardIds().addAll(this.model.getFailList().stream().map(TimeCard::getId).collect(Collectors.toList()));
            FixedThreadPool.getInstance().execute(new ShareJob());
        } else if (e.getActionCommand().equals("COPY_SHARE_LINK")) {
            this.copyShareLink();
        }
    }

    /**
     * Resumes after a cloud job stopped to report contacts without a cloud account: those contacts
     * are dropped and continueShare makes the new job skip that check.
     */
    public void continieShare() {
        this.model.setReturnmsg(adapterUtil.getLocalString("TimeFlow_Share_Tip_Waiting"));
        this.model.fireShareModelChanged(new ShareModelChangeEvent(ShareModelChangeEvent.START, this));
        this.model.getListContact().removeAll(this.model.getNoDordeniaAccountContacts());
        this.model.setContinueShare(true);
        FixedThreadPool.getInstance().execute(new ShareJob());
    }

    /**
     * Borrows the DoShare button to show the copied state, disabled for two seconds. A built-in
     * name is used when no current user is signed in.
     */
    public void copyShareLink() {
        this.shareFrame.getBtnCancel().setText(adapterUtil.getLocalString("Share_Button_CopyShareLinkSuc"));
        this.shareFrame.getBtnCancel().setEnabled(false);
        this.shareFrame.updateAttachImage(false);

        String username = "星辰";
        PipsUser user = PipsUserManageService.getInstance().getCurrentUser();
        if (user != null) {
            username = user.getUserName();
        }

        ClipboardUtils.setClipboardString(String.format(adapterUtil.getLocalString("Share_ShareLink"), username));

        // Single-shot in effect: the Swing timer fires on the event thread and stops itself on its
        // first tick, so the button text is restored once.
        new javax.swing.Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ((Timer) e.getSource()).stop();
                shareFrame.getBtnCancel().setText(adapterUtil.getLocalString("Share_Button_CopyShareLink"));
                shareFrame.getBtnCancel().setEnabled(true);
            }
        }).start();
    }

    /**
     * Called at the end of ShareJob.run, so COMPLETED is fired from the pool thread.
     */
    public void shareComplete() {
        this.model.fireShareModelChanged(new ShareModelChangeEvent(ShareModelChangeEvent.COMPLETED, this));
    }

    /**
     * Every alert locks lockingFrame, so that frame must already be set.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
        OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, type) {
        };

        alertdialog.open();
        alertdialog.lockFrame(lockingFrame);
    }

    public ShareModel getModel() {
        return model;
    }

    public void setModel(ShareModel model) {
        this.model = model;
    }

    public ChooseShareTypeFrame getChooseShareTypeFrame() {
        return chooseShareTypeFrame;
    }

    public void setChooseShareTypeFrame(ChooseShareTypeFrame chooseShareTypeFrame) {
        this.chooseShareTypeFrame = chooseShareTypeFrame;
    }

    public SharePanel getPage() {
        return page;
    }

    public void setPage(SharePanel page) {
        this.page = page;
    }

    public ShareFrame getShareFrame() {
        return shareFrame;
    }

    public void setShareFrame(ShareFrame shareFrame) {
        this.shareFrame = shareFrame;
    }

    public OBaseFrame getLockingFrame() {
        return lockingFrame;
    }

    public void setLockingFrame(OBaseFrame lockingFrame) {
        this.lockingFrame = lockingFrame;
    }

    public UIAdapterUtil getAdapterUtil() {
        return adapterUtil;
    }

    public void setAdapterUtil(UIAdapterUtil adapterUtil) {
        this.adapterUtil = adapterUtil;
    }

    /**
     * Does nothing until startShare has built the chooser.
     */
    public void refreshShowVip(final boolean showVip) {
        if (this.chooseShareTypeFrame != null) {
            this.chooseShareTypeFrame.refreshShowVip(showVip);
        }
    }

    /**
     * One instance per run: every list and map starts empty and is filled while messages are
     * built, then read by the record-writing steps at the end of run.
     */
    class ShareJob implements Runnable {
        /**
         * Set by sendMsg and read back by addSocialRecordByEmail for its title.
         */
        private JSONObject emailData;
        private List<String> emailTitleList = new ArrayList<>();
        private List<String> emailContentList = new ArrayList<>();
        private List<String> emailAttachPathList = new ArrayList<>();
        private Map<String, String> filePathToInfoIdMap = new HashMap<>();
        /**
         * Snippets keyed by info id, filled by exportInfoToLocal or getBody and read by
         * buildTFMessage and addShareRecord, so each snippet is loaded once per run.
         */
        private Map<String, InfoSnippet> infoSnippets = new HashMap<>();
        /**
         * Snippet ids in first-export order; addShareRecord walks this list for email shares.
         */
        private List<String> mailSharedOrder = new ArrayList<>();
        /**
         * Appended by getBody each time a card's snippet is found; addShareRecord walks it for
         * cloud shares.
         */
        private List<String> cloudSharedOrder = new ArrayList<>();
        /**
         * Filled only on the email path; the whole list goes to the success or the fail list
         * together.
         */
        private List<TimeCard> timeCardList = new ArrayList<>();
        // The share type is read once when the job is created.
        private final boolean isDordeniaCloudType = model.isIsDordeniaCloudType();

        /**
         * Result lists are cleared first so a retry reports only its own cards. Records are
         * written only when the share returns true. Exceptions are logged and COMPLETED is still
         * fired.
         */
        public void run() {
            try {
                boolean shareRet = false;
                model.getSucList().clear();
                model.getFailList().clear();
                boolean isDordeniaCloudType = this.isDordeniaCloudType;
                if (isDordeniaCloudType) {//dordenia cloud mode
                    if (!model.isContinueShare()) {
                        // Skipped on a continued share, since continieShare has already removed
                        // the contacts this check reports.
                        boolean checkRet = model.checkNoDordeniaAccountContacts(model.getListContact());
                        OriLog.getLogger(getClass()).info("ContactApp checkNoDordeniaAccountContacts over");

                        if (!checkRet) {
                            OriLog.getLogger(getClass()).info("ContactApp Has NoDordeniaAccountContacts");
                            model.fireShareModelChanged(new ShareModelChangeEvent(ShareModelChangeEvent.SHOW_CYDOWACCOUNT_CHECK_RESULT, this));
                            // Returns before shareComplete, so listeners get the check-result
                            // event instead of COMPLETED.
                            return;
                        }
                    }

                    shareRet = shareByDordeniaCloud();
                } else {
                    shareRet = shareByEmail();
                }

                if (shareRet) {
                    // 添加社交记录
                    String socialRecordid = "";
                    if (isDordeniaCloudType) {
                        socialRecordid = addSocialRecordByDordeniaCloud();
                    } else {
                        socialRecordid = addSocialRecordByEmail();
                    }

                    addShareRecord(socialRecordid);
                    addUsageRecordToContact(isDordeniaCloudType);
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }

            shareComplete();
        }

        private boolean shareByDordeniaCloud() throws JSONException {
            List<String> infoIds = model.getTimecardIds();
            infoSnippets.clear();
            StringBuilder successTitle = new StringBuilder();
            StringBuilder failTitle = new StringBuilder();

            DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
            //接收者
            List<OContactItem> contacts = model.getListContact();
            JSONObject receiverObj = CloudUtils.getCloudAddressFromContactItem(contacts);
            String shareNote = model.getShareNote();

            for (String id : infoIds) {
                TimeCard tis = TimeFlowServiceUtils.getTimeCardById(id);
                TransMessage message = null;
                StringBuilder title = new StringBuilder();
                String sendRet = null;

                // Once the stop flag is set, no message is built for the remaining cards, so each
                // of them lands in the fail list.
                if (!model.isStopShareThread()) {
                    if (canShareByTimeFlow(tis)) {
                        message = buildTFMessage(tis, cloudUser, receiverObj, shareNote, title);

                        if (message != null) {
                            sendRet = CloudUtils.sendTransMessage(message);
                        }
                    } else {
                        List<String> tempFilePaths = new ArrayList<>();
                        message = buildExpMessage(tis, receiverObj, shareNote, tempFilePaths);
                        if (message != null) {
                            title.append(message.getSubject());

                            sendRet = CloudUtils.sendTransMessage(message);
                            if (!tempFilePaths.isEmpty()) {
                                for (String filepath : tempFilePaths) {
                                    FileUtils.deleteFile(new File(filepath));
                                }
                            }
                        }
                    }
                }

                if (sendRet != null && !sendRet.isEmpty()) {
                    model.getSucList().add(tis);
                    if (tis.getType() == 5) {
                        successTitle.append(title).append(",");
                    } else {
                        successTitle.append(tis.getTitle()).append(",");
                    }
                    logger.info("share by cloud success : " + sendRet);
                } else {
                    model.getFailList().add(tis);
                    if (tis.getType() == 5) {
                        failTitle.append(title).append(",");
                    } else {
                        failTitle.append(tis.getTitle()).append(",");
                    }
                    logger.error("share by cloud failed : " + sendRet);
                }
            }

            // Reset here so the next job does not start already stopped.
            if (model.isStopShareThread())
                model.setStopShareThread(false);

            if (successTitle.length() > 0) {
                // Removes the trailing separator, e.g. "A,B," becomes "A,B".
                successTitle.deleteCharAt(successTitle.length() - 1);
                model.setSharedSucTip(successTitle.toString());
            }

            if (failTitle.length() > 0) {
                failTitle.deleteCharAt(failTitle.length() - 1);
                model.setSharedFailTip(failTitle.toString());
            }

            // True when at least one card succeeded, so a partly failed share still writes
            // records.
            return successTitle.length() > 0;
        }

        private boolean canShareByTimeFlow(TimeCard card) {
            if (!TimeFlowUtil.isTodo(card.getInfocat()) && !TimeFlowUtil.isMemoDay(card.getInfocat())) {
                return false;
            }
            return true;
        }

        /**
         * Returns null, so the card fails, only when getBody does. Type 5 adds lesson attachments
         * and uses message version 0.2; types 3 and 1 add attachments only when images are
         * attached; the rest use 0.1.
         */
        private TransMessage buildTFMessage(TimeCard tis, DordeniaCloudUser cloudUser, JSONObject receiverObj,
                                             String shareNote, StringBuilder title) throws JSONException {
            TransMessage message = new TransMessage();
            message.setSubject(tis.getTitle());

            message.setChannel("timeflow");
            //发送者
            message.setSenderId(cloudUser.getUserId());
            JSONObject senderObj = new JSONObject();
            senderObj.put(cloudUser.getUserId(), cloudUser.getFullName());
            message.setSender(senderObj);

            // Receiver id and name come from the "id" and "name" entries built from the contact
            // list once per run.
            message.setReceiverId(receiverObj.optString("id"));
            message.setReceiver(receiverObj.optJSONObject("name"));

            JSONObject body = getBody(tis, title);

            if (body == null) {
                return null;
            }

            message.setBody(body);
            message.setDescription(shareNote);
            if (tis.getType() == 5) {
                // getBody has just cached this snippet, so the lookup by the card's info id finds
                // it.
                message.setAttachments(InfoShareUtils.getShareAttachments(infoSnippets.get(tis.getIsid()), cloudUser));
                message.setMsgVersion("0.2");
            } else if ((tis.getType() == 3 || tis.getType() == 1) && model.isIsAttachImage()) {
                message.setAttachments(InfoShareUtils.getShareAttachmentsByTF(infoSnippets.get(tis.getIsid()), cloudUser));
                message.setMsgVersion("0.1");
            } else {
                message.setMsgVersion("0.1");
            }
            // 条件判断，是否可以收到协同应用消息
            Integer pushType = null;
            if (tis.getType() == 3) {
                //待办协同消息
                pushType = 3;
            } else if (tis.getType() == 1) {
                //备忘日协同消息
                pushType = 5;
            } else if (tis.getType() == 5) {
                //课表协同消息
                pushType = 6;
            }
            // Card types with no mapping send no extra block.
            if (pushType != null) {
                JSONObject ext = new JSONObject();
                JSONObject ts = new JSONObject();
                ext.put("push", ts);
                ts.put("type", pushType);
                message.setExtra(ext);
            }
            return message;
        }

        /**
         * The callee fills tempFilePathList with the files it writes; shareByDordeniaCloud deletes
         * them after sending.
         */
        private TransMessage buildExpMessage(TimeCard tis, JSONObject receiverObj, String shareNote, List<String> tempFilePathList) {
            String infoid = tis.getIsid();
            StringBuilder receiverId = new StringBuilder(receiverObj.optString("id"));
            JSONObject receiver = receiverObj.optJSONObject("name");
            return InfoDataTransUtil.getInfoShareMsgByDordeniaCloud(infoid, receiver, receiverId, shareNote, tempFilePathList);
        }

        /**
         * Exports every distinct snippet to a file, then sends one mail for all cards.
         */
        private boolean shareByEmail() throws JSONException {
            boolean shareRet = false;

            logger.info("Export Info to local...");
            boolean exportInfoToLocal = exportInfoToLocal();
            logger.info("Completed export Info to local");

            if (!exportInfoToLocal) {
                // timeCardList holds only the cards reached before the export stopped, so later
                // cards land in neither result list.
                model.getFailList().addAll(timeCardList);
                return shareRet;
            }

            shareRet = sendMsg();

            return shareRet;
        }

        /**
         * Builds one mail payload from the collected lists and sends it. Every card then succeeds
         * or fails together. An exception returns false without touching either result list.
         */
        private boolean sendMsg() {
            try {
                logger.info("Start Append Mail Msg Content...");

                JSONObject mailData = new JSONObject();
                // Kept on the job so addSocialRecordByEmail can reuse the local title.
                emailData = mailData;
                String loginname = PipsUserManageService.getInstance().getCurrentUser().getFullName();
                String contacts = CloudUtils.getEmailAddressFromContactItem(model.getListContact());
                mailData.put("destpersonname", contacts);

                StringBuilder title = new StringBuilder();
                if (!emailTitleList.isEmpty()) {
                    for (int j = 0; j < emailTitleList.size(); j++) {
                        title.append(emailTitleList.get(j));
                        if (j != emailTitleList.size() - 1) {
                            title.append("，");
                        }
                    }
                }

                // E.g. login "Ann" with titles A and B gives Ann, a full-width colon, then A and B
                // joined by a full-width comma.
                String localTitle = loginname + "：" + title;
                mailData.put("localtitle", localTitle);

                title = new StringBuilder();
                if (!emailContentList.isEmpty()) {
                    for (int j = 0; j < emailContentList.size(); j++) {
                        title.append(emailContentList.get(j));
                        if (j != emailContentList.size() - 1) {
                            title.append("，");
                        }
                    }
                }

                StringBuilder content = new StringBuilder();
                // The joined content names become the second argument of the localized mail body;
                // a non-empty note follows after a blank line.
                content.append(String.format(adapterUtil.getLocalString("TimeFlow_ShareModel_MailContent"), loginname, title.toString()));
                String shareNote = model.getShareNote();
                if (shareNote != null && !shareNote.isEmpty()) {
                    content.append(System.getProperty("line.separator"));
                    content.append(System.getProperty("line.separator"));
                    content.append(shareNote);
                }
                mailData.put("dcontent", content.toString());

                if (!emailAttachPathList.isEmpty()) {
                    // The path list is copied, while the path-to-id map is handed over as is.
                    mailData.put("filelist", new ArrayList<>(emailAttachPathList));
                    mailData.put("filetoinfomap", filePathToInfoIdMap);
                }

                // Joined with a plain comma for the success or fail tip, unlike the full-width
                // comma in the mail title.
                StringBuilder titles = new StringBuilder();
                if (!emailTitleList.isEmpty()) {
                    for (int j = 0; j < emailTitleList.size(); j++) {
                        titles.append(emailTitleList.get(j));
                        if (j != emailTitleList.size() - 1) {
                            titles.append(",");
                        }
                    }
                }

                logger.info("Begin ShareInfo by service:OISEditorProcessor.shareInfoSnippet");
                boolean bRet = false;
                // A stop request skips the send, so every card counts as failed, and clears the
                // flag for the next job.
                if (!model.isStopShareThread()) {
                    bRet = OISEditorProcessor.shareInfoSnippet(mailData);
                } else {
                    model.setStopShareThread(false);
                }

                if (bRet) {
                    model.getSucList().addAll(timeCardList);
                    model.setSharedSucTip(titles.toString());
                } else {
                    model.getFailList().addAll(timeCardList);
                    model.setSharedFailTip(titles.toString());
                }

                return bRet;
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
                return false;
            }
        }

        /**
         * Cards that share a snippet add it only once to the title, attachment and order lists,
         * but every card is added to timeCardList. Each export gets its own "is<millis>" folder
         * under TEMP_DIR. Returns false as soon as a snippet cannot be loaded or exported.
         */
        private boolean exportInfoToLocal() {
            // Only the snippet cache is reset; the other lists are empty because each job object
            // runs once.
            infoSnippets.clear();

            List<String> timecardIds = model.getTimecardIds();
            if (timecardIds != null) {
                for (String id : timecardIds) {
                    TimeCard tis = TimeFlowServiceUtils.getTimeCardById(id);
                    timeCardList.add(tis);

                    String isid = tis.getIsid();

                    logger.info("start export the " + isid + " info...");
                    InfoSnippet infoSnippet = null;
                    // A repeated snippet id adds the card to timeCardList but is not exported
                    // again.
                    if (!infoSnippets.containsKey(isid)) {
                        infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);
                        if (infoSnippet == null)
                            return false;

                        infoSnippets.put(isid, infoSnippet);
                        mailSharedOrder.add(isid);
                        // The same helper builds both names, with false for the title list and
                        // true for the content list.
                        emailTitleList.add(OISEditorTool.createIsFileName(infoSnippet, false));
                        emailContentList.add(OISEditorTool.createIsFileName(infoSnippet, true));

                        StringBuilder fullPath = new StringBuilder();
                        String fileName = OISEditorTool.createExportFileName(infoSnippet, true);

                        fullPath.append(TEMP_DIR);
                        fullPath.append("is");
                        // The current time in milliseconds names the folder, giving each export
                        // its own directory under TEMP_DIR.
                        fullPath.append(String.valueOf(System.currentTimeMillis()));
                        fullPath.append(File.separator);

                        File tempFile = new File(fullPath.toString());
                        if (!tempFile.exists()) {
                            tempFile.mkdirs();
                        }

                        fullPath.append(fileName);
                        String fullPathStr = fullPath.toString();
                        // The path is recorded before the export runs; a failed export returns
                        // false right after, so sendMsg is never reached.
                        emailAttachPathList.add(fullPathStr);
                        filePathToInfoIdMap.put(fullPathStr, infoSnippet.getId());

                        // Email channel and the default account are set on the loaded snippet just
                        // before it is passed to exportInfoSnippet.
                        infoSnippet.setDeliveryChannelType(ChannelType.EMAIL);
                        infoSnippet.setDeliveryChannelAccount(OISEditorProcessor.getDefaultEMailAccount());

                        // A null result counts as failure, as does false.
                        if (!Boolean.TRUE.equals(OISEditorProcessor.exportInfoSnippet(infoSnippet, fullPathStr)))
                            return false;
                        logger.info("completed export the " + isid + " info");
                    }
                }
            }

            return true;
        }

        /**
         * Writes one share record per snippet id in the chosen order list and links each record to
         * the social record when that id is non-empty. Any exception is logged and stops the
         * remaining records.
         */
        private void addShareRecord(String socialRecordId) {
            try {
                //分享人
                String contacts = CloudUtils.getEmailAddressFromContactItem(model.getListContact());
                List<String> orderList = null;
                // Cloud shares list only ids added by getBody, so cards sent through
                // buildExpMessage get no share record here.
                if (isDordeniaCloudType) {
                    orderList = cloudSharedOrder;
                    contacts = CloudUtils.getSharePersonCloudAddressFromContactItem(model.getListContact());
                } else {
                    orderList = mailSharedOrder;
                    contacts = CloudUtils.getEmailAddressFromContactItem(model.getListContact());
                }

                if (orderList != null) {
                    for (String infoId : orderList) {
                        InfoSnippet infoSnippet = infoSnippets.get(infoId);
                        if (infoSnippet == null)
                            continue;
                        ShareRecord record = new ShareRecord();

                        record.setPersonname(contacts);
                        record.setLabeltime(new Date());
                        if (isDordeniaCloudType) {
                            record.setSharechannel(adapterUtil.getLocalString("TimeFlow_ShareModel_ShareRecord_DordeniaCloud"));
                        } else {
                            record.setSharechannel(adapterUtil.getLocalString("TimeFlow_ShareModel_ShareRecord_Channel"));
                        }
                        // Each of these three properties is copied only when present, and is cast
                        // to String.
                        if (infoSnippet.getProperty().get("applyevent") != null)
                            record.setApplyevent((String) infoSnippet.getProperty().get("applyevent"));
                        if (infoSnippet.getProperty().get("applyproc") != null)
                            record.setApplyproc((String) infoSnippet.getProperty().get("applyproc"));
                        if (infoSnippet.getProperty().get("destorganization") != null)
                            record.setDestorganization((String) infoSnippet.getProperty().get("destorganization"));
                        record.setShareFormat(0);

                        // 添加分享记录
                        OISEditorProcessor.addIsShareRecord(infoSnippet.getId(), record);
                        if (socialRecordId != null && !socialRecordId.isEmpty()) {
                            SocialRecordManager.getInstance().addPrimarySlaveryRelation(socialRecordId, infoId);
                        }
                    }
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }


        }

        /**
         * Adds a use record under each contact's info id, marked cloud or email by the flag.
         * Contacts with an empty contact id are skipped silently; a missing info id is logged.
         */
        private void addUsageRecordToContact(boolean isCloudShare) {
            String cydowuser = PipsUserManageService.getInstance().getCurrentUser().getFullName();
            List<OContactItem> listContact = model.getListContact();

            for (int i = 0; i < listContact.size(); i++) {
                String infoId = null;
                OContactItem contactItem = listContact.get(i);
                if (contactItem.getContactId() == null || contactItem.getContactId().isEmpty()) {
                    continue;
                }

                if (contactItem.getContact() != null) {
                    infoId = contactItem.getContact().getInfoId();
                }

                if (infoId != null && !infoId.isEmpty()) {
                    UseRecord userecord = new UseRecord();
                    userecord.setDestpersonname(cydowuser);

                    if (isCloudShare) {
                        userecord.setSyscall(SysCallType.SYSTEM_2_CLOUD_SHARE_INFO);
                    } else {
                        userecord.setSyscall(SysCallType.SYSTEM_1_EMAIL_SHARE_INFO);
                    }
                    userecord.setLabeltime(new Date());
                    userecord.setUseFormat(0);
                    OISEditorProcessor.addIsLocalRecord(infoId, userecord);
                } else {
                    logger.error("add usagerecord to contact " + contactItem.getContact() + " failed,infoId is " + infoId);
                }
            }
        }

        /**
         * run calls this only after a true result, which needs at least one success, so the first
         * entry of the success list exists. A suffix is appended when more than one card
         * succeeded.
         */
        private String addSocialRecordByDordeniaCloud() {
            StringBuilder localtitle = new StringBuilder(String.format(adapterUtil.getGlobalString("SocialRecord_ShareByCloud_Title"), model.getSucList().get(0).getTitle()));
            if (model.getSucList().size() > 1) {
                localtitle.append(adapterUtil.getGlobalString("SocialRecord_ShareByCloud_TitleAppend"));
            }

            return SocialRecordManager.getInstance().createSocialRecordInfo(
                    localtitle.toString(), SocialRecordEventType.SHARE_INFO, null, model.getListContact(), "", "");
        }

        /**
         * emailData was set by sendMsg, which ran because the email share returned true.
         */
        private String addSocialRecordByEmail() {
            String emailTitle = emailData.optString("localtitle");
            StringBuilder localtitle = new StringBuilder(String.format(adapterUtil.getGlobalString("SocialRecord_ShareByEmail_Title"), emailTitle));

            return SocialRecordManager.getInstance().createSocialRecordInfo(
                    localtitle.toString(), SocialRecordEventType.EMAIL, null, model.getListContact(), "", "");
        }

        /**
         * Caches the snippet, records its id in cloudSharedOrder, and builds the body for types 3,
         * 1 and 5. A null card or missing snippet yields an empty body, not null. Null is returned
         * only for other card types.
         */
        private JSONObject getBody(TimeCard tis, StringBuilder title) throws JSONException {
            JSONObject retBody = new JSONObject();

            JSONObject data = new JSONObject();
            InfoSnippet info = null;
            if (tis != null) {
                //info不存在则获取并缓存,防止重复获取
                if (!infoSnippets.containsKey(tis.getIsid())) {
                    info = OISEditorProcessor.getInfoSnippet(tis.getIsid(), "", false);
                    if (info != null) {
                        infoSnippets.put(tis.getIsid(), info);
                    }
                } else {
                    info = infoSnippets.get(tis.getIsid());
                }

                if (info != null) {
                    cloudSharedOrder.add(tis.getIsid());
                    MainStruct mainstruct = info.getMainstruct();

                    if (tis.getType() == 3 || tis.getType() == 1) {
                        // The first parent id of the snippet's node becomes the "type" field sent
                        // with the card.
                        Percnode pcnode = OISEditorProcessor.getPercNode("", info.getNodeid(), false, false);
                        List<String> idList = pcnode.getParentIdList();
                        String type = idList.get(0);

                        // escape quotes inside the SQL string literal
                        String pipsid = tis.getPipsid() == null ? null : tis.getPipsid().replace("'", "''");
                        // With a null pipsid the condition holds the literal text null in quotes.
                        // The first main card found supplies the "id" sent, not this card's own
                        // id.
                        List<TimeCard> mainCard = TimeFlowServiceUtils.getTimeCardByCondition("pipsid = '" + pipsid + "' and ismaincard = 1");
                        String id = mainCard.get(0).getId();

                        if (tis.getCreateTime() != null){
                            // All times in the body are sent as epoch milliseconds.
                            data.put("createtime", tis.getCreateTime().getTime());
                        }
                        if (tis.getUpdateTime() != null){
                            data.put("updatetime", tis.getUpdateTime().getTime());
                        }
                        if (tis.getType() == 1) {
                            data.put("id", id);
                            data.put("type", type);
                            data.put("localtitle", tis.getTitle());
                            data.put("calendartype", tis.getCalendarType());
                            data.put("comment", mainstruct.get("note"));

                            Object commemortimeObj = mainstruct.get("commemortime");
                            if (commemortimeObj != null) {
                                // The stored value is cast straight to Date.
                                Date commemortime = (Date) commemortimeObj;
                                data.put("commemortime", commemortime.getTime());
                            }

                            data.put("remindtime", mainstruct.get("beforetimelen"));
                            data.put("affipersonal", mainstruct.get("affipersonal"));
                            data.put("destpersonname", mainstruct.get("destpersonname"));
                            data.put("eventname", mainstruct.get("eventname"));
                            data.put("procname", mainstruct.get("procname"));

                            Object createdtimeObj = mainstruct.get("labeltime");
                            if (createdtimeObj != null) {
                                Date createdtime = (Date) createdtimeObj;
                                data.put("createdtime", createdtime.getTime());
                            }

                        } else {
                            data.put("id", id);
                            data.put("type", type);
                            // Only this one parent type also sends procname.
                            if (type.equals("1256")) {
                                data.put("procname", mainstruct.get("procname"));
                            }
                            data.put("title", tis.getTitle());
                            data.put("start", tis.getStart().getTime());
                            data.put("starttimetype", tis.getStartTimeType());
                            data.put("end", tis.getEnd().getTime());
                            data.put("endtimetype", tis.getEndTimeType());
                            data.put("endremindtime", tis.getAfterTimeLen());

                            data.put("createby", mainstruct.get("affipersonal"));
                            data.put("destpersonname", mainstruct.get("destpersonname"));
                            data.put("connectby", mainstruct.get("labelpersonname"));
                            data.put("connectphone", mainstruct.get("phoneno"));
                            data.put("remindtime", mainstruct.get("beforetimelen"));
                            data.put("location", tis.getAddress());
                            data.put("comment", mainstruct.get("note"));

                            //cycle
                            if (mainstruct.get("cycle_type") != null) {
                                JSONObject cycle = new JSONObject();

                                String cycleType = (String) mainstruct.get("cycle_type");
                                Date cycleendtime = (Date) mainstruct.get("cycle_endtime");

                                int cType = 0;
                                if (mainstruct.get("cycle_unit") != null) {
                                    cType = Integer.parseInt(mainstruct.get("cycle_unit").toString());
                                }
                                int cFrequency = 0;
                                if (mainstruct.get("cycle_frequency") != null) {
                                    cFrequency = Integer.parseInt(mainstruct.get("cycle_frequency").toString());
                                }

                                // "id" or "id-selection": e.g. "5-2" gives cycleid 5 and selection
                                // "2", and "4" gives cycleid 4 with no selection. Three or more
                                // parts leave cycleid 0.
                                String[] cycleTypeArr = cycleType.split("-");
                                int cycleid = 0;
                                String selection = null;
                                if (cycleTypeArr.length == 1) {
                                    cycleid = new Integer(cycleTypeArr[0]);
                                } else if (cycleTypeArr.length == 2) {
                                    cycleid = new Integer(cycleTypeArr[0]);
                                    selection = cycleTypeArr[1];
                                }

                                cycle.put("cycleid", cycleid);

                                // Cycle id 11 sends unit, frequency and selection; others send a
                                // cycletype only when a selection exists.
                                if (cycleid == 11) {
                                    JSONObject subJson = new JSONObject();
                                    subJson.put("type", cType);
                                    subJson.put("frequency", cFrequency);
                                    subJson.put("selection", selection);

                                    cycle.put("cycletype", subJson);
                                } else if (selection != null && !selection.isEmpty()) {
                                    JSONObject subJson = new JSONObject();
                                    subJson.put("selection", selection);

                                    cycle.put("cycletype", subJson);
                                }

                                // 0 stands in the body when no cycle end is stored.
                                if (cycleendtime != null)
                                    cycle.put("cycleendtime", cycleendtime.getTime());
                                else
                                    cycle.put("cycleendtime", 0);

                                data.put("cycle", cycle);
                            } else {
                                // Cards with no stored cycle send cycle id 1 with end time 0.
                                JSONObject cycle = new JSONObject();
                                cycle.put("cycleid", 1);
                                cycle.put("cycleendtime", 0);
                                data.put("cycle", cycle);
                            }
                        }

                        String userId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
                        // The card's own origin string wins; otherwise the origin is an object
                        // holding the current cloud user id.
                        if (tis.getOrigin() != null && tis.getOrigin().length() > 0) {
                            //origin
                            data.put("origin", tis.getOrigin());
                        } else {
                            JSONObject origin = new JSONObject();
                            origin.put("userid", userId);

                            data.put("origin", origin);
                        }

                        JSONObject presrc = new JSONObject();
                        presrc.put("way", model.getJoinWay());
                        presrc.put("userid", userId);

                        data.put("presrc", presrc);

                        //扩展字段数组
                        if (tis.getMoreFields() != null && tis.getMoreFields().length() > 0) {
                            data.put("morefields", tis.getMoreFields());
                        }

                        //body

                        retBody = ShareVersionHandler.handleSendData(data);

                        retBody.put("action", "share");
                        retBody.put("transcode", "1");
                        // State 2 when images are attached, 1 without.
                        if (model.isIsAttachImage()) {
                            retBody.put("datastructurestate", 2);
                        } else {
                            retBody.put("datastructurestate", 1);
                        }

                        retBody.put("data", data);

                        JSONArray exportInfoPersons = InfoDataTransUtil.getExportInfoPersons(info.getPersons());
                        // Persons and travel records are added only when their export helpers
                        // return non-null.
                        if (exportInfoPersons != null) {
                            retBody.put("persons", exportInfoPersons);
                        }

                        JSONArray exportTravelRecords = InfoDataTransUtil.getExportTravelRecords(info.getTravelrecords(), ChannelType.CYDOWCLOUD, userId);
                        if (exportTravelRecords != null) {
                            retBody.put("travelrecord", exportTravelRecords);
                        }


                    } else if (tis.getType() == 5) {//课表
                        // The lesson's local title is written into the caller's title builder,
                        // which shareByDordeniaCloud uses as this card's success or fail title.
                        title.append((String) info.getMainstruct().get("localtitle"));
                        data.append(InfoShareUtils.getLessonInfoShareView(info));

                        retBody = ShareVersionHandler.handleSendData(data);
                        retBody.put("action", "share");
                        retBody.put("transcode", "1");
                        retBody.put("data", data);
                        retBody.put("typedispname", adapterUtil.getLocalString("TimeFlow_Share_Lesson_TypeDispname"));
                    } else {
                        // Other card types give null, so buildTFMessage builds no message and the
                        // card fails.
                        return null;
                    }
                }
            }

            return retBody;
        }
    }
}
