/*
 * Turns mouse presses and releases on the icon table into selection changes and numbered list
 * events for registered TimeFlowISListListener objects. mousePressed records where the press
 * landed and marks the pressed cell. mouseReleased picks an event code from the mouse button, the
 * click count and the area value from whereIsTheMouse. It then resets the pressed cell and the
 * drag flag. Listeners added through addTimeFlowISListListener receive every fired event.
 */
package com.dordenia.app.timeflow.client.comp.search.list;

import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IconView;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.CellEditor;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TableUI;

public class TimeFlowISIconView extends IconView{
	private int functionType;
	
	// the usual event handlers
	private List<TimeFlowISListListener> listeners; 

	public TimeFlowISIconView(int viewType,List<Map<String,String>> colList,int functionType){
		
		super(viewType, colList);
		
		// The TimeFlowIconTableUI is installed only when the base constructor produced a table;
		// when getTable() returns null no UI is set here.
		if(getTable()!=null){
			TableUI tableui = (TableUI) TimeFlowIconTableUI.createUI();
			this.table.setUI(tableui);
		}
		this.functionType = functionType;
		listeners = new ArrayList<TimeFlowISListListener>();
	}

	public Map<Integer, Integer> getIconCellWidthMap(){
		return this.getViewModel().getIconCellWidthMap();
	}
	
	/**
	 * Does nothing for a point outside any cell or when Shift is up. With Shift held, it changes
	 * the selection at press time if dragging is enabled, no cell editor exists, or the editor
	 * accepts selection, passing the menu-shortcut and Shift states to doChangeSelection.
	 */
	private void adjustSelection(MouseEvent e, int pressedRow, int pressedCol) {
		if (pressedCol == -1 || pressedRow == -1) { // The user clicked on a
													// Cell outside the
													// table's range.
			return;
		}

		boolean dragEnabled = table.getDragEnabled();
		CellEditor editor = table.getCellEditor();

		if (dragEnabled || editor == null || editor.shouldSelectCell(e)) {
			if (e.isShiftDown()) {

				table.doChangeSelection(pressedRow, pressedCol,
						isMenuShortcutKeyDown(e), e.isShiftDown());
			}
		}
	}

	/**
	 * Tests against the platform's menu shortcut mask from Toolkit, so the check follows whichever
	 * key the platform uses for menu shortcuts.
	 */
	private boolean isMenuShortcutKeyDown(InputEvent event) {
		return (event.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0;
	}

	public void mousePressed(MouseEvent e) {
		// Stores the press area and point in inherited fields, and clears the drag flag so each
		// gesture starts undragged.
		pressWhere = this.whereIsTheMouse(e.getPoint());
		pressLocation = e.getPoint();
		table.setDragging(false);
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		
		adjustSelection(e,row,column);
		
		// set pressed row index
		Rectangle rect = table.getCellRect(row, column, false);
		// A point in the spacing around a cell's rectangle, fetched without spacing, counts as no
		// pressed cell, so -1 is stored for both indices.
		if (!rect.contains(e.getPoint())) {
			row = -1;
			column = -1;
		}
		
		table.setPressedRowIndex(row);
		table.setPressedColumnIndex(column);
		
		table.repaint();
	}

	public void mouseReleased(MouseEvent e) {
		//鼠标右键事件
		if(SwingUtilities.isRightMouseButton(e)){
			int clickCount = e.getClickCount();
			int where = this.whereIsTheMouse(e.getPoint());

			if (where == -1 || where == 1) {

				// clear the selection
				if (!e.isControlDown() && !e.isShiftDown()
						&& !table.isDragging())
					table.clearSelection();

				// A double click sends code 25 and any other click count sends 22; neither event
				// carries cell data.
				if (clickCount == 2) {
					this.fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							25, e
									.getPoint(), null, null));
				} else {
					this.fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							22, e
									.getPoint(), null, null));
				}
			} else if (where == 0) {
				// which row and col
				int row = table.rowAtPoint(e.getPoint());
				int column = table.columnAtPoint(e.getPoint());
				// The cell value must be a BasicViewData; it is attached to both events fired
				// below.
				BasicViewData ifd = (BasicViewData)table.getValueAt(row, column);
				
				if (clickCount == 2) {
					this.fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							23, e.getPoint(), null,
							ifd));
				} else {
					// Shift or a drag makes the release pass (false, true) to doChangeSelection; a
					// plain release passes (true, false) instead.
					if (e.isShiftDown() || table.isDragging()) {
						table.doChangeSelection(row, column,false, true);
					} else {
						table.doChangeSelection(row, column,true, false);
					}
					this.fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							20, e.getPoint(), null, ifd));
				}
			}
		
		}else if(SwingUtilities.isLeftMouseButton(e)){
			int clickCount = e.getClickCount();
			int where = this.whereIsTheMouse(e.getPoint());
	
			// Area -1 under the left button mirrors the right-button case, with codes 5 for a
			// double click and 2 otherwise.
			if (where == -1) {
	
				// clear the selection
				if (!e.isControlDown() && !e.isShiftDown()
						&& !table.isDragging())
					table.clearSelection();
	
				if (clickCount == 2) {
					this.fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							5, e.getPoint(), null, null));
				} else {
					this.fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							2, e.getPoint(), null, null));
				}
	
			} 
			else if (where == 0|| where == 1) {
				
				// Area 1 drops the old selection before handling the click unless a drag is in
				// progress; area 0 keeps it.
				if(where == 1&&!table.isDragging()){
					table.clearSelection();
				}
	
				// which row and col
				int row = table.rowAtPoint(e.getPoint());
				int column = table.columnAtPoint(e.getPoint());
				BasicViewData ifd = (BasicViewData)table.getValueAt(row, column);
				
				// A double click sends code 3 without touching the selection; a single click
				// updates the selection first, then sends code 0.
				if (clickCount == 2) {
					this.fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							3, e.getPoint(), null, ifd));
				} else {
					if (e.isShiftDown() || table.isDragging()) {
						table.doChangeSelection(row, column,	false, true);
					} else {
						table.doChangeSelection(row, column,	true, false);
					}
					this.fireTimeFlowISListEvent(new TimeFlowISListEvent(this,
							0, e.getPoint(), null, ifd));
				}
			}
		}

		// Runs for every button, including those neither branch handles, so the pressed cell and
		// drag flag never outlive the gesture.
		table.setPressedRowIndex(-1);
		table.setPressedColumnIndex(-1);
		table.setDragging(false);
		table.repaint();
	}

	public void selectAll() {

		// select all items
		table.selectAll();
	}
	
	/**
	 * Duplicates are kept, so a listener added twice is notified twice, and one remove call drops
	 * only one occurrence.
	 */
	public void addTimeFlowISListListener(TimeFlowISListListener l){
		listeners.add(l);
	}
	
	public void removeTimeFlowISListListener(TimeFlowISListListener l){
		listeners.remove(l);
	}
	
	/**
	 * Notifies in registration order; a listener that adds or removes listeners during its
	 * callback makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	protected void fireTimeFlowISListEvent(TimeFlowISListEvent e){
		Iterator<TimeFlowISListListener> iterator = listeners.iterator();
		while(iterator.hasNext()){
			((TimeFlowISListListener)iterator.next()).TimeFlowISListClicked(e);
		}
	}
	
}
