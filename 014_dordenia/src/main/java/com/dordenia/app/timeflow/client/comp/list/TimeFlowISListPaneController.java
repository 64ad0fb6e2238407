/*
 * Mirrors table-header sorting into the list pane's model and its popup menus. The controller
 * listens to a `RowSorter`. When the sort order changes on a pane showing a `TableView`, it stores
 * the primary sort column's name and direction in `TimeFlowISListPaneModel`. It then refreshes
 * both the blank-area menu and the sort menu from those values so they show the same state.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.util.List;

import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

/**
 * TimeFlowIS列表面板的控制器，主要负责接收面板的事件并传递到模型中，同时根据模型中状态属性的设置对面板进行修改
 * 
 */
public class TimeFlowISListPaneController implements RowSorterListener {

    /**缓存TimeFlowISListPane*/
    private OTimeFlowISListPane listPane;
    /**缓存TimeFlowISListPane的模型*/
    private TimeFlowISListPaneModel model;

    /**
     * 构造函数
     * @param listPane
     * @param model
     */
    public TimeFlowISListPaneController(OTimeFlowISListPane listPane, TimeFlowISListPaneModel model) {
        this.listPane = listPane;
        this.model = model;
    }

    @Override
    public void sorterChanged(RowSorterEvent e) {
        // Only sort-order changes matter, and only while the pane's current view is a table; icon
        // views and other sorter events are ignored.
        if (e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
            if(listPane.getCurrentView() == null 
                || !(listPane.getCurrentView() instanceof TableView)) {
                return;
            }
            RowSorter<?> sorter = (RowSorter<?>) e.getSource();
            List<? extends RowSorter.SortKey> keyList = sorter.getSortKeys();
            // Only the first key, the primary sort column, is used; an empty key list leaves the
            // model's previous key and type unchanged.
            if (keyList.size() > 0) {
                RowSorter.SortKey curKey = keyList.get(0);
                int column = curKey.getColumn();
				TableView view = (TableView) listPane.getCurrentView();
				// The sort key's column index is turned into a column name through the table
				// model. Ordinal 0 is `SortOrder.ASCENDING`, so `DESCENDING` and `UNSORTED` both
				// map to 301.
				model.setSortKey(view.getModel().getColumnName(column));
                // 300: 升序, 301: 降序
                model.setSortType(curKey.getSortOrder().ordinal() == 0 ?
								300 :
                    301);
                // Both menus are refreshed from the model values just set, not from the sorter.
                IsListPaneUtil.handleSortPopuMenuStatus(listPane.getBlankPopupMenu(), model.getSortKey(),
                    model.getSortType());
                IsListPaneUtil.handleSortPopuMenuStatus(listPane.getSortPopupMenu(), model.getSortKey(),
                    model.getSortType());
            }
        }
    }

    /**
     * 得到TimeFlowISListPane面板
     * @return
     */
    public OTimeFlowISListPane getListPane() {
        return listPane;
    }

    public void setListPane(OTimeFlowISListPane listPane) {
        this.listPane = listPane;
    }

    /**
     * 得到TimeFlowISListPane面板的模型
     * @return
     */
    public TimeFlowISListPaneModel getModel() {
        return model;
    }

    public void setModel(TimeFlowISListPaneModel model) {
        this.model = model;
    }
}
