/*
 * Shows contact cards in a scrollable pane under a header, with a label that takes the pane's
 * place when a search finds nothing. The shared app model feeds it in two ways: its change events
 * add, update, delete or reload cards, and its full or search contact lists are loaded by showAll
 * and showSearchResult. Both loaders rebuild the card renderer and reapply the sort that was
 * active before. List clicks can open a contact editor and keep the header's select-all state
 * matched to the selection. A toolkit-wide key listener turns Ctrl+A on a card table into
 * select-all, and isSearchResult keeps newly added contacts out of a search view.
 */
package com.dordenia.app.contacts.view.list;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.model.ContactsAppModelListener;
import com.dordenia.app.contacts.model.ContactsItem;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.list.comp.ContactsIconView;
import com.dordenia.app.contacts.view.list.comp.plaf.ContactsIconRenderer;
import com.dordenia.app.contacts.view.list.model.ContactsListPaneModel;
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

public class ContactsContactList extends OJImagePane implements ContactsAppModelListener, IsListViewListener, AWTEventListener {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private ContactsAppModel appModel = ContactsCacheManager.getAppModel();
    private ContactsContactListHead listHead;
    private ContactsListPane listPane;
    /**
     * Sort type and key read from the list model before it is closed and reconfigured, then
     * written back so a reload keeps the current ordering.
     */
    private int sortType;
    private String sortKey;
    private JLabel warn;
    /**
     * True while search results are shown; set by showSearchResult, cleared by showAll, and
     * checked before inserting a newly added contact.
     */
    private boolean isSearchResult;

    public ContactsContactList() {
        super(UIAdapterUtil.getInstance().getLocalImage("/contacts/background/contactlistbg.png"), "Scaled");
        appModel.addContactsAppModelListener(this);
        this.isSearchResult = false;
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK); //监听全局组合快捷键
        layoutComps();
    }

    /**
     * The key listener registered in the constructor is registered here again when the panel joins
     * a hierarchy, and removeNotify takes it off, so a panel taken out of its window stops
     * reacting to Ctrl+A.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
    }

    @Override
    public void removeNotify() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        super.removeNotify();
    }

    /**
     * Children are added header first, then pane, then warning; in Swing the first-added child
     * paints on top, so the header stays above the full-size list pane.
     */
    private void layoutComps() {
        listHead = new ContactsContactListHead(this);
        add(listHead);

        initList();
        add(listPane);

        warn = new JLabel(adapterUtil.getLocalString("Contacts_Search_Result_None"));
        warn.setFont(adapterUtil.getLocalFont("WARN_FONT"));
        warn.setVisible(false);
        add(warn);

        setLayout(new ContactsComUtil.LayoutAdapter() {
            @Override
            public void layoutContainer(Container parent) {
                int headHeight = adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_LIST_Y");
                listHead.setBounds(0, 0, getWidth() - 13, headHeight);
                // The pane covers the whole panel; its table is shifted down by the header height
                // in initList so rows start below the header.
                listPane.setBounds(0, 0, getWidth(), getHeight());
                // Example: a header height of 40 places the warning at x 30, y 40, 20 pixels tall,
                // just under the header.
                warn.setBounds(30, headHeight, getWidth(), headHeight / 2);
            }
        });

    }

    /**
     * Builds the pane's first model; the renderer goes into the model's renderer map under 12, the
     * same value passed to setCurrentViewType.
     */
    private void initList() {
        ContactsListPaneModel model = new ContactsListPaneModel();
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
        listPane.setTableLocation(0, adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_LIST_Y"));
        listPane.addIsListViewListener(this);

    }

    /**
     * The work is queued with invokeLater, so the list changes on the Swing event thread whatever
     * thread raised the event; every branch then clears the selection and unchecks the header
     * through selectAll(false).
     */
    @Override
    public void appModelChanged(final ContactsAppModelEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Event 1 inserts the new contact only while the full list is shown; during a
                // search it is skipped and appears after the next showAll.
                if (event.getEventID() == 1 && !isSearchResult) {//添加联系人
                    listPane.addItem(new ContactsItem((ContactsContact) event.getData()));
                    selectAll(false);
                }
                if (event.getEventID() == 3) {
                    listPane.updateItem(new ContactsItem((ContactsContact) event.getData()));
                    selectAll(false);
                }
                if (event.getEventID() == 5) {
                    // Deletion takes the event data as a String id, while add and update carry a
                    // ContactsContact.
                    listPane.deleteItem((String) event.getData());
                    selectAll(false);
                }
                // Event 6 reloads the whole list through showAll, which also leaves search mode.
                if (event.getEventID() == 6) {
                    showAll();
                    selectAll(false);
                }
            }
        });

    }


    /**
     * Unlike showAll, the body is queued with invokeLater, so a caller reading isSearchResult or
     * the list right after this call still sees the old state until the event thread runs it.
     */
    public void showSearchResult(final String searchKey) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Sort type and key are captured before closeListPane and the model changes, then
                // restored below.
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

                // A null or empty key turns the renderer's search state off; otherwise search
                // state is on and the key is passed as a one-element list.
                if (searchKey == null || searchKey.isEmpty()) {
                    contactIconRenderer.setSearchState(false);
                } else {
                    contactIconRenderer.setSearchState(true);
                    List<String> keys = new ArrayList<String>();
                    keys.add(searchKey);
                    contactIconRenderer.setKeys(keys);
                }
                model.getCellRendererMap().put(12, contactIconRenderer);

                //加载联系人
                model.setSortType(sortType);
                model.setSortKey(sortKey);
                List<ContactsContact> contacts = appModel.getSearchContacts();
                // For a null or empty search list the pane is hidden and the warning shown; the
                // pane is not reopened then, so it stays closed until showAll or a search with
                // results.
                if (contacts != null && !contacts.isEmpty()) {
                    List<ContactsItem> items = new ArrayList<ContactsItem>();
                    for (ContactsContact contactsContact : contacts) {
                        items.add(new ContactsItem(contactsContact));
                    }
                    listPane.addItems(items);
                    warn.setVisible(false);
                    listPane.setVisible(true);
                    warn.setVisible(false);
                    listPane.openListPane();
                    listPane.revalidate();
                    // Resetting the scroll bar to 0 after revalidate puts the first result at the
                    // top.
                    listPane.setVScrollBarValue(0);
                } else {
                    listPane.setVisible(false);
                    warn.setVisible(true);
                }
                selectAll(false);
                // Set even when nothing was found, so add events stay ignored while the warning is
                // showing.
                isSearchResult = true;
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread; appModelChanged calls it from the event thread.
     * The pane is opened and shown and the warning hidden even when the contact list is null or
     * empty, so an empty address book gives an empty pane, not the no-result text.
     */
    public void showAll() {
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


        //加载联系人
        model.setSortType(sortType);
        model.setSortKey(sortKey);
        List<ContactsContact> contacts = appModel.getContacts();
        if (contacts != null && !contacts.isEmpty()) {
            List<ContactsItem> items = new ArrayList<ContactsItem>();
            for (ContactsContact contactsContact : contacts) {
                items.add(new ContactsItem(contactsContact));
            }
            listPane.addItems(items);
        }
        listPane.openListPane();

        listPane.revalidate();
        listPane.setVScrollBarValue(0);


        listPane.setVisible(true);
        warn.setVisible(false);
        selectAll(false);
        isSearchResult = false;
    }

    @Override
    public void isListViewClicked(IsListViewEvent event) {
        // Event 3 opens an editor for the clicked card's contact.
        if (event.getEventID() == 3) {
            ContactsItem item = (ContactsItem) event.getViewData().getBusinessData();
            ContactsEditorFactory.getContactEditor(item.getContact());
        }
        // The header's select-all state is true only when every item is selected, e.g. 5 of 5; 4
        // of 5 or an empty list gives false.
        if (listPane.getModel().getDataList().size() > 0) {
            listHead.selectRefresh(listPane.getModel().getDataList().size() == listPane.getSelectedItems().size());
        } else {
            listHead.selectRefresh(false);
        }
    }

    /**
     * The point is taken in the given component's coordinates, as JPopupMenu.show expects.
     */
    public void showSortMenu(Component component, Point point) {
        listPane.getSortPopupMenu().show(component, point.x, point.y);
    }

    /**
     * Returns a new list of the selected cards' ids in the order getSelectedItems gives; empty
     * when nothing is selected.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<String>();
        for (ContactsItem contactItem : listPane.getSelectedItems()) {
            ids.add(contactItem.getId());
        }
        return ids;
    }

    /**
     * Every view is cast to ContactsIconView, so the pane must hold only that type. The header is
     * refreshed once per view, so with no views and a non-empty list it is left unchanged.
     */
    public void selectAll(boolean select) {
        if (listPane.getModel().getDataList().isEmpty()) {
            listHead.selectRefresh(false);
        }
        List<IListView> list = listPane.getViewList();
        for (IListView ilv : list) {
            if (select) {
                ((ContactsIconView) ilv).selectAll();
            } else {
                ((ContactsIconView) ilv).clearSelection();
            }
            listHead.selectRefresh(select);
        }
    }

    /**
     * Receives key events from the whole application, not just this panel; Ctrl+A acts only when
     * its source is the table of one of this pane's icon views, and the first match selects all
     * and returns.
     */
    @Override
    public void eventDispatched(AWTEvent event) {
        if (event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;
            // Key-typed events carry VK_UNDEFINED, so only pressed and released events match; one
            // Ctrl+A with Control held can therefore run selectAll(true) twice, which simply
            // reselects.
            if (keyEvent.isControlDown() && keyEvent.getKeyCode() == KeyEvent.VK_A) {
                for (IListView ilv : listPane.getViewList()) {
                    if (keyEvent.getSource().equals(((ContactsIconView) ilv).getTable())) {//當前處于ICON面板
                        selectAll(true);
                        return;
                    }
                }
            }
        }
    }

	/**
	 * Returns the live pane rather than a copy, so callers share its model and selection with this
	 * panel.
	 */
	public ContactsListPane getListPane() {
		return listPane;
	}

	
}
