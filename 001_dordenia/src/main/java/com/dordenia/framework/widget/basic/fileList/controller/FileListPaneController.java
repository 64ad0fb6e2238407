/*
 * Keeps the file list pane's sort settings in step with header sorting in the table view. It
 * listens to a RowSorter, and when the sort order changes while the pane shows a TableView it
 * copies the first sort key's column name and direction into the shared FileListPaneModel. It then
 * refreshes the sort entries of both popup menus from that model.
 */
package com.dordenia.framework.widget.basic.fileList.controller;

import com.dordenia.framework.widget.basic.fileList.OFileListPane;
import com.dordenia.framework.widget.basic.fileList.model.FileListPaneModel;
import com.dordenia.framework.widget.basic.fileList.util.FileListPaneUtil;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.util.List;

import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

public class FileListPaneController implements RowSorterListener {

    private OFileListPane listPane;
    private FileListPaneModel model;

    public FileListPaneController(OFileListPane listPane, FileListPaneModel model) {
        this.listPane = listPane;
        this.model = model;
    }

    @Override
    public void sorterChanged(RowSorterEvent e) {
        if (e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
            // Sort events are ignored unless the current view is a TableView, and the cast below
            // relies on this check.
            if (listPane.getCurrentView() == null || !(listPane.getCurrentView() instanceof TableView)) {
                return;
            }
            RowSorter sorter = e.getSource();
            List<RowSorter.SortKey> keyList = sorter.getSortKeys();
            // Only the primary key is used; an empty key list leaves the model and menus as they
            // were.
            if (keyList.size() > 0) {
                RowSorter.SortKey curKey = keyList.get(0);
                int column = curKey.getColumn();

                TableView view = (TableView) listPane.getCurrentView();

                // The model stores the column's name, looked up in the view's own table model, not
                // the key's column index.
                model.setSortKey(view.getModel().getColumnName(column));
                // 300 for ascending order, 301 otherwise
                model.setSortType(curKey.getSortOrder().ordinal() == 0 ? 300 : 301);

                // Both menus are updated only after the model setters, so they read the new key
                // and type.
                FileListPaneUtil.handleSortPopuMenuStatus(listPane.getBlankPopupMenu(), model.getSortKey(), model.getSortType());
                FileListPaneUtil.handleSortPopuMenuStatus(listPane.getSortPopupMenu(), model.getSortKey(), model.getSortType());
            }
        }
    }
}
