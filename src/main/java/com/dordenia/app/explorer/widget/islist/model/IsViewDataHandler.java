/*
 * Manages rows of a list model. Standard-group operations do nothing. Simple-group rows are
 * appended, or removed by matching id. An update removes the row and then appends it again, so the
 * updated row moves to the end. createFunctionData builds the FUNCTION row that the sorter always
 * places first.
 */
package com.dordenia.app.explorer.widget.islist.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IViewDataHandler;
import com.dordenia.framework.widget.basic.listView.IconTableData;

import java.util.List;

/**
 * <p>标题：IS列表数据处理类</p>
 * <p>功能描述：是列表视图模型的数据管理处理类</p>
 */
public class IsViewDataHandler implements IViewDataHandler {

    @Override
    public void addStandardGroupData(List list, Object data) {}

    @Override
    public void removeStandardGroupData(List list, Object data) {}

    @Override
    public void addSimpleGroupData(List list, Object data) {
        // Appends without checking for an existing row with the same id.
        list.add(data);
    }

    @Override
    public void removeSimpleGroupData(List list, Object data) {
        // Only the first row with an equal id is removed, and the loop stops there.
        for (int i = 0; i < list.size(); i++) {
            Object old = list.get(i);
            if (((BasicViewData) old).getId().equals(((BasicViewData) data).getId())) {
                list.remove(old);
                break;
            }
        }
    }

    @Override
    public BasicViewData createFunctionData() {
        IconTableData funcData = new IconTableData();
        funcData.setDataType(IconTableData.IconTableDataType.FUNCTION);
        // The title is stored under "localtitle" and comes from a global string resource.
        funcData.put("localtitle", UIAdapterUtil.getInstance().getGlobalString("Global_Button_CreatePips"));
        return funcData;
    }

    @Override
    public void updateStandardGroupData(List list, Object data) {
    }

    @Override
    public void updateSimpleGroupData(List list, Object data) {
        // An empty or null list, or null data, is ignored.
        if (list == null || list.isEmpty() || data == null) {
            return;
        }
        // Removing before adding keeps a single copy of the row.
        removeSimpleGroupData(list, data);
        addSimpleGroupData(list, data);
    }
}
