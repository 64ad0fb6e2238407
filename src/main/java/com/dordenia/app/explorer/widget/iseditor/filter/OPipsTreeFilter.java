/*
 * Contract for tree filters: filterData returns whether an object stays visible.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.framework.widget.basic.data.FilterData;

public interface OPipsTreeFilter extends FilterData<Boolean> {
	Boolean filterData(Object obj);
}
