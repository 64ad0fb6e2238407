/*
 * Callback contract that ODrawerItemListModel calls when a press selects an item.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.event;

public interface SelectionListener {
    public void SelectionChanged(SelectionEvent ce);
}
