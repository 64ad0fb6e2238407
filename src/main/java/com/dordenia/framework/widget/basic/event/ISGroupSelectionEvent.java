/*
 * Carries the ISViewItem of a selected group to ISGroupSelectionListener; the item can be replaced
 * after construction.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.element.ISViewItem;

public class ISGroupSelectionEvent {
    private ISViewItem item;

    public ISGroupSelectionEvent(ISViewItem item) {
        this.item = item;
    }

    public ISViewItem getItem() {
        return item;
    }

    public void setItem(ISViewItem item) {
        this.item = item;
    }
}
