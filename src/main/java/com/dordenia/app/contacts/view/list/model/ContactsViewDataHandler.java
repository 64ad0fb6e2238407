/*
 * Supplies list-view data for the contacts list: the six group-data callbacks leave dataList
 * unchanged, and createFunctionData is the only method here that produces an entry.
 */
package com.dordenia.app.contacts.view.list.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IViewDataHandler;
import com.dordenia.framework.widget.basic.listView.IconTableData;

import java.util.List;

public class ContactsViewDataHandler implements IViewDataHandler {

    /**
     * Both arguments are ignored, as in the five callbacks below.
     */
    @Override
    public void addStandardGroupData(List dataList, Object data) {
    }

    @Override
    public void removeStandardGroupData(List dataList, Object data) {
    }

    @Override
    public void updateStandardGroupData(List dataList, Object data) {
    }

    @Override
    public void addSimpleGroupData(List dataList, Object data) {
    }

    @Override
    public void removeSimpleGroupData(List dataList, Object data) {
    }

    @Override
    public void updateSimpleGroupData(List dataList, Object data) {
    }

    @Override
    public BasicViewData createFunctionData() {
        // A new FUNCTION-type entry is built on each call, with the localtitle key holding the
        // global Widget_FileName_localtitle string.
        final IconTableData stdData = new IconTableData();
        stdData.setDataType(IconTableData.IconTableDataType.FUNCTION);
        stdData.put("localtitle", UIAdapterUtil.getInstance().getGlobalString("Widget_FileName_localtitle"));
        return stdData;
    }

}
