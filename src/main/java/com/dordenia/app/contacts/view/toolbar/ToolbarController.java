/*
 * Handles the contacts toolbar's events: new item editors, deletion, sorting, sharing and
 * searching with a history menu. actionPerformed dispatches on the action command strings the
 * toolbar sets. requireSearchFunc must be called after the toolbar has created its search field
 * and button, because it wires listeners onto them. Work that touches the model or network runs on
 * FixedThreadPool, and UI updates return through SwingUtilities.invokeLater. The history popup is
 * held in a static field, so each requireSearchFunc call replaces the menu seen by every
 * controller.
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
import com.dordenia.app.contacts.share.comp.controller.ShareController;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.service.CloudUserManageService;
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

public class ToolbarController implements ActionListener {

	private ContactsToolbar toolbar;
	private OSearchField searchField;
	private static OHistoryMenu historyMenu;
	private OButtonEx searchBtn;

	private ContactsAppModel appModel;
	private ContactsIFrame frame;
	private ShareController shareController;


	public ToolbarController(ContactsToolbar myToolbar) {
		toolbar = myToolbar;
		appModel = ContactsCacheManager.getAppModel();
		frame = ContactsCacheManager.getAppFrame();
	}

	/**
	 * Wires four sources. The field's action shows an optional history pick and then searches. A
	 * mouse press opens the history only when the field is empty. Document edits hide the history
	 * or reopen it once the field is cleared. The menu and the search button handle the rest.
	 */
	public void requireSearchFunc() {

		searchField = toolbar.getSearchField();
		searchBtn = toolbar.getSearchBtn();

		historyMenu = new OHistoryMenu();
		searchField.setPopupMenu(historyMenu);

		searchField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// When the popup is open on Enter, a highlighted record replaces the typed text
				// before searching. If nothing is highlighted, the typed text is searched.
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

		searchField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				textUpdate();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				// The popup reopens only when the removal leaves the field empty and the event's
				// string form starts with the given GapContent RemoveUndo prefix.
				if (searchField.getText().isEmpty()
						&& e.toString()
								.startsWith(
										"[javax.swing.text.GapContent$RemoveUndo")) {
					showHistory(searchField);
					searchField.requestFocus();
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				textUpdate();
			}
		});

		historyMenu.addHistoryMenuListener(new HistoryMenuListener() {

			public void menuPerformed(HistoryMenuEvent hme) {
				// Menu event ids: 0 fills the field and searches, 1 deletes the single record's
				// keyword, and 2 clears all history. The deletions run on the pool so the UI
				// thread never waits on the model.
				if (hme.getId() == 0) {
					searchField.setText(hme.getRecord());
					doSearch();
				} else if (hme.getId() == 1) {
					final String record = hme.getRecord();
					FixedThreadPool.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							ContactsCacheManager.getAppModel().delRecordByKeyword(record);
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
	 * While an input method is composing, the committed length is smaller than the field's text,
	 * so the popup is left alone. Once all text is committed, any edit hides it.
	 */
	private void textUpdate() {
		if (this.searchField.getInputMethodRequests()
				.getCommittedTextLength() != this.searchField.getText().length()) {
			return;
		}

		if (this.historyMenu.isVisible()) {
			this.historyMenu.setVisible(false);
		}

	}

	private void showHistory(OSearchField compRelative) {
		// Record contents are copied in the model's history order, and the popup is placed at y =
		// field height, directly under the field.
		List<String> record = new ArrayList<String>();
		for (SearchRecord sr : appModel.getHistory()) {
			record.add(sr.getContent());
		}
		historyMenu.setRecords(record);
		historyMenu.show(compRelative, 0, compRelative.getHeight());
	}

	/**
	 * The first search creates and opens the search window, passes the raw text, and then clears
	 * the field and popup. Later searches reuse the cached window and pass trimmed text, leaving
	 * the field as is. If that window is already selected, nothing happens.
	 */
	private void doSearch() {
		ContactsSearchor sFrame = ContactsCacheManager
				.getSearchFrame();
		if (sFrame == null) {
			sFrame = new ContactsSearchor();
			sFrame.open();
			sFrame.lockFrame(ContactsCacheManager.getAppFrame());
			sFrame.searchKey(searchField.getText());
			searchField.setText("");
			historyMenu.setVisible(false);
			return;
		}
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

	@Override
	public void actionPerformed(ActionEvent e) {
		// Separate ifs are used, but the commands are distinct strings, so at most one branch runs
		// per event.
		if (e.getActionCommand().equals("NewVcard")) {
			ContactsVcard newVcard = appModel.getNewEditVcard();
			ContactsEditorFactory.getVcardEditor(newVcard);
		}

		if (e.getActionCommand().equals("NewContact")) {
			ContactsEditorFactory.getContactEditor(new ContactsContact(),
					ContactsEditorFactory.FROM_APP, true);
		}

		if (e.getActionCommand().equals("NewGroup")) {
			ContactsEditorFactory.getGroupEditor(new ContactsGroup());
		}

		if (e.getActionCommand().equals("Delete")) {

			// In group mode the contact list's selected ids are group ids. delSelected receives
			// the mode so it can route them as groups.
			final List<String> vcardIds = frame.getVcardList()
					.getSelectedIds();
			final List<String> contactIds = frame.getContactList()
					.getSelectedIds();
			boolean showRecycleBinTip = true;//not show recycle explanation tip when select group
			if (vcardIds.isEmpty() && contactIds.isEmpty()) {
                if (frame.getContactList().isShowGroups()) {
                    ContactsAlertFactoty.alert(16, null);
                } else {
                    ContactsAlertFactoty.alert(1, null);
                }
				return;
			}
			// Deletion is refused while any selected vcard or contact is open in a cached editor.
			// The alert names the first one found.
			String checkInfoOpen = checkInfoOpen(vcardIds,contactIds);
			if(checkInfoOpen!=null){
				 ContactsAlertFactoty.alert(12, null, new String[] {checkInfoOpen});
				return;
			}
			//confirm delete infos
			OConfirmFrame confirmFrame;
			// The confirmation text depends on which lists are non-empty and on group mode. Only
			// the groups-only case suppresses the recycle-bin tip.
			if (vcardIds.isEmpty()) {
				if (frame.getContactList().isShowGroups()) {
					confirmFrame = ContactsAlertFactoty.alert(14, null);
					showRecycleBinTip = false;
				} else {
					confirmFrame = ContactsAlertFactoty.alert(2, null);
				}
			} else if (contactIds.isEmpty()) {
				confirmFrame = ContactsAlertFactoty.alert(3, null);
			} else {
				if (frame.getContactList().isShowGroups()) {
					confirmFrame = ContactsAlertFactoty.alert(15, null);
				} else {
					confirmFrame = ContactsAlertFactoty.alert(4, null);
				}
			}
			
			// Deletion starts only from the Yes button and uses the id lists and group mode taken
			// when Delete was pressed.
			final boolean showGroups = frame.getContactList().isShowGroups();
			confirmFrame.getBtnYes().addActionListener(event -> {
			    delSelected(vcardIds,contactIds,showGroups);
                confirmFrame.close();
			});
            confirmFrame.getBtnNo().addActionListener(event -> confirmFrame.close());
			if(showRecycleBinTip){
				// The bottom tip and the extra bottom panel both depend on this ability check. The
				// panel is added only when the recycle bin is not accessible.
				boolean canAccessRecycleBin = CloudUserManageService.getInstance()
						.isAccessableAbility("003001001");
				confirmFrame.setBottomTipMsg(OISEditorProcessor.getDeleteBottomTip(canAccessRecycleBin));
				if(!canAccessRecycleBin){
					LayoutUtil.createDeleteBottomPanel(confirmFrame.getPanelBottom());
				}
			}
		}

		if (e.getActionCommand().equals("Sort")) {
			Component comp = (Component) e.getSource();
            Point point = new Point(0, comp.getHeight());
			frame.getContactList().showSortMenu(comp, point);
		}

		if (e.getActionCommand().equals("Share")) {
			final List<String> vcardIds = frame.getVcardList().getSelectedIds();
			final List<String> contactIds = frame.getContactList().getSelectedIds();
			
			// Sharing is refused when contacts are selected in group mode. Both selections are
			// cleared so the user starts again.
			if (!contactIds.isEmpty() && frame.getContactList().isShowGroups()) {
				//notice when the contact/vcards who has group
				ContactsAlertFactoty.alert(13, null);
				frame.getVcardList().selectAll(false);
				frame.getContactList().selectAll(false);
				return;
			}
			
			final Component component = (Component) e.getSource();
			// The wait cursor covers the network check, which runs off the UI thread. The cursor
			// is restored on the UI thread before either the alert or the share dialog appears.
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			FixedThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					final boolean internetReachable = NetWorkManager.isInternetReachable();
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
						    component.setCursor(Cursor.getDefaultCursor());
							if(!internetReachable){
								ContactsAlertFactoty.alert(11, null);
							} else {
								shareController = new ShareController() {
									@Override
									protected void doShare(final List<OContactItem> listcontact, final String shareNote, final boolean isDordeniaCloudType, boolean continueShare) {
										FixedThreadPool.getInstance().execute(new Runnable() {
											@Override
											public void run() {
												// The share controller's model ids are pushed into
												// the app model before share, which presumably reads
												// the selection from there. The selection is cleared
												// on the UI thread only when the receiver check
												// succeeded.
												appModel.setSelectedVcardIds(getModel().getVcardIds());
												appModel.setSelectedContactIds(getModel().getContactIds());
												ShareResult ret = appModel.share(listcontact, shareNote, isDordeniaCloudType);
												shareComplete(ret);
												
												if (ret.isCheckReciverSuc()) {
													SwingUtilities.invokeLater(new Runnable() {
														@Override
														public void run() {
															frame.getVcardList().selectAll(false);
															frame.getContactList().selectAll(false);
														}
													});
												}
											}
										});
									}
								};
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
	 * Vcards are scanned in the model's order and matched by id. Contacts are looked up one by
	 * one, and ids with no contact are skipped. Returns the name of the first item whose info id
	 * has a cached editor, or null if none is open, including when both lists are empty.
	 */
	public String checkInfoOpen(List<String> vcardIds,
            List<String> contactIds) {
	    
        for (ContactsVcard vcard : appModel.getVcards()) {
            if (vcardIds.contains(vcard.getId())) {
                if (OISEditorCache.getISEditorFromCache(vcard.getInfoId())!= null) {
                    return vcard.getName();
                }
            }
        }
		for (String contactId : contactIds) {
			ContactsContact contact = appModel.getContact(contactId);
			if(contact != null){
				if ( OISEditorCache.getISEditorFromCache(contact.getInfoId())!= null) {
					return new ContactsItem(contact).getName();
				}
			}
		}
		return null;
	}


	/**
	 * The lists and mode are captured by the caller at click time. On the pool thread the
	 * selections are set so that exactly one of the contact and group lists is non-empty, and then
	 * the model deletes everything selected.
	 */
	public void delSelected(final List<String> vcardIds,final List<String> contactIds,final boolean showGroups) {
        frame.showDeleting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                appModel.setSelectedVcardIds(vcardIds);
                if (showGroups) {
                    appModel.setSelectedContactIds(new ArrayList<>());
                    appModel.setSelectedGroupIds(contactIds);
                } else {
                    appModel.setSelectedContactIds(contactIds);
                    appModel.setSelectedGroupIds(new ArrayList<>());
                }
                appModel.delSelected();
                frame.showWaiting(false);
            }
        });
    }

}
