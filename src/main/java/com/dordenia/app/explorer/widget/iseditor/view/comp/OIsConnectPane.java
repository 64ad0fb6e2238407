/*
 * Table pane preset with an OIsConnectTable of the given column count; getTable and getModel
 * return the table and its model downcast to the connect-specific types.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.view.relation.OIsConnectTable;
import com.dordenia.app.explorer.widget.iseditor.view.relation.OIsConnectTableModel;

public class OIsConnectPane extends OIsTablePane {

	public OIsConnectPane(int columnCount) {
		super(new OIsConnectTable(columnCount));
	}
	
	@Override
	public OIsConnectTable getTable(){
		return (OIsConnectTable) table;
	}
	
	public OIsConnectTableModel getModel(){
		// Throws ClassCastException if the table's model is not an OIsConnectTableModel.
		return (OIsConnectTableModel) table.getModel();
	}
}
