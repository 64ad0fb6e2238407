/*
 * Shows one panel that lists, in a single ContactsListPane, all contacts, all groups, contact
 * search results or the members of one group, with a header above it and a warning label shown in
 * place of the list when there is nothing to show. Each show method rebuilds the pane from the
 * shared app model and sets the three mode flags, so at most one of searchResult, showGroups and
 * groupDetail is true afterwards. appModelChanged reads those flags to patch the visible list in
 * place or to rebuild it. A separate picker mode, entered through setSelectGroup, hides contacts
 * already in a target group. Clicks and Ctrl+A are routed back through selectAll and the header.
 */
package com.dordenia.app.contacts.view.list;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.model.ContactsAppModelListener;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.list.comp.ContactsIconView;
import com.dordenia.app.contacts.view.list.comp.plaf.ContactsIconRenderer;
import com.dordenia.app.contacts.view.list.model.ContactsListPaneModel;
import com.dordenia.app.contacts.view.selector.ContactsSelector;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OJImagePane;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IListView;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Acts as its own listener for three sources: app-model change events, clicks in the list views,
 * and key events from the toolkit.
 */
public class ContactsContactList extends OJImagePane implements ContactsAppModelListener, IsListViewListener, AWTEventListener {
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Shared model taken from the cache manager; all contact, group and search data shown here is
     * read from it.
     */
    private ContactsAppModel appModel = ContactsCacheManager.getAppModel();

    private ContactsContactListHead listHead;

    private ContactsListPane listPane;

    /**
     * Sort settings are captured from the pane model before each rebuild and written back after
     * the renderer is swapped, so a new listing keeps the user's sort order.
     */
    private int sortType;
    private String sortKey;

    /**
     * Shown in place of the list whenever it is empty; its text is switched to the message that
     * matches the current mode.
     */
    private JLabel warn;

    /**
     * Mode flags set only by the show methods: search results, all groups, or one group's members;
     * all false means all contacts.
     */
    private boolean searchResult;

    private boolean showGroups;

    private boolean groupDetail;

    /**
     * Set only by setSelectGroup and never cleared in this class; while true, the contact listings
     * skip members of group.
     */
    private boolean groupSelect;

    /**
     * Shared by two uses: the target group of the picker mode and the group last opened by
     * showOneGroup, so calling either overwrites the other's value.
     */
    private ContactsGroup group;

    public ContactsContactList() {
        super(UIAdapterUtil.getInstance().getLocalImage("/contacts/background/contactlistbg.png"), "Scaled");
        // Listening starts in the constructor, so changes to the model made at any later time
        // reach appModelChanged.
        this.appModel.addContactsAppModelListener(this);

        this.searchResult = false;
        this.showGroups = false;

        layoutComps();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The key listener is added to the toolkit only while the panel is in a displayed
        // hierarchy, so Ctrl+A is watched only when the list can be seen.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
    }

    @Override
    public void removeNotify() {
        // Removed before super.removeNotify so the toolkit drops its reference to this panel once
        // the panel leaves the hierarchy.
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        super.removeNotify();
    }

    private void layoutComps() {
        listHead = new ContactsContactListHead(this);
        // The header is added before the list pane, and Swing paints lower-index children on top,
        // so the header draws over the top of the full-size pane.
        this.add(listHead);

        initList();
        this.add(listPane);

        // Created hidden with the no-result text; every show method and some model events later
        // set its text and visibility.
        warn = new JLabel(adapterUtil.getLocalString("Contacts_Search_Result_None"));
        warn.setFont(adapterUtil.getLocalFont("WARN_FONT"));
        warn.setVisible(false);
        this.add(warn);

        this.setLayout(new ContactsComUtil.LayoutAdapter(){
            @Override
            public void layoutContainer(Container parent) {
                // The pane covers the whole panel while the header covers only the top strip; the
                // table itself is shifted down by the same height in initList. The warning is
                // indented by five spacings and is half a header tall, e.g. head 40 and spacing 4
                // put it at x 20, y 40, height 20.
                int headHeight = adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_LIST_Y");
                int space = adapterUtil.getGlobalBaseSize("SPACING");
                listHead.setBounds(0, 0, getWidth() - 13, headHeight);
                listPane.setBounds(0, 0, getWidth(), getHeight());
                warn.setBounds(space * 5, headHeight, getWidth(), headHeight / 2);
            }
        });
    }

    private void initList() {
        ContactsListPaneModel model = new ContactsListPaneModel();
        // The renderer is stored below under the same key 12 that is set here as the current view
        // type; the show methods repeat this pairing when they swap renderers.
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_CELL_WIDTH"));

        ContactsIconRenderer contactIconRenderer = new ContactsIconRenderer();
        contactIconRenderer.setType(2);
        contactIconRenderer.setHoverBackground(adapterUtil.getLocalColor("CONTACTS_CARD_HOVERCOLOR"));
        contactIconRenderer.setSelectBackground(adapterUtil.getLocalColor("CONTACTS_CARD_SELECTCOLOR"));
        contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/contact.png"));
        contactIconRenderer.setDefaultRowHeight(adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_CELL_HEIGHT"));

        model.getCellRendererMap().put(12, contactIconRenderer);

        listPane = new ContactsListPane(model);
        // Starts the table below the header height, so the header drawn on top does not hide the
        // first row of cards.
        listPane.setTableLocation(0, adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_LIST_Y"));
        listPane.addIsListViewListener(this);
    }

    @Override
    public void appModelChanged(final ContactsAppModelEvent event) {
        // Model events may arrive on any thread, so all handling is posted to the Swing event
        // thread; the flags are read when the task runs, not when the event fires.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // For ID 1 the data is a contact, and it is shown only in all-contacts mode. When
                // the model now holds exactly one contact the list was showing the no-contact tip,
                // so a full rebuild is needed to hide the warning; otherwise the item is just
                // appended.
                if(event.getEventID() == 1) {
                    if(!searchResult && !showGroups && !groupDetail) {
                        if(appModel.getContacts().size() == 1) {
                            showAllContacts();
                        }else{
                            listPane.addItem(new ContactsItem((ContactsContact)event.getData()));
                            selectAll(false);
                            if(!listHead.getSelectAll().isVisible()) {
                                listHead.getSelectAll().setVisible(true);
                            }
                        }
                    }
                } else if(event.getEventID() == 3) {
                    // For ID 3 the data is a contact. In groups mode the cards show groups, so
                    // every group with a relation to that contact id is refreshed instead; the
                    // break stops only the scan of the current group's relations.
                    if(!showGroups) {
                        listPane.updateItem(new ContactsItem((ContactsContact)event.getData()));
                        selectAll(false);
                    } else {
                        for(ContactsGroup group : appModel.getGroups()) {
                            for(ContactsGroupRelation relation : group.getGroupRelations()) {
                                if(relation.getContactId().equals(((ContactsContact)event.getData()).getId())) {
                                    listPane.updateItem(new ContactsItem(group));
                                    break;
                                }
                            }
                        }
                    }
                } else if(event.getEventID() == 5) {
                    // For IDs 5 and 12 the data is an id string rather than an entity. Removing
                    // the last contact in all-contacts mode rebuilds the view to show the
                    // no-contact tip; emptying a search listing shows the no-result text.
                    listPane.deleteItem((String) event.getData());
                    selectAll(false);
                    if(!searchResult && !showGroups && !groupDetail && appModel.getContacts().isEmpty()) {
                        showAllContacts();
                    }
                    if(searchResult && listPane.getModel().getDataList().isEmpty()) {
                        listHead.getSelectAll().setVisible(false);
                        listPane.setVisible(false);
                        warn.setText(adapterUtil.getLocalString("Contacts_Search_Result_None"));
                        warn.setVisible(true);
                    }
                } else if(event.getEventID() == 6) {
                    // ID 6 always rebuilds to the full contact list, whatever mode was showing.
                    showAllContacts();
                    selectAll(false);
                } else if(event.getEventID() == 10) {
                    // For ID 10 the data is a group. A hidden pane means the no-groups tip is
                    // showing, so the view is rebuilt rather than appended to; outside groups mode
                    // the header is asked to switch.
                    if(showGroups) {
                        if(!listPane.isVisible()) {
                            showAllGroups();
                        } else {
                            listPane.addItem(new ContactsItem((ContactsGroup) event.getData()));
                            selectAll(false);
                            if(!listHead.getSelectAll().isVisible()) {
                                listHead.getSelectAll().setVisible(true);
                            }
                        }
                    } else {
                        listHead.showGroups();
                    }
                } else if(event.getEventID() == 11) {
                    if(showGroups) {
                        listPane.updateItem(new ContactsItem((ContactsGroup)event.getData()));
                        selectAll(false);
                        if(!listHead.getSelectAll().isVisible()) {
                            listHead.getSelectAll().setVisible(true);
                        }
                    } else if(groupDetail) {
                        if(((ContactsGroup)event.getData()).getId().equals(group.getId())) {
                            showOneGroup((ContactsGroup)event.getData());
                        }
                    }
                } else if(event.getEventID() == 12) {
                    if(showGroups) {
                        listPane.deleteItem((String) event.getData());
                        selectAll(false);
                        // Checked against the model, not the pane, so the tip appears once the
                        // last group is gone.
                        if (appModel.getGroups().isEmpty()) {
                            listHead.getSelectAll().setVisible(false);
                            listPane.setVisible(false);
                            warn.setText(adapterUtil.getLocalString("Contacts_Groups_Tip_No"));
                            warn.setVisible(true);
                        }
                    }
                }
            }
        });
    }

    public void showSearchResult(final String searchKey) {
        // Deferred like model events; the search contacts are read from the model when the task
        // runs, after the current sort has been captured.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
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
                // A null or empty key turns highlighting off; otherwise the single key is handed
                // to the renderer as its only highlight key.
                if(searchKey != null && !searchKey.isEmpty()) {
                    contactIconRenderer.setSearchState(true);
                    List<String> keys = new ArrayList<String>();
                    keys.add(searchKey);
                    contactIconRenderer.setKeys(keys);
                } else {
                    contactIconRenderer.setSearchState(false);
                }

                model.getCellRendererMap().put(12, contactIconRenderer);

                model.setSortType(sortType);
                model.setSortKey(sortKey);

                List<ContactsContact> contacts = appModel.getSearchContacts();
                // A null and an empty search result are treated alike: the pane is hidden and the
                // no-result text shown.
                if(contacts == null || contacts.isEmpty()) {
                    listPane.setVisible(false);
                    warn.setText(adapterUtil.getLocalString("Contacts_Search_Result_None"));
                    warn.setVisible(true);
                } else {
                    List<ContactsItem> items = new ArrayList<ContactsItem>();
                    // In picker mode contacts already related to the target group are skipped,
                    // e.g. relations c1 and c2 against results c1, c2, c3 leave only c3. If every
                    // result is skipped, a can't-add tip replaces the list.
                    if(groupSelect) {
                        List<String> hasContactIds = new ArrayList<String>();
                        for(ContactsGroupRelation relation : group.getGroupRelations()) {
                            hasContactIds.add(relation.getContactId());
                        }
                        for (ContactsContact contactsContact : contacts) {
                            if (hasContactIds.contains(contactsContact.getId())) {
                                continue;
                            }
                            items.add(new ContactsItem(contactsContact));
                        }
                    } else {
                        for (ContactsContact contactsContact : contacts) {
                            items.add(new ContactsItem(contactsContact));
                        }
                    }
                    listPane.addItems(items);
                    if(groupSelect && listPane.getModel().getDataList().isEmpty()) {
                        listPane.setVisible(false);
                        warn.setText(adapterUtil.getLocalString("Contacts_Groups_Tip_CantAdd"));
                        warn.setVisible(true);
                    } else {
                        // Visibility is restored here because an earlier empty result, or an
                        // earlier rebuild, may have hidden the pane.
                        listPane.setVisible(true);
                        warn.setVisible(false);
                        listPane.openListPane();
                        listPane.revalidate();
                        listPane.setVScrollBarValue(0);
                    }
                }
                // The select-all control is offered only when the pane holds items;
                // selectAll(false) then clears any selection carried over from the previous
                // listing.
                listHead.getSelectAll().setVisible(!listPane.getModel().getDataList().isEmpty());
                selectAll(false);

                searchResult = true;
                showGroups = false;
                groupDetail = false;
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike showSearchResult; appModelChanged calls it
     * from the event thread. It uses the same rebuild steps, with highlighting off and the
     * no-contact tip for an empty model.
     */
    public void showAllContacts() {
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

        model.getCellRendererMap().put(12, contactIconRenderer);

        model.setSortType(sortType);
        model.setSortKey(sortKey);

        if(appModel.getContacts() == null || appModel.getContacts().isEmpty()) {
            listPane.setVisible(false);
            warn.setText(adapterUtil.getLocalString("Contacts_Contacts_Tip_NoContact"));
            warn.setVisible(true);
        } else {
            List<ContactsItem> items = new ArrayList<ContactsItem>();
            // Same picker-mode filtering as in showSearchResult, applied to the whole contact list
            // instead of the search results.
            if(groupSelect) {
                List<String> hasContactIds = new ArrayList<String>();
                for(ContactsGroupRelation relation : group.getGroupRelations()) {
                    hasContactIds.add(relation.getContactId());
                }
                for (ContactsContact contactsContact : appModel.getContacts()) {
                    if (hasContactIds.contains(contactsContact.getId())) {
                        continue;
                    }
                    items.add(new ContactsItem(contactsContact));
                }
            } else {
                for (ContactsContact contactsContact : appModel.getContacts()) {
                    items.add(new ContactsItem(contactsContact));
                }
            }
            listPane.addItems(items);
            if(groupSelect && listPane.getModel().getDataList().isEmpty()) {
                listPane.setVisible(false);
                warn.setText(adapterUtil.getLocalString("Contacts_Groups_Tip_CantAdd"));
                warn.setVisible(true);
            } else {
                listPane.openListPane();
                listPane.revalidate();
                listPane.setVScrollBarValue(0);
                listPane.setVisible(true);
                warn.setVisible(false);
            }
        }
        listHead.getSelectAll().setVisible(!listPane.getModel().getDataList().isEmpty());
        selectAll(false);

        searchResult = false;
        showGroups = false;
        groupDetail = false;
    }

    /**
     * Only records the group and turns the mode on; the filtering takes effect at the next
     * showAllContacts or showSearchResult.
     */
    public void setSelectGroup(ContactsGroup group) {
        this.group = group;
        groupSelect = true;
    }

    /**
     * Same rebuild steps as showAllContacts but with renderer type 3 and group items; picker mode
     * does not filter groups.
     */
    public void showAllGroups() {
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

        model.getCellRendererMap().put(12, contactIconRenderer);

        model.setSortType(sortType);
        model.setSortKey(sortKey);

        if(appModel.getGroups() == null || appModel.getGroups().isEmpty()) {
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

        searchResult = false;
        // After this, model events for contacts refresh the groups holding them, and group events
        // patch the list in place.
        showGroups = true;
        groupDetail = false;
    }

    public ContactsGroup getOnlyShowGroup() {
        return group;
    }

    /**
     * Stores the group first so later events and getOnlyShowGroup see it, then rebuilds with that
     * group's contacts.
     */
    public void showOneGroup(ContactsGroup group) {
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

        model.getCellRendererMap().put(12, contactIconRenderer);

        model.setSortType(sortType);
        model.setSortKey(sortKey);

        // Emptiness is judged from the group's relations, while the cards come from
        // appModel.getGroupContacts for that group.
        if(group.getGroupRelations() == null || group.getGroupRelations().isEmpty()) {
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

        ContactsItem contactsItem = new ContactsItem(group);
        // The header switches to this group's name and member count, both read through a
        // ContactsItem wrapping the group.
        listHead.showOneGroup(contactsItem.getName(), contactsItem.getGroupMemberSum());

        searchResult = false;
        showGroups = false;
        groupDetail = true;
    }

    @Override
    public void isListViewClicked(IsListViewEvent event) {
        // Only event ID 3 opens anything, and only when the panel is not inside a ContactsSelector
        // frame. A contact item opens its editor; a group item drills into that group and returns
        // early, because showOneGroup already reset the selection and header.
        if(event.getEventID() == 3) {
            if(!(FrameUtil.getParentFrame(this) instanceof ContactsSelector)) {
                ContactsItem item = (ContactsItem) event.getViewData().getBusinessData();
                if (item.getContact() != null) {
                    ContactsEditorFactory.getContactEditor(item.getContact(), ContactsEditorFactory.FROM_APP);
                } else if (item.getGroup() != null) {
                    showOneGroup(item.getGroup());
                    return;
                }
            }
        }
        // Keeps the header's select-all state in step with the selection: true only when every
        // item is selected; an empty list always gives false.
        if(listPane.getModel().getDataList().size() > 0) {
            listHead.selectRefresh(listPane.getModel().getDataList().size() == listPane.getSelectedItems().size());
        } else {
            listHead.selectRefresh(false);
        }
    }

    public void showSortMenu(Component component, Point point) {
        // The point is in the given component's coordinates, as JPopupMenu.show expects.
        listPane.getSortPopupMenu().show(component, point.x, point.y);
    }

    /**
     * Collects ids in the order getSelectedItems returns them; with no selection the list is
     * empty.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<String>();
        for(ContactsItem item : listPane.getSelectedItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * An empty list resets the header even when there are no views to loop over. Each list view is
     * selected or cleared in turn, and the header is set to match the request.
     */
    public void selectAll(boolean select) {
        if(listPane.getModel().getDataList().isEmpty()) {
            listHead.selectRefresh(false);
        }
        List<IListView> viewList = listPane.getViewList();
        for(IListView iListView : viewList) {
            if(select) {
                ((ContactsIconView)iListView).selectAll();
            } else {
                ((ContactsIconView)iListView).clearSelection();
            }
            listHead.selectRefresh(select);
        }
    }

    // Ctrl+A inside one of the list tables selects every item
    @Override
    public void eventDispatched(AWTEvent event) {
        // A toolkit listener sees key events from every window, so the source must be one of this
        // pane's tables. KEY_EVENT_MASK also delivers pressed and released events, and key-typed
        // events report VK_UNDEFINED, so a Ctrl+A press and release can each reach selectAll. The
        // break makes one event select at most once.
        if (event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;
            if(keyEvent.isControlDown() && keyEvent.getKeyCode() == KeyEvent.VK_A) {
                List<IListView> viewList = listPane.getViewList();
                for (IListView iListView : viewList) {
                    if(keyEvent.getSource().equals(((ContactsIconView) iListView).getTable())) {
                        selectAll(true);
                        break;
                    }
                }
            }
        }
    }

    public ContactsListPane getListPane() {
        return listPane;
    }

    public ContactsContactListHead getListHead() {
        return listHead;
    }

    /**
     * Lets callers tell whether the cards currently stand for groups rather than contacts.
     */
    public boolean isShowGroups() {
        return showGroups;
    }

    /**
     * In picker mode nothing is left to add once the group's relation count equals the contact
     * count, e.g. 5 relations and 5 contacts give true. Outside it, true only when the model holds
     * no contacts.
     */
    public boolean isAllEmpty() {
        if(groupSelect) {
            return group.getGroupRelations().size() == appModel.getContacts().size();
        }
        return appModel.getContacts().isEmpty();
    }
}
