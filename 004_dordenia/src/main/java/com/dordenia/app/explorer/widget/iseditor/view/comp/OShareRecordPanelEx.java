/*
 * Shows an InfoSnippet's share records as a two-column table of time and detail, newest first.
 * init sets up headers that cannot be reordered or resized and pins the time column to a
 * configured width. It then sorts the records with ComparatorTableData and adds one row per
 * record, built by fetchShareRecords. Each cell holds the ShareRecord itself, so
 * OShareRecordCellRender decides what each column displays.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OShareRecordCellRender;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * 分享记录x pane
 */
@SuppressWarnings("serial")
public class OShareRecordPanelEx extends OTablePane {

    private String[] columns;
    private List<Object[]> dataList;
    private UIAdapterUtil adapter;

    public OShareRecordPanelEx(InfoSnippet info) {

        init(info);
    }

    private void init(InfoSnippet info) {

        adapter = UIAdapterUtil.getInstance();
        table = this.getTable();
        // ALL_COLUMNS auto-resize lets the table track the viewport width. Because the time column
        // is pinned, only the detail column absorbs the change.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Zero column and row margins let the cell renderers draw edge to edge, with no gaps
        // between cells.
        table.getColumnModel().setColumnMargin(0);
        table.setRowMargin(0);

        columns = new String[2];
        columns[0] = adapter.getLocalString("ISEditor_UsageRecord_Column_Time");
        columns[1] = adapter.getLocalString("ISEditor_UsageRecord_Column_UseRecordDetail");

        table.setModel(new OTableModel(columns, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);

        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        headerRenderer.setLineColor(adapter.getGlobalColor("TABLE_HEADER_BLUE"));
        headerRenderer.setLineColorF(adapter.getGlobalColor("TABLE_HEADER_BLUE"));
        headerRenderer.setTextAlign(0);
        // One header renderer and one cell renderer instance are shared by both columns.
        OShareRecordCellRender cellRender = new OShareRecordCellRender();

        table.getTableHeader().getColumnModel().getColumn(0).setHeaderRenderer(headerRenderer);
        table.getTableHeader().getColumnModel().getColumn(1).setHeaderRenderer(headerRenderer);

        table.getTableHeader().getColumnModel().getColumn(0).setCellRenderer(cellRender);
        table.getTableHeader().getColumnModel().getColumn(1).setCellRenderer(cellRender);

        // Setting preferred, minimum and maximum to the same value fixes the time column's width.
        // For example, a configured 150 keeps it at 150 px whatever the table width.
        int dateW = adapter.getLocalBaseSize("ISEDITOR_COLUMN_DATETIME_WIDTH");
        table.getColumnModel().getColumn(0).setPreferredWidth(dateW);
        table.getColumnModel().getColumn(0).setMinWidth(dateW);
        table.getColumnModel().getColumn(0).setMaxWidth(dateW);

        OTableModel model = (OTableModel) table.getModel();

        List<ShareRecord> shareRecords = info.getSharerecords();
        // Collections.sort reorders the list object returned by getSharerecords itself.
        Collections.sort(shareRecords, new ComparatorTableData());

        dataList = new ArrayList<Object[]>();
        fetchShareRecords(shareRecords);

        for (int i = 0; i < dataList.size(); i++) {
            model.addRow(dataList.get(i));
        }

    }

    private void fetchShareRecords(List<ShareRecord> shareRecords) {
        int rowCount = table.getTableHeader().getColumnModel().getColumnCount();
        for (int i = 0; i < shareRecords.size(); i++) {
            Object[] rowData = new Object[rowCount];
            // Both columns receive the same ShareRecord object rather than text, and the renderer
            // picks the field to show for each column.
            rowData[0] = shareRecords.get(i);
            rowData[1] = shareRecords.get(i);
            dataList.add(rowData);
        }
    }

    /**
     * Newest labeltime first; records without a labeltime sort last.
     */
    class ComparatorTableData implements Comparator {
        /**
         * When both records are dated, the arguments to compareTo are swapped so later times come
         * first. Otherwise, two nulls compare equal, and a null on the left returns 1, so undated
         * records go after dated ones.
         */
        public int compare(Object argL, Object argR) {
            ShareRecord rowDataL = (ShareRecord) argL;
            ShareRecord rowDataR = (ShareRecord) argR;
            Date labeltime1 = rowDataL.getLabeltime();
            Date labeltime2 = rowDataR.getLabeltime();
            if (labeltime1 != null && labeltime2 != null) {
                return labeltime2.compareTo(labeltime1);
            } else {
                return labeltime1 == labeltime2 ? 0 : (labeltime1 == null ? 1 : -1);
            }
        }
    }
}
