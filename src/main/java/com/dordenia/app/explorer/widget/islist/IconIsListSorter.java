/*
 * Orders the rows of the Icon view of an IsList for IconTablelSorter, which supplies the model,
 * sort key and sort type. FUNCTION rows come first. For dformat and affipersonal, group rows then
 * come ahead of other rows. Remaining rows compare on the chosen field with the given sort type
 * and break ties on localtitle in ascending order. Values are read from each row's data map, where
 * converted title-like values are cached on first use.
 */
package com.dordenia.app.explorer.widget.islist;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.islist.util.PinyinUtil;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTablelModel;
import com.dordenia.framework.widget.basic.listView.IconTablelSorter;

import java.util.Date;

/**
 * @function_description: IsList的Icon模式的排序器
 */
public class IconIsListSorter extends IconTablelSorter {

    /**
     * 创建一个IsList的Icon模式的排序器
     *
     * @param model 表格模型
     */
    IconIsListSorter(IconTablelModel model) {
        super(model);
    }

    /**
     * 配置排序规则
     *
     * @param sortKey  排序字段
     * @param sortType 规则
     */
    @Override
    public void sort(String sortKey, int sortType) {
        // Passes the key and type straight to the base sorter, and compare reads them back through
        // getSortKey and getSortType.
        super.sort(sortKey, sortType);
    }

    /**
     * 返回两行之间的比较结果
     *
     * @param modelIndex0 第一行的模型序号
     * @param modelIndex1 第二行的模型序号。若第一行应在其之前，返回负数
     * @return 返回 int 型的比较结果
     */
    protected int compare(int modelIndex0, int modelIndex1) {
        IconTablelModel model = getModel();
        String sortKey = getSortKey();
        int sortType = getSortType();
        IconTableData row1 = ((IconTableData) model.getValueAt(modelIndex0));
        IconTableData row2 = ((IconTableData) model.getValueAt(modelIndex1));
        // A FUNCTION row always sorts before any other row, on either side.
        if (row1.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
            return row2.getDataType().equals(IconTableData.IconTableDataType.FUNCTION) ? 0 : -1;
        }
        if (row2.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
            return 1;
        }
        IsView rowData1 = (IsView) row1.getBusinessData();
        IsView rowData2 = (IsView) row2.getBusinessData();
        // The sort key arrives as a column display name and is mapped to the field name that the
        // row data map uses.
        String key = model.getColumnByShowName(sortKey).getColumnName();
        String secondarySortKey = "localtitle";
        // The localtitle tie-break always uses 300, so titles stay ascending whatever sortType is.
        int sortOrder = 300;
        boolean isGroup1 = rowData1.isGroup();
        boolean isGroup2 = rowData2.isGroup();

        if (key.equals("dformat") || key.equals("affipersonal")) {
            if (isGroup1 && isGroup2) {
                // 两者都是分组时，只按标题比较
            } else if (isGroup1 && !isGroup2) {
                // Group rows precede non-group rows with a fixed result, independent of sortType.
                return -1;
            } else if (!isGroup1 && isGroup2) {
                return 3;
            } else {
                int r = compareObject(sortType, getRealCompareValue(key, row1), getRealCompareValue(key, row2));
                if (r != 0) {
                    return r > 0 ? 2 : -2;
                }
            }
            int r = compareObject(sortOrder, getRealCompareValue(secondarySortKey, row1), getRealCompareValue(secondarySortKey, row2));
            if (r != 0) {
                return r > 0 ? 1 : -3;
            }
            return 0;
        }
        // Example: sortType 301 on a Long field with values 5 and 9 gives 9.compareTo(5) > 0. The
        // method returns 2, so the row holding 9 sorts first.
        int r = compareObject(sortType, getRealCompareValue(key, row1), getRealCompareValue(key, row2));
        if (r != 0) {
            return r > 0 ? 2 : -1;
        }
        r = compareObject(sortOrder, getRealCompareValue(secondarySortKey, row1), getRealCompareValue(secondarySortKey, row2));
        if (r != 0) {
            return r > 0 ? 1 : -2;
        }
        return 0;
    }

    /**
     * For localtitle, dformat and affipersonal, stores the PinyinUtil.getPinyin result once in the
     * row's data map under the field name plus _pinyin and reuses it. Other fields are returned as
     * stored.
     */
    private Object getRealCompareValue(String sortKey, IconTableData isView) {
        if (sortKey.equals("localtitle") || sortKey.equals("dformat") || sortKey.equals("affipersonal")) {
            String pinyinSortkey = sortKey + "_pinyin";
            if (!isView.getDataMap().containsKey(pinyinSortkey)) {
                isView.put(pinyinSortkey, PinyinUtil.getPinyin((String) isView.get(sortKey)));
            }
            sortKey = pinyinSortkey;
        }
        return isView.get(sortKey);
    }

    /**
     * sortType 300 keeps natural order and any other value reverses it. Nulls, and types other
     * than String, Date, Long and Integer, compare as equal.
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

}
