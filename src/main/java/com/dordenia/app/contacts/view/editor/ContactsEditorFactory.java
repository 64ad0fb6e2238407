/*
 * Opens vcard, contact and group editors through ContactsCacheManager. An editor already cached
 * for the id (or, for groups, the group) is reused and brought forward. Otherwise a new editor,
 * model and panel are built, registered under the model id and, when appropriate, opened. Reuse
 * always clears any callback left by an earlier caller. closeEditor and closeGroupEditor look
 * editors up by id and close them.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.Iterator;

public class ContactsEditorFactory {

    /**
     * Only FROM_APP is ever compared. Reusing an editor with any other value returns it without
     * moving or activating it.
     */
    public static int FROM_APP = 0;
    public static int FROM_OTHER = 1;

    /**
     * 新建或者打开一个名片编辑器。ID已经存在时，将ID对应的已经存在的编辑器窗口还原并返回。
     *
     * @return 编辑器。
     */
    public static ContactsEditor getVcardEditor(ContactsVcard vcard) {
        return getVcardEditor(vcard, FROM_APP, true);
    }

    /**
     * A new vcard editor is always opened and owned by the app frame. Without a title, the
     * localized new-vcard label is used.
     */
    public static ContactsEditor getVcardEditor(ContactsVcard vcard, int from, boolean canEdit) {
        ContactsEditor editor = ContactsCacheManager.getEditor(vcard.getId());
        if (editor == null) {
            editor = new ContactsEditor();
            ContactsEditorModel editorModel = new ContactsEditorModel(vcard);
            ContactsEditorPanel editorPanel = new ContactsEditorPanel(editorModel);
            editor.setWorkPane(editorPanel);

            //设置标题
            String title = editorModel.getTitle();
            if (title != null && !title.isEmpty()) {
                editor.setTitle(title);
            }
            else {
                editor.setTitle(UIAdapterUtil.getInstance().getLocalString("Contacts_Toolbar_NewVcard"));
            }

            ContactsCacheManager.setEditor(editorModel.getId(), editor);

            editor.setFrameOwner(ContactsCacheManager.getAppFrame());

            editor.open();
        } else {
            // Clears a callback set by an earlier caller, so a save from this reuse cannot update
            // an old block.
            editor.getEditorPanel().getController().setCallBack(null, null);
            if (from == FROM_APP) {

                // An editor shown in its own window with an anti-select frame is only brought to
                // the front. Otherwise it moves back under the app frame. A window editor is
                // closed for the change and then reopened. A docked editor has its lock frame
                // unlocked and is then activated.
                if(editor.isShowInWindow()
                        && editor.getAntiSelectFrame() != null) {
                    //在别的窗口中打开  直接激活别的窗口
                    editor.getAntiSelectFrame().getOwnerWindow().toFront();
                    return editor;
                }
                //之前的框架不管是在哪里打开，都会被锁定，需解锁
                boolean fromWindow = editor.isShowInWindow();
                if(fromWindow) {
                    editor.closeForChangeWindow();
                    //窗口再显示在sponsor上
                    editor.setShowInWindow(false);
                }else{
                    if (editor.getLockFrame() != null) {
                        editor.getLockFrame().setFrameLocking(false);
                        editor.getLockFrame().setAntiSelectFrame(null);
                    }
                }
                editor.setFrameOwner(ContactsCacheManager.getAppFrame());
                editor.getEditorPanel().setCanShare(true);
                //打开
                if(fromWindow) {
                    editor.open();
                }else{
                    editor.active();
                }

            }
        }
        return editor;
    }

    /**
     * Unlike vcards, a new contact editor is opened only when from is FROM_APP and the app frame
     * exists. Otherwise it is built and cached but not opened here.
     */
    public static ContactsEditor getContactEditor(ContactsContact contact, int from, boolean canEdit) {
        //打开编辑器，ID已经存在时复用已有的编辑器
        ContactsEditor editor = ContactsCacheManager.getEditor(contact.getId());
        if (editor == null) {
            editor = new ContactsEditor();
            ContactsEditorModel editorModel = new ContactsEditorModel(contact, canEdit);
            ContactsEditorPanel editorPanel = new ContactsEditorPanel(editorModel);
            editor.setWorkPane(editorPanel);

            //设置标题
            String title = editorModel.getTitle();
            if (title != null && !title.isEmpty()) {
                editor.setTitle(title);
            }
            else {
                editor.setTitle(UIAdapterUtil.getInstance().getLocalString("Contacts_Toolbar_NewContact"));
            }

            ContactsCacheManager.setEditor(editorModel.getId(),editor);

            if(from==FROM_APP&&ContactsCacheManager.getAppFrame()!=null) {
                editor.setFrameOwner(ContactsCacheManager.getAppFrame());
                editor.open();
            }

        }else {
            // Clears an earlier caller's callback, as for vcards.
            editor.getEditorPanel().getController().setCallBack(null,null);
            if(from==FROM_APP) {

                // Same window-or-dock handling as getVcardEditor.
                if(editor.isShowInWindow()
                        && editor.getAntiSelectFrame() != null) {
                    //在别的窗口中打开  直接激活别的窗口
                    editor.getAntiSelectFrame().getOwnerWindow().toFront();
                    return editor;
                }
                //之前的框架不管是在哪里打开，都会被锁定，需解锁
                boolean fromWindow = editor.isShowInWindow();
                if(fromWindow) {
                    editor.closeForChangeWindow();
                    //窗口再显示在sponsor上
                    editor.setShowInWindow(false);
                }else{
                    if (editor.getLockFrame() != null) {
                        editor.getLockFrame().setFrameLocking(false);
                        editor.getLockFrame().setAntiSelectFrame(null);
                    }
                }
                editor.setFrameOwner(ContactsCacheManager.getAppFrame());
                editor.getEditorPanel().setCanShare(true);
                //打开
                if(fromWindow) {
                    editor.open();
                }else{
                    editor.active();
                }

            }
        }
        return editor;
    }

    /**
     * Group editors are cached by group object rather than by id. A reused one is only activated.
     */
    public static GroupEditor getGroupEditor(final ContactsGroup group) {
        GroupEditor groupEditor = ContactsCacheManager.getGroupEditor(group);
        if(groupEditor==null) {
            groupEditor = new GroupEditor(group);
            ContactsCacheManager.setGroupEditor(group,groupEditor);
            if(ContactsCacheManager.getAppFrame()!=null) {
                groupEditor.setFrameOwner(ContactsCacheManager.getAppFrame());
            }
            groupEditor.open();

        }else{
            groupEditor.active();
        }
        return groupEditor;
    }

    /**
     * Closes without a save prompt, then removes the cache entry. An id with no cached editor is
     * ignored.
     */
    public static void closeEditor(final String id) {
        //根据id确定唯一编辑器
        final ContactsEditor editor = ContactsCacheManager.getEditor(id);

        //根据id确定唯一编辑器后直接关闭，不提示确认是否保存
        if(editor!=null) {
            editor.closeIgnoreEdit();
            ContactsCacheManager.getEditors().remove(id);
        }
    }

    /**
     * Scans the cached groups linearly for the id and closes the first match. The cache entry is
     * not removed here.
     */
    public static void closeGroupEditor(final String id) {
        GroupEditor groupEditor=null;
        Iterator<ContactsGroup> iterator=ContactsCacheManager.getGroupEditors().keySet().iterator();
        while(iterator.hasNext()){
            ContactsGroup group=iterator.next();
            if(group.getId().equals(id)){
                groupEditor=ContactsCacheManager.getGroupEditor(group);
                break;
            }
        }
        if(groupEditor != null){
            groupEditor.close();
        }
    }
}
