/*
 * Shows the contact cards as a grid of vcard cells under a header strip, and keeps it in step with
 * the app model. The constructor subscribes to the model and to toolkit-wide key events, then
 * builds the header and a ContactsListPane whose one renderer draws each card. Model events are
 * re-queued onto the event dispatch thread and add, update, delete or reload items, each ending by
 * clearing the selection. Selection state flows one way into the header through selectRefresh,
 * whether it changes by a card click, the header's check-all button or Ctrl+A.
 */
package com.dordenia.app.contacts.view.list;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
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
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class ContactsVcardList extends OJImagePane implements ContactsAppModelListener, IsListViewListener, AWTEventListener {
    private UIAdapterUtil adapterUtil;
    private ContactsAppModel appModel;
    private ContactsListPane listPane;
    private ContactsVcardListHead listHead;

    public ContactsVcardList() {
        super(UIAdapterUtil.getInstance().getLocalImage("/contacts/background/vcardlistbg.png"), "Scaled");
        adapterUtil = UIAdapterUtil.getInstance();
        appModel = ContactsCacheManager.getAppModel();
        appModel.addContactsAppModelListener(this);
        // A toolkit listener receives key events from every component in the application, so
        // eventDispatched must filter them down to this list's tables.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
        layoutComps();
    }

    private void layoutComps() {
        this.setLayout(null);
        listHead = new ContactsVcardListHead(this);
        // Added before listPane, the header gets the lower child index, which Swing paints on top,
        // so it stays visible over the full-size list pane.
        this.add(listHead);
        initList();
        this.add(listPane);

        this.setLayout(new ContactsComUtil.LayoutAdapter() {
            @Override
            public void layoutContainer(Container parent) {
                // Both children start at 0,0 and overlap: the list pane spans the whole area, and
                // the header covers its top strip except the rightmost 13 px.
                int headHeight = adapterUtil.getLocalBaseSize("CONTACTS_VCARD_LIST_Y");
                listHead.setBounds(0, 0, getWidth() - 13, headHeight);
                listPane.setBounds(0, 0, getWidth(), getHeight());
            }
        });
    }

    private void initList() {
        ContactsListPaneModel model = new ContactsListPaneModel();
        // The renderer is stored under key 12, the same value set as the current view type;
        // showAll repeats this setup, and the two must stay in step.
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_VCARD_CELL_WIDTH"));
        ContactsIconRenderer contactIconRenderer = new ContactsIconRenderer();
        contactIconRenderer.setType(1);
        contactIconRenderer.setHoverBackground(adapterUtil.getLocalColor("CONTACTS_CARD_HOVERCOLOR"));
        contactIconRenderer.setSelectBackground(adapterUtil.getLocalColor("CONTACTS_CARD_SELECTCOLOR"));
        contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/vcard.png"));
        contactIconRenderer.setDefaultRowHeight(adapterUtil.getLocalBaseSize("CONTACTS_VCARD_CELL_HEIGHT"));
        model.getCellRendererMap().put(12, contactIconRenderer);

        listPane = new ContactsListPane(model);
        // This offset equals the header height used in the layout, so the first row of cards
        // starts just below the header.
        listPane.setTableLocation(0, adapterUtil.getLocalBaseSize("CONTACTS_VCARD_LIST_Y"));
        listPane.addIsListViewListener(this);
    }

    public void appModelChanged(ContactsAppModelEvent event) {
        // invokeLater runs the list changes on the event dispatch thread whichever thread fired
        // the event; ids other than 0, 2, 4 and 6 do nothing.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Ids 0 and 2 must carry a ContactsVcard and id 4 a String id, or the casts fail;
                // id 6 ignores the data and reloads everything.
                if (event.getEventID() == 0) {
                    listPane.addItem(new ContactsItem((ContactsVcard) event.getData()));
                    selectAll(false);
                }
                if (event.getEventID() == 2) {
                    listPane.updateItem(new ContactsItem((ContactsVcard) event.getData()));
                    selectAll(false);
                }
                if (event.getEventID() == 4) {
                    listPane.deleteItem((String) event.getData());
                    selectAll(false);
                }
                if (event.getEventID() == 6) {
                    showAll();
                    selectAll(false);
                }
            }
        });
    }

    public void showAll() {
        // Reloads the list: the pane is closed, the model gets a fresh renderer with search state
        // off plus a sort setting, all vcards are added, and the pane reopens scrolled to the top
        // with nothing selected.
        listPane.closeListPane();
        listPane.setOpaque(false);
        listPane.setShowFunctionIcon(false);
        ContactsListPaneModel model = listPane.getModel();
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_VCARD_CELL_WIDTH"));
        ContactsIconRenderer contactIconRenderer = new ContactsIconRenderer();
        contactIconRenderer.setType(1);
        contactIconRenderer.setHoverBackground(adapterUtil.getLocalColor("CONTACTS_CARD_HOVERCOLOR"));
        contactIconRenderer.setSelectBackground(adapterUtil.getLocalColor("CONTACTS_CARD_SELECTCOLOR"));
        contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/vcard.png"));
        contactIconRenderer.setDefaultRowHeight(adapterUtil.getLocalBaseSize("CONTACTS_VCARD_CELL_HEIGHT"));
        contactIconRenderer.setSearchState(false);
        model.getCellRendererMap().put(12, contactIconRenderer);
        model.setSortType(301);
        // The sort key becomes the sname of the column named createTime; with several matches the
        // last wins, and with none the old key stays. Every column map needs a name entry, since
        // equals is called on its value.
        Iterator<Map<String, String>> it = model.getColumnList().iterator();
        while (it.hasNext()) {
            Map<String, String> map = it.next();
            if (map.get("name").equals("createTime")) {
                model.setSortKey(map.get("sname"));
            }
        }

        List<ContactsVcard> contacts = appModel.getVcards();
        // A null or empty vcard list adds no items, but the pane is still reopened.
        if (contacts != null && !contacts.isEmpty()) {
            List<ContactsItem> items = new ArrayList<ContactsItem>();
            for (ContactsVcard vcard : contacts) {
                items.add(new ContactsItem(vcard));
            }
            listPane.addItems(items);
        }
        listPane.openListPane();
        listPane.revalidate();
        listPane.setVScrollBarValue(0);
        listPane.setVisible(true);
        selectAll(false);
    }

    public void isListViewClicked(IsListViewEvent event) {
        // Only event id 3 opens the editor; every click, whatever its id, refreshes the header
        // state below.
        if (event.getEventID() == 3) {
            ContactsItem item = (ContactsItem) event.getViewData().getBusinessData();
            ContactsEditorFactory.getVcardEditor(item.getVcard());
        }
        // The header shows checked only when every loaded item is selected: 5 of 5 gives true, 4
        // of 5 false. An empty list takes the else branch, since 0 == 0 would otherwise read as
        // all selected.
        if (listPane.getModel().getDataList().size() > 0 ) {
            listHead.selectRefresh(listPane.getModel().getDataList().size() == listPane.getSelectedItems().size());
        } else {
            listHead.selectRefresh(false);
        }
    }

    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<String>();
        for (ContactsItem item : listPane.getSelectedItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    public void selectAll(boolean select) {
        if (listPane.getModel().getDataList().isEmpty()) { listHead.selectRefresh(false); }
        // Each view is cast to ContactsIconView, so the pane must hold only that view type.
        List<IListView> viewList = listPane.getViewList();
        for (IListView iListView : viewList) {
            if (select) {
                ((ContactsIconView) iListView).selectAll();
            } else {
                ((ContactsIconView) iListView).clearSelection();
            }
        }
        listHead.selectRefresh(select);
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        if (event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;
            // Ctrl+A inside one of the list tables selects every card
            if (keyEvent.isControlDown() && keyEvent.getKeyCode() == KeyEvent.VK_A) {
                // Key-pressed and key-released events both pass the Ctrl+A test, so this can run
                // twice per keystroke; key-typed events carry VK_UNDEFINED and never match.
                for (IListView ilv : listPane.getViewList()) {
                    if (keyEvent.getSource().equals(((ContactsIconView) ilv).getTable())) {
                        selectAll(true);
                        break;
                    }
                }

            }
        }
    }
}
