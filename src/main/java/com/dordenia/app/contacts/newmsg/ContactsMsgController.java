/*
 * Shows a contact that another user shared in a message and carries out what the user picks in the
 * message window: save it, discard it, add the sender, or open the saved copy. openMessage must
 * run first, because it fills the shared fields message, noticeId and contactFromMsg that every
 * later action reads. actionPerformed routes button commands. Save goes through a sync-version
 * check, then doSave resolves name conflicts, then addFromMsg. Slow work runs on FixedThreadPool
 * and returns to the event thread through SwingUtilities.invokeLater to close or update frames.
 */
package com.dordenia.app.contacts.newmsg;

import com.dordenia.app.contacts.common.ContactsDataTransUtil;
import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.action.ContactsActionProvider;
import com.dordenia.app.contacts.main.edit.ConflictResolveDialog;
import com.dordenia.app.contacts.main.edit.ContactsEditor;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.record.edit.RecordEditorFactory;
import com.dordenia.app.contacts.share.ContactsMsgUtil;
import com.dordenia.app.explorer.data.constant.SocialRecordEventType;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.SocialRecordManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ContactsMsgController implements ActionListener{
    private Logger logger = OriLog.getLogger(getClass());
    private ContactsAppModel appModel;
    private ContactsNewMsgs msgFrame;
    private ContactsNewMsgsPane msgsPane;
    private TransMessage message;
    private ContactsContact contactFromMsg;
    private String noticeId;
    private UIAdapterUtil adapter;

    public ContactsMsgController(ContactsNewMsgs myFrame) {
        this.msgFrame = myFrame;
        appModel = ContactsCacheManager.getAppModel();
        adapter = UIAdapterUtil.getInstance();
    }
    
    /**
     * True only after a message has been opened and its id matches; with no message yet it returns
     * false without touching msgId.
     */
    public boolean isShowingMsg(String msgId){
        return message != null && message.getMsgid().equals(msgId);
    }
    
    /**
     * noticeId must be non-null because equals is called on it; reopening the notice already shown
     * only hides the waiting indicator and keeps the current content.
     */
    public void openMessage(TransMessage message, String noticeId) {
        if (noticeId.equals(this.noticeId)) {
            msgFrame.showWaiting(false);
            return;
        }
        
        // Stored before the support check so that Giveup still acts on this message and notice
        // even when only the tip pane is shown.
        this.message = message;
        this.noticeId = noticeId;
        if (!ContactsMsgUtil.checkMessageSupport(message)) {
            msgFrame.showTipPane();
            msgFrame.showWaiting(false);
        } else {
            msgFrame.showMessageContentPane(message);
            // The pane is fetched from the frame once and then reused for every later message.
            if (msgsPane == null) msgsPane = msgFrame.getMsgsPane();
            contactFromMsg = ContactsMsgUtil.getContactFromShare(message.getBody());
            SocialUser sender = SocialNetService.getInstance().getUserFromLocalByUserId(message.getSenderId());
            // The last argument is true when no local contact carries the sender's id, which lets
            // the pane offer to add the sender.
            msgsPane.showMessage(message, contactFromMsg, sender, !isContactsExist(message.getSenderId()));
            // Scrolls back to the top so a newly opened message does not keep the previous
            // message's scroll position.
            msgFrame.getScrollPane().getViewport().setViewPosition(new Point(0,0));
            msgFrame.showWaiting(false);
        }
    }
    
    /**
     * A null result and an empty list both count as no contact having this id.
     */
    public static boolean isContactsExist(String cydowid){
		List<ContactsContact> contacts = OISEditorProcessor.getContactsByCydowid(cydowid);
		if(contacts == null || contacts.isEmpty()){
			return false;
		}
		return true;
	} 

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Save")) {
            boolean checkVersion = false;
            try {
                // A data type of "1580" checks the sync version against ContactsVcard, any other
                // type against ContactsContact; if the check throws, checkVersion stays false and
                // alert 25 is shown instead of saving.
                if(message.getBody().optJSONObject("data").optString("type").equals("1580")){
                    checkVersion = ContactsDataTransUtil.checkSyncVersion(ContactsVcard.class, message.getBody());
                }else{
                    checkVersion = ContactsDataTransUtil.checkSyncVersion(ContactsContact.class, message.getBody());
                }
            } catch (Exception ex) {
                OriLog.getLogger(ContactsNewMsgsPane.class).error(OriLog.logStack(ex));
            } 
            if (!checkVersion) {
                ContactsAlertFactoty.alert(25, msgFrame);
            } else {
                doSave();
            }
        } else if (e.getActionCommand().equals("Giveup")) {
            // Discarding marks the message handled, deletes its notice and closes the window.
            giveupMsg(message);
        } else if (e.getActionCommand().equals("SaveSender")) {
            // false keeps the contact editor open after the sender is saved.
            saveSender(false);
        } else if(e.getActionCommand().equals("LookDetail")){
			// Reads the infoid that addFromMsg or updateFromMsg wrote into the message's biz data
			// after a successful save.
			try{
				JSONObject bizData = message.getBizData();
				String infoId = bizData.getString("infoid");
				boolean exist = true;
				final ContactsContact getContact = ContactsProcessor.getContactByInfod(infoId);
				// A null lookup means the contact saved from this message no longer exists.
				if(getContact == null){
					exist = false;
				}
				if(exist){
					// The editor opens on a later event-thread turn, while the message frame is
					// closed right away.
					SwingUtilities.invokeLater(() -> {
						final Map<String, Object> params = new HashMap<>();
						params.put("data", getContact);
						params.put("inApp", true);
						params.put("canShare", true);
						new ContactsActionProvider().openContactsEditor(new Object[]{params});
					});
				    msgFrame.close();
				}else {
					String alertMessage = UIAdapterUtil.getInstance().getLocalString("Contacts_MsgCenter_SharedSavedInfo_Deleted");
		            OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
		            // false keeps the message window open behind the deletion warning.
		            showAlertFrame(alertMessage, confirmType, msgFrame, false);
				}
			} catch(Exception ex){
				// Any failure here, including a biz-data read, is only logged and the window stays
				// as it is.
				logger.error(OriLog.logStack(ex));
			}
		}
    }
    
    /**
     * When closeParentFrame is true, pressing OK closes msgFrame, not parentFrame; parentFrame, if
     * given, is only locked while the alert is open.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type, OBaseFrame parentFrame,boolean closeParentFrame) {
        OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                "ContactsIFrame",
                msg,
                type) {
            public void btnOkClick() {
                super.btnOkClick();
                if (closeParentFrame) msgFrame.close();
            }
        };
        alertdialog.open();

        if (parentFrame != null) {
            alertdialog.lockFrame(parentFrame);
        }
    }
    
    /**
     * Builds a new contact from the message sender and opens the contacts editor through the app
     * manager; the callback then updates this window once the editor saves.
     */
    private void saveSender(final boolean saveAndClose) {
        final OContactEditor.CallBack callback = new OContactEditor.CallBack() {
            @Override
            public void updateBlock(OContactInnerBlock block) {
                // Only a block with a contact id is treated as saved; if that contact's CYDOWID
                // values include the sender, the pane drops its add-sender option.
                if (block.getContactId() != null) {
                    ContactsContact contact = block.getContact();
                    List<String> list = contact.getProperties(ContactsProperty.CYDOWID);
                    if (list.contains(message.getSenderId())) {
                        msgsPane.refreshAddSender(false);
                    }
                }
                // In saveAndClose mode the editor for the saved contact is closed as well, since
                // the message window is already gone when this mode is used.
                if (saveAndClose) {
                    ContactsEditor editor = ContactsCacheManager.getEditor(block.getContactId());
                    if (editor != null) {
                        editor.close();
                    }
                }
            }

            public void addItems(List<OContactItem> items) {
            }

        };
        // A locally known user supplies the avatar; otherwise a blank SocialUser is used, and in
        // both cases the name and id are then taken from the message.
        SocialUser userFromLocal = SocialNetService.getInstance().getUserFromLocalByUserId(message.getSenderId());
        SocialUser socialUser = null;
        if(userFromLocal == null){
            socialUser = new SocialUser();
        }else{
            socialUser = userFromLocal;
        }
        // The sender JSON maps the sender id to a name; a missing entry gives an empty name.
        socialUser.setFullName(message.getSender().optString(message.getSenderId(),""));
        socialUser.setUserId(message.getSenderId());
        Object[] obj = new Object[1];
        Map<String, Object> map = new HashMap<>();
        ContactsContact contact = new ContactsContact();
        contact.setName(socialUser.getFullName());
        contact.setHeadPortrait(socialUser.getAvatar());
        // The CYDOWID property ties the new contact to the sender, so isContactsExist finds it
        // afterwards.
        contact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID, socialUser.getUserId()));
        map.put("data", contact);
        map.put("callback", callback);
        map.put("lockFrame", msgFrame);
        map.put("showInApp", false);
        // canShare is only put for saveAndClose; otherwise the key is absent from the map.
        if (saveAndClose) {
            map.put("canShare", false);
        }
        obj[0] = map;
        OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", obj, false);
    }
    
    /**
     * Resolve type 0 adds the shared contact as it is. Any other type replaces contactFromMsg with
     * the dialog's contact and calls doSave again, so the name check repeats until there is no
     * conflict or type 0 is chosen.
     */
    private void doSave() {
        if (appModel.hasContactName(contactFromMsg)) {
            ConflictResolveDialog dialog = new ConflictResolveDialog(contactFromMsg, new ConflictResolveDialog.ConflictCallBack() {

                @Override
                public void excute(ContactsContact newContact, int resolveType) {
                    if (resolveType == 0) {
                        addFromMsg(message, contactFromMsg);
                    } else {
                        contactFromMsg = newContact;
                        doSave();
                    }
                }
            });
            dialog.open();
            dialog.lockFrame(msgFrame);
        } else {
            addFromMsg(message, contactFromMsg);
        }
    }

    /**
     * The waiting indicator is shown on the calling thread, the message is marked handled and its
     * notice deleted on a pool thread, and the window is closed back on the event thread.
     */
    public void giveupMsg(final TransMessage message) {
        msgFrame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handleMsg(message, noticeId, true);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        msgFrame.close();
                    }
                });
            }
        });

    }

    /**
     * handleMsg always returns true, so the outer else branch runs only when contact is null; in
     * every path the message window is closed on the event thread.
     */
    public void addFromMsg(final TransMessage message, final ContactsContact contact) {
        msgFrame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = handleMsg(message, noticeId, false);
                if (ret && contact != null) {
                    // Records the channel, the current user's account and the travel records from
                    // the share; a failure while filling it is ignored, and the contact is still
                    // added with whatever fields were set.
                    JSONObject archivedInfo = new JSONObject();
                    try {
                        archivedInfo.put("channelType", ChannelType.CYDOWCLOUD);
                        archivedInfo.put("channelAccount", CloudUserManageService.getInstance().getCurrentUser().getUserId());
                        List<TravelRecord> travelRecords = ContactsMsgUtil.getTravelRecordsFromShare(message.getBody());
                        archivedInfo.put("travelrecord", travelRecords);
                    } catch (Exception e1) {
                        
                    }
                    // An empty or null id means the contact was not added.
                    String id = appModel.addContact(contact,archivedInfo);
                    if(!StringUtils.isEmpty(id)){
                        try {
                            JSONObject bizData = new JSONObject();
                            // Stores the new contact's info id in the message biz data so that
                            // LookDetail can find it later.
                            bizData.put("infoid",contact.getInfoId());
                            ContactsProcessor.updateMessageBizData(message.getMsgid(),bizData);
                        } catch (JSONException ex) {
                            ContactsMsgController.this.logger.error(OriLog.logStack(ex));
                        }
                        // Uses the controller's current message as the sender of the social
                        // record.
                        addSocialRecord(contact, contact.getInfoId());
                    }
                    if(!StringUtils.isEmpty(id)){
                        SwingUtilities.invokeLater(() -> {
                        // Alert 39 is shown on the event thread. Its Yes button opens the
                        // first-record editor for the new contact. doBeforeClose closes the
                        // message window, and may offer to save the sender, only while the alert
                        // is not yet marked closed.
                        final OConfirmFrame confirm = ContactsAlertFactoty.alert(39, msgFrame);
                        confirm.setFrameExecuter(new OBaseFrameExecuter() {
                            public void doBeforeClose() {
                                if(!confirm.isClosed()){
                                    msgFrame.close();
                                    if (!isContactsExist(message.getSenderId())){
                                        String senderName = message.getSender().optString(message.getSenderId(),"");
                                        // Alert 33 offers to add a sender who is not yet a
                                        // contact; Yes calls saveSender(true) with the message
                                        // window already closed.
                                        OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(33, null, false, new String[]{senderName});
                                        confirmFrame.getBtnYes().addActionListener(e->{
                                            confirmFrame.close();
                                            ContactsMsgController.this.saveSender(true);
                                        });
                                    }
                                }
                            }
                            public void doAfterClose() {}
                        });
                        confirm.getBtnYes().addActionListener(e->{
                            confirm.close();
                            RecordEditorFactory.getFirstRecordNewEditor(contact);
                        });
                        });
                        
                        // The receipt is built and sent from the pool thread without waiting for
                        // the alert; a null receipt sends nothing.
                        TransMessage receiptMessage = ContactsProcessor.createReceiptMessage(message);
                        if (receiptMessage != null) {
                            ContactsProcessor.sendTransMessage(receiptMessage);
                        } 
                    }else{
                        // When adding fails, the window still closes and the same add-sender
                        // prompt follows.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                msgFrame.close();
                                if (!isContactsExist(message.getSenderId())){
                                    String senderName = message.getSender().optString(message.getSenderId(),"");
                                    OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(33, null, false, new String[]{senderName});
                                    confirmFrame.getBtnYes().addActionListener(e->{
                                        confirmFrame.close();
                                        ContactsMsgController.this.saveSender(true);
                                    });
                                }
                            }
                        });
                    }
                } else {
                    // Reached with a null contact: the window closes and the user may add the
                    // sender.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            msgFrame.close();
                            if (!isContactsExist(message.getSenderId())){
                                String senderName = message.getSender().optString(message.getSenderId(),"");
                                OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(33, null, false, new String[]{senderName});
                                confirmFrame.getBtnYes().addActionListener(e->{
                                    confirmFrame.close();
                                    ContactsMsgController.this.saveSender(true);
                                });
                            }
                        }
                    });
                }

            }
        });
    }
    
    /**
     * The title is the localized share-info template with the contact's display name. The single
     * participant is the sender, with an empty contact id, no contact object, and the sender id as
     * its cloud account. The record is linked to infoid only when a non-empty record id comes
     * back.
     */
    private void addSocialRecord(ContactsContact contact, final String infoid) {
        JSONObject sender = message.getSender();
        String senderid = message.getSenderId();
        StringBuilder localtitle = new StringBuilder(String.format(adapter.getGlobalString("SocialRecord_Save_ShareInfo_Title"), contact.getShowName()));
        List<OContactItem> personList = new ArrayList<OContactItem>();
        OContactItem contactItem = new OContactItem();
        contactItem.setName(sender.optString(senderid));
        contactItem.setContactId("");
        contactItem.setContact(null);
        contactItem.setContactType(OContactType.SINGLE);
        contactItem.setContactAccount(senderid);
        contactItem.addContactAccount(OContactChannelType.CYDOWCLOUD, senderid);
        personList.add(contactItem);

        String socialRecordId = SocialRecordManager.getInstance().createSocialRecordInfo(localtitle.toString(), SocialRecordEventType.SHARE_INFO, new Date(),
                personList, "", "");
        if (socialRecordId != null && !socialRecordId.isEmpty()) {
            SocialRecordManager.getInstance().addPrimarySlaveryRelation(socialRecordId, infoid);
        }
    }

    /**
     * The handleMsg result is overwritten by updateContact, so only the update decides whether biz
     * data and a receipt are written; the window closes either way.
     */
    public void updateFromMsg(final TransMessage message, final ContactsContact src, final ContactsContact up) {
        msgFrame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ret = handleMsg(message, noticeId, false);
                ret = appModel.updateContact(src, up);
                if (ret) {
                    try {
                        JSONObject bizData = new JSONObject();
                        // Unlike addFromMsg, this stores the source contact's id as infoid.
                        bizData.put("infoid",src.getId());
                        ContactsProcessor.updateMessageBizData(message.getMsgid(),bizData);
                    } catch (JSONException ex) {
                        ContactsMsgController.this.logger.error(OriLog.logStack(ex));
                    }
                    TransMessage receiptMessage = ContactsProcessor.createReceiptMessage(message);
                    if(receiptMessage != null) ContactsProcessor.sendTransMessage(receiptMessage);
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
    
    /**
     * Marks the message handled, and deletes the notice with that id only when deleteNotice is
     * true, which happens on the discard path. It always returns true.
     */
    private boolean handleMsg(TransMessage message, String noticeId, boolean deleteNotice) {
        ContactsProcessor.setTransMessageHandled(message.getMsgid());
        if (deleteNotice) {
            MessageCenter.getInstance().deleteMessageById(noticeId, true);
        }
        return true;
    }
}
