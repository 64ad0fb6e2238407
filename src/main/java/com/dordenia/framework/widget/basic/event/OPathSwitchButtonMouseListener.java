/*
 * Callback invoked when a path switch button is clicked.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface OPathSwitchButtonMouseListener extends EventListener {
    void mouseClick(OPathSwitchButtonMouseEvent e);
}
