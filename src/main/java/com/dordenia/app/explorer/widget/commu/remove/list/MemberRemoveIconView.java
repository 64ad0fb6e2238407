/*
 * Shows room members as an icon grid and handles selection and hover itself instead of using the
 * table's default mouse handling. A press records where it happened and handles only shift-held
 * selection. A release does the selection work and fires MemberRemoveListActionEvent to the
 * registered listeners, with a blank-area event when the release is outside a cell. Mouse moves
 * over a cell fire an event and record the hover cell.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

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

/**
 * 说明:群成员移除面板图标列表
 *
 */



public class MemberRemoveIconView extends IconView {

	private List<MemberRemoveListActionListener> listeners;

	public MemberRemoveIconView(int viewType, List<Map<String, String>> colList) {


		super(viewType, colList);

		// The custom UI removes the table's built-in mouse listener, so the mouse methods below
		// are the only code that selects cells.
		if (getTable() != null) {
			TableUI tableui = (TableUI) MemberRemoveIconTableUI.createUI();
			table.setUI(tableui);
		}

		listeners = new ArrayList<MemberRemoveListActionListener>();
	}

	public Map<Integer,Integer> getIconCellWidthMap() {
		return getViewModel().getIconCellWidthMap();
	}
	
	/**
	 * Only presses with Shift held change the selection here, passing the menu-shortcut state and
	 * the shift flag; plain presses are left to mouseReleased. Nothing happens when either index
	 * is -1.
	 */
	private void adjustSelection(MouseEvent e, int pressedRow, int pressedCol) {

		if (pressedCol != -1 && pressedRow != -1) {
			boolean dragEnabled = table.getDragEnabled();
			CellEditor editor = table.getCellEditor();
			// 按下时只处理按住Shift的多选
			if ((dragEnabled || editor == null || editor.shouldSelectCell(e)) && e.isShiftDown()) {
				table.doChangeSelection(pressedRow, pressedCol, isMenuShortcutKeyDown(e),
						e.isShiftDown());
			}
			return;
		}
	}

	private boolean isMenuShortcutKeyDown(InputEvent event) {
		// Tests the platform's menu shortcut modifier, which is Ctrl on Windows and Command on
		// macOS.
		return (event.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0;
	}
	
	/**
	 * The press area and point are stored for later use, and dragging is reset so a fresh gesture
	 * starts undragged.
	 */
	public void mousePressed(MouseEvent e) {
		pressWhere = whereIsTheMouse (e.getPoint ());
		pressLocation = e.getPoint ();

		table.setDragging(false);

		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		adjustSelection (e, row, column);
		Rectangle rect = table.getCellRect (row, column, false);
		// A point outside the cell's bounds, such as the gap between icons, records no pressed
		// cell (-1, -1).
		if (!rect.contains(e.getPoint())) {
			row = -1;
			column = -1;
		}
        // Set the pressed cell.                              
        table.setPressedRowIndex(row);
        table.setPressedColumnIndex(column);

        table.repaint();
    }

	public void mouseReleased(MouseEvent e) {

		// Only the left button selects or fires events, but the pressed, dragging and repaint
		// reset below runs for every button.
		if (SwingUtilities.isLeftMouseButton (e)) {
			int clickCount = e.getClickCount();
			int where = whereIsTheMouse (e.getPoint ());
			if (where == -1) {
				// A plain click on blank space clears the selection, while Ctrl, Shift or a drag
				// keeps it.
				if (!e.isControlDown () && !e.isShiftDown () && !table.isDragging()) {
					table.clearSelection();
				}
				if (clickCount == 2) {				
					fireListActionEvent(new MemberRemoveListActionEvent(this, MemberRemoveListActionEvent.LEFT_DBLCLICK_BLANK, e.getPoint(), null, null));
				} else {
					fireListActionEvent(new MemberRemoveListActionEvent(this, MemberRemoveListActionEvent.LEFT_CLICK_BLANK, e.getPoint(), null, null));
				}
			} else if (where == 0 || where == 1) {

				// For area 1 the selection is cleared first unless dragging, so the click below
				// selects only this cell.
				if (where == 1 && !table.isDragging()) {
					table.clearSelection();
				}

				int row = table.rowAtPoint (e.getPoint ());
				int column = table.columnAtPoint (e.getPoint ());
				BasicViewData data = (BasicViewData) table.getValueAt (row, column);	
				Rectangle rect = table.getCellRect (row, column, false);
				Point newPoint = new Point(e.getPoint().x - rect.x, e.getPoint().y - rect.y); 
				// The point is given relative to the cell for the event, and the menu point has
				// its y reduced by the scroll bar's value.
				Point menuPoint = new Point(e.getPoint().x, e.getPoint().y - getOscBar().getValue());				
				if (clickCount == 2) {
					fireListActionEvent(new MemberRemoveListActionEvent(this, 3, newPoint, menuPoint, data));						
				} else {				
					// A plain click passes (true, false) to doChangeSelection, and a shift-click
					// or drag passes (false, true).
					if (!e.isShiftDown() && !table.isDragging()) {
						table.doChangeSelection(row, column, true, false);
					}
					else {
						table.doChangeSelection(row, column, false, true);
					}					
					fireListActionEvent(new MemberRemoveListActionEvent(this, 0, newPoint, menuPoint, data));
				}

			}
		}

        // Clear out the pressed cell.
        table.setPressedRowIndex(-1);
        // The pressed cell is cleared on every release, so a pressed highlight never outlasts the
        // click.
        table.setPressedColumnIndex(-1);
        table.setDragging(false);

        table.repaint();
    }

	@Override
	public void mouseMoved(MouseEvent e) 
	{
		super.mouseMoved(e);
		
		int where = whereIsTheMouse (e.getPoint ());
		Point p = e.getPoint();
		// Hover events and hover indices are updated only over areas 0 and 1, so the last hover
		// cell stays recorded when the mouse moves over blank space.
		if (where == 0 || where == 1) 
		{			
			int row = table.rowAtPoint (p);
			int column = table.columnAtPoint (p);
			Rectangle rect = table.getCellRect (row, column, false);
			Point newPoint = new Point(p.x - rect.x, p.y - rect.y); 			
			BasicViewData data = (BasicViewData) table.getValueAt (row, column);		
		
			fireListActionEvent(new MemberRemoveListActionEvent(this, 30, newPoint, p, data));	
			table.setHoverRowIndex(row);
			table.setHoverColumnIndex(column);
		
			table.repaint();			
		}		
	}
	public void selectAll(){
		table.selectAll();
	}
	public void addTimeFlowListActionListener(MemberRemoveListActionListener l) {
		listeners.add(l);
	}

	public void removeTimeFlowListActionListener(MemberRemoveListActionListener l) {
		listeners.remove(l);
	}

	/**
	 * Listeners are called in the order they were added, on the caller's thread; adding or
	 * removing a listener during dispatch would make the for-each loop throw
	 * ConcurrentModificationException.
	 */
	protected void fireListActionEvent(MemberRemoveListActionEvent e) {
		for (MemberRemoveListActionListener l : listeners) {
			l.executeListAction(e);
		}
	}

}
