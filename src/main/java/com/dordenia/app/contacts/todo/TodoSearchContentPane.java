package com.dordenia.app.contacts.todo;

import com.dordenia.app.contacts.common.ContactPersonUtil;
import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.comp.BaseContentPane;
import com.dordenia.app.contacts.common.comp.fold.PersonListItem;
import com.dordenia.app.contacts.common.comp.fold.PersonMenuListItem;
import com.dordenia.app.contacts.contact.ContactDetailPane;
import com.dordenia.app.contacts.main.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.main.search.ContactsSearchHelper;
import com.dordenia.app.contacts.todo.fold.TodoListItem;
import com.dordenia.app.contacts.todo.fold.TodoPane;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.timeflow.data.entity.TimeCard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public class TodoSearchContentPane extends BaseContentPane {

    /**
     * Result list; the Handler is registered as its action listener.
     */
    private TodoPane todoPane;

    private TodoSearchContentPane.Handler handler;

    /**
     * Last query passed to searchData, reused by model change refreshes and saved as a search
     * record after item clicks; null until the first search.
     */
    private String searchKey;

    class Handler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            e.getSource();
            String cmd = e.getActionCommand();
            if ("clickitem".equals(cmd)) {
                if (e.getSource() instanceof PersonListItem) {
                    PersonListItem personListItem = (PersonListItem) e.getSource();

                    // A person row that stands for several people opens a menu to choose one
                    // instead of showing details.
                    if (!personListItem.isPersonMultiple()) {
                        // A known contact gets a detail pane; a person not yet among contacts is
                        // added instead.
                        if (personListItem.isContact()) {
                            detailContainer.removeAll();
                            handleSingleSelectedListItem(e);

                            ContactDetailPane detailPane = new ContactDetailPane();
                            detailContainer.add(detailPane, "cell 0 0,grow");
                            detailPane.setSelectedIndex(1);
                            detailPane.loadData(personListItem.getContact());
                        } else {
                            addPersonToContact(personListItem.getContactPerson());
                        }
                    } else {
                        todoPane.showPersonMenu(personListItem);
                    }
                } else if (e.getSource() instanceof PersonMenuListItem) {
                    PersonMenuListItem personMenuListItem = (PersonMenuListItem) e.getSource();
                    if (personMenuListItem.isContact()) {
                        detailContainer.removeAll();
                        handleSingleSelectedListItem(e);

                        ContactDetailPane detailPane = new ContactDetailPane();
                        detailContainer.add(detailPane, "cell 0 0,grow");
                        detailPane.setSelectedIndex(1);
                        detailPane.loadData(personMenuListItem.getContact());
                        detailContainer.revalidate();
                        detailContainer.repaint();
                    } else {
                        addPersonToContact(personMenuListItem.getContactPerson());
                    }
                } else if (e.getSource() instanceof TodoListItem) {
                    TodoListItem todoListItem = (TodoListItem) e.getSource();
                    detailContainer.removeAll();
                    handleSingleSelectedListItem(e);

                    TodoDetailPane todoDetailPane = new TodoDetailPane();
                    detailContainer.add(todoDetailPane, "cell 0 0,grow");
                    todoDetailPane.loadData(todoListItem.getTimecard());
                }
                // Revalidate and repaint after swapping children, or the removed pane can stay on
                // screen until the next layout pass.
                detailContainer.revalidate();
                detailContainer.repaint();

                // Every result click, whatever its type, records the query that produced it.
                appModel.saveSearchRecord(searchKey);
            } else if ("clickcheckrect".equals(cmd)) {
                if (e.getSource() instanceof PersonListItem) {
                    PersonListItem personListItem = (PersonListItem) e.getSource();
                    addPersonToContact(personListItem.getContactPerson());
                } else if (e.getSource() instanceof PersonMenuListItem) {
                    PersonMenuListItem personMenuListItem = (PersonMenuListItem) e.getSource();
                    addPersonToContact(personMenuListItem.getContactPerson());
                } else if (e.getSource() instanceof TodoListItem) {
                    TodoListItem todoListItem = (TodoListItem) e.getSource();
                    setTodoCompleted(todoListItem.getTimecard());
                }
                detailContainer.revalidate();
                detailContainer.repaint();

                appModel.saveSearchRecord(searchKey);
            } else if ("refreshitem".equals(cmd)) {
                if (e.getSource() instanceof PersonListItem) {
                    PersonListItem personListItem = (PersonListItem) e.getSource();
                    if (!personListItem.isPersonMultiple() && personListItem.isContact()) {
                        // Refresh reuses the pane already at index 0, so it expects an earlier
                        // clickitem of the same kind to have put a ContactDetailPane there.
                        ContactDetailPane detailPane = (ContactDetailPane) detailContainer.getComponent(0);
                        detailPane.loadData(personListItem.getContact());
                    }
                } else if (e.getSource() instanceof PersonMenuListItem) {
                    PersonMenuListItem personMenuListItem = (PersonMenuListItem) e.getSource();
                    if (personMenuListItem.isContact()) {
                        ContactDetailPane detailPane = (ContactDetailPane) detailContainer.getComponent(0);
                        detailPane.loadData(personMenuListItem.getContact());
                    }
                } else if (e.getSource() instanceof TodoListItem) {
                    TodoListItem todoListItem = (TodoListItem) e.getSource();
                    TodoDetailPane todoDetailPane = (TodoDetailPane) detailContainer.getComponent(0);
                    todoDetailPane.loadData(todoListItem.getTimecard());
                }

                detailContainer.revalidate();
                detailContainer.repaint();
            } else if ("removedetail".equals(cmd)) {
                // Clears only the detail view; the result list is left as it is.
                detailContainer.removeAll();
                detailContainer.revalidate();
                detailContainer.repaint();
            }
        }
    }

    public TodoSearchContentPane() {
        sceneMode = SceneMode.SEARCH;
        handler = new TodoSearchContentPane.Handler();
        createComps();
        registerAppModelListener();
    }

    private void createComps() {
        createListPane();

        // Column constraint is gap, growing centered column, gap; with space 4 the string is
        // "12[grow,center]12", a 12-pixel margin on each side.
        MigLayout layout = new MigLayout("insets 0", 3 * space + "[grow,center]" + 3 * space, "[grow]");
        listContainer.setLayout(layout);
        listContainer.add(todoPane, "cell 0 0,grow");
    }

    private void createListPane() {
        todoPane = new TodoPane(SceneMode.SEARCH);
        todoPane.addActionListener(handler);
    }

    @Override
    public void appModelChanged(ContactsAppModelEvent e) {
        // The check and refresh are queued on the Swing event thread because searchData changes
        // components; only the listed event IDs rerun the search, with the last stored key.
        SwingUtilities.invokeLater(() -> {
            if (e.getEventID() == 20
                    || e.getEventID() == 14
                    || e.getEventID() == 1
                    || e.getEventID() == 5
                    || e.getEventID() == 3
                    || e.getEventID() == 18
                    || e.getEventID() == 16
                    || e.getEventID() == 15
            ) {
                // 刷新列表
                searchData(searchKey);
            }
        });
    }

    /**
     * Resets the result list and empties the detail view without revalidating, which the
     * searchData call that follows does.
     */
    public void preSearch() {
        todoPane.preLoad();
        detailContainer.removeAll();
    }

    /**
     * The key is stored before loading, so later model refreshes and search records repeat exactly
     * this query.
     */
    public void searchData(String searchKey) {
        this.searchKey = searchKey;
        List<String> keywords = ContactsSearchHelper.splitKeywords(searchKey);
        todoPane.setVisible(true);
        todoPane.loadPersonsBySearch(keywords);
        this.revalidate();
        this.repaint();
    }

    /**
     * Takes the add-to-existing-contact path only when the cached contact list has entries; with
     * none, a new contact is created from the person.
     */
    private void addPersonToContact(ContactPerson contactPerson) {
        if (!ContactsCacheManager.getAppModel().getContacts().isEmpty()) {
            ContactPersonUtil.addPersonToContact(contactPerson);
        } else {
            ContactPersonUtil.newContact(contactPerson);
        }
    }

    /**
     * Flips the flag at once, with null counted as not completed, and repaints; a 1000 ms Swing
     * timer then persists it through ContactsProcessor. The timer reads the flag when it fires, so
     * two toggles within a second leave two timers that both write the final value.
     */
    private synchronized void setTodoCompleted(TimeCard timeCard) {
        boolean oldCompleted = false;
        if (timeCard.getCompleted() != null && timeCard.getCompleted()) {
            oldCompleted = true;
        }
        timeCard.setCompleted(!oldCompleted);

        this.revalidate();
        this.repaint();

        Timer timer = new Timer(1000, e -> {
            ContactsProcessor.setTodoCompleted(timeCard.getId(), timeCard.getCompleted());
            ((Timer) e.getSource()).stop();
            this.revalidate();
            this.repaint();
        });
        timer.start();
    }


}
