/*
 * Handles events for the contact search frame. It wires up the search field, the history popup and
 * the search button, and handles the toolbar's Delete and Share commands. A search reads the
 * trimmed field text, queries the model on FixedThreadPool, posts the results to the contact list
 * on the Swing thread, and then saves the keyword as a history record. requireSearchFunc must run
 * after the frame has built its field and button. doAfterClose clears the frame reference held by
 * ContactsCacheManager.
 */
package com.dordenia.app.contacts.view.search;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.sharecomp.controller.ShareController;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SearchorController extends OBaseFrameExecuter implements ActionListener{

	private ContactsSearchor searchor;
	
	private OSearchField searchField;//搜索输入框
	/**
	 * Static, so it is shared by every controller; each call to requireSearchFunc replaces it with
	 * a new menu.
	 */
	private static OHistoryMenu historyMenu;
	private OButtonEx searchBtn;//搜索按钮
	
	/**
	 * Replaced on every Share command; the anonymous doShare reaches the current instance through
	 * this field.
	 */
	private ShareController shareController;//单次分享，分享对象为多个联系人
	
	private ContactsAppModel appModel;

	public SearchorController(ContactsSearchor contactsSearchor) {
		this.searchor = contactsSearchor;
		this.appModel = ContactsCacheManager.getAppModel();
	}

	/**
	 * 搜索功能逻辑
	 */
	public void requireSearchFunc() {
		this.searchField = this.searchor.getSearchField();
		this.searchBtn = this.searchor.getSearchBtn();
		historyMenu = new OHistoryMenu();
		this.searchField.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// On Enter with the history popup open, the highlighted record is copied into the
				// field when there is one, and the popup is hidden either way before searching.
				if (historyMenu.isVisible()){
					String lightText = historyMenu.getSelectedRecord();
					if (lightText != null){
						searchField.setText(lightText);
					}
					historyMenu.setVisible(false);
				}
				doSearch();
			}
		});
		this.searchField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A press opens the history only when the field is empty and the popup is not
				// already showing.
				if (!searchField.getText().isEmpty()){
					return;
				}
				if (historyMenu.isVisible()){
					return;
				}
				showHistory(searchField);
				searchField.requestFocus();
			}
		});
		this.searchField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				if (historyMenu.isVisible()){
					historyMenu.setVisible(false);
				}
			}
			@Override
			public void removeUpdate(DocumentEvent e) {
				// Deleting text until the field is empty reopens the history popup, while inserts
				// and attribute changes close it.
				if (searchField.getText().isEmpty()){
					showHistory(searchField);
					searchField.requestFocus();
				}
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				if (historyMenu.isVisible()){
					historyMenu.setVisible(false);
				}
			}
		});
		historyMenu.addHistoryMenuListener(new HistoryMenuListener() {
			
			@Override
			public void menuPerformed(HistoryMenuEvent hme) {
				// 0: 选中记录搜索, 1: 删除单条记录, 2: 删除全部记录
				if (hme.getId() == 0){
					searchField.setText(hme.getRecord());
					doSearch();
				}else if (hme.getId() == 1){
					final String record = hme.getRecord();
					FixedThreadPool.getInstance().execute(new Runnable() {
						public void run() {
							/**
							 * 删除单条历史记录
							 */
							appModel.delRecordByKeyword(record);
						}
					});
				}else if (hme.getId() == 2){
					FixedThreadPool.getInstance().execute(new Runnable() {
						public void run() {
							/**
							 * 删除全部历史记录
							 */
							appModel.delAllRecord();
						}
					});
				}
			}
		});
		
		this.searchBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				doSearch();
			}
		});
	}
	
	/**
	 * Records keep the order returned by the model's history, and the popup opens directly below
	 * the field at y = field height.
	 */
	private void showHistory(OSearchField field){
		List<String> records = new ArrayList<String>();
		List<SearchRecord> srs = this.appModel.getHistory();
		for (SearchRecord sr : srs){
			records.add(sr.getContent());
		}
		historyMenu.setRecords(records);
		historyMenu.show(field, 0, field.getHeight());
	}
	
	public void doSearch(){
		// The keyword is read and trimmed on the calling thread before the work is handed to the
		// pool, so "  bob " searches for "bob".
		final String keyword = searchField.getText().trim();
		FixedThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				/**
				 * 查找逻辑
				 */
				final List<ContactsItem> items = appModel.searchContacts(keyword);


				// Results are posted to the event thread. saveSearchRecord then runs on the pool
				// thread, so saving may finish after the list has already updated.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						/**
						 * 查找完成后刷新界面
						 */
						searchor.getContactList().showSearchResult(keyword, items);
					}
				});
				/**
				 * 查找记录保存操作，在查找完成后进行
				 */
				appModel.saveSearchRecord(keyword);
			}
		});
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Delete")) {
			// Delete requires a selection (alert 21) and no selected contact open in an editor
			// (alert 12, naming that contact). It then asks for confirmation (alert 2), and only
			// Yes deletes.
			final List<String> contactIds = this.searchor.getContactList().getSelectedIds();
			if (contactIds.isEmpty()){
				ContactsAlertFactoty.alert(21, null);
				return;
			}
			/**
			 * 删除为批量删除，只要有一个名片正在编辑，则判断为存在正在编辑状态，并提示错误信息
			 */
			String checkInfoOpen = checkInfoOpen(contactIds);
			if (checkInfoOpen != null){
				ContactsAlertFactoty.alert(12, null, new String[]{checkInfoOpen});
				return;
			}
			final OConfirmFrame confirmFrame = ContactsAlertFactoty
					.alert(2, null);
			confirmFrame.getBtnYes().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					delSelected(contactIds);
					confirmFrame.close();
				}
			});
			confirmFrame.getBtnNo().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					confirmFrame.close();
				}
			});
		}
		if (e.getActionCommand().equals("Share")) {
			final List<String> contactIds = this.searchor.getContactList().getSelectedIds();
			if (contactIds.isEmpty()){
				ContactsAlertFactoty.alert(22, null);
				return;
			}if(!NetWorkUtils.isInternetReachable()){
				ContactsAlertFactoty.alert(11, null);
				return;
			}
			this.shareController = new ShareController() {
				
				@Override
				protected void doShare(final List<OContactItem> listcontact,final String shareNote,final boolean isDordeniaCloudType) {
					// Runs on the pool: it copies the share model's vcard and contact ids into the
					// app model, shares, reports completion, and then clears the list selection on
					// the event thread.
					FixedThreadPool.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							appModel.setSelectedVcardIds(getModel().getVcardIds());
							appModel.setSelectedContactIds(getModel().getContactIds());
							appModel.share(listcontact,shareNote,isDordeniaCloudType);
							shareController.shareComplete();
							SwingUtilities.invokeLater(new Runnable() {
								
								@Override
								public void run() {
									searchor.getContactList().selectAll(false);
								}
							});
						}
					});
				}
			};
			// The share starts with only the selected contact ids, no vcard ids, and its dialog
			// locked to the search frame.
			this.shareController.getModel().setVcardIds(new ArrayList<String>());
			this.shareController.getModel().setContactIds(contactIds);
			this.shareController.setLockingFrame(this.searchor);
			this.shareController.startShare();
		}
	}
	
	/**检查选中项是否有正在编辑状态的item*/
	public String checkInfoOpen(List<String> contactIds){
		for (String contactId : contactIds) {
			for (ContactsContact contact : ContactsCacheManager
					.getAppModel().getContacts()) {
				if (contact.getId().equals(contactId)
						&& OISEditorCache.iseditorCache.get(contact.getInfoId()) != null) {
					return new ContactsItem(contact).getName();
				}
			}
		}
		return null;
	}
	
	public void delSelected(final List<String> contactIds){
		// The overlay is shown before the work is queued. The finally block hides it again even if
		// delSelected throws.
		this.searchor.showWaiting(true);
		FixedThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Only contact ids are selected; the vcard and group selections are emptied,
					// so delSelected acts on contacts alone.
					ContactsCacheManager.getAppModel().setSelectedVcardIds(new ArrayList<String>());
					ContactsCacheManager.getAppModel().setSelectedContactIds(contactIds);
					ContactsCacheManager.getAppModel().setSelectedGroupIds(new ArrayList<String>());
					ContactsCacheManager.getAppModel().delSelected();
				} finally {
					searchor.showWaiting(false);
				}
			}
		});
	}

	@Override
	public void doBeforeClose() {
		
	}

	@Override
	public void doAfterClose() {
		ContactsCacheManager.setSearchFrame(null);
	}
	
}
