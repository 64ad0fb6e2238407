/*
 * Builds list-view data that holds only one entry: every add, update and remove callback for
 * groups is empty, so createFunctionData alone contributes, returning a FUNCTION-type icon-table
 * item whose title comes from a global localized button string.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IViewDataHandler;
import com.dordenia.framework.widget.basic.listView.IconTableData;

import java.util.List;

public class MemberRemoveViewDataHandler implements IViewDataHandler {

	/**
	 * The six group callbacks leave the passed lists untouched, so standard and simple groups
	 * never receive entries from this handler.
	 */
	@Override
	public void addStandardGroupData(List standardData, Object param) {
	}

	@Override
	public void updateStandardGroupData(List standardData, Object param) {
	}

	@Override
	public void removeStandardGroupData(List standardData, Object param) {
	}

	@Override
	public void addSimpleGroupData(List simpleData, Object param) {
	}

	@Override
	public void updateSimpleGroupData(List simpleData, Object param) {
	}

	@Override
	public void removeSimpleGroupData(List simpleData, Object param) {
	}

	@Override
	public BasicViewData createFunctionData() {
		// A new data object is built on every call, so callers never share one instance.
		IconTableData funcData = new IconTableData();
		funcData.setDataType(IconTableData.IconTableDataType.FUNCTION);
		funcData.put("localtitle", UIAdapterUtil.getInstance().getGlobalString("Global_Button_CreatePips"));
		return funcData;
	}

}
