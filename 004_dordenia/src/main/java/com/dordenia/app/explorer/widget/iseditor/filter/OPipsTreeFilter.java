/*
 * Tree filter: FilterData that answers a Boolean for each tree node object.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.framework.widget.basic.data.FilterData;

public interface OPipsTreeFilter extends FilterData<Boolean> {
	@Override
	public Boolean filterData(Object obj);

}
