/*
 * Holds one search's keywords, filters and message kind as plain fields. Each is null until set.
 */
package com.dordenia.app.query.data;

import com.dordenia.framework.widget.basic.element.FilterItem;

import java.util.List;

/**
 * A search: its keywords, its filters and the kind of message it came from.
 */
public class QueryBean {

    /**
     * ITEM is the only kind.
     */
    public enum InMsgType { ITEM }

    private List<String> keywords;
    private List<FilterItem> filters;
    private InMsgType inMsgType;

    public List<String> getKeywords() {
        return keywords;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this bean.
     */
    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public List<FilterItem> getFilters() {
        return filters;
    }

    public void setFilters(List<FilterItem> filters) {
        this.filters = filters;
    }

    public InMsgType getInMsgType() {
        return inMsgType;
    }

    public void setInMsgType(InMsgType inMsgType) {
        this.inMsgType = inMsgType;
    }
}
