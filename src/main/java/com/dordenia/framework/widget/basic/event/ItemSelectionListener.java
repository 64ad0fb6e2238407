/*
 * Callback invoked when the value of the selected item changes.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface ItemSelectionListener extends EventListener {
    void itemValueChanged(ItemSelectionEvent value);
}
