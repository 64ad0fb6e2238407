/*
 * A Swing table for the list view that keeps a second, linear selection model in step with the
 * JTable row and column selection models. Every selection path (changeSelection,
 * doChangeSelection, addSelection, selectAll, clearSelection) updates the linear model and the row
 * model together. Selection works on whole rows because only row selection is allowed. The data
 * model is given the view model at construction, and getSelectedItems uses the view model's group
 * type to pick which model list the selected rows index into. One shared renderer draws every
 * cell, and the header has its own renderer and is as tall as one row.
 */
package com.dordenia.framework.widget.basic.listView;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import sun.swing.SwingUtilities2;

public class DetailTable extends JTable {
    private DetailTablelModel model;
    private DetailTableViewModel viewModel;
    private DetailTablelHeader header;
    /**
     * Runs alongside the row selection model; both are updated with the same row indexes so they
     * hold the same rows.
     */
    private ListSelectionModel linearSelectionModel;
    private TableCellRenderer cellRenderer;
    /**
     * -1 means no row is hovered; DetailTablelCellRenderer paints the row with this index green
     * unless it is selected.
     */
    private int hoverRowIndex = -1;
    private boolean dragging = false;

    public DetailTable() {
        this(null, null);
    }

    public DetailTable(DetailTablelModel model, DetailTableViewModel viewModel) {
        // The data model is passed as the TableModel and the view model as the TableColumnModel,
        // so both are null when the no-argument constructor is used.
        super(model, viewModel);
        super.createDefaultColumnsFromModel();
        setOpaque(false);
        this.model = model;
        this.viewModel = viewModel;
        if (model != null && viewModel != null) {
            // The two models are linked only when both exist.
            model.setViewModel(viewModel);
        }
        header = new DetailTablelHeader(viewModel);
        header.setDefaultRenderer(new DetailTablelHeaderRenderer());
        setTableHeader(header);
        // 设置行高
        setRowHeight(((UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT").getSize()) * 25) / 9);
        // The header is as tall as one row; a width of 0 leaves the width to the layout.
        header.setPreferredSize(new Dimension(0, getRowHeight()));
        // 设置表格数据的单元格横竖间线是否显示
        setShowGrid(false);
        // 设置行可选中，这里要注意一下，单独设置行可选中，不设置columnSelectionAllowed,表示列不可选中
        setRowSelectionAllowed(true);
        // 设置列边距,去掉列之间的横向间距
        getColumnModel().setColumnMargin(0);
        // 如果表格高度不足以显示全部元素
        // 则将容器填充满整个视窗
        setFillsViewportHeight(true);
        // 设置行边距
        setRowMargin(0);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // This is assigned after super() returns, so any overridden method that the JTable
        // constructor calls sees it as null.
        linearSelectionModel = new DefaultListSelectionModel();
        linearSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        cellRenderer = new DetailTablelCellRenderer();
    }

    /**
     * Replaces JTable's own selection update. isCellSelected is read before anything changes so a
     * toggle knows whether to add or remove, and then the linear, row and column models are
     * updated together. Negative indexes, as from a click outside any cell, are ignored.
     */
    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        if (rowIndex < 0 || columnIndex < 0) {
            return;
        }
        boolean selected = isCellSelected(rowIndex, columnIndex);
        changeSelectionModel(linearSelectionModel, rowIndex, columnIndex, toggle, extend, selected);
        if (getAutoscrolls()) {
            Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
        }
    }

    /**
     * Runs the same steps as changeSelection as a public method that does not go through the
     * override.
     */
    public void doChangeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        if (rowIndex < 0 || columnIndex < 0) {
            return;
        }
        boolean selected = isCellSelected(rowIndex, columnIndex);
        changeSelectionModel(linearSelectionModel, rowIndex, columnIndex, toggle, extend, selected);
        if (getAutoscrolls()) {
            Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
        }
    }

    @Override
    public boolean isCellSelected(int row, int column) {
        return super.isCellSelected(row, column);
    }

    /**
     * Only the row matters, so the column index is ignored and the linear index equals the row.
     */
    public int getLinearIndex(int rowIndex, int colIndex) {
        return rowIndex;
    }

    /**
     * Applies one of four cases to the linear, row and column models alike. Extend with toggle
     * moves only the anchor. Extend alone moves the lead, which extends the range from the anchor.
     * Toggle alone removes the row if it was selected and adds it if not. Neither replaces the
     * selection with this single row and anchors there.
     */
    private void changeSelectionModel(ListSelectionModel sm, int rowIndex, int colIndex, boolean toggle, boolean extend,
            boolean selected) {
        ListSelectionModel rsm = getSelectionModel();
        ListSelectionModel csm = getColumnModel().getSelectionModel();
        if (extend) {
            if (toggle) {
                sm.setAnchorSelectionIndex(rowIndex);
                rsm.setAnchorSelectionIndex(rowIndex);
                csm.setAnchorSelectionIndex(colIndex);
            } else {
                sm.setLeadSelectionIndex(rowIndex);
                rsm.setLeadSelectionIndex(rowIndex);
                csm.setLeadSelectionIndex(colIndex);
            }
        } else {
            if (toggle) {
                if (selected) {
                    sm.removeSelectionInterval(rowIndex, rowIndex);
                    rsm.removeSelectionInterval(rowIndex, rowIndex);
                    csm.removeSelectionInterval(colIndex, colIndex);
                } else {
                    sm.addSelectionInterval(rowIndex, rowIndex);
                    rsm.addSelectionInterval(rowIndex, rowIndex);
                    csm.addSelectionInterval(colIndex, colIndex);
                }
            } else {
                sm.setSelectionInterval(rowIndex, rowIndex);
                rsm.setSelectionInterval(rowIndex, rowIndex);
                csm.setSelectionInterval(colIndex, colIndex);
                sm.setAnchorSelectionIndex(rowIndex);
                rsm.setAnchorSelectionIndex(rowIndex);
                csm.setAnchorSelectionIndex(colIndex);
            }
        }
    }

    /**
     * Maps each selected view row through the row sorter to a model index and reads that position
     * in the list that matches the view's grouping mode, so a sorted table still returns the right
     * items. Null entries are skipped, and items come in ascending view-row order.
     */
    public List<DetailTableData> getSelectedItems() {
        List<DetailTableData> items = new ArrayList<DetailTableData>();
        List<DetailTableData> dataList = null;
        if (viewModel.getViewGroupType() == IListView.GROUP_NONE) {
            dataList = model.getTableDatas();
        } else if (viewModel.getViewGroupType() == IListView.GROUP_SIMPLE) {
            dataList = model.getSimpleGroupDatas();
        } else if (viewModel.getViewGroupType() == IListView.GROUP_STANDARD) {
            dataList = model.getStandardGroupDatas();
        }

        int[] rows = getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = convertRowIndexToModel(rows[i]);
            DetailTableData item = dataList.get(row);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Scans every cell and selects the rows whose item id is in dataIds; the earlier selection is
     * kept because addSelection only adds. A leaf item (non-null, empty sub-list) is matched by
     * getId and selects its row at column 0. An item with a non-empty sub-list is matched by the
     * value under "current" in its data map. Items with a null sub-list are never matched.
     */
    public void setSelectedItems(List<String> dataIds) {
        int[] rows = new int[getRowCount()];

        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }
        int[] columns = new int[getColumnCount()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = i;
        }

        for (int i = 0; i < columns.length; i++) {
            for (int j = 0; j < rows.length; j++) {
                int row = rows[j];
                int column = columns[i];
                DetailTableData item = (DetailTableData)getValueAt(row, column);
                if (item != null) {
                    if (item.getSubList() != null && item.getSubList().isEmpty()) {
                        for (String id : dataIds) {
                            if (id.equals(item.getId())) {
                                addSelection(row, 0);
                            }
                        }
                    } else if (item.getSubList() != null && !item.getSubList().isEmpty()) {
                        // Stays empty when the map has no "current" entry, and the isEmpty test
                        // below then skips the item.
                        String itemid = "";
                        if (item.getDataMap().containsKey("current")) {
                            itemid = item.get("current").toString();
                        }
                        if (!itemid.isEmpty()) {
                            for (String id : dataIds) {
                                if (id.equals(itemid)) {
                                    addSelection(row, column);
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Adds one row to both row models while keeping their leads and anchors as they were. All
     * columns are then selected so the whole row shows as selected.
     */
    public void addSelection(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || columnIndex < 0) {
            return;
        }

        // Row check
        ListSelectionModel selModel = getSelectionModel();
        // Both models are marked as adjusting so listeners can treat the add and the lead/anchor
        // restore as one change once adjusting goes back to false.
        selModel.setValueIsAdjusting(true);
        linearSelectionModel.setValueIsAdjusting(true);
        // getAdjustedIndex turns saved indexes past the last row into -1.
        int oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), true);
        int oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), true);
        int oldLinearLead = getAdjustedIndex(linearSelectionModel.getLeadSelectionIndex(), true);
        int oldLinearAnchor = getAdjustedIndex(linearSelectionModel.getAnchorSelectionIndex(), true);
        addRowSelectionInterval(rowIndex, rowIndex);
        linearSelectionModel.addSelectionInterval(rowIndex, rowIndex);
        // addRowSelectionInterval moves the lead and anchor to the new row; these calls put back
        // the saved ones without changing which rows are selected.
        SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);
        SwingUtilities2.setLeadAnchorWithoutSelection(linearSelectionModel, oldLinearLead, oldLinearAnchor);
        linearSelectionModel.setValueIsAdjusting(false);
        selModel.setValueIsAdjusting(false);

        // Column check
        selModel = viewModel.getSelectionModel();
        selModel.setValueIsAdjusting(true);
        oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), false);
        oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), false);

        // Skipped for a table with no columns, where the interval 0..-1 would be rejected.
        if (getColumnCount() > 0) {
            setColumnSelectionInterval(0, getColumnCount() - 1);
        }
        SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);
        selModel.setValueIsAdjusting(false);

        if (getAutoscrolls()) {
            Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
        }
        repaint();
    }

    /**
     * Selects every row in both row models and every column, and keeps each model's lead and
     * anchor where they were. Any open editor is removed first. An empty table is left alone, so
     * the intervals below are never 0..-1.
     */
    @Override
    public void selectAll() {
        if (isEditing()) {
            removeEditor();
        }
        if (getRowCount() <= 0 || getColumnCount() <= 0) {
            return;
        }

        // Row check
        ListSelectionModel selModel = linearSelectionModel;
        ListSelectionModel rowModel = getSelectionModel();
        selModel.setValueIsAdjusting(true);
        rowModel.setValueIsAdjusting(true);
        int oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), true);
        int oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), true);
        int oldRowLead = getAdjustedIndex(rowModel.getLeadSelectionIndex(), true);
        int oldRowAnchor = getAdjustedIndex(rowModel.getAnchorSelectionIndex(), true);

        setRowSelectionInterval(0, getRowCount() - 1);
        selModel.setSelectionInterval(0, getRowCount() - 1);

        SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);
        SwingUtilities2.setLeadAnchorWithoutSelection(rowModel, oldRowLead, oldRowAnchor);
        selModel.setValueIsAdjusting(false);
        rowModel.setValueIsAdjusting(false);

        // Column check
        selModel = viewModel.getSelectionModel();
        selModel.setValueIsAdjusting(true);
        oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), false);
        oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), false);

        setColumnSelectionInterval(0, getColumnCount() - 1);

        SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);
        selModel.setValueIsAdjusting(false);

        repaint();
    }

    /**
     * Turns an index that no longer fits the current row or column count into -1. With 8 rows, a
     * saved lead of 10 becomes -1, a lead of 3 stays 3, and -1 stays -1.
     */
    private int getAdjustedIndex(int index, boolean row) {
        int compare = row ? getRowCount() : getColumnCount();
        return index < compare ? index : -1;
    }

    /**
     * Clears the linear model too, so it does not keep rows the JTable no longer shows as
     * selected.
     */
    @Override
    public void clearSelection() {
        super.clearSelection();
        // Covers calls made before the constructor assigns the field.
        if (linearSelectionModel != null) {
            linearSelectionModel.clearSelection();
        }

    }

    /**
     * Every non-null column class gets the same shared renderer, so DetailTablelCellRenderer draws
     * all cells unless setCellRenderer swaps it; a null class returns null.
     */
    @Override
    public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
        if (columnClass == null) {
            return null;
        } else {
            return cellRenderer;
        }
    }

    public JTableHeader getDefaultTableHeader() {
        return header;
    }

    public DetailTablelModel getDataModel() {
        return model;
    }

    public void setDataModel(DetailTablelModel model) {
        this.model = model;
    }

    public DetailTableViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(DetailTableViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public ListSelectionModel getLinearSelectionModel() {
        return linearSelectionModel;
    }

    public void setLinearSelectionModel(ListSelectionModel linearSelectionModel) {
        this.linearSelectionModel = linearSelectionModel;
    }

    public TableCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    public void setCellRenderer(TableCellRenderer cellRenderer) {
        this.cellRenderer = cellRenderer;
    }

    public int getHoverRowIndex() {
        return hoverRowIndex;
    }

    public void setHoverRowIndex(int hoverRowIndex) {
        this.hoverRowIndex = hoverRowIndex;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

}
