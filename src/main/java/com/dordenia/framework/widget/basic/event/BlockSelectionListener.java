/*
 * Callback invoked when the selected block changes.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface BlockSelectionListener extends EventListener {
    void blockSelectChange(BlockSelectionEvent value);
}
