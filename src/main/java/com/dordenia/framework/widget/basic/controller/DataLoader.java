/*
 * Contract for fetching the items that match a search keyword.
 */
package com.dordenia.framework.widget.basic.controller;

import java.util.List;

/**
 * <p>
 * DataLoader。
 * </p>
 */
public interface DataLoader<T> {

    public List<T> queryDatas(String keyword);

}
