/*
 * Callback through which list interactions arrive as TimeFlowListActionEvent objects.
 */
package com.dordenia.app.timeflow.client.comp.list;

/**
 * <p/>
 * 局部事件监听
 */
public interface TimeFlowListActionListener {
    public void executeListAction(TimeFlowListActionEvent event);
}
