/*
 * Wraps a sortable table in a transparent scroll pane and turns raw mouse gestures into list-view
 * click events for registered listeners. Mouse press, drag and release share the press location,
 * the press region and a dragging flag, which decide selection changes and which event is fired.
 * Row data goes into the table model, and each added, updated or removed item is also passed to
 * the view data handler so the model's group collections stay in step. The row sorter reports sort
 * changes back here, and they are stored in the view model so later sort requests can compare
 * against the current key and direction.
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

/**
 * 表格视图
 */
public class TableView extends JPanel implements IListView, MouseInputListener, RowSorterListener {

    /**
     * Shared UI settings lookup, used for the scroll bar colour and spacing.
     */
    private UIAdapterUtil adapter;
    private OPopupMenu popupMenu;

    protected JScrollPane scrollPane;
    private JScrollBar oscBar;
    private JScrollBar hscBar;

    protected DetailTable table;
    private DetailTablelModel model;
    private DetailTableViewModel viewModel;

    private List<IsListViewListener> listeners;
    private List<KeyListener> keyListeners;

    /**
     * Column definitions; each map supplies a column's "name" and "sname" entries to the model.
     */
    private final List<Map<String, String>> colList;

    /**
     * Must be set through setViewDataHandler before any data is added, updated or deleted, since
     * those paths call it without checking.
     */
    private IViewDataHandler viewDataHandler;

    /*点击(按压)的位置: -1:空白处，0:表格的行中 */
    protected final int in_blank = -1;
    protected final int in_row = 0;
    /**
     * whereIsTheMouse never returns this value; only blank and row are produced.
     */
    protected final int in_group = 1;

    /**
     * Set on mouse press and read while dragging, so a drag is judged by where it started, not
     * where the pointer is now.
     */
    protected int pressWhere;//按压的位置

    /**
     * Also set on press only; stays at the last press point until the next press.
     */
    protected Point pressLocation;//按压的点
    protected boolean isDragging;//是否在拖动

    /*右键菜单类型*/
    /*右键菜单内容: 200: 按钮集合; 201: 按钮集合+表格数据对应的按钮*/
    protected int popuMenuType;

    /**
     * Lists and column definitions are assigned before initComponents because createTable reads
     * colList and the mouse handlers use the listener lists.
     */
    public TableView(List<Map<String, String>> colList) {
        setOpaque(false);
        setLayout(new BorderLayout(0, 0));
        adapter = UIAdapterUtil.getInstance();//初始化

        listeners = new ArrayList<IsListViewListener>();
        keyListeners = new ArrayList<KeyListener>();

        this.colList = colList;

        initComponents();//初始化组件
    }

    /*初始化组件*/
    private void initComponents() {
        // The table must exist before the scroll pane, which wraps it.
        createTable();//创建表格
        createScrollPane();//创建滚动面板
        createPopupMenu();//创建弹出菜单
    }

    /*创建表格*/
    private void createTable() {
        // Each column map adds one model column from its "name" and "sname" values; a map missing
        // either key passes null for it.
        model = new DetailTablelModel();
        for (int i = 0; i < colList.size(); i++) {
            Map colMap = colList.get(i);
            model.addColumn((String) colMap.get("name"), (String) colMap.get("sname"));
        }

        viewModel = new DetailTableViewModel();
        table = new DetailTable(model, viewModel);
        table.addMouseListener(this);
        table.addMouseMotionListener(this);

        // The sorter works on the model, so its row indices differ from view indices once a sort
        // is applied.
        TableRowSorter<DetailTablelModel> sorter = new TableRowSorter<DetailTablelModel>(model);
        sorter.setStringConverter(new DetailTableStringConverter());
        table.setRowSorter(sorter);
        // Registering this view keeps viewModel's sort key and type in step with every sort order
        // change, including header clicks.
        sorter.addRowSorterListener(this);
    }

    /*创建滚动面板*/
    private void createScrollPane() {
        oscBar = new OScrollBar(OScrollBar.VERTICAL, adapter.getGlobalColor("TEXT_LIGHT_GRAY"), 4);
        // One wheel or arrow step scrolls five spacing units.
        oscBar.setUnitIncrement(adapter.getGlobalBaseSize("SPACING") * 5);

        hscBar = new OScrollBar(OScrollBar.HORIZONTAL, adapter.getGlobalColor("TEXT_LIGHT_GRAY"), 4);
        hscBar.setUnitIncrement(adapter.getGlobalBaseSize("SPACING") * 5);

        scrollPane = new JScrollPane(table);

        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBar(oscBar);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBar(hscBar);
        // The pane, viewport and borders are made see-through and borderless so the panel's own
        // look shows behind the table.
        scrollPane.setOpaque(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        scrollPane.getViewport().setOpaque(false);
        scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        this.add(scrollPane);
    }

    /*创建弹出菜单*/
    private void createPopupMenu() {
        popupMenu = new OPopupMenu();
    }


    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Recorded so mouseDragged knows whether the drag began on a row or in the blank area
        // below them.
        pressWhere = whereIsTheMouse(e.getPoint());//记录点击(按压)的位置
        pressLocation = e.getPoint();//记录点击(按压)的点位置
        // A new press always starts as not dragging; only mouseDragged sets it true.
        isDragging = false;//是否在拖动
        table.setDragging(isDragging);//告诉表格是否在拖动
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {//右键
            // Event points are in table coordinates; subtracting the scroll offset and adding the
            // header height maps them to the scroll pane's visible area, e.g. y 300 scrolled by
            // 200 with a 25-pixel header gives 125.
            Point point = scrollPane.getViewport().getViewPosition();
            //菜单位置需减去视口的滚动偏移并加上表头高度
            int y = point.y;
            int x = point.x;
            Point menuPoint = new Point(e.getPoint().x - x,
                    e.getPoint().y - y + table.getTableHeader().getHeight());

            int clickCount = e.getClickCount();//点击数量

            int where = whereIsTheMouse(e.getPoint());
            // With Ctrl or Shift held the selection is kept and the menu type follows it;
            // otherwise the selection is cleared and the blank menu is used.
            if (where == this.in_blank) {//空白处
                if (e.isControlDown() || e.isShiftDown()) {//按住Ctrl键 或 Shift键
                    if (table.getSelectedRowCount() > 0) {//选择了某项
                        popuMenuType = IListView.CONTENT_MENU;//右键菜单内容: 按钮集合+表格数据对应的按钮
                    } else {
                        popuMenuType = IListView.BLANK_MENU;//右键菜单内容: 按钮集合
                    }
                } else {
                    table.clearSelection();//清除已选择
                    popuMenuType = IListView.BLANK_MENU;
                }

                if (clickCount == 2) {
                    fireListViewClicked(new IsListViewEvent(this,
                            IsListViewEvent.RIGHT_DBLCLICK_BLANK, e.getPoint(),
                            menuPoint, null));
                } else {
                    fireListViewClicked(new IsListViewEvent(this,
                            IsListViewEvent.RIGHT_CLICK_BLANK, e.getPoint(),
                            menuPoint, null));
                }
            } else if (where == this.in_row) {//表格展示内容处
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                if (e.isControlDown() || e.isShiftDown()) {//按住Ctrl键 或 Shift键
                    if (table.getSelectedRowCount() > 0) {//选择了某项
                        popuMenuType = IListView.CONTENT_MENU;
                    } else {
                        popuMenuType = IListView.BLANK_MENU;
                    }
                } else {
                    // A right click on a row already in a multi-row selection keeps that
                    // selection; on any other row it becomes the only selected row.
                    if (!table.isRowSelected(row)) {
                        table.changeSelection(row, 0, false, false);//设置选择
                    }
                    popuMenuType = IListView.CONTENT_MENU;
                }

                // row and column are view indices from the point, and the cell value is expected
                // to be a BasicViewData.
                BasicViewData data = (BasicViewData) table.getValueAt(row, column);//获取当前数据值
                if (clickCount == 2) {
                    fireListViewClicked(new IsListViewEvent(this,
                            IsListViewEvent.RIGHT_DBLCLICK_CELL,
                            e.getPoint(), menuPoint, data));
                } else {
                    fireListViewClicked(new IsListViewEvent(this,
                            IsListViewEvent.RIGHT_CLICK_CELL,
                            e.getPoint(), menuPoint, data));
                }
            }
        } else if (SwingUtilities.isLeftMouseButton(e)) {//左键
            int clickCount = e.getClickCount();

            int where = whereIsTheMouse(e.getPoint());
            if (where == this.in_blank) {//空白处
                // A drag that ends in the blank area keeps the rubber-band selection made in
                // mouseDragged instead of clearing it.
                if (!e.isControlDown() && !e.isShiftDown() && !isDragging) {//没有按下Ctrl键、Shift键且没有拖动
                    table.clearSelection();//清除已选择
                }

                if (clickCount == 2) {
                    fireListViewClicked(new IsListViewEvent(this,
                            IsListViewEvent.LEFT_DBLCLICK_BLANK, e.getPoint(),
                            null, null));
                } else {
                    fireListViewClicked(new IsListViewEvent(this,
                            IsListViewEvent.LEFT_CLICK_BLANK, e.getPoint(),
                            null, null));
                }
            } else if (where == this.in_row) {//表格展示内容处
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                // Left clicks don't change selection here; the table's own mouse handling does
                // that, and this only reports the cell value.
                BasicViewData data = (BasicViewData) table.getValueAt(row, column);//获取当前数据值
                if (clickCount == 2) {
                    fireListViewClicked(new IsListViewEvent(this,
                            IsListViewEvent.LEFT_DBLCLICK_CELL,
                            e.getPoint(), null, data));
                } else {
                    fireListViewClicked(new IsListViewEvent(this,
                            IsListViewEvent.LEFT_CLICK_CELL,
                            e.getPoint(), null, data));
                }
            }
        }

        // Reset after every release, whatever the button, so the table's drag state never outlives
        // the gesture.
        isDragging = false;//是否在拖动
        table.setDragging(isDragging);
    }

    /*鼠标移到哪里了：空白处(表格的下方) or 行中(表格展示内容处)*/
    public int whereIsTheMouse(Point p) {
        int row = table.rowAtPoint(p);
        if (row < 0) {
            return in_blank;//-1
        }
        return in_row;//0
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // -1 means no row is highlighted once the pointer leaves the table.
        table.setHoverRowIndex(-1);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        isDragging = true;
        table.setDragging(isDragging);
        // Only drags that began below the rows select; drags that began on a row do nothing here.
        if (pressWhere == this.in_blank) {//在空白处拖动鼠标
            table.clearSelection();//清除之前的选择

            int startY = pressLocation.y;//拖动起始位置的纵坐标
            int endY = e.getY();//拖动结束位置的纵坐标

            //遍历所有的行，看看哪些行在刚才拖动的区域内
            //在范围内的行都自动选中
            for (int i = 0; i < model.getRowCount(); i++) {
                Rectangle rect = table.getCellRect(i, 0, false);//获取行的矩形范围
                // A row is added when the drag's current y is at or above its bottom edge; with
                // 20-pixel rows and y 45, rows 0 and 1 (bottoms 20, 40) are skipped and rows 2
                // onward are selected.
                if (endY <= (rect.y + rect.height)) {
                    table.changeSelection(i, 0, true, false);
                }
            }
        } else if (pressWhere == this.in_row) {//在表格展示内容处

        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // rowAtPoint gives -1 outside the rows, which also clears the hover.
        table.setHoverRowIndex(table.rowAtPoint(e.getPoint()));
        table.repaint();
    }

    /**
     * 添加ListViewListener
     *
     * @param listener
     */
    @Override
    public void addIsListViewListener(IsListViewListener listener) {
        listeners.add(listener);
    }

    /**
     * 移除ListViewListener
     *
     * @param listener
     */
    @Override
    public void removeIsListViewListener(IsListViewListener listener) {
        listeners.remove(listener);
    }

    /**
     * 触发ListView的Clicked事件
     *
     * @param e
     */
    @Override
    public void fireListViewClicked(IsListViewEvent e) {
        // Listeners are called in registration order on the calling thread.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).isListViewClicked(e);
        }
    }

    /**
     * 添加KeyListener
     *
     * @param listener
     */
    @Override
    public void addKeyListener(KeyListener listener) {
        // Listeners go to the inner table rather than the panel, and are tracked so
        // removeKeyListener only detaches ones added through this method.
        keyListeners.add(listener);
        table.addKeyListener(listener);
    }

    /**
     * 移除KeyListener
     *
     * @param listener
     */
    @Override
    public void removeKeyListener(KeyListener listener) {
        if (keyListeners.contains(listener)) {
            keyListeners.remove(listener);
            table.removeKeyListener(listener);
        }
    }

    /*获取表格*/
    public DetailTable getTable() {
        return table;
    }

    /*获取模型*/
    public DetailTablelModel getModel() {
        return model;
    }

    /*获取视图模型*/
    public DetailTableViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void addViewData(Object data) {
        // A single item or a list of items is accepted; for a list, each element must be a
        // DetailTableData and is added to both group collections after the model has all rows.
        if (data instanceof DetailTableData) {
            model.addTableData((DetailTableData) data);

            //表格分组
            viewDataHandler.addStandardGroupData(model.getStandardGroupDatas(), data);
            viewDataHandler.addSimpleGroupData(model.getSimpleGroupDatas(), data);
        } else if (data instanceof java.util.List) {
            model.addTableDatas((java.util.List) data);

            //表格分组
            List<DetailTableData> list = (List<DetailTableData>) data;
            for (int i = 0; i < list.size(); i++) {
                viewDataHandler.addStandardGroupData(model.getStandardGroupDatas(), list.get(i));
                viewDataHandler.addSimpleGroupData(model.getSimpleGroupDatas(), list.get(i));
            }
        }

        // One change event covers the whole batch; input of another type adds nothing but still
        // fires it.
        model.fireTableDataChanged();
    }

    @Override
    public void updateViewData(Object data, int rowIndex) {
        if (data instanceof DetailTableData) {
            // Group data is updated from the same object, then the table is told everything
            // changed.
            model.updateTableData((DetailTableData) data, rowIndex);

            //表格分组
            viewDataHandler.updateStandardGroupData(model.getStandardGroupDatas(), data);
            viewDataHandler.updateSimpleGroupData(model.getSimpleGroupDatas(), data);

            model.fireTableDataChanged();
        }
    }

    @Override
    public void updateViewData(Object data, int index, String field) {
        if (data instanceof DetailTableData) {
            // Only the model is updated here; group data and the change event are left to the
            // model call.
            model.updateTableData((DetailTableData) data, index, field);
        }
    }

    @Override
    public void deleteViewData(int index) {
        // The removed row object is what the group collections are cleaned of, so the index must
        // be valid in the model.
        DetailTableData data = model.removeTableData(index);

        //表格分组
        viewDataHandler.removeStandardGroupData(model.getStandardGroupDatas(), data);
        viewDataHandler.removeSimpleGroupData(model.getSimpleGroupDatas(), data);

        model.fireTableDataChanged();
    }

    @Override
    public void setViewDataHandler(IViewDataHandler viewDataHandler) {
        this.viewDataHandler = viewDataHandler;
    }

    @Override
    public List getSelectedItems() {
        return table.getSelectedItems();
    }

    @Override
    public int getPopuMenuType() {
        return popuMenuType;
    }

    @Override
    public void clearSelection() {
        table.clearSelection();
    }


    /**
     * 自定义TableCellRenderer
     */
    public void setCellRenderer(TableCellRenderer cellRenderer) {
        table.setCellRenderer(cellRenderer);
    }

    /*设置表头单元格渲染类*/
    public void setHeaderCellRenderer(TableCellRenderer headerCellRenderer) {
        table.getTableHeader().setDefaultRenderer(headerCellRenderer);
    }

    @Override
    public void sortView(String sortKey, int sortType) {
        // Nothing happens without a row sorter or with a null or empty key.
        if (table.getRowSorter() != null) {
            if ((sortKey == null) || sortKey.isEmpty()) {
                return;
            }
        } else {
            return;
        }

        if ((sortType == IListView.SORT_ASCENDING) || (sortType == IListView.SORT_DESCENDING)) {
            // The key is matched against column display names; an unknown name ends the request.
            int columnIndex = model.getColumnIndexByShowName(sortKey);//获取当前字段的索引值
            if (columnIndex == -1) {
                return;
            }

            // Skipped when the view model already holds this key and direction, so a repeated
            // request doesn't flip the order.
            if ((viewModel.getSortType() == sortType) && (viewModel.getSortKey().equals(sortKey))) {
                return;
            }

            // The first toggle makes the column the primary key or flips it; sorterChanged runs
            // during it and updates viewModel, so the check below sees the new direction and
            // toggles once more if it is still not the requested one.
            table.getRowSorter().toggleSortOrder(columnIndex);
            if (viewModel.getSortType() != sortType) {
                table.getRowSorter().toggleSortOrder(columnIndex);
            }
        }
    }

    /**
     * 添加排序监听器
     *
     * @param listener
     */
    public void addRowSorterListener(RowSorterListener listener) {
        // Needs the row sorter set in createTable to still be present.
        table.getRowSorter().addRowSorterListener(listener);
    }

    @Override
    public BasicViewData[] getChangedViewDatas() {
        return null;
    }

    @Override
    public void sorterChanged(RowSorterEvent e) {
        // Only the first sort key is stored; ordinal 0 (ascending) maps to SORT_ASCENDING and any
        // other order, unsorted included, to SORT_DESCENDING.
        if (e.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
            RowSorter<?> sorter = e.getSource();
            List<? extends RowSorter.SortKey> keyList = sorter.getSortKeys();

            if (keyList.size() > 0) {
                RowSorter.SortKey curKey = keyList.get(0);

                int column = curKey.getColumn();//获取当前字段的索引值

                // Stores the model's column name for the key column.
                viewModel.setSortKey(model.getColumnName(column));//排序关键字
                viewModel.setSortType((curKey.getSortOrder().ordinal() == 0) ? IListView.SORT_ASCENDING : IListView.SORT_DESCENDING);//排序类型
            }
        }
    }

    @Override
    public void clearDatas() {
        model.clearTableDatas();//清空数据

        //清除后的排序初始化
        viewModel.setSortKey("");
        viewModel.setSortType(IListView.SORT_DESCENDING);

        table.clearSelection();
    }

    @Override
    public void clearStructure() {
        // Only model columns are removed; reBuildStructure adds new ones, so calling it without
        // this first appends to the existing columns.
        model.clearColumns();
    }

    @Override
    public void reBuildStructure(java.util.List list) {

        java.util.List<Map<String, String>> columnList = (java.util.List<Map<String, String>>) list;
        for (int i = 0; i < columnList.size(); i++) {
            Map colMap = (Map) columnList.get(i);
            model.addColumn((String) colMap.get("name"), (String) colMap.get("sname"));
        }

        // Rebuilds the table's column objects from the model so the new structure is shown.
        table.createDefaultColumnsFromModel();
    }

    @Override
    public void setMultiChoose(boolean multiple) {
        // The mode is set on both the table and its linear selection model so the two agree on
        // single or multiple choice.
        int selectionMode = multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
        table.setSelectionMode(selectionMode);//单选or多选
        table.getLinearSelectionModel().setSelectionMode(selectionMode);
    }
}
