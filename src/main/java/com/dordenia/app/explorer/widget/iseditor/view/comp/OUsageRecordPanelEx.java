/*
 * Shows an InfoSnippet's usage records in a two-column table, newest first, with the time column
 * pinned to a fixed width. init sorts the records in place, fetchUseRecords wraps each one in a
 * two-element row that holds the same UseRecord twice, and those rows are appended to the model in
 * order. OUsageRecordCellRender receives the whole record in either column and draws it. Header
 * dragging and reordering are turned off, and auto-resize gives the rest of the width to the
 * second column.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OUsageRecordCellRender;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

public class OUsageRecordPanelEx extends OTablePane {
    private UIAdapterUtil adapter;

    private String[]      Columns;

    /**
     * Rows built by fetchUseRecords and copied into the model once, in init.
     */
    private List<Object[]> dataList;

    public OUsageRecordPanelEx(InfoSnippet info) {
        init(info);
    }

    private void init(InfoSnippet info) {
        adapter = UIAdapterUtil.getInstance();

        table = this.getTable();
        // All-columns auto-resize fits the table to the viewport width; since column 0 is pinned,
        // the second column takes up the difference.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        this.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        table.getColumnModel().setColumnMargin(0);
        table.setRowMargin(0);

        Columns = new String[2];
        Columns[0] = adapter.getLocalString("ISEditor_UsageRecord_Column_Time");
        Columns[1] = adapter.getLocalString("ISEditor_UsageRecord_Column_UseRecordDetail");

        table.setModel(new OTableModel(Columns, 0));
        table.getTableHeader().setResizingAllowed(false); //禁止header中各列宽度随意拖拉更改
        table.getTableHeader().setReorderingAllowed(false);

        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        headerRenderer.setLineColor(adapter.getGlobalColor("TABLE_HEADER_BLUE"));
        headerRenderer.setLineColorF(adapter.getGlobalColor("TABLE_HEADER_BLUE"));
        headerRenderer.setTextAlign(JLabel.CENTER);

        OUsageRecordCellRender cellRender = new OUsageRecordCellRender();

        for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
            table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
            table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRender);

        }

        // Setting the same value for preferred, minimum and maximum width pins column 0, so
        // neither auto-resize nor the user can change it.
        int dateW = adapter.getLocalBaseSize("ISEDITOR_COLUMN_DATETIME_WIDTH");

        table.getColumnModel().getColumn(0).setPreferredWidth(dateW);
        table.getColumnModel().getColumn(0).setMinWidth(dateW);
        table.getColumnModel().getColumn(0).setMaxWidth(dateW);

        OTableModel model = (OTableModel) table.getModel();
        List<UseRecord> userecords = info.getUserecords();
        // Sorted descending by label time, in place, so rows are added front to back. Records
        // with no label time come last.
        Collections.sort(userecords, new ComparatorTableData()); //时间倒排

        // Must exist before fetchUseRecords runs, because that method appends to it.
        dataList = new ArrayList<>();
        fetchUseRecords(userecords);

        for (int i = 0; i < dataList.size(); i++) {
            model.addRow(dataList.get(i));

        }
    }

    /**
     * Array length comes from the column count, two. Both slots get the record itself, which
     * leaves all formatting to the renderer.
     */
    private void fetchUseRecords(List<UseRecord> userecords) {
        int rowdataLen = table.getTableHeader().getColumnModel().getColumnCount();

        for (int i = 0; i < userecords.size(); i++) {

            Object[] rowdata = new Object[rowdataLen];
            rowdata[0] = userecords.get(i);
            rowdata[1] = userecords.get(i);

            dataList.add(rowdata);
        }
    }

    /**
     * Descending by label time, by comparing the right operand to the left. Example: 10:00 against
     * 09:00 returns a negative value, so 10:00 comes first.
     */
    class ComparatorTableData implements Comparator {
        public int compare(Object argl, Object argr) {
            UseRecord rowDatal = (UseRecord) argl;
            UseRecord rowDatar = (UseRecord) argr;

            Date labeltime1 = rowDatal.getLabeltime();
            Date labeltime2 = rowDatar.getLabeltime();

            if (labeltime1 != null && labeltime2 != null) {
                return (labeltime2.compareTo(labeltime1));
            } else {
                // Records without a time come last.
                return labeltime1 == labeltime2 ? 0 : labeltime1 == null ? 1 : -1;
            }
        }
    }
}
