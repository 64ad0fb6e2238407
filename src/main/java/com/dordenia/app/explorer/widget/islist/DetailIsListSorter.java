/*
 * Sorts the Detail view of an IsList by giving TableRowSorter its own per-column comparator and
 * model wrapper. The comparator reads the IsView behind each cell value. For the dformat and
 * affipersonal columns it puts group rows ahead of other rows. It then compares the sorted
 * column's field and breaks ties on localtitle. Title-like fields are compared through a converted
 * value that is cached back into each IsView on first use.
 */
package com.dordenia.app.explorer.widget.islist;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.islist.util.PinyinUtil;
import com.dordenia.framework.widget.basic.listView.DetailTableData;
import com.dordenia.framework.widget.basic.listView.DetailTablelModel;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultRowSorter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

/**
 * @function_description: IsList的Detail模式的排序器
 */
public class DetailIsListSorter extends TableRowSorter<TableModel> {
    /**
     * 排序所绑定的表格模型
     */
    private DetailTablelModel tableModel;

    /**
     * 从一个表格模型创建排序器
     *
     * @param tableModel 表格模型
     */
    public DetailIsListSorter(TableModel tableModel) {
        super(tableModel);
        // The cast requires a DetailTablelModel, and DetailWrapper reads this field for every row
        // count, column count and value.
        this.tableModel = (DetailTablelModel) tableModel;
        // Replaces TableRowSorter's default wrapper so that all lookups go through DetailWrapper.
        setModelWrapper(new DetailWrapper());
    }

    /**
     * 根据列序号，返回该列的比较器
     *
     * @param column 列序号
     * @return 比较器
     */
    @Override
    public Comparator<?> getComparator(final int column) {
        // Receives raw cell values, since useToString is false. Each value must be a
        // DetailTableData whose business data is an IsView, or the casts throw.
        return new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                IsView rowData1 = (IsView) ((DetailTableData) o1).getBusinessData();
                IsView rowData2 = (IsView) ((DetailTableData) o2).getBusinessData();
                // The column's direction comes from the current sort keys, and the last matching
                // key wins. A column that is not in the sort keys makes every pair compare equal.
                List<? extends RowSorter.SortKey> sortKeys = getSortKeys();
                SortOrder sortOrder = null;
                if (sortKeys != null && !sortKeys.isEmpty()) {
                    for (RowSorter.SortKey key : sortKeys) {
                        if (key.getColumn() == column) {
                            sortOrder = key.getSortOrder();
                        }
                    }
                }
                if (sortOrder == null) {
                    return 0;
                }
                // DefaultRowSorter negates results for a DESCENDING key, so the primary compares
                // use ascending 300 and let the library flip them. The localtitle tie-break passes
                // 301 when descending, so the double reversal keeps titles ascending. For example,
                // descending with titles a and b returns 1, the library negates it to -1, and a
                // stays first.
                int sortType = sortOrder.equals(SortOrder.DESCENDING) ? 301 : 300;
                String sortKey = tableModel.getColumns().get(column).getColumnName();
                String secondarySortKey = "localtitle";
                boolean isGroup1 = rowData1.isGroup();
                boolean isGroup2 = rowData2.isGroup();
                if (sortKey.equals("dformat") || sortKey.equals("affipersonal")) {
                    if (isGroup1 && isGroup2) {
                        // 两者都是分组时，只按标题比较
                    } else if (isGroup1 && !isGroup2) {
                        // Groups precede non-groups in both directions: ascending returns -1, and
                        // descending returns 3, which the library negates to -3.
                        return sortOrder.equals(SortOrder.DESCENDING) ? 3 : -1;
                    } else if (!isGroup1 && isGroup2) {
                        return sortOrder.equals(SortOrder.DESCENDING) ? -1 : 3;
                    } else {
                        int r = compareObject(300, getRealCompareValue(sortKey, rowData1), getRealCompareValue(sortKey, rowData2));
                        if (r != 0) {
                            return r > 0 ? 2 : -2;
                        }
                    }
                    int r = compareObject(sortType, getRealCompareValue(secondarySortKey, rowData1), getRealCompareValue(secondarySortKey, rowData2));
                    if (r != 0) {
                        return r > 0 ? 1 : -3;
                    }
                    return 0;
                }
                // Other columns compare raw field values. Nulls, and types other than String,
                // Date, Long and Integer, count as equal, so the title decides.
                int r = compareObject(300, getRealCompareValue(sortKey, rowData1), getRealCompareValue(sortKey, rowData2));
                if (r != 0) {
                    return r > 0 ? 2 : -1;
                }
                r = compareObject(sortType, getRealCompareValue(secondarySortKey, rowData1), getRealCompareValue(secondarySortKey, rowData2));
                if (r != 0) {
                    return r > 0 ? 1 : -2;
                }
                return 0;
            }
        };
    }

    /**
     * For localtitle, dformat and affipersonal, returns the PinyinUtil.getPinyin result for the
     * field, computing it once and storing it in the IsView under the field name plus _pinyin.
     * Other fields are returned as stored.
     */
    private Object getRealCompareValue(String sortKey, IsView isView) {
        if (sortKey.equals("localtitle") || sortKey.equals("dformat") || sortKey.equals("affipersonal")) {
            String pinyinSortkey = sortKey + "_pinyin";
            if (!isView.getViewfields().containsKey(pinyinSortkey)) {
                isView.put(pinyinSortkey, PinyinUtil.getPinyin((String) isView.get(sortKey)));
            }
            sortKey = pinyinSortkey;
        }
        return isView.get(sortKey);
    }

    /**
     * Branches on the type of o1: sortType 300 gives natural order and any other value reverses
     * it. A null on either side, or any other type, yields 0.
     */
    private int compareObject(int sortType, Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return 0;
        }
        if (o1 instanceof String) {
            return sortType == 300 ? ((String) o1).compareTo((String) o2) : ((String) o2).compareTo((String) o1);
        }
        if (o1 instanceof Date) {
            return sortType == 300 ? ((Date) o1).compareTo((Date) o2) : ((Date) o2).compareTo((Date) o1);
        }
        if (o1 instanceof Long) {
            return sortType == 300 ? ((Long) o1).compareTo((Long) o2) : ((Long) o2).compareTo((Long) o1);
        }
        if (o1 instanceof Integer) {
            return sortType == 300 ? ((Integer) o1).compareTo((Integer) o2) : ((Integer) o2).compareTo((Integer) o1);
        }
        return 0;
    }

    @Override
    protected boolean useToString(int column) {
        // Keeps TableRowSorter from converting cells to text, which the DetailTableData casts
        // depend on.
        return false;
    }

    private class DetailWrapper extends DefaultRowSorter.ModelWrapper<TableModel, Integer> {
        @Override
        public TableModel getModel() {
            return tableModel;
        }

        @Override
        public int getColumnCount() {
            return tableModel == null ? 0 : tableModel.getColumnCount();
        }

        @Override
        public int getRowCount() {
            return tableModel == null ? 0 : tableModel.getRowCount();
        }

        @Override
        public Object getValueAt(int row, int column) {
            return tableModel.getValueAt(row, column);
        }

        @Override
        public String getStringValueAt(int row, int column) {
            // Supplies the text that row filters see: the string converter's result when one is
            // set, otherwise the cell's toString, with null mapped to an empty string in both
            // paths.
            TableStringConverter stringConverter = getStringConverter();
            if (stringConverter != null) {
                // Use the converter
                String value = stringConverter.toString(tableModel, row, column);
                if (value != null) {
                    return value;
                }
                return "";
            }
            // No converter.
            Object o = getValueAt(row, column);
            if (o == null) {
                return "";
            }
            String string = o.toString();
            if (string == null) {
                return "";
            }
            return string;
        }

        @Override
        public Integer getIdentifier(int index) {
            return index;
        }
    }
}
