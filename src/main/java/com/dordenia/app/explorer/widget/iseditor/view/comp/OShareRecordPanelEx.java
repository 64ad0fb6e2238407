/*
 * Shows share records in a two-column table of time and detail, where each cell holds the whole
 * ShareRecord and OShareRecordCellRender decides how it appears. The time column has a fixed width
 * from the adapter, and the detail column takes the rest. Records are sorted in place by label
 * time, newest first, before the rows are added.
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

public class OShareRecordPanelEx extends OTablePane{

    private String[] columns;

    private List<Object[]> dataList;

    private UIAdapterUtil adapter;

    public OShareRecordPanelEx(InfoSnippet info) {
        init(info);
    }

    private void init(InfoSnippet info) {
        adapter = UIAdapterUtil.getInstance();
        table = getTable();
        // Because column 0 has equal minimum and maximum width, auto-resize can only change the
        // detail column.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        getScrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Zero column and row margins let adjacent cells meet with no gap.
        table.getColumnModel().setColumnMargin(0);
        table.setRowMargin(0);

        //1、表头：来自于对象字段
        columns = new String[2];
        columns[0] = adapter.getLocalString("ISEditor_UsageRecord_Column_Time");
        columns[1] = adapter.getLocalString("ISEditor_UsageRecord_Column_UseRecordDetail");
        table.setModel(new OTableModel(columns, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Header drag-resizing is off so the fixed time width cannot be changed by the user.
        table.getTableHeader().setResizingAllowed(false);

        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        headerRenderer.setLineColor(adapter.getGlobalColor("TABLE_HEADER_BLUE"));
        headerRenderer.setLineColorF(adapter.getGlobalColor("TABLE_HEADER_BLUE"));
        headerRenderer.setTextAlign(0);

        // One renderer instance serves both columns and receives ShareRecord values, not text.
        OShareRecordCellRender cellRender = new OShareRecordCellRender();
        table.getTableHeader().getColumnModel().getColumn(0).setHeaderRenderer(headerRenderer);
        table.getTableHeader().getColumnModel().getColumn(1).setHeaderRenderer(headerRenderer);
        table.getTableHeader().getColumnModel().getColumn(0).setCellRenderer(cellRender);
        table.getTableHeader().getColumnModel().getColumn(1).setCellRenderer(cellRender);

        // Used as preferred, minimum and maximum width, which fixes column 0 at this size.
        int dateW = adapter.getLocalBaseSize("ISEDITOR_COLUMN_DATETIME_WIDTH");
        table.getColumnModel().getColumn(0).setPreferredWidth(dateW);
        table.getColumnModel().getColumn(0).setMinWidth(dateW);
        table.getColumnModel().getColumn(0).setMaxWidth(dateW);

        //2、数据
        OTableModel model = (OTableModel) table.getModel();
        List<ShareRecord> shareRecords = info.getSharerecords();
        // Sorts the snippet's own list in place, changing its order for every holder.
        Collections.sort(shareRecords, new ComparatorTableData());
        dataList = new ArrayList<Object[]>();
        fetchShareRecords(shareRecords);
        for(int i=0;i<dataList.size();i++){
            model.addRow(dataList.get(i));
        }
    }

    private void fetchShareRecords(List<ShareRecord> shareRecords) {
        int rowCount = table.getTableHeader().getColumnModel().getColumnCount();

        for (int i = 0; i < shareRecords.size(); i++) {
            Object[] rowData = new Object[rowCount];
            // Both cells hold the same record object, so what each column shows depends on the
            // renderer.
            rowData[0] = shareRecords.get(i);
            rowData[1] = shareRecords.get(i);

            dataList.add(rowData);
        }
    }

    /**
     * Raw comparator that casts both arguments, so the list must hold only ShareRecord objects.
     */
    class ComparatorTableData implements Comparator
    {
        public int compare(Object argL, Object argR)
        {
            ShareRecord rowDataL = (ShareRecord) argL;
            ShareRecord rowDataR = (ShareRecord) argR;

            Date labeltime1 = rowDataL.getLabeltime();
            Date labeltime2 = rowDataR.getLabeltime();

            // Records without a label time come after the others, and the rest sort newest first.
            if(labeltime1==null || labeltime2==null){
                // Example: a null left time with a set right time returns 1, placing the left
                // record later; two nulls compare equal.
                return labeltime1 == labeltime2 ? 0 : labeltime1 == null ? 1 : -1;
            }
            // Comparing right to left gives descending order, so the newest time comes first.
            return labeltime2.compareTo(labeltime1);
        }

    }      // 定义比较器类比较
}
