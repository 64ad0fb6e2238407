/*
 * Lays out a flat list of contact items as a read-only grid with a fixed number of columns, no
 * header and no grid lines, drawing every cell through one shared renderer. setValue fills the
 * model row by row. getNeedHeight turns the resulting row count into the pixel height the table
 * wants, using the row height and margin fixed in init.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class NoDordeniaAccountTable extends JTable {

    private UIAdapterUtil adapterUtil;
    private int columnCount;
    private DefaultTableModel model;
    private NoDordeniaAccountCellRender cellRender;
    private int rowHeight;
    private int space;
    private List<OContactItem> listData;

    public NoDordeniaAccountTable(int columnCount) {
        this.columnCount = columnCount;
        init();
    }

    private void init() {
        model = (DefaultTableModel) getModel();
        model.setColumnCount(columnCount);

        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");

        setTableHeader(null);
        setShowGrid(false);
        setBackground(adapterUtil.getGlobalColor("WHITE"));
        Font itemFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
        // Each row fits two text lines of the description font plus five spacing units.
        rowHeight = adapterUtil.getStringH(itemFont) * 2 + 5 * space;
        setRowHeight(rowHeight);

        getColumnModel().setColumnMargin(space * 2);
        setRowMargin(space * 2);
        cellRender = new NoDordeniaAccountCellRender();
        // Runs after setColumnCount, so every column created for columnCount gets the same
        // renderer instance.
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            TableColumn column = getColumnModel().getColumn(i);
            column.setCellRenderer(cellRender);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * A null list leaves the table unchanged; rows are appended, so a second call adds to the rows
     * already present.
     */
    public void setValue(List<OContactItem> list) {
        if (list == null) {
            return;
        }
        listData = list;

        // For example, 10 items with 4 columns give two full rows holding items 0-7, and a last,
        // shorter row holding items 8 and 9.
        int row = list.size() / columnCount;
        int lastRow = list.size() % columnCount;
        for (int i = 0; i < row; i++) {
            OContactItem[] rowData = new OContactItem[columnCount];
            for (int j = 0; j < columnCount; j++) {
                rowData[j] = list.get(i * columnCount + j);
            }
            model.addRow(rowData);
        }
        if (lastRow > 0) {
            OContactItem[] rowData = new OContactItem[lastRow];
            for (int j = 0; j < rowData.length; j++) {
                rowData[j] = list.get(row * columnCount + j);
            }
            model.addRow(rowData);
        }
    }

    public int getNeedHeight() {
        // With 3 rows, rowHeight 40 and margin 8 this is 3*48-8 = 136, counting a margin between
        // rows but not after the last; with no rows it is minus the margin.
        return model.getRowCount() * (rowHeight + getRowMargin()) - getRowMargin();
    }
}
