/*
 * Builds a table view whose first column holds a header checkbox, and turns mouse presses, drags
 * and releases on the table and its header into row selections and numbered list-view click
 * events. The constructor installs a custom table UI, a row sorter and a header value for each
 * column, then fixes the column widths. mousePressed stores the press position and area, and
 * mouseDragged reads them back. Most selection-changing handlers end with checkSelectAll, so the
 * header flag follows the rows, while clickSelectAll and setHeaderSelectAll push the flag onto the
 * rows.
 */
package com.dordenia.app.recyclebin.view.plat;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.Column;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.DetailTableViewModel;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.CellEditor;
import javax.swing.JScrollPane;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneLayout;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TableUI;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class IsDeleteRecordTableView extends TableView {

	public IsDeleteRecordTableView(List<Map<String, String>> colList) {
		this(colList, false);
	}

	/**
	 * When useInSimple is true the default sort is skipped and rows stay in model order; in both
	 * cases column 0 cannot be sorted.
	 */
	public IsDeleteRecordTableView(List<Map<String, String>> colList, boolean useInSimple) {
		super(colList);
		if (getTable() != null) {
			TableUI tableui = (TableUI) IsDeleteRecordTableUI.createUI();
			table.setUI(tableui);
		}
		IsDeleteReccordTableSorter detailIsListSorter = new IsDeleteReccordTableSorter(getModel());
		table.setRowSorter(detailIsListSorter);
		// The sorter is read back from the table and cast, which gives access to setSortable and
		// setSortKeys on the sorter just installed.
		TableRowSorter sorter = (TableRowSorter) table.getRowSorter();
		sorter.setSortable(0, false);

		// default sort: column 3, descending
		if (!useInSimple) {
			List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
			sortKeys.add(new RowSorter.SortKey(3, SortOrder.DESCENDING));
			sorter.setSortKeys(sortKeys);
		}

		// The header shares this listener with the table, so header clicks also reach
		// mouseReleased, which tells the two apart by event source.
		table.getTableHeader().addMouseListener(this);
		DetailTableViewModel viewModel = this.getViewModel();

		// Each header value is replaced by an IsDeleteRecordHeaderValue, and the select-all
		// methods cast column 0's header value to that type, so this loop must run before any of
		// them.
		for (int i = 0, columnCount = viewModel.getColumnCount(); i < columnCount; i++) {
			Column initColumn = this.getModel().getColumns().get(i);
			TableColumn column = viewModel.getColumn(i);
			column.setHeaderValue(new IsDeleteRecordHeaderValue(initColumn.getColumnName(), initColumn.getColumnShowName()));

		}

		// Column 0 gets equal min, max and preferred widths with resizing off, which pins it to
		// the checkbox width; columns 1 and 2 get only a preferred width and stay resizable.
		UIAdapterUtil uiadapter = UIAdapterUtil.getInstance();
		int w = uiadapter.getLocalBaseSize("COLUMN_CHECKBOX_WIDTH");
		table.getTableHeader().getColumnModel().getColumn(0).setResizable(false);
		table.getTableHeader().getColumnModel().getColumn(0).setMinWidth(w);
		table.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(w);
		table.getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(w);
		table.getTableHeader().getColumnModel().getColumn(1).setPreferredWidth(uiadapter.getLocalBaseSize("COLUMN_TITLE_WIDTH"));
		table.getTableHeader().getColumnModel().getColumn(2).setPreferredWidth(uiadapter.getLocalBaseSize("COLUMN_ORIPATH_WIDTH"));

	}

	public JScrollPane getScrollPane() {
		return this.scrollPane;
	}

	/**
	 * Toggles the header flag and mirrors it onto the rows: if the flag is false it becomes true
	 * and every row is selected; if it is true every row is cleared.
	 */
	public void clickSelectAll() {
		IsDeleteRecordHeaderValue value = null;
		DetailTableViewModel viewModel = this.getViewModel();
		TableColumn column = viewModel.getColumn(0);
		value = (IsDeleteRecordHeaderValue) column.getHeaderValue();
		if (value.isSelect()) {
			value.setSelect(false);
			table.clearSelection();
		} else {
			value.setSelect(true);
			table.selectAll();
		}
		// The header is repainted so the checkbox redraws with the new flag.
		table.getTableHeader().repaint();
	}

	/**
	 * Unlike clickSelectAll, this sets the flag to the given value instead of toggling it.
	 */
	public void setHeaderSelectAll(boolean select) {
		IsDeleteRecordHeaderValue value = null;
		DetailTableViewModel viewModel = this.getViewModel();
		TableColumn column = viewModel.getColumn(0);
		value = (IsDeleteRecordHeaderValue) column.getHeaderValue();
		if (!select) {
			value.setSelect(false);
			table.clearSelection();
		} else {
			value.setSelect(true);
			table.selectAll();
		}
		table.getTableHeader().repaint();
	}

	/**
	 * The header is repainted only when the flag actually changes. For example, 5 rows with 5
	 * selected sets the flag, and 4 of 5 clears it. The count > 0 guard keeps an empty table
	 * unchecked.
	 */
	private void checkSelectAll() {
		IsDeleteRecordHeaderValue value = null;
		int selectedRowCount = table.getSelectedRowCount();
		DetailTableViewModel viewModel = this.getViewModel();
		TableColumn column = viewModel.getColumn(0);
		value = (IsDeleteRecordHeaderValue) column.getHeaderValue();
		// keep the header checkbox in sync with the row selection
		if (selectedRowCount > 0 && selectedRowCount == table.getModel().getRowCount()) {
			if (!value.isSelect()) {
				value.setSelect(true);
				table.getTableHeader().repaint();
			}
		} else {
			if (value.isSelect()) {
				value.setSelect(false);
				table.getTableHeader().repaint();
			}
		}

	}

	/**
	 * Replaces the scroll pane layout, so a later call replaces the previous offset instead of
	 * stacking on it.
	 */
	public void setTableLocation(int x, int y) {
		if (this.scrollPane != null) {
			this.scrollPane.setLayout(new ScrollPaneLayout() {
				@Override
				public void layoutContainer(Container parent) {
					// The scroll position is captured before super.layoutContainer, which may move
					// it, so it can be restored afterwards.
					int curentPosition = scrollPane.getVerticalScrollBar().getValue();
					Point old = scrollPane.getViewport().getViewPosition();
					super.layoutContainer(parent);
					scrollPane.getViewport().setLocation(x, y);
					int width = scrollPane.getViewport().getWidth();
					// The viewport is shortened by y so that its bottom edge does not move; for
					// example, a 400-pixel viewport with y = 30 becomes 370 pixels high.
					int height = scrollPane.getViewport().getHeight() - y;
					scrollPane.getViewport().setSize(width, height);
					// Scroll bar visibility is decided against the shortened height, not the
					// height the standard layout computed.
					if (scrollPane.getViewport().getView().getHeight() > scrollPane.getViewport().getHeight())
						scrollPane.getVerticalScrollBar().setVisible(true);
					else
						scrollPane.getVerticalScrollBar().setVisible(false);
					// restore the previous scroll position unless the view was at the top
					if (old.getY() != 0.0) {
						scrollPane.getVerticalScrollBar().setValue(curentPosition);
					} else if (old.getY() == 0.0) {
						scrollPane.getVerticalScrollBar().setValue(0);
					}

				}
			});
		}
	}

	/**
	 * Does nothing while there is no scroll pane.
	 */
	public void setVScrollBarValue(int value) {
		if (this.scrollPane != null) {
			this.scrollPane.getVerticalScrollBar().setValue(value);
		}
	}

	// -1: blank area below the rows, 0: on a row
	public int whereIsTheMouse(Point p) {
		// rowAtPoint returns -1 for points past the last row, which gives the blank-area result.
		int row = table.rowAtPoint(p);

		if (row < 0) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Only acts when shift is held; it then passes the menu-shortcut state and shift state to
	 * doChangeSelection. Presses outside any cell are ignored.
	 */
	private void adjustSelection(MouseEvent e, int pressedRow, int pressedCol) {

		if (pressedCol == -1 || pressedRow == -1) { // outside table
			return;
		}

		boolean dragEnabled = table.getDragEnabled();
		CellEditor editor = table.getCellEditor();

		if (dragEnabled || (editor == null || editor.shouldSelectCell(e))) {
			if (e.isShiftDown()) {
				table.doChangeSelection(pressedRow, pressedCol, isMenuShortcutKeyDown(e),
						e.isShiftDown());
			}

		}

	}

	private boolean isMenuShortcutKeyDown(InputEvent event) {
		// The menu shortcut mask is Ctrl on most platforms and Command on macOS.
		return (event.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// mouseDragged reads pressWhere and pressLocation to choose between blank-area and
		// rubber-band selection.
		pressWhere = whereIsTheMouse(e.getPoint());
		pressLocation = e.getPoint();
		// Clears the dragging flag, so a release without movement is handled as a click.
		table.setDragging(false);

		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		adjustSelection(e, row, column);
		Rectangle rect = table.getCellRect(row, column, false);
		if (!rect.contains(e.getPoint())) {
			row = -1;
			column = -1;
		}

		table.repaint();
		checkSelectAll();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);
		this.repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// The source is the header when the release comes from the header listener added in the
		// constructor.
		boolean clickHeader = e.getSource().equals(table.getTableHeader()) ? true : false;
		if (clickHeader) {
			if (SwingUtilities.isRightMouseButton(e))
				return;
			int clickCount = e.getClickCount();
			// Double clicks on the header are ignored, so each checkbox toggle needs a separate
			// single click.
			if (clickCount > 1)
				return;
			int column = table.getTableHeader().columnAtPoint(e.getPoint());
			// Only the column 0 header toggles select-all; releases on other header columns return
			// without firing an event.
			if (column == 0) {
				clickSelectAll();
				fireListViewClicked(new IsListViewEvent(this, 6, e.getPoint(), null, null));
			}
			return;
		}

		if (SwingUtilities.isRightMouseButton(e)) {
			int clickCount = e.getClickCount();
			int where = whereIsTheMouse(e.getPoint());
			if (where == -1) {

				// A plain click on the blank area clears the selection; ctrl, shift or a finished
				// drag keep it.
				if (!e.isControlDown() && !e.isShiftDown() && !table.isDragging())
					table.clearSelection();
				if (clickCount == 2) {
					fireListViewClicked(new IsListViewEvent(this, 25, e.getPoint(), null, null));
				} else {
					fireListViewClicked(new IsListViewEvent(this, 22, e.getPoint(), null, null));
				}
			} else if (where == 0) {
				int row = table.rowAtPoint(e.getPoint());
				int column = table.columnAtPoint(e.getPoint());
				int kind = 20;
				// The cell value is cast to BasicViewData and sent with the event.
				BasicViewData data = ((BasicViewData) table.getValueAt(row, column));
				if (clickCount == 2) {
					fireListViewClicked(new IsListViewEvent(this, 23, e.getPoint(), null, data));
				} else {
					// A plain click passes (true, false) to doChangeSelection, while shift or a
					// finished drag passes (false, true), the same order adjustSelection uses.
					if (!e.isShiftDown() && !table.isDragging())
						table.doChangeSelection(row, column, true, false);
					else
						table.doChangeSelection(row, column, false, true);
					fireListViewClicked(new IsListViewEvent(this, kind, e.getPoint(), null, data));
				}
			}
		} else if (SwingUtilities.isLeftMouseButton(e)) {
			int clickCount = e.getClickCount();
			int where = whereIsTheMouse(e.getPoint());
			if (where == -1) {

				if (!e.isControlDown() && !e.isShiftDown() && !table.isDragging())
					table.clearSelection();
				if (clickCount == 2) {
					fireListViewClicked(new IsListViewEvent(this, 5, e.getPoint(), null, null));
				} else {
					fireListViewClicked(new IsListViewEvent(this, 2, e.getPoint(), null, null));
				}
			} else if (where == 0) {
				int row = table.rowAtPoint(e.getPoint());
				int column = table.columnAtPoint(e.getPoint());
				int kind = 0;
				BasicViewData data = ((BasicViewData) table.getValueAt(row, column));
				if (clickCount == 2) {
					fireListViewClicked(new IsListViewEvent(this, 3, e.getPoint(), null, data));
				} else {
					if (!e.isShiftDown() && !table.isDragging())
						table.doChangeSelection(row, column, true, false);
					else
						table.doChangeSelection(row, column, false, true);
					fireListViewClicked(new IsListViewEvent(this, kind, e.getPoint(), null, data));
				}
			}
		}

		// Every branch falls through to here, so the header flag is resynced and the dragging flag
		// reset after each table release.
		checkSelectAll();
		table.setDragging(false);
		table.repaint();
	}

	/**
	 * The selection is rebuilt from scratch on every drag event, not added to.
	 */
	public void mouseDragged(MouseEvent e) {
		isDragging = true;
		table.setDragging(true);
		if (pressWhere == -1) {
			table.clearSelection();
			int startY = pressLocation.y;
			int endY = e.getY();
			for (int i = 0, l = table.getRowCount(); i < l; i++) {
				Rectangle rect = table.getCellRect(i, 0, false);
				// Rows are chosen by comparing each row's bottom edge with the current y only.
				if (endY <= rect.y + rect.height) {
					table.changeSelection(i, 0, true, false);
				}
			}
		} else if (pressWhere == 0) {
			Point curPoint = e.getPoint();
			table.clearSelection();
			// A zero width or height is widened to 1 so that a purely vertical or horizontal drag
			// still intersects cells; for example, a press at (10,40) and current point (10,90)
			// give rectangle (10,40,1,50).
			Rectangle mouseRect = new Rectangle(Math.min(curPoint.x, pressLocation.x), Math.min(curPoint.y, pressLocation.y),
					Math.abs(curPoint.x - pressLocation.x) == 0 ? 1 : Math.abs(curPoint.x - pressLocation.x),
					Math.abs(curPoint.y - pressLocation.y) == 0 ? 1 : Math.abs(curPoint.y - pressLocation.y));
			for (int i = 0, l = table.getRowCount(); i < l; i++) {
				for (int j = 0, r = table.getColumnCount(); j < r; j++) {
					Rectangle rect = table.getCellRect(i, j, false);
					if (mouseRect.intersects(rect) && !table.isCellSelected(i, j)) {
						// Any intersecting cell selects its whole row through column 0.
						table.doChangeSelection(i, 0, true, false);
					}
				}
			}
		}
		checkSelectAll();

	}

	private boolean dragingInCell(Point p) {
		int rowAtPoint = table.rowAtPoint(p);
		int columnAtPoint = table.columnAtPoint(p);
		if (rowAtPoint < 0 || columnAtPoint < 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Unlike setHeaderSelectAll, this leaves the header flag unchanged.
	 */
	public void selectAll() {
		table.selectAll();
	}

	/**
	 * Rows whose column-0 item id equals any entry in dataIds are added to the selection without
	 * clearing it first. Rows with a null item are skipped, and a duplicate id only repeats
	 * addSelection. Row indexes are view indexes, so the current sort order is respected.
	 */
	public void setSelectedItems(List<String> dataIds) {
		int[] rows = new int[table.getRowCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = i;
		for (int j = 0; j < rows.length; j++) {
			int row = rows[j];
			int column = 0;
			DetailTableData item = (DetailTableData) table.getValueAt(row, column);

			if (item != null) {
				for (String id : dataIds) {
					if (id.equals(item.getId())) {
						table.addSelection(row, 0);
					}
				}
			}
		}
	}
}
