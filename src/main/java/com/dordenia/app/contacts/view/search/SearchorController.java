/*
 * Handles the search window's input and commands: it wires the search field, a history popup and
 * the search button, and answers the Share and Delete toolbar commands. Searches, history
 * deletions, shares and deletes run on the shared FixedThreadPool, and results that touch the UI
 * are handed back to the event thread with invokeLater. requireSearchFunc must run once the
 * window's components exist, since it takes the field and button from the window. The history menu
 * is a static field, so every instance shares the menu last assigned.
 */
package com.dordenia.app.contacts.view.search;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.share.comp.controller.ShareController;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.net.NetWorkManager;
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
	private OSearchField searchField;
	private static OHistoryMenu historyMenu;
	private OButtonEx searchBtn;
	private ShareController shareController;
	private ContactsAppModel appModel;
	
	/**
	 * Only stores references; no listeners are attached until requireSearchFunc runs.
	 */
	public SearchorController(ContactsSearchor searchor){
		this.searchor=searchor;
		appModel=ContactsCacheManager.getAppModel();
	}
	
	public void requireSearchFunc(){
		searchField=searchor.getSearchField();
		searchBtn=searchor.getSearchBtn();
		
		historyMenu=new OHistoryMenu();
		searchField.setPopupMenu(historyMenu);
		// On Enter with the history popup open, the highlighted record replaces the typed text
		// before the search; with nothing highlighted, the typed text is searched.
		searchField.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(historyMenu.isVisible()){
					String lightText=historyMenu.getSelectedRecord();
					if(lightText!=null) searchField.setText(lightText);
					historyMenu.setVisible(false);
				}
				doSearch();
			}
		});
		
		searchField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A click opens history only when the field is empty and the popup is not already
				// up; focus is requested back so typing continues in the field.
				if(!searchField.getText().isEmpty()) return;
				if(historyMenu.isVisible()) return;
				showHistory(searchField);
				searchField.requestFocus();
			}
		});
		
		searchField.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {//each delete
				// Reopens history when a deletion empties the field, but only for removal events
				// whose string form starts with the GapContent remove-edit prefix.
				if(searchField.getText().isEmpty() && e.toString().startsWith("[javax.swing.text.GapContent$RemoveUndo")){
					showHistory(searchField);
					searchField.requestFocus();
				}
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				textUpdate();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				textUpdate();
			}
		});
		
		historyMenu.addHistoryMenuListener(new HistoryMenuListener() {
			
			@Override
			public void menuPerformed(HistoryMenuEvent hme) {
				// 0: record picked, 1: record deleted, 2: history cleared
				if(hme.getId()==0){
					searchField.setText(hme.getRecord());
					doSearch();
				}else if (hme.getId()==1) {
					final String record=hme.getRecord();
					FixedThreadPool.getInstance().execute(new Runnable() {
						
						@Override
						public void run() {
							appModel.delRecordByKeyword(record);
						}
					});
				}else if(hme.getId()==2){
					FixedThreadPool.getInstance().execute(new Runnable() {
						
						@Override
						public void run() {
							appModel.delAllRecord();
						}
					});
				}
			}
		});
		
		searchBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				doSearch();
			}
		});
	}
	private void textUpdate(){
		// While an input method holds uncommitted composition text, the committed length is
		// shorter than the field text, so the popup is left alone until the text is committed;
		// once the lengths match, typing hides the popup.
		if(searchField.getInputMethodRequests().getCommittedTextLength()!=searchField.getText().length()){
			return;
		}
		if(historyMenu.isVisible()){
			historyMenu.setVisible(false);
		}
	}
	
	private void showHistory(OSearchField field){
		// Records are read from the model on the calling thread, in the order getHistory returns
		// them, and the popup opens just below the field.
		List<String> records = new ArrayList<String>();
		for (SearchRecord record : appModel.getHistory()) {
			records.add(record.getContent());
		}
		historyMenu.setRecords(records);
		historyMenu.show(field, 0,field.getHeight());
	}
	
	/**
	 * The search runs on the pool and results are shown on the event thread. The record is saved
	 * after the results are queued, so saving never delays them. The field text is read once, on
	 * the event thread, before the search starts.
	 */
	public void doSearch(){
		final String keyword=searchField.getText().trim();
		FixedThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				final List<ContactsItem> items=appModel.searchContacts(keyword);
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						searchor.getContactList().showSearchResult(keyword,items);
					}
				});
				appModel.saveSearchRecord(keyword);
			}
		});
	}
	
	public void actionPerformed(ActionEvent e) {
		// Both commands act on the list's checked contact ids, and an empty selection raises an
		// alert and stops.
		if(e.getActionCommand().equals("Delete")){
			List<String> contactIds=searchor.getContactList().getSelectedIds();
			if(contactIds.isEmpty()){
				ContactsAlertFactoty.alert(21, null);
				return;
			}
			
			// Deletion is refused while any selected contact has an editor open, and the alert
			// names that contact.
			String checkInfoOpen=checkInfoOpen(contactIds);
			if(checkInfoOpen!=null){// return contactItem name openingEditor
				ContactsAlertFactoty.alert(12, null,new String[]{checkInfoOpen});
				return;
			}
			
			// Nothing is deleted until Yes is pressed; both buttons close the dialog.
			final OConfirmFrame confirmFrame=ContactsAlertFactoty.alert(2, null);
			confirmFrame.getBtnYes().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					delSelected(contactIds);
					confirmFrame.close();
				}
			});
			
			confirmFrame.getBtnNo().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					confirmFrame.close();
				}
			});
		}
		
		if(e.getActionCommand().equals("Share")){
			List<String> contactIds=searchor.getContactList().getSelectedIds();
			if(contactIds.isEmpty()){
				ContactsAlertFactoty.alert(22, null);
				return;
			}
			// Sharing also requires that the internet be reachable.
			if(!NetWorkManager.isInternetReachable()){
				ContactsAlertFactoty.alert(11, null);
				return;
			}
			// The subclass runs the share on the pool: it copies the vcard and contact ids from
			// the share model into the app model, shares, reports the result, and clears the
			// list's selection on the event thread only when the receiver check succeeded.
			shareController=new ShareController(){
				@Override
				protected void doShare(final List<OContactItem> listcontact, 
						final String shareNote, final boolean isDordeniaCloudType,
						final boolean continueShare) {
					FixedThreadPool.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							appModel.setSelectedVcardIds(getModel().getVcardIds());
							appModel.setSelectedContactIds(getModel().getContactIds());
							ShareResult ret=appModel.share(listcontact, shareNote, isDordeniaCloudType);
							shareController.shareComplete(ret);
							if(ret.isCheckReciverSuc()){
								SwingUtilities.invokeLater(new Runnable() {

									@Override
									public void run() {
										searchor.getContactList().selectAll(false);
									}
								});
							}
						}
					});
				}
			};
			// Only contact ids are shared from this window; the vcard list is left empty.
			shareController.getModel().setVcardIds(new ArrayList<String>());
			shareController.getModel().setContactIds(contactIds);
			shareController.setLockingFrame(searchor);
			shareController.startShare();
		}
	}
	
	
	/**
	 * Returns the name of the first contact, in contactIds order, whose info id has an editor in
	 * the cache, or null when none does. Each id scans the whole contact list, so the cost grows
	 * with ids times contacts, and ids with no matching contact are passed over.
	 */
	public String checkInfoOpen(List<String> contactIds){
		for (String contactId:contactIds) {
			for(ContactsContact contact:ContactsCacheManager.getAppModel().getContacts()){
				if(contact.getId().equals(contactId) && 
						OISEditorCache.getISEditorFromCache(contact.getInfoId())!=null){
					return new ContactsItem(contact).getName();
				}
			}
		}
		return null;
	}
	
	public void delSelected(final List<String> contactIds) {
		// The overlay is requested before the task is queued, and the finally block hides it even
		// if the deletion throws.
		searchor.showDeleting(true);
		FixedThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Vcard and group selections are emptied so that only the given contacts are
					// deleted.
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
		// Removes the frame registered in the window's constructor.
		ContactsCacheManager.setSearchFrame(null);
	}
}
