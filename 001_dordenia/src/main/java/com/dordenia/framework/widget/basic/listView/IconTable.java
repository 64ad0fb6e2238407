/*
 * Lays out a flat list of IconTableData items as a grid and keeps its own selection over them.
 * Each cell (row, column) maps to the linear index columnCount * row + column. A separate linear
 * selection model records which indices are selected, and the row and column selection models
 * inherited from JTable are updated alongside it. Cell values come from the data model, and are
 * routed through the sorter's view-to-model cell array whenever that array is non-empty. On each
 * resize the view model receives the table width, the columns are rebuilt, and row heights are
 * measured again from the cells.
 */
package com.dordenia.framework.widget.basic.listView;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

import sun.swing.SwingUtilities2;

/**
 * Listens to its own component events, registered in the constructor, so that a resize rebuilds
 * columns and row heights.
 */
public class IconTable extends JTable implements ComponentListener {

    /**
     * Source of cell values and of the item count (getDataSize) that bounds every selectable
     * linear index.
     */
    private IconTablelModel model; // tablemodel数据

    /**
     * Also handed to JTable as the column model, so column layout and renderer choice come from
     * the same object.
     */
    private IconTableViewModel viewModel; // iconTableviewmodel

    /**
     * Selection by linear index; isCellSelected reads only this model, so the row and column
     * models do not decide which cells count as selected.
     */
    private ListSelectionModel linearSelectionModel;

    /**
     * While true, changeSelection does nothing; doChangeSelection ignores this flag.
     */
    private boolean dragging = false; // 鼠标是否拖动

    /**
     * The hover and pressed indices start at -1; this class only stores them through the accessors
     * below.
     */
    private int hoverRowIndex = -1; // 鼠标悬停的行号

    private int hoverColumnIndex = -1; // 鼠标悬停的列号

    private int pressedRowIndex = -1; // 鼠标按下的行号

    private int pressedColumnIndex = -1; // 鼠标按下的列号

    /**
     * When its view-to-model array is non-empty, getValueAt reads cells through it instead of
     * asking the data model by row and column.
     */
    private IconTablelSorter sorter; 

    public IconTable() {
        this(null, null);
    }

    public IconTable(IconTablelModel model, IconTableViewModel viewModel) {
        // The view model goes in as the JTable column model.
        super(model, viewModel);
        // Builds the columns from the data model straight away, using the JTable implementation.
        super.createDefaultColumnsFromModel();
        setOpaque(false);
        this.model = model;
        this.viewModel = viewModel;
        if (model != null && viewModel != null) {
            // Links the data model to the view model, but only when both are given.
            model.setViewModel(viewModel);
        }

        // The sorter wraps the same data model and is built even when that model is null.
        sorter = new IconTablelSorter(model);
        setFillsViewportHeight(true);
        // A row margin of 10 pixels separates the icon rows, and the grid lines are hidden.
        setRowMargin(10);
        setShowGrid(false);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Cell selection makes JTable ask isCellSelected for each cell, and that method is
        // overridden to read the linear model.
        setCellSelectionEnabled(true);
        linearSelectionModel = new DefaultListSelectionModel();
        linearSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Registering itself means componentResized recomputes the layout every time the table is
        // resized.
        addComponentListener(this);
    }

    /**
     * Called by JTable's mouse and keyboard handling. It skips negative indices and any call made
     * while dragging. It then updates the selection with inner set to true, so a call made while
     * the pointer is not inside the target cell's rectangle changes nothing.
     */
    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {

        if (rowIndex < 0 || columnIndex < 0 || dragging) {
            return;
        }

        // 获取当前鼠标的listSelectionModel
        boolean selected = isCellSelected(rowIndex, columnIndex);
        // The selected flag is read before the change so that the toggle branch knows whether to
        // add or remove the cell.
        changeSelectionModel(linearSelectionModel, rowIndex, columnIndex, toggle, extend, selected, true);

        // Scrolls the affected cell into view when autoscrolls is on.
        if (getAutoscrolls()) {
            Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
        }
    }

    /**
     * Same steps as changeSelection, but it ignores the dragging flag and passes inner false, so
     * the pointer position is not checked.
     */
    public void doChangeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {

        if (rowIndex < 0 || columnIndex < 0) {
            return;
        }

        boolean selected = isCellSelected(rowIndex, columnIndex);
        changeSelectionModel(linearSelectionModel, rowIndex, columnIndex, toggle, extend, selected, false);

        if (getAutoscrolls()) {
            Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
        }
    }

    @Override
    public boolean isCellSelected(int row, int column) {
        // Example: with 4 columns, cell (2, 1) is linear index 9, so the cell counts as selected
        // only if index 9 is set in the linear model.
        return linearSelectionModel.isSelectedIndex(getLinearIndex(row, column));
    }

    /**
     * 
     * @Title: getLinearIndex
     * @Description: 获取线性索引
     * @tags @param rowIndex
     * @tags @param colIndex
     * @return int 返回类型
     */
    public int getLinearIndex(int rowIndex, int colIndex) {
        // Row-major order: with 5 columns, (1, 3) gives 5 * 1 + 3 = 8. Negative or out-of-range
        // inputs are not checked here.
        return getColumnCount() * rowIndex + colIndex;
    }

    /**
     * Applies a JTable-style selection change to three models at once: the given linear model by
     * linear index, and the table's row and column models by row and column. It exits early, in
     * this order, when the pointer is outside the cell (checked only when inner is set), when the
     * cell is FUNCTION type, or when the linear index is past the item count.
     */
    private void changeSelectionModel(
            ListSelectionModel sm, int rowIndex, int colIndex, boolean toggle, boolean extend, boolean selected,
            boolean inner) {

        if (isInSpace(rowIndex, colIndex) && inner) {
            return;
        }

        // 功能单元格不可选中
        if (isFunctionType(rowIndex, colIndex)) {
            return;
        }

        // Cells after the last item stay unselectable. Example: 7 items in 3 columns put cell (2,
        // 1) at index 3 * 2 + 1 = 7, which is not below 7, so it is rejected.
        int linearIndex = getLinearIndex(rowIndex, colIndex);
        int size = model.getDataSize();

        if (linearIndex >= size) {
            return;
        }

        ListSelectionModel rsm = getSelectionModel();
        ListSelectionModel csm = getColumnModel().getSelectionModel();

        // Extend with toggle moves only the anchor; extend without toggle moves the lead, each in
        // all three models.
        if (extend) {
            if (toggle) {
                sm.setAnchorSelectionIndex(linearIndex);
                rsm.setAnchorSelectionIndex(rowIndex);
                csm.setAnchorSelectionIndex(colIndex);
            } else {
                sm.setLeadSelectionIndex(linearIndex);
                rsm.setLeadSelectionIndex(rowIndex);
                csm.setLeadSelectionIndex(colIndex);
            }
        } else {
            if (toggle) {
                // Toggle without extend flips just this cell, using the selected flag captured by
                // the caller.
                if (selected) {
                    sm.removeSelectionInterval(linearIndex, linearIndex);
                    rsm.removeSelectionInterval(rowIndex, rowIndex);
                    csm.removeSelectionInterval(colIndex, colIndex);
                } else {
                    sm.addSelectionInterval(linearIndex, linearIndex);
                    rsm.addSelectionInterval(rowIndex, rowIndex);
                    csm.addSelectionInterval(colIndex, colIndex);
                }
            } else {
                // A plain change makes this cell the only selection and sets the anchor to it for
                // later extend calls.
                sm.setSelectionInterval(linearIndex, linearIndex);
                rsm.setSelectionInterval(rowIndex, rowIndex);
                csm.setSelectionInterval(colIndex, colIndex);
                sm.setAnchorSelectionIndex(linearIndex);
                rsm.setAnchorSelectionIndex(rowIndex);
                csm.setAnchorSelectionIndex(colIndex);
            }
        }
    }


    @Override
    public void clearSelection() {
        // Also clears the linear model, so that isCellSelected reports nothing selected; that step
        // is skipped while the linear model is null.
        super.clearSelection();
        if (linearSelectionModel != null) {
            linearSelectionModel.clearSelection();
        }
    }

    /**
     * Returns true when the current mouse pointer, converted to table coordinates, lies outside
     * the cell's rectangle without its spacing. The pointer is read at call time, not taken from
     * an event. getLocationOnScreen needs the table to be showing on screen.
     */
    private boolean isInSpace(int rowIndex, int colIndex) {
        Point tablePoint = getLocationOnScreen();
        Point mousePoint = MouseInfo.getPointerInfo().getLocation();
        Point point = new Point(mousePoint.x - tablePoint.x, mousePoint.y - tablePoint.y);

        Rectangle rect = getCellRect(rowIndex, colIndex, false);

        return rect.contains(point) ? false : true;
    }

    /**
     * A null cell value counts as not FUNCTION.
     */
    public boolean isFunctionType(int rowIndex, int colIndex) {
        IconTableData data =
                (IconTableData) getValueAt(rowIndex, colIndex);
        if (data == null) {
            return false;
        }
        return data.getDataType().equals(IconTableData.IconTableDataType.FUNCTION);
    }

    /**
     * True for cells past the last item, using the same linear index rule as selection.
     */
    public boolean isOutOfMaxSize(int row, int column) {
        int linearIndex = getLinearIndex(row, column);
        int size = model.getDataSize();
        if (linearIndex >= size) {
            return true;
        }
        return false;
    }

    /**
     * Scans the grid column by column and top to bottom within each column, so items come out in
     * column-major order, not in linear index order. Selected cells whose value is null are
     * skipped.
     */
    public List<IconTableData> getSelectedItems() {

        List<IconTableData> items = new ArrayList<>();

        List<IconTableData> dataList = null;
        if (viewModel.getViewGroupType() == 100) {
            dataList = model.getTableDatas();
        } else if (viewModel.getViewGroupType() == 102) {
            dataList = model.getSimpleGroupDatas();
        } else if (viewModel.getViewGroupType() == 101) {
            dataList = model.getStandardGroupDatas();
        }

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
                if (!isCellSelected(rows[j], columns[i])) {
                    continue;
                }
                int row = rows[j], column = columns[i];
                IconTableData item = (IconTableData) getValueAt(row, column);
                if (item != null) {
                    items.add(item);
                }
            }
        }

        rows = null;
        columns = null;

        return items;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // With a non-empty view-to-model array, the cell's row-major position is looked up there
        // and the item is fetched by its model index; positions past the end of the array return
        // null. Example: with 4 columns, (1, 2) reads cells[6]. Without such an array, the data
        // model is asked by row and column.
        if(sorter != null && !(sorter.getViewToModel() == null || sorter.getViewToModel().length == 0)){
            IconTablelSorter.IconCell[] cells = sorter.getViewToModel();
            // The position uses the data model's column count, while getLinearIndex uses the
            // table's column count.
            int index = row * model.getColumnCount() + column;
            if(index >= cells.length){
                return null;
            }
            return model.getValueAt(cells[index].getModelIndex());
        }else{
            return model.getValueAt(row,column);
        }
    }

    /**
     * 
     * @Title: setSelectedItems
     * @Description: 设置选中项
     * @tags @param dataIds
     * @return void 返回类型
     */
    public void setSelectedItems(List<String> dataIds) {

        // Adds to the existing selection rather than replacing it: each cell whose id matches any
        // entry in dataIds is added through addSelection.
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
                int row = rows[j], column = columns[i];
                IconTableData item = (IconTableData) getValueAt(row, column);
                if (item != null) {
                    // Items with an empty sub-list match on their own id. Items with a non-empty
                    // sub-list match on the text stored under the current key, and are skipped
                    // when that key is absent or its text is empty. Items with a null sub-list
                    // never match.
                    if (item.getSubList() != null && item.getSubList().isEmpty()) {
                        for (String id : dataIds) {
                            if (id.equals(item.getId())) {
                                addSelection(row, column);
                            }
                        }
                    } else if (item.getSubList() != null && !item.getSubList().isEmpty()) {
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
     * Adds one cell to the linear, row and column models without clearing the others. Unlike
     * changeSelectionModel, it checks only the item count, not the pointer position or the
     * FUNCTION type.
     */
    public void addSelection(int rowIndex, int columnIndex) {

        ListSelectionModel sm = linearSelectionModel;

        int linearIndex = getLinearIndex(rowIndex, columnIndex);
        int size = model.getDataSize();
        if (linearIndex >= size) {
            return;
        }
        ListSelectionModel rsm = getSelectionModel();
        ListSelectionModel csm = getColumnModel().getSelectionModel();

        sm.addSelectionInterval(linearIndex, linearIndex);
        rsm.addSelectionInterval(rowIndex, rowIndex);
        csm.addSelectionInterval(columnIndex, columnIndex);
        if (getAutoscrolls()) {
            Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
        }
    }

    /**
     * Stops any edit. When the table has at least one row and one column, it selects every row and
     * column in the JTable models and the linear range from 0 to the last cell of the last row.
     * Example: 3 rows by 3 columns selects linear indices 0 to 8, even when there are only 7
     * items.
     */
    @Override
    public void selectAll() {
        // If I'm currently editing, then I should stop editing
        if (isEditing()) {
            removeEditor();
        }
        if (getRowCount() > 0 && getColumnCount() > 0) {
            ListSelectionModel selModel = linearSelectionModel;

            selModel.setValueIsAdjusting(true);
            // The linear model's lead and anchor are saved, each turned into -1 if not below the
            // row count. They are written back without selection after the row interval is set.
            int oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), true);
            int oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), true);

            setRowSelectionInterval(0, getRowCount() - 1);

            // this is done to restore the anchor and lead
            SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);

            selModel.setValueIsAdjusting(false);

            // The same save-and-restore is done for the view model's selection model around the
            // column interval, and the full linear range is set before adjustment ends.
            selModel = viewModel.getSelectionModel();
            selModel.setValueIsAdjusting(true);
            oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), false);
            oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), false);

            setColumnSelectionInterval(0, getColumnCount() - 1);

            // this is done to restore the anchor and lead
            SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);

            // The row count is already known to be positive here, so boundRow does not throw.
            int linearIndex = getLinearIndex(boundRow(getRowCount() - 1), getColumnCount() - 1);
            linearSelectionModel.setSelectionInterval(0, linearIndex);

            selModel.setValueIsAdjusting(false);

            repaint();
        }
    }

    @Override
    public void setRowSelectionInterval(int index0, int index1) {
        // Both ends go through boundRow, so an out-of-range index throws IllegalArgumentException
        // before the model changes.
        getSelectionModel().setSelectionInterval(boundRow(index0), boundRow(index1));
    }

    @Override
    public void setColumnSelectionInterval(int index0, int index1) {
        // Both ends go through boundColumn, which throws IllegalArgumentException for an index
        // outside 0 to column count minus 1.
        getColumnModel().getSelectionModel().setSelectionInterval(boundColumn(index0), boundColumn(index1));
    }

    private int boundRow(int row) throws IllegalArgumentException {
        if (row < 0 || row >= getRowCount()) {
            throw new IllegalArgumentException("Row index out of range");
        }
        return row;
    }

    private int boundColumn(int col) {
        if (col < 0 || col >= getColumnCount()) {
            throw new IllegalArgumentException("Column index out of range");
        }
        return col;
    }

    /**
     * Indices at or above the row count (or column count) become -1; for example, index 5 with 5
     * rows yields -1. Negative indices pass through unchanged.
     */
    private int getAdjustedIndex(int index, boolean row) {
        int compare = row ? getRowCount() : getColumnCount();
        return index < compare ? index : -1;
    }

    /**
     * 重写getDefaultRenderer，按当前视图类型返回单元格渲染器
     */
    @Override
    public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
        // Ignores the column class: every column gets the renderer mapped to the current view
        // type, or null if no renderer is mapped for it.
        return (TableCellRenderer) viewModel.getCellRendererMap().get(viewModel.getViewType());
    }

    public IconTablelModel getDataModel() {
        return model;
    }

    /**
     * Replaces only this field; the JTable's own model, the sorter and the link to the view model
     * are left as they were.
     */
    public void setDataModel(IconTablelModel model) {
        this.model = model;
    }

    public IconTableViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Replaces only this field; the JTable column model set in the constructor stays in place.
     */
    public void setViewModel(IconTableViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public ListSelectionModel getLinearSelectionModel() {
        return linearSelectionModel;
    }

    /**
     * The new model replaces the one that isCellSelected consults; its selection mode is left as
     * the caller set it.
     */
    public void setLinearSelectionModel(ListSelectionModel linearSelectionModel) {
        this.linearSelectionModel = linearSelectionModel;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Order matters: the columns are rebuilt for the new width before row heights are measured
        // from the cells.
        refreshIconTable();
        refreshRowHeight();
    }

    public void refreshIconTable() {
        // The width is stored first, so anything that reads the table width while columns are
        // recreated sees the new value.
        viewModel.setTableWidth(getWidth());
        super.createDefaultColumnsFromModel();
        getColumnModel().setColumnMargin(model.getColumnMargin());
    }

    /**
     * Resets every row to height 1. For view types 12 and 11, it then sets each row to the tallest
     * cell height computed by the renderer mapped to that type, and refills the view model's cell
     * height list with one entry per item in row-major order. Any other view type leaves all rows
     * at height 1.
     */
    public void refreshRowHeight() {
        setRowHeight(1);
        if (viewModel.getViewType() == 12) {
            int rowCount = model.getRowCount(), colCount = model.getColumnCount();
            viewModel.getCellHeightList().clear();
            for (int i = 0; i < rowCount; i++) {
                int maxRowHeight = 1;
                for (int j = 0; j < colCount; j++) {
                    // Stops the row at the first cell past the item count, so the last row may add
                    // fewer heights and any rows after it add none and keep height 1.
                    if (isOutOfMaxSize(i, j)) {
                        break;
                    }
                    IconTableData data = (IconTableData) getValueAt(i, j);
                    int rowHeight =
                            ((IconTablelCellRenderer) viewModel.getCellRendererMap().get(
                                    12)).calculateCellHeight(data);
                    viewModel.getCellHeightList().add(rowHeight);
                    // Example: cell heights of 80, 120 and 95 in one row give a row height of 120.
                    if (maxRowHeight <= rowHeight) {
                        maxRowHeight = rowHeight;
                    }
                }
                setRowHeight(i, maxRowHeight);
            }
        } else if (viewModel.getViewType() == 11) {
            int rowCount = model.getRowCount(), colCount = model.getColumnCount();
            viewModel.getCellHeightList().clear();
            for (int i = 0; i < rowCount; i++) {
                int maxRowHeight = 1;
                for (int j = 0; j < colCount; j++) {
                    if (isOutOfMaxSize(i, j)) {
                        break;
                    }
                    IconTableData data = (IconTableData) getValueAt(i, j);
                    int rowHeight =
                            ((IconTablelCellRenderer) viewModel.getCellRendererMap().get(
                                    11)).calculateCellHeight(data);
                    viewModel.getCellHeightList().add(rowHeight);
                    if (maxRowHeight <= rowHeight) {
                        maxRowHeight = rowHeight;
                    }
                }
                setRowHeight(i, maxRowHeight);
            }
        }
    }

    /**
     * Moving, showing and hiding need no layout work.
     */
    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Set by outside code; while it is true, changeSelection is blocked.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * Puts a renderer into the view model's shared map; getDefaultRenderer returns it while the
     * view type equals viewType.
     */
    public void setCellRenderer(int viewType, IconTablelCellRenderer cellRenderer) {
        viewModel.getCellRendererMap().put(viewType, cellRenderer);
    }

    public int getHoverRowIndex() {
        return hoverRowIndex;
    }

    public void setHoverRowIndex(int hoverRowIndex) {
        this.hoverRowIndex = hoverRowIndex;
    }

    public int getHoverColumnIndex() {
        return hoverColumnIndex;
    }

    public void setHoverColumnIndex(int hoverColumnIndex) {
        this.hoverColumnIndex = hoverColumnIndex;
    }

    public int getPressedRowIndex() {
        return pressedRowIndex;
    }

    public void setPressedRowIndex(int pressedRowIndex) {
        this.pressedRowIndex = pressedRowIndex;
    }

    public int getPressedColumnIndex() {
        return pressedColumnIndex;
    }

    public void setPressedColumnIndex(int pressedColumnIndex) {
        this.pressedColumnIndex = pressedColumnIndex;
    }

    public IconTablelSorter getSorter() {
        return sorter;
    }

    /**
     * A replacement sorter takes effect on the next getValueAt call.
     */
    public void setSorter(IconTablelSorter sorter) {
        this.sorter = sorter;
    }

}
