/*
 * Extends JTable to draw a list view whose rows come from a DetailTablelModel, with columns,
 * header and grouping mode from a DetailTableViewModel. Besides the table's own row and column
 * selection models, it keeps a separate linear selection model. changeSelection updates all three
 * together, while addSelection and selectAll select whole rows and keep the earlier lead and
 * anchor. Selected rows are mapped back to the data list for the current grouping mode, and every
 * non-null column class is drawn by one shared cell renderer.
 */
package com.dordenia.framework.widget.basic.listView;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import sun.swing.SwingUtilities2;

/**
 * 绘制表格
 */
public class DetailTable extends  JTable{

    /**
     * Kept so the selection helpers can read the grouped data lists; setDataModel only replaces
     * this reference and does not re-link the view model.
     */
    private DetailTablelModel model;
    /**
     * The same object is passed to JTable as the column model, so its getSelectionModel() is the
     * column selection model used by addSelection and selectAll.
     */
    private DetailTableViewModel viewModel;

    private DetailTablelHeader header;

    /**
     * Extra row selection model, updated alongside the table's models by changeSelection,
     * addSelection and selectAll.
     */
    private ListSelectionModel linear_selectionModel;
    private TableCellRenderer cellRenderer;
    
    /**
     * Stays -1 until setHoverRowIndex is called; this class only stores it.
     */
    private int hoverRowIndex = -1;
  
    public DetailTable(){
        // Passes null for both models.
        this(null,null);
    }

    public DetailTable(DetailTablelModel model,DetailTableViewModel viewModel){
        super(model, viewModel);

        super.createDefaultColumnsFromModel();
        setOpaque(false);
        this.model = model;
        this.viewModel = viewModel;
        // The data model is only linked to the view model when both are given.
        if(this.model != null && viewModel != null){
            this.model.setViewModel(viewModel);
        }
        header = new DetailTablelHeader(viewModel);
        header.setDefaultRenderer(new DetailTablelHeaderRenderer());
        setTableHeader(header);
        // The row height scales with the description font; for example, a size 12 font gives 12 *
        // 25 / 9 = 33 with integer division.
        setRowHeight(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT").getSize() * 25 / 9);
        // The header is given the same height as one row, and its width of 0 is left to the
        // layout.
        header.setPreferredSize(new Dimension(0, rowHeight));
        setShowGrid(false);

        setRowSelectionAllowed(true);
        getColumnModel().setColumnMargin(0);
        setFillsViewportHeight(true);
        setRowMargin(0);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // A separate multi-interval model, so toggle and extend clicks can build non-contiguous
        // row sets in it too.
        linear_selectionModel = new DefaultListSelectionModel();
        linear_selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        cellRenderer = new DetailTablelCellRenderer();
    }

    @Override
    public void changeSelection(final int rowIndex, final int columnIndex,
                                final boolean toggle, final boolean extend) {
        // Clicks outside any cell give negative indices, and the selection is left as it was.
        if (rowIndex < 0 || columnIndex < 0) {
            return;
        }

        // Read before anything changes, so a toggle click can decide whether to add or remove the
        // row.
        final boolean isSelect = isCellSelected(rowIndex, columnIndex);
        changeSelectionModel(linear_selectionModel, rowIndex, columnIndex, toggle, extend,
                isSelect);

        if (getAutoscrolls()) {
            final Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
        }

    }

    @Override
    public boolean isCellSelected(final int row, final int column) {
        return super.isCellSelected(row, column);
    }

    @SuppressWarnings("static-access")
    private void changeSelectionModel(final ListSelectionModel sm, final int rowIndex,
                                      final int colIndex, final boolean toggle, final boolean extend, final boolean selected) {
        // The row model rsm and the column model csm are changed in step with sm, so all three
        // keep the same lead, anchor and intervals.
        final ListSelectionModel rsm = getSelectionModel();
        final ListSelectionModel csm = getColumnModel().getSelectionModel();

        if (extend) {
            // With both toggle and extend set, only the anchor moves and the current selection is
            // not changed.
            if (toggle) {
                sm.setAnchorSelectionIndex(rowIndex);
                rsm.setAnchorSelectionIndex(rowIndex);
                csm.setAnchorSelectionIndex(colIndex);
            } else {
                // With extend only, moving the lead grows or shrinks the range from the existing
                // anchor.
                sm.setLeadSelectionIndex(rowIndex);
                rsm.setLeadSelectionIndex(rowIndex);
                csm.setLeadSelectionIndex(colIndex);
            }
        } else {
            if (toggle) {
                // A toggle click without extend flips this one row: it is removed if it was
                // selected and added if it was not.
                if (selected) {
                    sm.removeSelectionInterval(rowIndex, rowIndex);
                    rsm.removeSelectionInterval(rowIndex, rowIndex);
                    csm.removeSelectionInterval(colIndex, colIndex);
                } else {
                    sm.addSelectionInterval(rowIndex, rowIndex);
                    rsm.addSelectionInterval(rowIndex, rowIndex);
                    csm.addSelectionInterval(colIndex, colIndex);
                }
            } else {
                // A plain click replaces the selection with this single cell and makes it the
                // anchor for later extend clicks.
                sm.setSelectionInterval(rowIndex, rowIndex);
                rsm.setSelectionInterval(rowIndex, rowIndex);
                csm.setSelectionInterval(colIndex, colIndex);
                sm.setAnchorSelectionIndex(rowIndex);
                rsm.setAnchorSelectionIndex(rowIndex);
                csm.setAnchorSelectionIndex(colIndex);
            }
        }
    }

    public List<DetailTableData> getSelectedItems(){
        List<DetailTableData> items = new ArrayList<DetailTableData>();

        List<DetailTableData> dataList = null;
        // The grouping mode picks the list that view rows index into: 100 reads getTableDatas, 102
        // getSimpleGroupDatas and 101 getStandardGroupDatas.
        if(viewModel.getViewGroupType() == 100){
            dataList = model.getTableDatas();
        }else if(viewModel.getViewGroupType() == 102){
            dataList = model.getSimpleGroupDatas();
        }else if(viewModel.getViewGroupType() == 101){
            dataList = model.getStandardGroupDatas();
        }

        int rows[] = getSelectedRows();
        for(int i=0; i< rows.length; i++){
            // View rows are converted to model indices, so sorted or filtered views still find the
            // right entry.
            int row = convertRowIndexToModel(rows[i]);
            DetailTableData item = dataList.get(row);
            if(item != null){
                items.add(item);
            }
        }
        return items;
    }

    public void setSelectedItems(List<String> dataIds){

        int rows[] = new int[getRowCount()];
        for(int i= 0; i < rows.length; i++){
            rows[i] = i;
        }

        int columns[] = new int[getColumnCount()];
        for(int i= 0; i < columns.length; i++){
            columns[i] = i;
        }

        for(int i = 0; i < columns.length; i++){
            for(int j=0; j < rows.length; j++){
                int row = rows[j];
                int  column = columns[i];

                // Each cell value is cast to DetailTableData, so the model must hold those objects
                // or null in every cell.
                DetailTableData item = (DetailTableData)getValueAt(row,column);
                if(item != null){
                    // An item with an empty sub-list matches on its own id, and a match selects
                    // the row, anchored at column 0.
                    if(item.getSubList() != null && item.getSubList().isEmpty()){

                        Iterator<String> it = dataIds.iterator();
                        while(it.hasNext()){
                            String id = it.next();
                            if(id.equals(item.getId())){
                                addSelection(row,0);
                            }
                        }
                    }else if(item.getSubList() != null && !item.getSubList().isEmpty()){
                        // An item with a non-empty sub-list matches on its "current" entry
                        // instead, and without that key it is never selected.
                        String itemid = "";
                        if(item.getDataMap().containsKey("current")){
                            itemid = item.get("current").toString();
                        }

                        if(!itemid.isEmpty()){
                            Iterator<String> it = dataIds.iterator();
                            while(it.hasNext()){
                                String id = it.next();
                                if(id.equals(itemid)){
                                    addSelection(row,column);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one whole row to the selection without dropping rows that are already selected;
     * columnIndex is only used to scroll the cell into view.
     */
    public void addSelection(int rowIndex,int columnIndex){
        if (rowIndex < 0 || columnIndex < 0) {
            return;
        }

        ListSelectionModel selModel;
        int oldLead;
        int oldAnchor;
        
        selModel = linear_selectionModel;
        selModel.setValueIsAdjusting(true);
        // The old lead and anchor are saved so the restore call below can put them back after the
        // interval change moves them.
        oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), true);
        oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), true);

        addRowSelectionInterval(rowIndex, rowIndex);

        SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);
        selModel.setValueIsAdjusting(false);

        selModel = viewModel.getSelectionModel();
        selModel.setValueIsAdjusting(true);
        oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), false);
        oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), false);
        // Every column is selected, so the added row shows as fully selected.
        if (getColumnCount() > 0)
            setColumnSelectionInterval(0, getColumnCount() - 1);

        SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);
        selModel.setValueIsAdjusting(false);

        if (getAutoscrolls()) {
            final Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
            if (cellRect != null) {
                scrollRectToVisible(cellRect);
            }
        }
        repaint();
    }

    @Override
    public void selectAll() {

        // Any open editor is closed first so it is not left showing over a selection that changes
        // under it.
        if (isEditing()) {
            removeEditor();
        }

        // With no rows or no columns there is nothing to select, and this also avoids the range
        // end of -1 used below.
        if (getRowCount() <= 0 || getColumnCount() <= 0) {
            return;
        }

        ListSelectionModel selModel;
        int oldLead;
        int oldAnchor;

        // for row selection model

        selModel = linear_selectionModel;
        selModel.setValueIsAdjusting(true);
        oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), true);
        oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), true);

        setRowSelectionInterval(0, getRowCount() - 1);

        // this is done to restore the anchor and lead
        SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);
        selModel.setValueIsAdjusting(false);


        // for column selection model
        selModel = viewModel.getSelectionModel();
        selModel.setValueIsAdjusting(true);
        oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), false);
        oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), false);

        setColumnSelectionInterval(0, getColumnCount() - 1);

        // this is done to restore the anchor and lead
        SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);
        selModel.setValueIsAdjusting(false);

        repaint();
    }

    /**
     * Returns the index when it is below the row or column count and -1 otherwise; with 5 rows, a
     * lead of 7 becomes -1 and a lead of 3 stays 3.
     */
    private int getAdjustedIndex(final int index, final boolean row) {
        final int compare = row ? getRowCount() : getColumnCount();
        return index < compare ? index : -1;
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        // The check covers calls made before the constructor assigns the field, or after
        // setLinearSelectionModel(null).
        if (linear_selectionModel != null) {
            linear_selectionModel.clearSelection();
        }
    }

    @Override
    public TableCellRenderer getDefaultRenderer(final Class<?> columnClass) {
        // A null class gets no renderer, and any other class gets the same shared cellRenderer.
        if (columnClass == null) {
            return null;
        }
        // 目前只支持单一绘制器
        return cellRenderer;
    }

    public JTableHeader getDefaultTableHeader(){
        return this.header;
    }

    public DetailTablelModel getDataModel() {
        return model;
    }

    public void setDataModel(DetailTablelModel model) {
        this.model = model;
    }

    public DetailTableViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(DetailTableViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public ListSelectionModel getLinearSelectionModel() {
        return linear_selectionModel;
    }

    /**
     * Replacing the model does not copy over the old selection; later selection calls use the new
     * model.
     */
    public void setLinearSelectionModel(ListSelectionModel linear_selectionModel) {
        this.linear_selectionModel = linear_selectionModel;
    }

    public TableCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    public void setCellRenderer(TableCellRenderer cellRenderer) {
        this.cellRenderer = cellRenderer;
    }

    public int getHoverRowIndex() {
        return hoverRowIndex;
    }

    public void setHoverRowIndex(int hoverRowIndex) {
        this.hoverRowIndex = hoverRowIndex;
    }
}
