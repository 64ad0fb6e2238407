/*
 * Opens, reuses and closes editors for vcards, contacts, initial vcards and groups, caching each
 * editor in ContactsCacheManager so a later request with the same id finds it instead of building
 * a new one. A new editor is built as entity, then ContactsEditorModel, then ContactsEditorPanel,
 * then the editor's work pane; it gets a title and is registered in the cache, and may be attached
 * to the app frame and opened. A reused editor has its controller callback cleared and, on the
 * reuse path, is either raised in its own window or moved back into the app frame and shown again.
 * The close methods look editors up in the same cache.
 */
package com.dordenia.app.contacts.main.edit;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class ContactsEditorFactory {
    /**
     * Callers pass these as the from argument, which is compared with ==, so any value other than
     * FROM_APP skips the open and reactivate steps that are guarded by that test.
     */
    public static int FROM_APP = 0;
    public static int FROM_OTHER = 1;
    /**
     * Defaults to FROM_APP, so an existing vcard editor goes through the full reactivation path.
     */
    public static ContactsEditor getVcardEditor(ContactsVcard vcard){
        return getVcardEditor(vcard,FROM_APP,true);
    }

    public static ContactsEditor getVcardEditor(ContactsVcard vcard,int from,boolean isMys){
        // The lookup uses the entity id, while registration below uses the model id, so a reuse is
        // found when those two ids are equal.
        ContactsEditor editor = ContactsCacheManager.getEditor(vcard.getId());
        if (editor ==null){
            editor = new ContactsEditor();
            ContactsEditorModel model = new ContactsEditorModel(vcard);
            ContactsEditorPanel panel = new ContactsEditorPanel(model);
            editor.setWorkPane(panel);
            String title = model.getTitle();
            // A null or empty model title falls back to the localized "new vcard" toolbar string.
            if (title != null && !title.isEmpty()){
                editor.setTitle(title);
            }else {
                editor.setTitle(UIAdapterUtil.getInstance().getLocalString("Contacts_Toolbar_NewVcard"));
            }
            // Registered before opening, so a second call during open already finds this editor.
            ContactsCacheManager.setEditor(model.getId(),editor);
            // Unlike the contact variants, a new vcard editor is always attached to the app frame
            // and opened, whatever from is.
            editor.setFrameOwner(ContactsCacheManager.getAppFrame());
            editor.open();

        }else {
            // Clears any callback left on the controller by an earlier caller before the editor is
            // shown again.
            editor.getEditorPanel().getController().setCallBack(null,null);
            if (from == FROM_APP){
                // An editor already shown in its own window with an anti-select frame is raised
                // and returned as is, without being reattached to the app frame.
                if (editor.isShowInWindow() && editor.getAntiSelectFrame() != null) {
                    editor.getAntiSelectFrame().getOwnerWindow().toFront();
                    return editor;
                }
                // Captured before setShowInWindow(false) below, because the choice between open
                // and active must use the state from before that call.
                boolean isShowWindow = editor.isShowInWindow();
                if (isShowWindow) {
                    // A detached editor is closed out of its window and marked as embedded so it
                    // can be opened again inside the app frame.
                    editor.closeForChangeWindow();
                    editor.setShowInWindow(false);
                } else {
                    // An embedded editor held by a lock frame has that frame unlocked and its
                    // anti-select link cleared so it stops blocking the user.
                    if (editor.getLockFrame() != null){
                        editor.getLockFrame().setFrameLocking(false);
                        editor.getLockFrame().setAntiSelectFrame(null);
                    }
                }
                editor.setFrameOwner(ContactsCacheManager.getAppFrame());
                editor.getEditorPanel().setCanShare(true);
                // Example: showInWindow true with no anti-select frame leads to
                // closeForChangeWindow, then setShowInWindow(false), then open; showInWindow false
                // leads only to active.
                if (isShowWindow){
                    editor.open();
                }else {
                    editor.active();
                }
            }
        }
        return editor;
    }

    /**
     * Passes isMys into the model. A new editor is opened only for FROM_APP and when an app frame
     * exists; otherwise it is cached but left unopened and returned to the caller.
     */
    public static ContactsEditor getContactEditor(ContactsContact contact,int from,boolean isMys){
        ContactsEditor editor = ContactsCacheManager.getEditor(contact.getId());
        if (editor ==null){
            editor = new ContactsEditor();
            ContactsEditorModel model = new ContactsEditorModel(contact,isMys);
            ContactsEditorPanel panel = new ContactsEditorPanel(model);
            editor.setWorkPane(panel);
            String title = model.getTitle();
            if (title != null && !title.isEmpty()){
                editor.setTitle(title);
            }else {
                editor.setTitle(UIAdapterUtil.getInstance().getLocalString("Contacts_Toolbar_NewContact"));
            }
            ContactsCacheManager.setEditor(model.getId(),editor);
            if (from == FROM_APP){
                if (ContactsCacheManager.getAppFrame() != null){
                    editor.setFrameOwner(ContactsCacheManager.getAppFrame());
                    editor.open();
                }
            }
        }else {
            // On this path the existing editor's callback is cleared, and no callback is
            // installed.
            editor.getEditorPanel().getController().setCallBack(null,null);
            if (from == FROM_APP){
                if (editor.isShowInWindow() && editor.getAntiSelectFrame() != null) {
                    editor.getAntiSelectFrame().getOwnerWindow().toFront();
                    return editor;
                }
                boolean isShowWindow = editor.isShowInWindow();
                if (isShowWindow) {
                    editor.closeForChangeWindow();
                    editor.setShowInWindow(false);
                } else {
                    if (editor.getLockFrame() != null){
                        editor.getLockFrame().setFrameLocking(false);
                        editor.getLockFrame().setAntiSelectFrame(null);
                    }
                }
                editor.setFrameOwner(ContactsCacheManager.getAppFrame());
                editor.getEditorPanel().setCanShare(true);
                if (isShowWindow){
                    editor.open();
                }else {
                    editor.active();
                }
            }
        }
        return editor;
    }

    /**
     * The controlGroup and callback arguments reach the editor only when a new model is built; a
     * cached editor keeps its model and has its controller callback set to null.
     */
    public static ContactsEditor getContactEditor(ContactsContact contact, int from, boolean isMys, boolean controlGroup, ContactsComUtil.Callback callback){
        ContactsEditor editor = ContactsCacheManager.getEditor(contact.getId());
        if (editor ==null){
            editor = new ContactsEditor();
            ContactsEditorModel model = new ContactsEditorModel(contact,isMys,controlGroup,callback);
            ContactsEditorPanel panel = new ContactsEditorPanel(model);
            editor.setWorkPane(panel);
            String title = model.getTitle();
            if (title != null && !title.isEmpty()){
                editor.setTitle(title);
            }else {
                editor.setTitle(UIAdapterUtil.getInstance().getLocalString("Contacts_Toolbar_NewContact"));
            }
            ContactsCacheManager.setEditor(model.getId(),editor);
            if (from == FROM_APP){
                if (ContactsCacheManager.getAppFrame() != null){
                    editor.setFrameOwner(ContactsCacheManager.getAppFrame());
                    editor.open();
                }
            }
        }else {
            // On reuse the callback argument is not passed on; the controller callback is cleared
            // as in the other variants.
            editor.getEditorPanel().getController().setCallBack(null,null);
            if (from == FROM_APP){
                if (editor.isShowInWindow() && editor.getAntiSelectFrame() != null) {
                    editor.getAntiSelectFrame().getOwnerWindow().toFront();
                    return editor;
                }
                boolean isShowWindow = editor.isShowInWindow();
                if (isShowWindow) {
                    editor.closeForChangeWindow();
                    editor.setShowInWindow(false);
                } else {
                    if (editor.getLockFrame() != null){
                        editor.getLockFrame().setFrameLocking(false);
                        editor.getLockFrame().setAntiSelectFrame(null);
                    }
                }
                editor.setFrameOwner(ContactsCacheManager.getAppFrame());
                editor.getEditorPanel().setCanShare(true);
                if (isShowWindow){
                    editor.open();
                }else {
                    editor.active();
                }
            }
        }
        return editor;
    }

    /**
     * A new init-vcard editor is always opened. It is attached to the app frame only for FROM_APP
     * when that frame exists, and is locked to lockFrame when one is given.
     */
    public static ContactsEditor getInitVcardEditor(ContactsInitVcard initVcard,int from,OBaseFrame lockFrame){
        ContactsEditor editor = ContactsCacheManager.getEditor(initVcard.getId());
        if (editor ==null){
            editor = new ContactsEditor();
            ContactsEditorModel model = new ContactsEditorModel(initVcard);
            ContactsEditorPanel panel = new ContactsEditorPanel(model);
            editor.setWorkPane(panel);
            String title = model.getTitle();
            if (title != null && !title.isEmpty()){
                editor.setTitle(title);
            }else {
                editor.setTitle(UIAdapterUtil.getInstance().getLocalString("Contacts_Toolbar_NewContact"));
            }
            ContactsCacheManager.setEditor(model.getId(),editor);

            if (from == FROM_APP){
                if (ContactsCacheManager.getAppFrame() != null){
                    editor.setFrameOwner(ContactsCacheManager.getAppFrame());
                }
            }
            editor.open();
            // The lock is applied after open, so the editor is already shown when it takes hold of
            // lockFrame.
            if (lockFrame != null){
                editor.lockFrame(lockFrame);
            }
        }else {
            editor.getEditorPanel().getController().setCallBack(null,null);
            // This reuse path does not test from, so every caller gets the raise or reattach
            // behavior.
            if (editor.isShowInWindow() && editor.getAntiSelectFrame() != null) {
                editor.getAntiSelectFrame().getOwnerWindow().toFront();
                return editor;
            }
            boolean isShowWindow = editor.isShowInWindow();
            if (isShowWindow) {
                editor.closeForChangeWindow();
                editor.setShowInWindow(false);
            } else {
                if (editor.getLockFrame() != null){
                    editor.getLockFrame().setFrameLocking(false);
                    editor.getLockFrame().setAntiSelectFrame(null);
                }
            }
            // Here the owner is set even when getAppFrame() may return null, unlike the new-editor
            // branch, which checks for null first.
            editor.setFrameOwner(ContactsCacheManager.getAppFrame());
            editor.getEditorPanel().setCanShare(true);
            if (isShowWindow){
                editor.open();
            }else {
                editor.active();
            }
        }
        return editor;
    }

    /**
     * Group editors are cached by the ContactsGroup object instead of an id, so reuse depends on
     * how the cache map matches group keys.
     */
    public static GroupEditor getGroupEditor(ContactsGroup group){
        GroupEditor dialog =ContactsCacheManager.getGroupEditor(group);
        if (dialog == null){
            dialog = new GroupEditor(group);
            ContactsCacheManager.setGroupEditor(group,dialog);
            if (ContactsCacheManager.getAppFrame() != null){
                dialog.setFrameOwner(ContactsCacheManager.getAppFrame());
            }
            // Without an app frame the dialog opens with no owner.
            dialog.open();
        }else {
            // An existing dialog is only activated, with none of the window or lock handling used
            // for contact editors.
            dialog.active();
        }
        return dialog;
    }

    /**
     * Does nothing when no editor is cached for vcardId.
     */
    public static void closeEditor(String vcardId){
        ContactsEditor editor = ContactsCacheManager.getEditor(vcardId);
        if (editor != null){
            // Closes without running edit handling, then removes the cache entry so the next get
            // call builds a fresh editor.
            editor.closeIgnoreEdit();
            ContactsCacheManager.getEditors().remove(vcardId);
        }
    }

    public static void closeGroupEditor(String groupId){
        GroupEditor groupEditor = null;
        // The group cache is keyed by group objects, so a close by id scans the keys and stops at
        // the first group whose id equals groupId.
        for (ContactsGroup group : ContactsCacheManager.getGroupEditors().keySet()){
            if (group.getId().equals(groupId)){
                groupEditor = ContactsCacheManager.getGroupEditor(group);
                break;
            }
        }
        // When no key matches, groupEditor stays null and nothing is closed.
        if (groupEditor != null){
            groupEditor.close();
        }
    }
}
