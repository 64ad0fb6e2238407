/*
 * Shows the contacts app's contacts or groups as a grid of icon cards under a header, and keeps
 * that grid in step with the shared app model. Public entry points set the list type and rebuild
 * the list pane from the model. Model events then patch the pane in place on the Swing thread,
 * according to the event id and the current list type. State shared by all paths is the list type,
 * the group being shown or edited, the search key and search flag, and the sort settings carried
 * over each rebuild. Clicks and table selection changes feed back into the header's select-all
 * check.
 */
package com.dordenia.app.contacts.view.list;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.model.ContactsAppModelListener;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.list.comp.ContactsIconView;
import com.dordenia.app.contacts.view.list.comp.plaf.ContactsIconRenderer;
import com.dordenia.app.contacts.view.list.model.ContactsListPaneModel;
import com.dordenia.app.contacts.view.selector.ContactsSelector;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ContactsContactList extends OImagePanel
        implements ContactsAppModelListener, IsListViewListener, ListSelectionListener {

    protected enum ContactListType {
        HOME_CONTACTS, HOME_GROUPS, GROUP_DETAIL, SELECT_ALL_CONTACTS, SELECT_ALL_GROUPS, SELECT_FOR_GROUP, SEARCH_CONTACT
    }

    /**
     * Both are looked up once at construction; appModel is the same model this panel registers
     * with as a listener.
     */
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private ContactsAppModel appModel = ContactsCacheManager.getAppModel();

    private ContactsContactListHead listHead;

    private ContactsListPane listPane;

    /**
     * Scratch copies of the pane's sort settings: each rebuild reads them before closeListPane and
     * writes them back after the renderer is replaced, so a rebuild keeps the sort the user chose.
     */
    private int sortType;
    private String sortKey;

    /**
     * Shown in place of the list pane when there is nothing to list; its text is set each time it
     * is made visible.
     */
    private JLabel warn;

    /**
     * Group shown in GROUP_DETAIL or edited in SELECT_FOR_GROUP; those paths dereference it, so
     * setSelectGroup or showOneGroup must run before a SELECT_FOR_GROUP view is built.
     */
    private ContactsGroup group;

    /**
     * Stays null until the first entry point or model event sets it; isShowGroups and the event
     * switches need it non-null.
     */
    private ContactListType listType;

    /**
     * searchKey is re-run against the model on later model changes while showSearch is true;
     * setListType clears showSearch, so any view change leaves search mode.
     */
    private String searchKey;
    private boolean showSearch;

    public ContactsContactList() {
        super((BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/contacts/background/contactlistbg.jpg"), DisplayMode.STRETCH);
        // Registers before the child components exist, so a model event delivered during
        // construction would find listHead and listPane still null.
        appModel.addContactsAppModelListener(this);
        layoutComps();
    }

    private void layoutComps() {
        listHead = new ContactsContactListHead(this);
        add(listHead);

        initList();
        add(listPane);

        warn = new JLabel("");
        warn.setFont(adapterUtil.getLocalFont("WARN_FONT"));
        warn.setVisible(false);
        add(warn);

        setLayout(new ContactsComUtil.LayoutAdapter() {

            @Override
            public void layoutContainer(Container parent) {
                // The header decides its own height; the pane and the warning are both positioned
                // from it.
                int headHeight = listHead != null ? listHead.getNeedHeight() : 0;
                int space = adapterUtil.getGlobalBaseSize("SPACING");
                // The header stops short of the right edge by the scroll bar width so it lines up
                // with the pane's visible area.
                listHead.setBounds(0, 0, getWidth() - OScrollBarModel.DEFAULT_SIZE, headHeight);
                // The pane fills the whole panel and only its table is pushed down below the
                // header.
                listPane.setTableLocation(0, headHeight);
                listPane.setBounds(0, 0, getWidth(), getHeight());
                // The warning sits just under the header, indented by five spacing units and half
                // the header's height tall; for example, a header of 80 and spacing of 4 give x =
                // 20, y = 80, height 40.
                warn.setBounds(5 * space, headHeight, getWidth(), headHeight / 2);
            }
        });
    }

    public ContactsContactListHead getListHead() {
        return listHead;
    }

    private void initList() {
        ContactsListPaneModel model = new ContactsListPaneModel();
        // View type 12 is also the key under which the renderer is put into the renderer map
        // below, so the two must match.
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_CELL_WIDTH"));
        ContactsIconRenderer contactIconRenderer = new ContactsIconRenderer();
        // Type 2 is used for contact cards in every path here; only showAllGroups uses type 3.
        contactIconRenderer.setType(2);
        contactIconRenderer.setHoverBackground(adapterUtil.getLocalColor("CONTACTS_CARD_HOVERCOLOR"));
        contactIconRenderer.setSelectBackground(adapterUtil.getLocalColor("CONTACTS_CARD_SELECTCOLOR"));
        contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/contact.png"));
        contactIconRenderer.setDefaultRowHeight(adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_CELL_HEIGHT"));
        ((Map) model.getCellRendererMap()).put(12, contactIconRenderer);
        listPane = new ContactsListPane(model);
        // This panel receives the pane's click events in isListViewClicked.
        listPane.addIsListViewListener(this);
    }

    @Override
    public void appModelChanged(final ContactsAppModelEvent event) {
        // A model event that arrives before any entry point ran falls back to the home contacts
        // view.
        if (listType == null) {
            setListType(ContactListType.HOME_CONTACTS);
        }
        // In search mode, ids 1, 3 and 5 skip the in-place patches below and instead re-run the
        // whole search.
        if (((event.getEventID() == 1)
                || (event.getEventID() == 3) || (event.getEventID() == 5)) && showSearch) {
            // 如果查询，先做查询，在刷新
            FixedThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    // Reads searchKey when the task runs on the pool thread, not when the event
                    // arrived, and hands the result back to the Swing thread for display.
                    final List<ContactsItem> searchContacts = appModel.searchContacts(searchKey);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            showSearchResult(searchKey, searchContacts);
                        }
                    });

                }
            });

            // Runs on the event's thread right away, before the search finishes, using the model's
            // current sizes.
            listHead.refreshSum(appModel.getContacts().size(), appModel.getGroups().size());
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Each branch below runs on the Swing thread and reads event data as the type that
                // id carries: a contact for 1 and 3, an id string for 5 and 12, a group for 10 and
                // 11.
                if (event.getEventID() == 1) {
                    switch (listType) {
                        case HOME_CONTACTS:
                        case SELECT_ALL_CONTACTS:
                        case SELECT_FOR_GROUP:
                            // A full rebuild is used when the model holds exactly one contact or
                            // the pane is empty, so a warning shown for an empty list is replaced
                            // by the grid; otherwise the contact is appended.
                            if (appModel.getContacts().size() == 1 || listPane.getModel().getDataList().isEmpty()) {
                                showAllContacts();
                            } else {
                                // A matching id returns from the whole runnable, so the header
                                // sums are not refreshed in that case.
                                for (ContactsItem contactsItem : listPane.getModel().getDataList()) {
                                    if (contactsItem.getId().equals(((ContactsContact) event.getData()).getId())) {
                                        return;
                                    }
                                }
                                listPane.addItem(new ContactsItem((ContactsContact) event.getData()));
                                selectAll(false);
                                // Appending can make the list non-empty for the first time, so the
                                // select-all control is turned on if it was hidden.
                                if (!listHead.getSelectAll().isVisible()) {
                                    listHead.getSelectAll().setVisible(true);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    listHead.refreshSum(appModel.getContacts().size(), appModel.getGroups().size());
                } else if (event.getEventID() == 3) {
                    switch (listType) {
                        case HOME_GROUPS:
                        case SELECT_ALL_GROUPS:
                            // For group views, each group that holds this contact is redrawn; the
                            // inner break stops after the first matching relation of a group,
                            // while the outer loop still checks every group.
                            for (ContactsGroup group : appModel.getGroups()) {
                                for (ContactsGroupRelation relation : group.getGroupRelations()) {
                                    if (relation.getContactId().equals(((ContactsContact) event.getData()).getId())) {
                                        listPane.updateItem(new ContactsItem(group));
                                        break;
                                    }
                                }
                            }
                            break;
                        default:
                            // In the other views the contact card itself is redrawn from the
                            // event's contact.
                            listPane.updateItem(new ContactsItem((ContactsContact) event.getData()));
                            selectAll(false);
                            break;
                    }
                } else if (event.getEventID() == 5) {
                    // The id is removed from the pane whatever the list type, before the
                    // type-specific checks.
                    listPane.deleteItem((String) event.getData());
                    selectAll(false);
                    switch (listType) {
                        case HOME_CONTACTS:
                        case SELECT_ALL_CONTACTS:
                        case SELECT_FOR_GROUP:
                            // Once the model has no contacts, the rebuild shows the no-contact
                            // warning instead of an empty grid.
                            if (appModel.getContacts().isEmpty()) {
                                showAllContacts();
                            }
                            break;
                        case SEARCH_CONTACT:
                            // A search view is only cleared when both the results and the model
                            // are empty; the warning is hidden and the header shows zero results.
                            if (listPane.getModel().getDataList().isEmpty() && appModel.getContacts().isEmpty()) {
                                listHead.getSelectAll().setVisible(false);
                                listPane.setVisible(false);
                                listHead.showSearchResult(0);
                                warn.setVisible(false);
                            }
                            break;
                        default:
                            break;
                    }
                    listHead.refreshSum(appModel.getContacts().size(), appModel.getGroups().size());
                } else if (event.getEventID() == 6) {
                    switch (listType) {
                        case HOME_CONTACTS:
                        case SELECT_ALL_CONTACTS:
                        case SELECT_FOR_GROUP:
                            // For id 6 the contact views are rebuilt from scratch rather than
                            // patched.
                            showAllContacts();
                            break;
                        default:
                            break;
                    }
                    selectAll(false);
                    listHead.refreshSum(appModel.getContacts().size(), appModel.getGroups().size());
                } else if (event.getEventID() == 10) {

                    switch (listType) {
                        case HOME_GROUPS:
                        case SELECT_ALL_GROUPS:
                            // A hidden pane means the no-groups warning is showing, so the list is
                            // rebuilt to replace it.
                            if (!listPane.isVisible()) {
                                showAllGroups();
                            } else {
                                boolean has = false;
                                for (ContactsItem contactsItem : listPane.getModel().getDataList()) {
                                    // Every item is read as a group here, which holds in group
                                    // views where only group items are listed.
                                    if (contactsItem.getGroup().getId().equals(((ContactsGroup) event.getData()).getId())) {
                                        has = true;
                                        break;
                                    }
                                }
                                if (!has) {
                                    listPane.addItem(new ContactsItem((ContactsGroup) event.getData()));
                                }
                                selectAll(false);
                                if (!listHead.getSelectAll().isVisible()) {
                                    listHead.getSelectAll().setVisible(true);
                                }
                            }
                            break;
                        default:
                            // From any non-group view this switches to the groups list, keeping
                            // select mode if currently in a select view.
                            changeToGroups();
                            break;
                    }
                    listHead.refreshSum(appModel.getContacts().size(), appModel.getGroups().size());
                } else if (event.getEventID() == 11) {
                    switch (listType) {
                        case HOME_GROUPS:
                        case SELECT_ALL_GROUPS:
                            listPane.updateItem(new ContactsItem((ContactsGroup) event.getData()));
                            selectAll(false);
                            if (!listHead.getSelectAll().isVisible()) {
                                listHead.getSelectAll().setVisible(true);
                            }
                            break;
                        case GROUP_DETAIL:
                            // Only the group currently shown is re-rendered; changes to other
                            // groups are ignored in the detail view.
                            if (((ContactsGroup) event.getData()).getId().equals(group.getId())) {
                                showOneGroup(((ContactsGroup) event.getData()));
                            }
                            break;
                        default:
                            break;
                    }
                } else if (event.getEventID() == 12) {
                    switch (listType) {
                        case HOME_GROUPS:
                        case SELECT_ALL_GROUPS:
                            listPane.deleteItem((String) event.getData());
                            selectAll(false);
                            if (appModel.getGroups().isEmpty()) {
                                listHead.getSelectAll().setVisible(false);
                                listPane.setVisible(false);
                                // After the last group is removed the list gives way to the
                                // no-groups warning.
                                warn.setText(adapterUtil.getLocalString("Contacts_Groups_Tip_No"));
                                warn.setVisible(true);
                            }
                            break;
                        case GROUP_DETAIL:
                            // If the group being shown was removed, the view falls back to the
                            // groups list.
                            if (event.getData().equals(group.getId())) {
                                changeToGroups();
                            }
                            break;
                        default:
                            break;
                    }
                    listHead.refreshSum(appModel.getContacts().size(), appModel.getGroups().size());
                }
            }
        });
    }

    public void showSearchResult(String searchKey, List<ContactsItem> items) {
        // Only sets the type when none exists; an existing type such as SELECT_FOR_GROUP is kept,
        // so its filtering still applies to search results.
        if (listType == null) {
            setListType(ContactListType.SEARCH_CONTACT);
        }

        this.searchKey = searchKey;
        // Must come after setListType, which clears showSearch.
        showSearch = true;

        sortType = listPane.getModel().getSortType();
        sortKey = listPane.getModel().getSortKey();
        listPane.closeListPane();
        listPane.setOpaque(false);
        listPane.setShowFunctionIcon(false);
        ContactsListPaneModel model = listPane.getModel();
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_CELL_WIDTH"));
        ContactsIconRenderer contactIconRenderer = new ContactsIconRenderer();
        contactIconRenderer.setType(2);
        contactIconRenderer.setHoverBackground(adapterUtil.getLocalColor("CONTACTS_CARD_HOVERCOLOR"));
        contactIconRenderer.setSelectBackground(adapterUtil.getLocalColor("CONTACTS_CARD_SELECTCOLOR"));
        contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/contact.png"));
        contactIconRenderer.setDefaultRowHeight(adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_CELL_HEIGHT"));
        contactIconRenderer.setSearchState(true);
        // Highlight keys are only set for a non-empty key; a null or empty key shows results
        // without highlighting.
        if (searchKey != null && !searchKey.isEmpty()) {
            List<String> keys = new ArrayList<String>();
            keys.add(searchKey);
            contactIconRenderer.setKeys(keys);
        }
        ((Map) model.getCellRendererMap()).put(12, contactIconRenderer);
        model.setSortType(sortType);
        model.setSortKey(sortKey);
        // The selector with an empty model shows the no-contact warning rather than an empty
        // result.
        if (listType.equals(ContactListType.SELECT_ALL_CONTACTS) && appModel.getContacts().isEmpty()) {
            listHead.showSearchResult(-1);
            warn.setText(adapterUtil.getLocalString("Contacts_Contacts_Tip_NoContact"));
            warn.setVisible(true);
            listPane.setVisible(false);
        } else if (listType.equals(ContactListType.SELECT_FOR_GROUP)
                && group.getGroupRelations().size() == appModel.getContacts().size()) {
            listHead.showSearchResult(-1);
            if (appModel.getContacts().isEmpty()) {
                warn.setText(adapterUtil.getLocalString("Contacts_Contacts_Tip_NoContact"));
            } else {
                warn.setText(adapterUtil.getLocalString("Contacts_Groups_Tip_CantAdd"));
            }
            warn.setVisible(true);
            listPane.setVisible(false);
        } else if (items != null && !items.isEmpty()) {
            if (listType.equals(ContactListType.SELECT_FOR_GROUP)) {
                // Contacts already in the group are dropped from the results before they are
                // shown.
                List<String> hasContactIds = new ArrayList<String>();
                for (ContactsGroupRelation relation : group.getGroupRelations()) {
                    hasContactIds.add(relation.getContactId());
                }
                for (Iterator<ContactsItem> it = items.iterator(); it.hasNext(); ) {
                    ContactsItem contactsItem = it.next();
                    if (hasContactIds.contains(contactsItem.getId())) {
                        // Removes through the iterator, so the caller's list is changed in place.
                        it.remove();
                    }
                }
            }

            listPane.addItems(items);
            listPane.setVisible(true);
            warn.setVisible(false);
            listPane.openListPane();
            listPane.revalidate();
            listPane.setVScrollBarValue(0);
            // The header count is taken after filtering, so it matches what the pane shows.
            listHead.showSearchResult(items.size());
        } else {
            warn.setVisible(false);
            listHead.showSearchResult(0);
            listPane.setVisible(false);
        }
        // The select-all control is only offered when the pane holds at least one item.
        listHead.getSelectAll().setVisible(!(listPane.getModel().getDataList().isEmpty()));
        selectAll(false);
    }


    public void changeToContacts() {
        // Select mode is kept when moving between its contacts and groups views; any other type,
        // or none, goes to the home view. For example, SELECT_ALL_GROUPS becomes
        // SELECT_ALL_CONTACTS and GROUP_DETAIL becomes HOME_CONTACTS.
        if (listType != null && (listType == ContactListType.SELECT_ALL_CONTACTS
                || listType == ContactListType.SELECT_ALL_GROUPS)) {
            setListType(ContactListType.SELECT_ALL_CONTACTS);
        } else {
            setListType(ContactListType.HOME_CONTACTS);
        }
        showAllContacts();
    }

    public void changeToGroups() {
        // Mirrors changeToContacts: select views map to SELECT_ALL_GROUPS, all others to
        // HOME_GROUPS.
        if (listType != null && (listType == ContactListType.SELECT_ALL_CONTACTS
                || listType == ContactListType.SELECT_ALL_GROUPS)) {
            setListType(ContactListType.SELECT_ALL_GROUPS);
        } else {
            setListType(ContactListType.HOME_GROUPS);
        }
        showAllGroups();
    }

    public void showForHome() {
        setListType(ContactListType.HOME_CONTACTS);
        showAllContacts();
    }

    /**
     * Builds the list from the current group, so setSelectGroup must have been called first.
     */
    public void showForGroupEdit() {
        setListType(ContactListType.SELECT_FOR_GROUP);
        showAllContacts();
    }

    public void showForSelect() {
        setListType(ContactListType.SELECT_ALL_CONTACTS);
        showAllContacts();
    }


    /**
     * Rebuilds the pane with every model contact, or for SELECT_FOR_GROUP only those not yet in
     * the group, and shows a warning instead when there is nothing to list.
     */
    private void showAllContacts() {
        sortType = listPane.getModel().getSortType();
        sortKey = listPane.getModel().getSortKey();
        listPane.closeListPane();
        listPane.setOpaque(false);
        listPane.setShowFunctionIcon(false);
        ContactsListPaneModel model = listPane.getModel();
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_CELL_WIDTH"));
        ContactsIconRenderer contactIconRenderer = new ContactsIconRenderer();
        contactIconRenderer.setType(2);
        contactIconRenderer.setHoverBackground(adapterUtil.getLocalColor("CONTACTS_CARD_HOVERCOLOR"));
        contactIconRenderer.setSelectBackground(adapterUtil.getLocalColor("CONTACTS_CARD_SELECTCOLOR"));
        contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/contact.png"));
        contactIconRenderer.setDefaultRowHeight(adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_CELL_HEIGHT"));
        contactIconRenderer.setSearchState(false);
        ((Map) model.getCellRendererMap()).put(12, contactIconRenderer);
        model.setSortType(sortType);
        model.setSortKey(sortKey);
        // Checked first, so an empty model shows the no-contact warning without touching group.
        if (appModel.getContacts().isEmpty()) {
            warn.setText(adapterUtil.getLocalString("Contacts_Contacts_Tip_NoContact"));
            warn.setVisible(true);
            listPane.setVisible(false);
        } else if (listType.equals(ContactListType.SELECT_FOR_GROUP)
                && group.getGroupRelations().size() == appModel.getContacts().size()) {
            warn.setText(adapterUtil.getLocalString("Contacts_Groups_Tip_CantAdd"));
            warn.setVisible(true);
            listPane.setVisible(false);
        } else {
            List<ContactsItem> items = new ArrayList<ContactsItem>();
            // Skips contacts whose id is in the group's relations; with 5 contacts of which 2 are
            // members, 3 cards are listed.
            if (listType.equals(ContactListType.SELECT_FOR_GROUP)) {
                List<String> hasContactIds = new ArrayList<String>();
                for (ContactsGroupRelation relation : group.getGroupRelations()) {
                    hasContactIds.add(relation.getContactId());
                }
                for (ContactsContact contactsContact : appModel.getContacts()) {
                    if (hasContactIds.contains(contactsContact.getId())) {
                        continue;
                    } else {
                        items.add(new ContactsItem(contactsContact));
                    }
                }
            } else {
                for (ContactsContact contactsContact : appModel.getContacts()) {
                    items.add(new ContactsItem(contactsContact));
                }
            }
            listPane.addItems(items);
            listPane.openListPane();
            listPane.revalidate();
            listPane.setVScrollBarValue(0);
            listPane.setVisible(true);
            warn.setVisible(false);
        }
        // Resets the header with the same -1 that showSearchResult passes when it shows a warning
        // instead of results.
        listHead.showSearchResult(-1);
        listHead.getSelectAll().setVisible(!listPane.getModel().getDataList().isEmpty());
        selectAll(false);
        revalidate();
    }

    public void setSelectGroup(ContactsGroup group) {
        this.group = group;
    }

    /**
     * Same rebuild as showAllContacts but lists groups, with renderer type 3 and a null-safe check
     * on the model's group list; the header's search display is not touched here.
     */
    private void showAllGroups() {
        sortType = listPane.getModel().getSortType();
        sortKey = listPane.getModel().getSortKey();
        listPane.closeListPane();
        listPane.setOpaque(false);
        listPane.setShowFunctionIcon(false);
        ContactsListPaneModel model = listPane.getModel();
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_CELL_WIDTH"));
        ContactsIconRenderer contactIconRenderer = new ContactsIconRenderer();
        contactIconRenderer.setType(3);
        contactIconRenderer.setHoverBackground(adapterUtil.getLocalColor("CONTACTS_CARD_HOVERCOLOR"));
        contactIconRenderer.setSelectBackground(adapterUtil.getLocalColor("CONTACTS_CARD_SELECTCOLOR"));
        contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/contact.png"));
        contactIconRenderer.setDefaultRowHeight(adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_CELL_HEIGHT"));
        contactIconRenderer.setSearchState(false);
        ((Map) model.getCellRendererMap()).put(12, contactIconRenderer);
        model.setSortType(sortType);
        model.setSortKey(sortKey);
        if (appModel.getGroups() == null || appModel.getGroups().isEmpty()) {
            listPane.setVisible(false);
            warn.setText(adapterUtil.getLocalString("Contacts_Groups_Tip_No"));
            warn.setVisible(true);
        } else {
            List<ContactsItem> items = new ArrayList<ContactsItem>();
            for (ContactsGroup contactsGroup : appModel.getGroups()) {
                items.add(new ContactsItem(contactsGroup));
            }
            listPane.addItems(items);
            listPane.openListPane();
            listPane.revalidate();
            listPane.setVScrollBarValue(0);
            listPane.setVisible(true);
            warn.setVisible(false);
        }
        listHead.getSelectAll().setVisible(!listPane.getModel().getDataList().isEmpty());
        selectAll(false);
        revalidate();
    }

    public ContactsGroup getOnlyShowGroup() {
        return group;
    }

    /**
     * Sets the detail type and remembers the group before the rebuild, so later group events can
     * compare ids against it.
     */
    public void showOneGroup(ContactsGroup group) {
        setListType(ContactListType.GROUP_DETAIL);
        this.group = group;

        sortType = listPane.getModel().getSortType();
        sortKey = listPane.getModel().getSortKey();
        listPane.closeListPane();
        listPane.setOpaque(false);
        listPane.setShowFunctionIcon(false);
        ContactsListPaneModel model = listPane.getModel();
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_CELL_WIDTH"));
        ContactsIconRenderer contactIconRenderer = new ContactsIconRenderer();
        contactIconRenderer.setType(2);
        contactIconRenderer.setHoverBackground(adapterUtil.getLocalColor("CONTACTS_CARD_HOVERCOLOR"));
        contactIconRenderer.setSelectBackground(adapterUtil.getLocalColor("CONTACTS_CARD_SELECTCOLOR"));
        contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/contact.png"));
        contactIconRenderer.setDefaultRowHeight(adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_CELL_HEIGHT"));
        contactIconRenderer.setSearchState(false);
        ((Map) model.getCellRendererMap()).put(12, contactIconRenderer);
        model.setSortType(sortType);
        model.setSortKey(sortKey);
        // A group with no relations shows the no-member warning; otherwise members come from the
        // model's lookup for this group.
        if (group.getGroupRelations() == null || group.getGroupRelations().isEmpty()) {
            listPane.setVisible(false);
            warn.setText(adapterUtil.getLocalString("Contacts_Groups_Tip_NoMember"));
            warn.setVisible(true);
        } else {
            List<ContactsItem> items = new ArrayList<ContactsItem>();
            for (ContactsContact contactsContact : appModel.getGroupContacts(group)) {
                items.add(new ContactsItem(contactsContact));
            }
            listPane.addItems(items);
            listPane.openListPane();
            listPane.revalidate();
            listPane.setVScrollBarValue(0);
            listPane.setVisible(true);
            warn.setVisible(false);
        }
        listHead.getSelectAll().setVisible(!listPane.getModel().getDataList().isEmpty());
        selectAll(false);
        // Uses the model package's ContactsItem, not the one imported above, to get the name and
        // member count shown in the header.
        com.dordenia.app.contacts.model.ContactsItem contactsItem = new com.dordenia.app.contacts.model.ContactsItem(group);
        listHead.showOneGroup(contactsItem.getName(), contactsItem.getGroupMemberSum());
        revalidate();
    }


    @Override
    public void isListViewClicked(IsListViewEvent event) {
        // Event id 3 opens the item outside selector frames: a contact opens its editor, a group
        // opens its detail view and returns before the selection update.
        if (event.getEventID() == 3 &&
                !(FrameUtil.getParentFrame(this) instanceof ContactsSelector)) {
            ContactsItem item = ((ContactsItem) event.getViewData().getBusinessData());
            if (item.getContact() != null) {
                ContactsEditorFactory.getContactEditor(item.getContact(), ContactsEditorFactory.FROM_APP, true);
            } else if (item.getGroup() != null) {
                showOneGroup(item.getGroup());
                return;
            }
        }
        // The header's select-all check is on only when every listed item is selected; an empty
        // list always clears it.
        if (listPane.getModel().getDataList().size() > 0) {
            listHead.selectRefresh(listPane.getModel().getDataList().size() == listPane.getSelectedItems().size());
        } else {
            listHead.selectRefresh(false);
        }

        if (event.getSource() instanceof ContactsIconView) {
            ContactsIconView iconView = ((ContactsIconView) event.getSource());
            // On the first click while the table lacks focus, focus moves to the frame and then
            // the table, and this panel is re-registered as a selection listener; removing first
            // keeps it from being registered twice.
            if (!iconView.getTable().isFocusOwner()) {
                FrameUtil.getParentFrame(this).requestFocus();
                iconView.getTable().requestFocus(true);
                iconView.getTable().getSelectionModel().removeListSelectionListener(this);
                iconView.getTable().getSelectionModel().addListSelectionListener(this);
            }
        }
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // Deferred so the selected-item count is read after the selection model has finished the
        // change.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (listPane.getModel().getDataList().size() > 0) {
                    listHead.selectRefresh(listPane.getModel().getDataList().size() == listPane.getSelectedItems().size());
                } else {
                    listHead.selectRefresh(false);
                }
            }
        });
    }

    public void showSortMenu(Component component, Point point) {
        listPane.getSortPopupMenu().show(component, point.x, point.y);
    }

    /**
     * Ids follow the order the pane returns its selected items; an empty selection gives an empty
     * list.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<String>();
        for (ContactsItem item : listPane.getSelectedItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    public void selectAll(boolean select) {
        // With no items the header check is cleared even though there are no views to loop over.
        if (listPane.getModel().getDataList().isEmpty()) {
            listHead.selectRefresh(false);
        }
        List<IListView> viewList = listPane.getViewList();
        for (IListView iListView : viewList) {
            // Every view in the pane is assumed to be a ContactsIconView.
            if (select) {
                ((ContactsIconView) iListView).selectAll();
            } else {
                ((ContactsIconView) iListView).clearSelection();
            }
            // Refreshed once per view, leaving the header matching the requested state.
            listHead.selectRefresh(select);
        }
    }

    /**
     * Every entry point goes through here, which also ends search mode and tells the header the
     * new type.
     */
    private void setListType(ContactListType listType) {
        this.listType = listType;
        showSearch = false;
        refreshComps();
    }

    private void refreshComps() {
        listHead.setListType(listType);
        revalidate();
    }

    public boolean isShowGroups() {
        // Switching on a null type throws, so this is only safe once a list type has been set.
        switch (listType) {
            //组的视图下才需要
            case HOME_GROUPS:
            case SELECT_ALL_GROUPS:
                return true;
            default:
                return false;
        }
    }
}
