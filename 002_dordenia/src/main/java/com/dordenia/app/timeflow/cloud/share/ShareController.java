/*
 * Shares the selected time-flow cards either as cloud channel messages or as an email with
 * exported attachments. startShare checks the selection and the network, then opens the share-type
 * dialog; actionPerformed routes each button command through checks for the chosen type, opens the
 * share form, and on confirmation hands a ShareJob to the fixed thread pool. The job sends one
 * cloud message per card, or exports each distinct snippet to a temp file and sends one mail; on
 * success it writes share records to the snippets and usage records to the contacts. ShareModel
 * carries the card ids, contacts, note, chosen type and status message, and gets event code -1
 * when work starts and 1 when the job ends, whatever the outcome.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Acts as the button listener for both dialogs it creates, telling them apart by action command,
 * so every button wired here must get one of the four commands handled in actionPerformed.
 */
public class ShareController implements ActionListener {
    private Logger logger = OriLog.getLogger(this.getClass());
    /**
     * Shared with ShareJob, which reads card ids, contacts and note from whatever model is set
     * when run executes, but takes the share type from the model when the job is constructed.
     */
    private ShareModel model;
    private ChooseShareTypeFrame chooseShareTypeFrame;
    private SharePanel page;
    private ShareFrame shareFrame;
    /**
     * Parent frame that every dialog opened here locks onto and copies its frame class and icon
     * from; setLockingFrame must be called before startShare reaches its second branch, or those
     * calls fail.
     */
    private OBaseFrame lockingFrame;
    private UIAdapterUtil adapterUtil = UIAdapterUtil
            .getInstance();
    /**
     * Resolves each card id to its TimeFlowIS, both for the support check and inside ShareJob.
     */
    private TimeFlowBusiness timeFlowBusiness;

    public ShareController() {
        this.model = new ShareModel();
        timeFlowBusiness = TimeFlowBusiness.getInstance();
    }

    /**
     * An empty or null id list only shows a warning; otherwise the network is checked before any
     * dialog is built, so offline users never reach the type choice.
     */
    public void startShare() {
        //如果没有选中信息卡片
        if (this.model.getTimecardIds() == null
                || this.model.getTimecardIds().isEmpty()) {
            showAlertFrame(
                    this.adapterUtil
                            .getLocalString("TimeFlow_Share_Tip_NoCard"),
                    OConfirmFrame.ConfirmType.WARN);
            //如果没有联网
        } else {
            boolean connect = NetWorkUtils.isInternetReachable();
            if (!connect) {
                showAlertFrame(
                        this.adapterUtil
                                .getLocalString("TimeFlow_Cloud_NetWork_Failed"),
                        OConfirmFrame.ConfirmType.INFORMATION);
                return;
            }
            // 选择分享方式弹出框
            this.chooseShareTypeFrame = new ChooseShareTypeFrame(
                    this.adapterUtil
                            .getLocalString("TimeFlow_Share_Type_ChooseType"),
                    this.adapterUtil
                            .getLocalString("TimeFlow_Share_Type_ChooseTypeTip"));
            // The type dialog is created anew on each call, and its Yes button is the only one
            // wired to this listener, sending ChooseShareType.
            chooseShareTypeFrame.setFrameClass(this.lockingFrame
                    .getFrameClass());
            chooseShareTypeFrame.setFrameIcon(this.lockingFrame.getFrameIcon());
            chooseShareTypeFrame.getBtnYes().setActionCommand("ChooseShareType");
            chooseShareTypeFrame.getBtnYes().addActionListener(this);
            chooseShareTypeFrame.open();
            chooseShareTypeFrame.lockFrame(this.lockingFrame);
        }
    }

    /**
     * Returns true only if every card is either tagged "[2005]" in its infocat, or is of TYPE 1
     * and tagged "[2003]"; it stops at the first card that fails. For cards A("[2005]"), B(TYPE 2,
     * "[2003]") it returns false at B. An empty list returns true.
     */
    private boolean isSupportSharedByCloud(List<String> ids) {
        boolean flag = true;
        for (String id : ids) {
            TimeFlowIS tfNode = this.timeFlowBusiness.getTimeFlowByID(id);
            if (tfNode.getInfocat().contains("[2005]")
                    || (tfNode.getTYPE() == 1
                    && tfNode
                    .getInfocat().contains("[2003]"))) {
                flag = true;
            } else
                flag = false;

            if (!flag)
                return flag;
        }
        return flag;
    }

    /**
     * 弹出没有CYDOWCLOUD信息的弹出框
     */
    public static void showNoCloudIdAlert(OBaseFrame lockFrame) {
        // Opens the missing-cloud-account alert and locks it onto the given frame; the cloud
        // branch of actionPerformed uses the CloudUtils method of the same name instead.
        CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
        alertFrame.open();
        alertFrame.lockFrame(lockFrame);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // ChooseShareType runs the type-specific checks and, if they pass, opens the share form;
        // each failing check shows its own alert and returns with the type dialog left open.
        if (e.getActionCommand().equals("ChooseShareType")) {
            boolean canShare = false;
            boolean shareType = this.chooseShareTypeFrame.isDordeniaCloudType();
            if (shareType) {
                canShare = true;
                // 如果是cydowCloud分享，检测APP是否支持分享
                boolean isSupport = this.isSupportSharedByCloud(this.model.getTimecardIds());
                if (!isSupport) {
                    this.showAlertFrame(
                            this.adapterUtil
                                    .getLocalString("TimeFlow_Search_Unsupport_Share_Tip"),
                            OConfirmFrame.ConfirmType.WARN);
                    return;
                }

                // 如果是cydowCloud分享，检测cydowCloud账户是否存在
                DordeniaCloudUser cloudUser = CloudUserManageService.getInstance()
                        .getCurrentUser();
                if (cloudUser == null) {
                    canShare = false;
                }
                // The alert locks onto the type dialog rather than the locking frame, so the user
                // returns to the choice after closing it.
                if (!canShare) {
                    CloudUtils
                            .showNoCloudIdAlert(this.chooseShareTypeFrame);
                    return;
                }
            } else {
                // 如果是邮件分享，检测是否开通了默认邮箱
                canShare = OISEditorProcessor.hasDefaultEMailAccount();
                if (!canShare) {
                    OConfirmFrame alertFrame = new OConfirmFrame(
                            this.adapterUtil
                                    .getLocalString("TimeFlow_Share_AlertTitle"),
                            "TimeFlowFrame",
                            this.adapterUtil
                                    .getLocalString("TimeFlow_Share_Tip_NoDefaultEmail"),
                            OConfirmFrame.ConfirmType.INFORMATION,
                            new boolean[]{true, false, true}) {
                        // OK asks the OriSetting app to select the channel setting page in its
                        // left menu; the frame is shown with the boolean array controlling which
                        // buttons appear.
                        @Override
                        public void btnOkClick() {
                            HashMap<String, Object> msg = new HashMap<String, Object>();
                            msg.put("itemid", "OriChannel.ChannelSettingPage");
                            OAppManager.getInstance().execAction("OriSetting",
                                    "selectLeftMenuItem",
                                    new Object[]{msg}, true);
                        }
                    };
                    alertFrame.getMsg()
                            .setFont(
                                    this.adapterUtil
                                            .getLocalFont("INFORMATION_FONT"));
                    alertFrame.getBtnYes().setText(
                            this.adapterUtil.getLocalString(
                                    "TimeFlow_Share_Btn_AddEmail"));
                    alertFrame.getBtnClose().setText(
                            this.adapterUtil.getLocalString(
                                    "TimeFlow_Share_Btn_Cancel"));
                    alertFrame.open();
                    alertFrame.lockFrame(this.chooseShareTypeFrame);
                    return;
                }
            }
            // Reached only when the checks above passed, since each failure returns early.
            if (canShare) {
                this.chooseShareTypeFrame.close();
                // The chosen type is stored on the model because ShareJob reads it once when the
                // job is created.
                this.model.setIsDordeniaCloudType(shareType);
                // A new ShareFrame is built each time, so listeners are never added twice to the
                // same buttons.
                this.shareFrame = new ShareFrame(this.model);
                this.shareFrame.setFrameClass(this.lockingFrame
                        .getFrameClass());
                this.shareFrame
                        .setFrameIcon(this.lockingFrame.getFrameIcon());
                // Keeps the form panel that DoShare later validates through shareFrame.
                this.setPage(this.shareFrame.getSharePanel());
                this.shareFrame.getBtnOk().setActionCommand("GoChooseShareType");
                this.shareFrame.getBtnCancel().setActionCommand("DoShare");
                this.shareFrame.getBtnClose().setActionCommand(
                        "CloseShareFrame");
                this.shareFrame.getBtnOk().addActionListener(this);// 返回选择分享类型框
                this.shareFrame.getBtnCancel().addActionListener(this);// 开始分享
                this.shareFrame.getBtnClose().addActionListener(this);// 取消分享
                this.shareFrame.open();
                this.shareFrame.lockFrame(this.lockingFrame);
            }
        } else if (e.getActionCommand().equals("GoChooseShareType")) {
            // Reopens the same type dialog instance, keeping its earlier choice and its single
            // listener.
            this.shareFrame.close();
            this.chooseShareTypeFrame.open();
            this.chooseShareTypeFrame.lockFrame(this.lockingFrame);
        } else if (e.getActionCommand().equals("DoShare")) {
            // The panel's getValue result gates the job, so invalid form input starts nothing and
            // sends no model event.
            if (this.shareFrame.getSharePanel().getValue()) {
                this.model.setReturnmsg(this.adapterUtil
                        .getLocalString("TimeFlow_Share_Tip_Waiting"));
                // Event code -1 tells model listeners the share has started, after the waiting
                // text is set so they can show it.
                this.model.fireShareModelChanged(new ShareModelChangeEvent(
                        -1, this));
                // Runs the share off the event thread; the job's field initializer captures the
                // share type here, at construction.
                FixedThreadPool.getInstance().execute(new ShareJob());
            }
        } else if (e.getActionCommand().equals("CloseShareFrame")) {
            this.shareFrame.close();
        }
    }

    /**
     * Called from the pool thread at the end of every ShareJob, success or failure, firing code 1
     * so listeners can end the waiting state.
     */
    public void shareComplete() {
        this.model.fireShareModelChanged(new ShareModelChangeEvent(
                1, this));
    }

    /**
     * One job per DoShare click, so its lists start empty; shareBy methods fill them and
     * addShareRecord reads them afterwards.
     */
    class ShareJob implements Runnable {
        /**
         * One entry per distinct exported snippet, joined into the mail title by sendMsg.
         */
        private List<String> emailTitleList = new ArrayList<String>();

        /**
         * Export file paths in the same order as the titles, joined into the attachment field.
         */
        private List<String> emailAttachPathList = new ArrayList<String>();

        /**
         * Snippets keyed by ISID, filled during sending and reused by addShareRecord, so records
         * are written only for snippets found here.
         */
        private Map<String, InfoSnippet> infoSnippets = new HashMap<String, InfoSnippet>();

        /**
         * ISIDs exported for mail, in export order; each appears once because export skips ids
         * already in infoSnippets.
         */
        private List<String> mailSharedOrder = new ArrayList<String>();

        /**
         * ISIDs added by getBody for every card whose snippet was found, whether or not that
         * card's message sent.
         */
        private List<String> cloudSharedOrder = new ArrayList<String>();

        /**
         * addShareRecord reads this same field, so the record channel and order list always match
         * the sending path taken in run.
         */
        private final boolean isDordeniaCloudType = ShareController.this.model
                .isIsDordeniaCloudType();

        @Override
        public void run() {
            // The share type is read once when the job is created.
            boolean isDordeniaCloudType = this.isDordeniaCloudType;
            try {
                boolean shareRet = false;
                if (isDordeniaCloudType) {
                    shareRet = shareByDordeniaCloud();
                } else {
                    shareRet = shareByEmail();
                }
                // Records are written only when the send step reported success; exceptions from
                // any step are caught below and skip the rest.
                if (shareRet) {
                    addShareRecord();
                    addUsageRecordToContact();
                }
            } catch (Exception ex) {
                ShareController.this.logger.error(OriLog.logStack(ex));
            }
            // Outside the try so the completion event fires even after an exception.
            ShareController.this.shareComplete();
        }

        /**
         * Builds and sends one channel message per card, each with the current user as sender and
         * all selected contacts as receivers. The result is true if at least one send returned a
         * non-empty string: for three cards where only the second succeeds, it returns true.
         */
        private boolean shareByDordeniaCloud() throws JSONException {
            boolean shareRet = false;
            List<String> infoIds = ShareController.this.model.getTimecardIds();
            // 每次分享清空map
            this.infoSnippets.clear();

            // The cloud user is read again per card; a null user here throws and ends the loop,
            // since actionPerformed only checked it before the job began.
            for (String id : infoIds) {
                TimeFlowIS tis = ShareController.this.timeFlowBusiness
                        .getTimeFlowByID(id);
                String shareNote = ShareController.this.model.getShareNote();
                DordeniaCloudUser cloudUser = CloudUserManageService.getInstance()
                        .getCurrentUser();
                DordeniaChannelMessage message = new DordeniaChannelMessage();
                message.setSubject(tis.getTITLE());
                message.setChannel("timeflow");
                message.setSenderId(cloudUser.getUserId());
                JSONObject senderObj = new JSONObject();
                senderObj.put(cloudUser.getUserId(), cloudUser.getFullName());
                message.setSender(senderObj);
                List<OContactItem> contacts = ShareController.this.model
                        .getListContact();
                // All contacts share one receiver object, whose "id" string and "name" object go
                // into the message.
                JSONObject receiverObj = CloudUtils
                        .getCloudAddressFromContactItem(contacts);
                message.setReceiverId(receiverObj.optString("id"));
                message.setReceiver(receiverObj.optJSONObject("name"));
                // getBody also caches the snippet and appends the ISID to cloudSharedOrder as a
                // side effect.
                JSONObject body = getBody(tis);
                message.setBody(body);
                message.setDescription(shareNote);
                String sendRet = CloudUtils.sendCychnlMessage(message);
                // A null or empty return counts as a failed send; later cards are still tried.
                if (sendRet != null && !sendRet.isEmpty()) {
                    shareRet = true;
                    ShareController.this.logger
                            .info("share by cloud success : " + sendRet);
                } else {
                    ShareController.this.logger
                            .error("share by cloud failed : " + sendRet);
                }

                // 通知消息中心
                CloudUtils.notifyMCForShare(message, sendRet != null && !sendRet.isEmpty());
            }
            // Reflects any success in the loop, not all of them.
            return shareRet;
        }

        /**
         * Mail sending happens only when every card's snippet was found and exported; a missing
         * snippet returns false before any mail is built.
         */
        private boolean shareByEmail() throws JSONException {
            boolean shareRet = false;
            ShareController.this.logger.info("Export Info to local...");
            boolean exportInfoToLocal = exportInfoToLocal();
            ShareController.this.logger.info("Completed export Info to local");
            if (!exportInfoToLocal) {
                return false;
            }
            shareRet = sendMsg();
            return shareRet;
        }

        /**
         * Builds the mail request as JSON and passes it to shareInfoSnippet; any exception is
         * logged and gives false.
         */
        private boolean sendMsg() {
            try {
                ShareController.this.logger
                        .info("Start Append Mail Msg Content...");
                JSONObject mailData = new JSONObject();
                // The sender's display name comes from the PIPS user, not the cloud user, so email
                // sharing does not need a cloud account.
                String loginname = PipsUserManageService.getInstance()
                        .getCurrentUser().getFullName();
                String contacts = CloudUtils
                        .getEmailAddressFromContactItem(ShareController.this.model
                                .getListContact());
                mailData.put("destpersonname", contacts);
                // 邮件标题
                StringBuilder title = new StringBuilder();
                // Joins titles with a full-width comma only between entries: ["A","B","C"] gives
                // "A，B，C".
                if (!this.emailTitleList.isEmpty()) {
                    for (int j = 0; j < this.emailTitleList.size(); j++) {
                        title.append(this.emailTitleList.get(j));
                        if (j != this.emailTitleList.size() - 1) {
                            title.append("，");
                        }
                    }
                }
                // 设置本地标题
                String localTitle = loginname + "：" + title;
                // With login "Li" and title "A，B" this gives "Li：A，B", reused in the notification
                // text.
                mailData.put("localtitle", localTitle);

                // local contents
                StringBuilder content = new StringBuilder();
                // The localized template takes the login name and the joined title, in that order.
                content.append(String.format(
                        ShareController.this.adapterUtil
                                .getLocalString("TimeFlow_ShareModel_MailContent"),
                        loginname, title.toString()));
                // 本地内容=邮件内容+分享说明
                String shareNote = ShareController.this.model.getShareNote();
                // The note follows after one blank line, built from two platform line separators;
                // an empty note adds nothing.
                if (shareNote != null && !shareNote.isEmpty()) {
                    content.append(System.getProperty("line.separator"));
                    content.append(System.getProperty("line.separator"));
                    content.append(shareNote);
                }
                mailData.put("dcontent", content.toString());

                // 插入附件
                StringBuilder filepath = new StringBuilder();
                // Each path gets a trailing ";", so two files give "p1;p2;" and none gives an
                // empty string.
                if (!this.emailAttachPathList.isEmpty()) {
                    for (int j = 0; j < this.emailAttachPathList.size(); j++) {
                        filepath.append(this.emailAttachPathList.get(j));
                        filepath.append(";");
                    }
                }
                // 设置附件路径
                mailData.put("filename", filepath.toString());
                // 设置返回消息信息
                JSONObject notifyData = new JSONObject();
                // Asks for the result to be posted to the message center, with separate texts for
                // success and failure.
                boolean toMsgCenter = true;
                String notifyTitleSucc = ShareController.this.adapterUtil
                        .getLocalString("TimeFlow_ShareModel_MailTitleSucc");
                String notifyTitleError = ShareController.this.adapterUtil
                        .getLocalString("TimeFlow_ShareModel_MailTitleError");
                String notifyContentSucc = String.format(
                        ShareController.this.adapterUtil.getLocalString("TimeFlow_ShareModel_MailContentSucc"),
                        localTitle, contacts);
                String notifyContentError = String.format(
                        ShareController.this.adapterUtil
                                .getLocalString("TimeFlow_ShareModel_MailContentError"),
                        localTitle, contacts);
                notifyData.put("toMsgCenter", toMsgCenter);
                notifyData.put("notifyTitleSucc", notifyTitleSucc);
                notifyData.put("notifyTitleError", notifyTitleError);
                notifyData.put("notifyContentSucc", notifyContentSucc);
                notifyData.put("notifyContentError", notifyContentError);
                mailData.put("notifyData", notifyData);
                ShareController.this.logger
                        .info("Begin ShareInfo by service:OISEditorProcessor.shareInfoSnippet");
                // The mail service's own result becomes the share result that decides whether
                // records are written.
                return OISEditorProcessor.shareInfoSnippet(mailData);
            } catch (Exception ex) {
                ShareController.this.logger.error(OriLog.logStack(ex));
            }
            return false;
        }

        /**
         * @Title: exportInfoToLocal
         * @Description: 根据信息卡片ID获取信息卡片对应的本地信息
         * @return: boolean
         */
        private boolean exportInfoToLocal() {
            // Resets the cache so only this run's snippets are used by addShareRecord.
            this.infoSnippets.clear();
            List<String> timecardIds = ShareController.this.model
                    .getTimecardIds();
            // A null id list exports nothing and still returns true.
            if (timecardIds != null) {
                for (String id : timecardIds) {
                    TimeFlowIS tis = ShareController.this.timeFlowBusiness
                            .getTimeFlowByID(id);
                    // 获取本地信息ID
                    String isid = tis.getISID();
                    ShareController.this.logger.info("start export the " + isid
                            + " info...");
                    InfoSnippet infoSnippet = null;
                    // Cards sharing an ISID are exported once, so the mail gets one title and one
                    // attachment per snippet.
                    if (!this.infoSnippets.containsKey(isid)) {
                        // 根据信息ID获取InfoSnippet信息
                        infoSnippet = OISEditorProcessor.getInfoSnippet(isid,
                                "", false);
                        // Stops at the first missing snippet; files already exported for earlier
                        // cards stay in the temp directory.
                        if (infoSnippet == null) {
                            return false;
                        }
                        this.infoSnippets.put(isid, infoSnippet);

                        // The order, title and path lists are appended together, keeping their
                        // indexes aligned.
                        this.mailSharedOrder.add(isid);
                        // 邮件标题
                        this.emailTitleList.add(OISEditorTool
                                .createIsFileName(infoSnippet));
                        // 要导出的本地信息名
                        StringBuilder fullPath = new StringBuilder();
                        String fileName = OISEditorTool
                                .createExportFileName(infoSnippet, true);
                        // 创建文件夹
                        fullPath.append(Utils.TEMP_DIR);
                        fullPath.append("is");
                        fullPath.append(String.valueOf(System
                                .currentTimeMillis()));
                        fullPath.append(Utils.FILE_SEPARATOR);
                        File tempFile = new File(fullPath.toString());
                        // mkdir's result is not checked; a failed directory shows up when
                        // exportInfoSnippet writes the file.
                        if (!tempFile.exists()) {
                            tempFile.mkdir();
                        }
                        fullPath.append(fileName);
                        // 附件路径
                        this.emailAttachPathList.add(fullPath.toString());
                        // Exports after the path is already recorded for the attachment list.
                        OISEditorProcessor.exportInfoSnippet(infoSnippet,
                                fullPath.toString());
                        ShareController.this.logger.info("completed export the "
                                + isid + " info");
                    }
                }
            }
            return true;
        }

        /**
         * 添加分享记录
         */
        private void addShareRecord() {
            // Writes one ShareRecord per snippet in the order matching the share type; any
            // exception is logged and stops the remaining records without affecting the usage
            // records.
            try {
                String contacts = CloudUtils
                        .getEmailAddressFromContactItem(ShareController.this.model
                                .getListContact());
                // Picks the order list filled by the path that actually ran, so records follow
                // send order.
                List<String> orderList = null;
                if (this.isDordeniaCloudType) {
                    orderList = this.cloudSharedOrder;
                } else {
                    orderList = this.mailSharedOrder;
                }
                if (orderList != null) {
                    for (String infoId : orderList) {
                        InfoSnippet infoSnippet = this.infoSnippets.get(infoId);
                        if (infoSnippet == null) {
                            continue;
                        }
                        ShareRecord record = new ShareRecord();
                        // Drops the final character of the address string; an empty string throws
                        // here and the catch ends the loop.
                        record.setPersonname(contacts.substring(0,contacts.length()-1));
                        record.setLabeltime(new Date());
                        if (this.isDordeniaCloudType) {
                            record.setSharechannel(ShareController.this.adapterUtil
                                    .getLocalString("TimeFlow_ShareModel_ShareRecord_DordeniaCloud"));
                        } else {
                            record.setSharechannel(ShareController.this.adapterUtil
                                    .getLocalString("TimeFlow_ShareModel_ShareRecord_Channel"));
                        }
                        // Optional properties are copied only when present, leaving the record
                        // fields unset otherwise.
                        if (infoSnippet.getProperty().get("applyevent") != null) {
                            record.setApplyevent((String) infoSnippet
                                    .getProperty().get("applyevent"));
                        }
                        if (infoSnippet.getProperty().get("applyproc") != null) {
                            record.setApplyproc((String) infoSnippet
                                    .getProperty().get("applyproc"));
                        }
                        // 添加所属机构
                        if (infoSnippet.getProperty().get("destorganization") != null) {
                            record.setDestorganization((String) infoSnippet
                                    .getProperty().get("destorganization"));
                        }
                        // 分享类型
                        record.setShareFormat(0);

                        // The record is attached by the snippet's own id, not by the card id.
                        OISEditorProcessor.addIsShareRecord(
                                infoSnippet.getId(), record);
                    }
                }
            } catch (Exception ex) {
                ShareController.this.logger.error(OriLog.logStack(ex));
            }
        }

        /**
         * 添加引用记录
         *
         * @Title: addUsageRecordToContact
         */
        private void addUsageRecordToContact() {
            // Adds one usage record, naming the current user, to the info of every contact that
            // has both a contact id and a linked info id. Exceptions are not caught here and reach
            // run, ending the remaining contacts.
            String cydowuser = PipsUserManageService.getInstance()
                    .getCurrentUser().getFullName();
            List<OContactItem> listContact = ShareController.this.model
                    .getListContact();
            for (int i = 0; i < listContact.size(); i++) {
                String infoId = null;
                OContactItem contactItem = listContact.get(i);
                // Contacts without a contact id are skipped silently; those with one but no info
                // id are logged as errors.
                if (contactItem.getContactId() != null
                        && !contactItem.getContactId().isEmpty()) {
                    if (contactItem.getContact() != null) {
                        infoId = contactItem.getContact().getInfoId();
                    }
                    if (infoId != null && !infoId.isEmpty()) {
                        UseRecord userecord = new UseRecord();
                        userecord.setDestpersonname(cydowuser);
                        userecord.setSyscall(AssignType.SYSTEM);
                        userecord.setLabeltime(new Date());
                        userecord.setUseFormat(0);
                        OISEditorProcessor.addIsLocalRecord(infoId, userecord);
                    } else {
                        ShareController.this.logger
                                .error("add usagerecord to contact "
                                        + contactItem.getContact()
                                        + " failed,infoId is " + infoId);
                    }
                }
            }
        }

        /**
         * 将本地或者网络信息转换成json格式给云头发送信息接口做参数
         *
         * @throws JSONException
         */
        private JSONObject getBody(TimeFlowIS tis) throws JSONException {
            JSONObject retBody = new JSONObject();
            // 将本地或者网络信息转换成json格式
            JSONObject data = new JSONObject();
            InfoSnippet info = null;
            if (tis != null) {
                // Uses the cached snippet if present, otherwise queries by ISID and caches only a
                // non-null result.
                if (!this.infoSnippets.containsKey(tis.getISID())) {
                    info = getISById(tis.getISID());
                    if (info != null)
                        this.infoSnippets.put(tis.getISID(), info);
                } else {
                    info = this.infoSnippets.get(tis.getISID());
                }
                if (info != null) {

                    // Appended for every found card, so addShareRecord later records it even if
                    // its own send fails.
                    this.cloudSharedOrder.add(tis.getISID());
                    MainStruct mainstruct = info.getMainstruct();
                    // The first parent id of the snippet's node becomes the "type" sent with the
                    // data; getParentIdList must be non-empty here.
                    Percnode pcnode = OISEditorProcessor.getPercNode("", info.getNodeid(), false, false);
                    List<String> idList = pcnode.getParentIdList();
                    String type = idList.get(0);

                    // A fresh global id per message, so resending the same card gives a new id.
                    String id = DataStoreUtil.createGlobalID();
                    // TYPE 1 cards send commemoration fields with epoch-millisecond dates,
                    // skipping dates that are absent; other cards send start, end, contact and
                    // location fields.
                    if (tis.getTYPE() == 1) {
                        data.put("id", id);
                        data.put("type", type);
                        data.put("localtitle", tis.getTITLE());
                        data.put("calendartype", tis.getCalendarType());
                        Object commemortimeObj = mainstruct.get("commemortime");
                        if (commemortimeObj != null) {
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
                        // Only type "1256" also carries procname.
                        if (type.equals("1256")) {
                            data.put("procname", mainstruct.get("procname"));
                        }
                        data.put("calendartype", tis.getCalendarType());
                        data.put("title", tis.getTITLE());
                        data.put("start", tis.getSTARTTIME().getTime());//开始时间
                        data.put("end", tis.getENDTIME().getTime());//结束时间
                        data.put("createby", mainstruct.get("affipersonal"));//创建者
                        data.put("destpersonname", mainstruct.get("destpersonname"));//目标人
                        data.put("connectby", mainstruct.get("labelpersonname"));//联系人
                        data.put("connectphone", mainstruct.get("phoneno"));//联系电话
                        data.put("remindtime", mainstruct.get("beforetimelen"));//提前提醒时间
                        data.put("location", tis.getLabeladdress());//地址
                        data.put("comment", mainstruct.get("note"));//备注
                    }
                    // The data object is wrapped with the share action, transcode "1" and the
                    // sending device code.
                    retBody.put("action", "share");
                    retBody.put("transcode", "1");
                    retBody.put("sdcode", DeviceUtils.getTempDeviceCode());
                    retBody.put("ddcode", "");
                    retBody.put("data", data);
                }
            }
            // With a null card or a missing snippet this is an empty JSON object, which is still
            // sent.
            return retBody;
        }

        /**
         * 根据信息ID查询
         *
         * @param srcId 信息ID
         */
        private InfoSnippet getISById(String srcId) {
            // 转义单引号，避免拼接查询条件时被注入
            String safeId = srcId == null ? null : srcId.replace("'", "''");
            // Single quotes are doubled so the id stays one quoted literal: "a'b" gives
            // "infoid='a''b'". A null id formats as 'null'.
            String condition = String.format("infoid='%s'", safeId);
            List<InfoSnippet> lookInfosnippets = OISEditorProcessor
                    .lookInfosnippets("*", condition, "");
            // Takes the first match when several rows share the id; none gives null.
            if (lookInfosnippets != null && !lookInfosnippets.isEmpty()) {
                return lookInfosnippets.get(0);
            }
            return null;
        }
    }

    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
        // The empty body makes an anonymous subclass; the title uses the global alert string, not
        // a TimeFlow one.
        OAlertFrame alertdialog = new OAlertFrame(
                this.adapterUtil
                        .getGlobalString("Global_Title_Alert"),
                "TimeFlowFrame", msg, type) {
        };
        alertdialog.open();
        alertdialog.lockFrame(this.lockingFrame);
    }

    /**
     * @return model
     */
    public ShareModel getModel() {
        return model;
    }

    /**
     * @param model 要设置的 model
     */
    public void setModel(ShareModel model) {
        // Swapping the model after a job starts changes the ids, contacts and note that job reads,
        // but not its share type.
        this.model = model;
    }

    /**
     * @return chooseShareTypeFrame
     */
    public ChooseShareTypeFrame getChooseShareTypeFrame() {
        return chooseShareTypeFrame;
    }

    /**
     * @param chooseShareTypeFrame 要设置的 chooseShareTypeFrame
     */
    public void setChooseShareTypeFrame(
            ChooseShareTypeFrame chooseShareTypeFrame) {
        this.chooseShareTypeFrame = chooseShareTypeFrame;
    }

    /**
     * @return page
     */
    public SharePanel getPage() {
        return page;
    }

    /**
     * @param page 要设置的 page
     */
    public void setPage(SharePanel page) {
        this.page = page;
    }

    /**
     * @return shareFrame
     */
    public ShareFrame getShareFrame() {
        return shareFrame;
    }

    /**
     * @param shareFrame 要设置的 shareFrame
     */
    public void setShareFrame(ShareFrame shareFrame) {
        this.shareFrame = shareFrame;
    }

    /**
     * @return lockingFrame
     */
    public OBaseFrame getLockingFrame() {
        return lockingFrame;
    }

    /**
     * @param lockingFrame 要设置的 lockingFrame
     */
    public void setLockingFrame(OBaseFrame lockingFrame) {
        // Must be set before startShare opens any dialog, since every frame here copies from and
        // locks onto it.
        this.lockingFrame = lockingFrame;
    }

    /**
     * @return adapterUtil
     */
    public UIAdapterUtil getAdapterUtil() {
        return adapterUtil;
    }

    /**
     * @param adapterUtil 要设置的 adapterUtil
     */
    public void setAdapterUtil(UIAdapterUtil adapterUtil) {
        this.adapterUtil = adapterUtil;
    }
}
