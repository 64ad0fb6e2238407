/*
 * Supplies rows to a list view through the IViewDataHandler contract, and only the function row is
 * built here. The group add, remove and update callbacks have empty bodies and leave the given
 * list as it is.
 */
package com.dordenia.framework.widget.basic.fileList.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IViewDataHandler;
import com.dordenia.framework.widget.basic.listView.IconTableData;

import java.util.List;

public class FileDataHandler implements IViewDataHandler {

    public void addStandardGroupData(List list, Object data) {
    }

    public void removeStandardGroupData(List list, Object data) {
    }

    public void updateStandardGroupData(List list, Object data) {
    }

    public void addSimpleGroupData(List list, Object data) {
    }

    public void removeSimpleGroupData(List list, Object data) {
    }

    public void updateSimpleGroupData(List list, Object data) {
    }

    /**
     * The title goes under the same "localtitle" key that FileConverter fills with file names, and
     * its text comes from the global string table through UIAdapterUtil.
     */
    public BasicViewData createFunctionData() {
        IconTableData funcData = new IconTableData();
        funcData.setDataType(IconTableData.IconTableDataType.FUNCTION);
        funcData.put("localtitle", UIAdapterUtil.getInstance().getGlobalString("Widget_FileName_localtitle"));
        return funcData;
    }
}
