/*
 * Lists an info snippet's share records in a seven-column table that keeps its own column widths
 * and scrolls horizontally. Construction sorts the records by label time, newest first, converts
 * each record to a row array in dataList and appends the rows to the model. Every resize calls
 * calColumnWidth, which measures header text and first-row text, adds padding, and splits any
 * leftover panel width evenly as minimum column widths.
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

//简单表格
@Deprecated
public class OShareRecordPanel extends OTablePane implements ComponentListener {

    /**
     * Header texts; their index order matches the slots of each row array.
     */
    private String[] columns;
    /**
     * Rows in the order they were added to the model; whether it is empty decides how
     * calColumnWidth measures.
     */
    private List<Object[]> dataList;
    /**
     * Natural width per column index, overwritten on each resize.
     */
    private Map<Integer, Integer> mapColumnW;

    private UIAdapterUtil adapter;

    public OShareRecordPanel(InfoSnippet info) {
        init(info);
        addComponentListener(this);
    }

    private void init(InfoSnippet info) {
        adapter = UIAdapterUtil.getInstance();
        table = getTable();
        // With auto-resize off, columns keep the widths set here, and a table wider than the panel
        // scrolls horizontally.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        getScrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        //1、表头：来自于对象字段
        columns = new String[7];
        columns[0] = adapter.getLocalString("ISEditor_ShareRecord_Column_ShareDestname"); // 目的站点
        columns[1] = adapter.getLocalString("ISEditor_UsageRecord_Column_Event");
        columns[2] = adapter.getLocalString("ISEditor_UsageRecord_Column_Process");
        columns[3] = adapter.getLocalString("ISEditor_UsageRecord_Column_Organization");
        columns[4] = adapter.getLocalString("ISEditor_UsageRecord_Column_Time");
        columns[5] = adapter.getLocalString("ISEditor_ShareRecord_Column_ShareChannel");
        columns[6] = adapter.getLocalString("ISEditor_ShareRecord_Column_ShareFormat");
        table.setModel(new OTableModel(columns, 0));
        table.getTableHeader().setReorderingAllowed(false);

        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        OTableCellRenderer cellRenderer = new OTableCellRenderer();
        // One header renderer and one cell renderer instance are shared by all seven columns.
        for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
            table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
            table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
        }

        //2、数据
        OTableModel model = (OTableModel) table.getModel();
        List<ShareRecord> shareRecords = info.getSharerecords();
        // The snippet's own list is sorted in place, so its order changes for every holder of that
        // list.
        Collections.sort(shareRecords, new ComparatorTableData());
        dataList = new ArrayList<>();
        fetchShareRecords(shareRecords);
        for (int i = 0; i < dataList.size(); i++) {
            model.addRow(dataList.get(i));
        }
    }

    private void fetchShareRecords(List<ShareRecord> shareRecords) {

        // Despite the name this is the column count, so each row array has one slot per column.
        int rowCount = table.getTableHeader().getColumnModel().getColumnCount();
        Integer format=null;
        for (int i = 0; i < shareRecords.size(); i++) {
            Object[] rowData = new Object[rowCount];
            rowData[0] = shareRecords.get(i).getPersonname();
            rowData[1] = shareRecords.get(i).getApplyevent();
            rowData[2] = shareRecords.get(i).getApplyproc();
            rowData[3] = shareRecords.get(i).getDestorganization();
            rowData[4] = OISEditorTool.format(shareRecords.get(i).getLabeltime()); //Label time 使用的时间
            rowData[5] = shareRecords.get(i).getSharechannel();
            format = shareRecords.get(i).getShareFormat();
            if (format != null) {
                // A null format gives an empty cell, and values other than 0 or 1 leave the slot
                // null.
                if (format == 0) {
                    rowData[6] = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_DordeniaFormat"); // 专有格式文档
                } else if (format == 1) {
                    rowData[6] = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_NormalFormat"); // 常规格式文档
                }
            } else {
                rowData[6] = "";
            }

            dataList.add(rowData);
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Widths are recomputed on every resize, so leftover space follows the panel size.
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

    private void calColumnWidth() {
        OTableModel model = (OTableModel) table.getModel();

        int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");

        if (mapColumnW == null) {
            mapColumnW = new HashMap<Integer, Integer>();
        }
        int usedWidth = 0;
        int offsetW = 0;

        if (!dataList.isEmpty()) {     // 有数据
            for (int i = 0; i < model.getColumnCount(); i++) {
                // Only row 0 is measured; widths of later rows do not affect the result.
                Object text = model.getValueAt(0, i);
                // Header text is measured in the cell renderer's font, not the header's.
                int columnW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(),
                        columns[i]);

                if (text != null && !text.toString().isEmpty()) {
                    int textW = UIAdapterUtil.getInstance().getStringW(
                            ((JComponent) table.getCellRenderer(0, i)).getFont(), text.toString());

                    if (columnW > textW) {
                        textW = columnW;
                    }
                    // Example: header 60 and text 90 with space 4 give max(60, 90) + 8 = 98.
                    textW = textW + space * 2;
                    usedWidth += textW;
                    mapColumnW.put(i, textW);
                } else {     // 如果没有数据  采用表头尺寸
                    columnW = columnW + 2 * space;
                    usedWidth += columnW;
                    mapColumnW.put(i, columnW);
                }
            }
        } else {      // 没有数据
            // With no rows, each column is sized from its header text plus padding.
            for (int i = 0; i < model.getColumnCount(); i++) {
                int columnW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(),
                        columns[i]);
                columnW = columnW + 2 * space;
                usedWidth += columnW;
                mapColumnW.put(i, columnW);
            }
        }

        if (usedWidth < getWidth()) {
            // Example: panel width 700 and used width 560 give 140 / 7 = 20 extra per column;
            // integer division drops any remainder.
            offsetW = (getWidth() - usedWidth) / columns.length;
        }

        if (mapColumnW != null) {
            for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
                Integer w = mapColumnW.get(i);
                if (offsetW > 0) {
                    w = w + offsetW;
                }
                // setMinWidth also widens a narrower column to that minimum, but lowering it later
                // does not shrink the column.
                table.getTableHeader().getColumnModel().getColumn(i).setMinWidth(w);
            }
        }
    }

    /**
     * Raw comparator that casts both arguments, so the list must hold only ShareRecord objects.
     */
    class ComparatorTableData implements Comparator {
        public int compare(Object argL, Object argR) {
            ShareRecord rowDataL = (ShareRecord) argL;
            ShareRecord rowDataR = (ShareRecord) argR;

            Date labeltime1 = rowDataL.getLabeltime();
            Date labeltime2 = rowDataR.getLabeltime();

            // Sorts by label time, newest first. Records without a time come after the others.
            if (labeltime1 == null || labeltime2 == null) {
                return labeltime1 == labeltime2 ? 0 : labeltime1 == null ? 1 : -1;
            }
            // The arguments are reversed, so a later time sorts first: 2 March comes before 1
            // March.
            return labeltime2.compareTo(labeltime1);
        }

    }     // 定义比较器类比较
}
