/*
 * Keeps the list pane model's sort settings in step with the table's row sorter. When the sort
 * order changes on a table view, the first sort key's column name and direction are stored in the
 * model, and both the blank-area and sort popup menus are updated to match. Other event types, a
 * missing or non-table current view, and an empty key list leave everything unchanged.
 */
package com.dordenia.app.timeflow.client.comp.search;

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
		super();
		this.listPane = listPane;
		this.model = model;
	}

    

    @Override
    public void sorterChanged(RowSorterEvent e) {
        if(e.getType()==RowSorterEvent.Type.SORT_ORDER_CHANGED){
            if(listPane.getCurrentView() == null)
                return;
                
            if(listPane.getCurrentView() instanceof TableView){
                RowSorter sorter=(RowSorter)e.getSource();
                final List<RowSorter.SortKey> keyList = sorter.getSortKeys();
                if(keyList.size()>0){
                    // Only the primary key counts; any secondary sort keys are ignored.
                    RowSorter.SortKey curKey=keyList.get(0);
                    int column = curKey.getColumn();
                    TableView view = (TableView)listPane.getCurrentView();
                    // The sorter's column index is turned into a column name through the table
                    // view's own model.
                    model.setSortKey(view.getModel().getColumnName(column));
                    // first sort order (ascending) maps to 300, otherwise 301
                    model.setSortType(curKey.getSortOrder().ordinal()==0?IListView.SORT_ASCENDING:IListView.SORT_DESCENDING);
                    IsListPaneUtil.handleSortPopuMenuStatus(listPane.getBlankPopupMenu(), model.getSortKey(), model.getSortType());
                    IsListPaneUtil.handleSortPopuMenuStatus(listPane.getSortPopupMenu(), model.getSortKey(), model.getSortType());
                }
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
