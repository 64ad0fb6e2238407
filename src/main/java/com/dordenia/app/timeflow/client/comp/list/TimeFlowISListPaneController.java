/*
 * Copies table-header sorting into the TimeFlowListModel. As a RowSorterListener it acts only on
 * sort-order changes while the pane's current view is a TableView. It then writes the primary sort
 * column's name and its direction into the model. The pane and model references can be swapped
 * through the setters.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.framework.widget.basic.listView.TableView;

import java.util.List;

import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import com.dordenia.framework.widget.basic.listView.IListView;

public class TimeFlowISListPaneController implements RowSorterListener {
    private OTimeFlowISListPane listPane;
    private TimeFlowListModel model;


    public TimeFlowISListPaneController(OTimeFlowISListPane listPane, TimeFlowListModel model) {
        super();
        this.listPane = listPane;
        this.model = model;
    }

    @Override
    public void sorterChanged(RowSorterEvent e) {
        // Other event types, and views other than TableView, leave the model unchanged.
        if (e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
            if (listPane.getCurrentView() == null || !(listPane.getCurrentView() instanceof TableView)) {
                return;
            }
            RowSorter sorter = e.getSource();
            List<RowSorter.SortKey> keyList = sorter.getSortKeys();
            // An empty key list leaves the previous sort key and type in the model.
            if (keyList.size() > 0) {
                // Only the first key, the primary sort column, is used.
                RowSorter.SortKey curKey = keyList.get(0);

                int column = curKey.getColumn();
                TableView view = (TableView) listPane.getCurrentView();
                model.setSortKey(view.getModel().getColumnName(column));
                // Ordinal 0 of SortOrder is ASCENDING; DESCENDING and UNSORTED both map to
                // SORT_DESCENDING.
                model.setSortType(curKey.getSortOrder().ordinal() == 0 ? IListView.SORT_ASCENDING : IListView.SORT_DESCENDING);
            }
        }
    }

    public OTimeFlowISListPane getListPane() {
        return listPane;
    }

    public void setListPane(OTimeFlowISListPane listPane) {
        this.listPane = listPane;
    }

    public TimeFlowListModel getModel() {
        return model;
    }

    public void setModel(TimeFlowListModel model) {
        this.model = model;
    }

}
