/*
 * Callback set for grouped views; each method receives the affected items and the group they
 * belong to, in standard or simple grouping.
 */
package com.dordenia.framework.widget.basic.listView;

import java.util.List;

public interface IViewDataHandler {

    public  void addStandardGroupData(List _addItems,Object _group);
    public  void removeStandardGroupData(List _delItems,Object _group);
    public  void updateStandardGroupData(List _udptItems,Object _group);

    public  void addSimpleGroupData(List _addItems,Object _group);
    public  void removeSimpleGroupData(List _delItems,Object _group);
    public  void updateSimpleGroupData(List _udptItems,Object _group);

    /**
     * Factory for a new BasicViewData row supplied by the handler.
     */
    public  BasicViewData createFunctionData();



}
