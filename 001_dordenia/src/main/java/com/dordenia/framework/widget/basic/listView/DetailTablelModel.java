/*
 * Table model holding column definitions plus three row lists, one for each grouping mode. The
 * group type of the attached DetailTableViewModel chooses which list getRowCount and getValueAt
 * read, so setViewModel must be called before the table queries the model. Each cell value is the
 * whole DetailTableData row. Renderers then pull one field out with getColumnContent, keyed by the
 * column's internal name. The add, update, remove and setValueAt methods all work on the no-group
 * list only.
 */
package com.dordenia.framework.widget.basic.listView;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * 详细视图的数据模型
 */
public class DetailTablelModel extends AbstractTableModel 
{
	/** 列名称与列显示名称的映射*/
	private List<Column> columnCollection;
	
	/**
	 * [TableData]	表格类型 
	 */
	private List<DetailTableData> datas;

	/**
	 * [TableDataGroup]	标准组表数据类型 
	 */
	private List<DetailTableData> standardDatas;
	
	/**
	 * [TableDataGroup]	简单组表数据类型 
	 */
	private List<DetailTableData> simpleDatas;
	
	
	private DetailTableViewModel viewModel;
	
	public DetailTablelModel() {
		super();
		columnCollection = new ArrayList<Column>();
		datas = new ArrayList<DetailTableData>();
		standardDatas = new ArrayList<DetailTableData>();
		simpleDatas = new ArrayList<DetailTableData>();
		
	}

	@Override
	public int getRowCount()
	{
		int size = 0;
		// Throws NullPointerException if no view model is set; a group type other than the three
		// constants gives 0 rows.
		if (viewModel.getViewGroupType() == IListView.GROUP_NONE){
			size = datas.size();
		}else if (viewModel.getViewGroupType() == IListView.GROUP_SIMPLE){
			size = simpleDatas.size();
		}else if(viewModel.getViewGroupType() == IListView.GROUP_STANDARD){
			size = standardDatas.size();
		}
		
		return size;
	}

	@Override
	public int getColumnCount()
	{
		return columnCollection.size();
	}


	/**
	 * 添加表格列定义
	 * @param _columnName	列名称，对应图元属性或普通字段名称
	 * @param _columnDispName 列显示名称
	 */
	public void addColumn(String _columnName,String _columnDispName){
		Column column = new Column();
		column.setColumnName(_columnName);
		column.setColumnShowName(_columnDispName);
		columnCollection.add(column);
	}
	
	/**
	 * 表头列显示名称
	 */
	public String getColumnName(int index)
	{
		if(index >=0 && index <columnCollection.size()){
			return columnCollection.get(index).getColumnShowName();
		}
		return "";
	}
	
	public int getColumnIndexByShowName(String showName){
		// Null or empty names return -1; with duplicate display names the lowest index wins.
		if(showName == null || showName.isEmpty()) return -1;
		for(int i=0;i<columnCollection.size();i++){
			if(columnCollection.get(i).getColumnShowName().equals(showName)) return i;
		}
		return -1;
	}

	/**
	 * 获取表头中的所有列数据
	 */
	public List<Column> getColumns()
	{
		// Returns the live list, so changes made through it alter the model without firing any
		// event.
		return columnCollection;
	}
	
	/**
	 * 清空所有列数据
	 */
	public void clearColumns(){
		columnCollection.clear();
	}
	
	/**
	 * 清空表格数据
	 */
	public void clearTableDatas(){
		datas.clear();
		simpleDatas.clear();
		standardDatas.clear();
	}
	
	/**
	 * 添加表格数据（无分组）至无分组视图
	 * @param _item
	 */
	public void addTableData(DetailTableData _item){
		// Fires no table event; callers must call fireTableDataChanged to refresh the view.
		datas.add(_item);
	}
	
	/**
	 * 批量添加表格数据（无分组）至无分组视图
	 * @param _items
	 */
	public void addTableDatas(List<DetailTableData> _items){
		datas.addAll(_items);
	}
	
	/**
	 * 更新数据
	 * @param _item
	 * @param rowIndex 行索引
	 * @param field 字段
	 */
	public void updateTableData(DetailTableData _item,int rowIndex,String field){
		// Copies only the one named field from _item into the existing row object; an out-of-range
		// rowIndex throws IndexOutOfBoundsException.
		DetailTableData item = datas.get(rowIndex);
		item.put(field,_item.get(field));
		fireTableDataChanged();
	}
	
	@Override
	public void fireTableDataChanged(){
		//如果表头中包含列，则刷新数据
		if(getColumnCount()>0) {
			// With no columns the notification is dropped entirely, so changes made before
			// addColumn reach listeners only with a later fire.
			super.fireTableDataChanged();
		}
	}
	
	/**
	 * 使用新的表格数据item更新之前的数据
	 * @param _item
	 * @param _rowIndex 行索引
	 */
	public void updateTableData(DetailTableData _item,int _rowIndex){
		// Replaces the whole row object, unlike the three-argument overload, which merges one
		// field.
		datas.set(_rowIndex, _item);
		fireTableDataChanged();
	}
	
	/**
	 * 移除表格数据
	 * @param _item
	 */
	public void removeTableData(DetailTableData _item){
		// Removes the first equal element and, unlike the index overload, fires no event.
		datas.remove(_item);
	}

	/**
	 * 移除表格数据
	 * @param _index
	 */
	public DetailTableData removeTableData(int _index){
		DetailTableData item = datas.remove(_index);
		fireTableDataChanged();
		return item;
	}
	
	public DetailTableViewModel getViewModel()
	{
		return viewModel;
	}

	public void setViewModel(DetailTableViewModel _viewModel)
	{
		viewModel = _viewModel;
	}

	/**
	 * 获取指定行列数据
	 * 返回整行数据对象
	 */
	public Object getValueAt(int _rowIndex, int _columnIndex)
	{
		DetailTableData item = null;
		if (viewModel.getViewGroupType() == IListView.GROUP_NONE) {
			if (_rowIndex >=0 && _rowIndex < datas.size()){
				item = datas.get(_rowIndex);
				return  item;
			}
		}else if (viewModel.getViewGroupType() == IListView.GROUP_SIMPLE){
			if(_rowIndex >=0 && _rowIndex <simpleDatas.size()){
				item = simpleDatas.get(_rowIndex);
				return  item;
			}
		}else if (viewModel.getViewGroupType() == IListView.GROUP_STANDARD){
		
		}
		// Out-of-range rows fall through to here, and so does every row while the group type is
		// GROUP_STANDARD.
		return null;
	}
	
	
	/**
	 * 按列名称设置指定行的数据
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		DetailTableData item = null;
		// An out-of-range row is ignored, but the change event below still fires.
		if(rowIndex >=0 && rowIndex <datas.size()){
			item = datas.get(rowIndex);
			if(item == null) item = null;
			// The value is stored under the column's internal name, the same key getColumnContent
			// reads.
			String colName = columnCollection.get(columnIndex).getColumnName();
			item.put(colName,aValue);
		}

		fireTableDataChanged();
	}
	
	
	/**
	 * 获取列值
	 * @param index 列索引
	 * @param _item
	 */
	public Object getColumnContent(int index,DetailTableData _item)
	{
		// Looks the value up by internal column name, not display name; an invalid index throws
		// IndexOutOfBoundsException.
		Column column = columnCollection.get(index);
		Object obj = _item.get(column.getColumnName());
			
		return obj;
	}


	public List<DetailTableData> getTableDatas()
	{
		return datas;
	}

	public List<DetailTableData> getStandardGroupDatas()
	{
		return standardDatas;
	}

	public List<DetailTableData> getSimpleGroupDatas()
	{
		return simpleDatas;
	}

}
