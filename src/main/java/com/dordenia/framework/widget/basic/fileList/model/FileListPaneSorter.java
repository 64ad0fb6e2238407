/*
 * Orders the rows of a file list without moving the data. sort wraps each index of viewDatas in a
 * FileListView and sorts those wrappers, whose compareTo calls back into compare on the shared
 * sorter. compare reads both entries as IconTableData, resolves group entries to their current sub
 * item, maps the sort column's display name to a field name through columnList, and compares the
 * two values by their runtime type. The result is viewToModel, where position i holds the model
 * index of the entry shown at row i. viewDatas and columnList must be set before sort, and the
 * setters do not re-sort.
 */
package com.dordenia.framework.widget.basic.fileList.model;

import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconTableData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FileListPaneSorter {

	private BasicViewData[] viewDatas;
	
	private List<Map<String,String>>columnList;//列信息，每项包含显示名称sname与字段名称name
	
	/**
	 * Null until the first sort call that passes its checks; each such call replaces it with a new
	 * array.
	 */
	private FileListView[] viewToModel;//此对象用于按排序次序对显示在列表中的数据排序
	
	private String sortKey;//排序所依据的列的显示名称
	
	private int sortType;//排序方式：300为升序，301为降序
	
	/**
	 * 文件列表排序类的构造函数
	 */
	public FileListPaneSorter() {
		sortKey =  "";
		sortType = IListView.SORT_ASCENDING;
		viewDatas = new BasicViewData[0];
		columnList = new ArrayList<Map<String,String>>();
	}
	
	/**
	 * 按指定列和排序方式对文件列表数据进行排序
	 * @param sortKey
	 * @param sortType
	 */
	public void sort(String sortKey,int sortType) {
		// A failed check returns before sortKey and sortType are stored, so the previous key,
		// order and viewToModel all stay as they were.
		if(viewDatas==null || viewDatas.length==0
		|| columnList==null || columnList.isEmpty()
		|| sortKey==null || sortKey.isEmpty()
		|| (sortType!=IListView.SORT_ASCENDING && sortType!=IListView.SORT_DESCENDING))return;
		
		this.sortKey = sortKey;
		this.sortType = sortType; 
		
		// For sizes 30, 10 and 20 at model indices 0, 1 and 2, an ascending sort leaves the
		// wrappers in model order 1, 2, 0.
		viewToModel = new FileListView[viewDatas.length];
		for(int index=0;index<viewToModel.length;index++){//给存放视图对应的视图索引赋值
			viewToModel[index] = new FileListView(this,index);
	    }
	    // Arrays.sort on objects is stable, so entries that compare as equal keep their model
	    // order.
	    Arrays.sort(viewToModel);
	}
	
	
	/**
	 * 根据数据项的位置，比较其数据项的大小
	 * 如果小于（等于，大于）viewToModel[index1]所对应的数据项，则该函数将返回一个负整数（0，正整数）
	 * @param modelIndex0
	 * @param modelIndex1
	 * @return 比较的结果
	 */
	@SuppressWarnings("unchecked")
	private int compare(int modelIndex0, int modelIndex1) {
		IconTableData data0 = (IconTableData) viewDatas[modelIndex0];
		IconTableData data1 = (IconTableData) viewDatas[modelIndex1];
		
		// A FUNCTION item sorts before any other item; two FUNCTION items compare as equal.
		boolean function0 = data0.getDataType().equals(IconTableData.IconTableDataType.FUNCTION);
		boolean function1 = data1.getDataType().equals(IconTableData.IconTableDataType.FUNCTION);
		// This check comes before any use of sortType, so FUNCTION items stay at the top in both
		// ascending and descending order.
		if (function0 || function1)
			return function0 == function1 ? 0 : (function0 ? -1 : 1);
		
		Object value0 =null,value1=null;
		// A GROUP_SIMPLE item is compared by the sub item whose id equals its "current" value.
		// When no sub item matches, its value counts as missing.
		if(data0.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE))
			data0 = getSubData(data0);
		if(data1.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE))
			data1 = getSubData(data1);
		
		value0 = data0 == null ? null : data0.get(getNameByShowName(sortKey));
		// The field name is looked up again for every comparison. Like the FUNCTION rule, the
		// missing-value rule below ignores sortType, so missing values stay last in both orders.
		value1 = data1 == null ? null : data1.get(getNameByShowName(sortKey));
		// A missing value sorts after any present value; two missing values compare as equal.
		if(value0==null || value1==null)
			return value0 == value1 ? 0 : (value0 == null ? 1 : -1);
		
		// The comparison type is chosen from value0 alone and value1 is cast to the same class, so
		// every value in one column must share a single type.
		if(value0 instanceof String){
			// Descending order swaps the operands rather than negating the result. A value of any
			// type other than the four handled here compares as equal, so with the stable sort
			// such entries keep model order.
			return sortType == IListView.SORT_ASCENDING ? 
					((String)value0).compareTo(((String) value1)) :
						((String)value1).compareTo(((String) value0));
		}else if(value0 instanceof Date){
			return sortType == IListView.SORT_ASCENDING ? 
					((Date)value0).compareTo(((Date) value1)) : 
						((Date)value1).compareTo(((Date) value0));
		}else if(value0 instanceof Long){
			return sortType == IListView.SORT_ASCENDING ? 
					((Long)value0).compareTo(((Long) value1)) : 
						((Long)value1).compareTo(((Long) value0));
		}else if(value0 instanceof Integer ){
			return sortType == IListView.SORT_ASCENDING ? 
					((Integer)value0).compareTo(((Integer) value1)) : 
						((Integer)value1).compareTo(((Integer) value0));
		}else 
			return 0;
	}

	/**
	 * Returns the first sub item whose id equals the item's "current" value, read as a String, or
	 * null when none matches.
	 */
	private IconTableData getSubData(IconTableData data) {
		IconTableData subData = null;
		String isid = (String)data.get("current");
		List<IconTableData> list = data.getSubList();
		for(int i=0;i<list.size();i++){
			if(list.get(i).getId().equals(isid)){
				subData = list.get(i);
				break;
			}
		}
		return subData;
	}

	/**
	 * 此函数根据对应的显示名称，寻找对应的字段名称
	 * @param showName
	 * @return 字段名称，未找到时返回空字符串
	 */
	private String getNameByShowName(String showName) {
		// Searches in list order and returns the name of the first column whose sname matches.
		for(int i=0;i<columnList.size();i++){
			if(columnList.get(i).get("sname").equals(showName)){
				return columnList.get(i).get("name");
			}
		}
		return "";
	}


	/**
	 * viewToModel是FileListView的数组
	 *通过对其的比较方法compareTo（）对用于显示在列表中的数据位置起作用
	 *
	 */
	public static  class FileListView implements Comparable<FileListView>{

		private FileListPaneSorter sorter;
		
		private int modelIndex;
		
		public FileListView(FileListPaneSorter sorter,int index){
			this.sorter = sorter;
			this.modelIndex = index;
		}

		/**
		 * 此函数用于按排序次序对显示在列表中的数据排序
		 */
		@Override
		public int compareTo(FileListView o){
			// Delegates to the owning sorter, so the order depends on that sorter's data, columns,
			// key and type at the time Arrays.sort runs.
			return sorter.compare(modelIndex, o.modelIndex);
		}

		public FileListPaneSorter getSorter() {
			return sorter;
		}

		public void setSorter(FileListPaneSorter sorter) {
			this.sorter = sorter;
		}

		public int getModelIndex() {
			return modelIndex;
		}

		public void setModelIndex(int modelIndex) {
			this.modelIndex = modelIndex;
		}
	}
	

	public BasicViewData[] getViewDatas() {
		return viewDatas;
	}

	/**
	 * New data is not re-sorted; viewToModel keeps describing the old array until sort runs again.
	 */
	public void setViewDatas(BasicViewData[] viewDatas) {
		this.viewDatas = viewDatas;
	}

	public List<Map<String, String>> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<Map<String, String>> columnList) {
		this.columnList = columnList;
	}

	public FileListView[] getViewToModel() {
		return viewToModel;
	}

	public void setViewToModel(FileListView[] viewToModel) {
		this.viewToModel = viewToModel;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}
}
