/*
 * Drives sharing of one time card. startShare checks that a card id is set and the network is
 * reachable, then opens a dialog to choose between the cloud channel and email. actionPerformed
 * routes the button commands of that dialog and of the share frame. Once the share panel accepts
 * its input, a ShareJob runs on the fixed thread pool and sends the card either as a cloud channel
 * message or as an exported file by mail. After a successful send it writes share and usage
 * records, and it then fires a completion event on the shared ShareModel. lockingFrame must be set
 * before startShare, because the dialogs copy its class and icon and lock it.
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 分享控制
 */
public class ShareController implements ActionListener {
    private Logger logger = OriLog.getLogger(getClass());
    /**
     * State shared by the dialogs and the background job. The job reads the card id, channel, note
     * and contacts from it when it runs. Listeners registered on it receive the -1 waiting event
     * and the 1 completion event.
     */
    private ShareModel model;
    private ChooseShareTypeFrame chooseShareTypeFrame;
    private SharePanel page;
    private ShareFrame shareFrame;
    /**
     * The choose-type and share dialogs copy this frame's class and icon, and they and
     * showAlertFrame lock it while open. It is dereferenced without a null check, so it must be
     * set through setLockingFrame before startShare.
     */
    private OBaseFrame lockingFrame;
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private TimeFlowBusiness timeFlowBusiness;


    /**
     * Starts with a fresh model on the email channel. Callers fill in the card id, contacts and
     * note through getModel(), or replace the model with setModel.
     */
    public ShareController() {
        model = new ShareModel();
        timeFlowBusiness = TimeFlowBusiness.getInstance();
    }

    /**
     * 开始分享
     */
    public void startShare() {
        // A null card id means no card is chosen, so only a warning is shown. An empty string
        // still passes this check.
        if (model.getTimecardId() != null) {
            // Reachability is checked before any dialog opens, so neither channel can be picked
            // while offline.
            boolean connect = NetWorkUtils.isInternetReachable();
            if (!connect) {
                showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"), OConfirmFrame.ConfirmType.INFORMATION);
                return;
            }
            // A new choose-type dialog is built on each call. Its Yes button feeds the
            // ChooseShareType command back into actionPerformed below.
            chooseShareTypeFrame = new ChooseShareTypeFrame(adapterUtil.getLocalString("TimeFlow_Share_Type_ChooseType"), adapterUtil.getLocalString("TimeFlow_Share_Type_ChooseTypeTip"));

            chooseShareTypeFrame.setFrameClass(lockingFrame.getFrameClass());
            chooseShareTypeFrame.setFrameIcon(lockingFrame.getFrameIcon());
            chooseShareTypeFrame.getBtnYes().setActionCommand("ChooseShareType");
            chooseShareTypeFrame.getBtnYes().addActionListener(this);
            chooseShareTypeFrame.open();
            chooseShareTypeFrame.lockFrame(lockingFrame);
        } else {
            showAlertFrame(adapterUtil.getLocalString("TimeFlow_Share_Tip_NoCard"), OConfirmFrame.ConfirmType.WARN);
        }
    }

    /**
     * Dispatches on the action command string. The four commands (ChooseShareType,
     * GoChooseShareType, DoShare and CloseShareFrame) are assigned to dialog buttons in startShare
     * and in the ChooseShareType branch, and any other command is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("ChooseShareType")) {
            boolean canShare = false;
            // true selects the cloud channel and false selects email. The value is copied to the
            // model only after the chosen channel passes its check.
            boolean shareType = chooseShareTypeFrame.isDordeniaCloudType();
            if (shareType) {
                canShare = true;
                // The cloud channel requires a signed-in cloud user. Without one, the cloud-id
                // alert is shown over the choose dialog, which stays open.
                DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
                if (cloudUser == null) {
                    canShare = false;
                }

                if (!canShare) {
                    CloudUtils.showNoCloudIdAlert(chooseShareTypeFrame);
                    return;
                }

            } else {
                // The email channel requires a default mail account. Without one, a confirm dialog
                // is locked over the choose dialog, and its Yes button is relabelled to add a mail
                // account.
                canShare = OISEditorProcessor.hasDefaultEMailAccount();
                if (!canShare) {
                    OConfirmFrame alertFrame = new OConfirmFrame(adapterUtil.getLocalString("TimeFlow_Share_AlertTitle"), "TimeFlowFrame", adapterUtil.getLocalString("TimeFlow_Share_Tip_NoDefaultEmail"), OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true, false, true}) {
                        @Override
                        public void btnOkClick() {
                            // OK asks the OriSetting app to select its channel settings menu item.
                            // The item id is passed in a one-entry map.
                            HashMap<String, Object> msg = new HashMap<String, Object>();
                            msg.put("itemid", "OriChannel.ChannelSettingPage");
                            OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
                        }
                    };
                    alertFrame.getMsg().setFont(adapterUtil.getLocalFont("INFORMATION_FONT"));
                    alertFrame.getBtnYes().setText(adapterUtil.getLocalString("TimeFlow_Share_Btn_AddEmail"));
                    alertFrame.getBtnClose().setText(adapterUtil.getLocalString("TimeFlow_Share_Btn_Cancel"));
                    alertFrame.open();
                    alertFrame.lockFrame(chooseShareTypeFrame);
                    return;
                }
            }

            // Each failure branch above returns, so canShare is always true when control reaches
            // this point.
            if (canShare) {
                chooseShareTypeFrame.close();
                model.setIsDordeniaCloudType(shareType);
                // The ShareFrame is built from the model after the channel has been stored, so the
                // frame sees the chosen channel. Its panel is kept in page.
                shareFrame = new ShareFrame(model);
                shareFrame.setFrameClass(lockingFrame.getFrameClass());
                shareFrame.setFrameIcon(lockingFrame.getFrameIcon());
                setPage(shareFrame.getSharePanel());
                // As wired here, the Ok button goes back to the choose dialog, the Cancel button
                // performs the share, and the close button only closes the frame.
                shareFrame.getBtnOk().setActionCommand("GoChooseShareType");
                shareFrame.getBtnCancel().setActionCommand("DoShare");
                shareFrame.getBtnClose().setActionCommand("CloseShareFrame");
                shareFrame.getBtnOk().addActionListener(this);
                shareFrame.getBtnCancel().addActionListener(this);
                shareFrame.getBtnClose().addActionListener(this);
                shareFrame.open();
                shareFrame.lockFrame(lockingFrame);
            }
        } else if (e.getActionCommand().equals("GoChooseShareType")) {
            // Reopens the existing choose dialog instance rather than building a new one.
            shareFrame.close();
            chooseShareTypeFrame.open();
            chooseShareTypeFrame.lockFrame(lockingFrame);
        } else if (e.getActionCommand().equals("DoShare")) {
            // The panel's getValue() gates the share. When it is false nothing happens and the
            // frame stays open.
            if (shareFrame.getSharePanel().getValue()) {
                model.setReturnmsg(adapterUtil.getLocalString("TimeFlow_Share_Tip_Waiting"));
                // Event code -1 announces the waiting state with the message set just above. The
                // job later fires code 1 through shareComplete.
                model.fireShareModelChanged(new ShareModelChangeEvent(-1,this));
                // The send runs on the fixed pool, off the action handler. ShareJob reads the
                // model when it runs, so model changes made before then affect the share.
                FixedThreadPool.getInstance().execute(new ShareJob());
            }
        } else if (e.getActionCommand().equals("CloseShareFrame")) {
            shareFrame.close();
        }
    }

    /**
     * Fires the completion event (code 1) to the model's listeners. ShareJob calls it on the pool
     * thread whether the share succeeded, failed or threw.
     */
    public void shareComplete() {
        model.fireShareModelChanged(new ShareModelChangeEvent(1,this));
    }

    /**
     * Shows an alert with the global alert title, locking lockingFrame while it is open.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
        final OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, type) {
        };
        alertdialog.open();
        alertdialog.lockFrame(lockingFrame);
    }

    public ShareModel getModel() {
        return model;
    }

    /**
     * ShareJob reads this field when it runs, while an already built ShareFrame keeps the model it
     * was constructed with.
     */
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
     * Background task for one share. emailTitle and emailAttachPath are filled by the export step.
     * infoSnippet is filled by the export step or by getBody. Later steps of the same run read
     * these fields.
     */
    class ShareJob implements Runnable {
        private String emailTitle;
        private String emailAttachPath;
        private InfoSnippet infoSnippet;

        @Override
        public void run() {
            // The channel is read from the model once, when the job starts.
            boolean isDordeniaCloudType = model.isIsDordeniaCloudType();
            try {
                boolean shareRet = false;
                if (isDordeniaCloudType) {
                    shareRet = shareByDordeniaCloud();
                } else {
                    shareRet = shareByEmail();
                }

                // Records are written only after a successful send. addShareRecord catches its own
                // errors, while an error in addUsageRecordToContact reaches the catch below.
                if (shareRet) {
                    addShareRecord();
                    addUsageRecordToContact();
                }
            } catch (Exception ex) {
                // Exceptions are only logged, so control always reaches shareComplete.
                logger.error(OriLog.logStack(ex));
            }
            shareComplete();
        }

        /**
         * Builds a "timeflow" channel message from the card and sends it through CloudUtils.
         * Returns true only when the send returns a non-empty string.
         */
        private boolean shareByDordeniaCloud() throws JSONException {
            boolean shareRet = false;
            String timecardId = model.getTimecardId();
            // If no card matches the id, the share ends with false before any message is built.
            TimeFlowIS tis = timeFlowBusiness.getTimeFlowByISID(timecardId);
            if (tis == null) {
                logger.error("share by cloud failed, timecard not found : " + timecardId);
                return false;
            }
            String shareNote = model.getShareNote();

            // The sender is the cloud user who is current when the job runs.
            DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
            DordeniaChannelMessage message = new DordeniaChannelMessage();
            // tis is known to be non-null here.
            message.setSubject(tis.getTITLE());
            message.setChannel("timeflow");
            message.setSenderId(cloudUser.getUserId());
            JSONObject senderObj = new JSONObject();
            // The sender is a one-entry JSON object that maps the user id to the full name.
            senderObj.put(cloudUser.getUserId(), cloudUser.getFullName());
            message.setSender(senderObj);

            List<OContactItem> contacts = model.getListContact();
            // The receivers are derived from the chosen contacts as one object whose "id" and
            // "name" entries fill the receiver fields.
            JSONObject receiverObj = CloudUtils.getCloudAddressFromContactItem(contacts);
            message.setReceiverId(receiverObj.optString("id"));
            message.setReceiver(receiverObj.optJSONObject("name"));

            // getBody also loads infoSnippet, which addShareRecord uses after a successful send.
            JSONObject body = getBody(tis);
            message.setBody(body);
            message.setDescription(shareNote);

            String sendRet = CloudUtils.sendCychnlMessage(message);
            // A null or empty send result counts as failure. The message centre is notified in
            // both cases.
            if (sendRet != null && !sendRet.isEmpty()) {
                shareRet = true;
                logger.info("share by cloud success : " + sendRet);
            } else {
                logger.error("share by cloud failed : " + sendRet);
            }

            //通知消息中心进行处理
            CloudUtils.notifyMCForShare(message, shareRet);

            return shareRet;
        }

        /**
         * Exports the card to a temp file first. Mail is sent only if the export succeeded, and
         * this method returns the result of sendMsg.
         */
        private boolean shareByEmail() throws JSONException {
            boolean shareRet = false;
            logger.info("Export Info to local...");
            boolean exportInfoToLocal = exportInfoToLocal();
            logger.info("Completed export Info to local");
            if (!exportInfoToLocal) {
                return false;
            }

            shareRet = sendMsg();
            return shareRet;
        }

        /**
         * Packs the recipients, title, body text, attachment path and message-centre notice texts
         * into one JSON object for OISEditorProcessor.shareInfoSnippet. Any exception is logged
         * and yields false.
         */
        private boolean sendMsg() {
            try {
                logger.info("Start Append Mail Msg Content...");
                JSONObject mailData = new JSONObject();
                //邮件成功发送将发送用户的名称
                String loginname = PipsUserManageService.getInstance().getCurrentUser().getFullName();
                //邮件的接收地址
                String contacts = CloudUtils.getEmailAddressFromContactItem(model.getListContact());

                // The recipient string is the address list joined by CloudUtils from the chosen
                // contacts.
                mailData.put("destpersonname", contacts);
                //本地文件名称
                String localTitle = loginname + "：" + emailTitle;
                // localTitle is the sender's full name, a full-width colon, then the exported
                // title. For example, name A and title B give "A：B".
                mailData.put("localtitle", localTitle);
                //邮件内容

                StringBuilder content = new StringBuilder();
                // The localized mail template is formatted with the sender name first and the
                // title second.
                content.append(String.format(adapterUtil.getLocalString("TimeFlow_ShareModel_MailContent"), loginname, emailTitle.toString()));
                String shareNote = model.getShareNote();
                // A non-empty note is appended after one blank line, made with the platform line
                // separator written twice.
                if (shareNote != null && !shareNote.isEmpty()) {
                    content.append(System.getProperty("line.separator"));
                    content.append(System.getProperty("line.separator"));
                    content.append(shareNote);
                }
                mailData.put("dcontent", content.toString());
                // The attachment is the temp file written by exportInfoToLocal, so this method
                // must run after that step.
                mailData.put("filename", emailAttachPath);

                //发送邮件成功后，在消息中心提示
                JSONObject notifyData = new JSONObject();
                // Both the success text and the error text are built here, each formatted with the
                // local title and then the recipients.
                boolean toMsgCenter = true;
                String notifyTitleSucc = adapterUtil.getLocalString("TimeFlow_ShareModel_MailTitleSucc");
                String notifyTitleError = adapterUtil.getLocalString("TimeFlow_ShareModel_MailTitleError");
                String notifyContentSucc = String.format(adapterUtil.getLocalString("TimeFlow_ShareModel_MailContentSucc"), localTitle, contacts);
                String notifyContentError = String.format(adapterUtil.getLocalString("TimeFlow_ShareModel_MailContentError"), localTitle, contacts);
                notifyData.put("toMsgCenter", toMsgCenter);
                notifyData.put("notifyTitleSucc", notifyTitleSucc);
                notifyData.put("notifyTitleError", notifyTitleError);
                notifyData.put("notifyContentSucc", notifyContentSucc);
                notifyData.put("notifyContentError", notifyContentError);
                mailData.put("notifyData", notifyData);
                //开始发送邮件
                logger.info("Begin ShareInfo by service:OISEditorProcessor.shareInfoSnippet");

                return OISEditorProcessor.shareInfoSnippet(mailData);

            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }

            return false;
        }

        /**
         * Loads the card's info snippet, derives the mail title, and writes the export into a
         * fresh temp subfolder. Returns false if the snippet is missing or the export does not
         * return TRUE.
         */
        private boolean exportInfoToLocal() {
            String isid = model.getTimecardId();
            logger.info("start export the " + isid + " info...");
            infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);
            if (infoSnippet == null) {
                return false;
            }
            // emailTitle is set here and read by sendMsg.
            emailTitle = OISEditorTool.createIsFileName(infoSnippet);

            //导出的文件路径+文件名称
            StringBuilder fullPath = new StringBuilder();
            String fileName = OISEditorTool.createExportFileName(infoSnippet, true);
            fullPath.append(Utils.TEMP_DIR);
            // The folder name is "is" followed by the current epoch milliseconds (for example
            // is12345), which gives each export its own directory under TEMP_DIR.
            fullPath.append("is").append(String.valueOf(System.currentTimeMillis())).append(Utils.FILE_SEPARATOR);
            File tempFile = new File(fullPath.toString());
            // The folder is created only when missing. File.mkdir creates just this last level, so
            // TEMP_DIR must already exist.
            if (!tempFile.exists()) {
                tempFile.mkdir();
            }
            fullPath.append(fileName);

            // The path is stored before exporting so that sendMsg attaches the same file.
            emailAttachPath = fullPath.toString();
            // The method returns true only when the export succeeded.
            if (!Boolean.TRUE.equals(OISEditorProcessor.exportInfoSnippet(infoSnippet, emailAttachPath))) {
                logger.error("export the " + isid + " info failed : " + emailAttachPath);
                return false;
            }
            logger.info("completed export the " + isid + " info");
            return true;
        }


        /**
         * Writes one share record on the card's snippet with the recipients, the current time, the
         * channel label and up to three optional properties copied from the snippet. Exceptions
         * are only logged, so a failed record does not change the share result.
         */
        private void addShareRecord() {
            try {
                String contacts = CloudUtils.getEmailAddressFromContactItem(model.getListContact());
                ShareRecord record = new ShareRecord();
                // Drops the last character of the joined address string. For example, "a@x;"
                // becomes "a@x" when the join ends with a separator.
                record.setPersonname(contacts.substring(0, contacts.length() - 1));
                record.setLabeltime(new Date());
                if (model.isIsDordeniaCloudType()) {
                    record.setSharechannel(adapterUtil.getLocalString("TimeFlow_ShareModel_ShareRecord_DordeniaCloud"));
                } else {
                    record.setSharechannel(adapterUtil.getLocalString("TimeFlow_ShareModel_ShareRecord_Channel"));
                }
                // Each property is copied only when present, and it is cast to String.
                if (infoSnippet.getProperty().get("applyevent") != null) {
                    record.setApplyevent((String) infoSnippet.getProperty().get("applyevent"));
                }
                if (infoSnippet.getProperty().get("applyproc") != null) {
                    record.setApplyproc((String) infoSnippet.getProperty().get("applyproc"));
                }
                if (infoSnippet.getProperty().get("destorganization") != null) {
                    record.setDestorganization((String) infoSnippet.getProperty().get("destorganization"));
                }
                record.setShareFormat(0);
                OISEditorProcessor.addIsShareRecord(infoSnippet.getId(), record);
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }

        /**
         * For each chosen contact that has a contact id and a linked info id, writes a usage
         * record naming the current user. Contacts without a contact id are skipped silently, and
         * those without an info id are logged. There is no try block, so an exception reaches
         * run's catch and skips the remaining contacts.
         */
        private void addUsageRecordToContact() {

            String cydowuser = PipsUserManageService.getInstance().getCurrentUser().getFullName();
            List<OContactItem> listContact = model.getListContact();
            for (int i = 0; i < listContact.size(); i++) {
                String infoId = null;
                OContactItem contactItem = listContact.get(i);
                // Contacts with a null or empty contact id are skipped before their info id is
                // read.
                if (contactItem.getContactId() == null || contactItem.getContactId().isEmpty()) {
                    continue;
                }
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
                    logger.error("add usagerecord to contact " + contactItem.getContact() + " failed,infoId is " + infoId);
                }
            }
        }

        //获取会话消息的内容

        private JSONObject getBody(TimeFlowIS tis) throws JSONException {

            // Builds the share body with the action, transcode, device code, an empty ddcode and a
            // data object whose fields depend on the card type. If the snippet cannot be found, an
            // empty object is returned.
            JSONObject retBody = new JSONObject();
            JSONObject data = new JSONObject();

            if (tis != null) {
                // infoSnippet is a job field, so this lookup also supplies addShareRecord.
                infoSnippet = getISById(tis.getISID());
            }

            if (tis != null && infoSnippet != null) {

                MainStruct mainstruct = infoSnippet.getMainstruct();
                // The first parent id of the snippet's node is sent as "type" in data.
                Percnode pcnode = OISEditorProcessor.getPercNode("",infoSnippet.getNodeid(), false, false);
                List<String> idList = pcnode.getParentIdList();
                String type = idList.get(0);

                // Each body gets a newly created global id, not the card's own id.
                String id = DataStoreUtil.createGlobalID();

                // TYPE 1 sends the local title, calendar type, commemoration time, creation time
                // and related people. Any other type sends title, start and end times, contact
                // fields, location and comment.
                if (tis.getTYPE() == 1) {

                    data.put("id", id);
                    data.put("type", type);
                    data.put("localtitle", tis.getTITLE());
                    data.put("calendartype", tis.getCalendarType());
                    Object commemortimeObj = mainstruct.get("commemortime");
                    // Dates are sent as epoch milliseconds and are left out when absent.
                    if (commemortimeObj != null) {
                        Date commemortime = (Date) commemortimeObj;
                        data.put("commemortime", commemortime.getTime());
                    }
                    data.put("remindtime", mainstruct.get("beforetimelen"));
                    data.put("affipersonal", mainstruct.get("affipersonal"));
                    data.put("destpersonname", mainstruct.get("destpersonname"));
                    data.put("eventname", mainstruct.get("eventname"));
                    data.put("procname", mainstruct.get("procname"));
                    Object createdtimeObj = mainstruct.get("createdtime");
                    if (createdtimeObj != null) {
                        Date createdtime = (Date) createdtimeObj;
                        data.put("createdtime", createdtime.getTime());
                    }
                } else {

                    data.put("id", id);
                    data.put("type", type);

                    // In the second form, procname is included only when the parent type is
                    // "1256".
                    if (type.equals("1256")) {
                        data.put("procname", mainstruct.get("procname"));
                    }
                    data.put("calendartype", tis.getCalendarType());
                    data.put("title", tis.getTITLE());
                    data.put("start", tis.getSTARTTIME().getTime());
                    data.put("end", tis.getENDTIME().getTime());
                    data.put("createby", mainstruct.get("affipersonal"));
                    data.put("destpersonname", mainstruct.get("destpersonname"));
                    data.put("connectby", mainstruct.get("labelpersonname"));
                    data.put("connectphone", mainstruct.get("phoneno"));
                    data.put("remindtime", mainstruct.get("beforetimelen"));
                    data.put("location", tis.getLabeladdress());
                    data.put("comment", mainstruct.get("note"));
                }


                // The wrapper fields are added only when a snippet was found, so a missing snippet
                // yields {}.
                retBody.put("action", "share");
                retBody.put("transcode", "1");
                retBody.put("sdcode", DeviceUtils.getTempDeviceCode());
                retBody.put("ddcode", "");
                retBody.put("data", data);
            }

            return retBody;
        }

        /**
         * Finds the snippet whose infoid equals srcId through a condition string. Returns the
         * first match, or null when there is none.
         */
        private InfoSnippet getISById(String srcId) {
            // escape quotes so the id cannot break out of the literal
            String safeId = srcId == null ? null : srcId.replace("'", "''");
            // For srcId a'b the condition becomes infoid='a''b'. A null srcId is formatted as
            // infoid='null'.
            String condition = String.format("infoid='%s'", safeId);
            List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", condition, "");
            if (lookInfosnippets != null && !lookInfosnippets.isEmpty()) {
                return lookInfosnippets.get(0);
            }
            return null;
        }
    }
}
