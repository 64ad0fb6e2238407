/*
 * A Swing icon-style list view that turns mouse clicks and movements over its table cells into
 * TimeFlowISListEvent notifications for registered listeners. Each handler converts the mouse
 * point into coordinates relative to the cell under it, so TimeFlowISListUtil can hit-test the
 * card's icons. It then records the pressed or hover cell indices on the table and repaints it.
 * The functionType chosen at construction decides which icons count as active while the pointer
 * moves.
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
     * Compared with TimeFlowISListUtil's NONE, DELETE and MARK; any other value, ALL included,
     * makes mouseMoved test all three icons.
     */
    private int functionType;

    public TimeFlowISIconView(int viewType, List<Map<String, String>> colList, int functionType) {
        super(viewType, colList);
        this.functionType = functionType;
        // Created here, after the superclass constructor has run, so listeners can be added as
        // soon as the view exists.
        listeners = new ArrayList<TimeFlowISListListener>();
    }

    public Map<Integer, Integer> getIconCellWidthMap() {

        // Read from the view model on each call rather than stored in this view.
        return getViewModel().getIconCellWidthMap();
    }

	public void mouseClicked(MouseEvent e) {
        // Press position and zone are kept in inherited fields, and dragging is switched off
        // before the click is handled.
        pressWhere = whereIsTheMouse(e.getPoint());
        pressLocation = e.getPoint();
        table.setDragging(false);

        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());

        Rectangle rect = table.getCellRect(row,column,false);
        // The cell rectangle is taken without intercell spacing, so a click in the spacing counts
        // as hitting no cell and -1 is what gets stored as the pressed indices below.
        if(!rect.contains(e.getPoint())){
            row = -1;
            column = -1;
        }

        if (SwingUtilities.isLeftMouseButton(e)){
            int clickCount = e.getClickCount();

            int where = whereIsTheMouse(e.getPoint());
            if (where == 0 || where == 1){
                // Shifts the point into the cell's own coordinate space, the form the icon
                // hit-tests expect; a click at (130, 45) in a cell whose rectangle starts at (120,
                // 40) gives (10, 5).
                Point newPoint = new Point(e.getPoint().x-rect.x,e.getPoint().y-rect.y);
                BasicViewData data = (BasicViewData)table.getValueAt(row, column);
                // event 0 for a single click, 3 for a multiple click
                if (clickCount == 1){
                    fireTimeFlowISListEvent(new TimeFlowISListEvent(this,0,newPoint,null,data));
                }
                else{
                    fireTimeFlowISListEvent(new TimeFlowISListEvent(this,3,newPoint,null,data));
                }
            }
        }
        // Runs for every mouse button and also when no cell was hit, storing -1 in that case.
        table.setPressedRowIndex(row);
        table.setPressedColumnIndex(column);  
        table.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        int where = whereIsTheMouse(e.getPoint());
        Point p = e.getPoint();
        // Only zones 0 and 1 are handled; elsewhere no event fires and the hover indices stay as
        // they were.
        if (where == 0 || where == 1) {
            int row = table.rowAtPoint(e.getPoint());
            int column = table.columnAtPoint(e.getPoint());

            Rectangle rect = table.getCellRect(row, column, false);
            Point newPoint = new Point(e.getPoint().x - rect.x, e.getPoint().y - rect.y);
            // event 26 when the pointer is over an active icon of the card, 27 otherwise
            if (functionType == TimeFlowISListUtil.NONE) {

            } else if (functionType == TimeFlowISListUtil.DELETE) {
                // NONE fires nothing. DELETE mode treats only the delete icon as active.
                if (TimeFlowISListUtil.isDeleteContainedAtPoint(newPoint)) {
                    fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 26, newPoint, null, null));
                } else {
                    fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 27, newPoint, null, null));
                }
            } else if (functionType == TimeFlowISListUtil.MARK) {
                // MARK mode checks only the mark icon.
                if (TimeFlowISListUtil.isMarkContainedAtPoint(newPoint)) {
                    fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 26, newPoint, null, null));
                } else {
                    fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 27, newPoint, null, null));
                }
            } else {
                // Any other mode, ALL included, treats the mark, delete and share icons as active.
                if (TimeFlowISListUtil.isMarkContainedAtPoint(newPoint)
                        || TimeFlowISListUtil.isDeleteContainedAtPoint(newPoint)
                        || TimeFlowISListUtil.isShareContainedAtPoint(newPoint)) {
                    fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 26, newPoint, null, null));
                } else {
                    fireTimeFlowISListEvent(new TimeFlowISListEvent(this, 27, newPoint, null, null));
                }
            }
            table.setHoverRowIndex(row);
            table.setHoverColumnIndex(column);
            table.repaint();
        }
    }

    public void selectAll(){
        table.selectAll();
    }

    public void addTimeFlowISListListener(TimeFlowISListListener l){
        this.listeners.add(l);
    }
    public void removeTimeFlowISListListener(TimeFlowISListListener l){
        this.listeners.remove(l);
    }
    private List<TimeFlowISListListener> listeners;
    protected void fireTimeFlowISListEvent(TimeFlowISListEvent e){
        // Listeners are called in registration order on the calling thread. One added twice is
        // notified twice, and remove drops only its first occurrence.
        for (TimeFlowISListListener l : listeners){
            l.TimeFlowISListClicked(e);
        }
    }

}
