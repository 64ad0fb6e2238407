/*
 * Keeps the list pane's sort settings in step with its table: as a row sorter listener it reacts
 * only to sort order changes while the pane shows a TableView. It stores the primary sort column's
 * name and direction in the shared IsListPaneModel, then refreshes both sort popup menus from the
 * model's values.
 */
package com.dordenia.app.explorer.widget.islist.controller;

import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.app.explorer.widget.islist.util.IsListPaneUtil;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.util.List;

import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

public class IsListPaneController implements RowSorterListener
{
	private OIsListPane listPane;
	private IsListPaneModel model;
	
	public IsListPaneController( OIsListPane listPane, IsListPaneModel model ) {
		this.listPane = listPane;
		this.model = model;
	}
	
	public void sorterChanged ( RowSorterEvent e )
	{
		if ( e.getType () == RowSorterEvent.Type.SORT_ORDER_CHANGED )
		{
			if ( listPane.getCurrentView () != null )
			{
				if ( !( listPane.getCurrentView () instanceof TableView ) )
				{
					return;
				}
				RowSorter sorter = ( RowSorter ) e.getSource ();
				
				// The source is the sorter this listener was added to; only its first key, the
				// primary sort column, is used, and an empty key list leaves the model unchanged.
				List<? extends RowSorter.SortKey> keyList = sorter.getSortKeys ();
				if ( keyList.size () > 0 )
				{
					RowSorter.SortKey curKey = ( RowSorter.SortKey ) keyList.get ( 0 );
					int column = curKey.getColumn ();
					TableView view = ( TableView ) listPane.getCurrentView ();
					
					model.setSortKey ( view.getModel ().getColumnName ( column ) );
					// SortOrder.ASCENDING has ordinal 0 and maps to 300; DESCENDING and UNSORTED
					// both map to 301.
					model.setSortType ( curKey.getSortOrder ().ordinal () == 0 ? 300 : 301 );
					
					IsListPaneUtil.handleSortPopuMenuStatus ( listPane.getBlankPopupMenu (), model.getSortKey (), model.getSortType () );
					IsListPaneUtil.handleSortPopuMenuStatus ( listPane.getSortPopupMenu (), model.getSortKey (), model.getSortType () );
				}
			}
		}
	}
	
	public OIsListPane getListPane ()
	{
		return listPane;
	}
	public void setListPane ( OIsListPane listPane )
	{
		this.listPane = listPane;
	}
	
	public IsListPaneModel getModel ()
	{
		return model;
	}
	
	public void setModel ( IsListPaneModel model )
	{
		this.model = model;
	}
}
