/*
 * Orders the entries of an IconTablelModel by one column without moving them. sort wraps each flat
 * model index in an IconCell, and Arrays.sort orders the cells through compare, which reads
 * entries from the model at call time. The result is viewToModel, where position i holds the model
 * index of the entry shown in place i. A model must be attached, and sortKey must be the show name
 * of a model column, because compare resolves the column by that name for each pair.
 */
package com.dordenia.framework.widget.basic.listView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Sorts the cells of an {@link IconTablelModel} by the value of one column.
 */
public class IconTablelSorter {

	private IconTablelModel model;
	/**
	 * Null until sort runs.
	 */
	private IconCell[] viewToModel;
	private String sortKey;
	private int sortType;

	/**
	 * Leaves model null, so sort returns at once until setModel is called.
	 */
	public IconTablelSorter() {
		sortKey = "";
		sortType = IListView.SORT_ASCENDING;
	}

	/**
	 * Leaves sortKey null and sortType 0 until sort stores the caller's values.
	 */
	public IconTablelSorter(IconTablelModel model) {
		this.model = model;
	}

	public void sort(String sortKey,int sortType) {
		if (model == null) {
			return;
		}
		this.sortKey = sortKey;
		this.sortType = sortType;
		// Sized from the list the current grouping type selects; cells start in model order, and
		// Arrays.sort on objects is stable, so equal entries keep that order.
		viewToModel = new IconCell[model.getDataSize()];
		for (int i = 0; i < viewToModel.length; i++) {
			viewToModel[i] = new IconCell(this, i);
		}
		Arrays.sort(viewToModel);
	}

	/**
	 * Takes flat model indexes read through getValueAt(int); a negative result puts the first
	 * entry earlier.
	 */
	protected int compare(int modelIndex0, int modelIndex1) {
		IconTableData data0 = (IconTableData) model.getValueAt(modelIndex0);
		IconTableData data1 = (IconTableData) model.getValueAt(modelIndex1);
		// A FUNCTION entry compares as smaller than any other entry, which moves such entries
		// toward the front.
		if (data0.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
			return data1.getDataType().equals(IconTableData.IconTableDataType.FUNCTION) ? 0 : -1;
		}
		if (data1.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
			return 1;
		}
		
		Object value0 = null;
		Object value1 = null;
		// A simple-group entry is compared by its sub-entry whose id equals the group's "current"
		// value, not by the group itself.
		if (data0.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
			data0 = getSubData(data0);
		}
		if (data1.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
			data1 = getSubData(data1);
		}
		// A missing sub-entry or a missing field leaves the value null.
		value0 = data0 == null ? null : data0.get(model.getColumnByShowName(sortKey).getColumnName());
		value1 = data1 == null ? null : data1.get(model.getColumnByShowName(sortKey).getColumnName());
		// A missing value sorts after any present value, two missing values are equal, and the
		// type of the first value picks the comparison; other types compare equal.
		if (value0 != null && value1 != null) {
			// sort type 300 is ascending, anything else descending
			if(value0 instanceof String){
				return sortType == IListView.SORT_ASCENDING ? ((String)value0).compareTo((String)value1):((String)value1).compareTo((String)value0);
			}else if(value0 instanceof Date){
				return sortType == IListView.SORT_ASCENDING ? ((Date)value0).compareTo((Date)value1):((Date)value1).compareTo((Date)value0);
			}else if(value0 instanceof Long){
				return sortType == IListView.SORT_ASCENDING ? ((Long)value0).compareTo((Long)value1):((Long)value1).compareTo((Long)value0);
			}else if(value0 instanceof Integer){
				return sortType == IListView.SORT_ASCENDING ? ((Integer)value0).compareTo((Integer)value1):((Integer)value1).compareTo((Integer)value0);
			}
		} else {
			// This branch ignores sortType, so missing values stay last in descending order too.
			return value0 == value1 ? 0 : (value0 == null ? 1 : -1);
		}
		return 0;
	}
	
	/**
	 * Scans the sub-list in order and returns the first entry whose id equals the "current" value,
	 * or null if none matches.
	 */
	private IconTableData getSubData(IconTableData data){
		IconTableData subData = null;
		String isid = (String) data.get("current");
		List<IconTableData> list =  data.getSubList();
		for(int i=0;i<list.size();i++){
			if(list.get(i).getId().equals(isid)){
				subData = list.get(i);
				break;
			}
		}
		return subData;
	}

	public IconTablelModel getModel() {
		return model;
	}

	public void setModel(IconTablelModel model) {
		this.model = model;
	}

	public IconCell[] getViewToModel() {
		return viewToModel;
	}

	public void setViewToModel(IconCell[] viewToModel) {
		this.viewToModel = viewToModel;
	}

	public String getSortKey() {
		return sortKey;
	}
	
	public int getSortType(){
		return sortType;
	}

	/**
	 * Wraps one model index; compareTo delegates to the owning sorter, so cells compare by that
	 * sorter's current key and direction.
	 */
	public static class IconCell implements Comparable<IconCell> {

		 private IconTablelSorter sorter;
		 private int modelIndex;

		public IconCell(IconTablelSorter sorter, int index) {
			this.sorter = sorter;
			this.modelIndex = index;
		}

		public int compareTo(IconCell o) {
			return sorter.compare(modelIndex, o.modelIndex);
		}

		public IconTablelSorter getSorter() {
			return sorter;
		}

		public void setSorter(IconTablelSorter sorter) {
			this.sorter = sorter;
		}

		public int getModelIndex() {
			return modelIndex;
		}

		public void setModelIndex(int modelIndex) {
			this.modelIndex = modelIndex;
		}

	}
}
