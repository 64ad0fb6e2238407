/*
 * Callback invoked when a switch button changes state.
 */
package com.dordenia.framework.widget.basic.event;

public interface SwitchButtonListener {
    void switchButtonChange(SwitchButtonEvent event);
}
