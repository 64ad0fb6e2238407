/*
 * Shows relation entries as a grid of cards in a Swing table: one shared OIsConnectItem renders
 * every cell, and OIsConnectTableModel maps each row and column onto a flat entry list. Presses
 * and releases set the renderer's active cell. A single left release may open the delete
 * confirmation, show the more-annotation popup, or fold and unfold a group by removing or
 * inserting its members right after it. Double clicks send an open request to the explorer app
 * under a wait cursor, deletions and height changes reach listeners as property changes, and mouse
 * moves drive hover state and the hand cursor.
 */
package com.dordenia.app.explorer.widget.iseditor.view.relation;

import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OIsConnectAnnoPane;
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OIsConnectItem;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTable;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class OIsConnectTable extends OTable implements MouseListener, MouseMotionListener, ActionListener, Callable {

    /**
     * Property names passed to firePropertyChange: the delete event carries the selected entry as
     * its new value, and the height event always goes from false to true, so it fires on every
     * call.
     */
    public static final String CMD_DELETE_RELATION = "delete_relation";
    public static final String CMD_CHANGE_TABLE_HEIGHT = "table_height";

    /**
     * Row height kept in this class; the setRowHeight and getRowHeight overrides below read and
     * write only this field, and getNeedHeight and getRealRect compute from it.
     */
    private int rowHeight;
    private int space;

    /**
     * Row of the last single-click selection; together with the column it gives the group's flat
     * index when folding.
     */
    private int selectedRow;

    private OIsConnectItem connectItem;
    OIsConnectTableModel model;

    private UIAdapterUtil uIAdapterUtil;
    private OPopupMenu popuMenu;

    /**
     * Entry under the last single left release in edit mode; it stays set afterwards and is what
     * the delete event and the more-annotation popup act on.
     */
    private RelationShowData selectedISView;

    /**
     * When false, single clicks neither select, delete nor fold, but double clicks still open
     * entries.
     */
    private boolean edit = true;

    /**
     * Component showing the wait cursor during a double-click open; showISViewer, the error path
     * and call() each reset it.
     */
    private JComponent waitingComp;

    /**
     * Scratch rectangle filled by getRealRect and read straight afterwards by each hit test, so
     * the tests share one object rather than allocating.
     */
    private Rectangle rectTemp = new Rectangle();

    private OIsConnectAnnoPane paneMoreAnno;

    /**
     * Gates only the highlight in isCellSelected; the renderer still tracks its active cell when
     * this is false.
     */
    private boolean canSelected;

    public OIsConnectTable(int columnCount) {
        super();

        this.uIAdapterUtil = UIAdapterUtil.getInstance();
        this.space = this.uIAdapterUtil.getGlobalBaseSize("SPACING");

        model = new OIsConnectTableModel(columnCount);

        this.setModel(model);
        this.setTableHeader(null);
        this.setBackground(this.uIAdapterUtil.getLocalColor("BACKGROUND_CYAN"));

        // Card height plus spacing above and below plus two; e.g. a 60 block with spacing 8 gives
        // 60 + 16 + 2 = 78.
        this.rowHeight = this.uIAdapterUtil.getLocalBaseSize("ISEDITOR_CONNECT_BLOCK_HEIGHT") + 2 * this.space + 2;
        this.setRowHeight(this.rowHeight);
        this.getColumnModel().setColumnMargin(0);
        this.setRowMargin(2);

        // Clears every column the table built from the model; getColumns() is asked anew on each
        // pass so a removal never disturbs a live enumeration, and the loop ends when none remain.
        while (this.getColumnModel().getColumns().hasMoreElements()) {
            TableColumn next = this.getColumnModel().getColumns().nextElement();
            this.getColumnModel().removeColumn(next);
        }

        this.connectItem = new OIsConnectItem();

        // One column per model column, all sharing connectItem, so its active and hover row and
        // column are single values for the whole table.
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = new TableColumn();
            column.setCellRenderer(connectItem);
            this.getColumnModel().addColumn(column);
        }

        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.canSelected = true; // 默认可以选中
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
    public boolean isCellSelected(int row, int column) {
        // Only the renderer's active cell counts as selected; JTable's own selection model is
        // ignored, and with canSelected false no cell shows as selected.
        if (this.canSelected && row == connectItem.getActiveRow() && column == connectItem.getActiveColumn()) {
            return true;
        }
        return false;
    }

    /**
     * Row-major position in the flat list, the same formula the model uses; e.g. 3 columns, row 2,
     * column 1 gives 7.
     */
    public int getLinearIndex(int rowIndex, int colIndex) {
        return this.getColumnCount() * rowIndex + colIndex;
    }

    public void setDataList(List<RelationShowData> listGroupData) {
        // Replaces all entries; the model clears its list before copying and then fires a data
        // change.
        this.model.setDatas(listGroupData);
    }

    public void addOneData(RelationShowData data) {
        this.model.addOneData(data);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Builds the open message: percpath from the entry's inherit title, actiontype open, and data
     * holding the entry id in a list plus an id-to-tpid map. It then runs perceptAction on the
     * OriExplorer app and resets the wait cursor; an exception from execAction skips that reset
     * and reaches the caller's catch.
     */
    public void showISViewer(RelationShowData item) throws Exception {

        HashMap<String, String> mapTpids = new HashMap<String, String>();
        mapTpids.put(item.getIsid(), item.getTpid());
        List<String> listIids = new ArrayList<String>();
        listIids.add(item.getIsid());

        HashMap<String, Object> msg = new HashMap<String, Object>();
        StringBuilder percpath = new StringBuilder();
        percpath.append(item.getInhertitle());
        msg.put("percpath", percpath.toString());
        msg.put("actiontype", "open");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ids", listIids);
        data.put("tpids", mapTpids);
        msg.put("data", data);
        OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[] { msg }, true);

        if (waitingComp != null) {
            waitingComp.setCursor(null);
        }
    }

    /**
     * Returns the first non-single entry in the list whose group id equals the given entry's; a
     * single entry always yields null.
     */
    private RelationShowData existGroup(RelationShowData data, List<RelationShowData> listGroupData) {

        if (data.getGroupType().equals(RelationShowData.RelationGroupType.SINGLE)) {
            return null;
        }

        for (int i = 0; i < listGroupData.size(); i++) {
            RelationShowData tempshowdata = listGroupData.get(i);
            if (!tempshowdata.getGroupType().equals(RelationShowData.RelationGroupType.SINGLE) && data.getGroupid().equals(tempshowdata.getGroupid())) {
                return tempshowdata;
            }
        }
        return null;
    }

    /**
     * 显示弹出菜单
     */
    private void showPopupMenu(Point pt, JComponent owner) {
        // The menu and its item are built once, on first use, and a menu that is already visible
        // is not shown again.
        if (this.popuMenu == null) {
            this.popuMenu = new OPopupMenu();
            this.initMenuItems();
        }
        if (!this.popuMenu.isVisible()) {
            this.popuMenu.show(owner, pt.x, pt.y);
        }
    }

    private void initMenuItems() {

        OMenuItem item = new OMenuItem(this.uIAdapterUtil.getLocalString("ISEditor_Connect_Cancel"));
        // Routed back to actionPerformed, the same path a click on the card's delete area takes.
        item.setActionCommand("delete");
        item.addActionListener(this);
        item.setEnabled(true);
        this.popuMenu.add(item);
    }

    private void fireRelationDeleted() {
        // Old value null, new value the selected entry; listeners carry out the actual removal.
        this.firePropertyChange(OIsConnectTable.CMD_DELETE_RELATION, null, this.selectedISView);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();
        if (command.equals("delete")) {
            // Confirmation dialog locked to the parent frame; only its OK button fires the delete
            // event, so cancelling leaves the data unchanged.
            ONormalFrame parentFrame = OISEditorTool.getParentFrame(this);
            OConfirmFrame alert = new OConfirmFrame(this.uIAdapterUtil.getLocalString("ISEditor_Connect_Cancel"),
                    parentFrame.getFrameClass(), this.uIAdapterUtil.getLocalString("Pips_Warn_Memo_DeleteContentConn"),
                    OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }) {
                @Override
                public void btnOkClick() {

                    super.btnOkClick();

                    OIsConnectTable.this.fireRelationDeleted();
                }
            };
            alert.open();
            alert.lockFrame(parentFrame);
        }
    }

    public void showMoreAnnoPopupMenu(Point p) {

        // Without a selected entry there is nothing to list, so nothing is shown.
        if (this.selectedISView == null) {
            return;
        }

        if (this.paneMoreAnno == null) {
            this.paneMoreAnno = new OIsConnectAnnoPane();
        }
        this.paneMoreAnno.setAnnoList(this.selectedISView.getAnnoList());
        // Moves the popup left by the more-annotation area's width and above the click by the
        // pane's height plus spacing; e.g. click (300, 120), width 40, height 90, spacing 8 gives
        // (260, 22).
        this.paneMoreAnno.getPopuMenuMoreAnno().show(this, p.x - this.selectedISView.getRectMoreAnno().width, p.y - this.paneMoreAnno.getNeedHeight() - this.space);
    }

    @Override
    public void mousePressed(MouseEvent e) {

        // Swing marks a right-button press as meta-down, so right presses leave the active cell
        // alone.
        if (e.isMetaDown()) {
            return;
        }
        clearSelection();
        int rowIndex = this.rowAtPoint(e.getPoint());
        int colIndex = this.columnAtPoint(e.getPoint());

        if (rowIndex > -1) {
            RelationShowData data = (RelationShowData) this.getValueAt(rowIndex, colIndex);
            // Blank trailing cells of the last row return null and are ignored.
            if (data == null)
                return;
            // A press only highlights the cell; selectedISView is set on release.
            connectItem.setActiveRow(rowIndex);
            connectItem.setActiveColumn(colIndex);
            repaint();
        }
    }

    /**
     * Marks each member with whether its relation type equals the group's; it runs just before the
     * members are inserted on unfold.
     */
    public void checkGroupSameRelationType(RelationShowData groupdata) {

        List<RelationShowData> groupInfoDatas = groupdata.getGroupDatas();
        groupInfoDatas.forEach(d -> {
            if (d.getRelationType().equals(groupdata.getRelationType())) {
                d.setSameRelationType(true);
            }
            else {
                d.setSameRelationType(false);
            }
        });
    }

    private void fireTableHeightChanged() {
        // Listeners can read getNeedHeight for the new size once the row count has changed.
        this.firePropertyChange(OIsConnectTable.CMD_CHANGE_TABLE_HEIGHT, false, true);
    }

    @Override
    public void mouseReleased(MouseEvent e) {

        // Single non-right release: the hit tests run in the order delete area, more-annotation
        // area, group toggle, and the first that applies returns.
        if (e.getClickCount() == 1 && !SwingUtilities.isRightMouseButton(e)) {
            if (!this.isEdit()) {
                return;
            }
            clearSelection();
            int rowIndex = this.rowAtPoint(e.getPoint());
            int colIndex = this.columnAtPoint(e.getPoint());

            if (rowIndex > -1) {
                this.selectedRow = rowIndex;

                this.selectedISView = (RelationShowData) this.getValueAt(rowIndex, colIndex);

                if (this.selectedISView == null)
                    return;
                connectItem.setActiveRow(rowIndex);
                connectItem.setActiveColumn(colIndex);
                RelationType relationType = this.selectedISView.getRelationType();
                // Only user-defined and primary-slavery relations respond to the delete area.
                if ((relationType.equals(RelationType.USER_DEFINED) || relationType.equals(RelationType.PRIMARY_SLAVERY))
                        && guessMouseInDelRect(rowIndex, colIndex, e.getPoint())) {
                    // Goes through actionPerformed, so the same confirmation appears as from the
                    // menu.
                    this.actionPerformed(new ActionEvent(this, 0, "delete"));
                    return;
                }
                else if (relationType.equals(RelationType.CONTENT_LABEL_LINK)
                        && guessMouseInMoreAnnoRect(this.selectedISView, rowIndex, colIndex, e.getPoint())
                        && this.selectedISView.isShowMoreAnnoBth()) {
                    this.showMoreAnnoPopupMenu(e.getPoint());
                    return;
                }
                // A click anywhere on a group card toggles it, not only a click on the fold area.
                if (this.selectedISView.isGroup()) {
                    // Flat index of the group, whose members sit directly after it; e.g. 4
                    // columns, row 1, column 2 gives 6, so the members start at 7.
                    int index = selectedRow * model.getColumnCount() + colIndex;

                    if (this.selectedISView.isGroupFold()) {
                        List<RelationShowData> groupInfoDatas = this.selectedISView.getGroupDatas();
                        checkGroupSameRelationType(this.selectedISView);
                        // Inserts the member list after the group, shifting later entries and
                        // possibly adding a row.
                        model.addDatas(index + 1, groupInfoDatas);
                        this.selectedISView.setGroupFold(false);

                    }
                    else {
                        List<RelationShowData> groupInfoDatas = this.selectedISView.getGroupDatas();
                        // Removes at index + 1 once per member, because each removal moves the
                        // next member into that slot; with 3 members, slot 7 is removed three
                        // times. This relies on the members still following the group, in the same
                        // number.
                        groupInfoDatas.forEach(g -> model.removeData(index + 1));
                        this.selectedISView.setGroupFold(true);
                    }
                    // Folding changes how many entries follow, so the row count may change and the
                    // container is told to resize.
                    this.fireTableHeightChanged();
                    return;
                }
            }
        }

        // A double left click opens the entry under the pointer; the first release of the pair has
        // already run the single-click branch.
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {

            int rowIndex = this.rowAtPoint(e.getPoint());
            int colIndex = this.columnAtPoint(e.getPoint());

            if (rowIndex > -1) {

                try {
                    // a double click on the fold toggle of a group does not open the viewer
                    if (this.selectedISView != null && this.selectedISView.isGroup() && guessMouseInGroupFoldRect(rowIndex, colIndex, e.getPoint())) {
                        return;
                    }

                    // The wait cursor goes on the clicked component before the lookup, and the
                    // blank-cell return below resets it.
                    this.waitingComp = (JComponent) e.getSource();
                    this.waitingComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    RelationShowData iSView = (RelationShowData) this.getValueAt(rowIndex, colIndex);
                    if (iSView == null) {
                        this.waitingComp.setCursor(null);
                        return;
                    }
                    this.showISViewer(iSView);
                } catch (Exception ex) {
                    if (this.waitingComp != null) {
                        this.waitingComp.setCursor(null);
                    }
                    // Failures are logged, not rethrown; the cursor is reset first.
                    OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                }
            }
        }
        // Reached by every path that did not return early.
        repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {
        // Leaving the table clears the hover, while the active cell stays.
        connectItem.setHoverRow(-1);
        connectItem.setHoverColumn(-1);
        repaint();
    }

    /**
     * getRowHeight
     * 
     * @return the rowHeight
     */
    public int getRowHeight() {
        return rowHeight;
    }

    /**
     * @param rowHeight the rowHeight to set
     */
    public void setRowHeight(int rowHeight) {
        // Stores only this class's field; JTable's own setRowHeight is not called here.
        this.rowHeight = rowHeight;
    }

    // Rect & Mouse Check

    private void getRealRect(Rectangle rect, int row, int col) {
        // Maps a rectangle given relative to a card into table coordinates, writing into rectTemp
        // and leaving the input unchanged. X adds the widths of the preceding columns and centres
        // the card in its column; y adds row times row height. E.g. 200-wide columns, card 180,
        // column 2, rect x 150 gives 400 + 10 + 150 = 560; row 1, row height 78, rect y 20 gives
        // 98.
        int offsetx = 0;
        int columnW = 0;
        for (int i = 0; i < col + 1; i++) {
            columnW = this.getColumnModel().getColumn(i).getWidth();
            if (i != col) {
                offsetx += columnW;
            }
        }
        // After the loop, columnW holds the target column's own width.
        offsetx += (columnW - this.connectItem.getItemWidth()) / 2;

        rectTemp.x = rect.x + offsetx;
        rectTemp.y = rect.y + row * this.rowHeight;
        rectTemp.width = rect.width;
        rectTemp.height = rect.height;
    }

    private boolean guessMouseInGroupFoldRect(int row, int col, Point p) {
        // The fold and delete areas come from the renderer and are the same for every card; the
        // more-annotation area comes from each entry.
        Rectangle rectGroupFold = this.connectItem.getRectGroupFold();
        this.getRealRect(rectGroupFold, row, col);
        return rectTemp.contains(p);
    }

    private boolean guessMouseInDelRect(int row, int col, Point p) {
        Rectangle rectDelRelation = this.connectItem.getRectDelRelation();
        this.getRealRect(rectDelRelation, row, col);
        return rectTemp.contains(p);
    }

    private boolean guessMouseInMoreAnnoRect(RelationShowData data, int row, int col, Point p) {
        Rectangle rectMoreAnno = data.getRectMoreAnno();
        this.getRealRect(rectMoreAnno, row, col);
        return rectTemp.contains(p);
    }

    @Override
    public void mouseDragged(MouseEvent e) {

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Hover moves only while the renderer has no selection; the cursor becomes a hand over the
        // fold, cancel or more-annotation area when the entry shows that control, and the default
        // cursor elsewhere on a row.
        int rowIndex = this.rowAtPoint(e.getPoint());
        int colIndex = this.columnAtPoint(e.getPoint());

        if (rowIndex > -1) {
            // 当有选择不再允许悬停
            if (this.getValueAt(rowIndex, colIndex) instanceof RelationShowData && !this.connectItem.isSelect()) {
                connectItem.setHoverRow(rowIndex);
                connectItem.setHoverColumn(colIndex);
                repaint();
            }
            // Trailing blank cells are null, and the cast succeeds for null too.
            RelationShowData valueAt = (RelationShowData) this.getValueAt(rowIndex, colIndex);
            if (valueAt == null) {
                return;
            }

            if (valueAt.isGroup() && guessMouseInGroupFoldRect(rowIndex, colIndex, e.getPoint())) {
                this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                return;
            }
            else if (valueAt.isShowCancelBth() && guessMouseInDelRect(rowIndex, colIndex, e.getPoint())) {
                this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                return;
            }
            else if (valueAt.isShowMoreAnnoBth() && guessMouseInMoreAnnoRect(valueAt, rowIndex, colIndex, e.getPoint())) {
                this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                return;
            }
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        else {
            // Outside any row the hover is cleared, but the cursor is left as it was.
            connectItem.setHoverRow(-1);
            connectItem.setHoverColumn(-1);
            repaint();
        }
    }

    /**
     * getModel
     * 
     * @return the model (type of javax.swing.table.DefaultTableModel)
     */
    @Override
    public OIsConnectTableModel getModel() {
        // Typed override, so callers reach the list-based methods without casting.
        return model;
    }

    /**
     * Finds the first non-group entry with the given id, reloads it through OISEditorProcessor,
     * and copies in its local title and, when present, its serial number and version. The search
     * stops after that entry even when the reload returns nothing, so later entries with the same
     * id keep their old values.
     */
    public void refreshTableInfo(String refreshIsid) {
        int size = model.getDataList().size();

        for (int i = 0; i < size; i++) {
            RelationShowData isView = model.getDataList().get(i);
            if (isView != null) {
                String isid = isView.getIsid();
                if (!isView.isGroup() && refreshIsid.equals(isid)) {
                    String tpid = isView.getTpid();
                    List<IsView> listViewsByIds = OISEditorProcessor.getListViewsByIds(isid, tpid);
                    if (listViewsByIds != null && listViewsByIds.get(0) != null) {
                        IsView newIsView = listViewsByIds.get(0);
                        isView.setLocaltitle(newIsView.get("localtitle").toString());

                        if (newIsView.get("serialno") != null) {
                            // The serial number arrives as text, and a non-numeric value throws
                            // NumberFormatException from here.
                            isView.setSerialno(Integer.parseInt(newIsView.get("serialno").toString()));
                        }
                        if (newIsView.get("version") != null) {
                            isView.setVersion(newIsView.get("version").toString());
                        }
                    }
                    this.repaint();
                    return;
                }
            }
        }
    }

    /**
     * Same search as refreshTableInfo, but over group entries by group id, and only the local
     * title is refreshed.
     */
    public void refreshTableGroup(String refreshGroupid) {
        int size = model.getDataList().size();

        for (int i = 0; i < size; i++) {
            RelationShowData isView = model.getDataList().get(i);
            if (isView != null) {
                String groupid = isView.getGroupid();
                if (isView.isGroup() && refreshGroupid.equals(groupid)) {
                    isView.getTpid();
                    List<IsView> listViewsByIds = OISEditorProcessor.getGroupIsViews(Arrays.asList(refreshGroupid));
                    if (listViewsByIds != null && listViewsByIds.get(0) != null) {
                        IsView newIsView = listViewsByIds.get(0);
                        isView.setLocaltitle(newIsView.get("localtitle").toString());
                    }
                    this.repaint();
                    return;
                }
            }
        }
    }

    public int getNeedHeight() {
        // Rows times row height; e.g. 7 entries in 3 columns make 3 rows, and 3 × 78 = 234.
        return model.getRowCount() * this.rowHeight;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    @Override
    public Object call() {
        if (waitingComp != null) {
            this.waitingComp.setCursor(null);
        }
        return true;
    }

    public void setCanSelected(boolean canSelected) {
        // Turns the selected-cell highlight in isCellSelected on or off.
        this.canSelected = canSelected;
    }
}
