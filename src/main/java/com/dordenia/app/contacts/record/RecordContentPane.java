/*
 * Lays out contact records as a list and a detail area: a RecordPane fills listContainer, and
 * detailContainer holds at most one detail component in cell 0 0. The inner Handler receives the
 * list's action commands and, depending on the command and the item type, opens a contact detail
 * pane on tab 2, opens a record detail pane, reloads the pane already shown, or adds a person to
 * contacts. The "createrecord" command opens a contact selector whose confirm button starts a new
 * record editor. Model events with selected ids reload the list on the Swing event thread.
 * loadData then places a blank placeholder when there are no records.
 */
package com.dordenia.app.contacts.record;

import com.dordenia.app.contacts.common.ContactPersonUtil;
import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.comp.BaseContentPane;
import com.dordenia.app.contacts.common.comp.BlankDetailPane;
import com.dordenia.app.contacts.common.comp.fold.PersonListItem;
import com.dordenia.app.contacts.common.comp.fold.PersonMenuListItem;
import com.dordenia.app.contacts.contact.ContactDetailPane;
import com.dordenia.app.contacts.contact.comp.AddContactFrame;
import com.dordenia.app.contacts.main.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.record.edit.RecordEditorFactory;
import com.dordenia.app.contacts.record.fold.RecordListItem;
import com.dordenia.app.contacts.record.fold.RecordPane;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * <p>
 * 联系人记录 列表窗体
 * </p>
 *
 */
public class RecordContentPane extends BaseContentPane {

    private RecordPane recordPane;

    public RecordContentPane() {
        recordPane = new RecordPane(SceneMode.NORMAL);
        // Instance field initializers run before the constructor body, so handler is already set
        // here even though it is declared below.
        recordPane.addActionListener(handler);
        // Column gaps of three spacing units each side around one growing centered column, for
        // example "15[grow,center]15" when space is 5.
        MigLayout migLayout = new MigLayout("insets 0",
                3 * space + "[grow,center]" + 3 * space,
                "[grow]");
        listContainer.setLayout(migLayout);
        listContainer.add(recordPane, "cell 0 0,grow");
        registerAppModelListener();
    }

    private Handler handler = new Handler();

    /**
     * Dispatches on the action command and then on the source's type; for these commands, sources
     * of any other type change nothing beyond a revalidate and repaint.
     */
    class Handler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if ("createrecord".equals(cmd)) {
                createNewRecordFrame();
            } else if ("clickitem".equals(cmd)) {
                if (e.getSource() instanceof PersonListItem) {
                    PersonListItem personListItem = (PersonListItem) e.getSource();
                    // A single-person item shows its contact, or adds the person when they are not
                    // yet a contact. A multi-person item opens a menu so one person can be picked.
                    if (!personListItem.isPersonMultiple()) {
                        if (personListItem.isContact()) {
                            // Clearing first keeps exactly one detail component in the container;
                            // the "refreshitem" branch depends on getComponent(0) being the
                            // current pane.
                            detailContainer.removeAll();
                            handleSingleSelectedListItem(e);
                            ContactDetailPane contactDetailPane = new ContactDetailPane();
                            detailContainer.add(contactDetailPane, "cell 0 0,grow");
                            // The tab is selected before the data is loaded, so the pane opens on
                            // index 2.
                            contactDetailPane.setSelectedIndex(2);
                            contactDetailPane.loadData(personListItem.getContact());
                        } else {
                            addPersonToContact(personListItem.getContactPerson());
                        }
                    } else {
                        recordPane.showPersonMenu(personListItem);
                    }
                } else if (e.getSource() instanceof PersonMenuListItem) {
                    PersonMenuListItem personMenuListItem = (PersonMenuListItem) e.getSource();
                    if (personMenuListItem.isContact()) {
                        detailContainer.removeAll();
                        handleSingleSelectedListItem(e);
                        ContactDetailPane contactDetailPane = new ContactDetailPane();
                        detailContainer.add(contactDetailPane, "cell 0 0,grow");
                        contactDetailPane.setSelectedIndex(2);
                        contactDetailPane.loadData(personMenuListItem.getContact());
                        detailContainer.revalidate();
                        detailContainer.repaint();
                    } else {
                        addPersonToContact(personMenuListItem.getContactPerson());
                    }
                } else if (e.getSource() instanceof RecordListItem) {
                    RecordListItem recordListItem = (RecordListItem) e.getSource();
                    detailContainer.removeAll();
                    handleSingleSelectedListItem(e);
                    RecordDetailPane recordDetailPane = new RecordDetailPane();
                    detailContainer.add(recordDetailPane, "cell 0 0,grow");
                    recordDetailPane.loadData(recordListItem.getContactRelationInfo());
                }
                // Runs for every "clickitem" branch, so the layout is refreshed even when only the
                // person menu was shown.
                detailContainer.revalidate();
                detailContainer.repaint();
            } else if ("clickcheckrect".equals(cmd)) {
                if (e.getSource() instanceof PersonListItem) {
                    PersonListItem personListItem = (PersonListItem) e.getSource();
                    addPersonToContact(personListItem.getContactPerson());
                } else if (e.getSource() instanceof PersonMenuListItem) {
                    PersonMenuListItem personMenuListItem = (PersonMenuListItem) e.getSource();
                    addPersonToContact(personMenuListItem.getContactPerson());
                }
                detailContainer.revalidate();
                detailContainer.repaint();
            } else if ("refreshitem".equals(cmd)) {
                if (e.getSource() instanceof PersonListItem) {
                    PersonListItem personListItem = (PersonListItem) e.getSource();
                    if (!personListItem.isPersonMultiple()) {
                        if (personListItem.isContact()) {
                            ContactDetailPane contactDetailPane = (ContactDetailPane) detailContainer.getComponent(0);
                            contactDetailPane.loadData(personListItem.getContact());
                        }
                    }
                } else if (e.getSource() instanceof PersonMenuListItem) {
                    PersonMenuListItem personMenuListItem = (PersonMenuListItem) e.getSource();
                    if (personMenuListItem.isContact()) {
                        ContactDetailPane contactDetailPane = (ContactDetailPane) detailContainer.getComponent(0);
                        contactDetailPane.loadData(personMenuListItem.getContact());
                    }
                } else if (e.getSource() instanceof RecordListItem) {
                    RecordListItem recordListItem = (RecordListItem) e.getSource();
                    RecordDetailPane recordDetailPane = (RecordDetailPane) detailContainer.getComponent(0);
                    recordDetailPane.loadData(recordListItem.getContactRelationInfo());
                }
                detailContainer.revalidate();
                detailContainer.repaint();
            } else if ("removedetail".equals(cmd)) {
                detailContainer.removeAll();
                detailContainer.revalidate();
                detailContainer.repaint();
            }
        }
    }


    /**
     * 打开联系人选择窗体，确认后用所选联系人新建记录
     */
    private void createNewRecordFrame() {
        // The selector is locked to the application frame after it opens.
        final String titleText = adapterUtil.getLocalString("Contacts_Selector_Title_Select2");
        final String tipText = adapterUtil.getLocalString("Contacts_RecordPerson_Tip_Name");
        final AddContactFrame addFrame = new AddContactFrame(titleText, tipText);
        addFrame.open();
        addFrame.lockFrame(ContactsCacheManager.getAppFrame());
        // Final so the listener can fill it. A null selection leaves the list empty, and the
        // editor is still opened with that empty list.
        final List<OContactItem> contacts = new ArrayList<>();
        addFrame.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                List<OContactItem> items = addFrame.getContactPerson();
                if (items != null) {
                    contacts.addAll(items);
                }
                // The selector is closed before the new record editor is created.
                addFrame.close();
                RecordEditorFactory.getNewEditor(contacts);
            }
        });
    }

    /**
     * 加关联人到联系人
     */
    private void addPersonToContact(ContactPerson contactPerson) {
        // If the model already holds contacts, the person is added to an existing contact; if not,
        // a new contact is created from them.
        if (!ContactsCacheManager.getAppModel().getContacts().isEmpty()) {
            ContactPersonUtil.addPersonToContact(contactPerson);
        } else {
            ContactPersonUtil.newContact(contactPerson);
        }
    }

    @Override
    public void appModelChanged(ContactsAppModelEvent event) {
        // The reload is queued on the Swing event thread whichever thread fires the event.
        SwingUtilities.invokeLater(() -> {
            // Only these nine event ids trigger a reload; all others are ignored.
            if (event.getEventID() == 20
                    || event.getEventID() == 16
                    || event.getEventID() == 1
                    || event.getEventID() == 5
                    || event.getEventID() == 3
                    || event.getEventID() == 14
                    || event.getEventID() == 15
                    || event.getEventID() == 22
                    || event.getEventID() == 24) {
                loadData();
            }
        });
    }

    public void loadData() {
        recordPane.loadData(null);
        handleBlankDetailPane();
        revalidate();
        repaint();
    }

    /**
     * With no records, any detail is replaced by the placeholder and its no-record text. With
     * records, only a leftover placeholder is removed, so an open detail pane stays.
     */
    private void handleBlankDetailPane() {
        if (recordPane.getRecordCount() == 0) {
            detailContainer.removeAll();
            blankDetailPane.setText(adapterUtil.getLocalString("Contacts_Record_Tip_Detail_NoRecord"));
            detailContainer.add(blankDetailPane, "cell 0 0,grow");
        } else {
            if (detailContainer.getComponentCount() > 0 && detailContainer.getComponent(0) instanceof BlankDetailPane) {
                detailContainer.removeAll();
            }
        }
    }
}
