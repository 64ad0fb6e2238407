/*
 * List table filter that hides IsView rows whose id is in the list given to setIds, and rejects
 * any object that is not an IsView.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.widget.basic.model.OListTableFilter;

import java.util.ArrayList;
import java.util.List;

public class IsListPaneLinkFilter implements OListTableFilter {
	private List<String> ids = new ArrayList<String>();
	
	@Override
	public Boolean filterData(Object obj) {
		if(obj instanceof IsView) {
			IsView isv = (IsView)obj;
			// The list must not be null, since contains is called on it; each lookup is linear in
			// its size.
			if(this.ids.contains(isv.getId())) {
				return false;
			}
			else {
				return true;
			}
		}
		else {
			return false;
		}
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}
}
