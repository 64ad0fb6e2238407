/*
 * Shows social record search results: a RecordPane in SEARCH mode lists the matches, and the
 * nested Handler turns its item events into views in detailContainer. searchData stores the raw
 * key, splits it into keywords and reloads the list, and model events with certain ids rerun the
 * last search on the Swing event thread. Clicking a contact shows a ContactDetailPane and clicking
 * a record shows a RecordDetailPane. Clicking a person who is not a contact adds them to contacts.
 * "refreshitem" reloads the pane at index 0 of detailContainer, so it depends on an earlier click
 * having put the matching pane type there.
 */
package com.dordenia.app.contacts.record;

import com.dordenia.app.contacts.common.ContactPersonUtil;
import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.comp.BaseContentPane;
import com.dordenia.app.contacts.common.comp.fold.PersonListItem;
import com.dordenia.app.contacts.common.comp.fold.PersonMenuListItem;
import com.dordenia.app.contacts.contact.ContactDetailPane;
import com.dordenia.app.contacts.main.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.search.ContactsSearchHelper;
import com.dordenia.app.contacts.record.fold.RecordListItem;
import com.dordenia.app.contacts.record.fold.RecordPane;
import com.dordenia.app.explorer.data.person.ContactPerson;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * 社交记录搜索内容
 */
public class RecordSearchContentPane extends BaseContentPane {
    private RecordPane recordPane;
    private Handler handler = new Handler();

    /**
     * The last raw search key; it is reused when a model event reruns the search and saved to
     * search history after clicks.
     */
    private String searchKey;
    private List<String> searchKeys;

    public RecordSearchContentPane() {
        super();

        recordPane = new RecordPane(SceneMode.SEARCH);
        recordPane.addActionListener(handler);

        // One growing, centered column with a gap of 3 * space on each side, and one growing row.
        MigLayout migLayout = new MigLayout("insets 0", 3 * space + "[grow,center]" + 3 * space, "[grow]");
        listContainer.setLayout(migLayout);
        listContainer.add(recordPane, "cell 0 0,grow");
    }

    @Override
    public void appModelChanged(final ContactsAppModelEvent event) {
        // Runs on the Swing event thread; event ids outside this list are ignored, and listed ones
        // rerun the stored search.
        SwingUtilities.invokeLater(() -> {
            if (event.getEventID() != 20
                    && event.getEventID() != 16
                    && event.getEventID() != 1
                    && event.getEventID() != 5
                    && event.getEventID() != 3
                    && event.getEventID() != 14
                    && event.getEventID() != 15
                    && event.getEventID() != 22
                    && event.getEventID() != 24
            )
                return;

            searchData(searchKey);
        });
    }

    /**
     * Called before the first search after switching to this pane, so old list and detail content
     * do not show.
     */
    public void preSearch() {
        recordPane.preLoad();

        detailContainer.removeAll();
    }

    public void searchData(String searchKey) {
        this.searchKey = searchKey;
        searchKeys = ContactsSearchHelper.splitKeywords(searchKey);

        recordPane.loadData(searchKeys);

        revalidate();
        repaint();
    }

    /**
     * When the app model has no contacts at all, a new contact is created from the person;
     * otherwise the person is added to a contact.
     */
    private void addPersonToContact(final ContactPerson contactPerson) {
        if (ContactsCacheManager.getAppModel().getContacts().isEmpty())
            ContactPersonUtil.newContact(contactPerson);
        else
            ContactPersonUtil.addPersonToContact(contactPerson);
    }

    class Handler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            final String cmd = e.getActionCommand();

            if ("clickitem".equals(cmd)) {
                if (e.getSource() instanceof PersonListItem) {
                    PersonListItem personListItem = (PersonListItem) e.getSource();

                    // An item with several people opens a person menu instead of a detail view.
                    if (!personListItem.isPersonMultiple()) {
                        if (personListItem.isContact()) {
                            detailContainer.removeAll();
                            handleSingleSelectedListItem(e);

                            ContactDetailPane contactDetailPane = new ContactDetailPane();
                            detailContainer.add(contactDetailPane, "cell 0 0,grow");
                            // Index 2 is selected before the data is loaded into the new pane.
                            contactDetailPane.setSelectedIndex(2);

                            contactDetailPane.loadData(personListItem.getContact());
                        } else
                            addPersonToContact(personListItem.getContactPerson());
                    } else
                        recordPane.showPersonMenu(personListItem);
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
                    } else
                        addPersonToContact(personMenuListItem.getContactPerson());
                } else if (e.getSource() instanceof RecordListItem) {
                    RecordListItem recordListItem = (RecordListItem) e.getSource();

                    detailContainer.removeAll();
                    handleSingleSelectedListItem(e);

                    RecordDetailPane recordDetailPane = new RecordDetailPane();
                    detailContainer.add(recordDetailPane, "cell 0 0,grow");

                    recordDetailPane.loadData(recordListItem.getContactRelationInfo());
                }

                // Runs for every click type, including an add that leaves the detail area
                // unchanged, and every click saves the current key to search history.
                detailContainer.revalidate();
                detailContainer.repaint();

                appModel.saveSearchRecord(searchKey);
            } else if ("clickcheckrect".equals(cmd)) {
                // A click on the check area adds the person whether or not they are already a
                // contact.
                if (e.getSource() instanceof PersonListItem) {
                    PersonListItem personListItem = (PersonListItem) e.getSource();
                    addPersonToContact(personListItem.getContactPerson());
                } else if (e.getSource() instanceof PersonMenuListItem) {
                    PersonMenuListItem personMenuListItem = (PersonMenuListItem) e.getSource();
                    addPersonToContact(personMenuListItem.getContactPerson());
                }

                detailContainer.revalidate();
                detailContainer.repaint();

                appModel.saveSearchRecord(searchKey);
            } else if ("refreshitem".equals(cmd)) {
                // Reloads the detail pane already shown instead of building a new one; the cast
                // assumes the earlier click placed a pane of this type at index 0.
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
                // Empties the detail area and relays it out.
                detailContainer.removeAll();
                detailContainer.revalidate();
                detailContainer.repaint();
            }
        }
    }
}
