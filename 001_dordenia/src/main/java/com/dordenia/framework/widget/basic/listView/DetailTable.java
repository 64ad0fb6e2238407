/*
 * Provides a JTable over DetailTablelModel and DetailTableViewModel. It keeps an extra row
 * selection model, linearSelectionModel, in step with the table's own row and column selection.
 * changeSelection, addSelection, selectAll and clearSelection each update both models.
 * getSelectedItems maps the selected view rows back to the data list that matches the view's group
 * type. setSelectedItems scans every cell and selects the rows whose data id is in a given list. A
 * single cell renderer is returned for every non-null column class.
 */
package com.dordenia.framework.widget.basic.listView;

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

/**
 * <p>Title : DetailTable </p> 
 * <p>Description : 层级列表控件view </p> 
 */

public class DetailTable extends JTable {

    private DetailTablelModel model;
    private DetailTableViewModel viewModel;
    private DetailTablelHeader header;
    /**
     * Kept in step with the table's row selection only by the methods of this class. The setter
     * replaces it without copying the current selection.
     */
    private ListSelectionModel linearSelectionModel;//行选择模型
    private TableCellRenderer cellRenderer;
    /**
     * −1 means no row; it is only stored and read here.
     */
    private int hoverRowIndex = -1; //鼠标悬浮的行号

    public DetailTable() {
        this(null, null);
    }

    public DetailTable(DetailTablelModel model, DetailTableViewModel viewModel) {
        // The view model is passed as the column model, and columns are then built from the table
        // model.
        super(model, viewModel);
        super.createDefaultColumnsFromModel();
        this.setOpaque(false);
        this.model = model;
        this.viewModel = viewModel;
        // The two models are linked only when both are given; the no-argument constructor passes
        // nulls.
        if (model != null && viewModel != null) {
            model.setViewModel(viewModel);
        }

        header = new DetailTablelHeader(viewModel);
        header.setDefaultRenderer(new DetailTablelHeaderRenderer());
        this.setTableHeader(header);

        this.setRowHeight(50);
        // Fixes the header height to match the 50 px rows, while the columns decide its width.
        header.setPreferredSize(new Dimension(0, 50));

        this.setShowGrid(false);
        this.setRowSelectionAllowed(true);
        this.getColumnModel().setColumnMargin(0);
        this.setFillsViewportHeight(true);
        this.setRowMargin(0);

        this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);//设置选择模式
        linearSelectionModel = new DefaultListSelectionModel(); //初始化ListSelectionModel对象
        linearSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        //单元格渲染器
        cellRenderer = new DetailTablelCellRenderer();

    }

    /*（非 Javadoc）
     * <p>Title: changeSelection</p>
     * <p>Description: </p>
     * @param rowIndex
     * @param columnIndex
     * @param toggle
     * @param extend
     * @see javax.swing.JTable#changeSelection(int, int, boolean, boolean)
     */
    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        // Negative indices, such as for a click outside any row, leave the selection unchanged.
        if (rowIndex < 0 || columnIndex < 0) {
            return;
        }
        // Read before any change so that a toggle knows whether to add or remove.
        boolean selected = this.isCellSelected(rowIndex, columnIndex);
        changeSelectionModel(linearSelectionModel, rowIndex, columnIndex, toggle, extend, selected);
        //如果允许自动滚动则滚动使该单元格可见
        if (getAutoscrolls()) {
            Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
        }
    }

    /*（非 Javadoc）
     * <p>Title: isCellSelected</p>
     * <p>Description: 检查某个单元是否被选中 </p>
     * @param row
     * @param column
     * @return
     * @see javax.swing.JTable#isCellSelected(int, int)
     */
    @Override
    public boolean isCellSelected(int row, int column) {
        return super.isCellSelected(row, column);
    }

    /**
     * Sets the anchor, lead and selection state for the specified cell in the
     * given model and in this table's row and column selection models.
     * Normal (i.e. neither ctrl nor shift) selection is the default.
     *
     * @param rowIndex The row of the cell to update.
     * @param colIndex Column of cell to update
     * @param selected Whether the specified cell is currently selected
     */
    private void changeSelectionModel(ListSelectionModel sm, int rowIndex, int colIndex, boolean toggle, boolean extend, boolean selected) {

        // The linear model and the table's row model get the row index, and the column model gets
        // the column index, each changed the same way.
        ListSelectionModel rsm = getSelectionModel();

        ListSelectionModel csm = getColumnModel().getSelectionModel();

        if (extend) {
            if (toggle) {  // Toggle and Extend
                // Toggle with extend only moves the anchor and keeps the selection.
                sm.setAnchorSelectionIndex(rowIndex);
                rsm.setAnchorSelectionIndex(rowIndex);
                csm.setAnchorSelectionIndex(colIndex);
            } else {   // Extend, !Toggle
                // Extend alone moves the lead; a DefaultListSelectionModel then reselects the
                // range from the anchor to the new lead.
                sm.setLeadSelectionIndex(rowIndex);
                rsm.setLeadSelectionIndex(rowIndex);
                csm.setLeadSelectionIndex(colIndex);
            }
        } else {
            if (toggle) { // Toggle, !Extend
                // Toggle alone flips just this row and column.
                if (selected) {
                    sm.removeSelectionInterval(rowIndex, rowIndex);
                    rsm.removeSelectionInterval(rowIndex, rowIndex);
                    csm.removeSelectionInterval(colIndex, colIndex);
                } else {
                    sm.addSelectionInterval(rowIndex, rowIndex);
                    rsm.addSelectionInterval(rowIndex, rowIndex);
                    csm.addSelectionInterval(colIndex, colIndex);
                }
            } else {  // !Toggle, !Extend
                // A plain click replaces the selection with this one cell and moves the anchor to
                // it.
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
     * <p>Title : getSelectedItems </p> 
     * <p>Description : 获取选中项显示的数据 </p>
     * @return
     */
    public List<DetailTableData> getSelectedItems() {
        List<DetailTableData> items = new ArrayList<DetailTableData>();
        DetailTableData item = null;

        List<DetailTableData> datas = null;
        // Group type 100 reads the table data list, 102 the simple group list and 101 the standard
        // group list. The selected model rows index into the chosen list.
        if (viewModel.getViewGroupType() == 100) {
            datas = model.getTableDatas();
        } else if (viewModel.getViewGroupType() == 102) {
            datas = model.getSimpleGroupDatas();
        } else if (viewModel.getViewGroupType() == 101) {
            datas = model.getStandardGroupDatas();
        }

        int[] rows = this.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // Maps a view row to a model row so that sorting does not misalign them. For example,
            // with three rows sorted in reverse, view row 0 is model row 2.
            int row = this.convertRowIndexToModel(rows[i]);
            item = datas.get(row);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public void setSelectedItems(List<String> dataIds) {

        // Every cell is visited, and getValueAt must return a DetailTableData or null.
        int[] rows = new int[this.getRowCount()];//所有的行
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
        }
        int[] columns = new int[this.getColumnCount()];//所有的列
        for (int i = 0; i < columns.length; i++) {
            columns[i] = i;
        }

        for (int i = 0; i < columns.length; i++) {
            for (int j = 0; j < rows.length; j++) {
                int row = rows[j];
                int column = columns[i];
                DetailTableData item = (DetailTableData) this.getValueAt(row, column);
                if (item != null) {
                    // An item with an empty, non-null sub-list is matched by its own id, and its
                    // row is selected from column 0.
                    if (item.getSubList() != null && item.getSubList().isEmpty()) {//选择已展开的项
                        for (String id : dataIds) {
                            if (id.equals(item.getId())) {
                                addSelection(row, 0);

                            }
                        }
                    } else if (item.getSubList() != null && !item.getSubList().isEmpty()) {//选择已折叠的项
                        // An item with sub-items is matched by its "current" entry; an item
                        // without that entry is never selected.
                        String itemid = "";
                        if (item.getDataMap().containsKey("current")) {//如果是折叠项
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
     * Adds one row to both row models without clearing earlier rows, then selects every column.
     * The old lead and anchor are saved and restored, so adding a row does not move them. The
     * adjusting flag brackets each group of changes.
     */
    public void addSelection(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || columnIndex < 0) {
            return;
        }
        ListSelectionModel selModel;
        int oldLead;
        int oldAnchor;

        selModel = getSelectionModel();
        selModel.setValueIsAdjusting(true);
        linearSelectionModel.setValueIsAdjusting(true);
        // Indices past the current row count become −1 before they are restored.
        oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), true);
        oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), true);
        int oldLinearLead = getAdjustedIndex(linearSelectionModel.getLeadSelectionIndex(), true);
        int oldLinearAnchor = getAdjustedIndex(linearSelectionModel.getAnchorSelectionIndex(), true);
        addRowSelectionInterval(rowIndex, rowIndex);
        linearSelectionModel.addSelectionInterval(rowIndex, rowIndex);
        SwingUtilities2.setLeadAnchorWithoutSelection(
                selModel, oldLead, oldAnchor);
        SwingUtilities2.setLeadAnchorWithoutSelection(
                linearSelectionModel, oldLinearLead, oldLinearAnchor);
        linearSelectionModel.setValueIsAdjusting(false);
        selModel.setValueIsAdjusting(false);

        // The view model's selection model is the column selection, which is set to cover all
        // columns.
        selModel = viewModel.getSelectionModel();
        selModel.setValueIsAdjusting(true);
        oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), false);
        oldAnchor = getAdjustedIndex(
                selModel.getAnchorSelectionIndex(), false);
        if (getColumnCount() > 0) {
            setColumnSelectionInterval(0, getColumnCount() - 1);
        }
        SwingUtilities2.setLeadAnchorWithoutSelection(
                selModel, oldLead, oldAnchor);
        selModel.setValueIsAdjusting(false);

        if (getAutoscrolls()) {
            Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
        }
        repaint();

    }

    @Override
    public void selectAll() {
        // If I'm currently editing, then I should stop editing
        if (isEditing()) {
            removeEditor();
        }
        ListSelectionModel selModel;
        int oldLead;
        int oldAnchor;

        // Does nothing on an empty table.
        if (getRowCount() > 0 && getColumnCount() > 0) {
            selModel = linearSelectionModel;
            selModel.setValueIsAdjusting(true);
            oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), true);
            oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), true);
            // The first call sets the table's own row model and the second sets the linear model,
            // both to every row.
            this.setRowSelectionInterval(0, this.getRowCount() - 1);
            selModel.setSelectionInterval(0, this.getRowCount() - 1);
            SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);
            selModel.setValueIsAdjusting(false);

            selModel = viewModel.getSelectionModel();
            selModel.setValueIsAdjusting(true);
            oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), false);
            oldAnchor = getAdjustedIndex(
                    selModel.getAnchorSelectionIndex(), false);
            setColumnSelectionInterval(0, getColumnCount() - 1);
            SwingUtilities2.setLeadAnchorWithoutSelection(
                    selModel, oldLead, oldAnchor);
            selModel.setValueIsAdjusting(false);

            repaint();
        }
    }

    /**
     * Returns −1 for an index at or past the count. For example, lead 7 in a 5-row table gives −1,
     * so a row that no longer exists is not restored.
     */
    private int getAdjustedIndex(int index, boolean row) {
        int compare = row ? getRowCount() : getColumnCount();
        return index < compare ? index : -1;
    }

    /*（非 Javadoc）
     * <p>Title: clearSelection</p>
     * <p>Description: 清空选中项</p>
     * @see javax.swing.JTable#clearSelection()
     */
    @Override
    public void clearSelection() {
        super.clearSelection();
        // The field is assigned only after the JTable constructor returns, so a call made during
        // construction sees null.
        if (linearSelectionModel != null) {
            linearSelectionModel.clearSelection();
        }
    }

    /*（非 Javadoc）
     * <p>Title: getDefaultRenderer</p>
     * <p>Description: </p>
     * @param columnClass
     * @return
     * @see javax.swing.JTable#getDefaultRenderer(java.lang.Class)
     */
    @Override
    public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
        // A null class gets no renderer; every other class gets the same renderer.
        if (columnClass == null) {
            return null;
        } else {
            return cellRenderer;
        }
    }

    /**
     * <p>Title : getDefaultTableHeader </p> 
     * <p>Description : </p>
     * @return
     */
    public JTableHeader getDefaultTableHeader() {
        return header;
    }

    /**
     * @return the model
     */
    public DetailTablelModel getDataModel() {
        return model;
    }

    /**
     * @param model the model to set
     */
    public void setDataModel(DetailTablelModel model) {
        // Replaces only this field, which getSelectedItems reads; the JTable's own model is left
        // as it is.
        this.model = model;
    }

    /**
     * @return the viewModel
     */
    public DetailTableViewModel getViewModel() {
        return viewModel;
    }

    /**
     * @param viewModel the viewModel to set
     */
    public void setViewModel(DetailTableViewModel viewModel) {
        // Replaces only this field, which getSelectedItems and addSelection read.
        this.viewModel = viewModel;
    }

    /**
     * 
     * @return the linearSelectionModel
     */
    public ListSelectionModel getLinearSelectionModel() {
        return linearSelectionModel;
    }

    /**
     * 	
     * @param linearSelectionModel the linearSelectionModel to set
     */
    public void setLinearSelectionModel(ListSelectionModel linearSelectionModel) {
        this.linearSelectionModel = linearSelectionModel;
    }

    /**
     * @return the cellRenderer
     */
    public TableCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    /**
     * @param cellRenderer the cellRenderer to set
     */
    public void setCellRenderer(TableCellRenderer cellRenderer) {
        // Changes what getDefaultRenderer returns.
        this.cellRenderer = cellRenderer;
    }

    /**
     * @return the hoverRowIndex
     */
    public int getHoverRowIndex() {
        return hoverRowIndex;
    }

    /**
     * @param hoverRowIndex the hoverRowIndex to set
     */
    public void setHoverRowIndex(int hoverRowIndex) {
        this.hoverRowIndex = hoverRowIndex;
    }

}
