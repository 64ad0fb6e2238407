/*
 * Builds a nine-column table of an InfoSnippet's travel records, and does all of it once, from the
 * constructor through init. The column titles come from the snippet's travel-record template,
 * keyed by field name. Each record becomes one row, and its status, update flag and two time
 * fields are turned into localized or formatted text. Rows are added newest first by walking an
 * ascending sort backwards. Once the rows exist, each column gets a minimum width from the wider
 * of its title and its row-0 value, plus padding.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.istpl.Travelrecordtpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableCellRenderer;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;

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
public class OTraceRecordPanel extends OTablePane {
    /**
     * Read once in init and used only to look up the column titles by field key.
     */
    private Travelrecordtpl travelrecordtpl;
    private UIAdapterUtil   adapter;

    /**
     * Minimum width in pixels per column index, 0 to 8; filled in init and then applied to the
     * column model.
     */
    private Map<Integer, Integer> mapColumnW;

    public OTraceRecordPanel(InfoSnippet info) {
        init(info);
    }

    /**
     * Order matters here: renderers are attached after setModel because the column model gets its
     * columns from the new model, and widths are measured after the rows are added because row 0
     * is read.
     */
    private void init(InfoSnippet info) {
        adapter = UIAdapterUtil.getInstance();

        table = this.getTable();
        this.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // With auto-resize off, columns keep their set widths instead of being squeezed to the
        // viewport, and the horizontal scroll bar appears when their total is wider than the view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getColumnModel().setColumnMargin(0);
        table.setRowMargin(0);

        travelrecordtpl = info.getIstemplate().getTravelrecordtpl();

        // The index order fixes the column order and must match the order of values in each row
        // array added below.
        String[] Columns = new String[9];
        Columns[0] = travelrecordtpl.get("articlecode").getTitle();
        Columns[1] = travelrecordtpl.get("personname").getTitle();
        Columns[2] = travelrecordtpl.get("emailbox").getTitle();
        Columns[3] = travelrecordtpl.get("archivedchannel").getTitle();
        Columns[4] = travelrecordtpl.get("archivedstatus").getTitle();
        Columns[5] = travelrecordtpl.get("updatemark").getTitle();
        Columns[6] = travelrecordtpl.get("archivedtime").getTitle();
        Columns[7] = travelrecordtpl.get("deliverytime").getTitle();
        Columns[8] = travelrecordtpl.get("deliverychannel").getTitle();

        table.setModel(new OTableModel(Columns, 0));
        table.getTableHeader().setReorderingAllowed(false);

        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        OTableCellRenderer cellRenderer = new OTableCellRenderer();

        // The same renderer instance serves every header, and another single instance serves every
        // cell.
        for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
            table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
            table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
        }

        OTableModel model = (OTableModel) table.getModel();
        List<TravelRecord> travelrecords = info.getTravelrecords();
        // The comparator sorts ascending by archived time, in place on the returned list. The loop
        // below walks it backwards so the newest record becomes row 0. A record with no archived
        // time sorts first, so it becomes one of the last rows.
        Collections.sort(travelrecords, new ComparatorTableData()); //时间倒排

        for (int i = travelrecords.size() - 1; i >= 0; i--) {
            TravelRecord travelrecord = travelrecords.get(i);
            // The status cell shows the Create label only when the status name is exactly
            // "created"; any other name gets the Receive label. A null archived or delivery time
            // stays null in its cell instead of being formatted.
            model.addRow(new Object[]{travelrecord.getArticlecode(), travelrecord.getPersonname(),
                    travelrecord.getEmailbox(), travelrecord.getArchivedchannel(),
                    travelrecord.getArchivedstatus().getName().equals("created") ? adapter.getLocalString("ISEditor_TraceRecord_Label_Create") : adapter.getLocalString("ISEditor_TraceRecord_Label_Receive"),
                    travelrecord.isUpdatemark() ? adapter.getLocalString("ISEditor_TraceRecord_Label_Updated") : adapter.getLocalString("ISEditor_TraceRecord_Label_NoUpdate"),
                    travelrecord.getArchivedtime() == null ? travelrecord.getArchivedtime() : OISEditorTool.format(travelrecord.getArchivedtime()),
                    travelrecord.getDeliverytime() == null ? travelrecord.getDeliverytime() : OISEditorTool.format(travelrecord.getDeliverytime()),
                    travelrecord.getDeliverychannel()
            });
        }
        // SPACING is added twice to each column, once for each side.
        int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        if (mapColumnW == null) {
            mapColumnW = new HashMap<>();
        }
        if (travelrecords == null || travelrecords.isEmpty()) {
            for (int i = 0; i < model.getColumnCount(); i++) {
                // The font of the row-0 renderer component is used to measure the title text.
                int columnW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(),
                        Columns[i]);
                columnW += space * 2;
                mapColumnW.put(i, columnW);
            }
        } else {
            // Only row 0, the newest record, is measured; later rows are not. Example: title 60
            // px, row-0 text 90 px, SPACING 4 gives 90 + 8 = 98 px.
            for (int i = 0; i < model.getColumnCount(); i++) {
                Object text = model.getValueAt(0, i);
                int columnW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(),
                        Columns[i]);
                // A null or empty cell counts as no text, so the title width alone decides.
                if (text == null || text.toString().isEmpty()) {

                    columnW += space * 2;

                    mapColumnW.put(i, columnW);

                } else {
                    int textW = UIAdapterUtil.getInstance().getStringW(((JComponent) table.getCellRenderer(0, i)).getFont(),
                            text.toString());
                    if (columnW > textW) {
                        textW = columnW;
                    }
                    textW += space * 2;
                    mapColumnW.put(i, textW);
                }
            }
        }

        // Raising a column's minimum also widens any column that is currently narrower than it.
        if (mapColumnW != null) {
            for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
                table.getTableHeader().getColumnModel().getColumn(i).setMinWidth(mapColumnW.get(i));
            }
        }

    }

    /**
     * Orders records by archived time, ascending. A null time sorts before any date, and two nulls
     * compare equal.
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
                // Example: null against a date returns -1, so the null record goes first; a date
                // against null returns 1.
                return labeltime1 == labeltime2 ? 0 : labeltime1 == null ? -1 : 1;
            }
        }
    }

}
