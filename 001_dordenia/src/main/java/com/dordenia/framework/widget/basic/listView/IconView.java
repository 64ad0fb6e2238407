/*
 * Shows table data as a grid of icons inside a styled scroll pane, and turns mouse presses, drags
 * and releases into selection changes and IsListViewEvent notifications for the registered
 * listeners. The column maps given at construction become the model's columns. Data that is added,
 * updated or deleted goes into the model and, through the IViewDataHandler, into the model's
 * standard and simple group lists; the view is then re-sorted and row heights are refreshed.
 * setViewDataHandler must be called before any of those data calls, because they all use the
 * handler. Key events on the table track whether Ctrl or Shift is held, which switches off
 * rubber-band selection.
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
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.table.TableCellRenderer;

public class IconView extends JPanel implements IListView, MouseInputListener, KeyListener {
	private UIAdapterUtil adapter;

	private OPopupMenu innerPopupMenu;
	protected JScrollPane scrollPane;
	private JScrollBar oscBar, hscBar;

	protected IconTable table;
	private IconTablelModel model;
	private IconTableViewModel viewModel;
	private int viewType;
	private List<IsListViewListener> listeners;
	private List<KeyListener> keyListeners;
	private IViewDataHandler viewDataHandler;

	/**
	 * Codes for where a point falls; whereIsTheMouse returns in_blank, in_cell or in_function.
	 */
	protected final int in_blank = -1;
	protected final int in_cell = 0;
	protected final int in_function = 1;
	protected final int in_group = 2;
	/**
	 * pressWhere and pressLocation hold the last mousePressed result, and pressLocation is the
	 * fixed corner of the drag rectangle in mouseDragged.
	 */
	protected int pressWhere;
	protected Point pressLocation;
	/**
	 * Set on each right-button release that lands on a blank, cell or function area: 201 when the
	 * click leaves at least one selected item, 200 otherwise. Callers read it through
	 * getPopuMenuType.
	 */
	protected int popuMenuType;
	private boolean showFunctionIcon;

	private final List<Map<String, String>> colList;
	/**
	 * True while Ctrl or Shift is held on the table; while it is true, mouseDragged does nothing.
	 */
	private boolean pressCtrlOrShift;

	/**
	 * colList must not be null, and each map supplies the "name" and "sname" values for one
	 * column. The fields are assigned before initComponents because createTable reads colList and
	 * viewType.
	 */
	public IconView(int viewType, List<Map<String, String>> colList) {
		setOpaque(false);
		setLayout(new BorderLayout(0, 0));
		adapter = UIAdapterUtil.getInstance();
		listeners = new ArrayList<IsListViewListener>();
		keyListeners = new ArrayList<KeyListener>();
		this.viewType = viewType;
		this.showFunctionIcon = true;
		this.colList = colList;
		initComponents();
	}

	private void initComponents() {
		createTable();
		createScrollPane();
		createPopupMenu();
	}

	/**
	 * The model's columns follow colList order. The table calls its own addKeyListener here, not
	 * this class's override, so this panel is not stored in keyListeners.
	 */
	private void createTable() {
		model = new IconTablelModel();
		for (int i = 0; i < colList.size(); i++) {
			Map<String, String> colMap = colList.get(i);
			model.addColumn(colMap.get("name"), colMap.get("sname"));
		}
		viewModel = new IconTableViewModel();
		viewModel.setViewType(viewType);
		table = new IconTable(model, viewModel);
		table.addMouseListener(this);
		table.addMouseMotionListener(this);
		table.addKeyListener(this);
	}

	private void createScrollPane() {
		// Both bars use the same colour and width argument. The unit increment is five times the
		// global SPACING size, so a SPACING of 4 scrolls 20 pixels per step.
		oscBar = new OScrollBar(JScrollBar.VERTICAL, adapter.getGlobalColor("TEXT_LIGHT_GRAY"), 4);
		oscBar.setUnitIncrement(adapter.getGlobalBaseSize("SPACING") * 5);
		hscBar = new OScrollBar(JScrollBar.HORIZONTAL, adapter.getGlobalColor("TEXT_LIGHT_GRAY"), 4);
		hscBar.setUnitIncrement(adapter.getGlobalBaseSize("SPACING") * 5);
		scrollPane = new JScrollPane(table);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBar(oscBar);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBar(hscBar);
		// The scroll pane and its viewport are both non-opaque, and so is this panel, so the
		// background shows through behind the icons.
		scrollPane.setOpaque(false);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		add(scrollPane);
	}

	private void createPopupMenu() {
		innerPopupMenu = new OPopupMenu();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// getCellRect is called without intercell spacing, so a press in the gap between icons, or
		// with no row or column under it, stores -1 as the pressed cell.
		pressWhere = whereIsTheMouse(e.getPoint());
		pressLocation = e.getPoint();
		table.setDragging(false);
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		Rectangle rect = table.getCellRect(row, column, false);
		if (!rect.contains(e.getPoint())) {
			row = -1;
			column = -1;
		}
		table.setPressedRowIndex(row);
		table.setPressedColumnIndex(column);
		table.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// menuPoint turns the table point into a viewport-relative point by subtracting the scroll
		// position; a click at (300, 900) with the view scrolled to (0, 600) gives (300, 300).
		if (SwingUtilities.isRightMouseButton(e)) {
			Point point = scrollPane.getViewport().getViewPosition();
			final int y = point.y;// 先得到在整个表格中滚动的相对坐标y
			final int x = point.x;
			Point menuPoint = new Point(e.getPoint().x - x, e.getPoint().y - y);
			int clickCount = e.getClickCount();
			int where = whereIsTheMouse(e.getPoint());
			if (where == in_blank || where == in_function) {
				// With Ctrl or Shift held the selection is kept and the popup type depends on it;
				// a plain right click clears it. The event id is 25 for a double click and 22
				// otherwise, with no data attached.
				if (e.isControlDown() || e.isShiftDown()) {
					if (table.getSelectedRowCount() > 0) {
						popuMenuType = 201;
					} else {
						popuMenuType = 200;
					}
				} else {
					table.clearSelection();
					popuMenuType = 200;
				}
				if (clickCount == 2) {
					IsListViewEvent listViewEvent = new IsListViewEvent(this, 25, e.getPoint(), menuPoint, null);
					fireListViewClicked(listViewEvent);
				} else {
					IsListViewEvent listViewEvent = new IsListViewEvent(this, 22, e.getPoint(), menuPoint, null);
					fireListViewClicked(listViewEvent);
				}
			} else if (where == in_cell) {
				int row = table.rowAtPoint(e.getPoint());
				int column = table.columnAtPoint(e.getPoint());
				if (e.isControlDown() || e.isShiftDown()) {
					if (table.getSelectedRowCount() > 0) {
						popuMenuType = 201;
					} else {
						popuMenuType = 200;
					}
				} else {
					// A plain right click on an unselected cell selects it first, so the popup
					// type is 201 and the selection covers the clicked item. The event id is 23 or
					// 20 and carries the cell's value.
					if (!table.isCellSelected(row, column)) {
						table.doChangeSelection(row, column, false, false);
					}
					popuMenuType = 201;
				}
				BasicViewData viewData = (BasicViewData)table.getValueAt(row, column);
				if (clickCount == 2) {
					IsListViewEvent listViewEvent = new IsListViewEvent(this, 23, e.getPoint(), menuPoint, viewData);
					fireListViewClicked(listViewEvent);
				} else {
					IsListViewEvent listViewEvent = new IsListViewEvent(this, 20, e.getPoint(), menuPoint, viewData);
					fireListViewClicked(listViewEvent);
				}
			}
		} else if (SwingUtilities.isLeftMouseButton(e)) {
			int clickCount = e.getClickCount();
			int where = whereIsTheMouse(e.getPoint());
			if (where == in_blank) {
				// The selection survives a modifier click and a release that ends a drag, so a
				// rubber-band selection that finishes over a blank area is not lost. The event id
				// is 5 or 2.
				if (!e.isControlDown() && !e.isShiftDown() && !table.isDragging()) {
					table.clearSelection();
				}
				if (clickCount == 2) {
					IsListViewEvent listViewEvent = new IsListViewEvent(this, 5, e.getPoint(), null, null);
					fireListViewClicked(listViewEvent);
				} else {
					IsListViewEvent listViewEvent = new IsListViewEvent(this, 2, e.getPoint(), null, null);
					fireListViewClicked(listViewEvent);
				}
			} else if (where == in_cell || where == in_function) {
				// A release on a function cell clears the selection unless it ends a drag. The
				// event id is 3 or 0 and carries the cell's value.
				if (where == in_function && !table.isDragging()) {
					table.clearSelection();
				}
				int row = table.rowAtPoint(e.getPoint());
				int column = table.columnAtPoint(e.getPoint());
				BasicViewData topicViewData = (BasicViewData)table.getValueAt(row, column);
				if (clickCount == 2) {
					IsListViewEvent listViewEvent = new IsListViewEvent(this, 3, e.getPoint(), null, topicViewData);
					fireListViewClicked(listViewEvent);
				} else {
					IsListViewEvent listViewEvent = new IsListViewEvent(this, 0, e.getPoint(), null, topicViewData);
					fireListViewClicked(listViewEvent);
				}
			}
		}
		// Pressed state and the dragging flag are reset after every release, whichever button was
		// used.
		table.setPressedRowIndex(-1);
		table.setPressedColumnIndex(-1);
		table.setDragging(false);
		table.repaint();
	}

	/**
	 * Returns blank when no row is under the point, when the point lies outside the cell's
	 * rectangle, or when the cell's linear index is past the data size, as for the empty trailing
	 * cells of the last row. For example, a linear index of 7 with 7 items is blank.
	 */
	public int whereIsTheMouse(Point p) {
		int row = table.rowAtPoint(p);
		if (row < 0) {
			return in_blank;
		}
		int column = table.columnAtPoint(p);
		Rectangle rect = table.getCellRect(row, column, false);
		if (rect.contains(p) == false) {
			return in_blank;
		}
		int linearIndex = table.getLinearIndex(row, column);
		int size = model.getDataSize();
		if (linearIndex >= size) {
			return in_blank;
		} else {
			if (table.isFunctionType(row, column)) {
				return in_function;
			} else {
				return in_cell;
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Hover indexes are cleared so no icon stays highlighted after the pointer leaves the
		// table.
		table.setHoverRowIndex(-1);
		table.setHoverColumnIndex(-1);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (pressCtrlOrShift) {
			return;
		}
		table.setDragging(true);
		table.clearSelection();
		Point curPoint = e.getPoint();
		Rectangle mouseRect = new Rectangle(Math.min(curPoint.x, pressLocation.x), Math.min(curPoint.y, pressLocation.y),
				Math.abs(curPoint.x - pressLocation.x) == 0 ? 1 : Math.abs(curPoint.x - pressLocation.x), Math.abs(curPoint.y - pressLocation.y) == 0 ? 1 : Math
						.abs(curPoint.y - pressLocation.y));
		for (int i = 0; i < model.getRowCount(); i++) {
			for (int j = 0; j < model.getColumnCount(); j++) {
				Rectangle rect = table.getCellRect(i, j, false);
				if (mouseRect.intersects(rect)) {
					table.doChangeSelection(i, j, true, false);
				}
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Hover follows the same gap rule as mousePressed: a point between icons hovers nothing.
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		Rectangle rect = table.getCellRect(row, column, false);
		if (rect.contains(e.getPoint()) == false) {
			row = -1;
			column = -1;
		}
		table.setHoverRowIndex(row);
		table.setHoverColumnIndex(column);
		table.repaint();
	}

	@Override
	public void addIsListViewListener(IsListViewListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeIsListViewListener(IsListViewListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void fireListViewClicked(IsListViewEvent e) {
		// Listeners are called in the order they were added, on the thread that fired the event.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).isListViewClicked(e);
		}
	}

	/**
	 * Key listeners are forwarded to the table, which has the focus for key input, and are
	 * remembered so that removeKeyListener only detaches listeners added here.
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

	public IconTable getTable() {
		return table;
	}

	public IconTablelModel getModel() {
		return model;
	}

	public IconTableViewModel getViewModel() {
		return viewModel;
	}

	public void addViewData(Object viewData) {
		// In view type 12 with function icons shown, the first add into an empty model puts a
		// handler-made function item in ahead of the new data.
		if (showFunctionIcon) {
			if (viewModel.getViewType() == 12 && model.getDataSize() == 0) {
				IconTableData funcData = (IconTableData)viewDataHandler.createFunctionData();
				addViewDataToModel(funcData);
			}
		}
		// Accepts a single IconTableData or a List of them. Any other value adds nothing, but the
		// view is still re-sorted and refreshed. The changed datas record only the items passed
		// in.
		if (viewData instanceof IconTableData) {
			addViewDataToModel((IconTableData)viewData);
			IconTableData[] changedData = new IconTableData[1];
			changedData[0] = (IconTableData)viewData;
			model.setChangedDatas(changedData);
		} else if (viewData instanceof List) {
			List<IconTableData> topicDatas = (List<IconTableData>)viewData;
			for (int i = 0; i < topicDatas.size(); i++) {
				addViewDataToModel(topicDatas.get(i));
			}
			IconTableData[] changedData = topicDatas.toArray(new IconTableData[topicDatas.size()]);
			model.setChangedDatas(changedData);
		}
		// Sorting happens before fireTableDataChanged so that table listeners see the sorted
		// order, and row heights are refreshed last.
		sortView(viewModel.getSortKey(), viewModel.getSortType());
		model.fireTableDataChanged();
		table.refreshRowHeight();
	}

	/**
	 * Each item goes into the data list and both group lists together, which keeps the three lists
	 * in step.
	 */
	private void addViewDataToModel(IconTableData iconTableData) {
		model.addTableData(iconTableData);
		viewDataHandler.addStandardGroupData(model.getStandardGroupDatas(), iconTableData);
		viewDataHandler.addSimpleGroupData(model.getSimpleGroupDatas(), iconTableData);
	}

	/**
	 * A value that is not an IconTableData is ignored, with no sort and no refresh.
	 */
	public void updateViewData(Object viewData, int index) {
		if (viewData instanceof IconTableData) {
			model.updateTableData((IconTableData)viewData, index);
			viewDataHandler.updateStandardGroupData(model.getStandardGroupDatas(), viewData);
			viewDataHandler.updateSimpleGroupData(model.getSimpleGroupDatas(), viewData);
			IconTableData[] changedData = new IconTableData[1];
			changedData[0] = (IconTableData)viewData;
			model.setChangedDatas((IconTableData[])changedData);
			sortView(viewModel.getSortKey(), viewModel.getSortType());
			model.fireTableDataChanged();
			table.refreshRowHeight();
		}
	}

	public void updateViewData(Object viewData, int rowIndex, String colName) {
		if (viewData instanceof IconTableData) {
			// Only the data list changes here; the group lists and the changed datas are left as
			// they are.
			model.updateTableData((IconTableData)viewData, rowIndex, colName);
			// 最后的方法需要具体条件的判定，所以需要使用人手动调用排序和刷新RowHeight方法
		}
	}

	/**
	 * The removed item is taken out of both group lists and recorded as the only changed data.
	 */
	public void deleteViewData(int index) {
		IconTableData data = model.removeTableData(index);
		viewDataHandler.removeStandardGroupData(model.getStandardGroupDatas(), data);
		viewDataHandler.removeSimpleGroupData(model.getSimpleGroupDatas(), data);
		IconTableData[] changedData = new IconTableData[1];
		changedData[0] = (IconTableData)data;
		model.setChangedDatas((IconTableData[])changedData);
		sortView(viewModel.getSortKey(), viewModel.getSortType());
		model.fireTableDataChanged();
		table.refreshRowHeight();
	}

	public void setViewDataHandler(IViewDataHandler viewDataHandler) {
		this.viewDataHandler = viewDataHandler;
	}

	public List getSelectedItems() {
		return table.getSelectedItems();
	}

	public int getPopuMenuType() {
		return this.popuMenuType;
	}

	/**
	 * With function icons shown, moving from type 10 or 11 to 12 inserts the function item, and
	 * moving from 12 to 10 or 11 removes it. The view type is set afterwards, because these checks
	 * compare against the old type. Re-sorting after the switch only happens when function icons
	 * are shown.
	 */
	public void changeView(int type) {
		if (showFunctionIcon) {
			if ((viewModel.getViewType() == 11 || viewModel.getViewType() == 10)
					&& type == 12) {
				addFunctionViewDataToModel();
			}
			if ((type == 11 || type == 10) && viewModel.getViewType() == 12) {
				removeFunctionViewDataToModel();
			}
		}
		viewModel.setViewType(type);
		table.refreshIconTable();
		clearSelection();
		if (showFunctionIcon) {
			sortView(viewModel.getSortKey(), viewModel.getSortType());
		}
		table.refreshRowHeight();
	}

	private void addFunctionViewDataToModel() {
		// Insertion is skipped when the first item is already a FUNCTION item, so switching to
		// type 12 again adds no second copy. The item goes to the front of the data list and the
		// simple group list only.
		if (!model.getTableDatas().isEmpty() && model.getTableDatas().get(0) != null) {
			IconTableData testData = (IconTableData)model.getTableDatas().get(0);
			if (testData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
				return;
			}
		}
		IconTableData funcData = (IconTableData)viewDataHandler.createFunctionData();
		model.getTableDatas().add(0, funcData);
		model.getSimpleGroupDatas().add(0, funcData);
	}

	private void removeFunctionViewDataToModel() {
		// Returns early on an empty list or when the first item is not a FUNCTION item.
		if (model.getTableDatas().isEmpty()) {
			return;
		}
		if (model.getTableDatas().get(0) != null) {
			IconTableData testData = (IconTableData)model.getTableDatas().get(0);
			if (!testData.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
				return;
			}
		}
		model.getTableDatas().remove(0);
		model.getSimpleGroupDatas().remove(0);
	}

	public boolean isShowFunctionIcon() {
		return showFunctionIcon;
	}

	public void setShowFunctionIcon(boolean showFunctionIcon) {
		this.showFunctionIcon = showFunctionIcon;
	}

	public void clearSelection() {
		table.clearSelection();
	}

	public void setCellRenderer(int viewType, TableCellRenderer cellRenderer) {
		table.setCellRenderer(viewType, (IconTablelCellRenderer)cellRenderer);
	}

	/**
	 * 排序表示，将model中的数据按照模型排序进行更改，然后同步更改view
	 * 
	 * @param sortKey
	 * @param sortType
	 */
	public void sortView(String sortKey, int sortType) {
		// Does nothing without a key or a sorter, and accepts only types 300 and 301. The key and
		// type it stores are reused by every later add, update, delete and view change.
		if (sortKey == null || sortKey.isEmpty() || table.getSorter() == null) {
			return;
		}
		if (sortType == 300 || sortType == 301) {
			table.getSorter().sort(sortKey, sortType);
			viewModel.setSortKey(sortKey);
			viewModel.setSortType(sortType);
			table.refreshRowHeight();
		}
	}

	public BasicViewData[] getChangedViewDatas() {
		return model.getChangedDatas();
	}

	public void clearDatas() {
		model.clearTableDatas();
		// An empty sort key makes later sortView calls return early until a caller sets a new key.
		viewModel.setSortKey("");
		viewModel.setSortType(301);
		table.clearSelection();
	}

	public void clearStructure() {
		model.clearColumns();
	}

	/**
	 * Columns are appended to those already in the model, so clearStructure comes first for a true
	 * rebuild. The table's columns are then recreated from the model.
	 */
	public void reBuildStructure(List list) {
		List<Map<String, String>> columnList = list;
		for (int i = 0; i < columnList.size(); i++) {
			Map<String, String> colMap = columnList.get(i);
			model.addColumn(colMap.get("name"), colMap.get("sname"));
		}
		table.createDefaultColumnsFromModel();
	}

	public void setMultiChoose(boolean multiple) {
		// 2 and 0 are the values of ListSelectionModel's MULTIPLE_INTERVAL_SELECTION and
		// SINGLE_SELECTION. They are applied to both the table and its linear selection model so
		// the two agree.
		int selectionMode = multiple ? 2 : 0;
		table.setSelectionMode(selectionMode);
		table.getLinearSelectionModel().setSelectionMode(selectionMode);
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Only Ctrl and Shift change the flag; releasing either one clears it, even while the
		// other is still held.
		if (e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_SHIFT) {
			pressCtrlOrShift = true;
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_SHIFT) {
			pressCtrlOrShift = false;
		}
	}

}
