/*
 * Shows an InfoSnippet's travel records in a two-column table, one row per record, newest first.
 * Both cells of a row hold the same TravelRecord object, and OTraceRecordCellRender draws each
 * cell from it. The first column is pinned to a fixed localized width, and auto-resize gives the
 * rest of the table's width to the second column. Header drag-resizing and reordering are both
 * turned off.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.istpl.Travelrecordtpl;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OTraceRecordCellRender;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

public class OTraceRecordPanelEx extends OTablePane {
    private Travelrecordtpl travelrecordtpl;
    private UIAdapterUtil   adapter;

    public OTraceRecordPanelEx(InfoSnippet info) {
        init(info);
    }

    /**
     * The model is installed before the renderers and widths are set, because the table's columns
     * are created from it.
     */
    private void init(InfoSnippet info) {
        adapter = UIAdapterUtil.getInstance();

        table = this.getTable();
        this.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // All-columns auto-resize fits the table to the viewport width; since column 0 is locked,
        // the second column takes up the difference.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getColumnModel().setColumnMargin(0);
        table.setRowMargin(0);

        travelrecordtpl = info.getIstemplate().getTravelrecordtpl();

        String[] Columns = new String[2];
        Columns[0] = adapter.getLocalString("ISEditor_TraceRecord_ColumnName_PersonName");
        Columns[1] = adapter.getLocalString("ISEditor_TraceRecord_ColumnName_RecordDetail");

        table.setModel(new OTableModel(Columns, 0));
        table.getTableHeader().setResizingAllowed(false); //禁止header中各列宽度随意拖拉更改
        table.getTableHeader().setReorderingAllowed(false);

        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        headerRenderer.setLineColorF(adapter.getGlobalColor("TABLE_HEADER_BLUE"));
        headerRenderer.setLineColor(adapter.getGlobalColor("TABLE_HEADER_BLUE"));
        headerRenderer.setTextAlign(JLabel.CENTER);


        // One renderer instance is shared by both columns, and it receives the whole record in
        // either column.
        OTraceRecordCellRender cellRender = new OTraceRecordCellRender();

        for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
            table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
            table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRender);
        }

        // Setting the same value for preferred, minimum and maximum width pins column 0, so
        // neither auto-resize nor the user can change it.
        int dateW = adapter.getLocalBaseSize("ISEDITOR_COLUMN_USERNAME_WIDTH");

        table.getColumnModel().getColumn(0).setPreferredWidth(dateW);
        table.getColumnModel().getColumn(0).setMinWidth(dateW);
        table.getColumnModel().getColumn(0).setMaxWidth(dateW);

        OTableModel model = (OTableModel) table.getModel();
        List<TravelRecord> travelrecords = info.getTravelrecords();
        // Sorted ascending by archived time, in place. Adding rows from the end puts the newest
        // first. Records with no archived time sort before the others, so they end up last.
        Collections.sort(travelrecords, new ComparatorTableData()); //时间倒排

        for (int i = travelrecords.size() - 1; i >= 0; i--) {
            TravelRecord travelrecord = travelrecords.get(i);
            // Both cells get the record itself rather than strings, which leaves all formatting to
            // the renderer.
            model.addRow(new Object[]{travelrecord, travelrecord});
        }
    }

    /**
     * Ascending by archived time, with null before any date and two nulls equal. Example: 10:00,
     * null, 09:00 sort to null, 09:00, 10:00, and are then shown as 10:00, 09:00, null.
     */
    class ComparatorTableData implements Comparator {
        public int compare(Object argl, Object argr) {
            TravelRecord rowDatal = (TravelRecord) argl;
            TravelRecord rowDatar = (TravelRecord) argr;

            Date labeltime1 = rowDatal.getArchivedtime();
            Date labeltime2 = rowDatar.getArchivedtime();

            if (labeltime1 != null && labeltime2 != null) {
                return (labeltime1.compareTo(labeltime2));
            } else {
                return labeltime1 == labeltime2 ? 0 : labeltime1 == null ? -1 : 1;
            }
        }
    }
}
