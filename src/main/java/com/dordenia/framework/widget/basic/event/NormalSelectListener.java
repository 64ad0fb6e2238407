/*
 * Callback invoked when an item is selected.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface NormalSelectListener extends EventListener {
    void itemSelect(NormalSelectEvent evt);
}
