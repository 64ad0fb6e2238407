/*
 * Icon-grid list view that installs TimeFlowIconTableUI and turns raw mouse input on its table
 * into TimeFlowListActionEvents with numeric action codes. A press records the hit region and the
 * pressed cell. A release updates the selection and fires one event whose code depends on the
 * whereIsTheMouse region and the click count. A move fires a hover event and tracks the hovered
 * cell. Events carry a cell-relative point, a second point and the cell's BasicViewData, and are
 * delivered synchronously to registered listeners.
 */
package com.dordenia.app.timeflow.client.comp.list;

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

    private List<TimeFlowListActionListener> listeners;

    public TimeFlowISIconView(int viewType, List<Map<String, String>> colList) {
        super(viewType, colList);
        // The custom UI is installed only when the base class has created a table.
        if (getTable() != null) {
            TableUI tableui = (TableUI) TimeFlowIconTableUI.createUI();
            table.setUI(tableui);
        }
        listeners = new ArrayList<TimeFlowListActionListener>();
    }

    public Map<Integer, Integer> getIconCellWidthMap() {
        return getViewModel().getIconCellWidthMap();
    }

    private void adjustSelection(final MouseEvent e, final int pressedRow, final int pressedCol) {
        // A point outside any row or column gives -1, so nothing changes.
        if ((pressedCol == -1) || (pressedRow == -1))
            return;

        boolean dragEnabled = table.getDragEnabled();
        CellEditor editor = table.getCellEditor();
        // Changes the selection only while Shift is held, and only when dragging is enabled, no
        // editor is active, or the editor allows the cell to be selected.
        if ((dragEnabled || (editor == null) || editor.shouldSelectCell(e))) {
            if (e.isShiftDown())
                table.doChangeSelection(pressedRow, pressedCol, isMenuShortcutKeyDown(e), e.isShiftDown());
        }
    }

    /**
     * Determines whether the menu shortcut key is down.
     */
    private boolean isMenuShortcutKeyDown(final InputEvent event) {
        // The mask comes from the platform toolkit, so the key checked differs between platforms.
        return (event.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0;
    }

    public void mousePressed(final MouseEvent e) {
        // pressWhere and pressLocation are inherited fields set on every press.
        pressWhere = whereIsTheMouse(e.getPoint());
        pressLocation = e.getPoint();
        // The drag flag is cleared at the start of each press; mouseReleased reads it to decide
        // how to select.
        table.setDragging(false);

        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        adjustSelection(e, row, column);

        // getCellRect with includeSpacing false leaves out the gap between cells, so a press in a
        // gap records -1,-1 as the pressed cell.
        Rectangle rect = table.getCellRect(row, column, false);
        if (!rect.contains(e.getPoint())) {
            row = -1;
            column = -1;
        }
        table.setPressedRowIndex(row);
        table.setPressedColumnIndex(column);

        table.repaint();
    }


    public void mouseReleased(final MouseEvent e) {
        // Only the left button produces selection changes and events; the reset at the end runs
        // for any button.
        if (SwingUtilities.isLeftMouseButton(e)) {
            int clickCount = e.getClickCount();
            int where = whereIsTheMouse(e.getPoint());
            // 在空白区域的中间释放鼠标
            if (where == -1) {
                if (!e.isControlDown() && !e.isShiftDown()
                        && !table.isDragging()) {
                    table.clearSelection();
                }
                // A blank-area release fires code 5 on a double click and code 2 otherwise, with
                // no data and no menu point.
                if (clickCount == 2) {
                    fireListActionEvent(new TimeFlowListActionEvent(
                            this, 5, e.getPoint(), null, null));
                } else {
                    fireListActionEvent(new TimeFlowListActionEvent(
                            this, 2, e.getPoint(), null, null));
                }
            } else if (where == 0 || where == 1) {
                // Region 1 clears the current selection first unless a drag is in progress; region
                // 0 keeps it.
                if (where == 1 && !table.isDragging()) {
                    table.clearSelection();
                }
                //月视图的点击 涉及到table传的还是data
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                // Assumes the point lies on a valid cell; the cell value must be a BasicViewData.
                BasicViewData data = (BasicViewData) table.getValueAt(row, column);
                Rectangle rect = table.getCellRect(row, column, false);
                // Point relative to the cell origin: a release at (130,75) in a cell at (100,50)
                // gives (30,25).
                Point newPoint = new Point(e.getPoint().x - rect.x,
                        e.getPoint().y - rect.y);
                // Subtracts the scroll bar value from y: y 300 with the bar at 120 gives 180.
                Point menuPoint = new Point(e.getPoint().x, e.getPoint().y - getOscBar().getValue());
                if (clickCount == 2) {
                    // A double click fires code 3 without changing the selection.
                    fireListActionEvent(new TimeFlowListActionEvent(
                            this, 3, newPoint, menuPoint, data));
                } else {
                    // Shift or dragging passes (false, true) to doChangeSelection; a plain click
                    // passes (true, false). Code 0 fires after the selection changes.
                    if (e.isShiftDown() || table.isDragging()) {
                        table.doChangeSelection(row, column, false, true);
                    } else {
                        table.doChangeSelection(row, column, true, false);
                    }

                    fireListActionEvent(new TimeFlowListActionEvent(
                            this, 0, newPoint, menuPoint, data));
                }
            }
        }
        // The pressed cell and drag flag are reset after every release, whatever the button, so
        // the next press starts clean.
        table.setPressedRowIndex(-1);
        table.setPressedColumnIndex(-1);
        table.setDragging(false);
        table.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {

        // Base handling runs first. A move outside regions 0 and 1 fires nothing and leaves the
        // hover indices as they were.
        super.mouseMoved(e);
        int where = whereIsTheMouse(e.getPoint());
        Point p = e.getPoint();
        if (where == 0 || where == 1) {
            //月视图的点击 涉及到table传的还是data
            int row = table.rowAtPoint(p);
            int column = table.columnAtPoint(p);
            Rectangle rect = table.getCellRect(row, column, false);
            Point newPoint = new Point(p.x - rect.x, p.y - rect.y);
            BasicViewData data = (BasicViewData) table.getValueAt(row, column);
            // Code 30 carries the cell-relative point, the raw table point and the hovered cell's
            // data.
            fireListActionEvent(new TimeFlowListActionEvent(
                    this, 30, newPoint, p, data));
            table.setHoverRowIndex(row);
            table.setHoverColumnIndex(column);
            table.repaint();
        }
    }

    public void selectAll() {
        table.selectAll();
    }

    public void addTimeFlowListActionListener(TimeFlowListActionListener l) {
        listeners.add(l);
    }

    public void removeTimeFlowListActionListener(TimeFlowListActionListener l) {
        listeners.remove(l);
    }

    protected void fireListActionEvent(TimeFlowListActionEvent e) {
        // Listeners run on the calling thread in registration order; one added twice is called
        // twice.
        for (TimeFlowListActionListener l : listeners) {
            l.executeListAction(e);
        }
    }

}
