/*
 * Shows an info snippet's share records in a seven-column table, newest label time first, and
 * re-fits the column minimum widths each time the panel is resized. init creates the localized
 * headers, sorts the snippet's record list, converts each record into a row array kept in
 * dataList, and adds those rows to the model. calColumnWidth then uses the headers, the first row
 * of data and the panel width to set each column's minimum width.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableCellRenderer;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class OShareRecordPanel extends OTablePane implements ComponentListener {

    /**
     * Header texts, which are also measured when column widths are computed.
     */
    private String[] columns;
    /**
     * Row arrays in sorted order; whether this list is empty decides if calColumnWidth measures
     * row 0.
     */
    private List<Object[]> dataList;
    /**
     * Maps column index to its computed base width; created on the first resize and overwritten on
     * every resize after that.
     */
    private Map<Integer, Integer> mapColumnW;
    private UIAdapterUtil adapter;

    @SuppressWarnings("LeakingThisInConstructor")
    public OShareRecordPanel(InfoSnippet info) {
        init(info);
        // The listener is registered after init, so any resize event finds the table, headers and
        // rows already built.
        this.addComponentListener(this);
    }

    private void init(InfoSnippet info) {
        adapter = UIAdapterUtil.getInstance();
        table = getTable();
        // Auto-resize is off so the widths set in calColumnWidth stay as given; a horizontal
        // scroll bar appears when the columns are wider than the view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        columns = new String[7];
        columns[0] = adapter.getLocalString("ISEditor_ShareRecord_Column_ShareDestname");
        columns[1] = adapter.getLocalString("ISEditor_UsageRecord_Column_Event");
        columns[2] = adapter.getLocalString("ISEditor_UsageRecord_Column_Process");
        columns[3] = adapter.getLocalString("ISEditor_UsageRecord_Column_Organization");
        columns[4] = adapter.getLocalString("ISEditor_UsageRecord_Column_Time");
        columns[5] = adapter.getLocalString("ISEditor_ShareRecord_Column_ShareChannel");
        columns[6] = adapter.getLocalString("ISEditor_ShareRecord_Column_ShareFormat");
        table.setModel(new OTableModel(columns, 0));
        table.getTableHeader().setReorderingAllowed(false); //reorder
        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        OTableCellRenderer cellRenderer = new OTableCellRenderer();
        for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
            table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
            table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
        }
        OTableModel model = (OTableModel) table.getModel();
        List<ShareRecord> shareRecords = info.getSharerecords();
        // This sorts the snippet's own list in place. Records without a label time are placed after
        // all records that have one.
        Collections.sort(shareRecords, new ComparatorTableData());
        dataList = new ArrayList<Object[]>();
        fetchShareRecords(shareRecords);
        for (int i = 0; i < dataList.size(); i++) {
            model.addRow(dataList.get(i));
        }
    }

    private void fetchShareRecords(List<ShareRecord> shareRecords) {
        // Despite its name, this is the column count (7), used as the length of each row array.
        int rowCount = table.getTableHeader().getColumnModel().getColumnCount();
        Object[] rowData;
        Integer format = null;
        for (int i = 0; i < shareRecords.size(); i++) {
            rowData = new Object[rowCount];
            rowData[0] = shareRecords.get(i).getPersonname();
            rowData[1] = shareRecords.get(i).getApplyevent();
            rowData[2] = shareRecords.get(i).getApplyproc();
            rowData[3] = shareRecords.get(i).getDestorganization();
            rowData[4] = OISEditorTool.format(shareRecords.get(i).getLabeltime());
            rowData[5] = shareRecords.get(i).getSharechannel();
            format = shareRecords.get(i).getShareFormat();
            // Format 0 and 1 map to localized names and null maps to ""; any other number leaves
            // the cell null.
            if (format != null) {
                if (format.intValue() == 0) {
                    rowData[6] = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_DordeniaFormat");
                } else if (format.intValue() == 1) {
                    rowData[6] = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_NormalFormat");
                }
            } else {
                rowData[6] = "";
            }
            dataList.add(rowData);
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
        calColumnWidth();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Each column's base width is the larger of its header width and its row-0 text width, plus
     * two spacings. Only the first row is measured. Leftover panel width is shared equally: a
     * 700-pixel panel with 560 used and 7 columns adds 20 to each column, and any remainder from
     * the integer division goes unused.
     */
    private void calColumnWidth() {
        OTableModel model = (OTableModel) table.getModel();
        int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        if (mapColumnW == null) {
            mapColumnW = new HashMap<Integer, Integer>();
        }
        int usedWidth = 0, columnW, textW, offsetW = 0;
        Object text;
        if (!dataList.isEmpty()) {
            for (int i = 0; i < model.getColumnCount(); i++) {
                text = model.getValueAt(0, i);
                // The font for measuring comes from the renderer of row 0 in this column, cast to
                // JComponent.
                columnW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(), columns[i]);
                if (text != null && !text.toString().isEmpty()) {
                    textW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(), text.toString());
                    if (columnW > textW) {
                        textW = columnW;
                    }
                    textW += space * 2;
                    usedWidth += textW;
                    mapColumnW.put(i, textW);
                } else {
                    columnW += space * 2;
                    usedWidth += columnW;
                    mapColumnW.put(i, columnW);
                }
            }
        } else {
            // With no rows, only the header texts set the widths.
            for (int i = 0; i < model.getColumnCount(); i++) {
                columnW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(), columns[i]);
                columnW += space * 2;
                usedWidth += columnW;
                mapColumnW.put(i, columnW);
            }
        }
        // When the columns fill or exceed the panel width, no extra width is added and the scroll
        // bar takes over.
        if (usedWidth < getWidth()) {
            offsetW = (getWidth() - usedWidth) / columns.length;
        }
        Integer w;
        if (mapColumnW != null) {
            for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
                w = mapColumnW.get(i);
                if (offsetW > 0) {
                    w += offsetW;
                }
                // Only the minimum width is set, so the computed value acts as a floor for the
                // column.
                table.getTableHeader().getColumnModel().getColumn(i).setMinWidth(w);
            }
        }
    }

    /**
     * Raw comparator over ShareRecord. Two dated records sort newest first, a dated record sorts
     * before an undated one, and two undated records compare equal, so the stable sort keeps their
     * order.
     */
    class ComparatorTableData implements Comparator {

        @Override
        public int compare(Object argL, Object argR) {
            ShareRecord rowDataL = (ShareRecord) argL;
            ShareRecord rowDataR = (ShareRecord) argR;
            Date labeltime1 = rowDataL.getLabeltime();
            Date labeltime2 = rowDataR.getLabeltime();
            if (labeltime1 != null && labeltime2 != null) {
                return labeltime2.compareTo(labeltime1);   //逆序
            } else if (labeltime1 != null) {
                return -1;
            } else if (labeltime2 != null) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
