/*
 * Wraps a new HistoryInfoTable in an OIsTablePane and exposes the table and its model with their
 * concrete types, cast from the inherited table field.
 */
package com.dordenia.app.explorer.widget.commu.history;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OIsTablePane;

public class HistoryInfoTablePane extends OIsTablePane {
    public HistoryInfoTablePane(int columnCount,String srcInfoid) {
        super(new HistoryInfoTable(columnCount,srcInfoid));
    }
    
    @Override
    public HistoryInfoTable getTable(){
        return (HistoryInfoTable)this.table;
    }

    public HistoryInfoTableModel getModel() {
        return (HistoryInfoTableModel)this.table.getModel();
    }

}
