/*
 * Supplies view data for the file list. The add, remove and update callbacks for standard and
 * simple groups do nothing, and createFunctionData builds one FUNCTION-type IconTableData row
 * whose localtitle entry holds a localized label.
 */
package com.dordenia.framework.widget.basic.fileList.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IViewDataHandler;
import com.dordenia.framework.widget.basic.listView.IconTableData;

import java.util.List;

/**
 * 用于添加获取的列表中的功能项
 *
 */
public class FileDataHandler implements IViewDataHandler {

    @Override
    public void addStandardGroupData(List list, Object data) {
    }

    @Override
    public void removeStandardGroupData(List list, Object data) {
    }

    @Override
    public void updateStandardGroupData(List list, Object data) {
    }

    @Override
    public void addSimpleGroupData(List list, Object data) {
    }

    @Override
    public void removeSimpleGroupData(List list, Object data) {
    }

    @Override
    public void updateSimpleGroupData(List list, Object data) {
    }

    @Override
    public BasicViewData createFunctionData() {
        IconTableData funcData = new IconTableData();
        funcData.setDataType(IconTableData.IconTableDataType.FUNCTION);
        // The localtitle key is the same value FileListPaneModel.getColumnList uses as the name of
        // its first default column.
        funcData.put("localtitle", UIAdapterUtil.getInstance().getGlobalString(
                "Widget_FileName_localtitle"));
        return funcData;
    }
}
