package com.dordenia.app.timeflow.client.comp.search;

/**
 * <p>
 * Description: [搜索结果的状态: the view type and sort type that SearchPane keeps across a rebuild of
 * its result list, and the keywords taken from the search field.]
 * </p>
 */
public class SearchModel {

    private int viewType;

    private int sortType;

    private String keywords;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }
}
