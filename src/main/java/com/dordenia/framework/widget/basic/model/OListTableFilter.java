/*
 * Fixes FilterData's result type to Boolean for the list table file filters.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.FilterData;

/**
 *
 * T:filterData result
 */
public interface OListTableFilter extends FilterData<Boolean>{

	@Override
	public Boolean filterData(Object obj);
}
