/*
 * Drives one contact or vcard editor window. Toolbar commands (save, share, delete), type combo
 * changes and app-model events arrive here and become calls on the editor model and panel. Saving
 * and deleting run the store work on FixedThreadPool, then switch back to the Swing event thread
 * to refresh the panel, clear dirty flags, and close or share. Closing prompts to save unsaved
 * edits. After close, the controller unregisters from the app model and removes its editor from
 * ContactsCacheManager, clearing the whole cache once nothing of the app remains. setEditor must
 * be called before any command, since almost every path uses the editor field.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.model.ContactsAppModelListener;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.share.comp.controller.ShareController;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OMultipleEditor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class ContactsEditorController extends OBaseFrameExecuter implements ActionListener, ItemListener, ContactsAppModelListener {

    /**
     * Taken from the panel in the constructor. Holds the vcard or contact being edited, its source
     * object and the data-change flag.
     */
    private ContactsEditorModel model;
    private ContactsEditorPanel editorPanel;
    /**
     * Filled on first use by each entry point rather than in the constructor. It is re-read from
     * the panel after every updateType, so later reads never use a stale area.
     */
    private MainContentPanel editArea;

    private ContactsEditor editor;

    /**
     * Replaced on each share and kept so doBeforeClose can close a share frame that is still open.
     */
    private ShareController shareController;

    /**
     * Set together with innerBlock by setCallBack. Both must be non-null for callBackExecute to
     * run after a save or a dordenia id lookup.
     */
    private OContactEditor.CallBack callBack;
    private OContactInnerBlock innerBlock;

    // 分享的时候有使用。
    private ContactsAppModel appModel;

    /**
     * The listener added here is removed only in doAfterClose.
     */
    public ContactsEditorController(final ContactsEditorPanel editorPanel) {
        this.editorPanel = editorPanel;
        this.model = editorPanel.getModel();
        appModel = ContactsCacheManager.getAppModel();
        //监听App事件。比如获取到cydow id
        appModel.addContactsAppModelListener(this);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        // The other handlers fetch editArea lazily in the same way.
        if (editArea == null) editArea = editorPanel.getEditArea();
        editorPanel.requestFocus();

        //处理工具栏事件
        if (e.getActionCommand().equals("SAVE")) {
            if (!editArea.isDirtyStrucData()) {
                if (!model.isDataChange()) {
                    if (model.getVcard() != null && model.getVcard().getId() == null) {
                        doSave(false, false);
                    }
                    else if (model.getContact() != null && model.getContact().getId() == null) {
                        doSave(false, false);
                    }
                }
                else {
                    doSave(false, false);
                }
            }
            else {
                doSave(false, false);
            }
        }
        // Sharing works only on a stored id. Any unsaved edit or missing id therefore forces a
        // save first with thenShare set, and saveAndRefresh calls shareCur once the store work has
        // finished.
        if (e.getActionCommand().equals("SHARE")) {
            //保存了再分享
            if (model.isDataChange() || editArea.isDirtyStrucData() ||
                    (model.getContact() != null && model.getContact().getId() == null) ||
                    (model.getVcard() != null && model.getVcard().getId() == null)) {
                doSave(false, true);
            }
            else {
                shareCur();
            }
        }
        if (e.getActionCommand().equals("DELETE")) {
            doDelete();

        }
    }

    /**
     * 保存
     * @param thenClose
     */
    private void doSave(boolean thenClose, boolean thenShare) {
        //标题不为空
        Map<String, Object> result = editArea.getResult();
        // Validates the title field before anything is written. goodsname is checked when the
        // result has it, otherwise name; a null or empty value raises an alert and aborts. When
        // thenClose is set, doBeforeClose has already disabled closing, so closing is re-enabled
        // on abort.
        if (result.containsKey("goodsname")) {
            if (result.get("goodsname") == null || result.get("goodsname").toString().isEmpty()) {
                ContactsAlertFactoty.alert(6, editor);
                if (thenClose) editor.setCloseEnabled(true);
                return;
            }
        }
        else if (result.containsKey("name")) {
            if (result.get("name") == null || result.get("name").toString().isEmpty()) {
                ContactsAlertFactoty.alert(5, editor);
                if (thenClose) editor.setCloseEnabled(true);
                return;
            }
        }

        // Copies the edit area's values into the model; the duplicate-name check and the save both
        // run after this.
        model.setEditedKvs(editArea.getResult(),true);

        //如果包含相同的联系人名称则提示
        if (model.getContact() != null && model.hasContactName()) {

            int alertType = 8;
            // Type "1025" gets alert 9 instead of 8. The alert text is filled with the display
            // name of the contact's enabled type.
            if (model.getContact().getType().equals("1025"))
                alertType = 9;
            String[] vs = {appModel.getContactEnabledType(model.getContact().getType()).getName()};

            final OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(alertType, editor, vs);

            confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    confirmFrame.close();
                    saveAndRefresh(thenClose, thenShare);
                }
            });

            confirmFrame.getBtnNo().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    confirmFrame.close();
                    if (thenClose) editor.setCloseEnabled(true);
                }
            });

            return;
        }

        saveAndRefresh(thenClose, thenShare);

        editorPanel.getQrcode();
    }

    /**
     * Alert 32 is chosen only when the vcard already has an id; otherwise alert 31.
     */
    private void doDelete() {
        int alertType = 31;
        if (model.getVcard() != null && model.getVcard().getId() != null)  alertType = 32;

        final OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(alertType, editor);

        // On Yes, the model id is read when the worker runs. A stored contact is deleted first, a
        // stored vcard otherwise, and nothing is deleted if neither has an id. Back on the event
        // thread, the dirty and change flags are cleared before closeIgnoreEdit, so the close
        // never prompts to save.
        confirmFrame.getBtnYes().addActionListener(e -> {
            editor.showWaiting(true);
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String oldId = model.getId();
                    if (model.getContact() != null && model.getContact().getId() != null) {
                        ContactsProcessor.delById2(oldId, ContactsContact.class, false, false);
                    }
                    else if (model.getVcard() != null && model.getVcard().getId() != null) {
                        ContactsProcessor.delById2(oldId, ContactsVcard.class, false, false);
                    }

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            editArea.clearDirty();
                            model.setDataChange(false);
                            editor.showWaiting(false);
                            editor.closeIgnoreEdit();
                        }
                    });
                }
            });
            confirmFrame.close();

        });

        confirmFrame.getBtnNo().addActionListener(e -> {
            confirmFrame.close();
        });

        // The bottom tip depends on whether the user holds the recycle bin ability. Without it, an
        // extra bottom panel is added to the dialog.
        boolean canAccessRecycleBin = CloudUserManageService.getInstance().isAccessableAbility("003001001");
        confirmFrame.setBottomTipMsg(OISEditorProcessor.getDeleteBottomTip(canAccessRecycleBin));
        if(!canAccessRecycleBin){
            LayoutUtil.createDeleteBottomPanel(confirmFrame.getPanelBottom());
        }

    }

    /**
     * The store work runs off the event thread and all UI updates run back on it.
     */
    private void saveAndRefresh(final boolean thenClose, final boolean thenShare) {
        editor.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String oldId = model.getId();
                model.saveCur();
                //updata params
                ContactsCacheManager.getEditors().remove(oldId);

                // The cache is keyed by model id, which may differ after saveCur, for example once
                // a new record is stored. The old key is dropped above and the editor is
                // re-registered under the new id; otherwise a later getEditor for the new id would
                // miss this window.
                ContactsCacheManager.setEditor(model.getId(), editor);

                //同时修改eidtorModel 里的源对象
                model.setSrcObject(model.getCurObject());

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        editorPanel.refreshData(true);
                        editArea.clearDirty();
                        if (model.getTitle() != null && !model.getTitle().isEmpty())
                            editor.setTitle(model.getTitle());
                        editor.showWaiting(false);

                        // Disables the before-close hook before calling close, in the same order
                        // doBeforeClose uses.
                        if (thenClose) {
                            editor.setCloseEnabled(true);
                            setDoBeforeCloseEnabled(false);
                            editor.close();
                        }
                        if (thenShare) {
                            shareCur();
                        }

                        //执行回调
                        //保存过后执行。。。
                        if (callBack != null && innerBlock != null) {
                            // Runs after the close and share handling, so the caller's block
                            // receives the freshly stored contact and its id.
                            callBackExecute();
                        }

                    }
                });
            }
        });
    }

    private void shareCur() {
        if (!NetWorkManager.isInternetReachable()) {
            ContactsAlertFactoty.alert(11, editor);
            return;
        }

        // The id comes from whichever type the current object is. A null or empty id means the
        // object is not stored, and nothing is shared.
        String id = "";
        if (model.getCurObject() instanceof ContactsVcard)
            id = ((ContactsVcard)model.getCurObject()).getId();
        if (model.getCurObject() instanceof ContactsContact)
            id = ((ContactsContact)model.getCurObject()).getId();

        if (id == null || id.isEmpty()) return;

        // The override runs on the thread pool. It copies the chosen vcard and contact ids into
        // the app model before appModel.share, then passes the result to shareComplete.
        shareController = new ShareController() {
            @Override
            protected void doShare(final List<OContactItem> listcontact, final String shareNote, final boolean isDordeniaCloudType,
                                   final boolean continueShare) {

                FixedThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {

                        appModel.setSelectedVcardIds(getModel().getVcardIds());
                        appModel.setSelectedContactIds(getModel().getContactIds());

                        ShareResult ret = appModel.share(listcontact, shareNote, isDordeniaCloudType);

                        //通知完成。
                        shareController.shareComplete(ret);

                    }
                });
            }
        };

        // Only the id list matching the current object's type is filled, with a single id.
        if (model.getCurObject() instanceof ContactsVcard) {
            List<String> vcardIds = new ArrayList<>();
            vcardIds.add(id);
            shareController.getModel().setVcardIds(vcardIds);
        }
        if (model.getCurObject() instanceof ContactsContact) {
            List<String> contactIds = new ArrayList<>();
            contactIds.add(id);
            shareController.getModel().setContactIds(contactIds);
        }
        shareController.setLockingFrame(editor);

        shareController.setNeedLock(false);
        shareController.startShare();
    }

    /**
     * A disabled panel ends the hook here without closing anything.
     */
    public void doBeforeClose() {
        if(!editorPanel.isEnabled()){
            return;
        }
        //如果分享窗口浮起,关闭
        if (shareController != null && shareController.getShareFrame() != null
                && !shareController.getShareFrame().isClosed()) {
            // Closes a share dialog still open for this editor before the close goes on.
            shareController.getShareFrame().close();
        }


        if (editArea == null) editArea = editorPanel.getEditArea();

        //需要重新判断是否有权限
        if(!editorPanel.isEnabled()){
            return;
        }
        // Unsaved edits disable closing and ask the user. Yes saves with thenClose, which closes
        // after the save or re-enables closing if validation fails. No closes without saving.
        if (editArea.isDirtyStrucData() || model.isDataChange())   {
            editor.setCloseEnabled(false);
            final OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(0, editor);
            confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    confirmFrame.close();

                    doSave(true, false);
                }
            });
            confirmFrame.getBtnNo().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    confirmFrame.close();

                    editor.setCloseEnabled(true);
                    setDoBeforeCloseEnabled(false);
                    editor.close();
                }
            });

        } else {
            // With nothing unsaved the editor closes at once.
            editor.setCloseEnabled(true);
            setDoBeforeCloseEnabled(false);
            editor.close();
        }
    }

    /**
     * Removes the listener first, so a closed editor no longer reacts to app events.
     */
    public void doAfterClose() {
        //移除监听，释放资源。
        appModel.removeContactsAppModelListener(this);
        // If this id is no longer cached, the shared cache is left as it is.
        if (!ContactsCacheManager.getEditors().keySet().contains(model.getId())) return;
        ContactsCacheManager.getEditors().remove(model.getId());
        // The app model and the cache are torn down only when this was the last open part of the
        // contacts app: no selectors, no editors, no app frame and no app controller.
        if (ContactsCacheManager.getSelectors().isEmpty() && ContactsCacheManager.getEditors().isEmpty()
                && ContactsCacheManager.getAppFrame() == null && ContactsCacheManager.getAppController() == null) {
            ContactsCacheManager.getAppModel().doAfterClose();
            ContactsCacheManager.clear();
            System.gc();
        }
    }

    /**
     * Only SELECTED events from a ComboBoxEditor are handled, so the DESELECTED event of the same
     * switch is ignored. When updateByType returns true, the panel runs updateType and editArea is
     * re-read; without that re-read, later calls would still use the old area.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (editArea == null) editArea = editorPanel.getEditArea();
        Object source = e.getSource();
        if (source instanceof ComboBoxEditor) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                boolean ret = model.updateByType(e.getItem().toString(), editArea.getResult());
                if (ret) {
                    editorPanel.updateType();
                    editArea = editorPanel.getEditArea();
                }
            }
        }
    }

    /**
     * Applies only when editing a contact, and only when the panel is enabled. A false result from
     * reloadContactTypes leads to updateType and a fresh edit area; a true result only calls
     * refreshTypes on the panel.
     */
    public void refreshTypes() {
        if(!editorPanel.isEnabled()){
            return;
        }
        if (model.getContact() == null) return;
        if (editArea == null) editArea = editorPanel.getEditArea();

        boolean ret = model.reloadContactTypes(editArea.getResult());
        if (!ret) {
            editorPanel.updateType();
            editArea = editorPanel.getEditArea();
        }
        else {
            editorPanel.refreshTypes();
        }
    }

    public void setEditor(ContactsEditor editor) {
        this.editor = editor;
    }

    /**
     * ContactsEditorFactory passes nulls here when it reuses an editor, which turns off the
     * after-save callback.
     */
    public void setCallBack(OContactEditor.CallBack callBack, OContactInnerBlock innerBlock) {
        this.callBack = callBack;
        this.innerBlock = innerBlock;

    }

    /**
     * Copies the stored contact into the caller's block, then corrects the block's account for its
     * channel type. getContact must be non-null here. The name falls back to goodsName when name
     * is null or empty.
     */
    private void callBackExecute() {
        ContactsContact contact = model.getContact();
        innerBlock.setContact(contact);
        innerBlock.setContactId(contact.getId());
        innerBlock.setName((contact.getName() != null && !contact.getName().isEmpty()) ? contact.getName() : contact.getGoodsName());

        OContactEditorUtil.setAllTypeAccounts(innerBlock, contact);

        //如果没有值，会重新获取一次
        if (innerBlock.getContactChannelType() != null && innerBlock.getContactChannelType().equals(OContactChannelType.MAIL) &&
                !contact.getProperties(ContactsProperty.EMAIL).contains(innerBlock.getContactAccount())) {
            // MAIL channel: when the block's account is not among the contact's email properties,
            // it is replaced by the email address from ContactsItem.
            ContactsItem ci = new ContactsItem(contact);
            String email = ci.getEmailAddr();
            innerBlock.setContactAccount(email);
        }

        if (innerBlock.getContactChannelType() != null && innerBlock.getContactChannelType().equals(OContactChannelType.CYDOWCLOUD) &&
                !contact.getProperties(ContactsProperty.CYDOWID).contains(innerBlock.getContactAccount())) {
            // CYDOWCLOUD channel works the same way, checking the CYDOWID properties and taking
            // the dordenia id.
            ContactsItem ci = new ContactsItem(contact);
            String dordeniaId = ci.getDordeniaId();
            innerBlock.setContactAccount(dordeniaId);
        }

        // Prefers the dordenia id, then the phone. When both are null or empty, the account stays
        // unchanged.
        if (innerBlock.getContactChannelType() != null && innerBlock.getContactChannelType().equals(OContactChannelType.CYDOWCLOUD_OR_MOBILE)) {
            ContactsItem ci = new ContactsItem(contact);
            String dordeniaId = ci.getDordeniaId();
            if (dordeniaId != null && !dordeniaId.isEmpty()) {
                innerBlock.setContactAccount(dordeniaId);
            } else {
                String phone = ci.getPhone();
                if (phone != null && !phone.isEmpty()) {
                    innerBlock.setContactAccount(phone);
                }
            }
        }

        // The block is handed back only after all account corrections above.
        callBack.updateBlock(innerBlock);
    }

    /**
     * Reruns the callback so a newly found dordenia id reaches the caller's block.
     */
    public void refreshForLoadDordeniaId() {
        if (callBack != null && innerBlock != null) {
            callBackExecute();
        }
    }

    @Override
    public void appModelChanged(final ContactsAppModelEvent event) {
        // Handled on the EDT because the edit area is touched. Event 13 is the phone-to-dordenia-id
        // lookup noted below.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // 通过手机号获取到cydow id
                if (event.getEventID() == 13) {
                    // The looked-up id becomes an empty string when none is found, so the
                    // comparisons below never see null.
                    String phone = (String)event.getData();
                    String cydowid = ContactsProcessor.getDordeniaIdByPhone(phone, false);
                    if(cydowid == null){
                    	cydowid = "";
                    }
                    // Returns when the edit area has no phone field.
                    OMultipleEditor multipleEditor = (OMultipleEditor)editor.getEditorPanel().getEditArea().getCompByFieldname("phone");
                    if (multipleEditor == null) return;
                    Map kvs = (Map)multipleEditor.getValue();
                    List<Map<String, String>> values = (List)kvs.get("values");

                    boolean refresh = false;
                    // A refresh is needed if any phone entry holds this id under its lazy key or
                    // holds the looked-up phone as its value. The first match ends the scan.
                    for (Map value : values) {
                        if (value.get("lazy") != null && value.get("lazy").equals(cydowid)) {
                            refresh = true;
                            break;
                        }

                        if (value.get("value") != null && value.get("value").equals(phone)) {
                            refresh = true;
                            break;
                        }
                    }

                    //需要刷新，并且执行回调
                    if (refresh) {
                        // After the id is moved into the phone values, the editor's earlier dirty
                        // state is restored. A background lookup therefore never marks a clean
                        // editor as edited, and it keeps real edits dirty.
                        ContactsEditorUtil.moveDordeniaIdToPhone(values, false);
                        boolean dirty = multipleEditor.isDirty();
                        multipleEditor.setValue(kvs);
                        if(!dirty){
                            multipleEditor.clearDirty();
                        }
                        else{
                            multipleEditor.setDirty(dirty);
                        }

                        refreshForLoadDordeniaId();
                    }

                }
            }
        });
    }
}
