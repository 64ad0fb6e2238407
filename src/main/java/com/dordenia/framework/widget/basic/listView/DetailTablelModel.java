/*
 * Swing table model that keeps column definitions and three lists of DetailTableData rows:
 * ungrouped, simple-grouped and standard-grouped. The view model's group type chooses which list
 * supplies the row count and the cell values. Each Column pairs a data key (its column name) with
 * a display name, and a cell is read by looking up that key in a row. Add, update and remove calls
 * all work on the ungrouped list, and only some of them fire change events. A view model must be
 * set before the row count or any value is read, because those calls read its group type.
 */
package com.dordenia.framework.widget.basic.listView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * 
 * 描述：DetailTable model<br>
 */
public class DetailTablelModel extends AbstractTableModel {

	/**
	 * List order is the view column index. getColumnName returns the display name, while
	 * getColumnContent and setValueAt use the key name.
	 */
	private List<Column> columnCollection = new ArrayList<Column>();
	
	private List<DetailTableData> datas = new ArrayList<DetailTableData>();
	
	private List<DetailTableData> standardDatas = new ArrayList<DetailTableData>();
	
	private List<DetailTableData> simpleDatas = new ArrayList<DetailTableData>();
	
	/**
	 * Must be non-null before getRowCount, getDataSize, getValueAt or setValueAt is called, since
	 * each of them reads its group type.
	 */
	private DetailTableViewModel viewModel;
	
	@Override
	public int getRowCount() {
		int size = 0;
		// A group type matching none of the three constants gives zero rows.
		if(IListView.GROUP_NONE == viewModel.getViewGroupType()) {
			size = datas.size();
		} else if(IListView.GROUP_SIMPLE == viewModel.getViewGroupType()) {
			size = simpleDatas.size();
		} else if(IListView.GROUP_STANDARD == viewModel.getViewGroupType()) {
			size = standardDatas.size();
		}
		return size;
	}

	@Override
	public int getColumnCount() {
		return columnCollection.size();
	}

	public void addColumn(String columnName, String columnShowName) {
		Column column = new Column();
		column.setColumnName(columnName);
		column.setColumnShowName(columnShowName);
		columnCollection.add(column);
	}
	
	/**
	 * An out-of-range index gives an empty header text instead of an exception.
	 */
	public String getColumnName(int column) {
		if(column >=0 && column < columnCollection.size()) {
			return columnCollection.get(column).getColumnShowName();
		}
		return "";
	}
	
	/**
	 * The first column whose display name matches wins when names repeat. A null or empty name
	 * returns -1 without scanning.
	 */
	public int getColumnIndexByShowName(String showName) {
		if(showName != null && !showName.isEmpty()) {
			for (int i = 0; i < columnCollection.size(); i++) {
				if(columnCollection.get(i).getColumnShowName().equals(showName)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public int getDataSize() {
		int size = 0;
		if(IListView.GROUP_NONE == viewModel.getViewGroupType()) {
			size = datas.size();
		} else if(IListView.GROUP_SIMPLE == viewModel.getViewGroupType()) {
			size = simpleDatas.size();
		} else if(IListView.GROUP_STANDARD == viewModel.getViewGroupType()) {
			size = standardDatas.size();
		}
		return size;
	}
	
	public List<Column> getColumns() {
		return columnCollection;
	}
	
	public void clearColumns() {
		columnCollection.clear();
	}
	
	public void clearTableDatas(){
		datas.clear();
		simpleDatas.clear();
		standardDatas.clear();
	}
	
	/**
	 * Fires no change event, so callers must fire one after a batch of adds.
	 */
	public void addTableData(DetailTableData data) {
		datas.add(data);
	}
	
	public void addTableDatas(List<DetailTableData> datas) {
		this.datas.addAll(datas);
	}
	
	/**
	 * Copies just the one field from data into the existing row. rowIndex always refers to the
	 * ungrouped list, whatever the group type.
	 */
	public void updateTableData(DetailTableData data,int rowIndex,String field) {
		DetailTableData updateData = datas.get(rowIndex);
		updateData.put(field, data.get(field));
		fireTableDataChanged();
	}
	@Override
	public void fireTableDataChanged() {
		if(getColumnCount()>0){
			super.fireTableDataChanged();
		}
		
	}
	/**
	 * Replaces the whole row object, unlike the three-argument overload, which copies a single
	 * field.
	 */
	public void updateTableData(DetailTableData data,int rowIndex) {
		datas.set(rowIndex, data);
		fireTableDataChanged();
	}
	
	/**
	 * Removes the first element equal to item and fires no event, unlike the index overload.
	 */
	public void removeTableData(DetailTableData item) {
		datas.remove(item);
	}
	
	public DetailTableData removeTableData(int index) {
		DetailTableData data = datas.remove(index);
		fireTableDataChanged();
		return data;
	}
	
	public DetailTableViewModel getViewModel() {
		return viewModel;
	}

	public void setViewModel(DetailTableViewModel viewModel) {
		this.viewModel = viewModel;
	}

	/**
	 * Returns the whole row object for any column index, so a renderer must pick the field itself.
	 * A row outside the active list gives null.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(IListView.GROUP_NONE == viewModel.getViewGroupType()) {
			if (rowIndex < 0 || rowIndex >= datas.size()) {
				return null;
			}
			return datas.get(rowIndex);
		} else if(IListView.GROUP_SIMPLE == viewModel.getViewGroupType()) {
			if (rowIndex < 0 || rowIndex >= simpleDatas.size()) {
				return null;
			}
			return simpleDatas.get(rowIndex);
		} else if(IListView.GROUP_STANDARD == viewModel.getViewGroupType()){
			
		}
		return null;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Any group type other than simple writes into the ungrouped list.
		List<DetailTableData> rows = IListView.GROUP_SIMPLE == viewModel.getViewGroupType() ? simpleDatas : datas;
		if (rowIndex >= 0 && rowIndex < rows.size()){
			DetailTableData item = rows.get(rowIndex);
			
			if (item == null) {
				item = null;
			}
			String colName = columnCollection.get(columnIndex).getColumnName();

			// The value is stored under the column's key name, so getColumnContent and renderers
			// read it back under that key.
			item.put(colName, aValue);
		}
		fireTableDataChanged();
	}
	
	/**
	 * For example, if column 1 has key "size", this returns item.get("size").
	 */
	public Object getColumnContent(int index, DetailTableData item) {
		Column cm = columnCollection.get(index);
		return item.get(cm.getColumnName());
	}

	/**
	 * These getters return the live lists, so a caller's changes reach the model without any
	 * event.
	 */
	public List<DetailTableData> getTableDatas() {
		return datas;
	}
	
	public List<DetailTableData> getStandardGroupDatas() {
		return standardDatas;
	}
	
	public List<DetailTableData> getSimpleGroupDatas() {
		return simpleDatas;
	}
	
	
	
}
