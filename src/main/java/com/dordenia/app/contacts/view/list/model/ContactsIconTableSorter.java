/*
 * Orders icon-view rows of an icon table model by the current sort key and sort type. Rows of the
 * FUNCTION type come ahead of all other rows whatever the direction. The remaining rows are
 * compared by the value each holds under the sort column.
 */
package com.dordenia.app.contacts.view.list.model;

import com.dordenia.app.contacts.common.PinyinUtil;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTablelModel;
import com.dordenia.framework.widget.basic.listView.IconTablelSorter;

import java.util.Date;
import com.dordenia.framework.widget.basic.listView.IListView;

/**
 * @Title: ContactsIconTableSorter.java
 * @Package com.dordenia.app.contacts.view.list.model
 * @Description: 缩略图排序
 */
public class ContactsIconTableSorter extends IconTablelSorter {

    /**
     * Description: ContactsIconTableSorter构造器
     * @param model
     */
    public ContactsIconTableSorter(IconTablelModel model) {
        // The model must be set before any compare call, since compare reads both rows and the
        // column definition through getModel().
        setModel(model);
    }

    @Override
    protected int compare(int modelIndex0,
                          int modelIndex1) {
        IconTableData data0 = (IconTableData) getModel().getValueAt(modelIndex0);
        IconTableData data1 = (IconTableData) getModel().getValueAt(modelIndex1);
        // Worked case: a FUNCTION row against a DATA row gives -1, and the reverse pair gives 1
        // just below, so function rows lead in both directions; two FUNCTION rows tie at 0.
        if (data0.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
            return data1.getDataType().equals(IconTableData.IconTableDataType.FUNCTION) ? 0 : -1;
        }
        if (data1.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
            return 1;
        }
        Object value0 = null;
        Object value1 = null;

        // The sort key is used as a column's show name; it is resolved to that column, whose
        // column name is then the key into each row's values.
        value0 = data0.get(getModel().getColumnByShowName(getSortKey()).getColumnName());
        value1 = data1.get(getModel().getColumnByShowName(getSortKey()).getColumnName());

        // 300为升序
        if (value0 == null || value1 == null) {
            return 0;
        } else {
            // The branch is chosen by value0's type and value1 is cast to the same type, so all values
            // of one column must share a type. Strings compare by lowercased pinyin. Sort type 300
            // gives ascending order; any other value gives descending order.
            if (value0 instanceof String) {
                String namePinyin1 = PinyinUtil.getPinyin((String) value0).toLowerCase();
                String namePinyin2 = PinyinUtil.getPinyin((String) value1).toLowerCase();
                return getSortType() == IListView.SORT_ASCENDING ? namePinyin1.compareTo(namePinyin2) : namePinyin2.compareTo(namePinyin1);
            } else if (value0 instanceof Date) {
                return getSortType() == IListView.SORT_ASCENDING ? ((Date) value0).compareTo((Date) value1) : ((Date) value1).compareTo((Date) value0);
            } else if (value0 instanceof Long) {
                return getSortType() == IListView.SORT_ASCENDING ? ((Long) value0).compareTo((Long) value1) : ((Long) value1).compareTo((Long) value0);
            } else if (value0 instanceof Integer) {
                return getSortType() == IListView.SORT_ASCENDING ? ((Integer) value0).compareTo((Integer) value1) : ((Integer) value1).compareTo((Integer) value0);
            } else {
                // Values of any other type, such as Boolean, compare equal.
                return 0;
            }
        }
    }

}
