/*
 * Shows an InfoSnippet's share records in a seven-column table, newest first. init builds
 * localized headers, sorts the snippet's records with ComparatorTableData, turns each record into
 * an Object[] row in fetchShareRecords and adds the rows to the model. The panel listens to its
 * own resize events, and each resize runs calColumnWidth. That method sizes every column to fit
 * its header and its first-row text, then spreads any leftover panel width evenly across the
 * columns. The fields columns, dataList and mapColumnW are shared between init and the width
 * calculation.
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

/**
 * 分享记录 pane
 */
@Deprecated
@SuppressWarnings("serial")
public class OShareRecordPanel extends OTablePane implements ComponentListener {

    /**
     * Localized header texts. calColumnWidth measures these by index, so their order must match
     * the model's columns.
     */
    private String[] columns;
    private List<Object[]> dataList; // 表格数据集合
    /**
     * Computed minimum width per column index, created on the first resize and overwritten on each
     * later one.
     */
    private Map<Integer, Integer> mapColumnW; // column widths
    private UIAdapterUtil adapter;

    public OShareRecordPanel(InfoSnippet info) {

        // The resize listener is registered after init, so calColumnWidth only runs once table,
        // columns and dataList exist.
        init(info);
        this.addComponentListener(this);
    }

    private void init(InfoSnippet info) {

        adapter = UIAdapterUtil.getInstance();
        table = this.getTable();
        // With auto-resize off, columns keep the widths set by calColumnWidth, and a horizontal
        // scrollbar appears instead of squeezing them.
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
        // A fixed column order keeps the view index equal to the model index, which the
        // index-based width lookup relies on.
        table.getTableHeader().setReorderingAllowed(false);

        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        OTableCellRenderer cellRenderer = new OTableCellRenderer();
        for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
            table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
            table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
        }

        OTableModel model = (OTableModel) table.getModel();

        List<ShareRecord> shareRecords = info.getSharerecords();
        // Collections.sort reorders the very list object returned by getSharerecords, not a copy.
        Collections.sort(shareRecords, new ComparatorTableData());

        dataList = new ArrayList<Object[]>();
        fetchShareRecords(shareRecords);

        for (int i = 0; i < dataList.size(); i++) {
            model.addRow(dataList.get(i));
        }

    }

    private void fetchShareRecords(List<ShareRecord> shareRecords) {
        // Despite its name this is the column count, so each row array has exactly seven slots.
        int rowCount = table.getTableHeader().getColumnModel().getColumnCount();
        Integer format = null;
        for (int i = 0; i < shareRecords.size(); i++) {
            Object[] rowData = new Object[rowCount];
            rowData[0] = shareRecords.get(i).getPersonname();
            rowData[1] = shareRecords.get(i).getApplyevent();
            rowData[2] = shareRecords.get(i).getApplyproc();
            rowData[3] = shareRecords.get(i).getDestorganization();
            rowData[4] = OISEditorTool.format(shareRecords.get(i).getLabeltime());
            rowData[5] = shareRecords.get(i).getSharechannel();
            format = shareRecords.get(i).getShareFormat();
            // Format 0 and 1 map to two localized labels and null maps to an empty string; any
            // other value leaves the cell null.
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

    /**
     * Recomputes column widths on every size change, including the first layout that gives the
     * panel its real width.
     */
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
     * Each column gets the wider of its header text and its row-0 text, measured in the cell
     * renderer's font, plus SPACING on both sides. Only row 0 is measured, and after sorting that
     * is the newest record. Example: a 60 px header, a 90 px cell and a SPACING of 4 give 98. When
     * the summed widths fall short of the panel width, the gap is split evenly. A used width of
     * 500 in a 640 px panel adds 140/7 = 20 to each column, and integer division drops any
     * remainder.
     */
    private void calColumnWidth() {

        OTableModel model = (OTableModel) table.getModel();
        int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        if (mapColumnW == null) {
            mapColumnW = new HashMap<Integer, Integer>();
        }
        int usedWidth = 0;
        int offsetW = 0;
        if (!dataList.isEmpty()) {
            for (int i = 0; i < model.getColumnCount(); i++) {
                Object text = model.getValueAt(0, i);
                int columnW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(), columns[i]);
                if (text != null && !text.toString().isEmpty()) {
                    int textW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(), text.toString());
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
            // With no rows, only the header text sets the width. getCellRenderer returns the
            // renderer set on the column in init, so row 0 need not exist.
            for (int i = 0; i < model.getColumnCount(); i++) {
                int columnW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(), columns[i]);
                columnW += space * 2;
                usedWidth += columnW;
                mapColumnW.put(i, columnW);
            }
        }
        if (usedWidth < this.getWidth()) {
            offsetW = (this.getWidth() - usedWidth) / columns.length;
        }
        if (mapColumnW != null) {
            for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
                Integer w = mapColumnW.get(i);
                if (offsetW > 0) {
                    w += offsetW;
                }
                // Applied as a minimum, so layout cannot make the column narrower than its
                // measured text.
                table.getTableHeader().getColumnModel().getColumn(i).setMinWidth(w);
            }
        }

    }

    /**
     * Orders by labeltime, newest first; records with a null time come after all dated ones.
     */
    class ComparatorTableData implements Comparator {
        /**
         * Swapping the arguments to compareTo gives descending order. A dated record returns -1
         * against an undated one, which puts undated records at the end. Two null times compare
         * equal, and because Collections.sort is stable they keep their original relative order.
         */
        public int compare(Object argL, Object argR) {
            ShareRecord rowDataL = (ShareRecord) argL;
            ShareRecord rowDataR = (ShareRecord) argR;
            Date labeltime1 = rowDataL.getLabeltime();
            Date labeltime2 = rowDataR.getLabeltime();
            if (labeltime1 != null && labeltime2 != null) {
                return labeltime2.compareTo(labeltime1);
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
