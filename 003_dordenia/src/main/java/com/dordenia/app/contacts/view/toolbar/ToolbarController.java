/*
 * Wires the contacts toolbar to the app model, the main frame and the search window. The search
 * field, its history popup and the search button all end in doSearch, which reuses the cached
 * search frame or opens a new one. Toolbar buttons reach actionPerformed as command strings;
 * delete, sort and share act on the ids selected in the frame's vcard and contact lists. Model and
 * network work runs on the shared FixedThreadPool, and UI updates are passed back with
 * SwingUtilities.invokeLater.
 */
package com.dordenia.app.contacts.view.toolbar;

import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.search.ContactsSearchor;
import com.dordenia.app.contacts.view.sharecomp.controller.ShareController;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Registered as the listener for toolbar buttons; each button is told apart only by its action
 * command string.
 */
public class ToolbarController implements ActionListener {

	private ContactsToolbar toolbar;
	private OSearchField searchField;

	/**
	 * Static, so every controller shares one popup, and each call to requireSearchFunc replaces it
	 * with a new one.
	 */
	private static OHistoryMenu historyMenu;

	private OButtonEx searchBtn;
	private ContactsAppModel appModel;
	private ContactsIFrame frame;
	private ShareController shareController;

	/**
	 * Takes the model and frame from the cache once, here; searchField, searchBtn and historyMenu
	 * stay null until requireSearchFunc is called.
	 */
	public ToolbarController(ContactsToolbar toolbar) {
		this.toolbar = toolbar;
		appModel = ContactsCacheManager.getAppModel();
		frame = ContactsCacheManager.getAppFrame();
	}

	/**
	 * 初始化搜索功能
	 */
	public void requireSearchFunc() {
		searchField = toolbar.getSearchField();
		searchBtn = toolbar.getSearchBtn();
		historyMenu = new OHistoryMenu();

		// On Enter, a record highlighted in an open popup replaces the typed text before the
		// search runs.
		searchField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		// A click opens the history only when the field is empty and the popup is not already
		// showing.
		searchField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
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
		// Typing hides the popup, and deleting the text down to empty shows it again, so history
		// appears only for an empty field.
		searchField.getDocument().addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				if (historyMenu.isVisible()) {
					historyMenu.setVisible(false);
				}
			}

			public void removeUpdate(DocumentEvent e) {
				if (searchField.getText().isEmpty()) {
					showHistory(searchField);
					searchField.requestFocus();
				}
			}

			public void changedUpdate(DocumentEvent e) {
				if (historyMenu.isVisible()) {
					historyMenu.setVisible(false);
				}
			}

		});
		historyMenu.addHistoryMenuListener(new HistoryMenuListener() {

			// 0: 搜索该记录, 1: 删除该记录, 2: 清空全部记录
			public void menuPerformed(HistoryMenuEvent hme) {
				if (hme.getId() == 0) {
					searchField.setText(hme.getRecord());
					doSearch();
				} else if (hme.getId() == 1) {
					final String record = hme.getRecord();
					// Deletions run on the pool rather than the event thread; the popup shows the
					// change on the next showHistory, which reads appModel.getHistory again.
					FixedThreadPool.getInstance().execute(new Runnable() {
						public void run() {
							ContactsCacheManager.getAppModel().delRecordByKeyword(record);
						}
					});
				} else if (hme.getId() == 2) {
					FixedThreadPool.getInstance().execute(new Runnable() {
						public void run() {
							ContactsCacheManager.getAppModel().delAllRecord();
						}
					});
				}
			}
		});
		searchBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				doSearch();
			}
		});
	}

	/**
	 * Copies only each record's content text, then places the popup right under the field by using
	 * the field's height as the y offset.
	 */
	private void showHistory(OSearchField field) {
		List<String> records = new ArrayList<>();
		for (SearchRecord record : appModel.getHistory()) {
			records.add(record.getContent());
		}
		historyMenu.setRecords(records);
		historyMenu.show(field, 0, field.getHeight());
	}

	/**
	 * With no cached search frame, a new one is opened, locked to the app frame, given the
	 * untrimmed text, and the field is cleared. An existing frame acts only if it is not already
	 * selected: it is reopened if closed or else activated, gets the trimmed text, and the field
	 * keeps its text. For "  ann ", a new frame searches "  ann " and an existing one searches
	 * "ann".
	 */
	private void doSearch() {
		ContactsSearchor sFrame = ContactsCacheManager.getSearchFrame();
		if (sFrame == null) {
			sFrame = new ContactsSearchor();
			sFrame.open();
			sFrame.lockFrame(ContactsCacheManager.getAppFrame());
			sFrame.searchKey(searchField.getText());
			searchField.setText("");
			historyMenu.setVisible(false);
		} else {
			if (!sFrame.isSelected()) {
				sFrame.lockFrame(ContactsCacheManager.getAppFrame());
				if (sFrame.isClosed()) {
					sFrame.open();
				} else {
					sFrame.active();
				}
				sFrame.searchKey(searchField.getText().trim());
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each command is checked with its own if, so a command that matches none of them does
		// nothing.
		if (e.getActionCommand().equals("NewVcard")) {
			ContactsEditorFactory.getVcardEditor(appModel.getNewEditVcard());
		}
		if (e.getActionCommand().equals("NewContact")) {
			ContactsEditorFactory.getContactEditor(new ContactsContact(), ContactsEditorFactory.FROM_APP, true);
		}
		if (e.getActionCommand().equals("NewGroup")) {
			ContactsEditorFactory.getGroupEditor(new ContactsGroup());
		}
		if (e.getActionCommand().equals("Delete")) {
			// In group mode the contact list's selected ids are group ids; delSelected routes them
			// that way.
			final List<String> vcardIds = frame.getVcardList().getSelectedIds();
			final List<String> contactIds = frame.getContactList().getSelectedIds();
			// With nothing selected, the alert code depends only on whether groups are shown.
			if (vcardIds.isEmpty() && contactIds.isEmpty()) {
				if (frame.getContactList().isShowGroups()) {
					ContactsAlertFactoty.alert(16, null);
				} else {
					ContactsAlertFactoty.alert(1, null);
				}
				return;
			}
			// Deletion stops if any selected item still has an editor open; that item's name is
			// passed into the alert.
			String checkInfoOpen = checkInfoOpen(vcardIds, contactIds);
			if (checkInfoOpen != null) {
				ContactsAlertFactoty.alert(12, null, new String[] { checkInfoOpen });
				return;
			}
			final OConfirmFrame confirmFrame;
			// The confirm code follows from which lists have selections: vcards only gives 3;
			// contacts or groups only gives 2 or 14; both give 4, or 15 in group mode.
			if (vcardIds.isEmpty()) {
				if (frame.getContactList().isShowGroups()) {
					confirmFrame = ContactsAlertFactoty.alert(14, null);
				} else {
					confirmFrame = ContactsAlertFactoty.alert(2, null);
				}
			} else {
				if (contactIds.isEmpty()) {
					confirmFrame = ContactsAlertFactoty.alert(3, null);
				} else {
					if (frame.getContactList().isShowGroups()) {
						confirmFrame = ContactsAlertFactoty
								.alert(15, null);
					} else {
						confirmFrame = ContactsAlertFactoty.alert(4, null);
					}
				}
			}
			// The delete runs only after Yes; both buttons close the dialog.
			confirmFrame.getBtnYes().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					delSelected(vcardIds, contactIds);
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
		if (e.getActionCommand().equals("Sort")) {
			final Component sortSource = (Component) e.getSource();
			// Anchors the sort menu under the pressed button, at x 0 and y equal to the button's
			// height.
			Point point = new Point(0, sortSource.getHeight());
			frame.getContactList().showSortMenu(sortSource, point);
		}
		if (e.getActionCommand().equals("Share")) {
			final List<String> vcardIds = frame.getVcardList().getSelectedIds();
			final List<String> contactIds = frame.getContactList().getSelectedIds();
			// Sharing is refused when groups are shown and any item is selected there; both lists
			// are then deselected.
			if (!contactIds.isEmpty() && frame.getContactList().isShowGroups()) {
				ContactsAlertFactoty.alert(13, null);
				frame.getVcardList().selectAll(false);
				frame.getContactList().selectAll(false);
				return;
			}

			final Component component = (Component) e.getSource();
			// The wait cursor stays on while reachability is checked off the event thread; it is
			// reset on the event thread before the alert or the share dialog.
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			FixedThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					final boolean internetReachable = NetWorkManager.isInternetReachable();
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							component.setCursor(Cursor.getDefaultCursor());
							if (!internetReachable) {
								ContactsAlertFactoty.alert(11, null);
							} else {
								// A new controller is made for each share and kept in the field,
								// since doShare reports its result through shareComplete.
								shareController = new ShareController() {
									protected void doShare(final List<OContactItem> listcontact, final String shareNote,
											final boolean isDordeniaCloudType) {
										FixedThreadPool.getInstance().execute(new Runnable() {

											@Override
											public void run() {
												// Takes the ids from the share dialog's model, which
												// may differ from the ones set at start, before the
												// model shares on this pool thread.
												appModel.setSelectedVcardIds(getModel().getVcardIds());
												appModel.setSelectedContactIds(getModel().getContactIds());

												final String[] ret = appModel.share(listcontact, shareNote,isDordeniaCloudType);
												shareController.shareComplete(ret);

												SwingUtilities.invokeLater(new Runnable() {
													@Override
													public void run() {
														frame.getVcardList().selectAll(false);
														frame.getContactList().selectAll(false);
													}
												});
											}
										});
									}
								};
								// The ids must be in the share model before startShare runs.
								shareController.getModel().setVcardIds(vcardIds);
								shareController.getModel().setContactIds(contactIds);
								shareController.setLockingFrame(frame);
								shareController.startShare();
							}
						}
					});
				}
			});

		}
	}

	/**
	 * Returns the name of the first vcard, in model order, and then the first contact, in the
	 * given order, whose info editor is in the editor cache. Contact ids the model does not know
	 * are skipped. Returns null when no editor is open.
	 */
	public String checkInfoOpen(List<String> vcardIds, List<String> contactIds) {
		for (ContactsVcard vcard : appModel.getVcards()) {
			if (!vcardIds.contains(vcard.getId())) {
				continue;
			}
			if (OISEditorCache.getISEditorFromCache(vcard.getInfoId()) != null) {
				return vcard.getName();
			}
		}
		for (String contactId : contactIds) {
			ContactsContact contact = appModel.getContact(contactId);
			if (contact == null) {
				continue;
			}
			if (OISEditorCache.getISEditorFromCache(contact.getInfoId()) != null) {
				return new ContactsItem(contact).getName();
			}
		}
		return null;
	}

	/**
	 * The frame's deleting state is set on the calling thread before the pool task starts, and the
	 * model work then runs off it.
	 */
	public void delSelected(List<String> vcardIds, List<String> contactIds) {
		frame.showDeleting(true);
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				appModel.setSelectedVcardIds(vcardIds);

				// In group mode the selected ids go to the group selection and the contact
				// selection is emptied; otherwise the reverse. This keeps delSelected from reading
				// a stale selection left by an earlier call.
				if (frame.getContactList().isShowGroups()) {
					appModel.setSelectedContactIds(new ArrayList<String>());
					appModel.setSelectedGroupIds(contactIds);
				} else {
					appModel.setSelectedContactIds(contactIds);
					appModel.setSelectedGroupIds(new ArrayList<String>());
				}
				appModel.delSelected();
				frame.showWaiting(false);
			}
		});
	}

}
