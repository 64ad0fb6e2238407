package com.dordenia.app.query.data;

import java.util.ArrayList;
import java.util.List;

import com.dordenia.framework.widget.basic.element.FilterItem;

/**
 * A query: the kind of message searched, its keywords and its filters (the explorer's search
 * field fills it, BusinessOperationController matches items against it).
 */
public class QueryBean {

    public enum InMsgType {
        ITEM
    }

    private InMsgType inMsgType;
    private List<String> keywords = new ArrayList<String>();
    private List<FilterItem> filters;

    public InMsgType getInMsgType() {
        return inMsgType;
    }

    public void setInMsgType(InMsgType inMsgType) {
        this.inMsgType = inMsgType;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public List<FilterItem> getFilters() {
        return filters;
    }

    public void setFilters(List<FilterItem> filters) {
        this.filters = filters;
    }
}
