/*
 * Callback invoked when a group has been selected in the view.
 */
package com.dordenia.framework.widget.basic.event;

public interface ISGroupSelectionListener {
    void iSGroupSelected(ISGroupSelectionEvent event);
}
