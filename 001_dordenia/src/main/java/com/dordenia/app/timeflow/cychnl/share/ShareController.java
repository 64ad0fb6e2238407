/*
 * Runs a two-step dialog that shares a timecard with chosen contacts, either as a cloud channel
 * message or as an email with a packaged file attached. startShare checks for a timecard id and
 * network access, then opens a frame for choosing the share type. actionPerformed handles each
 * button by its action command: it checks that the chosen type can be used, stores it in the
 * shared model, opens the share frame, and on DoShare hands the work to ShareJob on a thread pool.
 * ShareJob sends the share, writes a share record and usage records on success, and then signals
 * completion through the model. setLockingFrame must be called before startShare, because every
 * frame here copies its class and icon from lockingFrame and locks over it.
 */
package com.dordenia.app.timeflow.cychnl.share;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.basic.AddContactDialog;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickListener;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.cychnl.TimeFlowCyChnlUtils;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.UserManageService;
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

import org.apache.log4j.Logger;

public class ShareController implements ActionListener,SearchDropdownClickListener {

    /**
     * Also used by the inner ShareJob, which logs through this outer field.
     */
    private Logger logger = OriLog.getLogger(this.getClass());

    /**
     * Holds the timecard id, contact list, share note, status message and chosen share type; read
     * by the frames and by ShareJob.
     */
    private ShareModel model;

    /**
     * Created anew on each startShare and reopened by the GoChooseShareType command, which reuses
     * this same instance.
     */
    private ChooseShareTypeFrame chooseShareTypeFrame;

    private SharePanel page;

    /**
     * Built when a share type is confirmed; the DoShare, GoChooseShareType and CloseShareFrame
     * commands and searchDropdownClick all use this field directly, so they expect it to be set.
     */
    private ShareFrame shareFrame;

    /**
     * Parent frame that the choice frame, share frame and alerts lock over; startShare reads it
     * without a null check.
     */
    private OBaseFrame lockingFrame;

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * ShareJob uses this to look up the TimeFlowIS for the model's timecard id on the cloud path.
     */
    private TimeFlowBusiness timeFlowBusiness;


    public ShareController() {
        this.model = new ShareModel();
        this.timeFlowBusiness = new TimeFlowBusiness();
    }

    /**
     * Without a timecard id only a warning is shown. The network check comes before any frame is
     * built, so no dialog opens while offline.
     */
    public void startShare() {
        if(model.getTimecardId() != null) {
            boolean connect = NetWorkUtils.isInternetReachable();
            if(!connect) {
                showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"),OConfirmFrame.ConfirmType.INFORMATION);
                return;
            }
            chooseShareTypeFrame = new ChooseShareTypeFrame(adapterUtil.getLocalString("TimeFlow_Share_Type_ChooseType"), adapterUtil.getLocalString("TimeFlow_Share_Type_ChooseTypeTip"));
            // The child frame takes the parent's class and icon so it matches the frame it locks.
            chooseShareTypeFrame.setFrameClass(lockingFrame.getFrameClass());
            chooseShareTypeFrame.setFrameIcon(lockingFrame.getFrameIcon());

            // This command routes the Yes button to the first branch of actionPerformed.
            chooseShareTypeFrame.getBtnYes().setActionCommand("ChooseShareType");
            chooseShareTypeFrame.getBtnYes().addActionListener(this);

            chooseShareTypeFrame.open();
            chooseShareTypeFrame.lockFrame(lockingFrame);
        } else {
            showAlertFrame(adapterUtil.getLocalString("TimeFlow_Share_Tip_NoCard"),OConfirmFrame.ConfirmType.WARN);
        }
    }


    /**
     * Dispatches on the command strings set in startShare and on the share frame's buttons;
     * unknown commands are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equals("ChooseShareType")) {
            boolean canShare = false;

            // true selects cloud sharing and false selects email sharing; the same flag is later
            // stored in the model.
            boolean shareType = chooseShareTypeFrame.isDordeniaCloudType();
            if(shareType) {
                canShare = true;
                // Cloud sharing needs a cloud user under the "cydowuser" system property. When it
                // is null, an HTML alert built from three localized lines is shown over the choice
                // frame and the method returns, so the choice frame stays open.
                DordeniaCloudUser cloudUser = (DordeniaCloudUser) DordeniaSystem.getInstance().getProperty("cydowuser");
                if(cloudUser == null) {
                    canShare = false;
                }
                if(!canShare) {
                    String alertContent = "<html>" + adapterUtil.getLocalString("TimeFlow_Share_Tip_NoDordeniaCloudID1")+"<br>";
                    alertContent += adapterUtil.getLocalString("TimeFlow_Share_Tip_NoDordeniaCloudID2")+"<br><br>";
                    alertContent += "<font color = '#606060'>"+adapterUtil.getLocalString("TimeFlow_Share_Tip_NoDordeniaCloudID3")+"</font>";

                    TimeFlowCyChnlUtils.showNoCloudIdAlert(alertContent,chooseShareTypeFrame);
                    return;
                }
            } else {
                // Email sharing needs a default mail account. Without one, a confirm frame is
                // shown whose OK button asks the app manager to open the OriSetting app on the
                // channel settings page, and the choice frame stays open beneath it.
                canShare = OISEditorProcessor.hasDefaultEMailAccount();
                if(!canShare) {
                    OConfirmFrame alertFrame = new OConfirmFrame(adapterUtil
                            .getLocalString("TimeFlow_Share_AlertTitle"),
                            "TimeFlowFrame", adapterUtil
                                    .getLocalString("TimeFlow_Share_Tip_NoDefaultEmail"),
                            OConfirmFrame.ConfirmType.INFORMATION, new boolean[] { true, false,
                                    true }) {

                        @Override
                        public void btnOkClick() {
                            HashMap<String, Object> msg = new HashMap<String, Object>();
                            msg.put("itemid", "OriChannel.ChannelSettingPage");
                            OAppManager.getInstance().execAction("OriSetting",
                                    "selectLeftMenuItem",
                                    new Object[] { msg }, true);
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

            // Both failure paths above return early, so this point is reached only when canShare
            // is true.
            if(canShare) {
                chooseShareTypeFrame.close();

                // The type is stored before the share frame is built, so the frame,
                // searchDropdownClick and ShareJob all see the choice that was just made.
                model.setIsDordeniaCloudType(shareType);
                shareFrame = new ShareFrame(model);
                shareFrame.setFrameClass(lockingFrame.getFrameClass());
                shareFrame.setFrameIcon(lockingFrame.getFrameIcon());
                // page must point at the new frame's panel, because the dropdown callback in
                // searchDropdownClick updates page's contact input.
                setPage(shareFrame.getSharePanel());
                page.getContactInput().addSearchDropdownClickListener(this);

                // The buttons are bound by command, not by label: the OK button returns to the
                // type choice and the Cancel button starts the share.
                shareFrame.getBtnOk().setActionCommand("GoChooseShareType");
                shareFrame.getBtnCancel().setActionCommand("DoShare");
                shareFrame.getBtnClose().setActionCommand("CloseShareFrame");
                shareFrame.getBtnOk().addActionListener(this);
                shareFrame.getBtnCancel().addActionListener(this);
                shareFrame.getBtnClose().addActionListener(this);

                shareFrame.open();
                shareFrame.lockFrame(lockingFrame);
            }
        } else if(e.getActionCommand().equals("GoChooseShareType")) {
            // Going back closes the share frame and reopens the chooser instance created in
            // startShare.
            shareFrame.close();

            chooseShareTypeFrame.open();
            chooseShareTypeFrame.lockFrame(lockingFrame);
        } else if(e.getActionCommand().equals("DoShare")) {
            // The share runs only when the panel's getValue returns true. The waiting text is set
            // and an event with code -1 is fired before the job starts, and the work then runs on
            // the shared fixed pool rather than on the calling thread.
            if(shareFrame.getSharePanel().getValue()) {
                model.setReturnmsg(this.adapterUtil.getLocalString("TimeFlow_Share_Tip_Waiting"));
                model.fireShareModelChanged(new ShareModelChangeEvent(-1,this));
                FixedThreadPool.getInstance().execute(new ShareJob());
            }
        } else if(e.getActionCommand().equals("CloseShareFrame")) {
            shareFrame.close();
        }
    }

    /**
     * Fires the event with code 1 that marks the end of a share. ShareJob calls it from its pool
     * thread, so listeners receive it on that thread.
     */
    public void shareComplete() {
        model.fireShareModelChanged(new ShareModelChangeEvent(1,this));
    }

    /**
     * The alert locks over lockingFrame, so setLockingFrame must have been called first. Its title
     * is a fixed literal and is not looked up through adapterUtil.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
        OAlertFrame alertdialog = new OAlertFrame(
                "提示",
                "TimeFlowFrame", msg, type) {
        };
        alertdialog.open();
        alertdialog.lockFrame(lockingFrame);
    }

    /**
     * Opens the add-contact dialog for a contact clicked in the dropdown, with the contact type
     * set by the chosen share type.
     */
    @Override
    public void searchDropdownClick(SearchDropdownClickEvent e) {
        // The clicked block is cloned, and the callback edits this copy and pushes it back with
        // updateCompStatus. The inner text becomes the address and the visible text becomes the
        // name.
        final OInnerBlock operObj = e.getOperObj().clone();
        ChannelContact contact = new ChannelContact();
        contact.setContactAddr(operObj.getInnerText());
        contact.setContactName(operObj.getText());
        if(model.isIsDordeniaCloudType()) {
            contact.setContactType("DordeniaCloud");
        } else {
            contact.setContactType("Mail");
        }

        // When the dialog saves, the block takes the saved contact name. The dialog locks over
        // shareFrame, not lockingFrame.
        ONormalFrame frame = AddContactDialog.showDialog(contact,new AddContactDialog.CallBack() {
            public void execute(ChannelContact channelContact) {
                operObj.setText(channelContact.getContactName());
                page.getContactInput().updateCompStatus(operObj);
            }
        });
        frame.setFrameClass(shareFrame.getFrameClass());
        frame.setFrameIcon(shareFrame.getFrameIcon());
        frame.open();
        frame.lockFrame(shareFrame);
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

    /**
     * Must be called before startShare or showAlertFrame, which both read lockingFrame.
     */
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
     * Runs one share off the UI thread. Its fields are filled during the run: exportInfoToLocal
     * sets emailTitle and emailAttachPath, and infoSnippet is set by either exportInfoToLocal or
     * getBody. addShareRecord reads infoSnippet, so it runs only after a successful share has set
     * it.
     */
    class ShareJob implements Runnable {

        private String emailTitle;
        private String emailAttachPath;
        private InfoSnippet infoSnippet;

        /**
         * Any Exception from sending or recording is logged and swallowed, and shareComplete is
         * called afterwards in every such case, so the waiting state set by DoShare ends whether
         * the share succeeded, failed or threw.
         */
        @Override
        public void run() {
            // The share type is read from the model once, when the job starts.
            boolean isDordeniaCloudType = model.isIsDordeniaCloudType();
            try {
                boolean shareRet = false;
                if(isDordeniaCloudType) {
                    shareRet = shareByDordeniaCloud();
                } else {
                    shareRet = shareByEmail();
                }

                // The share record and usage records are written only when the chosen path reports
                // success.
                if(shareRet) {
                    addShareRecord();
                    addUsageRecordToContact();
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
            shareComplete();
        }

        /**
         * Returns false when no TimeFlowIS exists for the timecard id or when getBody finds no
         * snippet. Otherwise it returns true only when the send call returns a non-empty string.
         */
        private boolean shareByDordeniaCloud() throws JSONException {
            boolean shareRet = false;

            String timecardId = model.getTimecardId();
            TimeFlowIS tis = timeFlowBusiness.getTimeFlowByISID(timecardId);
            if (tis == null) {
                return false;
            }

            String shareNote = model.getShareNote();
            // The cloud user is read again here; actionPerformed checked it for null only when the
            // type was confirmed.
            DordeniaCloudUser cloudUser = (DordeniaCloudUser) DordeniaSystem.getInstance().getProperty("cydowuser");
            DordeniaChannelMessage message = new DordeniaChannelMessage();
            message.setSubject(tis.getTITLE());
            message.setChannel("timeflow");
            message.setSenderId(cloudUser.getId());
            // The sender JSON maps the cloud user id to the current user's name.
            JSONObject senderObj = new JSONObject();
            senderObj.put(cloudUser.getId(), UserManageService.getInstance().getCurrentUser().getUserName());
            message.setSender(senderObj);

            List contacts = model.getListContact();
            String contactsStr = "";
            // Every contact is followed by ';', so ["a","b"] becomes "a;b;" with a trailing
            // separator. The converted JSON gives a string "id" for the receiver id and a "name"
            // object for the receiver.
            for(int i = 0;i<contacts.size();i++) {
                contactsStr += contacts.get(i) + ";";
            }

            JSONObject receiverObj = TimeFlowCyChnlUtils.changeFullNameToJson(contactsStr);
            message.setReceiverId(receiverObj.optString("id"));
            message.setReceiver(receiverObj.optJSONObject("name"));

            // getBody returns an empty object rather than null when nothing is found, so this
            // check on the infoSnippet that getBody sets is what detects the failure.
            JSONObject body = getBody(tis);
            if (infoSnippet == null) {
                return false;
            }
            message.setBody(body);
            message.setDescription(shareNote);

            String sendRet = TimeFlowCyChnlUtils.sendCychnlMessage(message);
            // A null or empty reply from the send counts as failure.
            if(sendRet != null && !sendRet.isEmpty()) {
                shareRet = true;
                logger.info("share by cloud success : "+shareRet);
            }

            return shareRet;
        }

        /**
         * The snippet must first be packaged to a local file; if that fails, no mail is sent.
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
         * Builds the mail request for the editor service. Contacts are joined with ';' and no
         * trailing separator, so ["a","b"] gives "a;b" and an empty list gives "". The title is
         * the login name, a full-width colon, then emailTitle. The share note goes after two line
         * separators only when it is non-empty. notifyData carries the localized success and error
         * texts, each formatted with the title and the contacts. The result is whatever
         * shareInfoSnippet returns, and a JSONException gives false.
         */
        private boolean sendMsg() {
            try {
                logger.info("Start Append Mail Msg Content...");
                JSONObject mailData = new JSONObject();
                String loginname = UserManageService.getInstance().getCurrentUser().getUserName();

                StringBuilder contact = new StringBuilder();
                List<String> listContact = model.getListContact();
                for (int i = 0; i < listContact.size(); i++) {
                    contact.append(listContact.get(i));
                    if (i != listContact.size() - 1) {
                        contact.append(";");
                    }
                }
                mailData.put("destpersonname", contact.toString());

                String localTitle = loginname + "：" + emailTitle;
                mailData.put("localtitle", localTitle);

                StringBuilder content = new StringBuilder();
                content.append(String.format(adapterUtil.getLocalString("TimeFlow_ShareModel_MailContent"), loginname, emailTitle.toString()));

                String shareNote = model.getShareNote();
                if(shareNote != null && !shareNote.isEmpty()) {
                    content.append(System.getProperty("line.separator"));
                    content.append(System.getProperty("line.separator"));
                    content.append(shareNote);
                }
                mailData.put("dcontent", content.toString());

                mailData.put("filename", emailAttachPath);

                JSONObject notifyData = new JSONObject();
                boolean toMsgCenter = true;
                String notifyTitleSucc = adapterUtil.getLocalString("TimeFlow_ShareModel_MailTitleSucc");
                String notifyTitleError = adapterUtil.getLocalString("TimeFlow_ShareModel_MailTitleError");
                String notifyContentSucc = String.format(adapterUtil.getLocalString("TimeFlow_ShareModel_MailContentSucc"), localTitle, contact);
                String notifyContentError = String.format(adapterUtil.getLocalString("TimeFlow_ShareModel_MailContentError"), localTitle, contact);
                notifyData.put("toMsgCenter", toMsgCenter);
                notifyData.put("notifyTitleSucc", notifyTitleSucc);
                notifyData.put("notifyTitleError", notifyTitleError);
                notifyData.put("notifyContentSucc", notifyContentSucc);
                notifyData.put("notifyContentError", notifyContentError);
                mailData.put("notifyData", notifyData);

                logger.info("Begin ShareInfo by service:OISEditorProcessor.shareInfoSnippet");

                return OISEditorProcessor.shareInfoSnippet(mailData);
            } catch (JSONException ex) {
                logger.error(OriLog.logStack(ex));
            }

            return false;
        }

        /**
         * Loads the snippet for the timecard id and packages it into a fresh temp folder. With a
         * millisecond value of 12345 the path is TEMP_DIR + "is12345" + separator + fileName.
         * emailTitle and emailAttachPath are set here for sendMsg. It returns false only when no
         * snippet is found.
         */
        private boolean exportInfoToLocal() {
            String isid = model.getTimecardId();
            logger.info("start export the " + isid + " info...");

            //Get the InfoSnippet to export
            infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);
            if (infoSnippet == null) {
                return false;
            }

            //Get the infosnippet file name
            emailTitle = OISEditorTool.createIsFileName(infoSnippet);
            //Get the infosnippet full path name
            StringBuilder fullPath = new StringBuilder();
            String fileName = OISEditorTool.createExportFileName(infoSnippet, true);
            fullPath.append(Utils.TEMP_DIR);
            fullPath.append("is");
            fullPath.append(String.valueOf(System.currentTimeMillis()));
            fullPath.append(Utils.FILE_SEPARATOR);
            File tempFile = new File(fullPath.toString());
            // The timestamp folder is created before the file path is appended, so packageToFile
            // writes into an existing directory.
            if (!tempFile.exists()) {
                tempFile.mkdir();
            }
            fullPath.append(fileName);
            emailAttachPath = fullPath.toString();

            //Package Infosnippet to isfile
            OIsFilePackageResolver isFilePackageResolver = new OIsFilePackageResolver();
            isFilePackageResolver.packageToFile(infoSnippet, emailAttachPath);
            //Delete the temporary files of the packaging
            isFilePackageResolver.deleteTempFiles();

            logger.info("completed export the " + isid + " info");
            return true;
        }


        /**
         * Contacts are joined with ';' in the same way as sendMsg. The channel label is localized
         * by share type, and applyevent, applyproc and destorganization are copied only when the
         * snippet has them. The record has format 0 and is stored under the snippet's id.
         */
        private void addShareRecord() {
            StringBuilder contact = new StringBuilder();
            List<String> listContact = model.getListContact();
            for (int i = 0; i < listContact.size(); i++) {
                contact.append(listContact.get(i));
                if (i != listContact.size() - 1) {
                    contact.append(";");
                }
            }

            ShareRecord record = new ShareRecord();
            record.setPersonname(contact.toString());
            record.setLabeltime(new Date());
            if(model.isIsDordeniaCloudType()) {
                record.setSharechannel(adapterUtil.getLocalString("TimeFlow_ShareModel_ShareRecord_DordeniaCloud"));
            } else {
                record.setSharechannel(adapterUtil.getLocalString("TimeFlow_ShareModel_ShareRecord_Channel"));
            }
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
        }


        /**
         * Each contact must look like "name<addr>": "Ann<a@x>" gives the name "Ann" and the
         * address "a@x". A contact without '<' or '>' makes substring throw; run catches and logs
         * this, and the remaining contacts are skipped. An empty name or address skips only that
         * contact.
         */
        private void addUsageRecordToContact() {
            String cydowuser = UserManageService.getInstance().getCurrentUser().getUserName();
            List<String> listContact = model.getListContact();
            for(int i = 0; i< listContact.size(); i++) {
                List<String> infoIds = new ArrayList<String>();
                String contact = listContact.get(i);
                String name = contact.substring(0, contact.indexOf("<"));
                if(name == null || name.isEmpty()) {
                    continue;
                }
                String addr = contact.substring(contact.indexOf("<")+1, contact.indexOf(">"));
                if(addr == null||addr.isEmpty()) {
                    continue;
                }

                // Cloud contacts are matched by name and cloud id in the contacts store; email
                // contacts are matched by name and address through the info lookup. Either way,
                // the matched info ids are collected.
                if(model.isIsDordeniaCloudType()) {
                    ContactsContact selective = new ContactsContact();
                    selective.getBasicInfo().setName(name);
                    selective.getBasicInfo().setDordeniaId(addr);
                    List<ContactsContact> contacts = (List) TimeFlowCyChnlUtils.getSelectiveOnes(selective);
                    if(!contacts.isEmpty()) {
                        for(ContactsContact c : contacts ) {
                            infoIds.add(c.getInfoId());
                        }
                    }

                } else {
                    List<InfoSnippet> infoByContact = TimeFlowCyChnlUtils.getInfoByContact(name, addr);
                    if(!infoByContact.isEmpty()) {
                        for(InfoSnippet c : infoByContact ) {
                            infoIds.add(c.getId());
                        }
                    }
                }
                // Each matched info id gets one usage record carrying the current user's name, the
                // SYSTEM assign type, the current time and format 0.
                if(!infoIds.isEmpty()) {
                    for(int j = 0; j<infoIds.size();j++) {
                        String infoId = infoIds.get(j);

                        UseRecord userecord = new UseRecord();
                        userecord.setDestpersonname(cydowuser);
                        userecord.setSyscall(AssignType.SYSTEM);
                        userecord.setLabeltime(new java.util.Date());
                        userecord.setUseFormat(0);
                        OISEditorProcessor.addIsLocalRecord(infoId,userecord);
                    }
                }
            }
        }

        /**
         * Produces {"action":"share","data":{...}} only when a snippet is found for the
         * TimeFlowIS, and an empty object otherwise; it also sets infoSnippet for the caller's
         * check. type is the first entry of the node's parent id list, and id is a new global id
         * for each share.
         */
        private JSONObject getBody(TimeFlowIS tis) throws JSONException {
            JSONObject retBody = new JSONObject();
            JSONObject data = new JSONObject();


            if (tis != null) {
                infoSnippet = getISById(tis.getISID());
            }
            if (tis != null && infoSnippet != null) {
                MainStruct mainstruct = infoSnippet.getMainstruct();
                Percnode pcnode = OISEditorProcessor.getPercNode("",infoSnippet.getNodeid(),false,false);
                List<String> idList = pcnode.getParentIdList();
                String type = idList.get(0);
                String id = DataStoreUtil.createGlobalID();
                // When TYPE is 1, the payload uses localtitle and the snippet's memorial fields;
                // commemortime and createdtime are sent as epoch milliseconds and are added only
                // when non-null.
                if(tis.getTYPE() == 1) {
                    data.put("id", id);
                    data.put("type", type);
                    data.put("localtitle", tis.getTITLE());
                    Date commemortime = (Date)mainstruct.get("commemortime");
                    if(commemortime != null) {
                        data.put("commemortime", commemortime.getTime());
                    }
                    data.put("remindtime", (Object) mainstruct.get("beforetimelen"));
                    data.put("affipersonal", (Object) mainstruct.get("affipersonal"));
                    data.put("destpersonname", (Object) mainstruct.get("destpersonname"));
                    data.put("eventname", (Object) mainstruct.get("eventname"));
                    data.put("procname", (Object) mainstruct.get("procname"));
                    Date createdtime = (Date) mainstruct.get("createdtime");
                    if(createdtime != null) {
                        data.put("createdtime", createdtime.getTime());
                    }
                } else {
                    // In the other branch, procname is added only for type "1256". Start and end
                    // are sent as epoch milliseconds read straight from the TimeFlowIS, and the
                    // contact and comment fields come from the main struct.
                    data.put("id", id);
                    data.put("type",  type);
                    if(type.equals("1256")) {
                        data.put("procname", (Object) mainstruct.get("procname"));
                    }
                    data.put("title", tis.getTITLE());
                    data.put("start", tis.getSTARTTIME().getTime());
                    data.put("end", tis.getENDTIME().getTime());

                    data.put("createby", (Object) mainstruct.get("affipersonal"));
                    data.put("destpersonname", (Object) mainstruct.get("destpersonname"));
                    data.put("connectby", (Object) mainstruct.get("labelpersonname"));
                    data.put("connectphone", (Object) mainstruct.get("phoneno"));
                    data.put("remindtime", (Object) mainstruct.get("beforetimelen"));
                    data.put("location", tis.getLabeladdress());
                    data.put("comment", (Object) mainstruct.get("note"));


                }
                retBody.put("action", "share");
                retBody.put("data", data);
            }

            return retBody;
        }

        /**
         * Queries snippets whose infoid equals srcId and returns the first match, or null when the
         * query returns null or an empty list.
         */
        private InfoSnippet getISById(String srcId) {
            //Build the query condition
            String condition = String.format("infoid='%s'", srcId);
            //Query the matching InfoSnippets
            List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("*", condition, "");
            if (lookInfosnippets != null && !lookInfosnippets.isEmpty()) {
                return lookInfosnippets.get(0);
            }
            return null;
        }
    }
}
