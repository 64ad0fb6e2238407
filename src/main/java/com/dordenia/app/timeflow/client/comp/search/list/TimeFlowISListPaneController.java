/*
 * Keeps the pane model's sort key and sort direction, and the check marks in two popup menus, in
 * step with header sorting in the table view. It acts only when registered as a RowSorterListener.
 */
package com.dordenia.app.timeflow.client.comp.search.list;

import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.util.List;

import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import com.dordenia.framework.widget.basic.listView.IListView;

public class TimeFlowISListPaneController implements RowSorterListener {
	
	private OTimeFlowISListPane listPane;
	private TimeFlowISListPaneModel model;
	
	
	public TimeFlowISListPaneController(OTimeFlowISListPane listPane, TimeFlowISListPaneModel model) {
		this.listPane = listPane;
		this.model = model;
	}
	
	@Override
	public void sorterChanged(RowSorterEvent e) {
		// SORTED events are ignored, and so is everything while the current view is not a
		// TableView.
		if (e.getType() == javax.swing.event.RowSorterEvent.Type.SORT_ORDER_CHANGED) {
			if (listPane.getCurrentView() == null || !(listPane.getCurrentView() instanceof TableView)) {
				return;
			}
			RowSorter sorter = e.getSource();
			List<RowSorter.SortKey> keyList = sorter.getSortKeys();
			// Only the primary sort key is used. An empty key list, as when the table is unsorted,
			// leaves the model and menus unchanged.
			if (keyList.size() > 0) {
				RowSorter.SortKey curKey = keyList.get(0);
				int column = curKey.getColumn();
				TableView view = (TableView)listPane.getCurrentView();
				// The model stores the column name, not its index.
				model.setSortKey(view.getModel().getColumnName(column));
        		// SortOrder declares ASCENDING, DESCENDING and UNSORTED in that order, so only
        		// ASCENDING maps to ascending, and UNSORTED maps to descending.
        		model.setSortType((curKey.getSortOrder().ordinal() == 0)?IListView.SORT_ASCENDING:IListView.SORT_DESCENDING);
        		//更新右键菜单勾选状态
        		IsListPaneUtil.handleSortPopuMenuStatus(listPane.getBlankPopupMenu(), model.getSortKey(), model.getSortType());
        		IsListPaneUtil.handleSortPopuMenuStatus(listPane.getSortPopupMenu(), model.getSortKey(), model.getSortType());
			}
		}
		
	}
	
	public OTimeFlowISListPane getListPane() {
		return listPane;
	}

	public void setListPane(OTimeFlowISListPane listPane) {
		this.listPane = listPane;
	}

	public TimeFlowISListPaneModel getModel() {
		return model;
	}

	public void setModel(TimeFlowISListPaneModel model) {
		this.model = model;
	}
	
}
