/*
 * Shows tabular list data as a transparent panel that wraps a DetailTable in a scroll pane with
 * custom scroll bars, and builds the columns from maps keyed "name" and "sname". Mouse presses,
 * drags and releases on the table become selection changes and numeric IsListViewEvent codes,
 * which go to the registered listeners in order. Data changes go both to the table model and to
 * the IViewDataHandler's group lists, so setViewDataHandler must be called before addViewData,
 * updateViewData(Object, int) or deleteViewData, which use the handler without a null check. The
 * row sorter reports back through sorterChanged, which keeps the view model's sort key and sort
 * type in step with the table.
 */
package com.dordenia.framework.widget.basic.listView;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public class TableView extends JPanel implements IListView, MouseInputListener, RowSorterListener {
    private UIAdapterUtil adapter;
    private OPopupMenu popupMenu;
    private JScrollPane scrollPane;
    private JScrollBar oscBar;
    private JScrollBar hscBar;
    private DetailTable table;
    private DetailTablelModel model;
    private DetailTableViewModel viewModel;
    private List<IsListViewListener> listeners;
    private List<KeyListener> keyListeners;
    private final List<Map<String, String>> colList;
    private IViewDataHandler viewDataHandler;        // 视图数据处理对象
    /**
     * Region codes returned by whereIsTheMouse; in_group is declared but whereIsTheMouse never
     * returns it.
     */
    private final int in_blank = -1;                // 鼠标在listView的空白处
    private final int in_row = 0;                    // 鼠标在listView的某行
    private final int in_group = 1;                    // 鼠标在listView的某个分组上
    /**
     * Region under the mouse at the last press; mouseDragged reads it to decide whether a drag
     * selects rows.
     */
    private int pressWhere;
    private java.awt.Point pressLocation;
    private boolean isDragging;                        // 鼠标是否正在拖拽
    /**
     * Set on each right-button release: 201 when the release leaves rows to act on, 200 when it
     * cleared the selection or none is selected.
     */
    private int popuMenuType;                        // 当前右击弹出的菜单种类

    public TableView(List<Map<String, String>> colList) {
        this.setOpaque(false);
        this.setLayout(new BorderLayout(0, 0));
        this.adapter = UIAdapterUtil.getInstance();
        this.listeners = new ArrayList<IsListViewListener>();
        this.keyListeners = new ArrayList<KeyListener>();
        this.colList = colList;
        // The table must exist before initComponents builds the scroll pane, because
        // createScrollPane wraps the table created here.
        initComponents();
    }

    private void initComponents() {
        createTable();
        createScrollPane();
        createPopupMenu();
    }

    /**
     * Adds one model column per map, in list order. Registering this view as a sorter listener
     * lets header clicks and sortView update the view model's sort state through sorterChanged.
     */
    private void createTable() {
        model = new DetailTablelModel();
        for (int i = 0; i < colList.size(); i++) {
            Map<String, String> colMap = colList.get(i);
            model.addColumn(colMap.get("name"), colMap.get("sname"));
        }
        viewModel = new DetailTableViewModel();
        table = new DetailTable(model, viewModel);
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
        TableRowSorter<DetailTablelModel> sorter = new TableRowSorter<DetailTablelModel>(model);
        sorter.setStringConverter(new DetailTableStringConverter());
        table.setRowSorter(sorter);
        sorter.addRowSorterListener(this);
    }

    private void createScrollPane() {
        oscBar = new OScrollBar(OScrollBar.VERTICAL, adapter.getGlobalColor("TEXT_LIGHT_GRAY"), 4);
        // One arrow step scrolls five spacing units; with a SPACING of 4 that is 20 pixels.
        oscBar.setUnitIncrement(adapter.getGlobalBaseSize("SPACING") * 5);
        hscBar = new OScrollBar(OScrollBar.HORIZONTAL, adapter.getGlobalColor("TEXT_LIGHT_GRAY"), 4);
        hscBar.setUnitIncrement(adapter.getGlobalBaseSize("SPACING") * 5);
        scrollPane = new JScrollPane(table);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBar(oscBar);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBar(hscBar);
        scrollPane.setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.add(scrollPane);
    }

    private void createPopupMenu() {
        popupMenu = new OPopupMenu();
    }

    /****************************************************************************************************************
     * *********************************
     * table鼠标事件
     ***************************************************************************************************************
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Records where the press landed and resets the drag flag, so mouseDragged and mouseReleased
     * see a fresh gesture.
     */
    public void mousePressed(java.awt.event.MouseEvent e) {
        pressWhere = whereIsTheMouse(e.getPoint());
        pressLocation = e.getPoint();
        isDragging = false;
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            java.awt.Point point = scrollPane.getViewport().getViewPosition();
            int y = point.y;
            int x = point.x;
            // Moves the point from table coordinates into the visible area, offset down by the
            // header height; a click at table y 500, scrolled by 400, with a 25 pixel header gives
            // a menu y of 125.
            java.awt.Point menuPoint = new java.awt.Point(e.getPoint().x - x, e.getPoint().y - y + table.getTableHeader().getHeight());
            int clickCount = e.getClickCount();
            int where = whereIsTheMouse(e.getPoint());
            // A plain right click on blank space drops the selection; with Ctrl or Shift held, the
            // existing selection stays and decides the menu type.
            if (where == in_blank) {
                if (!e.isControlDown() && !e.isShiftDown()) {
                    table.clearSelection();                                        // 把所有行的选中态去掉
                    popuMenuType = 200;
                } else {
                    if (table.getSelectedRowCount() > 0) {
                        popuMenuType = 201;
                    } else {
                        popuMenuType = 200;
                    }
                }
                if (clickCount == 2) {
                    // Right-button codes: 22 single and 25 double on blank space, 20 single and 23
                    // double on a row.
                    fireListViewClicked(new IsListViewEvent(this, 25, e.getPoint(), menuPoint, null));
                } else {
                    fireListViewClicked(new IsListViewEvent(this, 22, e.getPoint(), menuPoint, null));
                }
            } else if (where == in_row) {
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                if (!e.isControlDown() && !e.isShiftDown()) {
                    // Right-clicking a row that isn't selected selects only that row, so the menu
                    // acts on the row under the mouse; an already selected row keeps any multiple
                    // selection.
                    if (!table.isRowSelected(row)) {
                        table.changeSelection(row, 0, false, false);
                    }
                    popuMenuType = 201;
                } else {
                    if (table.getSelectedRowCount() > 0) {
                        popuMenuType = 201;
                    } else {
                        popuMenuType = 200;
                    }
                }
                // The cell value under the mouse is sent with the event and must be a
                // BasicViewData, or the cast fails.
                BasicViewData data = (BasicViewData) table.getValueAt(row, column);
                if (clickCount == 2) {
                    fireListViewClicked(new IsListViewEvent(this, 23, e.getPoint(), menuPoint, data));
                } else {
                    fireListViewClicked(new IsListViewEvent(this, 20, e.getPoint(), menuPoint, data));
                }
            }
        } else if (SwingUtilities.isLeftMouseButton(e)) {
            int clickCount = e.getClickCount();
            int where = whereIsTheMouse(e.getPoint());
            if (where == in_blank) {
                // A release that ends a drag keeps the rows the drag selected instead of clearing
                // them.
                if (!e.isControlDown() && !e.isShiftDown() && !isDragging) {
                    table.clearSelection();
                }
                if (clickCount == 2) {
                    // Left-button codes: 2 single and 5 double on blank space, 0 single and 3
                    // double on a row.
                    fireListViewClicked(new IsListViewEvent(this, 5, e.getPoint(), null, null));
                } else {
                    fireListViewClicked(new IsListViewEvent(this, 2, e.getPoint(), null, null));
                }
            } else if (where == in_row) {
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                BasicViewData data = (BasicViewData) table.getValueAt(row, column);
                if (clickCount == 2) {
                    fireListViewClicked(new IsListViewEvent(this, 3, e.getPoint(), null, data));
                } else {
                    fireListViewClicked(new IsListViewEvent(this, 0, e.getPoint(), null, data));
                }
            }
        }
        // Always cleared so the next click without a drag is not treated as one.
        isDragging = false;
    }

    /**
     * @param p 鼠标点
     * @return int 鼠标所在区域（空白处或某行）
     */
    public int whereIsTheMouse(Point p) {
        int row = table.rowAtPoint(p);
        if (row < 0) return in_blank;
        return in_row;
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        // -1 means no row is hovered, so the hover highlight is removed when the mouse leaves.
        table.setHoverRowIndex(-1);
    }

    /**
     * A drag that starts in blank space rebuilds the selection on every motion event: after
     * clearing, every row whose bottom edge is at or below the pointer is added. With 20 pixel
     * rows and the pointer at y 45, rows 0 and 1 (bottoms 20 and 40) stay unselected, and row 2
     * and all rows below it are selected.
     */
    public void mouseDragged(MouseEvent e) {
        isDragging = true;
        if (pressWhere == in_blank) {
            table.clearSelection();
            int startY = pressLocation.y;
            int endY = e.getY();
            for (int i = 0; i < model.getRowCount(); i++) {
                Rectangle rect = table.getCellRect(i, 0, false);
                if (endY <= rect.y + rect.height) {
                    table.changeSelection(i, 0, true, false);
                }
            }
        } else if (pressWhere == in_row) {
        }
    }

    public void mouseMoved(MouseEvent e) {
        // Gives -1 over blank space, which clears the hover highlight.
        table.setHoverRowIndex(table.rowAtPoint(e.getPoint()));
        table.repaint();
    }

    /********************************************************************************************************************
     * ***************************************
     * IListView监听器方法
     ********************************************************************************************************************
     */
    public void addIsListViewListener(IsListViewListener listener) {
        listeners.add(listener);
    }

    public void removeIsListViewListener(IsListViewListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners are called synchronously in registration order on the calling thread.
     */
    public void fireListViewClicked(IsListViewEvent e) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).isListViewClicked(e);
        }
    }

    /**
     * Key listeners go to the table rather than the panel, because the table is the component that
     * receives keyboard focus. The list records them, so that removeKeyListener only detaches
     * listeners added here.
     */
    @Override
    public void addKeyListener(KeyListener listener) {
        keyListeners.add(listener);
        table.addKeyListener(listener);
    }

    @Override
    public void removeKeyListener(KeyListener listener) {
        if (keyListeners.contains(listener)) {
            keyListeners.remove(listener);
            table.removeKeyListener(listener);
        }
    }

    public DetailTable getTable() {
        return table;
    }

    public DetailTablelModel getModel() {
        return model;
    }

    public DetailTableViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Accepts a single DetailTableData or a List whose elements are treated as DetailTableData
     * without checking them. Each item also goes into both group collections. Any other type adds
     * nothing but still fires a data change.
     */
    public void addViewData(Object data) {
        if (data instanceof DetailTableData) {
            model.addTableData((DetailTableData) data);
            viewDataHandler.addStandardGroupData(model.getStandardGroupDatas(), data);
            viewDataHandler.addSimpleGroupData(model.getSimpleGroupDatas(), data);
        } else if (data instanceof List) {
            @SuppressWarnings("unchecked")
            List<DetailTableData> list = (List<DetailTableData>) data;
            model.addTableDatas(list);
            for (int i = 0; i < list.size(); i++) {
                viewDataHandler.addStandardGroupData(model.getStandardGroupDatas(), list.get(i));
                viewDataHandler.addSimpleGroupData(model.getSimpleGroupDatas(), list.get(i));
            }
        }
        model.fireTableDataChanged();
    }

    /**
     * Replaces the row at rowIndex, refreshes both group collections for the new data, then
     * repaints through the data-changed event.
     */
    public void updateViewData(Object data, int rowIndex) {
        if (data instanceof DetailTableData) {
            model.updateTableData((DetailTableData) data, rowIndex);
            viewDataHandler.updateStandardGroupData(model.getStandardGroupDatas(), data);
            viewDataHandler.updateSimpleGroupData(model.getSimpleGroupDatas(), data);
            model.fireTableDataChanged();
        }
    }

    /**
     * A single-field update touches only the model; it leaves group data alone and fires no change
     * event here.
     */
    public void updateViewData(Object data, int index, String field) {
        if (data instanceof DetailTableData) {
            model.updateTableData((DetailTableData) data, index, field);
        }
    }

    /**
     * The object the model removes is the one taken out of the group collections, so the index
     * must be a valid model index.
     */
    public void deleteViewData(int index) {
        DetailTableData data = model.removeTableData(index);
        viewDataHandler.removeStandardGroupData(model.getStandardGroupDatas(), data);
        viewDataHandler.removeSimpleGroupData(model.getSimpleGroupDatas(), data);
        model.fireTableDataChanged();
    }

    public void setViewDataHandler(IViewDataHandler viewDataHandler) {
        this.viewDataHandler = viewDataHandler;
    }

    public List getSelectedItems() {
        return table.getSelectedItems();
    }

    public int getPopuMenuType() {
        return popuMenuType;
    }

    public void clearSelection() {
        table.clearSelection();
    }

    public void setCellRenderer(TableCellRenderer cellRenderer) {
        table.setCellRenderer(cellRenderer);
    }

    public void setHeaderCellRenderer(TableCellRenderer headerCellRenderer) {
        table.getTableHeader().setDefaultRenderer(headerCellRenderer);
    }

    /**
     * Only 300 and 301 are accepted; sorterChanged maps ascending to 300 and descending to 301.
     * sortKey is the column's show name. The first toggle fires sorterChanged, which updates the
     * view model, so the check below sees the new order and toggles once more if it is still
     * wrong. For example, asking for 301 on an unsorted column sorts it ascending first, records
     * 300, then toggles to descending.
     */
    public void sortView(String sortKey, int sortType) {
        if (table.getRowSorter() == null || sortKey == null || sortKey.isEmpty()
                || (sortType != 300 && sortType != 301)) {
            return;
        }
        int columnIndex = model.getColumnIndexByShowName(sortKey);
        if (columnIndex == -1) {
            return;
        }
        // Nothing is done if the view model already holds this exact key and type.
        if (viewModel.getSortType() == sortType && viewModel.getSortKey().equals(sortKey)) {
            return;
        }
        table.getRowSorter().toggleSortOrder(columnIndex);
        if (viewModel.getSortType() != sortType) {
            table.getRowSorter().toggleSortOrder(columnIndex);
        }
    }

    public void addRowSorterListener(RowSorterListener listener) {
        table.getRowSorter().addRowSorterListener(listener);
    }

    public BasicViewData[] getChangedViewDatas() {
        return null;
    }

    @Override
    public void sorterChanged(RowSorterEvent e) {
        if (e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
            RowSorter sorter = e.getSource();
            List<? extends RowSorter.SortKey> keyList = sorter.getSortKeys();
            if (keyList.size() > 0) {
                RowSorter.SortKey curKey = keyList.get(0);
                int column = curKey.getColumn();
                viewModel.setSortKey(model.getColumnName(column));
                viewModel.setSortType(curKey.getSortOrder().ordinal() == 0 ? 300 : 301);
            }
        }
    }

    /**
     * Empties the rows and resets the recorded sort state to key "" and type 301; the columns
     * remain.
     */
    public void clearDatas() {
        model.clearTableDatas();
        viewModel.setSortKey("");
        viewModel.setSortType(301);
        table.clearSelection();
    }

    /**
     * Removes the model's columns; reBuildStructure adds the new ones afterwards.
     */
    public void clearStructure() {
        model.clearColumns();
    }

    /**
     * Expects the same map format as the constructor. Columns are appended to the model, and
     * createDefaultColumnsFromModel then rebuilds the table's column objects to match.
     */
    public void reBuildStructure(List list) {
        List<Map<String, String>> columnList = list;
        for (int i = 0; i < columnList.size(); i++) {
            Map<String, String> colMap = columnList.get(i);
            model.addColumn(colMap.get("name"), colMap.get("sname"));
        }
        table.createDefaultColumnsFromModel();
    }

    /**
     * Applies the mode to both the table's standard selection model and its linear one, so the two
     * stay consistent.
     */
    public void setMultiChoose(boolean multiple) {
        int selectionMode = ListSelectionModel.SINGLE_SELECTION;
        if (multiple) {
            selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
        }
        table.setSelectionMode(selectionMode);
        table.getLinearSelectionModel().setSelectionMode(selectionMode);
    }
}
