/*
 * Called by TimeFlowListModel on the caller's thread for every model event it fires.
 */
package com.dordenia.app.timeflow.client.comp.list;

/**
 * <p/>
 * TimeFlow列表自定义数模型监听。
 */
public interface TimeFlowListModelListener {

    public void listModelChanged(TimeFlowListModelEvent e);
}
