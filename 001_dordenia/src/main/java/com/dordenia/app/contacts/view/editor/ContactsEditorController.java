/*
 * Turns toolbar actions, type-combo selections and close requests into model updates, saves and
 * shares. A save validates the name field, writes the edited values into the model and checks for
 * a conflicting contact. It then runs on a pool thread and returns to the Swing event thread to
 * refresh the panel, clear dirty state and optionally close or share. The editor is supplied later
 * through setEditor, and editArea is fetched on first use and re-read after a type change.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.sharecomp.controller.ShareController;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * descript: 编辑器控制器
 */
public class ContactsEditorController extends OBaseFrameExecuter
		implements ActionListener, ItemListener {
	
	private ContactsEditorModel model;
	
	private ContactsEditorPanel editorPanel;
	
	private MainContentPanel editArea;
	
	private ContactsEditor editor;
	
	private ShareController shareController;
	
	public ContactsEditorController(ContactsEditorPanel view) {
		editorPanel = view;
		model = ((ContactsEditorPanel)view).getModel();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (editArea == null) {
			editArea = editorPanel.getEditArea();
		}
		editorPanel.requestFocus();
		if (e.getActionCommand().equals("SAVE")) {
			// Saves only when the edit area has dirty structured data or the model flags a change,
			// such as an unsaved vcard or a type switch; a clean SAVE does nothing.
			if (editArea.isDirtyStrucData() || model.isDataChange()) {
				doSave(false, false);
				editorPanel.getQrcode();
			}
		}
		if (e.getActionCommand().equals("SHARE")) {
			// Unsaved edits are saved first with thenShare set, so sharing starts only after the
			// save finishes; a clean record is shared at once.
			if (editArea.isDirtyStrucData() || model.isDataChange()) {
				doSave(false, true);
				editorPanel.getQrcode();
			} else {
				shareCur();
			}
		}
	}
	
	/**
	 * thenClose marks a save started from the close prompt, so every early return re-enables
	 * closing, which doBeforeClose had turned off. A result holding a goodsname key is checked on
	 * that field, otherwise on name; a result with neither key skips validation.
	 */
	private void doSave(final boolean thenClose, final boolean thenShare) {
		Map<String, Object> result = editArea.getResult();
		if (result.containsKey("goodsname")) {
			if (result.get("goodsname") == null || result.get("goodsname").toString().isEmpty()) {
				ContactsAlertFactoty.alert(6, editor);//商品名称不可为空
				if (thenClose) {
					editor.setCloseEnabled(true);
				}
				return;
			}
		} else {
			if (result.containsKey("name")) {
				if (result.get("name") == null || result.get("name").toString().isEmpty()) {
					ContactsAlertFactoty.alert(5, editor);//联系人名称不可为空
					if (thenClose) {
						editor.setCloseEnabled(true);
					}
					return;
				}
			}
		}
		
		model.setEditedKvs(editArea.getResult());
		// detectConflict returns false when a conflict exists, so this branch alerts and aborts
		// without saving.
		if (!model.detectConflict()) {
			ContactsContact _contact = model.getContact();
			// The alert depends on the contact's type code, and both alerts get the type and name
			// read from the result map.
			if (_contact.getType().equals("1025")) {//如果商品属性重复
				ContactsAlertFactoty.alert(9, editor, //商品属性冲突
						new String[]{(String) result.get("type"), (String) result.get("goodsname")});	
			}else{
				ContactsAlertFactoty.alert(8,editor, //联系人属性冲突
						new String[]{(String) result.get("type"), (String) result.get("name")});	
			}
			if (thenClose) {
				editor.setCloseEnabled(true);
			}
			return;
		}
		// The overlay stays up until the event-thread callback hides it.
		editor.showWaiting(true);
		FixedThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				model.saveCur();
				// The editor cache is re-keyed from the object the editor was opened with to the
				// saved object, so later lookups and doAfterClose use the saved entity.
				ContactsCacheManager.removeEditor(model.getSrcObject());
				model.setSrcObject(model.getCurObject());
				ContactsCacheManager.setEditor(model.getCurObject(), editor);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						editorPanel.refreshData(true);
						editArea.clearDirty();
						editor.setTitle(model.getTitle());
						editor.showWaiting(false);
						if (thenClose) {
							editor.setCloseEnabled(true);
							// Turning off the pre-close hook stops doBeforeClose from prompting
							// again during this close.
							setDoBeforeCloseEnabled(false);
							editor.close();
						}
						if (thenShare) {
							shareCur();
						}
					}
				});
			}
		});
	}
	
	private void shareCur() {
		// Sharing stops with an alert when the internet is unreachable, and silently when the
		// current object has no id yet.
		if (!NetWorkUtils.isInternetReachable()) {
			ContactsAlertFactoty.alert(11, editor);
			return;
		}
		String id = "";
		if (model.getCurObject() instanceof ContactsVcard) {
			id = ((ContactsVcard)model.getCurObject()).getId();
		}
		if (model.getCurObject() instanceof ContactsContact) {
			id = ((ContactsContact)model.getCurObject()).getId();
		}
		if (id == null || id.isEmpty()) {
			return;
		}
		// The share runs on a pool thread, copying this controller model's selected ids into the
		// app model before calling share, then reports completion.
		shareController = new ShareController() {
			
			@Override
			protected void doShare(final List<String> listcontact, final String shareNote, final boolean isDordeniaCloudType) {
				FixedThreadPool.getInstance().execute(new Runnable() {
					public void run() {
						ContactsCacheManager.getAppModel().setSelectedVcardIds(getModel().getVcardIds());
						ContactsCacheManager.getAppModel().setSelectedContactIds(getModel().getContactIds());
						ContactsCacheManager.getAppModel().share(listcontact, shareNote, isDordeniaCloudType);
						shareController.shareComplete();
					}
				});
			}
		};
		// The one id goes into both lists because the current object may be either a vcard or a
		// contact.
		List<String> vcardIds = new ArrayList<String>();
		List<String> contactIds = new ArrayList<String>();
		vcardIds.add(id);
		contactIds.add(id);
		shareController.getModel().setVcardIds(vcardIds);
		shareController.getModel().setContactIds(contactIds);
		shareController.setLockingFrame(editor);
		shareController.startShare();
	}
	
	@Override
	public void doBeforeClose() {
		if (editArea == null) {
			editArea = editorPanel.getEditArea();
		}
		// With unsaved changes, closing is blocked and a confirm dialog decides: yes saves and
		// then closes, no discards the edits and closes.
		if (editArea.isDirtyStrucData() || model.isDataChange()) {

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
			editor.setCloseEnabled(true);
			// 如果没有编辑，直接关闭不需要执行实现此方法
			setDoBeforeCloseEnabled(false);
			editor.close();
		}
	}
	
	@Override
	public void doAfterClose() {
		// After a save, srcObject is the saved entity, matching the key the save registered.
		ContactsCacheManager.removeEditor(model.getSrcObject());
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (editArea == null) {
			editArea = editorPanel.getEditArea();
		}
		Object source = e.getSource();
		if (source instanceof ComboBoxEditor) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// Only a SELECTED item that differs from the stored type rebuilds the panel, and
				// editArea is re-read because updateType installs a new edit area.
				if (model.updateByType(e.getItem().toString(), editArea.getResult())) {
					editorPanel.updateType();
					editArea = editorPanel.getEditArea();
				}
			}
		}
	}
	
	public void setEditor(ContactsEditor editor) {
		this.editor = editor;
	}
}
