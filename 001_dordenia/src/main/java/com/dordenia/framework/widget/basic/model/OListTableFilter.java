/*
 * Contract for a condition that decides whether each data object passes the filter.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.data.FilterData;

/**
 * 
 * 条件过滤器
 * 
 */
public interface OListTableFilter extends FilterData<Boolean> {
    Boolean filterData(Object data);
}
