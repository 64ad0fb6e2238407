/*
 * Orders the rows of an icon list without moving them: sort builds one IsListView per index of
 * viewDatas and sorts that array, and each entry's compareTo calls back into the sorter's private
 * compare. compare reads the sortKey and sortType fields rather than arguments, so both are stored
 * before sorting starts. The caller sets viewDatas and columnList first. columnList maps the
 * display name in sortKey to the field name that is read from each row. After sorting,
 * getViewToModel gives at position p the index in viewDatas of the row to show at p.
 */
package com.dordenia.app.explorer.widget.islist.model;

import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IconTableData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * <p>标题：IS列表面板排序类</p>
 * <p>功能描述：提供IS列表面板的排序功能</p>
 */
public class IsListPaneSorter {

    /**
     * 视图中当前显示的数据列表
     */
    private BasicViewData[] viewDatas = new BasicViewData[0];

    /**
     * 视图中当前显示的列的集合
     */
    private List<Map<String, String>> columnList = new ArrayList<>();

    /**
     * 视图数据索引到模型排序数据之间的映射
     */
    private IsListView[] viewToModel;

    /**
     * 当前排序列的显示名称，用于判断根据哪个列的数据进行排序
     */
    private String sortKey = "";

    /**
     * 排序类型（300：升序，301：降序）
     */
    private int sortType = 300;


    /**
     * 执行排序
     * @param sortKey 排序的列名
     * @param sortType 排序类型
     */
    public void sort(String sortKey, int sortType) {
        // When any input is empty or null, or the type is not 300 or 301, the call does nothing,
        // and the previous viewToModel, sortKey and sortType stay as they were.
        if (viewDatas == null || viewDatas.length == 0 || columnList == null || columnList.isEmpty()
                || sortKey == null || sortKey.isEmpty()
                || (sortType != 300 && sortType != 301)) {
            return;
        }
        this.sortKey = sortKey;
        this.sortType = sortType;
        // A new array is built on each call, and entry i starts with model index i. Arrays.sort on
        // objects is stable, so entries that compare as 0 keep their original order.
        viewToModel = new IsListView[viewDatas.length];
        for (int i = 0; i < viewToModel.length; i++) {
            viewToModel[i] = new IsListView(this, i);
        }
        Arrays.sort(viewToModel);
    }

    /**
     * 比较数据大小
     * @param modelIndex0 第一条数据
     * @param modelIndex1 第二条数据
     * @return 比较结果
     */
    private int compare(int modelIndex0, int modelIndex1) {
        // Every row must be an IconTableData, otherwise the cast throws ClassCastException.
        IconTableData data0 = (IconTableData) viewDatas[modelIndex0];
        IconTableData data1 = (IconTableData) viewDatas[modelIndex1];
        // 对于功能分组，总是放在第一个显示的位置，且不参与排序操作
        boolean function0 = data0.getDataType().equals(IconTableData.IconTableDataType.FUNCTION);
        boolean function1 = data1.getDataType().equals(IconTableData.IconTableDataType.FUNCTION);
        // FUNCTION rows go before all others in both directions. For example, FUNCTION against a
        // normal row gives -1, normal against FUNCTION gives 1, and two FUNCTION rows give 0.
        if (function0 || function1) {
            return (function0 == function1) ? 0 : (function0 ? -1 : 1);
        }
        Object value0 = null;
        Object value1 = null;
        // The display name is resolved through columnList on every comparison. If no column
        // matches, the fallback key from getNameByShowName is used.
        value0 = data0.get(this.getNameByShowName(this.sortKey));
        value1 = data1.get(this.getNameByShowName(this.sortKey));

        // When either value is missing, the pair counts as equal.
        if (value0 == null || value1 == null) {
            return 0;
        }
        // The type of value0 picks the branch, and value1 is cast to that same type. Type 300 uses
        // natural order. Type 301 swaps the operands: for "a" and "b", 300 gives a negative result
        // so "a" comes first, and 301 gives a positive result so "b" comes first.
        if (value0 instanceof String) {
            return this.sortType == 300 ? ((String) value0).compareTo((String) value1) : ((String) value1)
                    .compareTo((String) value0);
        } else if (value0 instanceof java.util.Date) {
            return this.sortType == 300 ? ((java.util.Date) value0).compareTo((java.util.Date) value1)
                    : ((java.util.Date) value1).compareTo((java.util.Date) value0);
        } else if (value0 instanceof Long) {
            return this.sortType == 300 ? ((Long) value0).compareTo((Long) value1) : ((Long) value1)
                    .compareTo((Long) value0);
        } else if (value0 instanceof Integer) {
            return this.sortType == 300 ? ((Integer) value0).compareTo((Integer) value1)
                    : ((Integer) value1).compareTo((Integer) value0);
        }
        // Values of other types compare as equal.
        return 0;
    }

    /**
     * 获取子数据
     * @param data 数据
     * @return 子数据
     */
    private IconTableData getSubData(IconTableData data) {
        // Returns the entry in the sub-list whose id equals this row's "current" value, or null if
        // none matches.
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
     * 根据显示名称获取数据字段名称
     * @param showName 显示名称
     * @return 数据字段名称
     */
    private String getNameByShowName(String showName) {
        // The first column whose "sname" equals showName supplies the field name under "name".
        for (int i = 0; i < columnList.size(); i++) {
            if (columnList.get(i).get("sname").equals(showName)) {
                return columnList.get(i).get("name");
            }
        }
        return "";
    }

    /**
     * 视图中当前显示的数据列表
     * @return 数据列表
     */
    public BasicViewData[] getViewDatas() {
        return viewDatas;
    }

    /**
     * 视图中当前显示的数据列表
     * @param viewDatas 数据列表
     */
    public void setViewDatas(BasicViewData[] viewDatas) {
        this.viewDatas = viewDatas;
    }

    /**
     * 视图中当前显示的列的集合
     * @return 列的集合
     */
    public List<Map<String, String>> getColumnList() {
        return columnList;
    }

    /**
     * 视图中当前显示的列的集合
     * @param columnList 列的集合
     */
    public void setColumnList(List<Map<String, String>> columnList) {
        this.columnList = columnList;
    }

    /**
     * 视图索引到模型排序数据之间的映射
     * @return 索引集合
     */
    public IsListView[] getViewToModel() {
        // Null until the first sort call that passes the input checks.
        return viewToModel;
    }

    /**
     * 视图索引到模型排序数据之间的映射
     * @param viewToModel 索引集合
     */
    public void setViewToModel(IsListView[] viewToModel) {
        this.viewToModel = viewToModel;
    }

    /**
     * 当前排序列的显示名称
     * @return 当前排序列
     */
    public String getSortKey() {
        return sortKey;
    }

    /**
     * 当前排序列的显示名称
     * @param sortKey 当前排序列
     */
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * 排序类型
     * @return 排序类型
     */
    public int getSortType() {
        return sortType;
    }

    /**
     * 排序类型
     * @param sortType 排序类型
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * <p>标题：视图索引数据排序模型</p>
     * <p>功能描述：视图数据索引到模型排序数据之间的映射关系</p>
     */
    public static class IsListView implements Comparable<IsListView> {
        /**
         * 视图排序类
         */
        private IsListPaneSorter sorter;
        /**
         * 模型索引
         */
        private int modelIndex;

        /**
         * 构造函数
         * @param sorter 视图排序类
         * @param index 模型索引
         */
        public IsListView(IsListPaneSorter sorter, int index) {
            // The index points into the sorter's viewDatas. compareTo passes both indices to the
            // sorter, so the order depends on the key and type set when sort runs.
            this.sorter = sorter;
            this.modelIndex = index;
        }

        /**
         * 进行比较
         */
        public int compareTo(IsListView o) {
            // This entry is always the left operand.
            return sorter.compare(modelIndex, o.modelIndex);
        }

        /**
         * 视图排序类
         * @return 视图排序类
         */
        public IsListPaneSorter getSorter() {
            return sorter;
        }

        /**
         * 视图排序类
         * @param sorter 视图排序类
         */
        public void setSorter(IsListPaneSorter sorter) {
            this.sorter = sorter;
        }

        /**
         * 模型索引
         * @return 模型索引
         */
        public int getModelIndex() {
            return modelIndex;
        }

        /**
         * 模型索引
         * @param modelIndex 模型索引
         */
        public void setModelIndex(int modelIndex) {
            this.modelIndex = modelIndex;
        }
    }
}
