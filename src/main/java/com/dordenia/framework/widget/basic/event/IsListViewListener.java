/*
 * Callback receiving each click event raised by a list view.
 */
package com.dordenia.framework.widget.basic.event;

public interface IsListViewListener {
    void isListViewClicked(IsListViewEvent event);
}
