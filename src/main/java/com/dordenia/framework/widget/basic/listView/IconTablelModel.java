/*
 * Presents a flat list of icon entries as a grid for a Swing table. The column count is the view
 * model's table width divided by the cell width for the current view type, and there are as many
 * rows as needed to hold every entry. Which of three lists backs the grid depends on the view
 * model's grouping type, and cell (row, column) maps to list index row * columns + column. The
 * view model must be set before row or cell lookups, since only the column calculations check it
 * for null. Most mutators act on the ungrouped list, and several fire a full data-changed event.
 */
package com.dordenia.framework.widget.basic.listView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model that lays icon cells out in a grid whose column count follows the table width.
 */
public class IconTablelModel extends AbstractTableModel {

	/**
	 * Field descriptors looked up by name or show name; these are not the grid columns reported to
	 * the table.
	 */
	private List<Column> columnCollection = new ArrayList<Column>();
	/**
	 * Entries used when grouping is off; every add, update and remove in this class targets this
	 * list.
	 */
	private List<IconTableData> datas = new ArrayList<IconTableData>();
	/**
	 * Filled by callers through getStandardGroupDatas and getSimpleGroupDatas; this class only
	 * reads and clears the two group lists.
	 */
	private List<IconTableData> standardDatas = new ArrayList<IconTableData>();
	private List<IconTableData> simpleDatas = new ArrayList<IconTableData>();
	/**
	 * Stored and returned for callers only; clearTableDatas resets it to null.
	 */
	private IconTableData[] changedDatas;
	private IconTableViewModel viewModel;

	public int getRowCount() {
		int colcount = getColumnCount();
		// Returning here, before getDataSize is reached, gives zero rows when no view model is set
		// or the table is narrower than one cell.
		if (colcount <= 0) {
			return 0;
		}
		int size = this.getDataSize();
		// Ceiling division: 10 entries in 4 columns give 2 full rows plus a partial one, so 3.
		return size % colcount == 0 ? size / colcount : size / colcount + 1;
	}

	public int getDataSize() {
		int size = 0;
		// 100: no grouping, 102: simple grouping, 101: standard grouping
		if (viewModel.getViewGroupType() == IListView.GROUP_NONE) {
			size = datas.size();
		} else if (viewModel.getViewGroupType() == IListView.GROUP_SIMPLE) {
			size = simpleDatas.size();
		} else if (viewModel.getViewGroupType() == IListView.GROUP_STANDARD) {
			size = standardDatas.size();
		}
		return size;
	}

	public int getColumnCount() {
		if(viewModel==null){
			return 0;
		}
		// The map lookup is unboxed, so the current view type must have a width entry.
		int w = viewModel.getIconCellWidthMap().get(viewModel.getViewType());
		int tablew = viewModel.getTableWidth();
		// Integer division drops leftover pixels: a table width of 500 and a cell width of 120
		// give 4 columns.
		return tablew / w;
	}

	public int getColumnMargin() {
		if(viewModel==null){
			return 0;
		}
		int w = viewModel.getIconCellWidthMap().get(viewModel.getViewType());
		int colcount = getColumnCount();
		if (colcount <= 0) {
			return 0;
		}
		// Spreads the leftover width evenly: (500 - 4 * 120) / 4 = 5 pixels per column.
		return (viewModel.getTableWidth() - colcount * w) / colcount;
	}

	public void addColumn(String columnName, String columnShowName) {
		Column column = new Column();
		column.setColumnName(columnName);
		column.setColumnShowName(columnShowName);
		columnCollection.add(column);
	}
	/**
	 * Every grid column gets an empty header.
	 */
	public String getColumnName(int column) {
		return "";
	}

	public List<Column> getColumns() {
		return columnCollection;
	}

	public void clearColumns() {
		columnCollection.clear();
	}

	public void clearTableDatas() {
		this.datas.clear();
		this.simpleDatas.clear();
		this.standardDatas.clear();
		changedDatas = null;
	}

	/**
	 * Adding entries fires no event, so the caller must fire one after filling the model.
	 */
	public void addTableData(IconTableData data) {
		this.datas.add(data);
	}

	public void addTableDatas(List<IconTableData> dataList) {
		this.datas.addAll(dataList);
	}

	/**
	 * Copies only the named field into the stored entry and keeps its other fields.
	 */
	public void updateTableData(IconTableData data, int rowIndex,
			String field) {
		IconTableData updateData = this.datas.get(rowIndex);
		updateData.put(field, data.get(field));
		fireTableDataChanged();
	}

	public void updateTableData(IconTableData data, int rowIndex) {
		this.datas.set(rowIndex, data);
		fireTableDataChanged();
	}

	/**
	 * Removes the first equal entry without firing an event, unlike the index overload.
	 */
	public void removeTableData(IconTableData item) {
		this.datas.remove(item);
	}

	public IconTableData removeTableData(int index) {
		IconTableData data = this.datas.remove(index);
		fireTableDataChanged();
		return data;
	}

	public IconTableViewModel getViewModel() {
		return viewModel;
	}

	public void setViewModel(IconTableViewModel viewModel) {
		this.viewModel = viewModel;
	}

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (viewModel.getViewGroupType() == IListView.GROUP_NONE) {
            // With 4 columns, row 2 column 1 maps to index 9; cells past the last entry in a
            // partial final row return null.
            int index =
                    rowIndex * getColumnCount() + columnIndex;
            if (index >= 0 && index < datas.size()) {
                return datas.get(index);
            }
        } else if (viewModel.getViewGroupType() == IListView.GROUP_SIMPLE) {
            int index =
                    rowIndex * getColumnCount() + columnIndex;
            if (index >= 0 && index < simpleDatas.size()) {
                return simpleDatas.get(index);
            }
        } else if (viewModel.getViewGroupType() == IListView.GROUP_STANDARD) {
        }
        return null;
    }

	/**
	 * Flat-index lookup used by the sorter; it picks the list the same way as the grid lookup and
	 * returns null when out of range.
	 */
	public Object getValueAt(int index) {
		if (viewModel.getViewGroupType() == IListView.GROUP_NONE) {
			if (index >= 0
					&& index < datas.size()) {
				return datas.get(index);
			}
		} else if (viewModel.getViewGroupType() == IListView.GROUP_SIMPLE) {
			if (index >= 0
					&& index < simpleDatas.size()) {
				return simpleDatas.get(index);
			}
		} else if (viewModel.getViewGroupType() == IListView.GROUP_STANDARD) {
		}
		return null;
	}
	
	/**
	 * Returns the first column whose show name matches, or null if none does.
	 */
	public Column getColumnByShowName(String showName){
		for(int i=0;i<columnCollection.size();i++){
			if(columnCollection.get(i).getColumnShowName().equals(showName)){
				return columnCollection.get(i);
			}
		}
		return null;
	}

	/**
	 * rowIndex is used as a flat index into the ungrouped list, and the field name comes from
	 * getColumnName; the change event fires even when the index is out of range.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (rowIndex >= 0
				&& rowIndex < datas.size()) {
			IconTableData item = datas.get(rowIndex);
			item = item == null ? null : item;
			String colName = getColumnName(columnIndex);
			item.put(colName, aValue);
		}
		fireTableDataChanged();
	}

	/**
	 * An index outside columnCollection throws IndexOutOfBoundsException from the list.
	 */
	public Object getColumnContent(int index,
			IconTableData item) {
		Column cm = columnCollection.get(index);
		return item.get(cm.getColumnName());
	}

	/**
	 * Returns the live list, so changes made through it reach the model without any event.
	 */
	public List<IconTableData> getTableDatas() {
		return this.datas;
	}

	public List<IconTableData> getStandardGroupDatas() {
		return this.standardDatas;
	}

	public List<IconTableData> getSimpleGroupDatas() {
		return this.simpleDatas;
	}

	public IconTableData[] getChangedDatas() {
		return changedDatas;
	}

	public void setChangedDatas(IconTableData[] changedDatas) {
		this.changedDatas = null;
		this.changedDatas = changedDatas;
	}

	

}
