/*
 * Builds the list view's data for the function button: createFunctionData returns an IconTableData
 * of type FUNCTION whose localtitle is a localized global string, while the six group add, update
 * and remove callbacks have empty bodies and leave the passed list untouched.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IViewDataHandler;
import com.dordenia.framework.widget.basic.listView.IconTableData;

import java.util.List;

/**
 * 视图数据处理器，根据TimeFlowISNode生成绑定数据
 **/
public class TimeFlowISViewDataHandler implements IViewDataHandler {

    public TimeFlowISViewDataHandler() {

    }

    /**
     * 生成功能按钮对应的基础信息对象
     */
    @Override
    public BasicViewData createFunctionData() {
        //功能按钮
        IconTableData ret = new IconTableData();
        ret.setDataType(IconTableData.IconTableDataType.FUNCTION);
        // The caption is looked up by key through the UIAdapterUtil singleton rather than written
        // as literal text.
        ret.put("localtitle",
                UIAdapterUtil.getInstance().getGlobalString("Global_Button_CreatePips"));
        return ret;
    }

    /**
     * The group callbacks from here down do nothing, so calling them changes neither dataList nor
     * data.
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
    public void updateSimpleGroupData(List dataList, Object data) {

    }

    @Override
    public void removeSimpleGroupData(List dataList, Object data) {

    }

}
