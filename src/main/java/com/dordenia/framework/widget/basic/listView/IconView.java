/*
 * An icon-grid list view: an IconTable inside a transparent scroll pane with slim custom scroll
 * bars. Mouse press, move, drag and release on the table become hover, pressed and selection state
 * on the table and IsListViewEvent notifications to registered listeners. Data changes go through
 * addViewData, updateViewData and deleteViewData, which update the IconTablelModel and its group
 * lists through the IViewDataHandler, record the changed items, re-sort and refresh row heights.
 * setViewDataHandler must be called before any data method, and mousePressed must run before
 * mouseDragged because it stores the drag anchor.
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
import java.awt.event.KeyEvent;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.table.TableCellRenderer;

/**
 * The panel registers itself as mouse, motion and key listener on its own table, so all input
 * handling below runs on table coordinates.
 */
public class IconView extends JPanel implements IListView, MouseInputListener, KeyListener {
	private UIAdapterUtil adapter;
	private OPopupMenu innerPopupMenu; // 弹出菜单
	protected JScrollPane scrollPane;// 滚动面板
	private JScrollBar oscBar; // 垂直虚拟滚动条
	private JScrollBar hscBar;// 水平虚拟滚动条
	protected IconTable table; // 表
	private IconTablelModel model; // 表的模型
	private IconTableViewModel viewModel;// 列表的视图模型
	private int viewType; // 视图类型
	private List<IsListViewListener> listeners; // 监听
	private List<KeyListener> keyListeners; // 键盘监听
	private IViewDataHandler viewDataHandler;// 供该表增加保存自定义数据的操作
	/**
	 * These location codes are what whereIsTheMouse returns; in_group is not returned by it.
	 */
	protected final int in_blank = -1; // 鼠标在空白处
	protected final int in_cell = 0;// 鼠标在正常cell上
	protected final int in_function = 1; // 鼠标在功能cell上
	protected final int in_group = 2;
	protected int pressWhere; // 鼠标点击位置
	/**
	 * Anchor corner of the rubber-band rectangle; it is replaced on every press and read by
	 * mouseDragged.
	 */
	protected Point pressLocation; // 鼠标点下去的位置
	/**
	 * Written only on right-button release and read back through getPopuMenuType.
	 */
	protected int popuMenuType; // 弹出菜单类型(空白处或未选中项:200,有选中项:201)
	private boolean showFunctionIcon; // 是否显示功能图标
	/**
	 * Each map must supply the keys "name" and "sname", which are passed to model.addColumn in
	 * list order.
	 */
	private final List<Map<String, String>> colList;
	/**
	 * True while Ctrl or Shift is held, as reported by key events on the table; it makes
	 * mouseDragged leave the selection alone.
	 */
	private boolean pressCtrlOrShift;

	/**
	 * 构造函数
	 */
	public IconView(int viewType, List<Map<String, String>> colList) {
		super();
		setOpaque(false);
		setLayout(new BorderLayout(0, 0));
		adapter = UIAdapterUtil.getInstance();
		listeners = new ArrayList<IsListViewListener>();
		keyListeners = new ArrayList<KeyListener>();
		this.viewType = viewType;
		this.showFunctionIcon = true;
		this.colList = colList;
		
		// Must run last, because createTable reads colList and viewType, which are assigned above.
		initComponents();
	}

	/**
	 * 初始化组件
	 */
	private void initComponents() {
		createTable();
		// The table must exist before the scroll pane wraps it.
		createScrollPane();
		
		createPopupMenu();
	}

	/**
	 * 构造视图所用的表
	 */
	private void createTable() {
		model = new IconTablelModel();
		
		for (int i = 0 ; i < colList.size(); i++) {
			Map<String, String> colMap = colList.get(i);
			model.addColumn(colMap.get("name"), colMap.get("sname"));
		}
		
		viewModel = new IconTableViewModel();
		viewModel.setViewType(viewType);
		table = new IconTable(model, viewModel);
		// This calls the table's own addKeyListener, not the override below, so this panel is not
		// recorded in keyListeners.
		table.addMouseListener(this);
		table.addMouseMotionListener(this);
		table.addKeyListener(this);
	}

	/**
	 * 初始化滚动面板
	 */
	private void createScrollPane() {
		oscBar = new OScrollBar(SwingConstants.VERTICAL, adapter.getGlobalColor("TEXT_LIGHT_GRAY"), 4);
		// Scroll bars are 4 pixels thick, and one scroll step is five times the global spacing
		// size.
		oscBar.setUnitIncrement(adapter.getGlobalBaseSize("SPACING") * 5);
		hscBar = new OScrollBar(SwingConstants.HORIZONTAL, adapter.getGlobalColor("TEXT_LIGHT_GRAY"), 4);
		hscBar.setUnitIncrement(adapter.getGlobalBaseSize("SPACING") * 5);
		scrollPane = new JScrollPane(table);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBar(oscBar);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBar(hscBar);
		scrollPane.setOpaque(false);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// The viewport is non-opaque as well, so the panel's non-opaque background shows through
		// behind the icons.
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.add(scrollPane);
	}

	/**
	 * 构造弹出菜单
	 */
	private void createPopupMenu() {
		innerPopupMenu = new OPopupMenu();

	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * mousePressed:鼠标按下
	 * 
	 * @param e
	 * @return void
	 */
	@Override
	public void mousePressed(java.awt.event.MouseEvent e) {
		pressWhere = whereIsTheMouse(e.getPoint());
		pressLocation = e.getPoint();
		// Dragging is reset here so that only a later mouseDragged can mark this gesture as a
		// drag.
		table.setDragging(false);
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		Rectangle rect = table.getCellRect(row, column, false);
		// A point counts only if it lies inside the cell's exact rectangle; otherwise both indices
		// become -1 and no cell is drawn as pressed.
		if (!rect.contains(e.getPoint())) {
			row = -1;
			column = -1;
		}
		table.setPressedRowIndex(row);
		table.setPressedColumnIndex(column);
		table.repaint();
	}

	/**
	 * mouseReleased:鼠标释放。处理右键单击事件，弹出菜单，与鼠标左键单击事件分别处理
	 * 
	 * @param e
	 * @return void
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {// 右键
			// 1、获取滚动偏移
			Point point = scrollPane.getViewport().getViewPosition();
			// The viewport position is subtracted so that menuPoint is relative to the visible
			// area. For example, a click at (300, 500) with the view scrolled to (0, 400) gives
			// (300, 100).
			int y = point.y;
			int x = point.x;
			// 2、将相对于整个Panel的坐标转换为相对于当前需要选择项对应的Icon的坐标
			Point menuPoint = new Point(e.getPoint().x - x, e.getPoint().y - y);
			// 记录当前是否单击鼠标右键
			int clickCount = e.getClickCount();

			// 判断鼠标点击在点阵空白处还是Icon上
			int where = whereIsTheMouse(e.getPoint());
			// On blank or function areas, a plain right click clears the selection and asks for
			// the blank menu. With Ctrl or Shift held, the selection is kept, and the menu type
			// depends on whether anything is still selected.
			if (where == in_blank || where == in_function) {
				if (!e.isControlDown() && !e.isShiftDown()) {
					table.clearSelection();
					popuMenuType = IListView.BLANK_MENU;
				} else {
					if (table.getSelectedRowCount() > 0) {
						popuMenuType = IListView.CONTENT_MENU;
					} else {
						popuMenuType = IListView.BLANK_MENU;
					}
				}

				// A click count of 2 turns the event into the double-click variant; blank-area
				// events carry no data.
				if (clickCount == 2) {
					fireListViewClicked(new IsListViewEvent(this, IsListViewEvent.RIGHT_DBLCLICK_BLANK, e.getPoint(),
							menuPoint, null));
				} else {
					fireListViewClicked(new IsListViewEvent(this, IsListViewEvent.RIGHT_CLICK_BLANK, e.getPoint(), menuPoint,
							null));
				}
				
			} else if (where == in_cell) {
				int row = table.rowAtPoint(e.getPoint());
				int column = table.columnAtPoint(e.getPoint());
				if (!e.isControlDown() && !e.isShiftDown()) {
					// A plain right click on an unselected cell selects just that cell. On a cell
					// that is already selected, the current multi-selection is kept, so the
					// content menu applies to all selected items.
					if (!table.isCellSelected(row, column)) {
						table.doChangeSelection(row, column, false, false);
					}
					popuMenuType = IListView.CONTENT_MENU;
				} else {
					if (table.getSelectedRowCount() > 0) {
						popuMenuType = IListView.CONTENT_MENU;
					} else {
						popuMenuType = IListView.BLANK_MENU;
					}
				}

				// The cell value is cast to BasicViewData and passed as the event payload.
				BasicViewData data = (BasicViewData) table.getValueAt(row, column);
				if (clickCount == 2) {
					fireListViewClicked(new IsListViewEvent(this, IsListViewEvent.RIGHT_DBLCLICK_CELL, e.getPoint(), menuPoint,
							data));
				} else {
					fireListViewClicked(new IsListViewEvent(this, IsListViewEvent.RIGHT_CLICK_CELL, e.getPoint(), menuPoint, data));
				}
			}

		} else if (SwingUtilities.isLeftMouseButton(e)) {// 左键
			// 记录当前是否单击鼠标左键
			int clickCount = e.getClickCount();

			// 判断鼠标点击在点阵空白处还是Icon上
			int where = whereIsTheMouse(e.getPoint());
			if (where == in_blank) {
				// A drag that just ended has already selected cells, so the release must not clear
				// them; Ctrl and Shift also keep the selection.
				if (!e.isControlDown() && !e.isShiftDown() && !table.isDragging()) {
					table.clearSelection();
				}
				if (clickCount == 2) {
					fireListViewClicked(new IsListViewEvent(this, IsListViewEvent.LEFT_DBLCLICK_BLANK, e.getPoint(), null, null));
				} else {
					fireListViewClicked(new IsListViewEvent(this, IsListViewEvent.LEFT_CLICK_BLANK, e.getPoint(), null, null));
				}
			} else {// 在Icon上
				if (where == in_cell || where == in_function) {
					// A left click on the function cell drops any selection, unless it ends a
					// drag, and then fires a normal cell event carrying the function item.
					if (where == in_function && !table.isDragging()) {
						table.clearSelection();
					}
					int row = table.rowAtPoint(e.getPoint());
					int column = table.columnAtPoint(e.getPoint());
					BasicViewData data = (BasicViewData) table.getValueAt(row, column);
					if (clickCount == 2) {
						fireListViewClicked(new IsListViewEvent(this, IsListViewEvent.LEFT_DBLCLICK_CELL, e.getPoint(), null,
								data));
					} else {
						fireListViewClicked(new IsListViewEvent(this, IsListViewEvent.LEFT_CLICK_CELL, e.getPoint(), null, data));
					}
				}
			}
		}

		// Pressed and dragging state are reset after every release, whatever the button.
		table.setPressedRowIndex(-1);
		table.setPressedColumnIndex(-1);
		table.setDragging(false);
		table.repaint();
	}

	/**
	 * whereIsTheMouse:判断鼠标移至那个位置
	 * 
	 * @param p
	 * @return int
	 */
	public int whereIsTheMouse(Point p) {
		// 判断鼠标点击在点阵空白处还是Icon上
		int row = table.rowAtPoint(p);
		// The checks run from cheapest to most specific: no row, point outside the cell's
		// rectangle, then a cell past the last item.
		if (row < 0) {
			return in_blank;
		}
		int column = table.columnAtPoint(p);
		Rectangle rect = table.getCellRect(row, column, false);
		if (!rect.contains(p)) {
			return in_blank;
		}
		int linearIndex = table.getLinearIndex(row, column);
		int size = model.getDataSize();
		// Grid cells after the last item hold no data and count as blank; with 10 items, every
		// linear index of 10 or more is blank.
		if (linearIndex >= size) {
			return in_blank;
		}
		if(table.isFunctionType(row, column)) {
			return in_function;
		} else {
			return in_cell;
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Hover is cleared when the pointer leaves, so no cell stays highlighted.
		table.setHoverRowIndex(-1);
		table.setHoverColumnIndex(-1);
		table.repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Dragging with a modifier held since before the drag does nothing, which keeps a
		// Ctrl/Shift selection intact.
		if (pressCtrlOrShift && (e.isControlDown() || e.isShiftDown())) {
			return;
		}
		// The selection is rebuilt from scratch on every drag event. The band spans pressLocation
		// to the current point, and a zero extent is widened to 1 because Rectangle.intersects is
		// false for empty rectangles. For example, a press at (50, 80) dragged to (20, 80) gives x
		// 20, y 80, width 30 and height 1.
		table.setDragging(true);
		// 1、清除选中
		table.clearSelection();
		// 2、构造拖曳框
		Point curPoint = e.getPoint();
		// 1）得到鼠标拖曳虚线框关联的矩形坐标(x,y)
		Rectangle mouseRect = new Rectangle(Math.min(curPoint.x, pressLocation.x), Math.min(curPoint.y, pressLocation.y),
				Math.abs(curPoint.x - pressLocation.x) == 0 ? 1 : Math.abs(curPoint.x - pressLocation.x),
				Math.abs(curPoint.y - pressLocation.y) == 0 ? 1 : Math.abs(curPoint.y - pressLocation.y));
		// 2）判断拖拽虚线框是否与选项重叠，若重叠，则选中相应的选项
		for (int i = 0; i < model.getRowCount(); i++) {
			// Every cell of the model grid is tested, including blank cells past the last item.
			for (int j = 0; j < model.getColumnCount(); j++) {
				Rectangle rect = table.getCellRect(i, j, false);
				if (mouseRect.intersects(rect)) {
					// Each cell whose rectangle touches the band is passed to doChangeSelection
					// with its first flag true, unlike the single-cell selection on right click.
					table.doChangeSelection(i, j, true, false);
				}
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Hover uses the same inside-the-cell rule as mousePressed.
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		Rectangle rect = table.getCellRect(row, column, false);
		if (!rect.contains(e.getPoint())) {
			row = -1;
			column = -1;
		}
		table.setHoverRowIndex(row);
		table.setHoverColumnIndex(column);
		table.repaint();
	}

	/**
	 * Adds a IsListViewListener.
	 * 
	 * @param l
	 *            the IsListViewListener
	 */
	@Override
	public void addIsListViewListener(IsListViewListener l) {
		listeners.add(l);
	}

	/**
	 * Removes a IsListViewListener.
	 * 
	 * @param l
	 *            the IsListViewListener
	 */
	@Override
	public void removeIsListViewListener(IsListViewListener l) {
		listeners.remove(l);
	}

	/**
	 * Notify IsListViewListener.
	 * 
	 * @param e
	 *            the IsListViewEvent.
	 */
	@Override
	public void fireListViewClicked(IsListViewEvent e) {
		// Listeners are called synchronously, in the order they were added.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).isListViewClicked(e);
		}
	}

	/**
	 * Adds a KeyListener.
	 * 
	 * @param l
	 *            the KeyListener
	 */
	@Override
	public void addKeyListener(KeyListener l) {
		// Keys reach the table, not this panel, so listeners are attached to the table and also
		// recorded here.
		keyListeners.add(l);
		table.addKeyListener(l); // 用于当加入新的KeyListener时自动处理与子组件的关系
	}

	/**
	 * Removes a KeyListener.
	 * 
	 * @param l
	 *            the KeyListener
	 */
	@Override
	public void removeKeyListener(KeyListener l) {
		// Only listeners added through this override are detached from the table.
		if (keyListeners.contains(l)) {
			keyListeners.remove(l);
			table.removeKeyListener(l); // 用于当删除KeyListener时自动处理与子组件的关系
		}
	}

	public IconTable getTable() {
		return this.table;
	}

	public IconTablelModel getModel() {
		return this.model;
	}

	public IconTableViewModel getViewModel() {
		return this.viewModel;
	}

	/**
	 * Accepts one IconTableData or a List of them. Any other object only triggers a re-sort, a
	 * change event and a row-height refresh.
	 */
	@Override
	public void addViewData(Object data) {
		// 显示功能图标、视图类型为12且还没有数据时，先加入功能图标
		if (showFunctionIcon && viewModel.getViewType() == IListView.ListView_icon_big && model.getDataSize() == 0) {
			// The handler's function item goes in before any real data, so it takes the first
			// position when the model is empty in big-icon view.
			IconTableData funcData = (IconTableData) viewDataHandler.createFunctionData();
			addViewDataToModel(funcData);
		}

		if (data instanceof IconTableData) {
			addViewDataToModel((IconTableData)data);
			// 设置 改变（被更新）的数据，只有这些数据所对应的行才被刷新
			IconTableData[] dataArray = new IconTableData[1];
			dataArray[0] = (IconTableData) data;
			// The changed set is replaced by exactly the added items, so renderers refresh only
			// their rows.
			model.setChangedDatas(dataArray);
		} else if (data instanceof List) {
			@SuppressWarnings("unchecked")
			List<IconTableData> list = (List<IconTableData>) data;
			for (int i = 0; i < list.size(); i++) {
				addViewDataToModel(list.get(i));
			}
			IconTableData[] dataArray = list.toArray(new IconTableData[list.size()]);
			model.setChangedDatas(dataArray);
		}
		
		// The stored sort is re-applied; sortView does nothing while the sort key is empty.
		sortView(viewModel.getSortKey(), viewModel.getSortType()); // 对视图进行排序
		model.fireTableDataChanged();

		table.refreshRowHeight();
	}

	
	/**
	 * The item goes into the model first, then the handler adds it to the model's standard and
	 * simple group lists, keeping all three in step.
	 */
	private void addViewDataToModel(IconTableData data) {
		model.addTableData(data);
		viewDataHandler.addStandardGroupData(model.getStandardGroupDatas(), data);
		viewDataHandler.addSimpleGroupData(model.getSimpleGroupDatas(), data);
	}

	/**
	 * Anything that is not an IconTableData is ignored completely.
	 */
	@Override
	public void updateViewData(Object data, int rowIndex) {
		if (data instanceof IconTableData) {
			model.updateTableData((IconTableData) data, rowIndex);
			viewDataHandler.updateStandardGroupData(model.getStandardGroupDatas(), data);
			viewDataHandler.updateSimpleGroupData(model.getSimpleGroupDatas(), data);
			// 设置 改变（被更新）的数据，只有这些数据所对应的行才被刷新
			IconTableData[] dataArray = new IconTableData[1];
			dataArray[0] = (IconTableData) data;
			model.setChangedDatas(dataArray);
			
			sortView(viewModel.getSortKey(), viewModel.getSortType()); // 对视图进行排序
			model.fireTableDataChanged();

			table.refreshRowHeight();
		}
	}

	/**
	 * This variant only updates the model. It touches no group lists, changed set, sort or change
	 * event.
	 */
	@Override
	public void updateViewData(Object data, int index, String field) {
		if (data instanceof IconTableData) {
			model.updateTableData((IconTableData) data, index, field);
		}
	}

	@Override
	public void deleteViewData(int index) {
		// The removed item becomes the changed data, so getChangedViewDatas reports what was
		// deleted.
		IconTableData data = model.removeTableData(index);
		viewDataHandler.removeStandardGroupData(model.getStandardGroupDatas(), data);
		viewDataHandler.removeSimpleGroupData(model.getSimpleGroupDatas(), data);

		IconTableData[] dataArray = new IconTableData[1];
		dataArray[0] = data;
		model.setChangedDatas(dataArray);
		sortView(viewModel.getSortKey(), viewModel.getSortType()); // 对视图进行排序
		model.fireTableDataChanged();
		table.refreshRowHeight();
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
		return this.popuMenuType;
	}

	/**
	 * changeView:(改变视图)
	 * 
	 * @param type
	 * @return void
	 */
	public void changeView(int type) {
		// 显示功能图标时
		if (showFunctionIcon) {
			// 从视图类型10、11切换到12时，加入功能图标
			if ((viewModel.getViewType() == IListView.ListView_icon_middle || viewModel.getViewType() == IListView.ListView_icon_small)
					&& type == 12) {
				// The function item goes straight into the table and simple group lists at index
				// 0. It bypasses addTableData and the handler, and the standard group list is left
				// unchanged.
				addFunctionViewDataToModel();
			}

			// 从视图类型12切换到10、11时，移除功能图标
			if ((type == 11 || type == 10)
					&& viewModel.getViewType() == IListView.ListView_icon_big) {
				removeFunctionViewDataToModel();
			}
		}

		// The new type is stored only after the adjustments above, because those checks compare
		// against the old type.
		this.viewModel.setViewType(type);
		table.refreshIconTable();
		// Cell positions change with the layout, so the old selection is dropped.
		clearSelection();

		if (showFunctionIcon) {
			sortView(viewModel.getSortKey(), viewModel.getSortType());
		}

		// 动态的刷新表格中行的高度
		table.refreshRowHeight();
	}

	/**
	 * 如果第一个数据不是功能图标，则在首位增加功能图标
	 * 
	 * @return void
	 */
	private void addFunctionViewDataToModel() {
		// Insertion is skipped when the first item is already the function item, so repeated
		// switches never stack duplicates. An empty list or a null first item still gets one.
		if (!model.getTableDatas().isEmpty() && model.getTableDatas().get(0) != null) {
			IconTableData testData = model.getTableDatas().get(0);
			if (testData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
				return;
			}
		}
		IconTableData funcData = (IconTableData) viewDataHandler.createFunctionData();
		model.getTableDatas().add(0, funcData);
		model.getSimpleGroupDatas().add(0, funcData);
	}

	private void removeFunctionViewDataToModel() {
		// An empty list returns early, and a null first element falls through and is removed.
		if (model.getTableDatas().isEmpty()) {
			return;
		}
		if (model.getTableDatas().get(0) != null) {
			IconTableData testData = model.getTableDatas().get(0);
			if (!testData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
				return;
			}
		}

		// Index 0 is removed from both lists, which relies on the simple group list having the
		// function item first, as addFunctionViewDataToModel leaves it.
		model.getTableDatas().remove(0);
		model.getSimpleGroupDatas().remove(0);
	}

	public boolean isShowFunctionIcon() {
		return showFunctionIcon;
	}

	/**
	 * This affects only later addViewData and changeView calls; an item already present is neither
	 * added nor removed.
	 */
	public void setShowFunctionIcon(boolean showFunctionIcon) {
		this.showFunctionIcon = showFunctionIcon;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	@Override
	public void clearSelection() {
		table.clearSelection();
	}

	public void setCellRenderer(int viewType, TableCellRenderer cellRenderer) {
		// The renderer is cast to IconTablelCellRenderer, so any other renderer type throws
		// ClassCastException.
		table.setCellRenderer(viewType, (IconTablelCellRenderer) cellRenderer);
	}

	/**
	 * sortView 根据sortKey中的字段对视图进行升降序排序
	 * 
	 * @param sortKey
	 * @param sortType
	 * @return void
	 */
	@Override
	public void sortView(String sortKey, int sortType) {
		// Nothing is sorted or stored unless the key is non-empty, the table has a sorter and the
		// type is ascending or descending; an invalid call leaves the stored sort untouched.
		if (sortKey == null || sortKey.isEmpty() || table.getSorter() == null
				|| !(sortType == IListView.SORT_ASCENDING || sortType == IListView.SORT_DESCENDING)) {
			return;
		}
		table.getSorter().sort(sortKey, sortType);
		viewModel.setSortKey(sortKey);
		viewModel.setSortType(sortType);
		table.refreshRowHeight();
	}

	@Override
	public BasicViewData[] getChangedViewDatas() {
		return this.model.getChangedDatas();
	}

	@Override
	public void clearDatas() {
		model.clearTableDatas();
		// With an empty key, later data additions stay unsorted until sortView is called with a
		// real key.
		viewModel.setSortKey("");
		viewModel.setSortType(IListView.SORT_DESCENDING);
		table.clearSelection();
	}

	@Override
	public void clearStructure() {
		model.clearColumns();
	}

	@Override
	public void reBuildStructure(List list) {
		// The raw list is cast unchecked; each map needs the same "name" and "sname" keys as the
		// constructor's list.
		List<Map<String, String>> columnList = (List<Map<String, String>>)list;
		for (int i = 0; i < columnList.size(); i++) {
			Map<String, String> colMap = columnList.get(i);
			model.addColumn(colMap.get("name"), colMap.get("sname"));
		}

		// New columns are appended to the model, and the table's columns are rebuilt from it
		// afterwards.
		table.createDefaultColumnsFromModel();
	}

	public JScrollBar getOscBar() {
		return oscBar;
	}

	@Override
	public void setMultiChoose(boolean state) {
		int selectionMode = state? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
		table.setSelectionMode(selectionMode);
		// The table's own selection model and its linear selection model get the same mode.
		table.getLinearSelectionModel().setSelectionMode(selectionMode);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Only Ctrl and Shift are tracked, and only while the table receives key events.
		if (e.getKeyCode() == KeyEvent.VK_CONTROL
				|| e.getKeyCode() == KeyEvent.VK_SHIFT) {
			pressCtrlOrShift = true;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_CONTROL
				|| e.getKeyCode() == KeyEvent.VK_SHIFT) {
			pressCtrlOrShift = false;
		}
	}

}
