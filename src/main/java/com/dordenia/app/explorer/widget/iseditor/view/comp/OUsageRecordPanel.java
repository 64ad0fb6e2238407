/*
 * Shows an InfoSnippet's usage records in a seven-column table, newest first, with column widths
 * that follow the panel's size. init sorts the records in place by descending label time,
 * fetchUseRecords turns each record into an Object[] of display values kept in dataList, and those
 * arrays become the model's rows. The panel listens to its own component events. On each resize,
 * calColumnWidth measures each column from its title and its row-0 value, then shares any leftover
 * panel width equally across the columns. Auto-resize is off, so a horizontal scroll bar appears
 * when the columns are wider than the view.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UseRecord;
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
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

@Deprecated
public class OUsageRecordPanel extends OTablePane implements ComponentListener {
    private UIAdapterUtil                     adapter;

    /**
     * Kept as a field because calColumnWidth measures the titles on every resize; its length is
     * also the divisor for the leftover width.
     */
    private String[]                          Columns;

    /**
     * Row arrays in display order. calColumnWidth only checks whether it is empty; the measured
     * text is read back from the model.
     */
    private List<Object[]>                    dataList;

    /**
     * Base minimum width per column, before the leftover share is added; created on first use and
     * overwritten on every resize.
     */
    private Map<Integer, Integer>             mapColumnW;

    public OUsageRecordPanel(InfoSnippet info) {
        init(info);
        // The listener is registered after init, so a resize event never finds Columns or dataList
        // unset.
        this.addComponentListener(this);

    }

    private void init(InfoSnippet info) {
        adapter = UIAdapterUtil.getInstance();

        table = this.getTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        Columns = new String[7];
        Columns[0] = adapter.getLocalString("ISEditor_UsageRecord_Column_Syscall");
        Columns[1] = adapter.getLocalString("ISEditor_UsageRecord_Column_Personname");
        Columns[2] = adapter.getLocalString("ISEditor_UsageRecord_Column_Event");
        Columns[3] = adapter.getLocalString("ISEditor_UsageRecord_Column_Process");
        Columns[4] = adapter.getLocalString("ISEditor_UsageRecord_Column_Organization");
        Columns[5] = adapter.getLocalString("ISEditor_UsageRecord_Column_Time");
        Columns[6] = adapter.getLocalString("ISEditor_UsageRecord_Column_UseFormat");

        table.setModel(new OTableModel(Columns, 0));
        table.getTableHeader().setReorderingAllowed(false);

        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        OTableCellRenderer cellRenderer = new OTableCellRenderer();

        for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
            table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
            table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);

        }

        OTableModel model = (OTableModel) table.getModel();
        List<UseRecord> userecords = info.getUserecords();
        // The returned list itself is reordered, newest first.
        Collections.sort(userecords, new ComparatorTableData()); //时间倒排

        dataList = new ArrayList<>();
        fetchUseRecords(userecords);

        for (int i = 0; i < dataList.size(); i++) {
            model.addRow(dataList.get(i));
        }

    }

    /**
     * Builds one array per record in list order, so it must run after the sort. Each array's
     * length is the column count, seven.
     */
    private void fetchUseRecords(List<UseRecord> userecords) {
        int rowdataLen = table.getTableHeader().getColumnModel().getColumnCount();
        SysCallType syscallType = null;
        Integer useformat = null;

        for (int i = 0; i < userecords.size(); i++) {

            Object[] rowdata = new Object[rowdataLen];

            syscallType = userecords.get(i).getSyscall();

            // A missing syscall becomes an empty string, which the width pass treats as having no
            // text.
            if (syscallType != null) {
                rowdata[0] = syscallType.getType();
            } else {
                rowdata[0] = "";
            }

            rowdata[1] = userecords.get(i).getDestpersonname();
            rowdata[2] = userecords.get(i).getApplyevent();
            rowdata[3] = userecords.get(i).getApplyproc();
            rowdata[4] = userecords.get(i).getDestorganization();
            rowdata[5] = OISEditorTool.format(userecords.get(i).getLabeltime());

            useformat = userecords.get(i).getUseFormat();
            // 0 and 1 map to localized format names. Any other non-null value leaves the cell
            // null, and a null value becomes an empty string.
            if (useformat != null) {
                if (useformat == 0) {
                    rowdata[6] = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_DordeniaFormat");
                } else if (useformat == 1) {
                    rowdata[6] = adapter.getLocalString("ISEditor_UsageRecord_ColumnValue_NormalFormat");
                }
            } else {
                rowdata[6] = "";
            }

            dataList.add(rowdata);
        }
    }

    /**
     * Orders records by label time, descending, by comparing labeltime2 to labeltime1. Example:
     * 09:00 against 10:00 returns a positive value, so 10:00 sorts first.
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

    /**
     * Every size change recomputes the widths, so the extra share tracks the current panel width.
     */
    public void componentResized(ComponentEvent e) {
        calColumnWidth();
    }

    public void componentMoved(ComponentEvent e) {

    }

    public void componentShown(ComponentEvent e) {

    }

    public void componentHidden(ComponentEvent e) {

    }

    /**
     * Base width per column is the larger of the title width and the row-0 text width, plus 2 ×
     * SPACING. usewidth sums these base widths.
     */
    private void calColumnWidth() {
        OTableModel model = (OTableModel) table.getModel();
        int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        if (mapColumnW == null) {
            mapColumnW = new HashMap<>();
        }

        int usewidth = 0;
        int offsetW = 0;

        // Only row 0 is measured. With no rows, the titles alone set the widths.
        if (!dataList.isEmpty()) {
            for (int i = 0; i < model.getColumnCount(); i++) {
                Object text = model.getValueAt(0, i);
                //记录列名的宽度
                int columnW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(),
                        Columns[i]);
                if (text == null || text.toString().isEmpty()) {

                    columnW += space * 2;
                    usewidth += columnW;
                    mapColumnW.put(i, columnW);

                } else {
                    int textW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(),
                            text.toString());
                    if (columnW > textW) {
                        textW = columnW;
                    }
                    textW += space * 2;
                    usewidth += textW;
                    mapColumnW.put(i, textW);
                }
            }
        } else {
            for (int i = 0; i < model.getColumnCount(); i++) {
                int columnW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(),
                        Columns[i]);
                columnW += space * 2;
                usewidth += columnW;
                mapColumnW.put(i, columnW);
            }
        }

        // Example: panel 700 px and column total 563 px give (700 − 563) / 7 = 19 px extra for
        // each column; the 4 px remainder is dropped by the integer division. If the columns
        // already fill the width, offsetW stays 0.
        if (usewidth < this.getWidth()) {
            offsetW = (this.getWidth() - usewidth) / (Columns.length);
        }
        if (mapColumnW != null) {
            Integer w = null;
            for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {

                w = mapColumnW.get(i);
                if (offsetW > 0) {
                    w += offsetW;
                }
                // Because the base is recomputed on each call, shrinking the panel lowers the
                // minimums again.
                table.getTableHeader().getColumnModel().getColumn(i).setMinWidth(w);
            }
        }

    }

}
