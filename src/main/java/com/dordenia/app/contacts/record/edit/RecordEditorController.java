/*
 * Drives the record editor's save, share, delete and close flow, and reacts to changes in the file
 * name. Each entry point fetches editArea from the panel on first use. A save checks that a title
 * is present, copies the form result into the model's info on the Swing thread, and then creates
 * or updates the record on a worker pool. On success it links a new record to its source contact
 * and re-keys the editor cache under the record id. Back on the Swing thread it refreshes the
 * panel and then closes, shares, calls back or locates the contact as requested. The close hooks
 * prompt for unsaved changes and remove the editor from the cache.
 */
package com.dordenia.app.contacts.record.edit;

import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.explorer.data.constant.InfoResolutionType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.SocialRecordManager;
import com.dordenia.app.explorer.widget.iseditor.view.share.InfoShareHandler;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

public class RecordEditorController extends OBaseFrameExecuter implements ActionListener, PropertyChangeListener {

    private RecordEditorModel model;

    private RecordEditorPanel editorPanel;

    private MainContentPanel editArea;

    private RecordEditor editor;

    private InfoShareHandler infoShareHandler;


    public RecordEditorController(RecordEditor editor, RecordEditorPanel editorPanel,
                                  RecordEditorModel model) {
        this.editor = editor;
        this.editorPanel = editorPanel;
        this.model = model;
    }

    /**
     * Closes the frame's anti-select frame, if one is showing, before a save starts.
     */
    public void closeLockFrame() {
        if (editor.getAntiSelectFrame() != null) {
            editor.getAntiSelectFrame().close();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (editArea == null) {
            editArea = editorPanel.getEditArea();
        }

        if (e.getActionCommand().equals("SAVE") || (e.getActionCommand().equals("SAVE_FROM_UDATA"))) {
            // 关闭锁屏
            closeLockFrame();
            doSave(false, false, false);
        }
        if (e.getActionCommand().equals("SHARE")) {
            // Shares directly only when nothing has changed and the info is either absent or
            // already has an id. Otherwise it saves first with thenShare, so sharing happens only
            // after a successful save.
            if (!model.isDataChange() && !editArea.isDirtyStrucData() && (model.getInfo() == null || model.getInfo().getId() != null)) {
                shareCur();
                return;
            }
            doSave(false, true, false);
        }
        if (e.getActionCommand().equals("DELETE")) {
            doDelete();
        }
    }

    /**
     * On a conflict this prefers MERGE2GROUP when the checker marks it true, and otherwise
     * VERSION. If neither is marked true, the conflict is left unresolved and the save goes ahead.
     */
    private void checkContactName(InfoSnippet infoSnippet, List<InfoSnippet> checked) {
        InfoSaveChecker infoSaveChecker = OISEditorProcessor.getInfoSaveChecker(
                infoSnippet, infoSnippet.getNodeid(), checked);
        boolean conflict = infoSaveChecker.startCheck();
        if (conflict) {
            Boolean merge = infoSaveChecker.getMapResolutionType().get(InfoResolutionType.MERGE2GROUP);
            if (merge != null && merge) {
                infoSaveChecker.resolutionConflict(InfoResolutionType.MERGE2GROUP);
            } else {
                merge = infoSaveChecker.getMapResolutionType().get(InfoResolutionType.VERSION);
                if (merge != null && merge) {
                    infoSaveChecker.resolutionConflict(InfoResolutionType.VERSION);
                }
            }
        }
    }

    private void doSave(boolean thenClose, boolean thenShare, boolean thenInitRecord) {
        if (editArea == null) {
            editArea = editorPanel.getEditArea();
        }
        Map<String, Object> result = editArea.getResult();
        // A missing or empty title raises alert 43 and stops before the waiting pane is shown, so
        // nothing is saved.
        if (result.get("localtitle") == null || result.get("localtitle").toString().isEmpty()) {
            ContactsAlertFactoty.alert(43, editor);
            return;
        }

        editor.showWaiting(true);
        Map<String, Object> data = new HashMap<>();
        data.put("content", result);
        // The form result is copied into the model's info here on the Swing thread, before the
        // worker reads it.
        OISEditorTool.tranferISData(editArea, model.getInfo(), model.getInfo().getIstemplate(), data);
        Object compUnstruData = result.get("unstrudata_card");
        if (compUnstruData != null && compUnstruData instanceof UnstruData) {
            model.getInfo().setUnstruData((UnstruData) compUnstruData);
        }
        // This is true whenever the result has an unstrudata_card entry, even one that is not
        // UnstruData. The flag reaches the update call through an effectively final copy that the
        // lambda can capture.
        boolean updateUnstruData = compUnstruData != null;

        boolean finalupdateUnstruData = updateUnstruData;
        FixedThreadPool.getInstance().execute(() -> {

            // The id is captured before a create assigns a new one, so the cache entry under the
            // old id can be removed.
            String oldId = model.getId();
            String infoid = null;

            checkContactName(model.getInfo(), null);
            if (model.isCreate()) {
                infoid = OISEditorProcessor.createInfoSnippet(model.getInfo());
                model.setId(infoid);
                if (StringUtils.isEmpty(model.getId()) || StringUtils.isEmpty(model.getSourceInfoid())) {
                    //保存失败 或者首次社交 无联系人 不生成 社交关联关系
                } else {
                    //首次关联到联系人信息 ，在 联系人中 firstsocialrecord
                    if (model.isFirstRecord()) {
                        // A first record writes its own id as relInfoid into the contact's
                        // firstsocialrecord and saves the contact. If the contact cannot be
                        // loaded, no link is made.
                        InfoSnippet contactInfo = OISEditorProcessor.getInfoSnippet(model.getSourceInfoid(), "", false);
                        if (contactInfo != null) {
                            MainStruct firstsocialrecord = new MainStruct();
                            firstsocialrecord.put("relInfoid", infoid);
                            contactInfo.getMainstruct().put("firstsocialrecord", firstsocialrecord);
                            OISEditorProcessor.updateInfoSnippet(contactInfo);
                        }
                    } else {//记录联系人 关联
                        SocialRecordManager.getInstance().addPrimarySlaveryRelation(infoid, model.getSourceInfoid());
                    }
                }
            } else {
                // On the update path the model's id is kept, and the cache is re-keyed under that
                // same id.
                infoid = OISEditorProcessor.updateInfoSnippet(model.getInfo(), "", false, finalupdateUnstruData);
            }
            ContactsCacheManager.getRecordEditors().remove(oldId);
            ContactsCacheManager.setRecordEditor(model.getId(), editor);

            SwingUtilities.invokeLater(() -> {
                editor.showWaiting(false);
                // An empty id counts as a failed save. Only the waiting pane is hidden, and the
                // editor stays open with its edits intact.
                if (StringUtils.isEmpty(model.getId())) {
                } else {
                    editorPanel.refreshData();
                    editArea.clearDirty();
                    if (thenClose) {
                        editor.close();
                    } else if (thenShare) {
                        shareCur();
                    }
                    //保存后回调
                    if (model.getCallback() != null) {
                        model.getCallback().doAfterSaveRecord(model.getInfo());
                    }
                    //是否需要 定位
                    if (!thenShare && model.isLocateToContact()) {
                        Person destperson = OISEditorTool.getPersonBySceneid("protagonist", model.getInfo().getPersons());
                        List<OContactItem> personList = OISEditorTool.getContactItems(destperson, model.getInfo().getMainstruct().get("protagonist"));
                        ContactsContact contact = null;
                        if (personList != null) {
                            Iterator<OContactItem> iterator = personList.iterator();
                            while (iterator.hasNext()) {
                                OContactItem cItem = iterator.next();
                                if (cItem.getContact() != null) {
                                    contact = cItem.getContact();
                                    break;
                                }
                            }
                        }
                        if (contact != null) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("contact", contact);
                            OAppManager.getInstance().execAction("OriContacts",
                                    "locateToContactRecord", new Object[]{params}, true);
                        }
                        model.setLocateToContact(false);
                    }
                }
            });
        });
    }

    public Boolean canClose() {
        // The editor can always close when the panel is disabled, or when neither the structured
        // data nor the model has changed.
        if (!editorPanel.isEnabled()) {
            return true;
        }
        if (editArea == null) {
            editArea = editorPanel.getEditArea();
        }
        if (!editorPanel.isEnabled()) {
            return true;
        }
        if (!editArea.isDirtyStrucData() && !model.isDataChange()) {
            return true;
        }
        return false;
    }

    @Override
    public void doBeforeClose() {
        // When nothing is dirty, the hook is turned off before closing again, so the second close
        // does not re-enter this method.
        if (!editorPanel.isEnabled()) {
            return;
        }
        if (editArea == null) {
            editArea = editorPanel.getEditArea();
        }
        if (!editorPanel.isEnabled()) {
            return;
        }

        if (!editArea.isDirtyStrucData() && !model.isDataChange()) {
            editor.setCloseEnabled(true);
            this.setDoBeforeCloseEnabled(false);
            editor.close();
            return;
        }
        // Closing is blocked while the confirm dialog (alert 0) is open. Yes saves with thenClose,
        // which closes only if the save succeeds. No turns off the hook and closes, discarding the
        // edits.
        editor.setCloseEnabled(false);
        OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(0, editor);
        confirmFrame.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirmFrame.close();
                doSave(true, false, false);
            }
        });
        confirmFrame.getBtnNo().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirmFrame.close();
                editor.setCloseEnabled(true);
                RecordEditorController.this.setDoBeforeCloseEnabled(false);
                editor.close();
            }
        });
    }

    @Override
    public void doAfterClose() {
        // Cleanup runs only while the cache still maps this record's id. It removes that entry and
        // destroys the edit area.
        if (!ContactsCacheManager.getRecordEditors().keySet().contains(model.getId())) {
            return;
        }
        ContactsCacheManager.getRecordEditors().remove(model.getId());
        editorPanel.getEditArea().destory();
    }

    private void shareCur() {
        // One share handler is kept per controller and pointed at the current info each time.
        if (infoShareHandler == null) {
            infoShareHandler = new InfoShareHandler(model.getInfo(), editor);
        } else {
            infoShareHandler.setInfo(model.getInfo());
        }
        infoShareHandler.startShare();
    }

    /**
     * After confirmation (alert 42) the record is deleted on a worker only if the info has an id;
     * otherwise there is nothing stored to delete. The edit area's dirty state and the data-change
     * flag are then cleared on the Swing thread, and closeIgnoreEdit closes without the save
     * prompt.
     */
    private void doDelete() {
        int alertType = 42;
        OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(alertType, editor);
        confirmFrame.getBtnYes().addActionListener(e1 -> {
            // 删除当前编辑的信息
            editor.showWaiting(true);
            //如果不存在db里，则直接close
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (model.getInfo() != null && model.getInfo().getId() != null) {
                        OISEditorProcessor.deleteInfoSnippet(model.getId(), false);
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            //关闭前清除编辑区的修改状态
                            editArea.clearDirty();
                            model.setDataChange(false);
                            editor.showWaiting(false);
                            editor.closeIgnoreEdit();
                        }
                    });
                }
            });
            // The dialog closes as soon as the delete is scheduled, before it finishes; the
            // waiting pane covers the editor until it does.
            confirmFrame.close();
        });
        confirmFrame.getBtnNo().addActionListener(e1 -> confirmFrame.close());
        // The bottom tip depends on this ability check, and an extra delete bottom panel is added
        // only when the check returns false.
        boolean canAccessRecycleBin = CloudUserManageService.getInstance().isAccessableAbility("003001001");
        confirmFrame.setBottomTipMsg(OISEditorProcessor.getDeleteBottomTip(canAccessRecycleBin));
        if (!canAccessRecycleBin) {
            LayoutUtil.createDeleteBottomPanel(confirmFrame.getPanelBottom());
        }
    }

    /**
     * 编辑页面 变动属性 监听
     * 文件名 变动后的 处理逻辑
     *
     * @param evt
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (editArea == null) {
            editArea = editorPanel.getEditArea();
        }
        // A new file name fills localtitle only when the title is empty and the name is not. For
        // example, an empty title with the file name "a.txt" becomes "a.txt", while a title of
        // "Call" stays unchanged.
        if (evt.getPropertyName().equals("filename_changed")) {
            String newFilename = evt.getNewValue().toString();
            CommonEditor compLocaltitle = OISEditorTool.getCompByFieldname(editArea, "localtitle");
            String localtitle = compLocaltitle.getValue().toString();
            if (StringUtils.isEmpty(localtitle) && !StringUtils.isEmpty(newFilename)) {
                compLocaltitle.setValue(newFilename);
            }
        }
    }
}
