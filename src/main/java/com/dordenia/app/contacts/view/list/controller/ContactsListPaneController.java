/*
 * Keeps the list pane's sort state in step with its table: when a sorter's order changes while the
 * current view is a TableView, the primary key's column name and direction go into the pane model
 * and both sort popup menus are updated to match.
 */
package com.dordenia.app.contacts.view.list.controller;

import com.dordenia.app.contacts.view.list.ContactsListPane;
import com.dordenia.app.contacts.view.list.model.ContactsListPaneModel;
import com.dordenia.app.contacts.view.list.util.ContactsListPaneUtil;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

public class ContactsListPaneController implements RowSorterListener {

    private ContactsListPane listPane;

    private ContactsListPaneModel model;

    public ContactsListPaneController(ContactsListPane listPane, ContactsListPaneModel model) {
        this.listPane = listPane;
        this.model = model;
    }

    @Override
    public void sorterChanged(RowSorterEvent e) {
        // Other sorter event types are ignored.
        if (e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
            if (listPane.getCurrentView() == null || !(listPane.getCurrentView() instanceof TableView)) {
                return;
            }

            RowSorter sorter = e.getSource();
            List<RowSorter.SortKey> keyList = sorter.getSortKeys();
            // Only the primary key is used; an empty key list leaves model and menus unchanged.
            if (keyList.size() > 0) {
                RowSorter.SortKey curKey = keyList.get(0);

                int column = curKey.getColumn();
                TableView view = (TableView) listPane.getCurrentView();
                model.setSortKey(view.getModel().getColumnName(column));
                // Ascending maps to 300; descending and unsorted both map to 301.
                model.setSortType(curKey.getSortOrder().ordinal() == SortOrder.ASCENDING.ordinal() ?
                    300 :
                    301);
                ContactsListPaneUtil.handleSortPopuMenuStatus(listPane.getBlankPopupMenu(), model.getSortKey(), model.getSortType());
                ContactsListPaneUtil.handleSortPopuMenuStatus(listPane.getSortPopupMenu(), model.getSortKey(), model.getSortType());
            }

        }
    }
}
