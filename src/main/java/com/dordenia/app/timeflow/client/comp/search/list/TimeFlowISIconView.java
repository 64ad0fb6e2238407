/*
 * Shows search results as an icon grid, with its own table UI installed, and turns mouse gestures
 * into TimeFlowISListEvent notifications for registered listeners. A press records where it
 * happened and which cell was pressed. A left-button release changes the selection and fires click
 * or double-click events for a cell or blank space, then clears the pressed and dragging state. A
 * move updates the hover cell and, for one function type, fires position events. Listeners are
 * called in registration order on the thread that delivers the mouse event.
 */
package com.dordenia.app.timeflow.client.comp.search.list;

import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IconView;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.CellEditor;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TableUI;

public class TimeFlowISIconView extends IconView {
	
	/**
	 * Behaviour depends on this only in mouseMoved, where the value 4 turns on extra events.
	 */
	private int functionType;
	/**
	 * The list allows duplicates, so a listener added twice is notified twice. Removal drops only
	 * the first occurrence.
	 */
	private List<TimeFlowISListListener> listeners;

	
	public TimeFlowISIconView(int viewType, List<Map<String, String>> colList, int functionType) {
		super(viewType, colList);
		// The UI is replaced only when the base constructor has created a table.
		if(getTable() !=null){
	    TableUI tableui = (TableUI)TimeFlowIconTableUI.createUI();
	    table.setUI(tableui);
		}
		this.functionType = functionType;
		listeners = new ArrayList<TimeFlowISListListener>();

	}
	
	public Map<Integer,Integer> getIconCellWidthMap(){
		return this.getViewModel().getIconCellWidthMap();
	}
	
	/**
	 * Acts only with Shift held on a real cell, extending the selection to the pressed cell when a
	 * press happens. The flag passed alongside it tells whether the menu shortcut key is also
	 * down.
	 */
	private void adjustSelection(MouseEvent e, int pressedRow, int pressedCol) {
		if (pressedCol == -1 || pressedRow == -1) {
			return;
		}
		boolean dragEnabled = table.getDragEnabled();
		CellEditor editor = table.getCellEditor();
		if (dragEnabled || editor == null || editor.shouldSelectCell(e)) {
			if (e.isShiftDown()) {
				table.doChangeSelection(pressedRow, pressedCol, isMenuShortcutKeyDown(e), e.isShiftDown());
			}
		}
	}
	
	/**
	 * The menu shortcut mask is Ctrl on most platforms and Command on macOS.
	 */
	private boolean isMenuShortcutKeyDown(InputEvent event) {
		return (event.getModifiers() & Toolkit.getDefaultToolkit()
				.getMenuShortcutKeyMask()) != 0;
	}
	
	public void mousePressed(MouseEvent e) {
		pressWhere = whereIsTheMouse(e.getPoint());
		pressLocation = e.getPoint();
		table.setDragging(false);
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());

		// Runs before the bounds check below, so it sees the raw row and column from the point.
		adjustSelection(e, row, column);

		Rectangle rect = table.getCellRect(row, column, false);
		// A point that lies past the cell bounds counts as no pressed cell, and so does the -1
		// that rowAtPoint or columnAtPoint returns outside the table.
		if (!rect.contains(e.getPoint())) {
			row = -1;
			column = -1;
		}
		table.setPressedRowIndex(row);
		table.setPressedColumnIndex(column);
		table.repaint();
	}
	
	/**
	 * Only the left button changes the selection or fires events. The pressed indices and the
	 * dragging flag are reset for every button. A click count of 2 fires a double-click without
	 * touching the selection, and any other count is handled as a single click.
	 */
	public void mouseReleased(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			int clickCount = e.getClickCount();
			int where = whereIsTheMouse(e.getPoint());
			// 选择空白处
			if (where == -1) {
				if (!e.isControlDown() && !e.isShiftDown() && !table.isDragging()) {
					table.clearSelection();
				}
				if (clickCount == 2) {
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							TimeFlowISListEvent.LEFT_DBLCLICK_BLANK, e.getPoint(), null,
							null));
				}
				else {
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							TimeFlowISListEvent.LEFT_CLICK_BLANK, e.getPoint(), null, null));
				}

			}
			else if (where == 0 || where == 1) {
				if (where == 1 && !table.isDragging()) {
					table.clearSelection();
				}

				int row = table.rowAtPoint(e.getPoint());
				int column = table.columnAtPoint(e.getPoint());
				BasicViewData data = (BasicViewData)table.getValueAt(row, column);
				Rectangle rect = table.getCellRect(row, column, false);
				// Cell events carry a point relative to the cell origin. A release at (130, 45) in
				// a cell whose bounds start at (100, 40) gives (5, 5).
				Point newPoint = new Point(e.getPoint().x - rect.x, e.getPoint().y - rect.y);
				if (clickCount == 2) {
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							TimeFlowISListEvent.LEFT_DBLCLICK_CELL, newPoint, null, data));
				}
				else {
					// 按下Shift或正在拖动时扩展选择
					if (e.isShiftDown() || table.isDragging()) {
						table.doChangeSelection(row, column, false, true);
					}
					else {
						// 当前行、列单独选中
						table.doChangeSelection(row, column, true, false);
					}
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							TimeFlowISListEvent.LEFT_CLICK_CELL, newPoint, null, data));
				}
			}
		}
		table.setPressedRowIndex(-1);
		table.setPressedColumnIndex(-1);
		table.setDragging(false);
		table.repaint();
	}

	/**
	 * Calls the base handler first, then works with a cell-relative point as mouseReleased does.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		super.mouseMoved(e);
		int where = whereIsTheMouse(e.getPoint());
		e.getPoint();
		if (where == 0 || where == 1) {
			int row = table.rowAtPoint(e.getPoint());
			int column = table.columnAtPoint(e.getPoint());
			Rectangle rect = table.getCellRect(row, column, false);
			Point newPoint = new Point(e.getPoint().x - rect.x, e.getPoint().y - rect.y);
			// Fires event id 26 or 27, which are not among the named event constants, depending on
			// whether TimeFlowISListUtil reports the point as the delete position.
			if (functionType == 4) {			
				if (TimeFlowISListUtil.isTalkInDeletePosition(newPoint)) {
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							26, newPoint, null, null));
				}
				else {
					fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							27, newPoint, null, null));
				}
			}
			// Hover is updated only over a cell, so this method leaves the previous hover indices
			// unchanged over blank space.
			table.setHoverRowIndex(row);
			table.setHoverColumnIndex(column);
			table.repaint();
		}
	}
	public void selectAll() {
		table.selectAll();
	}
	
	public void addTimeFlowISListListener(TimeFlowISListListener l) {
		listeners.add(l);
	}

	public void removeTimeFlowISListListener(TimeFlowISListListener l) {
		listeners.remove(l);
	}
	
	/**
	 * Iterates the ArrayList directly. A listener that adds or removes listeners during the
	 * callback causes a ConcurrentModificationException.
	 */
	protected void fireTimeFlowISListEvent(TimeFlowISListEvent e) {
		for (TimeFlowISListListener l : listeners) {
			l.TimeFlowISListClicked(e);
		}
	}
	
}
