/*
 * Copies a table view's header sort into the model: the pane registers this as row sorter listener
 * on each table view it builds, and each sort order change sets the model's sort key to the sorted
 * column's name and its sort type to 300 or 301.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

import com.dordenia.framework.widget.basic.listView.TableView;

import java.util.List;

import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

public class MemberRemoveListPaneController implements RowSorterListener {
    private MemberRemoveListPane listPane;
    private MemberRemoveListModel model;

    public MemberRemoveListPaneController(MemberRemoveListPane listPane, MemberRemoveListModel model) {
        this.listPane = listPane;
        this.model = model;
    }

    @Override
    public void sorterChanged(RowSorterEvent e) {
        // Only sort order changes count, and only while the table is the current view.
        if (e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
            if (this.listPane.getCurrentView() == null || !(this.listPane.getCurrentView() instanceof TableView)) {
                return;
            }
            RowSorter sorter = e.getSource();
            List<RowSorter.SortKey> keyList = sorter.getSortKeys();
            // Only the primary key is used; an empty key list leaves the model unchanged.
            if (keyList.size() > 0) {
                RowSorter.SortKey curKey = keyList.get(0);
                int column = curKey.getColumn();
                TableView view = (TableView) this.listPane.getCurrentView();
                // The sort key's column is a model index, so the name comes from the table model;
                // SortOrder's ordinal 0 is ASCENDING, so DESCENDING and UNSORTED both give 301.
                this.model.setSortKey(view.getModel().getColumnName(column));
                // 300 = 升序, 301 = 降序
                this.model.setSortType(curKey.getSortOrder().ordinal() == 0 ? 300 : 301);
            }
        }
    }

    public MemberRemoveListPane getListPane() {
        return listPane;
    }

    public void setListPane(MemberRemoveListPane listPane) {
        this.listPane = listPane;
    }

    public MemberRemoveListModel getModel() {
        return model;
    }

    public void setModel(MemberRemoveListModel model) {
        this.model = model;
    }
}
