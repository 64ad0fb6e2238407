/*
 * Specializes the framework icon view to report cell clicks and hover hits to registered
 * `TimeFlowISListListener`s as `TimeFlowISListEvent`s. Mouse handlers work out the table cell
 * under the pointer, turn the pointer into cell-relative coordinates and fire events in listener
 * order. They then update the table's pressed or hover indices and repaint. The `functionType`
 * given at construction selects which hit test in `TimeFlowISListUtil` decides between hover event
 * 26 and 27.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IconView;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class TimeFlowISIconView extends IconView {

    /**
     * The value is read only in `mouseMoved`: 1 tests the mark area, 2 the delete area, 4 the
     * talk-in-delete area, 5 mark or talk-in-delete, and 6 delete or talk-in-share. 3 fires no
     * hover events.
     */
    private int functionType;//功能类型,是否是mark页面或delete页面
    /**
     * Notified in insertion order on the thread that handles the mouse event; the same listener
     * added twice is called twice.
     */
    private List<TimeFlowISListListener> listeners;//TimeFlowISList监听器

    public TimeFlowISIconView(int viewType, List<Map<String, String>> colList, int functionType) {
        super(viewType, colList);
        this.functionType = functionType;
        listeners = new ArrayList<TimeFlowISListListener>();
    }

    /**
     * 获取自定义图标单元格宽度Map.
     *
     * @return 自定义图标单元格宽度Map
     */
    public Map<Integer, Integer> getIconCellWidthMap() {
        // Delegates to the inherited view model, which holds the custom icon cell widths.
        return getViewModel().getIconCellWidthMap();
    }

    /**
     * 单击时选中并切换到相应的IS编辑内容面板.
     *
     * @param e 对应的鼠标事件
     */
    public void mouseClicked(MouseEvent e) {
        // Records where the press happened in inherited fields and clears dragging before the cell
        // lookup.
        pressWhere = whereIsTheMouse(e.getPoint());
        pressLocation = e.getPoint();
        table.setDragging(false);

        int row = table.rowAtPoint(e.getPoint()), column = table.columnAtPoint(e.getPoint());
        Rectangle rect = table.getCellRect(row, column, false);
        // A point in the table but outside the found cell's rectangle counts as no cell, so row
        // and column become -1.
        if (!rect.contains(e.getPoint())) {
            row = -1;
            column = -1;
        }
        if (SwingUtilities.isLeftMouseButton(e)) {
            int clickCount = e.getClickCount();
            int where = whereIsTheMouse(e.getPoint());
            // Events fire only when `whereIsTheMouse` returns 0 or 1.
            if (where == 0 || where == 1) {
                // Converts to cell-relative coordinates so hit tests can compare against fixed
                // in-cell areas: a mouse at (130, 45) over a cell at (100, 40) gives (30, 5).
                Point newPoint = new Point(e.getPoint().x - rect.x, e.getPoint().y - rect.y);
                BasicViewData data = (BasicViewData) table.getValueAt(row, column);
                // A click count of 1 gives a single click; any higher count is reported as a
                // double click.
                if (clickCount == 1) {
                    fireTimeFlowISListEvent(new TimeFlowISListEvent(this, TimeFlowISListEvent.LEFT_CLICK_CELL, newPoint, null, data));
                } else {
                    fireTimeFlowISListEvent(new TimeFlowISListEvent(this, TimeFlowISListEvent.LEFT_DBLCLICK_CELL, newPoint, null, data));
                }
            }
        }
        // Pressed indices are updated for every button, and -1 clears the pressed cell.
        table.setPressedRowIndex(row);
        table.setPressedColumnIndex(column);
        table.repaint();
    }

    /**
     * 鼠标移动时判断其位置以决定其表现.
     * 鼠标位于当前功能类型的操作区域内时发出事件26，否则发出事件27.
     * @param e 对应的鼠标事件
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        // The inherited hover handling runs first; the extra events and hover indices follow.
        super.mouseMoved(e);
        int where = whereIsTheMouse(e.getPoint());
        if (where == 0 || where == 1) {
            int row = table.rowAtPoint(e.getPoint()), column = table.columnAtPoint(e.getPoint());
            Rectangle rect = table.getCellRect(row, column, false);
            Point newPoint = new Point(e.getPoint().x - rect.x, e.getPoint().y - rect.y);
            // Type 3, or any value not listed, still updates the hover cell below without firing
            // an event.
            if (functionType != 3) {
                if (functionType == 2) {
                    if (TimeFlowISListUtil.isDeleteContainedAtPoint(newPoint)) {
                        fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 26, newPoint, null, null));
                    } else {
                        fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 27, newPoint, null, null));
                    }
                } else if (functionType == 1) {
                    if (TimeFlowISListUtil.isMarkContainedAtPoint(newPoint)) {
                        fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 26, newPoint, null, null));
                    } else {
                        fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 27, newPoint, null, null));
                    }
                } else if (functionType == 5) {
                    // Type 5 fires 26 when the point is over either the mark area or the
                    // talk-in-delete area, and 27 otherwise.
                    if (!TimeFlowISListUtil.isMarkContainedAtPoint(newPoint)
                            && !TimeFlowISListUtil.isTalkInDeletePosition(newPoint)) {
                        fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 27, newPoint, null, null));
                    } else {
                        fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 26, newPoint, null, null));
                    }
                } else if (functionType == 6) {
                    // Type 6 fires 26 when the point is over either the delete area or the
                    // talk-in-share area, and 27 otherwise.
                    if (!TimeFlowISListUtil.isDeleteContainedAtPoint(newPoint)
                            && !TimeFlowISListUtil.isTalkInSharePosition(newPoint)) {
                        fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 27, newPoint, null, null));
                    } else {
                        fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 26, newPoint, null, null));
                    }
                } else if (functionType == 4) {
                    if (TimeFlowISListUtil.isTalkInDeletePosition(newPoint)) {
                        fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 26, newPoint, null, null));
                    } else {
                        fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 27, newPoint, null, null));
                    }
                }
            }
            // Hover indices change only while the pointer is in a region where `whereIsTheMouse`
            // returns 0 or 1.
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
     * Delivers the same event object to each listener in turn, so a listener that changes it
     * affects those after it.
     */
    protected void fireTimeFlowISListEvent(TimeFlowISListEvent e) {
        for (TimeFlowISListListener l : listeners) {
            l.TimeFlowISListClicked(e);
        }
    }
}
