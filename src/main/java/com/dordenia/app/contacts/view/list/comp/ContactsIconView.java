/*
 * Shows contacts as an icon grid in a scroll pane, installing the contacts table and scroll bar
 * UIs at construction. mousePressed records where the press landed and which cell is pressed, and
 * extends the selection only when Shift is held. mouseReleased then uses the button, the click
 * count and the area from whereIsTheMouse to clear or change the selection and fire a numbered
 * IsListViewEvent. It then resets the pressed cell and the drag flag. setTableLocation installs a
 * layout that offsets the viewport and keeps the scroll position across relayouts.
 */
package com.dordenia.app.contacts.view.list.comp;

import com.dordenia.app.contacts.view.list.comp.plaf.ContactsIconTableUI;
import com.dordenia.app.contacts.view.list.comp.plaf.ContactsScrollBarUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.plaf.OScrollBarUI;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.CellEditor;
import javax.swing.ScrollPaneConstants;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TableUI;

public class ContactsIconView extends IconView {

    public ContactsIconView(int viewType, List<Map<String, String>> colList) {
        super(viewType, colList);

        // The table UI is replaced only when the superclass built a table; ContactsIconTableUI
        // detaches Swing's default mouse listener, so that listener does not also change the
        // selection.
        if (getTable() != null) {
            TableUI tableui = (TableUI) ContactsIconTableUI.createUI();
            table.setUI(tableui);
        }

        // The cast assumes the superclass created an OScrollBar; the track colour set here is what
        // ContactsScrollBarUI fills the thumb with.
        OScrollBar osc = (OScrollBar) scrollPane.getVerticalScrollBar();
        osc.getModel().setTrackColor(UIAdapterUtil.getInstance().getLocalColor("CONTACTS_SCROLLBAR_TRACKCOLOR"));
        osc.setUI((OScrollBarUI) ContactsScrollBarUI.createUI(osc));

        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    }


    /**
     * Replaces the layout with one that runs the standard layout, then moves the viewport to (x,
     * y) and shortens it by y, e.g. y = 20 turns a 400-pixel viewport into 380 pixels starting 20
     * down. Calling again replaces the earlier offsets; without a scroll pane nothing happens.
     */
    public void setTableLocation(final int x, final int y) {
        if (scrollPane != null) {
            scrollPane.setLayout(new ScrollPaneLayout() {
                @Override
                public void layoutContainer(Container parent) {
                    // Scroll value and view position are read before super.layoutContainer so they
                    // can be restored after the standard layout.
                    int curentPosition = scrollPane.getVerticalScrollBar().getValue();
                    Point old = scrollPane.getViewport().getViewPosition();
                    super.layoutContainer(parent);
                    scrollPane.getViewport().setLocation(x, y);

                    int width = scrollPane.getViewport().getWidth();
                    int height = scrollPane.getViewport().getHeight() - y;
                    scrollPane.getViewport().setSize(width, height);

                    // Visibility is judged against the shortened height, overriding the
                    // always-shown policy set in the constructor.
                    if (scrollPane.getViewport().getView().getHeight() > scrollPane.getViewport().getHeight()) {
                        scrollPane.getVerticalScrollBar().setVisible(true);
                    } else {
                        scrollPane.getVerticalScrollBar().setVisible(false);
                    }
                    // 修复拖动面板时滚动条回位问题
                    if (old.getY() != 0) {
                        // A viewport that was at the top stays pinned to 0; otherwise the earlier
                        // scroll value is put back.
                        scrollPane.getVerticalScrollBar().setValue(curentPosition);
                    } else if (old.getY() == 0) {
                        scrollPane.getVerticalScrollBar().setValue(0);
                    }
                }
            });
        }
    }


    public void setVScrollBarValue(int value) {
        if (scrollPane != null) {
            scrollPane.getVerticalScrollBar().setValue(value);
        }
    }


    public Map<Integer, Integer> getIconCellWidthMap() {
        return getViewModel().getIconCellWidthMap();
    }


    /**
     * Returns at once when the press is not on a row and column (-1). After the usual drag/editor
     * check it acts only while Shift is held, passing the menu-shortcut state and true as the last
     * two arguments; plain clicks are left to mouseReleased.
     */
    private void adjustSelection(MouseEvent e, int pressedRow, int pressedCol) {
        if (pressedCol == -1 || pressedRow == -1) {
            return;
        }
        boolean dragEnabled = table.getDragEnabled();
        CellEditor editor = table.getCellEditor();
        if ((dragEnabled || editor == null || editor.shouldSelectCell(e))) {
            if (e.isShiftDown()) {
                table.doChangeSelection(pressedRow, pressedCol, isMenuShortcutKeyDown(e), e.isShiftDown());
            }
        }

    }


    /**
     * Tests the platform menu shortcut modifier (Ctrl on most systems, Command on macOS).
     */
    private boolean isMenuShortcutKeyDown(InputEvent event) {
        return (event.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0;
    }


    public void mousePressed(MouseEvent e) {
        pressWhere = whereIsTheMouse(e.getPoint());
        pressLocation = e.getPoint();
        table.setDragging(false);

        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        // Selection uses the raw row and column, before the gap check, so a Shift-press between
        // cells can still extend it.
        adjustSelection(e, row, column);
        // With includeSpacing false the intercell gap is excluded, so a press there records no
        // pressed cell (-1, -1).
        Rectangle rect = table.getCellRect(row, column, false);
        if (!rect.contains(e.getPoint())) {
            row = -1;
            column = -1;
        }
        table.setPressedRowIndex(row);
        table.setPressedColumnIndex(column);

        table.repaint();
    }

    /**
     * Any click count other than 2, including a triple click, takes the single-click path; events
     * carry cell data only on the cell branches.
     */
    public void mouseReleased(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            int clickCount = e.getClickCount();

            int where = whereIsTheMouse(e.getPoint());

            // For the right button area 1 is handled like area -1: selection is cleared unless
            // Ctrl, Shift or a drag is active, and the event has no data.
            if (where == -1 || where == 1) {
                if (!e.isControlDown() && !e.isShiftDown() && !table.isDragging()) {
                    table.clearSelection();
                }
                if (clickCount == 2) {
                    fireListViewClicked(new IsListViewEvent(this,
                            25, e.getPoint(), null, null));
                } else {
                    fireListViewClicked(new IsListViewEvent(this,
                            22, e.getPoint(), null, null));
                }
            } else if (where == 0) {

                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                BasicViewData data = (BasicViewData) table.getValueAt(row, column);
                if (clickCount == 2) {
                    fireListViewClicked(new IsListViewEvent(this,
                            23, e.getPoint(), null, data));
                } else {
                    // Shift or a drag passes (false, true) to doChangeSelection, a plain click
                    // (true, false); the selection changes before the event fires.
                    if (e.isShiftDown() || table.isDragging()) {
                        table.doChangeSelection(row, column, false, true);
                    } else {
                        table.doChangeSelection(row, column, true, false);
                    }
                    fireListViewClicked(new IsListViewEvent(this,
                            20, e.getPoint(), null, data));
                }
            }

        } else if (SwingUtilities.isLeftMouseButton(e)) {
            int clickCount = e.getClickCount();

            int where = whereIsTheMouse(e.getPoint());

            if (where == -1) {

                if (!e.isControlDown() && !e.isShiftDown() && !table.isDragging()) {
                    table.clearSelection();
                }
                if (clickCount == 2) {
                    fireListViewClicked(new IsListViewEvent(this,
                            5, e.getPoint(), null, null));
                } else {
                    fireListViewClicked(new IsListViewEvent(this,
                            2, e.getPoint(), null, null));
                }

            } else if (where == 0 || where == 1) {

                // For the left button area 1 clears the selection unless dragging, then follows
                // the same cell handling as area 0.
                if (where == 1) {
                    if (!table.isDragging()) {
                        table.clearSelection();
                    }
                }

                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                BasicViewData data = (BasicViewData) table.getValueAt(row, column);
                if (clickCount == 2) {
                    fireListViewClicked(new IsListViewEvent(this,
                            3, e.getPoint(), null, data));
                } else {
                    if (e.isShiftDown() || table.isDragging()) {
                        table.doChangeSelection(row, column, false, true);
                    } else {
                        table.doChangeSelection(row, column, true, false);
                    }
                    fireListViewClicked(new IsListViewEvent(this,
                            0, e.getPoint(), null, data));
                }
            }
        }

        // Runs for every release whatever the button, so a middle-button release only resets the
        // pressed cell and drag flag.
        table.setPressedRowIndex(-1);
        table.setPressedColumnIndex(-1);
        table.setDragging(false);
        table.repaint();
    }


    public void selectAll() {
        table.selectAll();
    }
}
