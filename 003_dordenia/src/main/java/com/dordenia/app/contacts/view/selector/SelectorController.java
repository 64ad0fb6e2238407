/*
 * Drives a contact selector window: it wires the search field, the search button and a history
 * popup, loads contact data off the event thread, and on confirm either hands the chosen contacts
 * to a callback or creates or extends a group. Model work runs as FixedThreadPool tasks, and UI
 * updates are posted back with SwingUtilities.invokeLater. The history menu is static, so each
 * call to requireSearchFunc replaces the menu that showHistory uses for every controller. Closing
 * removes the selector from ContactsCacheManager, and the cache is cleared only once no selector,
 * editor, app frame or app controller remains.
 */
package com.dordenia.app.contacts.view.selector;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.view.editor.GroupEditor;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SelectorController extends OBaseFrameExecuter implements
		ActionListener {
	private ContactsSelector selector;
	private OContactEditor.CallBack callBack;
	private GroupEditor groupEditor;
	private OSearchField searchField;
	/**
	 * Shared by all instances and reassigned on every requireSearchFunc call, which is why the
	 * static showHistory can reach it.
	 */
	private static OHistoryMenu historyMenu;
	private OButtonEx searchBtn;

	public SelectorController(ContactsSelector selector) {
		this.selector = selector;
	}
	
	/**
	 * Must run before any search, because doSearch and the listeners dereference the searchField
	 * and searchBtn fields set here.
	 */
	public void requireSearchFunc(){
		this.searchField = selector.getContactList().getListHead().getSearchField();
		this.searchBtn = selector.getContactList().getListHead().getSearchBtn();
		historyMenu = new OHistoryMenu();
		
		searchField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Enter while the popup is open first copies the highlighted record into the
				// field, so the search uses that record rather than the typed text.
				if (historyMenu.isVisible()) {
					String lightText = historyMenu.getSelectedRecord();
					if (lightText != null) {
						searchField.setText(lightText);
					}
					historyMenu.setVisible(false);
				}
				doSearch();
			}
		});

		searchField.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {

				// A click opens the history only when the field is empty and the popup is not
				// already showing.
				if (!searchField.getText().isEmpty()) {
					return;
				}

				if (historyMenu.isVisible()) {
					return;
				}
				showHistory(searchField);
				searchField.requestFocus();
			}
		});

		searchField.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void insertUpdate(DocumentEvent e) {
						// Any typed character hides the popup.
						if (historyMenu.isVisible()) {
							historyMenu.setVisible(false);
						}
					}

					@Override
					public void removeUpdate(DocumentEvent e) {

						// Deleting back to an empty field reopens the history, so clearing the
						// text brings the suggestions back.
						if (searchField.getText().isEmpty()) {
							showHistory(searchField);
							searchField.requestFocus();
						}
					}

					@Override
					public void changedUpdate(DocumentEvent e) {

						if (historyMenu.isVisible()) {
							historyMenu.setVisible(false);
						}
					}
				});

		historyMenu.addHistoryMenuListener(new HistoryMenuListener() {

			// id 0: search the record, 1: delete the record, 2: delete all records
			@Override
			public void menuPerformed(HistoryMenuEvent hme) {

				if (hme.getId() == 0) {
					searchField.setText(hme.getRecord());
					doSearch();
				} else if (hme.getId() == 1) {
					// The keyword is copied to a final local so the pool task can use it after the
					// event returns.
					final String record = hme.getRecord();
					FixedThreadPool.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							ContactsCacheManager.getAppModel()
									.delRecordByKeyword(record);
						}
					});
				} else if (hme.getId() == 2) {
					FixedThreadPool.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							ContactsCacheManager.getAppModel().delAllRecord();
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
	
	/**
	 * Returns without showing anything when the field is hidden; otherwise it collects each
	 * history record's content text and opens the popup just under the field, at y equal to the
	 * field's height.
	 */
	private static void showHistory(OSearchField searchField) {
		if(!searchField.isVisible()){
			return;
		}
		
		List<String> records = new ArrayList<>();
		for (SearchRecord record : ContactsCacheManager.getAppModel()
				.getHistory()) {
			records.add(record.getContent());
		}
		historyMenu.setRecords(records);
		historyMenu.show(searchField, 0, searchField.getHeight());
	}
	
	private void doSearch() {

		// Moving focus to the button means the field no longer owns focus after a search starts.
		if (searchField.isFocusOwner()) {
			searchBtn.requestFocus();
		}
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The text is trimmed, so "  ann " searches for "ann"; the field is read again on
				// later lines, so an edit made in the meantime can change the label or the saved
				// record.
				final List<ContactsItem> items = ContactsCacheManager
						.getAppModel().searchContacts(searchField.getText().trim());
				
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						selector.getContactList().showSearchResult(searchField.getText().trim(),items);
					}
				});
				// The record is saved after the display task is queued, so saving and showing run
				// in no fixed order.
				ContactsCacheManager.getAppModel().saveSearchRecord(searchField.getText().trim());
			}
		});
    }

	
	/**
	 * The waiting state stays on until checkAndLoad returns; then the list opens in group-edit
	 * mode when the selector has a group, and in plain selection mode otherwise.
	 */
	public void loadData() {
		selector.showWaiting(true);
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ContactsCacheManager.getAppModel().checkAndLoad();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						selector.showWaiting(false);
						if (selector.getGroup() != null) {
							selector.getContactList().setSelectGroup(
									selector.getGroup());
							selector.getContactList().showForGroupEdit();
						} else {
							selector.getContactList().showForSelect();
						}
					}
				});
			}
		});
	}

	public void doBeforeClose() {
		ContactsCacheManager.getAppModel().removeContactsAppModelListener(
				selector.getContactList());
	}

	public void doAfterClose() {
		ContactsCacheManager.getSelectors().remove(selector);
		// All four checks must pass, so a selector closing while the main frame or an editor is
		// still open leaves the shared model loaded.
		if (ContactsCacheManager.getSelectors().isEmpty()
				&& ContactsCacheManager.getEditors().isEmpty()
				&& ContactsCacheManager.getAppFrame() == null
				&& ContactsCacheManager.getAppController() == null) {
			ContactsCacheManager.getAppModel().doAfterClose();
			ContactsCacheManager.clear();
		
			System.gc();
		}
	}

	/**
	 * "getResult" without a group calls the callback; with a group it creates a new group when a
	 * group editor is set, or adds members to the existing group otherwise.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("getResult")) {
			if (selector.getGroup() == null) {
				callBackExecute();
			} else {
				if (groupEditor != null) {
					createGroup();
					groupEditor.close();
				} else {
					addGroupMembers();
				}
			}
		}

		if (e.getActionCommand().equals("cancel")) {
			if (groupEditor != null) {
				groupEditor.close();
			}
		}

		// The selector closes for every action command, not only the two handled above.
		selector.close();
	}

	public void setCallBack(OContactEditor.CallBack callBack) {
		this.callBack = callBack;
	}

	private void callBackExecute() {
		// These ids are contact ids or group ids, depending on whether the list is showing groups.
		List<String> selectedIds = selector.getContactList().getSelectedIds();
		if (selectedIds.isEmpty()) {
			return;
		}
		// A set removes duplicates: if group A holds c1 and c2 and group B holds c2 and c3,
		// selecting both yields three contacts. Items then follow the set's iteration order, not
		// the order of selection.
		Set<ContactsContact> contacts = new HashSet<>();
		if (!selector.getContactList().isShowGroups()) {
			for (ContactsContact contact : ContactsCacheManager
					.getAppModel().getContacts()) {
				if (selectedIds.contains(contact.getId())) {
					contacts.add(contact);
				}
			}
		} else {
			for (ContactsGroup group : ContactsCacheManager.getAppModel()
					.getGroups()) {
				if (selectedIds.contains(group.getId())) {
					contacts.addAll(ContactsCacheManager.getAppModel()
							.getGroupContacts(group));
				}
			}
		}

		// An empty result never reaches the callback, so callBack is used only when at least one
		// contact matched.
		if (contacts.isEmpty()) {
			return;
		} else {
			List<OContactItem> items = new ArrayList<>();
			OContactItem item;
			for (ContactsContact contact : contacts) {
				item = new OContactItem();
				item.setContact(contact);
				item.setContactId(contact.getId());
				// When the name is null or empty, the item takes its label from getGoodsName
				// instead.
				item.setName(contact.getName() != null && !contact.getName().isEmpty() ? contact.getName() : contact.getGoodsName());
				// Each item carries two channels: CYDOWID property values under CYDOWCLOUD and
				// EMAIL values under MAIL.
				Map<OContactChannelType, List<String>> accounts = new HashMap<OContactChannelType, List<String>>();
				accounts.put(OContactChannelType.CYDOWCLOUD, contact.getProperties(ContactsProperty.CYDOWID));
				accounts.put(OContactChannelType.MAIL, contact.getProperties(ContactsProperty.EMAIL));
				item.setAccounts(accounts);
				items.add(item);
			}
			callBack.addItems(items);
		}
	}

	public void setGroupEditor(GroupEditor groupEditor) {
		this.groupEditor = groupEditor;
	}

	/**
	 * The waiting indicator is touched only when an app frame exists; the pool task reads the
	 * editor's group and the selected ids when it runs, not when it is scheduled.
	 */
	private void createGroup() {
		if (groupEditor == null) {
			return;
		}
		if (ContactsCacheManager.getAppFrame() != null) {
			ContactsCacheManager.getAppFrame().showWaiting(true);
		}
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ContactsCacheManager.getAppModel().createGroup(
						groupEditor.getGroup(),
						selector.getContactList().getSelectedIds());
				// The waiting state is cleared on the event thread once the model call returns.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (ContactsCacheManager.getAppFrame() != null) {
							ContactsCacheManager.getAppFrame().showWaiting(false);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Works like createGroup, but adds the selected ids to the selector's existing group.
	 */
	private void addGroupMembers(){
		if (selector.getGroup() == null) {
			return;
		}
		if (ContactsCacheManager.getAppFrame() != null) {
			ContactsCacheManager.getAppFrame().showWaiting(true);
		}
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ContactsCacheManager.getAppModel().addGroupMembers(selector.getGroup(), selector.getContactList().getSelectedIds());
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (ContactsCacheManager.getAppFrame() != null) {
							ContactsCacheManager.getAppFrame().showWaiting(false);
						}
					}
				});
			}
		});
	}

}
