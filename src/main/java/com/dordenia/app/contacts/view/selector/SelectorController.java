/*
 * Runs the selector's search box, its history menu, its button commands, background loading and
 * cleanup on close. Model calls run on FixedThreadPool, and any UI updates that follow are posted
 * back to the event dispatch thread with invokeLater. A search reads the trimmed field text, shows
 * the results in the contact list and saves the keyword as a history record. The "getResult"
 * command returns the selection to a callback, creates a group through the GroupEditor, or adds
 * members to the selector's group. Every command closes the selector afterwards.
 */
package com.dordenia.app.contacts.view.selector;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.view.editor.GroupEditor;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SelectorController extends OBaseFrameExecuter implements ActionListener {
    private ContactsSelector selector;
    private OContactEditor.CallBack callBack;
    private GroupEditor groupEditor;

    private OSearchField searchField;
    /**
     * Each controller keeps its own menu, created by requireSearchFunc. The listeners and
     * showHistory use this controller's menu.
     */
    private OHistoryMenu historyMenu;
    private OButtonEx searchBtn;

    public SelectorController(ContactsSelector selector) {
        this.selector = selector;
    }

    /**
     * Must run after the selector has built its contact list, and only once: a second call would
     * create a new menu and add another copy of every listener.
     */
    public void requireSearchFunc() {
        searchField = selector.getContactList().getListHead().getSearchField();
        searchBtn = selector.getContactList().getListHead().getSearchBtn();

        historyMenu = new OHistoryMenu();
        searchField.setPopupMenu(historyMenu);

        searchField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // When Enter is pressed while the menu is open, the highlighted record, if there
                // is one, replaces the field text before the search runs.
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
                // A click shows the history only when the field is empty and the menu is not
                // already open.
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
                // Re-opens the history when a deletion empties the field, but only for events
                // whose string form begins with that undo-edit class name.
                if (searchField.getText().isEmpty() && e.toString().startsWith("[javax.swing.text.GapContent$RemoveUndo")) {
                    showHistory(searchField);
                    searchField.requestFocus();
                }
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                textUpdate();
            }
        });

        // Deletions go to the model on the pool and do not change the records already shown in the
        // menu.
        historyMenu.addHistoryMenuListener(new HistoryMenuListener() {
            public void menuPerformed(HistoryMenuEvent hme) {
                // 0: record chosen, 1: delete one record, 2: delete all records
                if (hme.getId() == 0) {
                    searchField.setText(hme.getRecord());
                    doSearch();
                } else if (hme.getId() == 1) {
                    // Copied into a final local so the worker task can read it after this event
                    // returns.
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

    private void textUpdate() {
        // While an input method still holds uncommitted text, the committed length is shorter than
        // the text, so the menu is left alone; once everything is committed, typing hides the
        // history.
        if (searchField.getInputMethodRequests().getCommittedTextLength() != searchField.getText().length()) {
            return;
        }

        if (historyMenu.isVisible()) {
            historyMenu.setVisible(false);
        }
    }

    /**
     * Rebuilds the menu from the model's history on each call, in the order the model returns it,
     * and opens it just below the field by using the field height as the y offset.
     */
    private void showHistory(OSearchField field) {
        if (!field.isVisible()) {
            return;
        }

        List<String> records = new ArrayList<>();
        for (SearchRecord record : ContactsCacheManager.getAppModel().getHistory()) {
            records.add(record.getContent());
        }

        historyMenu.setRecords(records);
        historyMenu.show(field, 0, field.getHeight());
    }

    private void doSearch() {
        // Focus leaves the field before the search, if the field holds it.
        if (searchField.isFocusOwner()) {
            searchBtn.requestFocus();
        }

        // The keyword is trimmed, so input made only of blanks is searched and saved as an empty
        // string.
        final String keyword = searchField.getText().trim();
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<ContactsItem> items = ContactsCacheManager.getAppModel().searchContacts(keyword);

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        selector.getContactList().showSearchResult(keyword, items);
                    }
                });

                // The record is saved on the worker after the results are queued for display.
                ContactsCacheManager.getAppModel().saveSearchRecord(keyword);
            }
        });
    }

    /**
     * The waiting overlay stays up until checkAndLoad returns; the list then opens in group-edit
     * mode, after setSelectGroup is called, if the selector has a group, and in plain selection
     * mode if it has none.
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
                            selector.getContactList().setSelectGroup(selector.getGroup());
                            selector.getContactList().showForGroupEdit();
                        } else {
                            selector.getContactList().showForSelect();
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops the model from notifying the contact list of this closing frame.
     */
    public void doBeforeClose() {
        ContactsCacheManager.getAppModel().removeContactsAppModelListener(selector.getContactList());
    }

    public void doAfterClose() {
        ContactsCacheManager.getSelectors().remove(selector);

        // The cache is torn down only when no selector, no editor, no app frame and no app
        // controller remain; the model's own doAfterClose runs before clear.
        if (ContactsCacheManager.getSelectors().isEmpty() &&
                ContactsCacheManager.getEditors().isEmpty() &&
                ContactsCacheManager.getAppFrame() == null &&
                ContactsCacheManager.getAppController() == null) {
            ContactsCacheManager.getAppModel().doAfterClose();
            ContactsCacheManager.clear();

            System.gc();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With no group, the selection goes to the callback; with a group, createGroup runs if an
        // editor was set, and addGroupMembers runs otherwise.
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

        // Reached for every command, "back" included, so each button closes the selector.
        selector.close();
    }

    public void setCallBack(OContactEditor.CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Does nothing when nothing is selected. setCallBack must have been called before a non-empty
     * selection is confirmed, because addItems is called on the stored callback.
     */
    private void callBackExecute() {
        List<String> selectedIds = selector.getContactList().getSelectedIds();

        if (!selectedIds.isEmpty()) {

            Set<ContactsContact> contacts = new HashSet<>();
            // Selected ids are contact ids in the contact view and group ids in the group view;
            // for groups, each group's members are collected. The HashSet merges equal contacts,
            // so a contact found in both of two selected groups A and B is added once if both
            // lookups return equal objects.
            if (!selector.getContactList().isShowGroups()) {
                for (ContactsContact contact : ContactsCacheManager.getAppModel().getContacts()) {
                    if (selectedIds.contains(contact.getId())) {
                        contacts.add(contact);
                    }
                }
            } else {
                for (ContactsGroup group : ContactsCacheManager.getAppModel().getGroups()) {
                    if (selectedIds.contains(group.getId())) {
                        contacts.addAll(ContactsCacheManager.getAppModel().getGroupContacts(group));
                    }
                }
            }

            if (!contacts.isEmpty()) {
                List<OContactItem> items = new ArrayList<>();
                for (ContactsContact contact : contacts) {
                    OContactItem item = new OContactItem();
                    item.setContact(contact);
                    item.setContactId(contact.getId());
                    // A null or empty name falls back to the goods name.
                    item.setName((contact.getName() == null || contact.getName().isEmpty()) ? contact.getGoodsName() : contact.getName());
                    OContactEditorUtil.setAllTypeAccounts(item, contact);
                    items.add(item);
                }

                callBack.addItems(items);
            }
        }
    }

    public void setGroupEditor(GroupEditor groupEditor) {
        this.groupEditor = groupEditor;
    }

    /**
     * The worker reads groupEditor and the selected ids when it runs, after this method returns;
     * the caller closes the editor as soon as this method returns.
     */
    private void createGroup() {
        if (groupEditor == null) {
            return;
        }

        // The main app frame may be absent, so the waiting overlay is shown and hidden only if the
        // frame exists.
        if (ContactsCacheManager.getAppFrame() != null) {
            ContactsCacheManager.getAppFrame().showWaiting(true);
        }

        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactsCacheManager.getAppModel().createGroup(groupEditor.getGroup(), selector.getContactList().getSelectedIds());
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
     * Adds the selected ids to the selector's group on the pool, with the same optional app-frame
     * waiting overlay as createGroup.
     */
    private void addGroupMembers() {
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
