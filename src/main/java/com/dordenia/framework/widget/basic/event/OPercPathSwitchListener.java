/*
 * Callback invoked when the perception path is switched.
 */
package com.dordenia.framework.widget.basic.event;

public interface OPercPathSwitchListener {
    void pathSwitch(OPercPathSwitchEvent e);
}
