/*
 * Orders list rows by one column without moving the rows themselves. Callers first supply the rows
 * with setViewDatas and the column definitions with setColumnList, then call sort with a column
 * display name and a direction code. sort wraps each row index in an IsListView and sorts those
 * wrappers, and each wrapper's compareTo calls back into this sorter's compare, which reads the
 * current sortKey and sortType. The result is read from getViewToModel, where position i holds the
 * viewDatas index of the row shown i-th.
 */
package com.dordenia.app.explorer.widget.islist.model;

import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IconTableData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @Type Tool
 * 数据排序
 */
public class IsListPaneSorter {

	/**
	 * Rows being sorted. compare casts each entry to IconTableData, so only icon rows can be
	 * ordered here.
	 */
	private BasicViewData[] viewDatas;

	/**
	 * Column definitions. Each map is read for its "sname" display name and its "name" data key.
	 */
	private List<Map<String, String>> columnList;

	/**
	 * Filled by sort with wrappers in display order, each holding an index into viewDatas. It
	 * stays null until the first sort that passes its checks.
	 */
	private IsListView[] viewToModel;

	private String sortKey = "";

	/**
	 * 300 keeps each value comparison in natural ascending order, and 301 reverses it.
	 */
	private int sortType = 300;

	public IsListPaneSorter() {

		viewDatas = new BasicViewData[0];
		columnList = new ArrayList();
	}

	/**
	 * 对列表中的数据按某一列排序
	 * 
	 * @param sortKey
	 *            列的显示名
	 * @param sortType
	 *            300 或 301
	 */
	public void sort(String sortKey, int sortType) {
		// Any missing input, or a code other than 300 or 301, returns early and leaves the
		// previous key, type and viewToModel untouched.
		if (viewDatas == null || viewDatas.length == 0 || columnList == null
				|| columnList.isEmpty() || sortKey == null || sortKey.isEmpty()
				|| !(sortType == 300 || sortType == 301)) {
			return;
		}

		this.sortKey = sortKey;
		this.sortType = sortType;
		viewToModel = new IsListView[viewDatas.length];
		for (int i = 0; i < viewToModel.length; i++) {
			viewToModel[i] = new IsListView(this, i);
		}

		// Arrays.sort on objects is stable, so rows that compare as equal, such as rows with a
		// null value, keep their viewDatas order.
		Arrays.sort(viewToModel);
	}

	@SuppressWarnings("unchecked")
	private int compare(int modelIndex0, int modelIndex1) {
		IconTableData data0 = (IconTableData) viewDatas[modelIndex0];
		IconTableData data1 = (IconTableData) viewDatas[modelIndex1];
		// A FUNCTION row always compares as smaller than any other row; two FUNCTION rows compare as equal.
		boolean function0 = data0.getDataType().equals(
				IconTableData.IconTableDataType.FUNCTION);
		boolean function1 = data1.getDataType().equals(
				IconTableData.IconTableDataType.FUNCTION);
		if (function0 || function1) {
			return (function0 == function1) ? 0 : (function0 ? -1 : 1);
		}
		Object obj0 = null;
		Object obj1 = null;

		// The display name is turned into the data key on every comparison, by a linear search of
		// columnList.
		obj0 = data0.get(getNameByShowName(sortKey));
		obj1 = data1.get(getNameByShowName(sortKey));
		if (obj0 == null || obj1 == null) {
			return 0;
		}

		// The branch is chosen by the class of the first value, and values of any other class
		// compare as equal. For example, with Long values 5 and 9, type 300 returns a negative
		// result and 301 a positive one.
		if (obj0 instanceof String) {
			return (sortType == 300) ? ((String) obj0)
					.compareTo((String) obj1) : ((String) obj1)
					.compareTo((String) obj0);
		} else if (obj0 instanceof Date) {
			return (sortType == 300) ? ((Date) obj0)
					.compareTo((Date) obj1) : ((Date) obj1)
					.compareTo((Date) obj0);
		} else if (obj0 instanceof Long) {
			return (sortType == 300) ? ((Long) obj0)
					.compareTo((Long) obj1) : ((Long) obj1)
					.compareTo((Long) obj0);
		} else if (obj0 instanceof Integer) {
			return (sortType == 300) ? ((Integer) obj0)
					.compareTo((Integer) obj1) : ((Integer) obj1)
					.compareTo((Integer) obj0);
		}

		return 0;
	}

	@SuppressWarnings("unchecked")
	private IconTableData getSubData(IconTableData data) {
		IconTableData subData = null;
		String isid = (String) data.get("current");
		List list = data.getSubList();

		for (int i = 0; i < list.size(); i++) {
			if (((IconTableData) list.get(i)).getId().equals(isid)) {
				subData = (IconTableData) list.get(i);
				break;
			}
		}

		return subData;
	}

	private String getNameByShowName(String showName) {
		for (int i = 0; i < columnList.size(); i++) {
			// Returns the "name" of the first column whose "sname" matches, or an empty string
			// when no column matches.
			if ((columnList.get(i).get("sname")).equals(showName)) {
				return columnList.get(i).get("name");
			}
		}
		return "";
	}

	public BasicViewData[] getViewDatas() {
		return viewDatas;
	}

	public void setViewDatas(BasicViewData[] viewDatas) {
		this.viewDatas = viewDatas;
	}

	public List<Map<String, String>> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<Map<String, String>> columnList) {
		this.columnList = columnList;
	}

	public IsListView[] getViewToModel() {
		return viewToModel;
	}

	public void setViewToModel(IsListView[] viewToModel) {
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

	static public class IsListView implements Comparable<IsListView> {

		private IsListPaneSorter sorter;

		private int modelIndex;

		public IsListView(IsListPaneSorter sorter, int index) {
			this.sorter = sorter;
			this.modelIndex = index;
		}

		@Override
		public int compareTo(IsListView o) {
			return this.sorter.compare(modelIndex, o.modelIndex);
		}

		public IsListPaneSorter getSorter() {
			return sorter;
		}

		public void setSorter(IsListPaneSorter sorter) {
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
