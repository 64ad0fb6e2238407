package com.dordenia.app.contacts.view.list.model;

import com.dordenia.app.contacts.common.PinyinUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IconTableData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import com.dordenia.framework.widget.basic.listView.IListView;

/**
 * @Title: ContactsListPaneSorter.java
 * @Package com.dordenia.app.contacts.view.list.model
 * @Description: 伙伴排序
 */
public class ContactsListPaneSorter {
    //视图数据
    private BasicViewData[] viewDatas;

    //所有排序项
    private List<Map<String, String>> columnList;

    //排序后的视图
    private FileListView[] viewToModel;

    //排序项
    private String sortKey;
    //排序方式，300为升序，301为降序
    private int sortType;

    /**
     * Description: ContactsListPaneSorter构造函数
     */
    public ContactsListPaneSorter() {
        sortKey = "";
        sortType = IListView.SORT_ASCENDING;
        viewDatas = new BasicViewData[0];
        columnList = new ArrayList<Map<String, String>>();
    }

    /**
     * @Methods Name sort
     * @param sortKey String
     * @param sortType int
     * @return void
     */
    public void sort(String sortKey, int sortType) {
        // Does nothing when there is nothing to sort or the type is neither 300 nor 301. The
        // stored key, type and viewToModel then keep their previous values; viewToModel is null
        // before the first sort that runs.
        if (viewDatas == null ||
                viewDatas.length == 0 ||
                columnList == null || columnList.isEmpty() ||
                sortKey == null || sortKey.isEmpty() ||
                (sortType != IListView.SORT_ASCENDING && sortType != IListView.SORT_DESCENDING)) {
            return;
        }
        this.sortKey = sortKey;
        this.sortType = sortType;
        // After sorting, viewToModel[i] holds the viewDatas index of the entry shown at position
        // i. For names B, A, C sorted ascending, the model indices are 1, 0, 2.
        viewToModel = new FileListView[viewDatas.length];
        for (int i = 0; i < viewToModel.length; i++) {
            viewToModel[i] = new FileListView(this, i);
        }
        // Arrays.sort on objects is stable, so entries that compare equal keep their viewDatas
        // order.
        Arrays.sort(viewToModel);
    }

    /**
     * @ClassName: FileListView
     * @Description: 指向视图数据下标的排序项
     */
    public static class FileListView implements Comparable<FileListView> {
        /**
         * Compares through the owning sorter, so the result depends on that sorter's current key
         * and type.
         */
        private ContactsListPaneSorter sorter;
        private int modelIndex;

        /**
         * Description: FileListView构造函数
         * @param sorter ContactsListPaneSorter
         * @param index int
         */
        public FileListView(ContactsListPaneSorter sorter, int index) {
            this.sorter = sorter;
            this.modelIndex = index;
        }

        public int compareTo(FileListView o) {
            return sorter.compare(modelIndex, o.modelIndex);
        }

        /**
         * @return the sorter
         */
        public ContactsListPaneSorter getSorter() {
            return sorter;
        }

        /**
         * @param sorter the sorter to set
         */
        public void setSorter(ContactsListPaneSorter sorter) {
            this.sorter = sorter;
        }

        /**
         * @return the modelIndex
         */
        public int getModelIndex() {
            return modelIndex;
        }

        /**
         * @param modelIndex the modelIndex to set
         */
        public void setModelIndex(int modelIndex) {
            this.modelIndex = modelIndex;
        }

    }

    /**
     * @Methods Name compare
     * @param modelIndex0 int
     * @param modelIndex1 int
     * @return int
     */
    private int compare(int modelIndex0, int modelIndex1) {
        IconTableData data0 = (IconTableData) viewDatas[modelIndex0];
        IconTableData data1 = (IconTableData) viewDatas[modelIndex1];
        boolean function0 = data0.getDataType().equals(IconTableData.IconTableDataType.FUNCTION);
        boolean function1 = data1.getDataType().equals(IconTableData.IconTableDataType.FUNCTION);
        if (function0 || function1) {
            return function0 == function1 ? 0 : (function0 ? -1 : 1);
        }
        Object value0 = null;
        Object value1 = null;

        // A GROUP_SIMPLE entry is compared by its sub-item whose id equals the group's "current"
        // value.
        if (data0.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
            data0 = getSubData(data0);
        }
        if (data1.getDataType().equals(IconTableData.IconTableDataType.GROUP_SIMPLE)) {
            data1 = getSubData(data1);
        }

        // sortKey holds a shown label. getNameByShowName maps it to the data key, or to "" when no
        // column has that label.
        value0 = data0.get(getNameByShowName(sortKey));
        value1 = data1.get(getNameByShowName(sortKey));

        if (value0 == null || value1 == null) {
            return 0;
        } else {
            // The branch is chosen by value0's type and value1 is cast to the same type. Type 300
            // gives ascending order and 301 gives descending order.
            if (value0 instanceof String) {
                String namePinyin1 = PinyinUtil.getPinyin((String) value0).toLowerCase();
                String namePinyin2 = PinyinUtil.getPinyin((String) value1).toLowerCase();
                return sortType == IListView.SORT_ASCENDING ? namePinyin1.compareTo(namePinyin2) : namePinyin2.compareTo(namePinyin1);
            } else if (value0 instanceof Date) {
                return sortType == IListView.SORT_ASCENDING ? ((Date) value0).compareTo((Date) value1) : ((Date) value1).compareTo((Date) value0);
            } else if (value0 instanceof Long) {
                return sortType == IListView.SORT_ASCENDING ? ((Long) value0).compareTo((Long) value1) : ((Long) value1).compareTo((Long) value0);
            } else if (value0 instanceof Integer) {
                return sortType == IListView.SORT_ASCENDING ? ((Integer) value0).compareTo((Integer) value1) : ((Integer) value1).compareTo((Integer) value0);
            } else {
                return 0;
            }
        }
    }

    /**
     * @Methods Name getSubData
     * @param data IconTableData
     * @return IconTableData
     */
    private IconTableData getSubData(IconTableData data) {
        // Returns null when no sub-item has the id stored under "current".
        IconTableData subData = null;
        String isid = (String) data.get("current");
        List<IconTableData> list = data.getSubList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(isid)) {
                subData = list.get(i);
                break;
            }
        }
        return subData;
    }

    /**
     * @Methods Name getNameByShowName
     * @param showName String
     * @return String
     */
    private String getNameByShowName(String showName) {
        // The first column whose label matches wins.
        for (int i = 0; i < columnList.size(); i++) {
            if (columnList.get(i).get("sname").equals(showName)) {
                return columnList.get(i).get("name");
            }
        }

        return "";
    }

    /**
     * @return the viewDatas
     */
    public BasicViewData[] getViewDatas() {
        return viewDatas;
    }

    /**
     * @param viewDatas the viewDatas to set
     */
    public void setViewDatas(BasicViewData[] viewDatas) {
        this.viewDatas = viewDatas;
    }

    /**
     * @return the columnList
     */
    public List<Map<String, String>> getColumnList() {
        return columnList;
    }

    /**
     * @param columnList the columnList to set
     */
    public void setColumnList(List<Map<String, String>> columnList) {
        this.columnList = columnList;
    }

    /**
     * @return the viewToModel
     */
    public FileListView[] getViewToModel() {
        return viewToModel;
    }

    /**
     * @param viewToModel the viewToModel to set
     */
    public void setViewToModel(FileListView[] viewToModel) {
        this.viewToModel = viewToModel;
    }

    /**
     * @return the sortKey
     */
    public String getSortKey() {
        return sortKey;
    }

    /**
     * @param sortKey the sortKey to set
     */
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * @return the sortType
     */
    public int getSortType() {
        return sortType;
    }

    /**
     * @param sortType the sortType to set
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

}
