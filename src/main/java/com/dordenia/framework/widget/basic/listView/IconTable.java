/*
 * Shows data items as a grid of icon cells, one item per cell, where a cell's linear index is row
 * × columnCount + column. Cell selection lives in a separate linear selection model, and the
 * JTable row and column selection models are updated alongside it. isCellSelected reads only the
 * linear model, so a selection is a set of individual cells. Reads go through getValueAt, which
 * consults the sorter's view-to-model mapping when one exists. A component resize rebuilds the
 * columns from the data model and recomputes the row heights from the renderer's per-cell heights.
 */
package com.dordenia.framework.widget.basic.listView;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

import sun.swing.SwingUtilities2;

/**
 * IconTable 图标列表
 *
 */
public class IconTable extends JTable implements ComponentListener {

	/**
	 * 列表数据模型
	 */
	private IconTablelModel model;
	
	/**
	 * Also serves as the JTable column model, since it is passed to the superclass constructor.
	 */
	private IconTableViewModel viewModel;
	
	
	/**
	 * Holds one index per cell. For example, with 4 columns, cell (2,1) is index 9.
	 */
	private ListSelectionModel linearSelectionModel;
	
	
	/**
	 * While true, changeSelection ignores requests. doChangeSelection does not check this flag.
	 */
	private boolean dragging = false;
	//悬停的单元格
	private int hoverRowIndex = -1;  
	
	private int hoverColumnIndex = -1;  
	
	private int pressedRowIndex = -1;
	
	private int pressedColumnIndex = -1;
	
	//排序
	private IconTablelSorter sorter;

	
	public IconTable() {
		this(null, null);
	}
	
	/**
	 * The default constructor passes nulls, and JTable then supplies its own default models, but
	 * the model and viewModel fields stay null.
	 */
	public IconTable(IconTablelModel model, IconTableViewModel viewModel) {
		super(model, viewModel);
		super.createDefaultColumnsFromModel();
		setOpaque(false);
		this.model = model;
		this.viewModel = viewModel;
		if(model != null && viewModel != null) {
			// Links the data model to the view model so that it can read the group type.
			model.setViewModel(viewModel);
		}
		
		
		setTableHeader(null);
		
		// The sorter is built on the same data model, and getValueAt reads its mapping.
		sorter = new IconTablelSorter(model);
		setFillsViewportHeight(true);
		//行间距
		setRowMargin(10);
		setShowGrid(false);
		
		// Multiple Interval Selection
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// 支持选择单个cell
		setCellSelectionEnabled(true);
		
		// 单个选择模型
		linearSelectionModel = new DefaultListSelectionModel();
		// Multiple Interval Selection
		linearSelectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		addComponentListener(this);
	}
	
	/**
	 * Called by JTable for user selection. inner=true makes the change apply only when the pointer
	 * is over the cell itself.
	 */
	public void changeSelection(int rowIndex, int columnIndex,
			boolean toggle, boolean extend) {
		if (rowIndex < 0 || columnIndex < 0 || dragging) {
			return;
		}
		boolean selected = isCellSelected(rowIndex, columnIndex);
		changeSelectionModel(linearSelectionModel, rowIndex, columnIndex, toggle, extend, selected, true);

		if (getAutoscrolls()) {
			Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
			if (cellRect != null) {
				scrollRectToVisible(cellRect);
			}
		}
	}
	
	/**
	 * Same as changeSelection, but it ignores dragging and skips the pointer-position check.
	 */
	public void doChangeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
		if (rowIndex < 0 || columnIndex < 0) {
			return;
		}
		boolean selected = isCellSelected(rowIndex, columnIndex);
		changeSelectionModel(linearSelectionModel, rowIndex, columnIndex, toggle, extend, selected, false);

		if (getAutoscrolls()) {
			Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
			if (cellRect != null) {
				scrollRectToVisible(cellRect);
			}
		}
	}
	
	/**
	 * Overrides JTable's row-by-column cross product. For example, row selection {0,1} and column
	 * selection {0,1} would mark four cells in JTable, but here only the cells whose linear
	 * indexes are selected count.
	 */
	public boolean isCellSelected(int row, int column)  {
		return linearSelectionModel.isSelectedIndex(getLinearIndex(row, column));
	}
	
    public int getLinearIndex(int rowIndex, int colIndex) {
    	return getColumnCount() * rowIndex + colIndex;
    }
	
	/**
	 * Requests are ignored in order when the pointer lies outside the cell (if inner), when the
	 * cell holds a function item, or when the linear index is past the data. The three models are
	 * then updated the same way.
	 */
	private void changeSelectionModel(ListSelectionModel sm, int rowIndex, int colIndex, 
			boolean toggle, boolean extend, boolean selected, boolean inner) {
		//鼠标不在单元格内时不处理
		if(inner && isInSpace(rowIndex, colIndex)) {
			return;
		}
		if(isFunctionType(rowIndex, colIndex)) {
			return;
		}
		//超过最大数量的部分不需要选择
		int linearIndex = getLinearIndex(rowIndex, colIndex);
		int size = model.getDataSize();
		// For example, with 10 items in 4 columns, cell (2,2) has index 10, which is not below 10,
		// so the request is ignored.
		if(linearIndex >= size) {
			return;
		}
		
		// 当前行选择模型
		ListSelectionModel rsm = getSelectionModel();
		// 当前列选择模型
		ListSelectionModel csm = getColumnModel().getSelectionModel();

		// With extend, toggle moves only the anchor. Without toggle, the lead moves, which extends
		// the selection from the anchor.
		if (extend) {
			if (toggle) {
				sm.setAnchorSelectionIndex(linearIndex);
				rsm.setAnchorSelectionIndex(rowIndex);
				csm.setAnchorSelectionIndex(colIndex);
			} else {
				sm.setLeadSelectionIndex(linearIndex);
				rsm.setLeadSelectionIndex(rowIndex);
				csm.setLeadSelectionIndex(colIndex);
			}
		} else {
			if (toggle) {
				if (selected) {
					sm.removeSelectionInterval(linearIndex, linearIndex);
					rsm.removeSelectionInterval(rowIndex, rowIndex);
					csm.removeSelectionInterval(colIndex, colIndex);
				} else {
					sm.addSelectionInterval(linearIndex, linearIndex);
					rsm.addSelectionInterval(rowIndex, rowIndex);
					csm.addSelectionInterval(colIndex, colIndex);
				}
			} else {
				// A plain selection replaces everything with this cell and makes it the anchor for
				// later extends.
				sm.setSelectionInterval(linearIndex, linearIndex);
				rsm.setSelectionInterval(rowIndex, rowIndex);
				csm.setSelectionInterval(colIndex, colIndex);

				sm.setAnchorSelectionIndex(linearIndex);
				rsm.setAnchorSelectionIndex(rowIndex);
				csm.setAnchorSelectionIndex(colIndex);
			}
		}
	}
	
	public void clearSelection() {
		super.clearSelection();
		
		// The guard covers any call made before the constructor assigns the linear model.
		if (linearSelectionModel != null) {
			linearSelectionModel.clearSelection();
		}
	}
	
	/**
	 * Turns the current pointer position from screen coordinates into table coordinates. It
	 * returns true when that point lies outside the cell's rectangle.
	 */
	private boolean isInSpace(int rowIndex, int colIndex) {
		Point tablePoint = getLocationOnScreen();
		Point mousePoint = MouseInfo.getPointerInfo().getLocation();
		Point point = new Point(mousePoint.x-tablePoint.x, mousePoint.y-tablePoint.y);
		Rectangle rect = getCellRect(rowIndex, colIndex, false);
		if(rect.contains(point)) {
			return false;
		}
		return true;
	}

	public boolean isFunctionType(int rowIndex, int colIndex) {
		IconTableData data = (IconTableData)getValueAt(rowIndex, colIndex);
		// An empty cell counts as not a function item.
		if(data == null) {
			return false;
		}
		return data.getDataType().equals(IconTableData.IconTableDataType.FUNCTION);
	}
	
	public boolean isOutOfMaxSize(int row,int column) {
		int linearIndex = getLinearIndex(row, column);
		int size = model.getDataSize();
		if(linearIndex >= size) {
			return true;
		}
		return false;
	}
	
	/**
	 * Scans column by column, so the items come out ordered by column first and then by row. For
	 * example, with 2 columns, selected cells (0,1) and (1,0) give (1,0) before (0,1).
	 */
	public List<IconTableData> getSelectedItems() {
		List<IconTableData> items = new ArrayList<IconTableData>();
		List<IconTableData> dataList = null;
		if(IListView.GROUP_NONE == viewModel.getViewGroupType()) {
			dataList = model.getTableDatas();
		} else if(IListView.GROUP_SIMPLE == viewModel.getViewGroupType()) {
			dataList = model.getSimpleGroupDatas();
		} else if(IListView.GROUP_STANDARD == viewModel.getViewGroupType()) {
			dataList = model.getStandardGroupDatas();
		}
		int[] rows = new int[getRowCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = i;
		}
		int[] columns = new int[getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = i;
		}
		int row;
		int column;
		IconTableData item;
		for(int i=0;i<columns.length;i++) {
			for(int j=0;j<rows.length;j++) {
				if(isCellSelected(rows[j], columns[i])) {
					row = rows[j];
					column = columns[i];
					item = (IconTableData)getValueAt(row, column);
					if(item != null) {
						items.add(item);
					}
				}
			}
		}
		rows = null;
		columns = null;
		return items;
	}
	
	 /**
	  * With a non-empty sorter mapping, view cell (row, col) becomes index row × columns + col in
	  * the sorted cells, and that cell's model index is read. An index beyond the mapping gives
	  * null.
	  */
	 public Object getValueAt(int row, int column) {
		// 先使用排序后的顺序来查找行列数据
	        if ((sorter != null) && (sorter.getViewToModel() != null) && ((sorter.getViewToModel()).length != 0)) {
	        	IconTablelSorter.IconCell[] cells = sorter.getViewToModel();
	        	int index = row * model.getColumnCount() + column;
	        	if(index >= cells.length) {
	        		return null;
	        	}
	            return model.getValueAt(cells[index].getModelIndex());
	        }
	        return model.getValueAt(row, column);
	    }
	
	//根据数据ID选中数据
	public void setSelectedItems(List<String> dataIds) {
		// Adds to the current selection without clearing it. An item with an empty sub-list
		// matches by its id, and an item with a non-empty sub-list matches by its "current" entry.
		// An item with a null sub-list is never matched.
		int[] rows = new int[getRowCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = i;
		}
		int[] columns = new int[getColumnCount()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = i;
		}
		int row;
		int column;
		IconTableData item;
		for(int i=0;i<columns.length;i++) {
			for(int j=0;j<rows.length;j++) {
				row = rows[j];
				column = columns[i];
				item = (IconTableData)getValueAt(row, column);
				if(item != null) {
					if(item.getSubList() != null && item.getSubList().isEmpty()) {
						for (String id : dataIds) {
							if(id.equals(item.getId())) {
								addSelection(row, column);
							}
						}
					} else if(item.getSubList() != null && !item.getSubList().isEmpty()) {
						// The empty default means an item with no "current" entry matches nothing.
						String itemid = "";
						if(item.getDataMap().containsKey("current")) {
							itemid = item.get("current").toString();
						}
						if(!itemid.isEmpty()) {
							for (String id : dataIds) {
								if(id.equals(itemid)) {
									addSelection(row, column);
								}
							}
						}
					}
				}
			}
		}
	} 
	
	/**
	 * Skips the pointer and function-type checks but still ignores cells beyond the data size.
	 */
	public void addSelection(int rowIndex, int columnIndex) {
		// 单个选择模型
		ListSelectionModel sm = linearSelectionModel;

		int linearIndex = getLinearIndex(rowIndex, columnIndex);
		int size = model.getDataSize();
		if(linearIndex >= size) {
			return;
		}
		
		// 当前行选择模型
		ListSelectionModel rsm = getSelectionModel();
		// 当前列选择模型
		ListSelectionModel csm = getColumnModel().getSelectionModel();

		sm.addSelectionInterval(linearIndex, linearIndex);
		rsm.addSelectionInterval(rowIndex, rowIndex);
		csm.addSelectionInterval(columnIndex, columnIndex);

		if (getAutoscrolls()) {
			Rectangle cellRect = getCellRect(rowIndex, columnIndex, false);
			if (cellRect != null) {
				scrollRectToVisible(cellRect);
			}
		}
	}
	
	//全选功能
	public void selectAll() {
        // 正在编辑时 去掉编辑状态
        if (isEditing()) {
            removeEditor();
        }
        //没有数据or列 直接返回
        if (getRowCount() <= 0 || getColumnCount() <= 0 ) {
            return;
        }

         ListSelectionModel selModel = linearSelectionModel;
         selModel.setValueIsAdjusting(true);
        // The linear lead and anchor are saved so that they can be restored after the bulk
        // selection.
        int linearLead = selModel.getLeadSelectionIndex();
        int linearAnchor = selModel.getAnchorSelectionIndex();
        // getAdjustedIndex turns any index not below the row count into -1.
        int oldLead = getAdjustedIndex(linearLead, true);
        int oldAnchor = getAdjustedIndex(linearAnchor, true);

        setRowSelectionInterval(0, getRowCount() - 1);
        
        SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);
        selModel.setValueIsAdjusting(false);

        // Switches to the view model's own column selection model.
        selModel = viewModel.getSelectionModel();
        selModel.setValueIsAdjusting(true);

        oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), false);
        oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), false);

        setColumnSelectionInterval(0, getColumnCount() - 1);
        
        SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);
       
        // Index of the last cell of the full grid. For example, 3 rows × 4 columns gives 11.
        // Function cells are then removed one by one.
        int linearIndex = getLinearIndex(boundRow(getRowCount()-1), getColumnCount() - 1);
        linearSelectionModel.setSelectionInterval(0, linearIndex);
        for (int r = 0; r < getRowCount(); r++) {
            for (int c = 0; c < getColumnCount(); c++) {
                // isOutOfMaxSize is checked first so that the function-type test runs only on
                // cells that hold data.
                if (!isOutOfMaxSize(r, c) && isFunctionType(r, c)) {
                    int index = getLinearIndex(r, c);
                    linearSelectionModel.removeSelectionInterval(index, index);
                }
            }
        }
        SwingUtilities2.setLeadAnchorWithoutSelection(linearSelectionModel, linearLead, linearAnchor);
        selModel.setValueIsAdjusting(false);
        repaint();
    }

   @Override
   public void setRowSelectionInterval(int index0, int index1) {
       // boundRow throws IllegalArgumentException when either index is outside the rows.
       getSelectionModel().setSelectionInterval(boundRow(index0), boundRow(index1));
   }

   @Override
   public void setColumnSelectionInterval(int index0, int index1) {
       getColumnModel().getSelectionModel().setSelectionInterval(boundColumn(index0), boundColumn(index1));
   }

   private int boundRow(int row) throws IllegalArgumentException {
       if (row < 0 || row >= getRowCount()) {
           throw new IllegalArgumentException("Row index out of range");
       }
       return row;
   }

   private int boundColumn(int col) {
       if (col< 0 || col >= getColumnCount()) {
           throw new IllegalArgumentException("Column index out of range");
       }
       return col;
   }

    /**
     * For example, with 5 rows, index 7 gives -1 while index 3 stays 3.
     */
    private int getAdjustedIndex(int index, boolean row) {
        int compare = row ? getRowCount() : getColumnCount();
        return index < compare ? index : -1;
    }
	
	@Override
	public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
		// Ignores columnClass and picks the renderer for the current view type. A view type
		// missing from the map gives null.
		return viewModel.getCellRendererMap().get(viewModel.getViewType());
	}
	
	public IconTablelModel getDataModel() {
		return model;
	}

	public void setDataModel(IconTablelModel model) {
		this.model = model;
	}

	public IconTableViewModel getViewModel() {
		return viewModel;
	}

	public void setViewModel(IconTableViewModel viewModel) {
		this.viewModel = viewModel;
	}
	
	public ListSelectionModel getLinearSelectionModel() {
		return linearSelectionModel;
	}

	public void setLinearSelectionModel(ListSelectionModel linearSelectionModel) {
		this.linearSelectionModel = linearSelectionModel;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		//重新刷新表格
        refreshIconTable();
        // Columns are rebuilt first so that the height pass below uses the new column count.
        refreshRowHeight();
	}
	
	public void refreshIconTable(){
		//表格宽度重新设置
		viewModel.setTableWidth(getWidth());
		super.createDefaultColumnsFromModel();
		getColumnModel().setColumnMargin(model.getColumnMargin());
	}
	
	public void refreshRowHeight(){
		// Resets every row to height 1. View types other than big and middle keep that height.
		setRowHeight(1);
		//设置每行的高度 ，注意视图类型，否则每行内容显示错乱。
        if(viewModel.getViewType() == IListView.ListView_icon_big) { 
        	// Each row gets the tallest of its measured cells. For example, cells of 120, 140 and
        	// 130 give 140. Each cell height is appended to the view model's list in row-major
        	// order.
        	int rowCount = model.getRowCount();
        	int colCount = model.getColumnCount();
        	int maxRowHeight = 1;
        	int rowHeight;
        	IconTableData data;
        	viewModel.getCellHeightList().clear();
        	for (int i = 0; i < rowCount; i++) {
				maxRowHeight = 1;
				for (int j = 0; j < colCount; j++) {
					//超出最大数量，不需要刷新
					if(isOutOfMaxSize(i, j)) {
						// Every later cell in the row, and in all later rows, is also past the
						// data.
						break;
					}
					data = (IconTableData)getValueAt(i, j);
					rowHeight = viewModel.getCellRendererMap().get(IListView.ListView_icon_big).calculateCellHeight(data);
					viewModel.getCellHeightList().add(rowHeight);
					if(maxRowHeight <= rowHeight) {
						maxRowHeight = rowHeight;
					}
				}
				setRowHeight(i, maxRowHeight);
			}
        } else if(viewModel.getViewType() == IListView.ListView_icon_middle) {
        	// Same pass as above, but using the middle-view renderer.
        	int rowCount = model.getRowCount();
        	int colCount = model.getColumnCount();
        	int maxRowHeight = 1;
        	int rowHeight;
        	IconTableData data;
        	viewModel.getCellHeightList().clear();
        	for (int i = 0; i < rowCount; i++) {
				maxRowHeight = 1;
				for (int j = 0; j < colCount; j++) {
					//超出最大数量，不需要刷新
					if(isOutOfMaxSize(i, j)) {
						break;
					}
					data = (IconTableData)getValueAt(i, j);
					rowHeight = viewModel.getCellRendererMap().get(IListView.ListView_icon_middle).calculateCellHeight(data);
					viewModel.getCellHeightList().add(rowHeight);
					if(maxRowHeight <= rowHeight) {
						maxRowHeight = rowHeight;
					}
				}
				setRowHeight(i, maxRowHeight);
			}
        }
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}
	
	@Override
	public void componentHidden(ComponentEvent e) {
	}

	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}
	
	/**
	 * The constructor shares one renderer across all view types. This replaces the renderer for a
	 * single type only.
	 */
	public void setCellRenderer(int viewType,IconTablelCellRenderer cellRenderer) {
		viewModel.getCellRendererMap().put(viewType, cellRenderer);
	}

	/**
	 * The hover and pressed indices are only stored here. This class never reads them.
	 */
	public int getHoverRowIndex() {
		return hoverRowIndex;
	}

	public void setHoverRowIndex(int hoverRowIndex) {
		this.hoverRowIndex = hoverRowIndex;
	}

	public int getHoverColumnIndex() {
		return hoverColumnIndex;
	}

	public void setHoverColumnIndex(int hoverColumnIndex) {
		this.hoverColumnIndex = hoverColumnIndex;
	}

	public int getPressedRowIndex() {
		return pressedRowIndex;
	}

	public void setPressedRowIndex(int pressedRowIndex) {
		this.pressedRowIndex = pressedRowIndex;
	}

	public int getPressedColumnIndex() {
		return pressedColumnIndex;
	}

	public void setPressedColumnIndex(int pressedColumnIndex) {
		this.pressedColumnIndex = pressedColumnIndex;
	}

	public IconTablelSorter getSorter() {
		return sorter;
	}

	public void setSorter(IconTablelSorter sorter) {
		this.sorter = sorter;
	}

}
