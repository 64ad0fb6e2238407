/*
 * List-view data handler whose group add, remove and update hooks all leave the list untouched.
 * Only createFunctionData does anything: on each call it builds a new IconTableData of FUNCTION
 * type.
 */
package com.dordenia.app.timeflow.client.comp.search.list;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IViewDataHandler;
import com.dordenia.framework.widget.basic.listView.IconTableData;

import java.util.List;

public class TimeFlowISViewDataHandler implements IViewDataHandler {
    
    @Override
    public void addStandardGroupData(List dataList, Object object) {

    }


    @Override
    public void removeStandardGroupData(List dataList, Object object) {
	
    }

    @Override
    public void addSimpleGroupData(List dataList, Object object) {
	
    }

    @Override
    public void removeSimpleGroupData(List dataList, Object object) {

    }
    
    @Override
    public BasicViewData createFunctionData() {
	IconTableData funcData = new IconTableData();
        funcData.setDataType(IconTableData.IconTableDataType.FUNCTION);
        // The title is the global string "Global_Button_CreatePips" and is stored under the
        // "localtitle" key.
        funcData.put("localtitle", UIAdapterUtil.getInstance().getGlobalString("Global_Button_CreatePips"));
        return funcData;
    }


    @Override
    public void updateStandardGroupData(List dataList, Object object) {
	
    }

    @Override
    public void updateSimpleGroupData(List dataList, Object object) {
	
    }

}
