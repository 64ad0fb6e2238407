/*
 * Shows history entries as a grid with a fixed column count. One shared renderer paints every cell
 * and also holds the active and hover cell positions that the mouse handlers update. A mouse press
 * or a single release marks the clicked cell active. A left double-click opens the entry's subject
 * in a viewer frame locked to the parent frame, with a wait cursor shown meanwhile and reset
 * through call(). Items reach the grid through the model in row-major order, and empty trailing
 * cells read as null, which the click and move handlers skip.
 */
package com.dordenia.app.explorer.widget.commu.history;

import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTable;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class HistoryInfoTable extends OTable
                          implements MouseListener, MouseMotionListener,
                          ActionListener, Callable {
    /**
     * rowHeight is the computed cell height that getRowHeight and getNeedHeight report;
     * selectedRow is written on each single click.
     */
    private int rowHeight,space,selectedRow;

    /**
     * One renderer instance serves every column, so its active and hover coordinates are the state
     * shared between the mouse handlers and painting.
     */
    private HistoryInfoCellRender connectItem;
    HistoryInfoTableModel model;

    private UIAdapterUtil uIAdapterUtil;

    private OPopupMenu popuMenu;
    /**
     * Item under the last single non-right click, or null when that cell was empty.
     */
    private HistoryInfoShowData selectedISView;
    private boolean edit = true;

    /**
     * Component whose cursor was set to wait on a double-click; call() restores it.
     */
    private JComponent waitingComp;

    private Rectangle rectTemp = new Rectangle();
    private boolean canSelected;
    private String srcInfoid;

    /**
     * columnCount fixes how many items sit in one row; srcInfoid is passed on to CommuTool when a
     * subject is opened.
     */
    public HistoryInfoTable(int columnCount,String srcInfoid) {
        this.uIAdapterUtil = UIAdapterUtil.getInstance();
        this.srcInfoid = srcInfoid;
        this.space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        this.model = new HistoryInfoTableModel(columnCount);
        this.setModel(this.model);
        this.setTableHeader(null);
        this.setBackground(uIAdapterUtil.getGlobalColor("WHITE"));

        // Block height plus spacing above and below, plus 2; for example, a block of 40 and
        // spacing of 5 give 52.
        this.rowHeight = uIAdapterUtil.getLocalBaseSize("ISEDITOR_CONNECT_BLOCK_HEIGHT") + 2*this.space + 2;
        this.setRowHeight(this.rowHeight);
        this.getColumnModel().setColumnMargin(0);
        this.setRowMargin(0);
        // Each pass asks for a fresh enumeration and removes its first column, so the loop ends
        // once the column model is empty; then one column per model column is added, all using the
        // shared renderer.
        while (getColumnModel().getColumns().hasMoreElements()) {
            TableColumn col = getColumnModel().getColumns()
                    .nextElement();
            getColumnModel().removeColumn(col);
        }
        this.connectItem = new HistoryInfoCellRender();
        for (int i=0;i<this.model.getColumnCount();i++){
            TableColumn column = new TableColumn();
            column.setCellRenderer(this.connectItem);
            this.getColumnModel().addColumn(column);
        }

        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.canSelected = true;
    }

    @Override
    public Object getValueAt(int row, int column) {
        return this.getModel().getValueAt(row, column);
    }

    @Override
    public boolean isFocusTraversable() {
        return false;
    }

    @Override
    public boolean isCellSelected(int row, int col) {
        // When false, no cell is ever reported as selected, so no active highlight is drawn.
        if (!canSelected){
            return false;
        }
        // Selection comes from the renderer's active cell, not from the table's selection model,
        // so at most one cell appears selected.
        if (row == connectItem.getActiveRow() && col == connectItem.getActiveColumn()) {
            return true;
        }
        return false;
    }

    public int getLinearIndex(int rowIndex, int colIndex) {
        // Row-major position in the item list, matching the model's own mapping; with 3 columns,
        // row 2 column 1 maps to 7.
        return this.getColumnCount() * rowIndex + colIndex;
    }

    public void setDataList(List<HistoryInfoShowData> listGroupData) {
        this.model.setDatas(listGroupData);
    }

    public void addOneData(HistoryInfoShowData data) {
        this.model.addOneData(data);
    }

    /**
     * Invoked when the mouse button has been clicked (pressed
     * and released) on a component.
     *
     * @param e
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * 打开ISViewer.
     *
     * @param item 相应的item数据
     * @throws Exception
     */

    public void showISViewer( HistoryInfoShowData item)
            throws
            Exception {
        // A missing or blank file name means the entry's subject is gone, so only an alert is
        // shown.
        if (item.getSubjectInfo().getFileName() == null || item.getSubjectInfo().getFileName().trim().isEmpty()){
            OISEditorTool.showAlertFrame(this, uIAdapterUtil.getLocalString("Commu_Tip_HistoryInfo_Deleted"));
            return;
        }
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(this);
        OBaseFrame viewer = CommuTool.openSubjectInfo(item.getSubjectInfo(),srcInfoid,parentFrame);
        // A null result from CommuTool leaves nothing to lock; otherwise the viewer is locked to
        // the parent frame.
        if (viewer != null){
            viewer.lockFrame(parentFrame);
        }
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // The "delete" command is matched but nothing is done for it.
        if (command.equals("delete")){

        }
    }

    public void mousePressed(MouseEvent e) {
        // Meta-down presses, which Swing reports for the right button, return before the active
        // cell is touched.
        if (e.isMetaDown() ){
            return;
        }
        this.clearSelection();
        int rowIndex = this.rowAtPoint(e.getPoint());
        int colIndex = this.columnAtPoint(e.getPoint());
        if (rowIndex > -1) {
            HistoryInfoShowData data = (HistoryInfoShowData) this.getValueAt(
                    rowIndex, colIndex);
            // An empty trailing cell stops here after the JTable selection was already cleared,
            // leaving the renderer's active cell as it was.
            if (data == null) {
                return;
            }
            connectItem.setActiveRow(rowIndex);
            connectItem.setActiveColumn(colIndex);
            this.repaint();
        }
    }

    public void mouseReleased(MouseEvent e) {
        // A single non-right click records the row and item, then makes that cell the active one.
        if (e.getClickCount() == 1 && !SwingUtilities.isRightMouseButton(e)) {
            this.clearSelection();
            int rowIndex = this.rowAtPoint(e.getPoint());
            int colIndex = this.columnAtPoint(e.getPoint());

            if (rowIndex > -1) {
                selectedRow = rowIndex;
                selectedISView = (HistoryInfoShowData) this.getValueAt(
                        rowIndex, colIndex);
                if (selectedISView == null) {
                    return;
                }
                connectItem.setActiveRow(rowIndex);
                connectItem.setActiveColumn(colIndex);
            }
        }
        // A double left click opens the viewer; the finally clause restores the cursor on every
        // exit, including the early return for an empty cell.
        if (e.getClickCount() == 2 &&
            SwingUtilities.isLeftMouseButton(e)) {
            int rowIndex = this.rowAtPoint(e.getPoint());
            int colIndex = this.columnAtPoint(e.getPoint());
            if (rowIndex > -1) {
                try {
                    waitingComp = (JComponent) e.getSource();
                    // The wait cursor is reset by call() in the finally block below.
                    waitingComp.setCursor(
                            Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    HistoryInfoShowData iSView = (HistoryInfoShowData) this.
                            getValueAt(
                            rowIndex, colIndex);
                    if (iSView == null) {
                        return;
                    }
                    this.showISViewer(iSView);
                } catch (Exception ex) {
                    OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                } finally {
                    this.call();
                }
            }
        }

        // Repaints after every release so changes to the renderer's active cell are drawn.
        repaint();
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {
        // Setting hover to -1 stops any cell from being drawn as hovered once the pointer leaves
        // the table.
        this.connectItem.setHoverRow( -1);
        this.connectItem.setHoverColumn( -1);
        this.repaint();
    }

    public int getRowHeight() {
        return rowHeight;
    }
    
    public void setRowHeight(int rowHeight) {
        // Stores only the field, which getRowHeight and getNeedHeight read.
        this.rowHeight = rowHeight;
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        int rowIndex = this.rowAtPoint(e.getPoint());
        int colIndex = this.columnAtPoint(e.getPoint());
        if (rowIndex > -1) {
            // Hover moves only while the renderer has no selected item; the cursor reset below
            // still runs for any non-empty cell.
            if (this.getValueAt(rowIndex, colIndex) instanceof HistoryInfoShowData &&
                !connectItem.isSelect()) {
                this.connectItem.setHoverRow(rowIndex);
                this.connectItem.setHoverColumn(colIndex);
                this.repaint();
            }

            HistoryInfoShowData valueAt = (HistoryInfoShowData) this.getValueAt(
                    rowIndex,
                    colIndex);
            if (valueAt == null) {
                return;
            }
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        } else {
            // A pointer below the last row clears the hover cell.
            this.connectItem.setHoverRow( -1);
            this.connectItem.setHoverColumn( -1);
            this.repaint();
        }
    }

    @Override
    public HistoryInfoTableModel getModel() {
        return this.model;
    }

    public int getNeedHeight() {
        // Full grid height without scrolling; for example, 7 items in 3 columns make 3 rows, times
        // the row height.
        return this.model.getRowCount() * this.rowHeight;
    }

   
    public boolean isEdit() {
        return edit;
    }

    
    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    @Override
    public Object call() {
        // Serves as the cursor reset after a double-click; it returns true whether or not a wait
        // cursor was set.
        if (this.waitingComp != null){
            this.waitingComp.setCursor(null);
        }
        return true;
    }
    public void setCanSelected(boolean canSelected){
        this.canSelected = canSelected;
    }
}
