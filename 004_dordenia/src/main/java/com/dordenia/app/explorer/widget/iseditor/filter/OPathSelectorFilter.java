/*
 * Path-selector filter: FilterData that answers a Boolean for each candidate object.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.framework.widget.basic.data.FilterData;

public interface OPathSelectorFilter extends FilterData<Boolean> {
	@Override
	public Boolean filterData(Object obj);

}
