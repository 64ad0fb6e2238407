/*
 * Contract for path selector filters: filterData returns whether a path is shown.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.framework.widget.basic.data.FilterData;

public interface OPathSelectorFilter extends FilterData<Boolean> {
	Boolean filterData(Object obj);
}
