/*
 * Connects the contacts toolbar to the app: a search field with a history popup, a search button,
 * and a dispatcher for the other toolbar commands (new vCard, contact or group, delete, sort,
 * share, messages, sync). The constructor takes the model and main frame from
 * ContactsCacheManager. requireSearchFunc must run before any search listener can fire, because it
 * fills searchField, searchBtn and the static historyMenu. Deletions, history removals and sharing
 * run on FixedThreadPool, and deletions and share results wait for the user to confirm or complete
 * a dialog first.
 */
package com.dordenia.app.contacts.view.toolbar;

import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.datasync.DataSyncController;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.view.alert.CheckCloudAlertFrame;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.search.ContactsSearchor;
import com.dordenia.app.contacts.view.sharecomp.controller.ShareController;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Component;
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
 * Also serves as the ActionListener for toolbar commands; each command string gets its own if
 * block, so a command matches one block at most.
 */
public class ToolbarController implements ActionListener {

    private ContactsToolbar toolbar;

    private OSearchField searchField;

    /**
     * Static, so every instance shares one popup; each requireSearchFunc call replaces it, and all
     * older listeners then read the newest menu through this field.
     */
    private static OHistoryMenu historyMenu;

    private OButtonEx searchBtn;

    private ContactsAppModel appModel;

    private ContactsIFrame frame;

    private ShareController shareController;

    /**
     * Created on the first Sync click that passes the network and login checks, then reused for
     * later clicks.
     */
    private DataSyncController syncController;

    /**
     * Reads the model and frame from the cache manager, so both must be cached before the toolbar
     * is built; the search fields stay null until requireSearchFunc runs.
     */
    public ToolbarController(ContactsToolbar toolbar) {
        this.toolbar = toolbar;
        this.appModel = ContactsCacheManager.getAppModel();
        this.frame = ContactsCacheManager.getAppFrame();
    }

    /**
     * Each call adds a new set of listeners, so calling it twice on the same toolbar makes one
     * Enter press search twice.
     */
    public void requireSearchFunc() {
        searchField = toolbar.getSearchField();
        searchBtn = toolbar.getSearchBtn();

        historyMenu = new OHistoryMenu();
        searchField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // If the popup is open when Enter is pressed, the highlighted record replaces the
                // typed text before searching.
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
            @Override
            public void mousePressed(MouseEvent e) {
                // The history opens only for an empty field that is not already showing it;
                // requestFocus hands focus back to the field after the popup takes it.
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
                // Typing any character hides the history, and removeUpdate reopens it once the
                // field becomes empty, for example after backspacing the last character.
                if (historyMenu.isVisible()) {
                    historyMenu.setVisible(false);
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                // This also fires when doSearch clears the field with setText(""), which is why
                // doSearch hides the menu right after clearing it.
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

        // menu ids: 0 = search the record, 1 = delete the record, 2 = delete all records
        historyMenu.addHistoryMenuListener(new HistoryMenuListener() {
            @Override
            public void menuPerformed(HistoryMenuEvent hme) {
                // The delete choices only change the model on a pool thread; the popup's list is
                // rebuilt from appModel.getHistory() the next time showHistory runs.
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
     * Copies each record's content in the model's history order, then places the popup directly
     * under the field (y equals the field height).
     */
    private void showHistory(OSearchField field) {
        List<String> records = new ArrayList<String>();
        for (SearchRecord record : appModel.getHistory()) {
            records.add(record.getContent());
        }
        historyMenu.setRecords(records);
        historyMenu.show(field, 0, field.getHeight());
    }

    /**
     * With no cached search frame, a new one is opened, locked to the app frame and given the raw
     * text, and the field is cleared. With an existing frame that is not selected, it is reopened
     * or activated and given the trimmed text, and the field keeps its text. If that frame is
     * already selected, nothing happens.
     */
    private void doSearch() {
        ContactsSearchor sFrame = ContactsCacheManager.getSearchFrame();
        if (sFrame == null) {
            sFrame = new ContactsSearchor();
            sFrame.open();
            sFrame.lockFrame(ContactsCacheManager.getAppFrame());
            sFrame.searchKey(searchField.getText());
            searchField.setText("");
            // Must follow the setText("") above, because clearing the field reopens the history
            // through removeUpdate.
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

            // In group view the contact list's selected ids are group ids; delSelected relies on
            // this to route them.
            final List<String> vcardIds = frame.getVcardList().getSelectedIds();
            final List<String> contactIds = frame.getContactList().getSelectedIds();

            // With nothing selected, the choice of alert depends only on group view, and nothing
            // is deleted.
            if (vcardIds.isEmpty() && contactIds.isEmpty()) {
                if (frame.getContactList().isShowGroups()) {
                    ContactsAlertFactoty.alert(16, null);
                } else {
                    ContactsAlertFactoty.alert(1, null);
                }
                return;
            }

            // Deletion is refused while any selected item's info is open in an editor; the first
            // such name is passed to the alert.
            String checkInfoOpen = checkInfoOpen(vcardIds, contactIds);
            if (checkInfoOpen != null) {
                ContactsAlertFactoty.alert(12, null, new String[]{checkInfoOpen});
                return;
            }

            // The confirmation alert depends on which lists have selections (vCards only, contacts
            // or groups only, or both) and on group view.
            OConfirmFrame confirmFrame;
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
                        confirmFrame = ContactsAlertFactoty.alert(15, null);
                    } else {
                        confirmFrame = ContactsAlertFactoty.alert(4, null);
                    }
                }
            }

            // Copied to a final local so the anonymous listeners below can capture it.
            final OConfirmFrame confirmFrame1 = confirmFrame;
            confirmFrame1.getBtnYes().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Deletion starts only on Yes, using the id lists captured when Delete was
                    // clicked.
                    delSelected(vcardIds, contactIds);
                    confirmFrame1.close();
                }
            });

            confirmFrame1.getBtnNo().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    confirmFrame1.close();
                }
            });
        }

        if (e.getActionCommand().equals("Sort")) {
            // The event source is cast to Component so the sort menu can open directly below the
            // pressed button.
            Component com = (Component) e.getSource();
            Point point = new Point(0, com.getHeight());
            frame.getContactList().showSortMenu(com, point);
        }

        if (e.getActionCommand().equals("Share")) {

            List<String> vcardIds = frame.getVcardList().getSelectedIds();
            List<String> contactIds = frame.getContactList().getSelectedIds();

            // Groups cannot be shared: both lists' selections are cleared and an alert is shown
            // instead.
            if (!contactIds.isEmpty() && frame.getContactList().isShowGroups()) {
                ContactsAlertFactoty.alert(13, null);
                frame.getVcardList().selectAll(false);
                frame.getContactList().selectAll(false);
                return;
            }

            // The network check comes before a share controller is built, so nothing is created
            // while offline.
            if (!NetWorkUtils.isInternetReachable()) {
                ContactsAlertFactoty.alert(11, null);
                return;
            }

            // Each Share click builds a new controller. Its doShare copies the chosen ids into the
            // app model and shares on a pool thread, then clears both lists' selections through
            // invokeLater so Swing is touched only on the event thread.
            shareController = new ShareController() {
                @Override
                protected void doShare(final List<OContactItem> listcontact, final String shareNote, final boolean isDordeniaCloudType) {
                    FixedThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            appModel.setSelectedVcardIds(getModel().getVcardIds());
                            appModel.setSelectedContactIds(getModel().getContactIds());
                            appModel.share(listcontact, shareNote, isDordeniaCloudType);
                            shareComplete();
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

            // The ids must be set on the share model before startShare, because doShare reads them
            // back from getModel().
            shareController.getModel().setVcardIds(vcardIds);
            shareController.getModel().setContactIds(contactIds);
            shareController.setLockingFrame(frame);
            shareController.startShare();
        }

        if (e.getActionCommand().equals("NewMsgs")) {
            // Opening messages needs a logged-in cloud user; otherwise a login prompt is locked
            // onto the main frame.
            if (CloudUserManageService.getInstance().getCurrentUser() == null) {
                CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
                alertFrame.open();
                alertFrame.lockFrame(frame);
                return;
            }

            ContactsCacheManager.getAppController().openMsgs();
        }

        if (e.getActionCommand().equals("Sync")) {

            // The network check runs before the login check, so an offline user who is also logged
            // out sees only the network alert.
            if (!NetWorkUtils.isInternetReachable()) {
                ContactsAlertFactoty.alert(11, null);
                return;
            }

            if (CloudUserManageService.getInstance().getCurrentUser() == null) {
                CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
                alertFrame.open();
                alertFrame.lockFrame(frame);
                return;
            }

            // Synchronizing on this keeps two Sync handlers from each creating and registering a
            // controller.
            synchronized (this) {
                if (syncController == null) {
                    syncController = new DataSyncController();
                    ContactsCacheManager.getAppController().setSyncController(syncController);
                }

                syncController.openQRCodeFrame();
            }
        }
    }

    /**
     * For each selected id, every vCard and then every contact in the model is scanned, so vCards
     * are checked first. The display name of the first entry whose infoId has an entry in
     * iseditorCache is returned, or null if none has one.
     */
    public String checkInfoOpen(List<String> vcardIds, List<String> contactIds) {
        for (String vcardId : vcardIds) {
            for (ContactsVcard vcard : appModel.getVcards()) {
                if (vcard.getId().equals(vcardId)) {
                    if (OISEditorCache.iseditorCache.get(vcard.getInfoId()) != null) {
                        return vcard.getName();
                    }
                }
            }
        }

        for (String contactId : contactIds) {
            for (ContactsContact contact : appModel.getContacts()) {
                if (contact.getId().equals(contactId)) {
                    if (OISEditorCache.iseditorCache.get(contact.getInfoId()) != null) {
                        // Contacts are wrapped in ContactsItem to build the display name, while
                        // vCards return getName directly.
                        return new ContactsItem(contact).getName();
                    }
                }
            }
        }

        return null;
    }

    /**
     * The waiting overlay is shown first, then the model's selection is set and deleted on a pool
     * thread. In group view the second list goes in as group ids and the contact ids are emptied;
     * otherwise the reverse. Either way, at most one of those two lists holds ids when
     * appModel.delSelected runs.
     */
    public void delSelected(final List<String> vcardIds, final List<String> contactIds) {

        frame.showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                appModel.setSelectedVcardIds(vcardIds);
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
