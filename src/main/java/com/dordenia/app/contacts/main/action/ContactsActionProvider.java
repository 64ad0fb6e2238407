/*
 * Entry points that other parts of the desktop call with an untyped Object[] to drive the contacts
 * app. They open message and receipt frames, start sync, open selectors and the contact, vcard,
 * record and init-vcard editors, and auto-create a first vcard. Most methods read positional
 * values or unpack params[0] as a String-keyed Map, then hand off to the cache manager, the editor
 * factories and ContactsProcessor. Work that needs the contacts data loaded runs on the
 * FixedThreadPool first, then moves to the Swing event thread through invokeLater before it
 * touches any frame. The contact, vcard and inner-block paths all end in openEditor, which either
 * brings forward an editor that is already open or sets its change flag and attaches it to a lock
 * frame.
 */
package com.dordenia.app.contacts.main.action;

import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.contacts.common.ContactsDataTransUtil;
import com.dordenia.app.contacts.common.alert.AutoCreateVcardFrame;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.datasync.view.SyncFailedShower;
import com.dordenia.app.contacts.main.edit.ContactsEditor;
import com.dordenia.app.contacts.main.edit.ContactsEditorFactory;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.newmsg.ContactsNewMsgs;
import com.dordenia.app.contacts.newmsg.ContactsReceiptMsgs;
import com.dordenia.app.contacts.record.edit.RecordEditor;
import com.dordenia.app.contacts.record.edit.RecordEditorFactory;
import com.dordenia.app.contacts.selector.ContactsSelector;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.contact.SelectorCallBack;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.mainstruct.comp.OInitialRecordEditor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import java.util.Calendar;

/**
 * Holds no fields: every method takes its inputs from the params array alone, so calls are
 * independent and can arrive in any order.
 */
public class ContactsActionProvider {

    /**
     * Reads a message id from params[0], an optional notice id from params[1] and an optional
     * owning frame from the last element. The whole unpacking runs on a pool thread rather than on
     * the caller's thread.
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
                // params[1] is read only when there are at least two elements. With {"m1", frame}
                // the frame fails the String check, so noticeId stays null while the frame is
                // still picked up as the last element.
                if (params != null && params.length > 1) {
                    if (params[1] instanceof String) {
                        noticeId = (String) params[1];
                    }
                }
                if (params != null && params.length > 0) {
                    // The last element is checked whatever the length, so in a one-element array
                    // the same slot is tested both as the message id and as the frame.
                    if (params[params.length - 1] instanceof OBaseFrame) {
                        callFrame = (OBaseFrame) params[params.length - 1];
                    }
                }
                // isNotEmpty treats null and "" alike, so a missing or non-String first element
                // ends the call here without opening anything.
                if (StringUtils.isNotEmpty(msgId)) {
                    ContactsNewMsgs.openMessage(msgId, noticeId, callFrame);
                }
            }
        });
    }

    /**
     * Launches the contacts application by its app id first. A pool thread then hands
     * loadDefaultData a callback, and that callback posts the failed-sync detail view. params is
     * not read.
     */
    public void openSyncFailedDetail(Object[] params) {
        OAppManager.getInstance().execApplication("OriContacts", null);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactsCacheManager.getAppController().loadDefaultData(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // The view is posted through invokeLater so that it is built on the Swing
                        // event thread, whichever thread runs this callback.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                SyncFailedShower.showFailedDetail();
                            }
                        });
                        // The Callable's return value is null; only the posting side effect
                        // matters to the controller.
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Follows the same pattern as openSyncFailedDetail but does not launch the application. The
     * sync start goes to the controller through the loadDefaultData callback and then runs on the
     * event thread. params is not read.
     */
    public void startDataSync(Object[] params) {
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactsCacheManager.getAppController().loadDefaultData(new Callable() {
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
     * Expects params[0] to be a Map with an int "mode", a "callback", an optional
     * "closeAfterCallBack" that defaults to true and an optional "lockFrame". Mode 1 passes the
     * contact list under "data" to the selector. Mode 4 builds the selector with no preset list.
     */
    public void openContactsSelector(Object[] params) {
        if (params.length > 0 && params[0] != null && params[0] instanceof Map) {
            ContactsSelector contactsSelector = null;
            Map<String, Object> obj = (Map<String, Object>) params[0];

            // The map must hold an Integer under "mode"; the cast unboxes it to int.
            int selectorMode = (int) obj.get("mode");
            boolean closeAfterCallBack = true;
            // The flag is read only when present, so an absent key keeps the default of true.
            if (obj.get("closeAfterCallBack") != null) {
                closeAfterCallBack = (boolean) obj.get("closeAfterCallBack");
            }
            if (selectorMode == 1) {
                List<ContactsContact> contactList = (List<ContactsContact>) obj.get("data");
                contactsSelector = new ContactsSelector(selectorMode, contactList);
                contactsSelector.setSelectorCallBack((SelectorCallBack) obj.get("callback"));
            } else if (selectorMode == 4) {
                contactsSelector = new ContactsSelector(selectorMode, null);
                contactsSelector.setSelectorCallBack((SelectorCallBack) obj.get("callback"));
            }
            contactsSelector.setCloseAfterCallBack(closeAfterCallBack);
            // setShowInWindow is applied before lockFrame, so the selector takes on the lock
            // frame's window mode before it is attached to that frame.
            if (obj.get("lockFrame") != null) {
                OBaseFrame lockFrame = (OBaseFrame) obj.get("lockFrame");
                if (lockFrame.isShowInWindow()) {
                    contactsSelector.setShowInWindow(true);
                }
                contactsSelector.lockFrame(lockFrame);
            }
            contactsSelector.open();
        }
    }


    /**
     * Dispatches on the runtime type of the "data" entry of the params[0] map: ContactsVcard,
     * ContactsContact or OContactInnerBlock; any other value is ignored. Each branch calls
     * checkAndLoadDefaultData on a pool thread and then builds the editor on the event thread.
     * Optional keys are "inApp", "lockFrame", "callback", "extendLast", "canShare" and
     * "showInWindow".
     */
    public void openContactsEditor(Object[] params) {
        if (params != null && params.length > 0 && params[0] != null && params[0] instanceof Map) {
            Map<String, Object> obj = (Map<String, Object>) params[0];

            if (obj.get("data") instanceof ContactsVcard) {
                ContactsVcard vcard = (ContactsVcard) obj.get("data");
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The event-thread task below is queued only after this call returns, so
                        // the editor is built against the loaded cache.
                        ContactsCacheManager.getAppModel().checkAndLoadDefaultData();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                ContactsVcard editVcard = vcard;
                                // The value is compared by identity with Boolean.TRUE, which an
                                // autoboxed true or Boolean.valueOf(true) satisfies. When it
                                // matches, the model's new edit vcard replaces the vcard that was
                                // passed in.
                                if (obj.get("extendLast") == Boolean.TRUE) {
                                    editVcard = ContactsCacheManager.getAppModel().getNewEditVcard();
                                }
                                // inApp may be null; showVcardDetail treats null the same as
                                // false.
                                showVcardDetail(editVcard, (Boolean) obj.get("inApp"),
                                        (OBaseFrame) obj.get("lockFrame"), (OContactEditor.CallBack) obj.get("callback"));
                            }
                        });
                    }
                });
            } else if (obj.get("data") instanceof ContactsContact) {
                ContactsContact contact = (ContactsContact) obj.get("data");
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ContactsCacheManager.getAppModel().checkAndLoadDefaultData();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // canShare defaults to true only when the key is absent. A key
                                // mapped to null passes null on to showContactDetail.
                                Boolean canShare = true;
                                if (obj.containsKey("canShare")) {
                                    canShare = (Boolean) obj.get("canShare");
                                }
                                showContactDetail(contact, (Boolean) obj.get("inApp"),
                                        (OBaseFrame) obj.get("lockFrame"), (OContactEditor.CallBack) obj.get("callback"), canShare);
                            }
                        });
                    }
                });
            } else if (obj.get("data") instanceof OContactInnerBlock) {
                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ContactsCacheManager.getAppModel().checkAndLoadDefaultData();
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // The block is the caller's own object. In the free-text branch
                                // its channel type is changed in place, so the caller can see that
                                // change.
                                OContactInnerBlock innerBlock = (OContactInnerBlock) obj.get("data");
                                ContactsContact editContact = null;
                                boolean dataChanged = true;
                                // Relation contacts are looked up in the cache by id. A match is
                                // edited as it is, with dataChanged false. The loop does not stop,
                                // so the last match wins. With no match, no editor is opened.
                                if (innerBlock.isRelationContact()) {
                                    List<ContactsContact> contacts = ContactsCacheManager.getAppModel().getContacts();
                                    for (ContactsContact contact : contacts) {
                                        if (contact.getId().equals(innerBlock.getContactId())) {
                                            editContact = contact;
                                            dataChanged = false;
                                        }
                                    }
                                    if (editContact == null) {
                                        return;
                                    }
                                } else {
                                    // A new, unsaved contact is built from the block. Three
                                    // sources are tried in order: a single contact account, then
                                    // the accounts map, then the name itself.
                                    editContact = new ContactsContact();
                                    editContact.setName(innerBlock.getName());

                                    // The account is tested against the mail, cloud-id and mobile
                                    // formats one after another, so a string that matches several
                                    // formats gets one property per match. Only the first match
                                    // that finds the name still empty sets a name. Example: empty
                                    // name and a mail account gives an EMAIL_PERSONAL property and
                                    // the name extracted from the address.
                                    if (innerBlock.getContactAccount() != null && !innerBlock.getContactAccount().isEmpty()) {
                                        //判断对手账号号码类型并加入
                                        if (OContactEditorUtil.retrieveData(innerBlock.getContactAccount(), OContactChannelType.MAIL)) {
                                            editContact.getProperties().add(new ContactsProperty(
                                                    null, ContactsProperty.EMAIL_PERSONAL, innerBlock.getContactAccount()));
                                            if (editContact.getName() == null || editContact.getName().isEmpty()) {
                                                editContact.setName(ChannelMailUtil.extractName(innerBlock.getContactAccount()));
                                            }
                                        }
                                        // This test is independent of the mail test above, so a
                                        // value matching both adds a second property but keeps the
                                        // name the mail branch gave.
                                        if (OContactEditorUtil.retrieveData(innerBlock.getContactAccount(), OContactChannelType.CYDOWCLOUD)) {
                                            editContact.getProperties().add(new ContactsProperty(
                                                    null, ContactsProperty.CYDOWID_DEFAULT, innerBlock.getContactAccount()));
                                            if (editContact.getName() == null || editContact.getName().isEmpty()) {
                                                editContact.setName(innerBlock.getContactAccount());
                                            }
                                        }
                                        if (OContactEditorUtil.retrieveData(innerBlock.getContactAccount(), OContactChannelType.MOBILE)) {
                                            editContact.getProperties().add(new ContactsProperty(
                                                    null, ContactsProperty.PHONE_MOBILE, innerBlock.getContactAccount()));
                                            if (editContact.getName() == null || editContact.getName().isEmpty()) {
                                                editContact.setName(innerBlock.getContactAccount());
                                            }
                                        }
                                    } else if (innerBlock.getAccounts() != null && !innerBlock.getAccounts().isEmpty()) {
                                        // Only CYDOWCLOUD entries are used; entries of other
                                        // channel types are skipped. Every account in the list
                                        // becomes a CYDOWID_DEFAULT property, and the first
                                        // account names the contact if it has no name yet.
                                        // Example: {CYDOWCLOUD: [a, b]} with no name gives two
                                        // properties and the name a.
                                        Map<OContactChannelType, List<String>> accounts = innerBlock.getAccounts();
                                        for (Map.Entry<OContactChannelType, List<String>> entry : accounts.entrySet()) {
                                            OContactChannelType key = entry.getKey();
                                            List<String> value = entry.getValue();
                                            if (key.equals(OContactChannelType.CYDOWCLOUD) && value != null && !value.isEmpty()) {
                                                for (String account : value) {
                                                    editContact.getProperties().add(new ContactsProperty(
                                                            null, ContactsProperty.CYDOWID_DEFAULT, account));
                                                }
                                                if (editContact.getName() == null || editContact.getName().isEmpty()) {
                                                    editContact.setName(value.get(0));
                                                }
                                            }
                                        }
                                    } else {
                                        // With no accounts, the name itself is classified. A mail
                                        // match overwrites the name with the extracted name even
                                        // when one was set, and it marks the block as MAIL. A
                                        // later cloud-id match overrides that mark with
                                        // CYDOWCLOUD. A mobile match adds a property but leaves
                                        // the mark alone.
                                        if (OContactEditorUtil.retrieveData(innerBlock.getName(), OContactChannelType.MAIL)) {
                                            editContact.getProperties().add(new ContactsProperty(
                                                    null, ContactsProperty.EMAIL_PERSONAL, innerBlock.getName()));
                                            editContact.setName(ChannelMailUtil.extractName(innerBlock.getName()));
                                            innerBlock.setContactChannelType(OContactChannelType.MAIL);
                                        }
                                        if (OContactEditorUtil.retrieveData(innerBlock.getName(), OContactChannelType.CYDOWCLOUD)) {
                                            editContact.getProperties().add(new ContactsProperty(
                                                    null, ContactsProperty.CYDOWID_DEFAULT, innerBlock.getName()));
                                            innerBlock.setContactChannelType(OContactChannelType.CYDOWCLOUD);
                                        }
                                        if (OContactEditorUtil.retrieveData(innerBlock.getName(), OContactChannelType.MOBILE)) {
                                            editContact.getProperties().add(new ContactsProperty(
                                                    null, ContactsProperty.PHONE_MOBILE, innerBlock.getName()));
                                        }
                                    }
                                    // This is the last fallback: an empty name takes the contact
                                    // account, which can itself be null or empty.
                                    if (editContact.getName() == null || editContact.getName().isEmpty()) {
                                        editContact.setName(innerBlock.getContactAccount());
                                    }
                                }
                                // showInWindow defaults to false when the key is absent.
                                OBaseFrame lockFrame = (OBaseFrame) obj.get("lockFrame");
                                boolean showInWindow = false;
                                if (obj.containsKey("showInWindow")) {
                                    showInWindow = (Boolean) obj.get("showInWindow");
                                }
                                // FROM_OTHER is used whatever the "inApp" entry says, unlike the
                                // contact and vcard paths, which can switch to FROM_APP.
                                ContactsEditor editor = ContactsEditorFactory.getContactEditor(editContact,
                                        ContactsEditorFactory.FROM_OTHER, true);
                                editor.setShowInWindow(showInWindow);
                                // The contact and vcard paths pass a fresh, empty
                                // OContactInnerBlock here. This path passes the caller's own block
                                // together with the callback.
                                editor.getEditorPanel().getController().setCallBack(
                                        (OContactEditor.CallBack) obj.get("callback"), innerBlock);
                                // dataChanged is false for a relation contact found in the cache
                                // and true for a contact built from the block. openEditor stores
                                // it on the editor model.
                                openEditor(editor, lockFrame, dataChanged);
                            }
                        });
                    }
                });
            }
        }
    }


    /**
     * When inApp is true, the contacts app frame must exist. If it does not, the app is launched
     * and the same call is posted again to the event queue; this repeats until getAppFrame returns
     * a frame. The frame is then activated and the editor is tagged FROM_APP.
     */
    private void showContactDetail(ContactsContact contact, Boolean inApp, OBaseFrame lockFrame, OContactEditor.CallBack callBack, Boolean canShare) {
        int from = ContactsEditorFactory.FROM_OTHER;
        if (inApp != null && inApp) {
            //如果目前操作不在应用中，则打开应用
            if (ContactsCacheManager.getAppFrame() == null) {
                OAppManager.getInstance().execApplication("OriContacts", null);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        showContactDetail(contact, inApp, lockFrame, callBack, canShare);
                    }
                });
                return;
            }
            ContactsCacheManager.getAppFrame().active();
            from = ContactsEditorFactory.FROM_APP;
        }

        // Only a contact with an id is matched against the cache. The first cached contact with an
        // equal id is edited in place with dataChanged false, and the method returns at once,
        // unlike the inner-block lookup, which keeps scanning.
        if (contact.getId() != null) {
            List<ContactsContact> contacts = ContactsCacheManager.getAppModel().getContacts();
            for (ContactsContact one : contacts) {
                if (one.getId().equals(contact.getId())) {
                    ContactsEditor editor = ContactsEditorFactory.getContactEditor(one, from, true);
                    editor.getEditorPanel().getController().setCallBack(callBack, new OContactInnerBlock());
                    editor.getEditorPanel().setCanShare(canShare);
                    openEditor(editor, lockFrame, false);
                    return;
                }
            }
        }
        // A contact without an id, or one not found in the cache, is edited as given and counts as
        // changed.
        ContactsEditor editor = ContactsEditorFactory.getContactEditor(contact, from, true);
        editor.getEditorPanel().getController().setCallBack(callBack, new OContactInnerBlock());
        editor.getEditorPanel().setCanShare(canShare);
        openEditor(editor, lockFrame, true);
    }

    /**
     * Mirrors showContactDetail for vcards. It looks the vcard up in the model's vcard list, uses
     * getVcardEditor and has no canShare setting.
     */
    private void showVcardDetail(ContactsVcard vcard, Boolean inApp, OBaseFrame lockFrame, OContactEditor.CallBack callBack) {
        int from = ContactsEditorFactory.FROM_OTHER;
        if (inApp != null && inApp) {
            //如果目前操作不在应用中，则打开应用
            if (ContactsCacheManager.getAppFrame() == null) {
                OAppManager.getInstance().execApplication("OriContacts", null);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        showVcardDetail(vcard, inApp, lockFrame, callBack);
                    }
                });
                return;
            }
            ContactsCacheManager.getAppFrame().active();
            from = ContactsEditorFactory.FROM_APP;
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
     * Two phases. A non-null getAntiSelectFrame marks the editor as already open, and it is only
     * brought forward, chosen by window mode. A windowed editor over a desktop lock frame raises
     * the editor's owner window. A desktop editor with a windowed lock frame maximises and raises
     * the main desktop frame, then activates the editor if it is not selected. Any other case
     * calls toFront on the editor. The dataChanged flag is not written in this phase.
     */
    private void openEditor(ContactsEditor editor, OBaseFrame lockFrame, boolean dataChanged) {
        if (editor.getAntiSelectFrame() != null) {
            // The editor is already open: bring it to the front
            if (editor.isShowInWindow() && lockFrame != null && !lockFrame.isShowInWindow()) {
                editor.getOwnerWindow().toFront();
            } else if (!editor.isShowInWindow() && lockFrame != null && lockFrame.isShowInWindow()) {
                OBaseDesktopFrame.frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
                OBaseDesktopFrame.frame.toFront();
                if (!editor.isSelected()) {
                    editor.active();
                }
            } else {
                editor.toFront();
            }
            return;
        }

        // Written only for an editor that is not yet open, and before it is opened or activated
        // below.
        editor.getEditorPanel().getModel().setDataChange(dataChanged);

        if (lockFrame != null) {
            // If either side shows in its own window, the editor takes the lock frame's window
            // mode, is locked to it and is opened. Example: a desktop lock frame with a windowed
            // editor gives setShowInWindow(false).
            if (lockFrame.isShowInWindow() || editor.isShowInWindow()) {
                // An editor that is still locked to, or owned by, another frame is closed for the
                // window change before it is locked to the new frame.
                if (editor.getLockFrame() != null || editor.getFrameOwner() != null) {
                    //如果是扩展（继承）打开，则直接关闭
                    editor.closeForChangeWindow();
                }
                editor.setShowInWindow(lockFrame.isShowInWindow());

                editor.lockFrame(lockFrame);
                editor.open();
            } else {
                // Both sides are on the desktop. An editor owned by another frame is removed from
                // that owner's list and its owner is cleared. It is then locked to the new frame
                // and activated rather than opened again.
                if (editor.getFrameOwner() != null) {
                    //如果是继承打开，则使自己在内部框架上打开
                    editor.getFrameOwner().getOwnedFrameList().remove(editor);
                    editor.setFrameOwner(null);

                    editor.lockFrame(lockFrame);
                    editor.active();
                } else {
                    // The old lock frame's locking flag and anti-select link are cleared first.
                    // The editor then moves to the new frame and is activated, not opened.
                    if (editor.getLockFrame() != null) {
                        //如果是模态打开，则解开模态属性
                        editor.getLockFrame().setFrameLocking(false);
                        editor.getLockFrame().setAntiSelectFrame(null);

                        editor.lockFrame(lockFrame);
                        editor.active();
                    } else {
                        //如果是独立打开界面，则直接锁定
                        editor.lockFrame(lockFrame);
                        editor.open();
                    }
                }
            }
        } else {
            // With no lock frame, an editor that is already visible is left as it is.
            if (!editor.isVisible()) {
                editor.open();
            }
        }
    }

    /**
     * Acts only when ContactsProcessor returns no vcards at all, either null or an empty list.
     * Builds a vcard from the current cloud user: a localized default name, a ten-year validity
     * starting now, gender, head portrait, the mobile and work email when non-empty, the birthday
     * when valid, and the calendar type. Any exception, including a saved vcard that cannot be
     * reloaded, is logged and swallowed, so no frame appears on failure.
     */
    public void autoCreateVcard(Object[] params) {
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ContactsVcard> allVcards = ContactsProcessor.getAllVcards();
                if (allVcards == null || allVcards.isEmpty()) {
                    try {
                        DordeniaCloudUser user = CloudUserManageService.getInstance().getCurrentUser();

                        ContactsVcard vcard = new ContactsVcard();
                        vcard.setDefaultflag(false);
                        Date start = new Date();
                        vcard.setStartTime(start);
                        vcard.setEndTime(OriDate.dateAdd(start, Calendar.YEAR, 10));
                        vcard.setName(UIAdapterUtil.getInstance().getLocalString("Contacts_AutoVcard_DefaultName"));
                        vcard.setGender(ContactsDataTransUtil.transGender(user.getGender()));
                        vcard.setHeadPortrait(user.getUserhead());
                        if (!StringUtils.isEmpty(user.getMobile())) {
                            vcard.getProperties().add(new ContactsProperty(null, ContactsProperty.PHONE_MOBILE, user.getMobile()));
                        }
                        if (!StringUtils.isEmpty(user.getEmail())) {
                            vcard.getProperties().add(new ContactsProperty(null, ContactsProperty.EMAIL_WORK, user.getEmail()));
                        }
                        // getTime() > 0 leaves out dates at or before the epoch, so a birthday
                        // stored as epoch zero is not copied.
                        if (user.getBirthday() != null && user.getBirthday().getTime() > 0) {
                            vcard.setBirthday(user.getBirthday());
                        }
                        vcard.setCalendarType(user.getCalendarType());

                        // The returned string is used below as the saved vcard's id. An empty or
                        // null result counts as a failure and is only logged.
                        String saveOne = ContactsProcessor.saveOne(vcard, false, null);
                        if (!StringUtils.isEmpty(saveOne)) {
                            OriLog.getLogger(ContactsActionProvider.class).info("create default vcard success");
                            // Runs only after a successful save. The vcard is then read back by
                            // id, so the frame shows the stored record rather than the local
                            // object.
                            ContactsProcessor.addPhoneCydowid(user.getMobile(), user.getUserId());
                            ContactsVcard show = ContactsProcessor.getVcardById(saveOne);
                            if (show == null) {
                                throw new Exception("auto created vcard not found");
                            }
                            // The confirmation frame is opened on the event thread; show is
                            // effectively final, so the anonymous class can capture it.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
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
     * Closes the cached editor registered under the toString of the "id" entry. An id with no
     * cached editor does nothing.
     */
    public void closeContactsEditor(Object[] params) {
        if (params != null && params.length > 0 && params[0] != null && params[0] instanceof Map) {
            Map<String, Object> obj = (Map<String, Object>) params[0];
            if (obj.containsKey("id")) {
                String id = obj.get("id").toString();
                ContactsEditor editor = ContactsCacheManager.getEditor(id);
                if (editor != null) {
                    editor.close();
                }
            }
        }
    }

    /**
     * "isFirst" and "locateToContact" default to false. An "id" key takes precedence over "data":
     * an id opens an existing record, while a ContactsContact or an InfoSnippet under "data"
     * starts a new record. First-record editors get the caller's callback on their model; in the
     * other cases the factory's return value is not kept.
     */
    public void openRecordEditor(Object[] params) {
        if (params != null && params.length > 0 && params[0] != null && params[0] instanceof Map) {
            Map<String, Object> obj = (Map<String, Object>) params[0];
            boolean isFirstRecord = false;
            boolean locateToContact = false;
            if (obj.get("isFirst") != null) {
                isFirstRecord = (Boolean) obj.get("isFirst");
            }
            if (obj.get("locateToContact") != null) {
                locateToContact = (Boolean) obj.get("locateToContact");
            }
            if (obj.containsKey("id")) {
                String id = obj.get("id").toString();
                if (isFirstRecord) {
                    OInitialRecordEditor.OInitialRecordEditorCallBack callback = (OInitialRecordEditor.OInitialRecordEditorCallBack) obj.get("callback");
                    RecordEditor editor = RecordEditorFactory.getFirstRecordOpenEditor(id, locateToContact);
                    editor.getEditorPanel().getModel().setCallback(callback);
                } else {
                    // isFirstRecord is always false in this branch, so the factory receives false.
                    RecordEditorFactory.getOpenEditor(id, isFirstRecord, locateToContact);
                }
            } else if (obj.containsKey("data") && obj.get("data") instanceof ContactsContact) {
                ContactsContact contact = (ContactsContact) obj.get("data");
                if (isFirstRecord) {
                    OInitialRecordEditor.OInitialRecordEditorCallBack callback = (OInitialRecordEditor.OInitialRecordEditorCallBack) obj.get("callback");
                    RecordEditor editor = RecordEditorFactory.getFirstRecordNewEditor(contact);
                    editor.getEditorPanel().getModel().setCallback(callback);
                } else {
                    RecordEditorFactory.getNewEditor(contact, isFirstRecord, locateToContact);
                }
            } else if (obj.containsKey("data") && obj.get("data") instanceof InfoSnippet) {
                InfoSnippet info = (InfoSnippet) obj.get("data");
                String sourceInfoid = "";
                if (obj.get("sourceInfoid") != null) {
                    sourceInfoid = obj.get("sourceInfoid").toString();
                }
                // InfoSnippet has no separate first-record path or callback; the flag is passed
                // straight to the factory.
                RecordEditorFactory.getNewEditor(info, sourceInfoid, isFirstRecord, locateToContact);
            }
        }
    }

    /**
     * Uses the lowercase keys "lockframe" and "actionlistener", unlike "lockFrame" in the other
     * methods. Nothing happens when the id is null or empty. The init vcard is fetched on the
     * calling thread and passed to the factory with the lock frame. The optional listener is then
     * added to the editor model.
     */
    public void openInitVcardEditor(Object[] params) {
        if (params != null && params.length > 0 && params[0] != null && params[0] instanceof Map) {
            Map<String, Object> obj = (Map<String, Object>) params[0];
            String id = (String) obj.get("id");
            OBaseFrame lockFrame = (OBaseFrame) obj.get("lockframe");
            ActionListener actionListener = (ActionListener) obj.get("actionlistener");
            Boolean inApp = (Boolean) obj.get("inApp");
            int from = (inApp != null && inApp) ? ContactsEditorFactory.FROM_APP : ContactsEditorFactory.FROM_OTHER;
            if (!StringUtils.isEmpty(id)) {
                ContactsInitVcard initVcard = ContactsProcessor.getInitVcardById(id);
                ContactsEditor editor = ContactsEditorFactory.getInitVcardEditor(initVcard, from, lockFrame);
                if (actionListener != null) {
                    editor.getEditorPanel().getModel().addActionListener(actionListener);
                }
            }
        }
    }

    /**
     * Sleeps 1.5 seconds on a pool thread, then asks the app frame on the event thread to refresh
     * with the given contact. Any exception, including an interrupt during the sleep, is
     * discarded.
     */
    public void locateToContactRecord(Object[] params) {
        if (params != null && params.length > 0 && params[0] != null && params[0] instanceof Map) {
            Map<String, Object> paramsMap = (Map<String, Object>) params[0];
            ContactsContact contact = (ContactsContact) paramsMap.get("contact");
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.currentThread();
                        Thread.sleep(1500);
                        SwingUtilities.invokeLater(() -> ContactsCacheManager.getAppFrame().refreshData(contact));
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * The positions differ from openNewCyChnlMessage: the message id is params[1] and the notice
     * id params[2], and both must be Strings. The parent frame is the last element. Example: {x,
     * "m1", "n1", frame} gives mId m1, nId n1 and parent frame.
     */
    public void openReceiptMessage(Object[] params) {
        String mId = null;
        String nId = null;
        OBaseFrame parent = null;
        if (params != null && params.length >= 3) {
            if (params[1] instanceof String && params[2] instanceof String) {
                mId = (String) params[1];
                nId = (String) params[2];
            }
        }
        if (params != null && params.length > 0 && params[params.length - 1] instanceof OBaseFrame) {
            parent = (OBaseFrame) params[params.length - 1];
        }

        ContactsReceiptMsgs receiptFrame = ContactsCacheManager.getContactsReceiptMsgs();
        // An existing receipt frame is reused and activated when it is locking or already shows
        // this message; otherwise the message is looked up and a new frame replaces it.
        if (receiptFrame != null && (receiptFrame.isFrameLocking() || receiptFrame.isShowingMsg(mId))) {
            receiptFrame.active();
        } else {
            TransMessage transMessage = ContactsProcessor.getTransMessage(mId);

            //如果消息不存在了，弹出提示
            if (transMessage == null) {
                String alertMessage = UIAdapterUtil.getInstance().getGlobalString("Transmit_Msg_Deleted");
                OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
                showAlertFrame(alertMessage, confirmType, parent);
            } else {
                ContactsReceiptMsgs receiptMsgFrame = new ContactsReceiptMsgs();
                // The frame is filled with data before it opens, and it is locked to the parent
                // only after open.
                receiptMsgFrame.refreshData(transMessage);
                receiptMsgFrame.open();
                if (parent != null) {
                    receiptMsgFrame.lockFrame(parent);
                }
                // The new frame replaces the cached one, so the next call checks its reuse
                // conditions against this frame.
                ContactsCacheManager.setContactsReceiptMsgs(receiptMsgFrame);

                // Only a handle state of 0 is changed, to 1, and only after the frame is shown;
                // any other state is left as it is.
                if (transMessage.getHandleState() == 0) {//如果消息为未读，则按照已读处理
                    ContactsProcessor.changeTransMessageStatus(mId, 1);
                }
            }
        }
    }

    /**
     * Opens the alert under the global alert title and locks it to the parent frame only when one
     * is given.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type, OBaseFrame parentFrame) {
        OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                "ContactsIFrame", msg, type);
        alertdialog.open();
        if (parentFrame != null) {
            alertdialog.lockFrame(parentFrame);
        }
    }
}
