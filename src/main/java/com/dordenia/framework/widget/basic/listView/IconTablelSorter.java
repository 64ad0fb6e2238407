package com.dordenia.framework.widget.basic.listView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Sorts the cells of an {@link IconTablelModel} by the value of one column.
 */
public class IconTablelSorter {

	private IconTablelModel model;
	private IconCell[] viewToModel;
	private String sortKey;
	private int sortType;

	/**
	 * The model stays null, so sort does nothing until setModel is called.
	 */
	public IconTablelSorter() {
		sortKey = "";
		sortType = 300;
	}

	public IconTablelSorter(IconTablelModel model) {
		// The sort key stays null and the sort type 0, which compare treats as descending.
		this.model = model;
	}

	public void sort(String sortKey,int sortType) {
		if (model == null) {
			return;
		}
		this.sortKey = sortKey;
		this.sortType = sortType;
		// One cell per entry in the list active for the current group type; after sorting,
		// position i holds the model index shown there.
		viewToModel = new IconCell[model.getDataSize()];
		for (int i = 0; i < viewToModel.length; i++) {
			viewToModel[i] = new IconCell(this, i);
		}
		Arrays.sort(viewToModel);
	}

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
		
		Object obj0 = null;
		Object obj1 = null;
		// A simple group is compared by the sub-entry whose id equals its "current" value.
		if (data0.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
			data0 = getSubData(data0);
		}
		if (data1.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
			data1 = getSubData(data1);
		}
		// The sort key is a show name; the matching column's internal name is the key read from
		// each entry.
		obj0 = data0 == null ? null : data0.get(model.getColumnByShowName(sortKey).getColumnName());
		obj1 = data1 == null ? null : data1.get(model.getColumnByShowName(sortKey).getColumnName());
		// A missing value sorts after any present value, two missing values are equal, and the
		// type of the first value picks the comparison; other types compare equal.
		if (obj0 != null && obj1 != null) {
			// sort type 300 is ascending, anything else descending
			if(obj0 instanceof String){
				return sortType == 300 ? ((String)obj0).compareTo((String)obj1):((String)obj1).compareTo((String)obj0);
			}else if(obj0 instanceof Date){
				return sortType == 300 ? ((Date)obj0).compareTo((Date)obj1):((Date)obj1).compareTo((Date)obj0);
			}else if(obj0 instanceof Long){
				return sortType == 300 ? ((Long)obj0).compareTo((Long)obj1):((Long)obj1).compareTo((Long)obj0);
			}else if(obj0 instanceof Integer){
				return sortType == 300 ? ((Integer)obj0).compareTo((Integer)obj1):((Integer)obj1).compareTo((Integer)obj0);
			}
		} else {
			return obj0 == obj1 ? 0 : (obj0 == null ? 1 : -1);
		}
		return 0;
	}
	
	/**
	 * Returns null when no sub-entry has the current id.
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
	 * Stands for one model index; ordering defers to the sorter, so sorting reorders indices and
	 * leaves the data in place.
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
