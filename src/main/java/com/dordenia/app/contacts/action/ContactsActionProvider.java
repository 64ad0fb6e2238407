/*
 * Holds action entry points that other parts of the application call with an Object[] of
 * parameters. Most of them move the work onto FixedThreadPool, load or check the contacts data
 * there, and then return to the Swing event thread with invokeLater to open a window. Editor
 * requests go through showContactDetail or showVcardDetail, which may start the contacts app and
 * retry. Those then call openEditor, which decides how the editor is tied to a lock frame.
 * autoCreateVcard builds a default vcard from the current cloud user's profile when no vcards
 * exist.
 */
package com.dordenia.app.contacts.action;

import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.view.alert.AutoCreateVcardFrame;
import com.dordenia.app.contacts.view.editor.ContactsEditor;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.msgs.ContactsNewMsgs;
import com.dordenia.app.contacts.view.selector.ContactsSelector;
import com.dordenia.app.contacts.datasync.view.SyncFailedShower;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Frame;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import java.util.Calendar;

public class ContactsActionProvider {
    /**
     * Reads params as [0] message id, [1] notice id and the last element as the calling
     * OBaseFrame. Nothing opens unless the message id is a non-empty String. For {msgId, frame},
     * the notice id stays null and the frame becomes callFrame.
     */
    public void openNewCyChnlMessage(Object[] params) {
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String msgId = null;
                String noticeId = null;
                OBaseFrame callFrame = null;
                if (params != null && params.length > 0) {
                    if (params[0] instanceof String) {
                        msgId = (String) params[0];
                    }
                }
                if (params != null && params.length > 1) {
                    if (params[1] instanceof String) {
                        noticeId = (String) params[1];
                    }
                }
                if (params != null && params.length > 0) {
                    if (params[params.length - 1] instanceof OBaseFrame) {
                        callFrame = (OBaseFrame) params[params.length - 1];
                    }
                }
                if (StringUtils.isNotEmpty(msgId)) {
                    ContactsNewMsgs.openMessage(msgId, noticeId, callFrame);
                }
            }
        });
    }
    public void openSyncFailedDetail(Object[] params) {
        // Starts the contacts app first, then loads data on a pool thread. The Callable given to
        // loadData shows the failure detail on the event thread.
        OAppManager.getInstance().execApplication("OriContacts", null);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactsCacheManager.getAppController().loadData(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                SyncFailedShower.showFailedDetail();
                            }
                        });
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Same load-then-act pattern as openSyncFailedDetail, with the sync started on the event
     * thread.
     */
    public void startDataSync(Object[] params) {
        //避免阻ui。
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactsCacheManager.getAppController().loadData(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                ContactsCacheManager.getAppController().startSyncFromAction();
                            }
                        });
                        return null;
                    }
                });
            }
        });
    }


    /**
     * params[0] must be a Map. Its "callback" key must hold an OContactEditor.CallBack or null,
     * and its optional "lockFrame" key an OBaseFrame. Any other params[0] opens nothing.
     */
    public void openContactsSelector(Object[] params) {
        if (params.length > 0 && params[0] != null && (params[0] instanceof Map)) {
            final Map<String, Object> obj = (Map<String, Object>) params[0];
            final ContactsSelector contactsSelector = new ContactsSelector();
            contactsSelector.getController().setCallBack((OContactEditor.CallBack) obj.get("callback"));
            if (obj.get("lockFrame") != null) {
                OBaseFrame lockFrame = (OBaseFrame) obj.get("lockFrame");
                // The selector opens in its own window only when the lock frame is shown in one.
                if (lockFrame.isShowInWindow()) {
                    contactsSelector.setShowInWindow(true);
                }
                contactsSelector.lockFrame(lockFrame);
            }
            contactsSelector.open();
        }
    }

    /**
     * params[0] is a Map whose "data" key picks the branch: a ContactsVcard, a ContactsContact or
     * an OContactInnerBlock. Any other type does nothing. The optional keys are inApp (Boolean),
     * lockFrame, callback and extendLast. Each branch runs checkAndLoad() on a pool thread and
     * then builds the editor on the event thread.
     */
    public void openContactsEditor(Object[] params) {

        if (params != null && params.length > 0 && params[0] != null && (params[0] instanceof Map)) {
            final Map<String, Object> obj = (Map<String, Object>) params[0];
            if (obj.get("data") instanceof ContactsVcard) {
                final ContactsVcard vcard = (ContactsVcard) obj.get("data");
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ContactsCacheManager.getAppModel().checkAndLoad();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                ContactsVcard editVcard=vcard;
                                // This is an identity test, so it is true only for the
                                // Boolean.TRUE instance, which an autoboxed true is. In that case
                                // the passed vcard is replaced by getNewEditVcard().
                                if(obj.get("extendLast")==Boolean.TRUE) {
                                    editVcard=ContactsCacheManager.getAppModel().getNewEditVcard();
                                }
                                // A missing inApp stays null, and showVcardDetail treats null like
                                // false.
                                showVcardDetail(editVcard, (Boolean) obj.get("inApp"), (OBaseFrame) obj.get("lockFrame"), (OContactEditor.CallBack) obj.get("callback"));
                            }
                        });
                    }
                });


            } else if (obj.get("data") instanceof ContactsContact) {
                final ContactsContact contact = (ContactsContact) obj.get("data");
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ContactsCacheManager.getAppModel().checkAndLoad();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                showContactDetail(contact, (Boolean) obj.get("inApp"), (OBaseFrame) obj.get("lockFrame"), (OContactEditor.CallBack) obj.get("callback"));
                            }
                        });
                    }
                });

            } else if (obj.get("data") instanceof OContactInnerBlock) {
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ContactsCacheManager.getAppModel().checkAndLoad();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                OContactInnerBlock innerBlock = (OContactInnerBlock) obj.get("data");
                                ContactsContact editContact = null;
                                // A relation contact edits the cached contact with the same id. If
                                // ids repeat, the last match wins. If none matches, no editor is
                                // opened.
                                if (innerBlock.isRelationContact()) {
                                    List<ContactsContact> contacts = ContactsCacheManager.getAppModel().getContacts();
                                    for (ContactsContact contact : contacts) {
                                        if (contact.getId().equals(innerBlock.getContactId())) {
                                            editContact = contact;
                                        }
                                    }
                                    if (editContact == null) {
                                        return;
                                    }
                                } else {
                                    // A block that is not a relation becomes a new, unsaved
                                    // contact named after the block.
                                    editContact = new ContactsContact();
                                    editContact.setName(innerBlock.getName());
                                    // With an account present, the account is tested against mail,
                                    // cloud id and mobile in turn. Each match adds one property,
                                    // and the first match also fills the name if it is still
                                    // empty.
                                    if (innerBlock.getContactAccount() != null && !innerBlock.getContactAccount().isEmpty()) {
                                        if (OContactEditorUtil.retrieveData(innerBlock.getContactAccount(), OContactChannelType.MAIL)) {
                                            editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.EMAIL_PERSONAL, innerBlock.getContactAccount()));
                                            if (editContact.getName() == null || editContact.getName().isEmpty()) {
                                                editContact.setName(ChannelMailUtil.extractName(innerBlock.getContactAccount()));
                                            }
                                        }
                                        if (OContactEditorUtil.retrieveData(innerBlock.getContactAccount(), OContactChannelType.CYDOWCLOUD)) {
                                            editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID_DEFAULT, innerBlock.getContactAccount()));
                                            if (editContact.getName() == null || editContact.getName().isEmpty()) {
                                                editContact.setName(innerBlock.getContactAccount());
                                            }
                                        }
                                        if (OContactEditorUtil.retrieveData(innerBlock.getContactAccount(), OContactChannelType.MOBILE)) {
                                            editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.PHONE_MOBILE, innerBlock.getContactAccount()));
                                            if (editContact.getName() == null || editContact.getName().isEmpty()) {
                                                editContact.setName(innerBlock.getContactAccount());
                                            }
                                        }
                                    } else {
                                        // With no account, the name itself is tested. A mail match
                                        // also sets the block's channel type, and a later cloud id
                                        // match overwrites that type.
                                        if (OContactEditorUtil.retrieveData(innerBlock.getName(), OContactChannelType.MAIL)) {
                                            editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.EMAIL_PERSONAL, innerBlock.getName()));
                                            editContact.setName(ChannelMailUtil.extractName(innerBlock.getName()));
                                            innerBlock.setContactChannelType(OContactChannelType.MAIL);
                                        }
                                        if (OContactEditorUtil.retrieveData(innerBlock.getName(), OContactChannelType.CYDOWCLOUD)) {
                                            editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID_DEFAULT, innerBlock.getName()));
                                            innerBlock.setContactChannelType(OContactChannelType.CYDOWCLOUD);
                                        }
                                        if (OContactEditorUtil.retrieveData(innerBlock.getName(), OContactChannelType.MOBILE)) {
                                            editContact.getProperties().add(new ContactsProperty(null, ContactsProperty.PHONE_MOBILE, innerBlock.getName()));
                                        }
                                    }
                                    // Last fallback: the name becomes the account, which may
                                    // itself be null or empty.
                                    if (editContact.getName() == null || editContact.getName().isEmpty()) {
                                        editContact.setName(innerBlock.getContactAccount());
                                    }
                                }
                                OBaseFrame lockFrame = (OBaseFrame) obj.get("lockFrame");
                                // The editor is marked as opened from outside the app, its
                                // callback gets this inner block, and the data counts as changed.
                                ContactsEditor editor = ContactsEditorFactory.getContactEditor(editContact, ContactsEditorFactory.FROM_OTHER, true);
                                editor.getEditorPanel().getController().setCallBack((OContactEditor.CallBack) obj.get("callback"), innerBlock);
                                openEditor(editor, lockFrame, true);
                            }
                        });
                    }
                });

            }
        }
    }

    /**
     * When inApp is true and the app frame exists, that frame is activated and the editor counts
     * as opened from the app. When inApp is true and no frame exists, the app is started and this
     * method re-posts itself with the same arguments. The retry takes the first branch once a
     * frame is registered, which ContactsIFrame does in its constructor.
     */
    private void showContactDetail(ContactsContact contact, final Boolean inApp, final OBaseFrame lockFrame, final OContactEditor.CallBack callBack) {
        int from = ContactsEditorFactory.FROM_OTHER;
        if (inApp != null && inApp) {
            if (ContactsCacheManager.getAppFrame() != null) {
                ContactsCacheManager.getAppFrame().active();
                from = ContactsEditorFactory.FROM_APP;
            } else {
                OAppManager.getInstance().execApplication("OriContacts", null);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        showContactDetail(contact, inApp, lockFrame, callBack);
                    }
                });
                return;
            }
        }

        // A contact whose id matches a cached contact opens the cached instance with dataChange
        // false. Otherwise the passed object opens with dataChange true. A null id skips the
        // lookup.
        if (contact.getId() != null) {
            List<ContactsContact> contacts = ContactsCacheManager.getAppModel().getContacts();
            for (ContactsContact one : contacts) {
                if (one.getId().equals(contact.getId())) {
                    ContactsEditor editor = ContactsEditorFactory.getContactEditor(one, from, true);
                    // The callback is paired with a fresh, empty inner block, unlike the
                    // OContactInnerBlock branch, which passes the caller's block.
                    editor.getEditorPanel().getController().setCallBack(callBack, new OContactInnerBlock());
                    openEditor(editor, lockFrame, false);
                    return;
                }
            }
        }
        ContactsEditor editor = ContactsEditorFactory.getContactEditor(contact, from, true);
        editor.getEditorPanel().getController().setCallBack(callBack, new OContactInnerBlock());
        openEditor(editor, lockFrame, true);
    }


    /**
     * Mirrors showContactDetail, but matches ids against the cached vcards and uses the vcard
     * editor.
     */
    private void showVcardDetail(ContactsVcard vcard, final Boolean inApp, final OBaseFrame lockFrame, OContactEditor.CallBack callBack) {
        int from = ContactsEditorFactory.FROM_OTHER;
        if (inApp != null && inApp) {
            if (ContactsCacheManager.getAppFrame() != null) {
                ContactsCacheManager.getAppFrame().active();
                from = ContactsEditorFactory.FROM_APP;
            } else {
                OAppManager.getInstance().execApplication("OriContacts", null);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        showVcardDetail(vcard, inApp, lockFrame, callBack);
                    }
                });
                return;
            }
        }
        if (vcard.getId() != null) {
            List<ContactsVcard> vcards = ContactsCacheManager.getAppModel().getVcards();
            for (ContactsVcard one : vcards) {
                if (one.getId().equals(vcard.getId())) {
                    ContactsEditor contactEditor = ContactsEditorFactory.getVcardEditor(one, from, true);
                    contactEditor.getEditorPanel().getController().setCallBack(callBack, new OContactInnerBlock());
                    openEditor(contactEditor, lockFrame, false);
                    return;
                }
            }
        }
        ContactsEditor contactEditor = ContactsEditorFactory.getVcardEditor(vcard, from, true);
        contactEditor.getEditorPanel().getController().setCallBack(callBack, new OContactInnerBlock());
        openEditor(contactEditor, lockFrame, true);
    }

    /**
     * An editor that already has an anti-select frame, and whose window mode differs from the lock
     * frame's, is only brought forward. When the editor has its own window, its owner window is
     * raised. When the lock frame has one, the desktop frame is maximized, raised and the editor
     * activated. Both cases return without touching dataChange and need a non-null lockFrame.
     */
    private void openEditor(ContactsEditor editor, OBaseFrame lockFrame, boolean dataChange) {
        editor.getEditorPanel().setCanShare(false);
        if (editor.getAntiSelectFrame() != null) {
            if (editor.isShowInWindow() && !lockFrame.isShowInWindow()) {
                editor.getOwnerWindow().toFront();
                return;
            } else if (!editor.isShowInWindow() && lockFrame.isShowInWindow()) {
                OBaseDesktopFrame.frame.setExtendedState(Frame.MAXIMIZED_BOTH);
                OBaseDesktopFrame.frame.toFront();
                if (!editor.isSelected()) {
                    editor.active();
                }
                return;
            }
        }
        // Set before any open or activate so the editor starts with the right changed flag.
        editor.getEditorPanel().getModel().setDataChange(dataChange);
        // With a null lockFrame the editor is neither opened nor activated.
        if (lockFrame != null) {
            // If either side uses a separate window, any existing owner or lock is dropped by
            // closeForChangeWindow(). The editor then takes the lock frame's window mode, locks it
            // and opens.
            if (lockFrame.isShowInWindow() || editor.isShowInWindow()) {
                if (editor.getLockFrame() != null || editor.getFrameOwner() != null) {
                    editor.closeForChangeWindow();
                }
                editor.setShowInWindow(lockFrame.isShowInWindow());
                editor.lockFrame(lockFrame);
                editor.open();
            } else {
                // Both sides are on the desktop here. An owned editor is removed from its owner's
                // list, and a locked editor frees its previous frame's locking and anti-select
                // link. The editor is then locked to the new frame and activated rather than
                // reopened. An editor with neither is locked and opened fresh.
                if (editor.getFrameOwner() != null) {
                    editor.getFrameOwner().getOwnedFrameList().remove(editor);
                    editor.setFrameOwner(null);
                    editor.lockFrame(lockFrame);
                    editor.active();
                } else if (editor.getLockFrame() != null) {
                    editor.getLockFrame().setFrameLocking(false);
                    editor.getLockFrame().setAntiSelectFrame(null);
                    editor.lockFrame(lockFrame);
                    editor.active();
                } else {
                    editor.lockFrame(lockFrame);
                    editor.open();
                }
            }

        }
    }


    /**
     * Runs on a pool thread and acts only when ContactsProcessor returns no vcards (null or
     * empty).
     */
    public void autoCreateVcard(Object[] params) {
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 当未同步到本地有效名片时
                List<ContactsVcard> allVcards = ContactsProcessor.getAllVcards();
                if (allVcards == null || allVcards.isEmpty()) {
                    try {
                        DordeniaCloudUser user = CloudUserManageService.getInstance().getCurrentUser();
                        final ContactsVcard vcard = new ContactsVcard();
                        vcard.setDefaultflag(false);
                        // The card is valid from now until ten years later.
                        Date start = new Date();
                        vcard.setStartTime(start);
                        vcard.setEndTime(OriDate.dateAdd(start, Calendar.YEAR, 10));
                        vcard.setName(user.getFullName());
                        // The profile code is mapped to a character, so "1" becomes 男.
                        vcard.setGender(transGender(user.getGender()));
                        vcard.setHeadPortrait(user.getUserhead());
                        if (!StringUtils.isEmpty(user.getMobile())) {
                            vcard.getProperties().add(new ContactsProperty(null, ContactsProperty.PHONE_MOBILE, user.getMobile()));
                        }
                        if (!StringUtils.isEmpty(user.getEmail())) {
                            vcard.getProperties().add(new ContactsProperty(null, ContactsProperty.EMAIL_WORK, user.getEmail()));
                        }
                        // A birthday at or before the epoch (time <= 0) is left unset.
                        if (user.getBirthday() != null && user.getBirthday().getTime() > 0) {
                            vcard.setBirthday(user.getBirthday());
                        }
                        vcard.setCalendarType(user.getCalendarType());

                        // saveOne returns the new id. A null or empty result is logged as a
                        // failure and nothing is shown.
                        String saveOne = ContactsProcessor.saveOne(vcard, false,null);
                        if (!StringUtils.isEmpty(saveOne)) {
                            OriLog.getLogger(ContactsActionProvider.class).info("create default vcard success");
                            // Only after a successful save is the user's mobile linked to their
                            // user id.
                            ContactsProcessor.addPhoneCydowid(user.getMobile(), user.getUserId());
                            // The saved vcard is read back by id. If it is missing, the exception
                            // below is caught and logged, and no prompt opens.
                            final ContactsVcard show = ContactsProcessor.getVcardById(saveOne);
                            if (show == null) {
                                throw new Exception("auto created vcard not found");
                            }
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    //开启弹框提醒
                                    new AutoCreateVcardFrame(show).open();
                                }
                            });
                        } else {
                            OriLog.getLogger(ContactsActionProvider.class).error("create default vcard failed");
                        }
                    } catch (Exception ex) {
                        OriLog.getLogger(ContactsActionProvider.class).error(OriLog.logStack(ex));
                    }
                }
            }
        });
    }

    /**
     * Works in both directions: "0" and 女 swap, and "1" and 男 swap. For example, transGender("男")
     * returns "1", and transGender("1") returns 男. Null or any other input gives "".
     */
    public String transGender(String gender) {
        if (gender == null) {
            return "";
        }
        // 用户性别 0是女，1是男
        // 我们通讯录用的是 男 或者 女
        if (gender.equals("0")) {
            return "女";
        } else if (gender.equals("1")) {
            return "男";
        } else if (gender.equals("女")) {
            return "0";
        } else if (gender.equals("男")) {
            return "1";
        } else {
            return "";
        }
    }
}
