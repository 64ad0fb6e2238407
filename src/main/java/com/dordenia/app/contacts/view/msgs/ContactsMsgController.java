/*
 * Drives the window that shows a contact shared by another user and acts on its Save, Giveup and
 * SaveSender commands. openMessage must run first: it stores the message, its notice id and the
 * contact parsed from the body, and the later actions read these. Save checks the sync version,
 * then doSave does one of three things: it updates a stored contact with the same id after a
 * confirm, lets a conflict dialog resolve a name clash, or adds the contact. Giveup, add and
 * update each run on the fixed thread pool, mark the message handled and delete its notice, then
 * close the window on the Swing thread.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.share.ContactsMsgUtil;
import com.dordenia.app.contacts.util.ContactsDataTransUtil;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.editor.ConflictResolveDialog;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class ContactsMsgController implements ActionListener {
    private ContactsAppModel appModel;
    private ContactsNewMsgs msgFrame;
    private ContactsNewMsgsPane msgsPane;
    private TransMessage message;
    /**
     * Contact parsed from the message body; the conflict dialog may replace it with the contact it
     * returns.
     */
    private ContactsContact contactFromMsg;
    /**
     * Id of the message-center notice for the shown message; it stops the same notice from being
     * reopened and is deleted once the message is handled.
     */
    private String noticeId;
    
    public ContactsMsgController(ContactsNewMsgs msgFrame) {
        this.msgFrame = msgFrame;
        this.appModel = ContactsCacheManager.getAppModel();
    }
    
    /**
     * False until openMessage has stored a message.
     */
    public boolean isShowingMsg(String msgId) {
        return message != null
                && message.getMsgid().equals(msgId);
    }
    
    /**
     * noticeId must not be null, since equals is called on it. The message and notice id are
     * stored before the support check, so reopening an unsupported message under the same notice
     * only clears the waiting animation.
     */
    public void openMessage(TransMessage message, String noticeId) {
        // 同一通知已在显示,直接清除等待动画
        if(noticeId.equals(this.noticeId)) {
            msgFrame.showWaiting(false);
            return;
        }
        
        this.message = message;
        this.noticeId = noticeId;
        
        if(!ContactsMsgUtil.checkMessageSupport(message)) {
            msgFrame.showTipPane();
            msgFrame.showWaiting(false);
            return;
        }
        
        msgFrame.showMessageContentPane();
        
        // 更新消息界面内容
        if(msgsPane == null) {
            // Fetched once from the frame and reused for every later message.
            msgsPane = msgFrame.getMsgsPane();
        }
        
        // 解析消息体
        contactFromMsg = ContactsMsgUtil.getContactFromShare(message.getBody());
        // May be null when the sender is not known locally; the pane receives it as is.
        SocialUser user =
                SocialNetService.getInstance().getUserFromLocalByUserId(
                        message.getSenderId());
        // 显示消息
        msgsPane.showMessage(message, contactFromMsg, user,
                !isContactsExist(message.getSenderId()));
        
        // 显示完成后，滚动界面到最顶部
        msgFrame.getScrollPane().getViewport().setViewPosition(new Point(0, 0));
        
        msgFrame.showWaiting(false);
    }
    
    /**
     * True only when the lookup returns a non-empty list; a null or empty result counts as absent.
     */
    public static boolean isContactsExist(String cydowid) {
        List<ContactsContact> contacts =
                OISEditorProcessor.getContactsByCydowid(cydowid);
        
        if(contacts != null && !contacts.isEmpty()) {
            return true;
        }
        return false;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Messages whose data type is "1580" are version-checked as vCards, all others as
        // contacts. Any exception during the check leaves checkVersion false, so the save is
        // refused with the same alert as an outdated version.
        if(e.getActionCommand().equals("Save")) {
            boolean checkVersion = false;
            try {
                if(message.getBody().optJSONObject("data")
                        .optString("type")
                        .equals("1580")) {
                    checkVersion =
                            ContactsDataTransUtil.checkSyncVersion(
                                    ContactsVcard.class, message.getBody());
                }
                else {
                    checkVersion =
                            ContactsDataTransUtil.checkSyncVersion(
                                    ContactsContact.class, message.getBody());
                }
            }
            catch(Exception e1) {
                OriLog.getLogger(ContactsNewMsgsPane.class)
                        .error(OriLog.logStack(e1));
            }
            
            // 不是最新版本，弹框提示用户无法保存
            if(!checkVersion) {
                ContactsAlertFactoty.alert(25, msgFrame);
                return;
            }
            
            // 保存联系人
            doSave();
        }
        else if(e.getActionCommand().equals("Giveup")) {
            giveupMsg(message);
        }
        else if(e.getActionCommand().equals("SaveSender")) {
            // The editor callback hides the add-sender option once a saved contact with an id
            // lists the sender's id among its CYDOWID properties; added items are ignored.
            OContactEditor.CallBack callback = new OContactEditor.CallBack() {
                
                @Override
                public void updateBlock(OContactInnerBlock block) {
                    if(block.getContactId() != null) {
                        ContactsContact contact = block.getContact();
                        List<String> list =
                                contact.getProperties(ContactsProperty.CYDOWID);
                        if(list.contains(message.getSenderId())) {
                            msgsPane.refreshAddSender(false);
                        }
                    }
                }
                
                @Override
                public void addItems(List<OContactItem> items) {
                    
                }
            };
            
            // Starts from the locally known user, or an empty one, then overrides its name with
            // the message's sender entry keyed by the sender id, defaulting to an empty name.
            SocialUser su =
                    SocialNetService.getInstance().getUserFromLocalByUserId(
                            message.getSenderId());
            
            if(su == null) {
                su = new SocialUser();
            }
            su.setFullName(message.getSender().optString(message.getSenderId(),
                    ""));
            su.setUserId(message.getSenderId());
            // The editor action receives a single map holding the prefilled contact, the callback,
            // the frame to lock, and showInApp set to false.
            Map<String, Object> obj = new HashMap<>();
            ContactsContact contact = new ContactsContact();
            contact.setName(su.getFullName());
            contact.setHeadPortrait(su.getAvatar());
            contact.getProperties().add(
                    new ContactsProperty(null, ContactsProperty.CYDOWID, su
                            .getUserId()));
            contact.getProperties().add(
                    new ContactsProperty(null,
                            ContactsProperty.PHONE_MOBILE, su.getMobile()));
            obj.put("data", contact);
            obj.put("callback", callback);
            obj.put("lockFrame", msgFrame);
            obj.put("showInApp", false);
            
            OAppManager.getInstance().execAction("OriContacts",
                    "openContactsEditor",
                    new Object[] { obj }, false);
            
        }
    }
    
    /**
     * Finds the stored contact with the same id by a linear scan of the app model. On a match the
     * incoming contact inherits the stored type, info id, origin, presrc and creation time, and
     * the update runs only when the user confirms alert 26. Without a match, a name clash opens
     * the conflict dialog; otherwise the contact is added directly.
     */
    private void doSave() {
        ContactsContact willUp = null;
        for(ContactsContact old : appModel.getContacts()) {
            if(old.getId().equals(contactFromMsg.getId())) {
                willUp = old;
                break;
            }
        }
        if(willUp != null) {
            contactFromMsg.setType(willUp.getType());
            contactFromMsg.setInfoId(willUp.getInfoId());
            contactFromMsg.setOrigin(willUp.getOrigin());
            contactFromMsg.setPresrc(willUp.getPresrc());
            contactFromMsg.setCreateTime(willUp.getCreateTime());
            // Copied into a final local so the anonymous listener can capture it.
            ContactsContact old = willUp;
            OConfirmFrame confirmFrame =
                    ContactsAlertFactoty.alert(26, msgFrame);
            confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    updateFromMsg(message, old, contactFromMsg);
                }
            });
        }
        else {
            if(appModel.hasContactName(contactFromMsg)) {
                ConflictResolveDialog dialog =
                        new ConflictResolveDialog(contactFromMsg,
                                new ConflictResolveDialog.ConflictCallBack() {
                            @Override
                            public void excute(ContactsContact newContact,
                                    int resolveType) {
                                // Resolve type 0 adds the contact unchanged; any other type reruns
                                // doSave with the dialog's contact, so that contact can still
                                // match by id or clash by name again.
                                if(resolveType == 0) {
                                    addFromMsg(message, contactFromMsg);
                                }
                                else {
                                    contactFromMsg = newContact;
                                    doSave();
                                }
                            }
                        });
                dialog.open();
                dialog.lockFrame(msgFrame);
            }
            else {
                addFromMsg(message, contactFromMsg);
            }
        }
    }
    
    /**
     * The worker reads the noticeId field when it runs, not a value captured at the call. The
     * window closes whatever handleMsg does.
     */
    public void giveupMsg(final TransMessage message) {
        msgFrame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handleMsg(message, noticeId);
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
     * handleMsg always returns true, so the contact is added whenever it is non-null. The archive
     * info records the cloud channel and the current user's id; an exception while filling it is
     * ignored and the contact is added with whatever was put.
     */
    public void addFromMsg(final TransMessage message,
            final ContactsContact contact) {
        msgFrame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(handleMsg(message, noticeId)) {
                    if(contact != null) {
                        JSONObject archivedInfo = new JSONObject();
                        try {
                            archivedInfo.put("channelType",
                                    ChannelType.CYDOWCLOUD);
                            archivedInfo.put("channelAccount",
                                    CloudUserManageService.getInstance()
                                            .getCurrentUser().getUserId());
                        }
                        catch(Exception e) {}
                        appModel.addContact(contact, archivedInfo);
                    }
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
     * src is the stored contact and up the incoming one; the update runs after the message is
     * marked handled, and the window closes afterwards on the Swing thread.
     */
    public void updateFromMsg(final TransMessage message,
            final ContactsContact src, final ContactsContact up) {
        msgFrame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handleMsg(message, noticeId);
                appModel.updateContact(src, up);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        msgFrame.close();
                    }
                });
                
            }
        });
        
    }
    
    /** 处理消息 */
    private boolean handleMsg(TransMessage message, String noticeId) {
        // Fully qualified because the imported ContactsProcessor is a different class with the
        // same simple name. Marks the message id handled, then deletes the notice.
        com.dordenia.app.contacts.main.model.ContactsProcessor.setTransMessageHandled(message.getMsgid());
        MessageCenter.getInstance().deleteMessageById(noticeId, true);
        return true;
    }
}
