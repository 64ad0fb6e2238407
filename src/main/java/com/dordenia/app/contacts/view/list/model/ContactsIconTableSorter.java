package com.dordenia.app.contacts.view.list.model;

import com.dordenia.app.contacts.common.PinyinUtil;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconTablelModel;
import com.dordenia.framework.widget.basic.listView.IconTablelSorter;

import java.util.Date;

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
        setModel(model);
    }

    @Override
    protected int compare(int modelIndex0,
                          int modelIndex1) {
        IconTableData data0 = (IconTableData) getModel().getValueAt(modelIndex0);
        IconTableData data1 = (IconTableData) getModel().getValueAt(modelIndex1);
        if (data0.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
            return data1.getDataType().equals(IconTableData.IconTableDataType.FUNCTION) ? 0 : -1;
        }
        if (data1.getDataType().equals(IconTableData.IconTableDataType.FUNCTION)) {
            return 1;
        }
        Object obj0 = null;
        Object obj1 = null;

        // The sort key holds the shown label of a column, so it is mapped back to the column's
        // data key before the values are read.
        obj0 = data0.get(getModel().getColumnByShowName(getSortKey()).getColumnName());
        obj1 = data1.get(getModel().getColumnByShowName(getSortKey()).getColumnName());

        // 300为升序
        if (obj0 == null || obj1 == null) {
            return 0;
        } else {
            // The branch is chosen by obj0's type and obj1 is cast to the same type, so all values
            // of one column must share a type. Strings compare by lowercased pinyin. Sort type 300
            // gives ascending order; any other value gives descending order.
            if (obj0 instanceof String) {
                String namePinyin1 = PinyinUtil.getPinyin((String) obj0).toLowerCase();
                String namePinyin2 = PinyinUtil.getPinyin((String) obj1).toLowerCase();
                return getSortType() == 300 ? namePinyin1.compareTo(namePinyin2) : namePinyin2.compareTo(namePinyin1);
            } else if (obj0 instanceof Date) {
                return getSortType() == 300 ? ((Date) obj0).compareTo((Date) obj1) : ((Date) obj1).compareTo((Date) obj0);
            } else if (obj0 instanceof Long) {
                return getSortType() == 300 ? ((Long) obj0).compareTo((Long) obj1) : ((Long) obj1).compareTo((Long) obj0);
            } else if (obj0 instanceof Integer) {
                return getSortType() == 300 ? ((Integer) obj0).compareTo((Integer) obj1) : ((Integer) obj1).compareTo((Integer) obj0);
            } else {
                // Values of other types count as equal.
                return 0;
            }
        }
    }

}
