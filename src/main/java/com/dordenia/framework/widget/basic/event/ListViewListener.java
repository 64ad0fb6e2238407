/*
 * Callback receiving selection and click events for list view items.
 */
package com.dordenia.framework.widget.basic.event;

public interface ListViewListener {
    void listItemChanged(ListViewEvent evt);
}
